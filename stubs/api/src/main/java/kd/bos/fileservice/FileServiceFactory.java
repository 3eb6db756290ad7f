/* Stand-in (host platform): the file services; attachments and images share the run's file store. */
package kd.bos.fileservice;

public class FileServiceFactory {

    private static final FileService ATTACHMENTS = new FileService();
    private static final FileService IMAGES = new FileService();

    public static FileService getAttachmentFileService() {
        return ATTACHMENTS;
    }

    public static FileService getImageFileService() {
        return IMAGES;
    }
}
