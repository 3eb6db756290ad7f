/*
 * Stand-in (print engine): a text element - what it shows (viewText, or its data binding), the text
 * format ("Text", "Number", "Date", "Time", "Amount") with number, date and amount settings, font,
 * colours, alignment, padding, character spacing (divide) and what happens to overflowing text.
 */
package kd.bos.print.api.metedata.control;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.prop.Padding;
import kd.bos.print.api.metedata.control.prop.UpperCase;

public class Text extends BaseDsControl {

    private static final long serialVersionUID = 1L;

    private String viewText;
    private String textFormat;
    private Integer precision;
    private String negativeType;
    private Boolean thousandSplit;
    private Boolean ignoreTailZero;
    private Boolean ignoreZero;
    private String dateFormat;
    private String timeFormat;
    private UpperCase uppercaseType;
    private String currencyCode;
    private Boolean showCurrencySymbol;
    private Boolean showCurrencyCode;
    private LocaleValue<String> fontName;
    private LocaleValue<Float> fontSizeF;
    private LocaleValue<String> foreColor;
    private LocaleValue<String> backColor;
    private LocaleValue<Boolean> bold;
    private LocaleValue<Boolean> italic;
    private LocaleValue<Boolean> underLine;
    private LocaleValue<String> horAlignment;
    private LocaleValue<String> verAlignment;
    private LocaleValue<Padding> padding;
    private Boolean divideModel;
    private Integer divideCharNums;
    private Boolean showDivideLine;
    private String textOverFlow;

    public String getViewText() {
        return viewText;
    }

    public void setViewText(String viewText) {
        this.viewText = viewText;
    }

    public String getTextFormat() {
        return textFormat;
    }

    public void setTextFormat(String textFormat) {
        this.textFormat = textFormat;
    }

    public void setPrecision(Integer precision) {
        this.precision = precision;
    }

    public void setNegativeType(String negativeType) {
        this.negativeType = negativeType;
    }

    public void setThousandSplit(Boolean thousandSplit) {
        this.thousandSplit = thousandSplit;
    }

    public void setIgnoreTailZero(Boolean ignoreTailZero) {
        this.ignoreTailZero = ignoreTailZero;
    }

    public void setIgnoreZero(Boolean ignoreZero) {
        this.ignoreZero = ignoreZero;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public UpperCase getUppercaseType() {
        return uppercaseType;
    }

    public void setUppercaseType(UpperCase uppercaseType) {
        this.uppercaseType = uppercaseType;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public Boolean getShowCurrencySymbol() {
        return showCurrencySymbol;
    }

    public void setShowCurrencySymbol(Boolean showCurrencySymbol) {
        this.showCurrencySymbol = showCurrencySymbol;
    }

    public void setShowCurrencyCode(Boolean showCurrencyCode) {
        this.showCurrencyCode = showCurrencyCode;
    }

    public void setFontName(LocaleValue<String> fontName) {
        this.fontName = fontName;
    }

    public void setFontSizeF(LocaleValue<Float> fontSizeF) {
        this.fontSizeF = fontSizeF;
    }

    public void setForeColor(LocaleValue<String> foreColor) {
        this.foreColor = foreColor;
    }

    public void setBackColor(LocaleValue<String> backColor) {
        this.backColor = backColor;
    }

    public void setBold(LocaleValue<Boolean> bold) {
        this.bold = bold;
    }

    public void setItalic(LocaleValue<Boolean> italic) {
        this.italic = italic;
    }

    public void setUnderLine(LocaleValue<Boolean> underLine) {
        this.underLine = underLine;
    }

    public void setHorAlignment(LocaleValue<String> horAlignment) {
        this.horAlignment = horAlignment;
    }

    public void setVerAlignment(LocaleValue<String> verAlignment) {
        this.verAlignment = verAlignment;
    }

    public void setPadding(LocaleValue<Padding> padding) {
        this.padding = padding;
    }

    public void setDivideModel(Boolean divideModel) {
        this.divideModel = divideModel;
    }

    public void setDivideCharNums(Integer divideCharNums) {
        this.divideCharNums = divideCharNums;
    }

    public void setShowDivideLine(Boolean showDivideLine) {
        this.showDivideLine = showDivideLine;
    }

    public void setTextOverFlow(String textOverFlow) {
        this.textOverFlow = textOverFlow;
    }
}
