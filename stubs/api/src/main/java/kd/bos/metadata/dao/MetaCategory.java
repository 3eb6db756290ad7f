/* Stand-in (host platform): the kind of design metadata: a form's (t_meta_formdesign) or an entity's (t_meta_entitydesign). */
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form, Entity
}
