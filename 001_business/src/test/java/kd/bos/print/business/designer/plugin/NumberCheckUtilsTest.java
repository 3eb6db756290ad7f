/*
 * Checks NumberCheckUtils through the Tuple it returns, item1 the verdict and item2 the message. A
 * number of lower-case letters, digits and underscores up to 50 characters passes, while a dash or
 * 51 characters fails with its own message. The kdprint_ prefix is refused until the isv and
 * isv.maker system properties are set, after which a number without it is refused instead.
 */
package kd.bos.print.business.designer.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;

class NumberCheckUtilsTest {

    @Test
    void aNumberIsWordCharactersOfAtMostFifty() {
        assertTrue(NumberCheckUtils.validate("my_tpl_01").item1);
        Tuple<Boolean, String> dash = NumberCheckUtils.validate("ab-c");
        assertFalse(dash.item1);
        assertEquals("编码必须由小写字母、数字或下划线组成。", dash.item2);
        // Fifty-one characters, one past the limit.
        Tuple<Boolean, String> tooLong = NumberCheckUtils.validate("a".repeat(51));
        assertFalse(tooLong.item1);
        assertEquals("编码长度不能超过50个字符。", tooLong.item2);
    }

    @Test
    void onlyThePlatformMakerUsesTheKdprintPrefix() {
        assertFalse(NumberCheckUtils.validateIsv("kdprint_order").item1);
        assertTrue(NumberCheckUtils.validateIsv("order").item1);
        // Both properties are set to the same value for the prefix to be accepted.
        System.setProperty("isv", "isv_maker");
        System.setProperty("isv.maker", "isv_maker");
        try {
            assertTrue(NumberCheckUtils.validateIsv("kdprint_order").item1);
            assertEquals("请在模板编码加上原厂标识前缀“kdprint_”。", NumberCheckUtils.validateIsv("order").item2);
        } finally {
            System.clearProperty("isv");
            System.clearProperty("isv.maker");
        }
    }
}
