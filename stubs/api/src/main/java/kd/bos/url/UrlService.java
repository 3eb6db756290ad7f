/* Stand-in (host platform): the addresses of the server; the domain with context path comes from the setting "domain.url" (default "http://localhost:8080/host"). */
package kd.bos.url;

import kd.bos.host.Settings;

public class UrlService {

    public static String getDomainContextUrl() {
        String url = Settings.get("domain.url", "http://localhost:8080/host");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
