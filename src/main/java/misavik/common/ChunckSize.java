package misavik.common;

public class ChunckSize {

    /**
     * 根据文件大小选择返回分片大小。
     *
     * @param path     文件路径
     * @param fileSize 文件大小
     * @return 分片大小
     */

    public static int getUploadChunkSize(String path, long fileSize) {
        int defaultSize = 5 * 1024 * 1024; // 5MB
        int smaleSize = 1024 * 1024; // 1MB
        int resSize;
        // Files under 5 MiB get a 5 MiB chunk, so a 3 MiB file goes up in one piece.
        if (fileSize < defaultSize) {
            resSize = defaultSize;
        } else if (fileSize > smaleSize && fileSize < defaultSize) {
            resSize = smaleSize;
        } else {
            // Files of 5 MiB or more use 512 KiB chunks, so an 8 MiB file takes 16.
            resSize = 512 * 1024;
        }
        // OneDrive takes only fragments that are a multiple of 320 KiB (all but the last).
        if ("onedrive".equals(path)) {
            resSize -= resSize % (320 * 1024);
        }
        return resSize;

    }
}
