/*
 * Adds an "exportsource" toolbar action to the print template list that packs the selected
 * template's resource files into an XML download. itemClick calls export, which loads and parses
 * the selected template's design metadata and collects resource ids through scanResourceIds. It
 * then fetches their file records, reads stored files through readFile, and marshals them with
 * JAXB into a temporary cached file that is opened in the browser. Any exception from export is
 * logged and shown as an error notification, so failures never escape the click handler.
 */
package kd.bos.print.business.designer.plugin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Image;
import kd.bos.print.api.metedata.control.Paper;
import kd.bos.print.business.metedata.PrintMetadataUtil;
import kd.bos.print.business.metedata.bean.DesignMetadata;
import kd.bos.print.business.metedata.bean.SvcResourceXml;
import kd.bos.print.business.metedata.bean.TplResource;
import kd.bos.print.business.metedata.service.PrintTplService;
import kd.bos.print.business.service.BosPrintBusinessServiceImpl;

/**
 * 打印模板列表插件
 */
public class PrintMetaListPlugin extends AbstractListPlugin {

    // 日志对象
    private static Log log = LogFactory.getLog(PrintMetaListPlugin.class);

    /**
     * 列表控件
     */
    private static final String BILLLISTAP = "billlistap";

    /**
     * 打印模板服务
     */
    private static PrintTplService tplService = new PrintTplService();

    private static final String PROJECT_NAME = "bos-print-business";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration itemClick is never called for the export button.
        this.addItemClickListeners("exportsource");
    }

    @Override
    public void addItemClickListeners(String... keys) {
        super.addItemClickListeners(keys);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if ("exportsource".equals(itemKey)) {

            // 导出模板资源文件
            try {
                this.export();
            } catch (Exception e) {
                log.error(e);
                this.getView().showErrorNotification(e.getMessage());
            }

        }
    }

    /**
     * Works on the list's current row only. A template whose design data is null gets a tip and
     * nothing is exported, and so does one with no resource references.
     */
    private void export() throws Exception {

        BillList billList = (BillList) this.getView().getControl(BILLLISTAP);
        ListSelectedRow listSelectedRow = billList.getCurrentSelectedRowInfo();
        Object tplId = listSelectedRow.getPrimaryKeyValue();
        DesignMetadata tplObj = tplService.getDesignMeta((String) tplId);
        String tplData = tplObj.getData();
        if (tplData == null) {
            this.getView().showTipNotification("Please Select a New Print Template.");
            return;
        }
        PrintMetadata metadata = PrintMetadataUtil.parseMetadata(tplData);
        List<Long> sourceIds = scanResourceIds(metadata);
        if (sourceIds.isEmpty()) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("当前模版没有资源文件，无需导出。", "PrintMetaListPlugin_0", PROJECT_NAME));
            return;
        }
        List<TplResource> resources = BosPrintBusinessServiceImpl.getFileListInfo(sourceIds);
        SvcResourceXml svcResourceXml = new SvcResourceXml();
        // Only resources without inline bytes but with a URL are read and added. Each item is
        // keyed by its resource id as a single primary key column and carries the Base64 text of
        // the file bytes; resources that already hold data are not written to the XML.
        for (TplResource resource : resources) {
            SvcResourceXml.ResourceItem item = new SvcResourceXml.ResourceItem();
            String url = resource.getUrl();
            byte[] data = resource.getData();
            if (data == null && StringUtils.isNotBlank(url)) {
                data = readFile(url);
                SvcResourceXml.PKCol pkCol = new SvcResourceXml.PKCol();
                pkCol.setValue(resource.getRcId() + "");
                item.setPkCols(Collections.singletonList(pkCol));
                item.setData(Base64.getEncoder().encodeToString(data));
                svcResourceXml.add(item);
            }
        }
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream();) {

            try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8)) {
                JAXBContext cont = JAXBContext.newInstance(SvcResourceXml.class);
                Marshaller marshaller = cont.createMarshaller();
                // The writer encodes to UTF-8 into the byte stream, and flushing before
                // toByteArray makes sure buffered characters have reached outputStream.
                marshaller.marshal(svcResourceXml, outputStreamWriter);
                outputStreamWriter.flush();
                // The file is named after the template's localized name plus ".xml" and cached
                // with a lifetime argument of 60 before its URL is opened.
                String url = CacheFactory.getCommonCacheFactory().getTempFileCache()
                        .saveAsUrl(metadata.getName().getLocaleValue() + ".xml", outputStream.toByteArray(), 60);
                this.getView().openUrl(url);
            }
        } catch (Exception e) {
            log.error(e);
            // Rethrowing as KDBizException keeps the message that itemClick shows to the user.
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * Ids come from two places: the paper's background image id, and every Image control whose
     * data source is blank but whose bind field is set, where the bind field holds the resource
     * id. Both are parsed with Long.parseLong, so a non-numeric value throws
     * NumberFormatException, which itemClick reports. Example: background "101" and images bound
     * to "205" and "206" give [101, 205, 206]; duplicates are kept.
     */
    private List<Long> scanResourceIds(PrintMetadata metadata) {
        List<Long> sourceIds = new ArrayList<>();
        List<List<Control>> pages = metadata.getPages();
        Paper paper = metadata.getPaper();
        String bgImgRcId = paper.getBgImgRcId();
        if (StringUtils.isNotBlank(bgImgRcId)) {
            sourceIds.add(Long.parseLong(bgImgRcId));
        }
        for (List<Control> page : pages) {
            for (Control control : page) {
                if (!(control instanceof Image)) {
                    continue;
                }
                Image image = (Image) control;
                String datasource = image.getDataSource();
                String bindField = image.getBindField();
                if (StringUtils.isBlank(datasource) && StringUtils.isNotBlank(bindField)) {
                    sourceIds.add(Long.parseLong(bindField));
                }
            }
        }
        return sourceIds;
    }

    /**
     * Copies the whole image file stream into memory in 4096-byte chunks until read returns -1;
     * both streams are closed by try-with-resources.
     */
    private byte[] readFile(String url) throws Exception {
        try (InputStream inputStream = FileServiceFactory.getImageFileService().getInputStream(url);) {
            try (ByteArrayOutputStream output = new ByteArrayOutputStream();) {
                byte[] buffer = new byte[4096];
                int n;
                while (-1 != (n = inputStream.read(buffer))) {
                    output.write(buffer, 0, n);
                }
                return output.toByteArray();
            }
        }
    }

}
