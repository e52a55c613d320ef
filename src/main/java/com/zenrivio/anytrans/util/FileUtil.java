/*
 * Gathers static helpers for file and storage work on the device: path and name handling, folder
 * creation, and copy, move, rename and delete. It also reports storage and memory sizes and reads
 * and writes small encrypted text files. delete and copyFile (and so copyFolder) end with a
 * SyncFile.syncToDevice call on the affected path. Paths outside the external storage root are
 * renamed through the tree URI held by ServerConfig, and a missing grant opens PermissionActivity.
 * Encrypted files must be read with the same key source used to write them: createEncryptionFile
 * and getEncryptionString use getGuid, while the three-argument saveFile and getFile use
 * getDeviceId.
 */
package com.zenrivio.anytrans.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.model.file.SyncFile;
import com.zenrivio.anytrans.util.encryption.symmetric.DESUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.activity.PermissionActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import welbezo.bean.RecordPath;

public class FileUtil {
    private static final String TAG = FileUtil.class.getCanonicalName();
    /**
     * Shared instance used by sync, which recreates it if it is ever null; copyFile builds its own
     * SyncFile instead.
     */
    private static SyncFile syncFile = new SyncFile();

    /**
     * 获取文件的后缀名
     *
     * @param url
     * @return
     */
    public static String getFileExtension(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // When MimeTypeMap yields nothing, the fallback takes the text after the last '/' and then
        // after the last '.'. So "/a/b.c.txt" gives "txt", and a last segment with no dot gives an
        // empty string.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (TextUtils.isEmpty(extension)) {
// Get last path of url
            int lastIndex = url.lastIndexOf("/") == -1 ? 0 : url.lastIndexOf("/");
            url = url.substring(lastIndex);
            if (TextUtils.isEmpty(url) || !url.contains(".")) {
                return "";
            }
            extension = url.substring(url.lastIndexOf(".") + 1);
        }
        return extension;
    }

    public static String getFileNameWithoutExtension(String url) {
        // Only the text from the last '.' onward is removed, so "a.b.txt" gives "a.b". Null, empty
        // or dotless input is returned unchanged.
        if (TextUtils.isEmpty(url) || !url.contains(".")) {
            return url;
        }
        return url.substring(0, url.lastIndexOf('.'));
    }

    /**
     * 获取唯一文件名
     *
     * @param folder
     * @param name
     */
    public static String getUniqueFileName(String folder, String name) {
        // Returns null when folder or name is missing; otherwise the result is only the free file
        // name, not the full path.
        if (TextUtils.isEmpty(folder) || TextUtils.isEmpty(name)) {
            return null;
        }

        // Joins folder and name with exactly one '/' whether either side already has it.
        if (folder.endsWith("/") && name.startsWith("/")) {
            folder = folder.substring(0, folder.length() - 1);
        }

        if (!folder.endsWith("/") && !name.startsWith("/")) {
            folder += "/";
        }

        String orgPath = folder + name;

        File tempFile = new File(orgPath);
        int number = 0;
        // Tries numbered names until one is free. With a.txt taken, number becomes 1 and a(1).txt
        // is tried. If that is taken too, the second pass finds (1) in the base, reads 1, sets
        // number to 2, strips the marker and tries a(2).txt.
        while (tempFile.exists()) {
            number++;
            // Splitting on every dot puts the marker after the first segment, so a.b.txt becomes
            // a(1).b.txt; a dotless name just gets the suffix.
            String[] nameArr = name.split("\\.");

            if (number > 1) {    //当序号大于 1 时， 检查是否已经存在序号
                Pattern pat = Pattern.compile("\\([0-9]+\\)");
                Matcher mat = pat.matcher(nameArr[0]);

                if (mat.find()) {
                    Matcher toNumMat = Pattern.compile("\\((.*?)\\)").matcher(nameArr[0]);
                    if (toNumMat.find()) {
                        try {
                            // Setting number to the parsed value plus one keeps the counter in
                            // step with the marker already in the name. If parsing fails, number
                            // keeps its own value.
                            number = Integer.valueOf(toNumMat.group(1)) + 1;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        nameArr[0] = nameArr[0].replace(toNumMat.group(), "");
                    }
                }
            }

            nameArr[0] += "(" + number + ")";
            StringBuilder fileNameBui = new StringBuilder();
            for (int i = 0; i < nameArr.length - 1; i++) {
                fileNameBui.append(nameArr[i]);
                fileNameBui.append(".");
            }
            fileNameBui.append(nameArr[nameArr.length - 1]);
            name = fileNameBui.toString();

            tempFile = new File(folder + name);

        }

        return tempFile.getName();
    }

    /**
     * Dedupes against an in-memory name map instead of the disk. An unused name is returned as is
     * and is not recorded, while a taken one gets the first free (n) suffix before the extension
     * and that name is added to the map. With a.txt and a(1).txt present, the loop tries a(1) then
     * a(2) and returns a(2).txt.
     */
    public static String getFastUniqueFileName(Map<String, Integer> fileNames, String originName) {
        if (TextUtils.isEmpty(originName)) {
            return originName;
        }

        if (!fileNames.containsKey(originName)) {
            return originName;
        }

        String lastName = originName;
        String extension = "";
        if (originName.lastIndexOf(".") != -1) {
            lastName = originName.substring(0, originName.lastIndexOf("."));
            extension = originName.substring(originName.lastIndexOf("."));
        }

        String uniqueName = lastName + "(" + 1 + ")" + extension;
        int num = 1;
        while (fileNames.containsKey(uniqueName)) {
            uniqueName = lastName + "(" + num + ")" + extension;
            num++;
        }

        fileNames.put(uniqueName, 1);

        return uniqueName;
    }


    /**
     * 过滤非法字符
     */
    public static String filterIllegalChar(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }


        // Removes whitespace and the characters \ / : * ? " < > | so the value can serve as a
        // single file name.
        String regex = "[\\s\\\\/:\\*\\?\\\"<>\\|]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(value);
        value = m.replaceAll("");
        return value;
    }


    /**
     * 获取文件名
     *
     * @param path
     * @return
     */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        File file = new File(path);
        // Returns an empty string when the path does not exist on disk, not only when it is empty.
        if (file.exists()) {
            return file.getName();
        } else {
            return "";
        }
    }

    /**
     * 这里传递的参数 一定要是安卓指定的目录，不然拿不到结果
     *
     * @param path
     * @return
     */
    public static List<String> list(String path) {
        // Passes the command and the path as separate array elements to AdbCmd and returns
        // whatever list it produces.
        AdbCmd excuteCmd = new AdbCmd();
        String[] cmds = {"ls", path};

        List<String> fileNames = excuteCmd.excute(cmds);
        return fileNames;
    }

    /**
     * 组合两个字符串为一个路径
     *
     * @param parent
     * @param path
     * @return
     */
    public static String comebine(String parent, String path) {
        if (TextUtils.isEmpty(parent)) {
            return path;
        }

        // Side effect: parent and any missing ancestors are created on disk, even when path is
        // empty.
        File file = new File(parent);
        if (!file.exists()) {
            new File(parent).mkdirs();
        }


        if (TextUtils.isEmpty(path)) {
            return parent;
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(parent);
            // Adds a '/' only when parent lacks one, so "/a" with "b" and "/a/" with "b" both give
            // "/a/b".
            if (parent.endsWith("/")) {
                stringBuilder.append(path);
            } else {
                stringBuilder.append("/");
                stringBuilder.append(path);
            }

            return stringBuilder.toString();
        }
    }

    /**
     * 在指定的目录下创建目录
     *
     * @param parent
     * @param subName
     * @return
     */
    public static boolean createFolder(String parent, String subName) {
        String path = comebine(parent, subName);

        File file = new File(path);
        try {
            if (file.exists()) {
                return false;
            } else {
                // mkdir is enough because comebine has already created the parent. An existing
                // folder counts as failure.
                if (!file.mkdir()) {
                    return false;
                }
            }
            return true;
        } catch (Exception exception) {
            LogMessagerUtil.logERROR(TAG, exception.getMessage());
        }

        return false;
    }

    /**
     * 根据给定的相对路径创建在手机内部存储中加密的文件
     */
    public static boolean createEncryptionFile(String content, String filePath) {
        try {
            // filePath is relative to the external storage root. The stream below replaces any
            // existing content.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                    filePath);
            if (file.exists()) {
                file.createNewFile();
            }
            FileOutputStream stream = new FileOutputStream(file);
            try {
                // Written with mode 1 and the getGuid-based key and read back in
                // getEncryptionString with mode 2 and the same key. A null or empty result writes
                // an empty file.
                content = DESUtil.des(content, GenerateUniqueId.getGuid() + "KEY_SUFFIX_PLACEHOLDER", 1);
                content = TextUtils.isEmpty(content) ? "" : content;
                stream.write(content.getBytes());
            } finally {
                stream.close();
            }
            return true;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据给定的相对路径读取在手机内部存储中加密的文件
     */
    public static String getEncryptionString(String filePath) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                filePath);
        try {
            FileInputStream stream = new FileInputStream(file);
            try {
                byte[] buffer = new byte[1024];
                StringBuilder stringBuilder = new StringBuilder();
                int len;
                // Chunks are decoded with the platform charset and joined before the whole text is
                // decrypted. Any read failure returns an empty string.
                while ((len = stream.read(buffer)) != -1) {
                    stringBuilder.append(new String(buffer, 0, len));
                }
                String contentDES = stringBuilder.toString();
                contentDES = DESUtil.des(contentDES, GenerateUniqueId.getGuid() + "KEY_SUFFIX_PLACEHOLDER", 2);
                return contentDES;
            } finally {
                stream.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 删除文件夹 及文件
     *
     * @param path
     * @return
     */
    public static boolean delete(String path) {
        File file = new File(path);

        try {
            if (file.exists()) {
                // Folders go through deleteFolder, and only its failure returns false. A single
                // file's delete result is ignored, and a path that does not exist still returns
                // true.
                if (file.isDirectory()) {
                    if (!deleteFolder(path)) {
                        return false;
                    }
                } else {
                    file.delete();
                }

            }
        } catch (Exception exception) {
            LogMessagerUtil.logERROR(TAG, exception.getMessage());

            return false;
        } finally {
            // The finally block runs sync for every path, including failures and missing files.
            sync(path);
        }

        return true;
    }

    public static void sync(String path) {
        try {
            // Errors from syncing are swallowed, so a failed sync never changes the caller's
            // result.
            if (syncFile == null) {
                syncFile = new SyncFile();
            }
            syncFile.syncToDevice(path);
        } catch (Exception ex) {
        }

    }

    /**
     * 递归删除文件夹
     *
     * @param path
     * @return
     */
    public static boolean deleteFolder(String path) {
        // 以参数数组传递路径，避免路径中的空格被拆分成多个参数
        String[] cmd = {"rm", "-r", path};

        Runtime runtime = Runtime.getRuntime();
        boolean result = false;
        try {
            Process process = runtime.exec(cmd);
            try {
                // Success means rm exited with status 0. An IOException leaves result false, and
                // an interrupt restores the thread's interrupt flag and also returns false.
                result = process.waitFor() == 0;
            } finally {
                process.destroy();
            }
        } catch (IOException ex) {
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }

        return result;

    }

    /**
     * 判断是否为根目录
     *
     * @param path
     * @return
     */
    public static boolean isRootDirectory(String path) {
        // Null or empty counts as root, as does "/"; any other path, even one ending in a slash,
        // does not.
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        return path.equals("/") ? true : false;
    }

    /**
     * 弹窗UI提示 复制文件
     *
     * @param sourcePath
     * @param destPath
     * @return
     */
    public static boolean copyFileUI(String sourcePath, String destPath) {
        File fileSource = new File(sourcePath);
        if (!fileSource.exists()) {
            return false;
        }

        File dest = new File(destPath);
        // destPath must be an existing directory; "/" is then swapped for the external storage
        // root before the target is built.
        if (!dest.isDirectory()) {

            return false;
        }

        if (destPath.equals("/")) {
            destPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        File fileDest = new File(destPath + "/" + fileSource.getName());
        int index = 0;
        // While the target exists, a toast names the next candidate and the name gets an index
        // prefix starting at 0, so a.txt becomes 0_a.txt, then 1_a.txt.
        while (fileDest.exists()) {
            Toast.makeText(MainApplication.getContext(),
                    MainApplication.getContext().getString(R.string.file_exists_prefix)
                            + destPath + "/" + index + "_" + fileSource.getName(),
                    Toast.LENGTH_SHORT).show();
            fileDest = new File(destPath + "/" + index + "_" + fileSource.getName());
            index++;
        }

        return copyFile(sourcePath, fileDest.getAbsolutePath());

    }

    /**
     * 复制文件成功，并且同步到设备
     *
     * @param sourcePath
     * @param destPath
     * @return
     */
    public static boolean copyFile(String sourcePath, String destPath) {
        if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(destPath)) {
            return false;
        }


        FileChannel srcChannel = null;
        FileChannel dstChannel = null;

        // An existing destination is deleted first, so the copy replaces it.
        File dstFile = new File(destPath);
        if (dstFile.exists()) {
            dstFile.delete();
        }

        try {
            dstFile.createNewFile();
        } catch (IOException ex) {
            ex.printStackTrace();

            // 无法直接创建时，改到外部存储下相同的相对目录中创建
            String fileName = destPath.substring(destPath.lastIndexOf("/") + 1);
            // When the file cannot be created, the first three path segments are dropped and the
            // rest is rebuilt under external storage. "/mnt/card/Music/x.mp3" splits into "", mnt,
            // card, Music and x.mp3, so the file goes to the external root's Music/x.mp3. Paths
            // with fewer than four segments fail.
            String[] cellNames = destPath.split("/");

            if (cellNames.length < 4) {
                return false;
            }
            StringBuilder builder = new StringBuilder();
            builder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
            builder.append("/");
            for (int i = 3; i < cellNames.length - 1; i++) {
                builder.append(cellNames[i]);
                builder.append("/");
            }

            if (!new File(builder.toString()).exists()) {
                new File(builder.toString()).mkdirs();
            }


            dstFile = new File(builder.toString(), fileName);
            try {
                dstFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

        }

        try {

            srcChannel = new FileInputStream(sourcePath).getChannel();
            dstChannel = new FileOutputStream(dstFile).getChannel();
            // transferTo is called once for the whole source size. On any failure both channels
            // are closed and false is returned.
            srcChannel.transferTo(0, srcChannel.size(), dstChannel);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            closeChannels(srcChannel, dstChannel);
            return false;
        } catch (IOException ex) {
            ex.printStackTrace();
            closeChannels(srcChannel, dstChannel);
            return false;
        }

        try {
            if (srcChannel != null) {
                srcChannel.close();
            }
            if (dstChannel != null) {
                dstChannel.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }

        // Only a fully copied and closed file is synced, using the path actually written, which
        // may be the fallback location.
        new SyncFile().syncToDevice(dstFile.getAbsolutePath());

        return true;
    }

    private static void closeChannels(FileChannel... channels) {
        for (FileChannel channel : channels) {
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 复制文件内容，并同步到设备
     *
     * @param sourcePath
     * @param destPath
     * @return
     */
    public static boolean copyFolder(String sourcePath, String destPath) {
        // destPath is joined with child names directly, so it must end with '/'; the recursive
        // calls keep that trailing slash.
        boolean isSuccessed = false;
        File sourceFile = new File(sourcePath);
        if (!sourceFile.exists()) {
            return isSuccessed;
        }

        if (!sourceFile.isDirectory()) {
            return isSuccessed;
        }

        File[] files = sourceFile.listFiles();

        File dstFile = new File(destPath);
        if (!dstFile.exists()) {
            dstFile.mkdirs();
        }


        // The copy call comes before &&, so every entry is still copied after an earlier failure.
        // The result is true only if all succeed, and an empty source folder just creates destPath
        // and returns true.
        isSuccessed = true;
        for (File file : files) {
            if (file.isDirectory()) {
                isSuccessed = copyFolder(file.getPath() + "/", destPath + file.getName() + "/") && isSuccessed;
            } else {
                isSuccessed = copyFile(file.getPath(), destPath + file.getName()) && isSuccessed;
            }
        }

        return isSuccessed;
    }


    public static String getCacheFolder(Context context) {

        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * Falls back to the internal cache directory when there is no external cache directory.
     */
    public static String getExternalCacheDir(Context context) {
        if (context.getExternalCacheDir() != null) {

            return context.getExternalCacheDir().getAbsolutePath();
        } else {
            // /data/data/com.yourapp/cache
            return context.getCacheDir().getAbsolutePath();
        }
    }

    public static String getFileFolder(Context context) {

        return context.getFilesDir().getAbsolutePath();
    }


    /**
     * Always returns a string: the new absolute path on success, or the old path when the rename
     * reports false. Otherwise it is a message, for missing permission, a missing file, a taken
     * name or an exception.
     */
    public static String rename(Context context, String oldPathName, String newName) {
        File oldFile = new File(oldPathName);
        File newFile = new File(new File(oldPathName).getParent() + "/" + newName);

        // A path not under the external storage root is renamed through its DocumentFile, which
        // needs the stored tree grant.
        if (!oldFile.getAbsolutePath().contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            DocumentFile documentFile = getDocumentFilePath(context, oldPathName);
            if (documentFile == null) {
                return "Insufficient permissions";
            }
            try {
                if (!documentFile.renameTo(newName)) {
                    return oldPathName;
                }
                return newFile.getAbsolutePath();
            } catch (Exception ex) {
                ex.printStackTrace();
                LogMessagerUtil.error(FileUtil.class, ex.getMessage());
                return ex.getMessage();
            }

        } else {
            if (!oldFile.exists()) {
                return "file does not exist";
            }

            if (newFile.exists()) {
                return "The same file name file already exists";
            }

            try {

                boolean result = oldFile.renameTo(newFile);

                if (result) {
                    return newFile.getAbsolutePath();
                } else {
                    return oldPathName;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                LogMessagerUtil.error(FileUtil.class, ex.getMessage());
                return ex.getMessage();
            }
        }
    }


    public static DocumentFile getDocumentFilePath(Context context,String path) {
        String sdcardUri = ServerConfig.getInstance().getTreeUri();

        // 如果sdcard的存储权限URI为空
        if (TextUtils.isEmpty(sdcardUri)) {
            Toast.makeText(context, "Please click on the external SD card in the left menu, then "
                    + "click on the bottom " +
                    "selection.", Toast.LENGTH_SHORT).show();
            // Without a stored tree URI the user is prompted and the permission screen is opened,
            // and null makes rename report insufficient permissions.
            launchSdcardSelect(context);
            return null;
        }

        DocumentFile documentFile = DocumentFile.fromTreeUri(context,
                Uri.parse(sdcardUri));

        // Walks the tree from its root. With secondary path "/storage/card" and path
        // "/storage/card/Music/a.mp3", subPath becomes "Music/a.mp3" and findFile runs for Music,
        // then a.mp3. A missing segment leaves documentFile null; any later findFile then throws
        // and is caught, so the method returns null.
        String subPath = path.replace(ServerConfig.getInstance()
                .getSecondarySdcardPath(), "");
        if (!TextUtils.isEmpty(subPath) && subPath.length() > 1) {
            subPath = subPath.substring(1);
            String[] folders = subPath.split("/");
            for (int i = 0; i < folders.length; i++) {
                if (TextUtils.isEmpty(folders[i])) {
                    continue;
                }
                String newPath = folders[i];
                LogMessagerUtil.debug(FileUtil.class, "改名后的文件路径" + newPath);
                try {
                    documentFile = documentFile.findFile(folders[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return documentFile;
    }

    /**
     * sdcard授权操作
     */
    private static void launchSdcardSelect(Context context) {
        try {
            Intent shareIntent = new Intent("android.intent.action.SINGLE_INSTANCE_SHARE");
            // NEW_TASK is required for starting an activity from a context that is not an
            // Activity.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setClass(context, PermissionActivity.class);
            shareIntent.putExtra("permissionKind", "secondary_sdcard");
            context.startActivity(shareIntent);
        } catch (Exception ex) {
            LogMessagerUtil.logDebug(TAG, "acqurie secondary  permission ex:" + ex.getMessage());
        }
    }


    /**
     * 获取磁盘总空间大小
     *
     * @return
     */
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();

        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        // Bytes are blocks times block size, so 1000 blocks of 4096 bytes give 4,096,000.
        return totalBlocks * blockSize;
    }

    /**
     * 获取磁盘可用空间大小
     *
     * @return
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();

        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();

        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }


    /**
     * 获取磁盘可用空间大小
     *
     * @return
     */
    public static long getFileMemorySize(String path) {
        // Measures the file system that holds path, as available blocks times block size.
        File f = new File(path);

        StatFs sf = new StatFs(f.getPath());

        long availableBlocks = sf.getAvailableBlocksLong();

        long blockSize = sf.getBlockSizeLong();
        return blockSize * availableBlocks;
    }

    /**
     * 获取系统总内存大小
     *
     * @param context
     * @return
     */
    public static long getTotalMemorySize(Context context) {
        String meminfoPath = "/proc/meminfo";
        String line;
        long totalMemory = 0;
        try {
            FileReader fileReader = new FileReader(meminfoPath);
            BufferedReader reader = new BufferedReader(
                    fileReader, 2048);
            // 第一行为 MemTotal，单位为 kB
            line = reader.readLine();
            line = line.substring(line.indexOf("MemTotal:"));
            reader.close();

            // Stripping every non-digit leaves only the kB figure, so "MemTotal: 3882456 kB"
            // becomes 3882456, which is then multiplied by 1024. An IOException returns 0.
            line = line.replaceAll("\\D+", "");
            totalMemory = Integer.parseInt(line) * 1024L;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return totalMemory;
    }

    /**
     * 获取系统可用内存大小
     *
     * @param context
     * @return
     */
    public static long getAvailableMemory(Context context) {
        // availMem comes from ActivityManager's MemoryInfo, in bytes.
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * 剪切文件
     *
     * @param fileStr
     * @param destStr
     * @return
     */
    public static boolean moveFile(String fileStr, String destStr) {
        File fileSource = new File(fileStr);
        if (!fileSource.exists()) {
            return false;
        }

        File dest = new File(destStr);
        if (!dest.isDirectory()) {

            return false;
        }

        if (destStr.equals("/")) {
            destStr = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        File fileDest = new File(destStr + "/" + fileSource.getName());
        int index = 0;
        // Same handling of an existing target as copyFileUI: a toast, then index-prefixed names
        // from 0_ upward.
        while (fileDest.exists()) {
            Toast.makeText(MainApplication.getContext(),
                    MainApplication.getContext().getString(R.string.file_exists_prefix)
                            + destStr + "/" + index + "_" + fileSource.getName(),
                    Toast.LENGTH_SHORT).show();
            fileDest = new File(destStr + "/" + index + "_" + fileSource.getName());
            index++;
        }


        // The result is renameTo's boolean, and no sync runs after the move.
        return fileSource.renameTo(fileDest);
    }

    /**
     * 获取文件夹大小
     *
     * @param file
     * @return
     */
    public static long getFolderSize(File file) {
        long size = 0;
        try {
            File[] fileList = file.listFiles();

            // Sums file lengths recursively. Any exception, such as a null listing for an
            // unreadable folder, stops the loop, and the bytes counted so far are returned.
            for (File child : fileList) {
                // 如果下面还有文件
                if (child.isDirectory()) {
                    size = size + getFolderSize(child);

                } else {
                    size = size + child.length();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 追加写入字节数据，并写入换行符
     *
     * @param filePath
     * @return
     */
    public static boolean saveFile(final String filePath, byte[] bitmapBuffer) {

        try {
            File file = new File(filePath);
            if (file.exists()) {
                file.createNewFile();
            }

            // Append mode: each call adds the bytes followed by a newline and then a carriage
            // return.
            try (FileOutputStream fileOutputStream = new FileOutputStream(file, true)) {
                fileOutputStream.write(bitmapBuffer);

                byte[] buffer = "\n\r".getBytes();

                fileOutputStream.write(buffer);
            }

            return true;

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return false;

    }

    public static boolean saveFile(final String filePath, String buffer) {

        try {
            File file = new File(filePath);
            // Missing parent folders are created first. The text is then appended, and null or
            // empty text adds nothing.
            if (!file.exists()) {
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                file.createNewFile();
            }

            try (FileOutputStream fileOutputStream = new FileOutputStream(file, true)) {
                buffer = TextUtils.isEmpty(buffer) ? "" : buffer;
                fileOutputStream.write(buffer.getBytes());
            }

            return true;

        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }


    /**
     * filePath 文件保存路径 buffer 需要加密处理的字符串 flag true 加密 false 非加密
     */
    public static boolean saveFile(final String filePath, String buffer, boolean flag) {

        try {
            File file = new File(filePath);
            if (!file.exists()) {
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                file.createNewFile();
            }
            // Unlike the two-argument overload, this stream overwrites the file. When flag is set,
            // the text is encrypted with mode 1 and the getDeviceId-based key, which getFile
            // reverses.
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {

                if (flag) {
                    // 加密
                    buffer = DESUtil.des(buffer, GenerateUniqueId.getDeviceId() + "KEY_SUFFIX_PLACEHOLDER", 1);
                }
                buffer = TextUtils.isEmpty(buffer) ? "" : buffer;
                fileOutputStream.write(buffer.getBytes());
            }
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 读取并解密文件内容
     */
    public static String getFile(final String filePath) {
        File file = new File(filePath);
        int len;
        try {
            FileInputStream fis = new FileInputStream(file);
            try {
                byte[] buffer = new byte[1024];
                StringBuilder stringBuilder = new StringBuilder();
                // Reads in 1024-byte chunks, then decrypts with mode 2 and the getDeviceId-based
                // key. Read errors or an IllegalArgumentException return an empty string.
                while ((len = fis.read(buffer)) != -1) {
                    stringBuilder.append(new String(buffer, 0, len));
                }
                String contentDES = stringBuilder.toString();
                // 解密
                contentDES = DESUtil.des(contentDES, GenerateUniqueId.getDeviceId() + "KEY_SUFFIX_PLACEHOLDER", 2);

                return contentDES;
            } finally {
                fis.close();
            }
        } catch (IllegalArgumentException | IOException e) {
            e.printStackTrace();
            return "";
        }

    }

    public static List<RecordPath> getRecordDataList() {

        List<RecordPath> recordData = new ArrayList<>();
        // Record files live in the record folder of the external cache, and a missing folder gives
        // an empty list.
        File[] recordFile = new File(getExternalCacheDir(MainApplication.getContext()) + "/record/").listFiles();
        if (recordFile == null) {
            return recordData;
        }
        for (File file : recordFile) {
            // Only files named with the RECORD_ prefix are read; each is decrypted via getFile and
            // parsed into a RecordPath.
            if (file.getName().startsWith("RECORD_")) {
                String fileRecord = getFile(file.getAbsolutePath());
                RecordPath data = FastTransJson.fromToJson(fileRecord, RecordPath.class);
                // Files that fail to parse or hold no logs are deleted from disk rather than
                // returned.
                if (data == null ||
                        data.getLogs() == null || data.getLogs().size() == 0) {
                    delete(file.getAbsolutePath());
                    continue;
                }
                // The save path lets callers locate the file behind each entry.
                data.setSavePath(file.getAbsolutePath());
                recordData.add(data);
            }
        }
        return recordData;
    }
}
