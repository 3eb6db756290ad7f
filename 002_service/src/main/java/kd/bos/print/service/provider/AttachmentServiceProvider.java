/*
 * Handles print task results and print files for the print service. Task results are loaded and
 * saved by converting between PrtTaskResult and PrtAttach, with attachments sorted by seq on the
 * way into storage. Generated files go either to the persistent file server or to temporary
 * storage, depending on the current ExecuteContext's preview flag and storage type code. getImage
 * resolves an image key from an http(s) URL, from a numeric id looked up in t_svc_printresource,
 * or through the image file service. The class is a lazily created singleton, and its save methods
 * need an ExecuteContext bound to the current thread.
 */
package kd.bos.print.service.provider;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.execute.PFileStorageType;
import kd.bos.print.core.service.IAttachmentService;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.svc.util.print.PrintFileUtil;
import kd.bos.svc.util.print.PrtTaskResult;
import kd.bos.svc.util.print.PrtTaskResultServiceHelper;
import kd.bos.util.EncryptUtils;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 打印/设计中心处理打印任务结果的支持类<br>
 */
public class AttachmentServiceProvider implements IAttachmentService {
	/**
	 * The field is volatile so that the double-checked locking in getProvider publishes a fully
	 * built instance to other threads.
	 */
	private static volatile AttachmentServiceProvider provider = null;
	private final static Log log = LogFactory.getLog(AttachmentServiceProvider.class);

	private AttachmentServiceProvider() {
	}

	/**
	 * The first check skips locking once the instance exists, and the second check inside the lock
	 * stops two racing threads from both creating one.
	 */
	public static AttachmentServiceProvider getProvider() {
		if (provider == null) {
			synchronized (AttachmentServiceProvider.class) {
				if (provider == null) {
					provider = new AttachmentServiceProvider();
				}
			}
		}
		return provider;
	}

	@Override
	public PrtAttach getPrtAttach(String taskId) {
		PrtTaskResult prtResult = PrtTaskResultServiceHelper.getPrtResult(taskId);
		return convertToPrtAttach(prtResult);
	}

	public String savePrtFile(String fileName, byte[] bytes) {
		boolean isPreview = ExecuteContext.get().isPreview();
		// A preview returns a temporary URL built directly from the bytes; otherwise the stream
		// overload decides where the file is stored.
		if (isPreview) {
			return PrintFileUtil.byteToTempUrl(fileName, "", "", bytes, false);
		} else {
			return savePrtFile(fileName, new ByteArrayInputStream(bytes));
		}
	}

	public String savePrtFile(String fileName, InputStream inputStream) {
		PFileStorageType fileStorageType = ExecuteContext.get().getpFileStorageType();
		// Files are persistent only when the storage code is not "2" and this is not a preview.
		// For example, code "1" without preview goes to the file server, while code "2" or any
		// preview goes to a temp file that expires after the storage type's timeout.
		if (!"2".equals(fileStorageType.getCode()) && !ExecuteContext.get().isPreview()) {
			// 持久文件服务器
			return PrintFileUtil.saveInputStream2FileServer(fileName, inputStream);
		}
		// 临时文件
		return PrintFileUtil.saveInputStream2TempFile(fileName, inputStream, fileStorageType.getTimeout());
	}

	public void savePrtResult(PrtAttach prtAttach) {
		boolean isPreview = ExecuteContext.get().isPreview();
		PrtTaskResult result = convertToPrtResult(prtAttach);
		// Results saved during a preview are flagged as temporary.
		result.setTemp(isPreview);
		PrtTaskResultServiceHelper.savePrtResult(result);
	}

	public byte[] getImage(String imageKey) {
		if (StringUtils.isBlank(imageKey)) {
			return null;
		}
		byte[] result = null;
		try {
			// 优先从网络上获取
			if (imageKey.startsWith("http:") || imageKey.startsWith("https:")) {
				result = this.readImageFromNet(imageKey);
			} else if (StringUtils.isNumeric(imageKey)) {
				// 数字为编码，从T_SVC_PRINTRESOURCE表中查找
				Map<String, Object> res = this.getResources(imageKey);
				if (res != null) {
					String url = (String) res.get("url");
					Object data = res.get("data");
					// Bytes stored in the row take precedence, and the url column is used only
					// when no byte data is present.
					if (data instanceof byte[]) {
						result = (byte[]) data;
					} else {
						if (StringUtils.isNotBlank(url)) {
							result = this.readImageFromImageService(url);
						}
					}
				}
			} else {
				result = this.readImageFromImageService(imageKey);
			}
		} catch (Exception e) {
			log.error("打印-无法下载图片 :" + imageKey + ", 原因: " + e.getCause());
		}
		return result;
	}

	private Map<String, Object> getResources(String imageKey) {
		long rcId = 0;
		try {
			// isNumeric can accept digit strings too long for a long, such as a 20-digit key;
			// parsing then fails and the lookup returns null.
			rcId = Long.parseLong(imageKey);
		} catch (Exception e) {
			return null;
		}
		String sql = "select furl,fdata from %s where fid=?";
		sql = String.format(sql, "t_svc_printresource");
		// Only the first matching row is read; null is returned when no row matches.
		return DB.query(DBRoute.basedata, sql, new Object[] { rcId }, rSet -> {
			if (rSet.next()) {
				Map<String, Object> result = new HashMap<>();
				result.put("url", rSet.getString(1));
				result.put("data", rSet.getBytes(2));
				return result;
			}
			return null;
		});
	}

	/**
	 * 从图片服务读取图片
	 *
	 * @param imageUrl
	 *            图片地址（可能已加密）
	 * @return byte[]
	 */
	private static byte[] readImageFromImageService(String imageUrl) {
		try {
			// An encrypted URL is decrypted; if decryption fails, the original string is used as a
			// plain path.
			imageUrl = EncryptUtils.decrypt(imageUrl);
		} catch (Exception e) {
		}
		String newUrl = imageUrl;
		// Version parameters are cut off before download; for example "a/b.png?v=3" becomes
		// "a/b.png". This happens only when the marker is not at index 0.
		if (newUrl.indexOf("?v=") > 0) {
			newUrl = newUrl.substring(0, newUrl.indexOf("?v="));
		}
		if (newUrl.indexOf("&v=") > 0) {
			newUrl = newUrl.substring(0, newUrl.indexOf("&v="));
		}

		byte[] byteImage = null;

		try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
			// The image is downloaded fully into memory; on IOException the error is logged and
			// null is returned.
			FileServiceFactory.getImageFileService().download(newUrl, bos, null);
			byteImage = bos.toByteArray();
		} catch (IOException e) {
			log.error("打印-无法下载图片.", e);
		}
		return byteImage;
	}

	/**
	 * 网络资源图片读取
	 *
	 * @param fullUrl
	 *            网络地址
	 * @return byte[]
	 */
	private static byte[] readImageFromNet(String fullUrl) {
		InputStream in = null;
		BufferedInputStream bis = null;
		byte[] queryResult = null;
		try {
			URL url = new URL(fullUrl);
			// The cast relies on getImage passing only http: or https: URLs.
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setAllowUserInteraction(false);
			urlConn.connect();
			in = urlConn.getInputStream();
			bis = new BufferedInputStream(in);

			// The buffer starts with room for 50 bytes and grows as each 512-byte chunk is
			// appended until read returns -1.
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int read = 0;
			int bufSize = 512;
			byte[] buffer = new byte[bufSize];
			while (true) {
				read = bis.read(buffer);
				if (read == -1) {
					break;
				}
				baf.append(buffer, 0, read);
			}
			queryResult = baf.toByteArray();
		} catch (MalformedURLException e) {
			log.error("DEBUG: ", e.toString());
		} catch (IOException e) {
			log.error("DEBUG: ", e.toString());
		} finally {
			// Both the buffered wrapper and the underlying stream are closed, and each close error
			// is logged so the method can still return.
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					log.error(e);
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					log.error(e);
				}
			}
		}
		return queryResult;
	}

	private PrtAttach convertToPrtAttach(PrtTaskResult prtTaskResult) {
		PrtAttach prtAttach = new PrtAttach();
		prtAttach.setTaskId(prtTaskResult.getTaskId());
		prtAttach.setFormId(prtTaskResult.getFormId());
		prtAttach.setOrgId(prtTaskResult.getOrgId());
		prtAttach.setAppId(prtTaskResult.getAppId());
		prtAttach.setUserId(prtTaskResult.getUserId());
		prtAttach.setDiskType(prtTaskResult.getDiskType());
		prtAttach.setTaskName(prtTaskResult.getTaskName());
		prtAttach.setExtType(prtTaskResult.getExtType());
		prtAttach.setServiceN(prtTaskResult.getServiceN());
		prtAttach.setPrinter(prtTaskResult.getPrinter());
		prtAttach.setStatus(prtTaskResult.getStatus());

		List<PrtTaskResult.Attach> attachs = prtTaskResult.getAttach();
		// Attachments are copied in the order they are stored.
		for (PrtTaskResult.Attach attach : attachs) {
			PrtAttach.AttachDetail detail = new PrtAttach.AttachDetail();
			detail.setAttachId(attach.getAttachId());
			detail.setFilePath(attach.getFilePath());
			detail.setFileName(attach.getFileName());
			detail.setSource(attach.getSource());
			detail.setExtParam(attach.getExtParam());
			prtAttach.addAttachDetail(detail);
		}

		return prtAttach;
	}

	private PrtTaskResult convertToPrtResult(PrtAttach prtAttach) {
		PrtTaskResult prtResult = new PrtTaskResult();
		prtResult.setTaskId(prtAttach.getTaskId());
		prtResult.setFormId(prtAttach.getFormId());
		prtResult.setOrgId(prtAttach.getOrgId());
		prtResult.setAppId(prtAttach.getAppId());
		prtResult.setUserId(prtAttach.getUserId());
		prtResult.setDiskType(prtAttach.getDiskType());
		prtResult.setTaskName(prtAttach.getTaskName());
		prtResult.setExtType(prtAttach.getExtType());
		prtResult.setServiceN(prtAttach.getServiceN());
		prtResult.setPrinter(prtAttach.getPrinter());
		prtResult.setStatus(prtAttach.getStatus());

		List<PrtAttach.AttachDetail> attachs = prtAttach.getAttachDetail();
		// 按序号(getSeq)排序
		attachs = attachs.stream().sorted(Comparator.comparingInt(PrtAttach.AttachDetail::getSeq)).collect(Collectors.toList());
		for (PrtAttach.AttachDetail attach : attachs) {
			PrtTaskResult.Attach detail = new PrtTaskResult.Attach();
			detail.setAttachId(attach.getAttachId());
			detail.setFilePath(attach.getFilePath());
			detail.setFileName(attach.getFileName());
			detail.setSource(attach.getSource());
			detail.setExtParam(attach.getExtParam());
			prtResult.addAttach(detail);
		}
		return prtResult;
	}
}
