/* Stand-in (host platform): ORM mapping of a bean property (on its getter): column, key, multi-language ("_l" table). */
package kd.bos.dataentity.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SimplePropertyAttribute {
    String alias() default "";

    boolean isPrimaryKey() default false;

    boolean isLocalizable() default false;
}
