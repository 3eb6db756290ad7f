/* Stand-in (host platform): the buttons of a confirm box. */
package kd.bos.form;

public enum MessageBoxOptions {
    YesNo, OKCancel
}
