/*
 * Writes text to disk, removes a file or a whole directory tree, and packs a directory into a zip
 * file placed beside it. zipFiles works out the zip location from the directory's parent and hands
 * the directory to zipFile. zipFile walks the tree recursively and writes each regular file as one
 * deflated entry. Each entry name starts at the last occurrence of the root folder's own name in
 * the file's canonical path, so the archive keeps that folder as its single top level. deleteFiles
 * works depth-first so that every directory is already empty when it is removed.
 */
package kd.bos.print.business.metedata.service;

import com.alibaba.fastjson.JSONArray;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.svc.util.print.PrintFileUtil;

public class TplFileUtil {

    private static final Log logger = LogFactory.getLog(TplFileUtil.class);

    public static void saveFile(String path, String content) {
        // The target is created or overwritten and written as UTF-8; any failure, including
        // failure to open the path, is rethrown as a KDBizException with the downloadFailed code.
        try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
            osw.write(content);
            osw.flush();
        } catch (Exception e) {
            throw new KDBizException(e, BosErrorCode.downloadFailed);
        }
    }

    /**
     * 递归删除文件夹下的所有文件
     */
    public static void deleteFiles(File file) {
        String isDelete = " is delete";
        // A plain file, or a path that does not exist, takes this branch and is deleted directly;
        // a failed delete is not reported, only successes are logged.
        if (!file.isDirectory()) {
            boolean fileDelete = file.delete();
            if (fileDelete) {
                logger.info(file + isDelete);
            }
        } else if (file.isDirectory()) {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                File delfile = fileList[i];
                if (!delfile.isDirectory()) {
                    boolean isDelFile = delfile.delete();
                    if (isDelFile) {
                        logger.info(delfile + isDelete);
                    }
                } else if (delfile.isDirectory()) {
                    // Recursion empties and then removes the subdirectory before the loop moves on
                    // to the next sibling.
                    deleteFiles(fileList[i]); //递归
                }
            }
            // The directory itself is removed last because File.delete only succeeds on an empty
            // directory.
            boolean fileDelete = file.delete();
            if (fileDelete) {
                logger.info(file + isDelete);
            }
        }
    }

    public static String zipFiles(String zipName, String zipDir) {
        // The last path segment is taken before normalizing; for example "/w/123_x/tpl" gives
        // "tpl", which later anchors the entry names.
        String metaDir = zipDir.substring(zipDir.lastIndexOf(File.separator) + 1);
        JSONArray files = new JSONArray();
        zipDir = PrintFileUtil.normalize(zipDir);
        File file = new File(zipDir);
        // If the directory is missing, nothing is queued, but an archive with no entries is still
        // written.
        if (file.exists()) {
            files.add(zipDir);
        }
        // 自定义打包文件路径
        String zipFilePath = zipDir.substring(0, zipDir.lastIndexOf(File.separator) + 1);
        zipFilePath = zipFilePath + zipName;
        Path customZipPath = Paths.get(zipFilePath);
        // 开始打包
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(customZipPath))) {
            zipFile(files, out, metaDir);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return zipFilePath;
    }

    private static void zipFile(JSONArray files, ZipOutputStream out, String metaDir) {
        for (int i = 0; i < files.size(); i++) {
            File file = new File((String) files.get(i));
            // Children are queued by canonical path; a child whose canonical path cannot be
            // resolved is logged and left out.
            if (file.isDirectory()) {
                JSONArray tempFiles = new JSONArray();
                File[] listFiles = file.listFiles();
                for (File tempFile : listFiles) {
                    try {
                        tempFiles.add(tempFile.getCanonicalPath());
                    } catch (IOException e) {
                        logger.error(e);
                    }
                }
                zipFile(tempFiles, out, metaDir);
            } else {
                String path = null;
                try {
                    path = file.getCanonicalPath();
                } catch (IOException e) {
                    logger.error(e);
                }
                Path zipPath = Paths.get(path);
                int metaIndex = -1;
                // The entry name begins just after the separator before the last "/tpl/" segment,
                // so "/w/123_x/tpl/a.prt" yields "tpl/a.prt"; files outside such a segment get no
                // entry.
                if (path != null && path.contains(File.separator + metaDir + File.separator)) {
                    metaIndex = path.lastIndexOf(File.separator + metaDir + File.separator) + 1;
                }
                if (metaIndex != -1 && path != null) {
                    path = path.substring(metaIndex);
                    // Zip entry names use '/', so Windows separators are converted.
                    if (path.contains("\\")) {
                        path = path.replace('\\', '/');
                    }

                    try (BufferedInputStream in = new BufferedInputStream(Files.newInputStream(zipPath));) {
                        ZipEntry entry = new ZipEntry(path);
                        entry.setMethod(ZipEntry.DEFLATED);
                        out.putNextEntry(entry);
                        int n = 0;
                        byte[] buf = new byte[1024];
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                        out.closeEntry();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
