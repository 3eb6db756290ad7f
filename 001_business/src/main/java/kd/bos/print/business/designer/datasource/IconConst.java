package kd.bos.print.business.designer.datasource;

/**
 * 打印数据源图标名称
 */
public class IconConst {

    //系统字段
    public static final String SysDs = "xitongziduan";
    //主表
    public static final String MainDs = "zhushujuyuan";
    //引入
    public static final String RefDs = "yinrushujuyuan";
    //自定义
    public static final String CustomDs = "zidingyishujjuyuan";
    //工作流
    public static final String WorkflowDs = "gongzuoliu";
    //附件
    public static final String AttachDs = "fujianmianban";
    //单据体
    public static final String EntryDs = "danjuti";
    //子单据体
    public static final String SubentryDs = "zidanjuti";
    //创建人
    public static final String Creator = "chuangjianren";
    //修改人
    public static final String Modifier = "xiugairen";
    //物料
    public static final String Materiel = "wuliao";
    //文本
    public static final String TextField = "wenben3";
    //数字
    public static final String NumberField = "shuzhi2";
    //日期
    public static final String DateField = "riqi2";
    //时间
    public static final String TimeField = "shijian";
    //图片
    public static final String ImageField = "tupian3";
    //金额
    public static final String AmountField = "jine";
    //附件
    public static final String AttachField = "fujian";
    //其他
    public static final String QT = "qita";
}
