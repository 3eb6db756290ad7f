/*
 * Maps a parser code to a parser and the property class it matches: 1 combo enums, 2 text display
 * names, 3 the paths of all dynamic properties, 4 print counts. Only the print-count parser scans
 * at construction, so callers must run scanTypeFields on the others before processing.
 */
package kd.bos.print.service.dataprovider.typeparse;

import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.PrintCountProp;
import kd.bos.entity.property.TextProp;

public class TypeParserFactory {
    public static final int ENUM_TYPE = 1;
    public static final int NORMAL_TYPE = 2;
    public static final int NAME_PARSER = 3;
    public static final int PRINT_COUNT = 4;
    private TypeParserFactory() { }

    public static AbstractTypeParser getTypeParser(int type, Set<String> targetField, DynamicObjectType dt) {
        AbstractTypeParser parser = null;

        switch (type) {
            case ENUM_TYPE:
                parser = new EnumTypeParser(dt, targetField, ComboProp.class);
                break;
            case NORMAL_TYPE:
                parser = new DisplayNameTypeParser(dt, targetField, TextProp.class);
                break;
            case NAME_PARSER:
                parser = new EntityQulifiedNameParser(dt, targetField, DynamicProperty.class);
                break;
            case PRINT_COUNT:
                parser = new PrintCountTypeParser(dt, targetField, PrintCountProp.class);
                break;
            // An unknown code returns null.
            default:
                break;
        }

        return parser;
    }
}
