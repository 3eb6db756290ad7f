/* Stand-in (host platform): the form microservice: a form's app is the "app" of its definition (null when unknown). */
package kd.bos.host.services;

import com.alibaba.fastjson.JSONObject;

import kd.bos.host.orm.Definitions;
import kd.bos.mservice.form.FormService;

public class HostFormService implements FormService {

    @Override
    public String getAppId(String formId) {
        JSONObject def = formId == null ? null : Definitions.get(formId);
        return def == null ? null : def.getString("app");
    }
}
