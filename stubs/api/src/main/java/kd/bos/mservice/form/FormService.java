/* Stand-in (host platform): the form microservice: the app a form belongs to. */
package kd.bos.mservice.form;

public interface FormService {

    String getAppId(String formId);
}
