/*
 * Looks up print template metadata and records through the registered IPrintTemplateFacade
 * implementations, falling back to the bos_formmeta entity only when none are registered. Every
 * method asks each facade in list order and returns the first non-null result, or the first true
 * in exists. If facades exist but all answer null or false, that null or false is returned without
 * consulting bos_formmeta. When PrtFacadeFactory returns null or an empty list, the call goes
 * straight to MetadataDao, QueryServiceHelper or BusinessDataServiceHelper.
 */
package kd.bos.print.business.utils;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.facade.IPrintTemplateFacade;
import kd.bos.print.api.facade.PrtFacadeFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Description  兼容旧版模版
 */
public class OldPrintTemplateUtil {

    public static PrintMetadata findOldPrintMetadata(String tplId) {

        // Facades are consulted through beforeSearchPrintMetadata; without facades, the id is read
        // as Form-category metadata and cast to PrintMetadata.
        PrintMetadata meta = null;
        List<IPrintTemplateFacade> facades = PrtFacadeFactory.getAllPrintTemplateFacades();
		// 存在模版门面时只从门面读取，否则直接读取元数据
		if (facades != null && facades.size() > 0) {
            for(IPrintTemplateFacade facade : PrtFacadeFactory.getAllPrintTemplateFacades()){
                if((meta = facade.beforeSearchPrintMetadata(tplId)) != null){
                    return meta;
                }
            }
        } else {
            meta =  (PrintMetadata)MetadataDao.readMeta(tplId, MetaCategory.Form);
        }
        return meta;
    }

    public static DynamicObject queryOne(String selectFields, QFilter[] qFilters) {
        // Returns the first row a facade finds; with no facades it queries bos_formmeta directly,
        // which can also yield null.
        DynamicObject dynamicObject = null;

        List<IPrintTemplateFacade> facades = PrtFacadeFactory.getAllPrintTemplateFacades();
        if(facades != null && facades.size() > 0){
            for(IPrintTemplateFacade facade : facades){
                if((dynamicObject = facade.queryOne(selectFields, qFilters)) != null){
                    return dynamicObject;
                }
            }
        }else {
            dynamicObject = QueryServiceHelper.queryOne("bos_formmeta", selectFields, qFilters);
        }
        return dynamicObject;
    }


    public static DynamicObjectCollection query(String selectFields, QFilter[] qFilters){
        // A facade's collection is returned as soon as it is non-null, even if it is empty, so
        // later facades are not asked.
        DynamicObjectCollection dynamicObjects = null;

        List<IPrintTemplateFacade> facades = PrtFacadeFactory.getAllPrintTemplateFacades();
		if (facades != null && facades.size() > 0) {
            for(IPrintTemplateFacade facade : facades){
                if((dynamicObjects = facade.query(selectFields, qFilters)) != null){
                    return dynamicObjects;
                }
            }
        } else {
            dynamicObjects = QueryServiceHelper.query("bos_formmeta", selectFields, qFilters);
        }
        return dynamicObjects;
    }


    public static DynamicObject loadSingleFromCache(String selectProperties, QFilter[] qFilters){
        // Cached load by filters; the first facade that returns an object wins.
        DynamicObject dynamicObject = null;

        List<IPrintTemplateFacade> facades = PrtFacadeFactory.getAllPrintTemplateFacades();
		if (facades != null && facades.size() > 0) {
            for(IPrintTemplateFacade facade : facades){
                if((dynamicObject = facade.loadSingleFromCache(selectProperties, qFilters)) != null){
                    return dynamicObject;
                }
            }
        } else {
            dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta", selectProperties, qFilters);
        }
        return dynamicObject;
    }

    public static DynamicObject loadSingleFromCache(Object pk, String selectProperties){
        // Same lookup keyed by primary key, limited to the selected properties.
        DynamicObject dynamicObject = null;

        List<IPrintTemplateFacade> facades = PrtFacadeFactory.getAllPrintTemplateFacades();
		if (facades != null && facades.size() > 0) {
            for(IPrintTemplateFacade facade : facades){
                if((dynamicObject = facade.loadSingleFromCache(pk, selectProperties)) != null){
                    return dynamicObject;
                }
            }
        } else {
            dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(pk, "bos_formmeta", selectProperties);
        }
        return dynamicObject;
    }

    public static DynamicObject loadSingleFromCache(Object pk){
        // Loads the whole bos_formmeta object by primary key, with no property list.
        DynamicObject dynamicObject = null;

        List<IPrintTemplateFacade> facades = PrtFacadeFactory.getAllPrintTemplateFacades();
		if (facades != null && facades.size() > 0) {
            for(IPrintTemplateFacade facade : facades){
                if((dynamicObject = facade.loadSingleFromCache(pk)) != null){
                    return dynamicObject;
                }
            }
        } else {
            dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(pk, "bos_formmeta");
        }
        return dynamicObject;
    }


    public static DynamicObject[] load(String selectProperties, QFilter[] filters, String orderBy){
        // An empty array from a facade counts as an answer, because only null moves the search on
        // to the next facade.
        DynamicObject[] dynamicObjects = null;

        List<IPrintTemplateFacade> facades = PrtFacadeFactory.getAllPrintTemplateFacades();
		if (facades != null && facades.size() > 0) {
            for(IPrintTemplateFacade facade : facades){
                if((dynamicObjects = facade.load(selectProperties, filters, orderBy)) != null){
                    return dynamicObjects;
                }
            }
        } else {
            dynamicObjects = BusinessDataServiceHelper.load("bos_formmeta", selectProperties, filters, orderBy);
        }
        return dynamicObjects;
    }

    public static Map<Object, DynamicObject> loadFromCache(String selectProperties, QFilter[] filters){
        // A non-null map from a facade ends the search even when it is empty; otherwise, with no
        // facades, the bos_formmeta cache lookup supplies the map.
        Map<Object, DynamicObject> resultMap = null;

        List<IPrintTemplateFacade> facades = PrtFacadeFactory.getAllPrintTemplateFacades();
		if (facades != null && facades.size() > 0) {
            for(IPrintTemplateFacade facade : PrtFacadeFactory.getAllPrintTemplateFacades()){
                if((resultMap = facade.loadFromCache(selectProperties, filters)) != null){
                    return resultMap;
                }
            }
        } else {
            resultMap = BusinessDataServiceHelper.loadFromCache("bos_formmeta", selectProperties, filters);
        }
        return resultMap;
    }

    public static boolean exists(Object templateId){
        // A facade answering false does not end the search; the result is true as soon as any
        // facade reports the id, and false if none does.
        boolean exists = false;

        List<IPrintTemplateFacade> facades = PrtFacadeFactory.getAllPrintTemplateFacades();
		if (facades != null && facades.size() > 0) {
            for(IPrintTemplateFacade facade : facades){
                if((exists = facade.exists(templateId))){
                    return exists;
                }
            }
        } else {
            exists = QueryServiceHelper.exists("bos_formmeta", templateId);
        }
        return exists;
    }


}
