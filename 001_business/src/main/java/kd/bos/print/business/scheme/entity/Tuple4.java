/*
 * Holds four values of independent types in final fields; the tree search returns its node list,
 * focus node and two node ids to expand in one of these.
 */
package kd.bos.print.business.scheme.entity;

/**
 * 四元数类，最多支持四个泛型内容
 */
public class Tuple4<S1, S2,S3,S4> {

    /**
     * 第一个元素
     */
    public final S1 item1;

    /**
     * 第二个元素
     */
    public final S2 item2;

    /**
     * 第三个元素
     */
    public final S3 item3;

    /**
     * 第四个元素
     */
    public final S4 item4;

    public Tuple4(S1 item1, S2 item2, S3 item3, S4 item4) {
        this.item1 = item1;
        this.item2 = item2;
        this.item3 = item3;
        this.item4 = item4;
    }
}
