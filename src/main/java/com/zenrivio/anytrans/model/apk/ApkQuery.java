/*
 * Reads app and APK information from Android's PackageManager and the file system. It lists
 * installed user apps as AppMetaData, finds this app's own entry and scans a storage folder for
 * APK files. It also extracts icons, either from installed packages or from APK archives on disk.
 * Icons pass through drawableToBitmap, and BitmapSamper turns them into bytes. Every lookup goes
 * through the application context from MainApplication, and no state is kept between calls.
 */
package com.zenrivio.anytrans.model.apk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.util.BitmapSamper;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.viewmodel.manager.InstallBean;
import com.zenrivio.protocol.AppMetaData;
import com.zenrivio.protocol.FileMetaData;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import misavik.util.TextUtil;

public class ApkQuery {
    private static final String TAG = ApkQuery.class.getName();

    /**
     * Returns this app's own entry (package com.zenrivio.anytrans) with name, version, source
     * path, download and thumbnail URLs and size. It returns null when the package query fails or
     * the entry is not found, and packages without a versionName are skipped.
     */
    public AppMetaData getMe() {
        List<AppMetaData> apps = new ArrayList<>();
        PackageManager packageManager = MainApplication.getContext().getPackageManager();
        List<PackageInfo> packageinfos;
        try {
            packageinfos = packageManager.getInstalledPackages(0);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "query apk list ex:" + ex.getMessage());
            return null;
        }
        AppMetaData me = null;
        for (PackageInfo packageInfo : packageinfos) {
            if (packageInfo.versionName == null) {
                continue;
            }
            if (packageInfo.packageName.equals("com.zenrivio.anytrans")) {
                String appname = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                me = new AppMetaData();
                me.setPackageName(packageInfo.packageName);
                me.setName(appname);
                me.setVersionName(packageInfo.versionName);
                me.setVersionCod(packageInfo.versionCode);
                String path = packageInfo.applicationInfo.sourceDir;
                me.setUrl(path);
                me.setDownloadUrl(UrlUtil.urlEncode(path) + "?category=download");
                me.setThumbnailUrl(packageInfo.packageName + "?filetype=apk");
                try {
                    // A failure to read the size is printed and leaves the size unset, but the
                    // entry is still returned.
                    long size = getApkSize(MainApplication.getContext(), packageInfo.packageName);
                    me.setSize(size);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                apps.add(me);
                break;
            }
        }
        return me;
    }

    /**
     * Returns the first installed app whose source path appears inside the given path; an empty
     * path, a failed package query or no match gives null.
     */
    public AppMetaData getShareApp(String path) {
        if (TextUtil.isEmpty(path)) {
            return null;
        }
        List<AppMetaData> apps = list(AppMetaData.class);
        if (apps != null) {
            for (AppMetaData item : apps) {
                if (path.contains(item.getUrl())) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Lists APK files directly inside a folder given relative to external storage, with name,
     * absolute path, size and, when the archive parses, its package name.
     */
    public List<InstallBean> list(String path) {
        try {
            // The path arrives URL-encoded; on an encoding error it is used as it is.
            path = URLDecoder.decode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Normalizes to a leading slash and forward slashes before the path is appended to the
        // storage root. For example, 'Download%5Capps' decodes to 'Download\apps', gains '/' and
        // becomes '/Download/apps'.
        if (!path.startsWith("/") && !path.startsWith("\\")) {
            path = "/" + path;
        }

        while (path.contains("\\")) {
            path = path.replace("\\", "/");
        }

        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath() + path;


        List<InstallBean> meta = new ArrayList<>();
        File file = new File(absolutePath);
        // A path that is not a directory, or cannot be listed, yields an empty list; subfolders
        // are not searched.
        File[] files = file.isDirectory() ? file.listFiles() : null;
        if (files != null) {
            for (File f : files) {
                // APKs are recognized by the content type that the JDK file-name map gives for the
                // name, so detection rests on the file name alone.
                String fileType = URLConnection.getFileNameMap().getContentTypeFor(f.getName());
                if ("application/vnd.android.package-archive".equals(fileType)) {
                    InstallBean installBean = new InstallBean();
                    installBean.setPath(f.getAbsolutePath());
                    installBean.setName(f.getName());
                    installBean.setSize(f.length());
                    String sourceDir = installBean.getPath();
                    PackageInfo packageInfo = MainApplication.getContext().getPackageManager().getPackageArchiveInfo(sourceDir, PackageManager.GET_ACTIVITIES);
                    // An archive that PackageManager cannot parse is still listed, only without a
                    // package name.
                    if (packageInfo != null) {
                        installBean.setPackageName(packageInfo.packageName);
                    }
                    meta.add(installBean);
                }
            }
        }

        return meta;
    }

    /**
     * Builds metadata for each installed app that has a versionName, is not this app and lacks
     * FLAG_SYSTEM. It then converts the list to the requested type by writing it to JSON with
     * FastTransJson and reading it back as T, and returns null if the package query throws.
     */
    public <T extends AppMetaData> List<T> list(Class<T> t) {
        List<AppMetaData> apps = new ArrayList<>();
        PackageManager packageManager = MainApplication.getContext().getPackageManager();
        List<PackageInfo> packageinfos;
        try {
            packageinfos = packageManager.getInstalledPackages(0);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "query apk list ex:" + ex.getMessage());
            return null;
        }

        for (PackageInfo packageInfo : packageinfos) {
            if (packageInfo.versionName == null) {
                continue;
            }
            if (packageInfo.packageName.equals("com.zenrivio.anytrans")) {
                continue;
            }
            // Masks the system flag; any non-zero value skips the package, so flage is always 0
            // when it is stored below.
            int flage = packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM;
            if (flage != 0) {
                continue;
            }
            String appname = packageInfo.applicationInfo.loadLabel(packageManager).toString();
            AppMetaData meta = new AppMetaData();
            // The id is the application's uid, the download URL is the URL-encoded source path
            // plus '?category=download', and the thumbnail URL is the package name plus
            // '?filetype=apk'.
            meta.setId(packageInfo.applicationInfo.uid);
            meta.setPackageName(packageInfo.packageName);
            meta.setName(appname);
            meta.setVersionName(packageInfo.versionName);
            meta.setVersionCod(packageInfo.versionCode);
            String path = packageInfo.applicationInfo.sourceDir;
            meta.setUrl(path);
            meta.setDownloadUrl(UrlUtil.urlEncode(path) + "?category=download");
            meta.setFlage(flage);
            meta.setThumbnailUrl(packageInfo.packageName + "?filetype=apk");
            try {
                long size = getApkSize(MainApplication.getContext(), packageInfo.packageName);
                meta.setSize(size);
            } catch (Exception e) {
                e.printStackTrace();
            }
            apps.add(meta);
        }

        return FastTransJson.fromToListJson((FastTransJson.toJson(apps)), t);
    }

    /**
     * The size is the byte length of the package's public source file; an unknown package throws
     * NameNotFoundException.
     */
    private static long getApkSize(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
        String sourceDir = info.publicSourceDir;
        return new File(sourceDir).length();
    }

    /**
     * Declared synchronized, so icon requests on one ApkQuery run one at a time. A failed package
     * query counts as an empty list, and the first matching package with a non-null bitmap wins;
     * otherwise the result is null.
     */
    public synchronized byte[] queryAppIcon(String packageName) {
        PackageManager packageManager = MainApplication.getContext().getPackageManager();
        List<PackageInfo> packageinfos;
        try {
            packageinfos = packageManager.getInstalledPackages(0);
        } catch (Exception ex) {
            packageinfos = new ArrayList<PackageInfo>();
        }

        for (int i = 0; i < packageinfos.size(); i++) {
            PackageInfo packageInfo = packageinfos.get(i);
            if (packageInfo.versionName == null) {
                continue;
            }
            if (packageInfo.packageName.equals(packageName)) {
                Drawable icon = packageInfo.applicationInfo.loadIcon(packageManager);
                Bitmap iconBm = drawableToBitmap(icon);
                if (iconBm != null) {
                    return BitmapSamper.Bitmap2Bytes(iconBm);
                }
            }
        }

        return null;
    }

    /**
     * Returns the drawable's own bitmap when it is a BitmapDrawable holding one; otherwise it
     * draws the drawable onto a new ARGB_8888 bitmap of its intrinsic size.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }

        Bitmap bitmap = null;
        // Drawables without an intrinsic size report zero or a negative value and are drawn onto a
        // 1x1 bitmap instead.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Config.ARGB_8888);

        }
        Canvas canvas = new Canvas(bitmap);
        // The bounds are set to fill the whole canvas, since a drawable paints only within its
        // bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Treats fileId as the APK path and, when the archive parses, fills in package name, version
     * and a thumbnail URL made of the path plus '?filetype=diskapk'. Errors are logged and leave
     * the entry as it was.
     */
    private void analyseDiskApk(FileMetaData apkBean) {
        String path = apkBean.getFileId();
        getApkIcon(path);
        try {
            PackageInfo packageInfo = MainApplication.getContext().getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                apkBean.setPackageName(packageInfo.packageName);
                apkBean.setVersion(packageInfo.versionName);
                String thumb = path + "?filetype=diskapk";
                apkBean.setThumbnailUrl(thumb);
            }
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "get apk detail info ex:" + ex.getMessage());
        }
    }

    /**
     * A null list is ignored; each entry is updated in place.
     */
    public void analyseDiskApk(List<FileMetaData> apkBeans) {
        if (apkBeans == null) {
            return;
        }

        for (FileMetaData item : apkBeans) {
            analyseDiskApk(item);
        }
    }

    /**
     * Loads the icon of an APK archive that need not be installed; returns null when the archive
     * cannot be parsed or loading runs out of memory.
     */
    public Drawable getApkIconDrawable(String sourceDir) {
        Drawable icon = null;
        PackageManager packageManager = MainApplication.getContext().getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(sourceDir, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // Pointing both source dirs at the archive lets loadIcon read resources from that
            // file, because this ApplicationInfo comes from an archive and not from an installed
            // package.
            appInfo.sourceDir = sourceDir;
            appInfo.publicSourceDir = sourceDir;
            try {
                icon = appInfo.loadIcon(packageManager);
            } catch (OutOfMemoryError e) {
                LogMessagerUtil.logERROR("ApkIconLoader", e.toString());
            }
        }

        return icon;
    }

    /**
     * Returns the icon of an APK file as bytes from BitmapSamper, or null when no icon can be
     * loaded.
     */
    public byte[] getApkIcon(String path) {
        Drawable icon = getApkIconDrawable(path);
        if (icon == null) {
            return null;
        }

        Bitmap iconBm = drawableToBitmap(icon);
        if (iconBm == null) {
            return null;
        }

        return BitmapSamper.Bitmap2Bytes(iconBm);
    }

    public Bitmap getApkIconBitmap(String path) {
        Drawable icon = getApkIconDrawable(path);
        if (icon == null) {
            return null;
        }

        return drawableToBitmap(icon);
    }
}
