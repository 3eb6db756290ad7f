package kd.bos.print.service.util;

import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.ImageIcon;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.service.provider.AttachmentServiceProvider;
import kd.bos.util.StringUtils;

public class ImageUtil {
	private static final Log log = LogFactory.getLog(ImageUtil.class);

	public static Image getImage(String source) {
		Image image = null;
		byte[] bytes = getImageByteContent(source);
		// A blank source, a missing file or a failed read all come back as an empty array, so this
		// check makes getImage return null in those cases instead of building an image.
		if (bytes != null && bytes.length > 0) {
			image = makeImage(bytes);
		}
		return image;
	}

	/**
	 * 根据图片字节内容构造图片;以"BM"开头的数据按BMP位图读取
	 * @param bytes - byte[] 图片字节内容
	 * @return Image - 图片
	 */
	public static final Image makeImage(byte[] bytes) {
		if ((bytes.length > 1) && (bytes[0] == 66) && (bytes[1] == 77)) {
			return BMPReader.loadBitMap(bytes);
		}
		return new ImageIcon(bytes).getImage();
	}

	public static byte[] getImageByteContent(String source) {
			if (!StringUtils.isBlank(source)) {
				String filePath = source;

				if (source.startsWith("file://")) {
					filePath = source.substring(7);
				}

				InputStream in = null;
				try {
					in = new FileInputStream(new File(filePath));
				} catch (FileNotFoundException e) {
					log.error("The file below is not found: " + filePath, e);
					return new byte[0];
				}
	
				// The finally block closes the stream whether reading succeeds or fails, and a
				// read error is logged before falling through to the empty array below.
				try {
					return kd.bos.print.core.ctrl.common.util.StreamUtil.readInputStream(in);
				} catch (IOException e1) {
					log.error("Read Picture I/O error.", e1);
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							log.error("Read Picture I/O error.", e);
						}
					}
				}
			}

			return new byte[0];
	}

	public static byte[] getImageByUrl(String imageUrl) {
		return AttachmentServiceProvider.getProvider().getImage(imageUrl);
	}

	@Deprecated
	public static byte[] readImageFromNet(String fullUrl) throws IOException {
		return AttachmentServiceProvider.getProvider().getImage(fullUrl);
	}
}
