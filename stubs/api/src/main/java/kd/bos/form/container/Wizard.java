/* Stand-in (host platform): a wizard's step indicator; the current step set is recorded. */
package kd.bos.form.container;

import java.util.Map;

public class Wizard extends Container {

    public void setWizardCurrentStep(Map<String, Object> step) {
        record("wizard", step);
    }
}
