/* Stand-in (host platform): calls that a plug-in sends to the client side of its view (recorded and printed). */
package kd.bos.form;

public interface IClientViewProxy {
    void invokeControlMethod(String key, String methodName, Object... args);

    void setFieldProperty(String key, String property, Object value);
}
