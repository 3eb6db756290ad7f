/*
 * Turns an attachment property's list of attachment rows into one text field of file names. The
 * list is first sorted in place by the property's configured sort field and direction. The field
 * can be file name (collated for the Chinese locale), upload time or file size. Each row's file
 * data is read from its "fbasedataid" object. The names are then joined with newlines, skipping
 * null names.
 */
package kd.bos.print.service.dataprovider.convert;

import java.math.BigDecimal;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * 附件字段处理
 *
 */
public class AttachmentPropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        AttachmentProp attachmentProp = (AttachmentProp)propObject.getProperty();
        // Held in final locals so the anonymous comparator below can read them.
        final String sortField = attachmentProp.getSortField();
        final String sortType = attachmentProp.getSortType();
        Object value = propObject.getValue();
        // Unchecked cast; the value is expected to be the list of attachment rows.
        List<DynamicObject> attachments = (List<DynamicObject>)value;

        //附件排序
        if (attachments != null) Collections.sort(attachments, new Comparator<DynamicObject>() {

            @Override
            public int compare(DynamicObject o1, DynamicObject o2) {
                // Null rows sort before non-null ones.
                if (o1 == null)
                    return -1;
                if (o2 == null)
                    return 1;
                //通过o1，o2去获取给定的排序字段比较
                DynamicObject dbAttach1 = o1.getDynamicObject("fbasedataid"); // 附件基础资料表
                DynamicObject dbAttach2 = o2.getDynamicObject("fbasedataid"); // 附件基础资料表
                if ("fileName".equals(sortField)) {
                    // A new Collator is created on every comparison, using Chinese-locale
                    // collation rules.
                    Collator collator = Collator.getInstance(Locale.CHINA);
                    String sortField1  = dbAttach1.getString("name");
                    String sortField2  = dbAttach2.getString("name"); // name是文件名称
                    // If either value is null, this branch is skipped and the comparison can fall
                    // through to 0, so the two rows count as equal.
                    if (sortField1 != null && sortField2 != null) {
                        // 如果是ASC 正序排列, 否侧反序排列
                        if ("ASC".equals(sortType)) {
                            return collator.compare(sortField1, sortField2);
                        } else {
                            return collator.compare(sortField2, sortField1);
                        }
                    }

                }

                if ("uploadTime".equals(sortField)) {
                    Date sortField1 = dbAttach1.getDate("createtime");//上传时间
                    Date sortField2 = dbAttach2.getDate("createtime");
                    if (sortField1 != null && sortField2 != null) {
                        if ("ASC".equals(sortType)) {
                            return sortField1.compareTo(sortField2);
                        } else {
                            return sortField2.compareTo(sortField1);
                        }
                    }
                }

                if ("fileSize".equals(sortField)) {
                    BigDecimal sortField1  = dbAttach1.getBigDecimal("size"); //文件大小
                    BigDecimal sortField2 = dbAttach2.getBigDecimal("size");
                    if (sortField1 != null && sortField2 != null) {
                        if ("ASC".equals(sortType)) {
                            return sortField1.compareTo(sortField2);
                        } else {
                            return sortField2.compareTo(sortField1);
                        }
                    }
                }

                // An unknown or blank sortField gives 0 for every pair. Collections.sort is
                // stable, so the original order is kept.
                return 0;
            }
        });
        Field field;
        // A null list gives NullField; an empty list gives a TextField holding "".
        if (attachments == null) {
            field = NullField.get();
        } else {
            StringBuilder builder = new StringBuilder();
            for (DynamicObject dyObj : attachments) {
                DynamicObject dbAttach = dyObj.getDynamicObject("fbasedataid"); // 附件基础资料表
                String name = dbAttach.getString("name");

                // 附件名称空，不添加到builder中
                if (name == null) {
                    continue;
                }

                // The newline is written only before the second and later names, so there is no
                // leading separator.
                if (builder.length() == 0) {
                    builder.append(name);
                    continue;
                }
                builder.append('\n').append(name);
            }
            field = new TextField(builder.toString());
        }
        return field;
    }

}
