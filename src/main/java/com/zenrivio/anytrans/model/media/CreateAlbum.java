/*
 * Resolves and creates the folders where received files are saved, mostly under an AnyTrans folder
 * at the external storage root. The public create methods pick a helper by media type or request
 * URI. The helpers read request parameters such as parentNode, albumId, parentId and fileType, and
 * reject a parentNode that has a ".." segment. They build folders through createAnyTrans,
 * createDefaultAlbum and createFolder, each of which deletes a regular file standing at the target
 * path and makes a directory there. Album ids become folders through MediaConfig, which the bucket
 * builders fill.
 */
package com.zenrivio.anytrans.model.media;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.config.MediaConfig;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.serverlib.model.RequestData;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import misavik.util.TextUtil;

public class CreateAlbum {
    /**
     * Default folder per type: "image" gives AnyTrans/Pictures/photos, "video" AnyTrans/Movies,
     * "audio" AnyTrans/Music, "apk" the install temp folder, and an empty or unknown type
     * AnyTrans/files.
     */
    public String getSavePathFolder(String type) {
        if (TextUtil.isEmpty(type)) {
            return createDefaultAlbum("files");
        }

        switch (type) {
            case "image":
                return createFolder(createDefaultAlbum("Pictures"), "photos");
            case "video":
                return createDefaultAlbum("Movies");
            case "audio":
                return createDefaultAlbum("Music");
            case "apk":
                return createAppFileProviderPath();
            default:
                return createDefaultAlbum("files");
        }
    }

    /**
     * Returns null for any type other than image, video, audio or "other", and passes a null from
     * the helper on with no fallback.
     */
    public String create(String type, RequestData requestData) {
        String savePath = null;

        Map parameters = requestData.getParameters();

        switch (type) {
            case "image":
                savePath = createImageAlbum(parameters);
                break;
            case "video":
                savePath = createVideoAlbum(parameters);
                break;
            case "audio":
                savePath = createAudioAlbum(parameters);
                break;
            case "other":
                savePath = createFileFolder(parameters);
                break;
            default:
                break;
        }

        return savePath;
    }

    /**
     * Maps an upload URI to a save folder. The per-type uploads fall back to fixed folders under
     * external storage when the parameters name no usable album or folder.
     */
    public String create(String uri, Map<String, String> parameters) {

        String savePath = null;

        if ("/fileupload".equals(uri)) {
            savePath = createFileFolder(parameters);
            if (savePath == null) {
                savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/anytrans/Files/";
            }
        } else if ("/videoupload".equals(uri)) {
            savePath = createVideoAlbum(parameters);
            if (savePath == null) {
                savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/anytrans/Videos/";
            }
        } else if ("/audioupload".equals(uri)) {
            savePath = createAudioAlbum(parameters);
            if (savePath == null) {
                savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/anytrans/Audios/";
            }
        } else if ("/photoupload".equals(uri)) {
            savePath = createImageAlbum(parameters);
            if (savePath == null) {
                savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/anytrans/Photos/";
            }
        } else if ("/apkupload".equals(uri)) {
            savePath = createAppFileProviderPath();
            if (savePath == null) {
                savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/anytrans/Apks/";
            }
        } else if ("/importvcf".equals(uri)) {
            // VCF imports go to the contact folder in the app's external cache.
            savePath = getSystemCacheFolder();
        } else if (uri.contains("/restore/file") || uri.contains("/newwhatsappmedialist")) {
            String path = parameters.get("path");
            try {
                // A decoding failure is only logged, and the raw path is used.
                path = URLDecoder.decode(path, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Normalizes to a leading slash and forward slashes: "C:\Users\a.jpg" becomes
            // "/C:/Users/a.jpg".
            if (!path.startsWith("/") && !path.startsWith("\\")) {
                path = "/" + path;
            }

            if (path.contains("\\")) {
                while (path.contains("\\")) {
                    path = path.replace("\\", "/");
                }
            }

            //如果是android11+ 应用内部目录不删除前缀，其他目录则去掉前缀
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Example: "/Android/data/other.pkg/x" becomes "/other.pkg/x", while paths under
                // this app's own package keep the prefix.
                if (path.startsWith("/Android/data")) {
                    if (!path.startsWith("/Android/data/" + MainApplication.getContext().getPackageName())) {
                        path = path.replace("/Android/data", "");
                    }
                }
            }

            // Drops a drive prefix by cutting at the first colon: "/C:/Users/a.jpg" becomes
            // "/Users/a.jpg". Only C to F are checked, anywhere in the path and in either case.
            if (path.toUpperCase().contains("C:")
                    || path.toUpperCase().contains("D:")
                    || path.toUpperCase().contains("E:")
                    || path.toUpperCase().contains("F:")) {
                path = path.substring(path.indexOf(":") + 1);
            }

            String filePath;
            // Paths under that /data/data prefix are used as absolute. All others are resolved
            // below the external storage root, so "/Users/a.jpg" becomes "<root>/Users/a.jpg".
            if (!path.startsWith("/data/data/com.fwhatsapp")) {
                filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + path;
            } else {
                filePath = path;
            }
            // Every segment that starts with a dot loses that dot, so a ".thumbs" folder is saved
            // as "thumbs".
            filePath = removeHideFolder(filePath);
            if (containsParentReference(filePath)) {
                return null;
            }
            File file = new File(filePath);
            // Parent folders are created here, and the save path returned is the file's parent
            // directory, not the file itself.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            savePath = file.getParentFile().getAbsolutePath();
        } else if (uri.contains("/restore/")) {
            // Other restore requests go to a Protocol folder in the app's external cache.
            savePath = MainApplication.getContext().getExternalCacheDir().getAbsolutePath() + "/Protocol/";
        } else if (uri.contains("/googlebackupinsert")) {
            savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Databases";
        } else {
            // Any other URI is resolved by createFileFolder from the request parameters.
            savePath = createFileFolder(parameters);
        }

        return savePath;
    }

    /**
     * Splits on "/" only and matches whole segments, so "a/../b" is rejected and "a..b" is not.
     */
    private boolean containsParentReference(String filePath) {
        for (String segment : filePath.split("/")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the path with "/" before each segment and strips one leading dot from any segment.
     */
    private String removeHideFolder(String filePath) {
        String[] strings = filePath.split("/");
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < strings.length; i++) {
            if (strings[i].startsWith(".")) {
                strings[i] = strings[i].substring(1);
            }
            stringBuilder.append("/").append(strings[i]);
        }
        return stringBuilder.toString();
    }

    /**
     * parentNode takes priority over albumId. A URL-decoded parentNode becomes a subfolder of
     * AnyTrans/Pictures, the reserved photo album id maps to AnyTrans/Pictures/photos, and other
     * album ids are looked up in MediaConfig. With neither parameter the result is null, which
     * create(uri, ...) replaces with its fallback.
     */
    private String createImageAlbum(Map<String, String> parameters) {
        if (parameters.containsKey("parentNode")) {
            String folderPath = createDefaultAlbum("Pictures");

            String parentNode = parameters.get("parentNode");

            parentNode = UrlUtil.urlDecode(parentNode);
            if (parentNode != null && containsParentReference(parentNode)) {
                return null;
            }

            return createFolder(folderPath, parentNode);
        } else {
            String nodeFolderPath = null;

            if (parameters.containsKey("albumId")) {
                String nodeAlbumId = parameters.get("albumId");

                if ("phonetransfer_photo_albumId".equals(nodeAlbumId)) {
                    String folderPath = createDefaultAlbum("Pictures");

                    return createFolder(folderPath, "photos");
                }

                nodeFolderPath = MediaConfig.getInstance().getAlbumFolder(nodeAlbumId);
            }

            return nodeFolderPath;
        }
    }

    /**
     * Unlike images, albumId is checked before parentNode. The reserved audio id gives
     * AnyTrans/Music, and an album id with an empty folder gives null. A parentNode is used
     * without URL decoding and becomes a folder directly under AnyTrans, so "Rock" gives
     * AnyTrans/Rock.
     */
    private String createAudioAlbum(Map<String, String> parameters) {
        String audioFolder = null;


        if (parameters.containsKey("albumId")) {
            String nodeAlbumId = parameters.get("albumId");

            if ("phonetransfer_audio_albumId".equals(nodeAlbumId)) {
                audioFolder = createDefaultAlbum("Music");

                return audioFolder;
            }

            audioFolder = MediaConfig.getInstance().getAlbumFolder(nodeAlbumId);

            if (TextUtils.isEmpty(audioFolder)) {
                return null;
            }
        } else if (parameters.containsKey("parentNode")) {
            audioFolder = parameters.get("parentNode");
            if (audioFolder != null && containsParentReference(audioFolder)) {
                return null;
            }

            audioFolder = createDefaultAlbum(audioFolder);
        }

        return audioFolder;
    }

    /**
     * Same order as audio, but parentNode goes through UrlUtil.urlDecode before the ".." check and
     * the folder creation.
     */
    private String createVideoAlbum(Map<String, String> parameters) {

        String videoFolder = null;
        if (parameters.containsKey("albumId")) {
            String nodeAlbumId = parameters.get("albumId");

            if ("phonetransfer_video_albumId".equals(nodeAlbumId)) {
                videoFolder = createDefaultAlbum("Movies");
                return videoFolder;
            }
            videoFolder = MediaConfig.getInstance().getAlbumFolder(nodeAlbumId);
            if (TextUtils.isEmpty(videoFolder)) {
                return null;
            }
        } else if (parameters.containsKey("parentNode")) {
            videoFolder = parameters.get("parentNode");

            videoFolder = UrlUtil.urlDecode(videoFolder);
            if (videoFolder != null && containsParentReference(videoFolder)) {
                return null;
            }

            videoFolder = createDefaultAlbum(videoFolder);
        }

        return videoFolder;
    }


    /**
     * Creates parentPath/name with mkdirs, so missing parents are made too; a regular file at that
     * path is deleted first. The combined path is returned even if creation fails.
     */
    private String createFolder(String parentPath, String name) {
        String combine = FileUtil.comebine(parentPath, name);

        File combineCacheFile = new File(combine);
        if (combineCacheFile.exists()) {
            if (combineCacheFile.isFile()) {
                combineCacheFile.delete();
                combineCacheFile.mkdirs();
            } else {
                combineCacheFile.mkdirs();
            }
        } else {
            combineCacheFile.mkdirs();
        }

        return combine;
    }
    /**
     * Creates a contact folder inside the app's external cache directory; create uses it for VCF
     * imports.
     */
    public String getSystemCacheFolder() {
        String exAppCacheRoot = MainApplication.getContext().getExternalCacheDir().getAbsolutePath();

        return createFolder(exAppCacheRoot, "contact");
    }

    /**
     * fileType wins over parentId: "book" maps to AnyTrans/book, "contactHeadImage" to the hidden
     * AnyTrans/.headImage and "messageAttachMent" to AnyTrans/.cache.
     */
    private String createFileFolder(Map<String, String> parameters) {
        if (parameters.containsKey("fileType")) {
            String fileType = parameters.get("fileType");
            if ("book".equals(fileType)) {

                String anyTransFolder = createAnyTrans();

                String combine = FileUtil.comebine(anyTransFolder, "book");

                File combineFile = new File(combine);
                if (combineFile.exists()) {
                    if (combineFile.isFile()) {
                        combineFile.delete();
                        combineFile.mkdirs();
                    }
                } else {
                    combineFile.mkdirs();
                }

                return combine;
            }

            if ("contactHeadImage".equals(fileType)) {

                String anyTransFolder = createAnyTrans();

                String combine = FileUtil.comebine(anyTransFolder, ".headImage");

                File combineFile = new File(combine);
                if (combineFile.exists()) {
                    if (combineFile.isFile()) {
                        combineFile.delete();
                        combineFile.mkdirs();
                    }
                } else {
                    combineFile.mkdirs();
                }

                return combine;
            }

            if ("messageAttachMent".equals(fileType)) {
                return createAnyTransChache();
            }
        }


        String parentFolderPath = null;
        // A parentId is only resolved to a path and no folder is made. The reserved files id gives
        // AnyTrans/files, an id that FileUtil.isRootDirectory accepts gives the storage root, and
        // any other id is URL-decoded. A decode failure keeps the raw id.
        if (parameters.containsKey("parentId")) {
            String parentId = parameters.get("parentId");

            if ("phonetransfer_files_albumId".equals(parentId)) {
                parentFolderPath = createDefaultAlbum("files");
                return parentFolderPath;
            }
            if (FileUtil.isRootDirectory(parentId)) {
                parentId = Environment.getExternalStorageDirectory().getPath();
            }
            parentFolderPath = parentId;
            try {
                parentFolderPath = URLDecoder.decode(parentFolderPath, "utf-8");
            } catch (UnsupportedEncodingException e) {

            }
        }

        // A missing or empty parentId falls back to the external storage root.
        if (TextUtils.isEmpty(parentFolderPath)) {
            parentFolderPath = Environment.getExternalStorageDirectory().getPath();
        }


        return parentFolderPath;
    }

    /**
     * createAnyTrans runs first, so the AnyTrans folder exists even when an empty name makes this
     * return null. mkdir makes only one level, so a nested name like "a/b" needs "a" to exist
     * already; the path is returned either way.
     */
    public String createDefaultAlbum(String fileTypeName) {

        String anyTransFolder = createAnyTrans();

        if (TextUtils.isEmpty(fileTypeName)) {
            return null;
        }

        String combine = FileUtil.comebine(anyTransFolder, fileTypeName);

        File combineCacheFile = new File(combine);
        if (combineCacheFile.exists()) {
            if (combineCacheFile.isFile()) {
                combineCacheFile.delete();
                combineCacheFile.mkdir();
            }
        } else {
            combineCacheFile.mkdir();
        }

        return combine;
    }

    /**
     * Makes <external storage>/AnyTrans a directory, deleting a regular file of that name first;
     * the other AnyTrans folder helpers call this before adding their subfolder.
     */
    public String createAnyTrans() {
        String rootFolder = Environment.getExternalStorageDirectory().getAbsolutePath();

        String combine = FileUtil.comebine(rootFolder, "AnyTrans");

        File combineAnyTransFile = new File(combine);
        if (combineAnyTransFile.exists()) {
            if (combineAnyTransFile.isFile()) {
                combineAnyTransFile.delete();
                combineAnyTransFile.mkdir();
            }
        } else {
            combineAnyTransFile.mkdir();
        }

        return combine;
    }

    /**
     * Holds message attachments: createFileFolder returns it for that fileType, and
     * deleteMessageAttachment resolves names against it.
     */
    public String createAnyTransChache() {

        String anyTransFolder = createAnyTrans();

        String combine = FileUtil.comebine(anyTransFolder, ".cache");

        File combineCacheFile = new File(combine);
        if (combineCacheFile.exists()) {
            if (combineCacheFile.isFile()) {
                combineCacheFile.delete();
                combineCacheFile.mkdirs();
            }
        } else {
            combineCacheFile.mkdirs();
        }

        return combine;
    }

    /**
     * Download folder under AnyTrans, made the same way as the cache folder.
     */
    public String createDownloader() {

        String anyTransFolder = createAnyTrans();

        String combine = FileUtil.comebine(anyTransFolder, "download");

        File combineCacheFile = new File(combine);
        if (combineCacheFile.exists()) {
            if (combineCacheFile.isFile()) {
                combineCacheFile.delete();
                combineCacheFile.mkdirs();
            }
        } else {
            combineCacheFile.mkdirs();
        }

        return combine;
    }

    /**
     * path is relative to the .cache folder; true means the file existed, whatever delete()
     * returned.
     */
    public boolean deleteMessageAttachment(String path) {
        String combine = FileUtil.comebine(createAnyTransChache(), path);
        File file = new File(combine);
        if (file.exists()) {
            file.delete();
            return true;
        }

        return false;
    }

    /**
     * Fixed apkInstallPageTmp folder at the storage root. The result of mkdir is ignored, and the
     * returned path keeps its trailing slash.
     */
    public String createAppFileProviderPath() {
        String appFileProvider = Environment.getExternalStorageDirectory().getPath() + "/apkInstallPageTmp/";
        File file = new File(appFileProvider);
        file.mkdir();
        return appFileProvider;
    }
}
