/* Stand-in (host platform): the print designer control; getContent returns what the client last posted (runner action "post"). */
package kd.bos.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class PrintDesigner extends Control {
    private String content;

    /** A fresh copy of the posted content (the plug-ins change what they get). */
    public Map<String, Object> getContent() {
        return content == null ? new LinkedHashMap<>() : JSON.parseObject(content);
    }

    public void setContent(String json) {
        this.content = json == null ? null : ((JSONObject) JSON.parse(json)).toJSONString();
    }
}
