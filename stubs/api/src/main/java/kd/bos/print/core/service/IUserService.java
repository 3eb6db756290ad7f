/* Stand-in (print engine): the current user's formats as the host keeps them. */
package kd.bos.print.core.service;

import java.util.Map;

public interface IUserService {

    /** The user's date pattern, e.g. "yyyy-MM-dd". */
    String getDateFormat();

    /** The user's time patterns by kind, e.g. "timeFormat" -> "HH:mm:ss". */
    Map<String, String> getTimeFormat();
}
