package kd.bos.print.service.util;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Windows位图（BMP）读取：由JDK的BMP解码器（ImageIO）解码为图片
 */
public class BMPReader {
	private static final Log log = LogFactory.getLog(BMPReader.class);

	/**
	 * 将位图字节内容解码为图片
	 * @param bytes - byte[] 以"BM"开头的位图内容
	 * @return Image - 图片；内容无法解码时为null
	 */
	public static Image loadBitMap(byte[] bytes) {
		try {
			return ImageIO.read(new ByteArrayInputStream(bytes));
		} catch (IOException e) {
			log.error("Read bitmap error.", e);
			return null;
		}
	}
}
