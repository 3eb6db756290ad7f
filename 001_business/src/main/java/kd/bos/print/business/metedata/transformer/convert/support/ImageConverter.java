/*
 * Converts a designer Image control into a print API Image: it copies the bind type and display
 * mode and gives the image an empty border. When the image has no data source but has an image
 * key, the key becomes a URL. A file is then saved through the bos application service, and the
 * target is rebound as an upload to the returned resource id. A failure in that step is recorded
 * as a ConversionException on the result rather than thrown.
 */
package kd.bos.print.business.metedata.transformer.convert.support;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.login.service.DispatchServiceHelper;
import kd.bos.metadata.print.control.Image;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.prop.Border;
import kd.bos.print.business.metedata.transformer.convert.ConversionException;
import kd.bos.print.business.metedata.transformer.convert.converter.ConvertResult;
import kd.bos.util.EncryptUtils;

/**
 * Image 转换
 */
public class ImageConverter<S extends Image, T extends kd.bos.print.api.metedata.control.Image> extends BaseDsControlConverter<S, T> {
    @Override
    public Map<String, String> getConvertPairType() {
        Map<String, String> convertPair = new HashMap<>(2);
        convertPair.put("sourceType", Image.class.getName());
        convertPair.put("targetType", kd.bos.print.api.metedata.control.Image.class.getName());
        return convertPair;
    }

    @Override
    public ConvertResult<T> convert(S source) {
        ConvertResult<T> convertResult = new ConvertResult<>();
        // Creates the target first, because the two-argument form expects the result to already
        // hold one.
        convertResult.setTarget((T) new kd.bos.print.api.metedata.control.Image());
        convert(source, convertResult);
        return convertResult;
    }

    @Override
    public ConvertResult<T> convert(S source, ConvertResult<T> convertResult) {
        kd.bos.print.api.metedata.control.Image target = convertResult.getTarget();
        // A new default Border is set on every image, replacing any border the target had.
        Border border = new Border();
        LocaleValue<Border> borderLocaleValue = new LocaleValue(border);
        target.setBorder(borderLocaleValue);
        target.setBindType(source.getBindType());
        target.setDisplayMode(source.getDisplayMode());

        try {// 创建resource资源
            // Only a static image is uploaded. A bound data source or a blank key leaves the
            // target with the copied bind type and no bind field.
            if (source.getDataSource() == null && StringUtils.isNotBlank(source.getImageKey())) {
                Map<String, Object> param = new HashMap<>();
                param.put("url", convertImgUrl(source.getImageKey()));
                param.put("printtplid", source.getScript());
                String fileName = ResManager.loadKDString("图片.png", "ImageConverter_0", "bos-print-business");
                param.put("fileName", fileName);
                // The service returns the saved file's id as a Long that is unboxed here. A null
                // return would throw and be caught below as a conversion error. The print template
                // id sent with it is taken from the control's script value.
                long rcId = (Long) DispatchServiceHelper.invokeBOSServiceByAppId("bos", "BosPrintBusinessService", "saveFile", new Object[]{param, false});
                target.setBindType("upload");
                target.setBindField(String.valueOf(rcId));
                target.setKey("image");
                target.setBindText(new LocaleValue(fileName));
            }
        } catch (Exception ex) {
            // The error holds the source's toString and localized messages. The bind type and
            // display mode copied above stay on the target.
            convertResult.addError(
                    new ConversionException(
                            source.toString(),
                            ResManager.loadKDString("格式异常", "ImageConverter_1", "bos-print-business"),
                            "error",
                            ResManager.loadKDString("图片转换异常", "ImageConverter_2", "bos-print-business"),
                            ResManager.loadKDString("图片转换异常", "ImageConverter_2", "bos-print-business"),
                            0
                    )
            );
        }
        return convertResult;
    }

    private String convertImgUrl(String imageUrl) {
        // If decryption throws, the key is used unchanged as the URL.
        try {// 先尝试解密，失败时保持原值
            imageUrl = EncryptUtils.decrypt(imageUrl);
        } catch (Exception e) {
            // ignore
        }
        String newUrl = imageUrl;
        // Cuts a version parameter off the end. For example, a/b.png?v=3 becomes a/b.png, and
        // a/b.png?x=1&v=3 becomes a/b.png?x=1. A marker at index 0 is not cut because the test is
        // greater than zero.
        if (newUrl.indexOf("?v=") > 0) {
            newUrl = newUrl.substring(0, newUrl.indexOf("?v="));
        }
        if (newUrl.indexOf("&v=") > 0) {
            newUrl = newUrl.substring(0, newUrl.indexOf("&v="));
        }
        return newUrl;
    }

    @Override
    public String getControlType() {
        return "Image";
    }
}
