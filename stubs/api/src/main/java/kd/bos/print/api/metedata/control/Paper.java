/*
 * Stand-in (print engine): the paper of a template (the "paper" element) - its key and name (the
 * template's code and name as the designer edits them), paper type ("A4", ..., "Custom"), direction,
 * size and margins in millimetres, economize flags and the resource id of a background image.
 */
package kd.bos.print.api.metedata.control;

public class Paper extends Control {

    private static final long serialVersionUID = 1L;

    private String paperType;
    private String paperDirection;
    private Float width;
    private Float height;
    private Float marginTop;
    private Float marginBottom;
    private Float marginLeft;
    private Float marginRight;
    private Boolean horizonEconomize;
    private Boolean verticalEconomize;
    private String bgImgRcId;

    public void setPaperType(String paperType) {
        this.paperType = paperType;
    }

    public String getPaperDirection() {
        return paperDirection;
    }

    public void setPaperDirection(String paperDirection) {
        this.paperDirection = paperDirection;
    }

    public Float getWidth() {
        return width;
    }

    public void setWidth(Float width) {
        this.width = width;
    }

    public Float getHeight() {
        return height;
    }

    public void setHeight(Float height) {
        this.height = height;
    }

    public Float getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(Float marginTop) {
        this.marginTop = marginTop;
    }

    public Float getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(Float marginBottom) {
        this.marginBottom = marginBottom;
    }

    public void setMarginLeft(Float marginLeft) {
        this.marginLeft = marginLeft;
    }

    public void setMarginRight(Float marginRight) {
        this.marginRight = marginRight;
    }

    public boolean isHorizonEconomize() {
        return Boolean.TRUE.equals(horizonEconomize);
    }

    public void setHorizonEconomize(Boolean horizonEconomize) {
        this.horizonEconomize = horizonEconomize;
    }

    public boolean isVerticalEconomize() {
        return Boolean.TRUE.equals(verticalEconomize);
    }

    public void setVerticalEconomize(Boolean verticalEconomize) {
        this.verticalEconomize = verticalEconomize;
    }

    public String getBgImgRcId() {
        return bgImgRcId;
    }
}
