/* Stand-in (print engine): a decimal value of the print data. */
package kd.bos.print.core.data.field;

import java.math.BigDecimal;

public class DecimalField extends Field {

    public DecimalField(BigDecimal value) {
        super(value);
    }
}
