package com.zenrivio.anytrans.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.zenrivio.anytrans.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * This list is shared by the thread from start and by getLogcat.
 */
public class LogCatUtils {
    private static List<String> logs;

    /**
     * Writes to the app-specific "log" directory unless write permission is granted. With that
     * permission, it writes to <external storage>/<app_name>/log below API 30, or on API 30+ when
     * all-files access is held.
     */
    public static void start(Context context) {
        logs = new ArrayList<>();
        File logDir;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            logDir = context.getExternalFilesDir("log");
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {
                    logDir = context.getExternalFilesDir("log");
                } else {
                    logDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name) + "/log");
                }
            } else {
                logDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name) + "/log");
            }
        }
        if (logDir == null)
            return;
        if (!logDir.exists())
            logDir.mkdirs();
        // Files already present are tracked for rotation, except .message.log files, which are
        // deleted at each start.
        if (logDir.isDirectory() && logDir.listFiles() != null) {
            for (String log : logDir.list()) {
                if (!log.endsWith(".message.log")) {
                    logs.add(logDir.getAbsolutePath() + "/" + log);
                } else {
                    //删除 .message.log 日志文件
                    FileUtil.delete(logDir.getAbsolutePath() + "/" + log);
                }
            }
        }
        // This thread runs until logcat can't be started. It opens a new timestamp-named file when none exists yet or the
        // current one exceeds 10 MiB (10485760 bytes). At most five tracked paths are kept, and
        // the first entry in the list is deleted.
        new Thread(() -> {
            String logPath = null;
            while (true) {
                // Size is also checked after each written line. Once a file is over 10 MiB, logcat
                // is restarted so that the next file is opened here.
                if (logPath == null || new File(logPath).length() > 1024 * 1024 * 10) {
                    logPath = logDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".log";
                    synchronized (LogCatUtils.class) {
                        logs.add(logPath);
                        if (logs.size() > 5) {
                            FileUtil.delete(logs.get(0));
                            logs.remove(0);
                        }
                    }
                }
                try {
                    // exec runs no shell, so the package filter is applied here rather than by a pipe to grep.
                    Process process = Runtime.getRuntime().exec("logcat");
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(process.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        if (line.contains(context.getPackageName())) {
                            FileUtil.saveFile(logPath, line + "\n");
                            if (new File(logPath).length() > 1024 * 1024 * 10)
                                break;
                        }
                    }
                    bufferedReader.close();
                    process.destroy();
                } catch (Exception e) {
                    // No logcat to run: there is nothing to capture.
                    e.printStackTrace();
                    return;
                }
            }
        }).start();
    }

    /**
     * start must run first, because the list is null until then. The shared list is cleared and
     * refilled with every file in the directory. The same list object is returned, and the thread
     * from start keeps changing it.
     */
    public static synchronized List<String> getLogcat(Context context) {
        logs.clear();
        File logDir = null;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            logDir = context.getExternalFilesDir("log");
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {
                    logDir = context.getExternalFilesDir("log");
                } else {
                    logDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name) + "/log");
                }
            } else {
                logDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name) + "/log");
            }
        }
        // getExternalFilesDir can return null, for example when external storage is unavailable.
        if (logDir != null && logDir.isDirectory() && logDir.listFiles() != null) {
            for (String log : logDir.list()) {
                logs.add(logDir.getAbsolutePath() + "/" + log);
            }
        }
        return logs;
    }
}
