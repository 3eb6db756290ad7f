/*
 * Tests how properties of a sample bill become print engine fields. A bill type with one property
 * of each kind is defined from JSON, a bill is filled with values, and field(key) runs each
 * property through PropConvertProxy. setUp also puts an English ExecuteContext on the thread, with
 * a sensitive-data service and fixed date and time formats. tearDown removes that context together
 * with the masking settings. The other tests check masking driven by Settings and the parsers from
 * TypeParserFactory.
 */
package kd.bos.print.service.dataprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.Settings;
import kd.bos.host.db.Store;
import kd.bos.host.orm.Definitions;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.field.BooleanField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.ImageField;
import kd.bos.print.core.service.IUserService;
import kd.bos.print.core.service.ServiceProxy;
import kd.bos.print.service.dataprovider.convert.AttachmentPropConvert;
import kd.bos.print.service.dataprovider.convert.ConvertParam;
import kd.bos.print.service.dataprovider.convert.PropConvertProxy;
import kd.bos.print.service.dataprovider.typeparse.AbstractTypeParser;
import kd.bos.print.service.dataprovider.typeparse.EntityQulifiedNameParser;
import kd.bos.print.service.dataprovider.typeparse.TypeParserFactory;
import kd.bos.print.service.provider.SensitiveServiceProvider;

/** Bill properties become engine fields through PropConvertProxy; masking; the type parsers. */
class PrintDataConvertTest {

    private DynamicObject bill;

    @BeforeEach
    void setUp() {
        // Resets the shared store before each test, because the admin division row with fid 11 is
        // inserted again every time.
        Store.reset();
        // demo_cust is base data with a number and a name. demo_flex holds the two named flex
        // fields. demo_all has one property per type under test: status has names per language,
        // salary hides zero, and tags, item and aux reference the other two types.
        Definitions.add("[{\"id\": \"demo_cust\", \"type\": \"basedata\", \"numberField\": \"number\", \"nameField\": \"name\","
            + " \"fields\": [{\"key\": \"number\", \"type\": \"text\"}, {\"key\": \"name\", \"type\": \"text\"}]},"
            + "{\"id\": \"demo_flex\", \"type\": \"base\", \"fields\": [{\"key\": \"color\", \"type\": \"text\", \"name\": \"颜色\"},"
            + " {\"key\": \"size\", \"type\": \"text\", \"name\": \"尺码\"}]},"
            + "{\"id\": \"demo_all\", \"type\": \"bill\", \"fields\": [{\"key\": \"billno\", \"type\": \"text\", \"name\": \"单号\"},"
            + " {\"key\": \"phone\", \"type\": \"text\"}, {\"key\": \"flag\", \"type\": \"boolean\"},"
            + " {\"key\": \"status\", \"type\": \"combo\", \"items\": [[\"A\", {\"zh_CN\": \"暂存\", \"en_US\": \"Saved\"}], [\"C\", {\"zh_CN\": \"已审核\", \"en_US\": \"Audited\"}]]},"
            + " {\"key\": \"colors\", \"type\": \"mulcombo\", \"items\": [[\"R\", \"红\"], [\"G\", \"绿\"], [\"B\", \"蓝\"]]},"
            + " {\"key\": \"starttime\", \"type\": \"time\"}, {\"key\": \"qty\", \"type\": \"decimal\"},"
            + " {\"key\": \"salary\", \"type\": \"decimal\", \"zeroShow\": false}, {\"key\": \"cnt\", \"type\": \"integer\"},"
            + " {\"key\": \"big\", \"type\": \"long\"}, {\"key\": \"tags\", \"type\": \"mulbasedata\", \"ref\": \"demo_cust\"},"
            + " {\"key\": \"title\", \"type\": \"multilang\"}, {\"key\": \"photo\", \"type\": \"picture\"},"
            + " {\"key\": \"region\", \"type\": \"admindivision\"}, {\"key\": \"aux\", \"type\": \"flex\", \"ref\": \"demo_flex\"},"
            + " {\"key\": \"item\", \"type\": \"itemclass\", \"ref\": \"demo_cust\"},"
            + " {\"key\": \"printcount\", \"type\": \"printcount\"}]}]");
        bill = new DynamicObject(Definitions.type("demo_all"));
        bill.set("billno", "SO-9");
        bill.set("phone", "13800001234");
        bill.set("flag", true);
        bill.set("status", "C");
        // Stored with surrounding commas. Each code is mapped to its name, so R and B print as
        // 红,蓝.
        bill.set("colors", ",R,B,");
        // starttime holds seconds of the day: 3723 = 1*3600 + 2*60 + 3, which the test expects as
        // 01:02:03.
        bill.set("starttime", 3723);
        // Trailing zeros are expected to be stripped, so 12.5000 prints as 12.5.
        bill.set("qty", new BigDecimal("12.5000"));
        // Zero in a field with zeroShow false is expected to print as an empty string.
        bill.set("salary", BigDecimal.ZERO);
        bill.set("cnt", 7);
        // The value is beyond int range, so the long field must keep all digits.
        bill.set("big", 9000000000L);
        bill.set("title", LocaleString.fromMap(Map.of("zh_CN", "标题", "en_US", "Title")));
        bill.set("photo", "/img/a.png");
        bill.set("region", "11");
        // Region 11 is resolved through this row, and the expected output is the ffullname column,
        // 中国北京市, not fname.
        DB.execute(DBRoute.basedata, "insert into t_bd_admindivision (fid, fnumber, fname, ffullname) values (11, 'BJ', '北京', '中国北京市')");
        DynamicObject east = customer(1L, "C1", "华东客户");
        bill.set("item", east);
        bill.getDynamicObjectCollection("tags").addNew().set("fbasedataid", east);
        // The second customer has no name, so the tags field is expected to fall back to its
        // number: 华东客户,C2.
        bill.getDynamicObjectCollection("tags").addNew().set("fbasedataid", customer(2L, "C2", null));
        // The flex value is expected to print as display name:value pairs joined by semicolons:
        // 颜色:红;尺码:L.
        DynamicObject flex = new DynamicObject(Definitions.type("demo_flex"));
        flex.set("color", "红");
        flex.set("size", "L");
        bill.set("aux", flex);

        ExecuteContext context = new ExecuteContext();
        // Fields render in English, so status C prints Audited and the multilang title prints
        // Title.
        context.setLang("en_US");
        ServiceProxy proxy = new ServiceProxy();
        proxy.setSensitiveService(SensitiveServiceProvider.getProvider());
        // Fixed date and time formats. The starttime assertion depends on HH:mm:ss.
        proxy.setUserService(new IUserService() {
            public String getDateFormat() {
                return "yyyy-MM-dd";
            }

            public Map<String, String> getTimeFormat() {
                return Map.of("timeFormat", "HH:mm:ss");
            }
        });
        context.setServiceProxy(proxy);
        // The context lives on the thread for the converters to read. tearDown must remove it so
        // later tests do not inherit it.
        ExecuteContext.set(context);
    }

    @AfterEach
    void tearDown() {
        ExecuteContext.remove();
        // The tests set these masking keys. Clearing them here keeps them from leaking into the
        // next test.
        Settings.put("privacy.fields", null);
        Settings.put("permission.denied", null);
    }

    private static DynamicObject customer(long id, String number, String name) {
        DynamicObject c = new DynamicObject(Definitions.type("demo_cust"));
        c.setPkValue(id);
        c.set("number", number);
        c.set("name", name);
        return c;
    }

    /**
     * Wraps the property definition, its current value and a null third argument in a
     * PropertyObject, with the bill passed as both following arguments and the key last.
     */
    private Field field(String key) {
        return PropConvertProxy.convertToField(new ConvertParam(
            new PropertyObject(bill.getDynamicObjectType().getProperty(key), bill.get(key), null), bill, bill, key));
    }

    @Test
    void eachPropertyTypeBecomesItsEngineField() {
        assertInstanceOf(BooleanField.class, field("flag"));
        assertEquals("true", field("flag").toString());
        assertEquals("Audited", field("status").toString());
        assertEquals("红,蓝", field("colors").toString());
        assertEquals("01:02:03", field("starttime").toString());
        assertEquals("12.5", field("qty").toString());
        assertEquals("", field("salary").toString());
        assertEquals("7", field("cnt").toString());
        assertEquals("9000000000", field("big").toString());
        assertEquals("华东客户,C2", field("tags").toString());
        assertEquals("Title", field("title").toString());
        assertInstanceOf(ImageField.class, field("photo"));
        assertEquals("中国北京市", field("region").toString());
        assertEquals("颜色:红;尺码:L", field("aux").toString());
        assertEquals("华东客户", field("item").toString());
        assertEquals("SO-9", field("billno").toString());
    }

    @Test
    void fieldsAreMaskedWhereTheUserMayNotSeeThem() {
        // The phone is unmasked until a setting names the property.
        assertEquals("13800001234", field("phone").toString());
        Settings.put("privacy.fields", "demo_all.phone");
        Settings.put("permission.denied", "demo_all.qty");
        // Privacy masking keeps the first and last of the eleven digits and replaces the nine
        // between with stars.
        assertEquals("1*********4", field("phone").toString());
        assertTrue(field("phone").isDesensitive());
        // A property the user is denied prints as ****** instead of its value 12.5.
        assertEquals("******", field("qty").toString());
        // Properties named in neither setting are unaffected.
        assertEquals("SO-9", field("billno").toString());
    }

    @Test
    void typeParsersGiveComboNamesDisplayNamesQualifiedNamesAndThePrintCount() {
        // The enum parser rewrites status in place to its combo name. C becomes 已审核, the zh_CN
        // name, even though the context language is en_US.
        AbstractTypeParser combos = TypeParserFactory.getTypeParser(TypeParserFactory.ENUM_TYPE, Set.of("status"), bill.getDynamicObjectType());
        combos.scanTypeFields();
        combos.processTypeField(bill, Set.of("status"));
        assertEquals("已审核", bill.getString("status"));

        // The normal parser adds the display names of the given keys to the list passed in, so
        // billno gives 单号.
        AbstractTypeParser texts = TypeParserFactory.getTypeParser(TypeParserFactory.NORMAL_TYPE, null, bill.getDynamicObjectType());
        texts.scanTypeFields();
        List<String> names = new ArrayList<>();
        texts.processTypeField(names, Set.of("billno"));
        assertEquals(List.of("单号"), names);

        // The name parser collects property names, including referenced fields qualified as
        // item.number and item.name.
        EntityQulifiedNameParser all = (EntityQulifiedNameParser)TypeParserFactory.getTypeParser(TypeParserFactory.NAME_PARSER, null,
            bill.getDynamicObjectType());
        all.scanTypeFields();
        assertTrue(all.getNameSet().containsAll(Set.of("billno", "tags", "item.number", "item.name")), all.getNameSet().toString());

        bill.set("printcount", 4);
        // The print-count parser is used here without scanTypeFields and raises the stored count
        // by one, from 4 to 5.
        TypeParserFactory.getTypeParser(TypeParserFactory.PRINT_COUNT, null, bill.getDynamicObjectType())
            .processTypeField(bill, Set.of("printcount"));
        assertEquals(5, bill.getInt("printcount"));
    }

    @Test
    void aFieldIsNotPrintedUnmaskedWhenMaskingFailsAndNoAttachmentsPrintEmpty() {
        // This bill type names org as its main org. With phone in privacy.fields, the expected
        // output is empty, never the raw number.
        Definitions.add("[{\"id\": \"demo_org_bill\", \"type\": \"bill\", \"mainOrg\": \"org\", \"fields\": [{\"key\": \"org\", \"type\": \"text\"},"
            + " {\"key\": \"phone\", \"type\": \"text\"}, {\"key\": \"files\", \"type\": \"attachment\"}]}]");
        bill = new DynamicObject(Definitions.type("demo_org_bill"));
        bill.set("org", "org01");
        bill.set("phone", "13800001234");
        Settings.put("privacy.fields", "demo_org_bill.phone");
        assertEquals("", field("phone").toString());

        // An attachment property with a null value converts to an empty field.
        assertEquals("", new AttachmentPropConvert().convertToField(
            new PropertyObject(bill.getDynamicObjectType().getProperty("files"), null, null)).toString());
    }
}
