/* Stand-in (host platform): the root of an old print template: the paper (type, direction, size, margins, economizing), its plug-ins and its related and custom data sources. */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public class PrintFormAp extends ControlAp<Object> {
    private String paper;
    private String paperDirection;
    private LocaleString marginTop;
    private LocaleString marginBottom;
    private LocaleString marginLeft;
    private LocaleString marginRight;
    private boolean horEconomic;
    private boolean verEconomic;
    private List<String> plugins = new ArrayList<>();
    private String refQueryDataSource;
    private String customDataSource;

    public String getPaper() {
        return paper;
    }

    public void setPaper(String paper) {
        this.paper = paper;
    }

    public String getPaperDirection() {
        return paperDirection;
    }

    public void setPaperDirection(String paperDirection) {
        this.paperDirection = paperDirection;
    }

    public LocaleString getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(LocaleString marginTop) {
        this.marginTop = marginTop;
    }

    public LocaleString getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(LocaleString marginBottom) {
        this.marginBottom = marginBottom;
    }

    public LocaleString getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(LocaleString marginLeft) {
        this.marginLeft = marginLeft;
    }

    public LocaleString getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(LocaleString marginRight) {
        this.marginRight = marginRight;
    }

    public boolean isHorEconomic() {
        return horEconomic;
    }

    public void setHorEconomic(boolean horEconomic) {
        this.horEconomic = horEconomic;
    }

    public boolean isVerEconomic() {
        return verEconomic;
    }

    public void setVerEconomic(boolean verEconomic) {
        this.verEconomic = verEconomic;
    }

    /** The template's plug-ins (class names). */
    public List<String> getPlugins() {
        return plugins;
    }

    public void setPlugins(List<String> plugins) {
        this.plugins = plugins;
    }

    /** The related-query data sources: a JSON array of {"number": entity number, "alias": {lang: text}, ...}. */
    public String getRefQueryDataSource() {
        return refQueryDataSource;
    }

    public void setRefQueryDataSource(String refQueryDataSource) {
        this.refQueryDataSource = refQueryDataSource;
    }

    /** The custom data sources: a JSON object {"dsentry": [{"dsdata": "<JSON text>"}, ...]}. */
    public String getCustomDataSource() {
        return customDataSource;
    }

    public void setCustomDataSource(String customDataSource) {
        this.customDataSource = customDataSource;
    }
}
