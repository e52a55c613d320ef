/*
 * Receives files that other apps share through single or multiple send intents. It shows a preview
 * icon with a name or count, and when the user taps upload it resolves the shared Uris to file
 * paths, queues them as a cloud upload task and opens MainActivity with the task id and total
 * size. onCreate first stores the launching intent, then handShareIntent fills uris and
 * appMetaData, which the upload handler reads later. Uris that resolve inside the app's own data
 * directory are dropped. A shared installed-app package is queued as a single APK entry instead of
 * a plain file.
 */
package com.zenrivio.anytrans.view.share;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cloud.CloudUploadTaskChache;
import com.zenrivio.anytrans.cmodel.apk.ApkTransEntity;
import com.zenrivio.anytrans.model.apk.ApkQuery;
import com.zenrivio.anytrans.model.file.FileClassification;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.FileIconUtils;
import com.zenrivio.anytrans.util.GenerateUniqueId;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.view.activity.MainActivity;
import com.zenrivio.anytrans.widget.ToastUIView;
import com.zenrivio.protocol.AppMetaData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import misavik.util.TextUtil;

public class ThirdSharingActivity extends BaseActivity {
    private static final String TAG = ThirdSharingActivity.class.getName();
    private TextView cancel;
    private TextView upload;
    private ImageView fileIcon;
    private TextView categoryCount;
    /**
     * Set only when the shared path ends in /base.apk and reset to null on each handShareIntent
     * call; when non-null, both the preview and the upload take the APK branch.
     */
    private AppMetaData appMetaData;
    /**
     * Shared Uris from the most recently handled intent; for SEND_MULTIPLE this is the intent's
     * own list and may be null.
     */
    private ArrayList<Uri> uris;
    private Intent thirdAppIntent;
    /**
     * Running byte total that the upload task adds to and passes to MainActivity as the
     * select_file_size extra.
     */
    private long select_file_size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_sharing);
        // Must run before handShareIntent, because it stores getIntent() in thirdAppIntent and
        // binds the views that handShareIntent writes to.
        initFindView();
        // Any exception while parsing is only logged; the activity stays open with whatever
        // preview was set up to that point.
        try {
            handShareIntent(thirdAppIntent);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "handShareIntent:" + e.getMessage());
        }

    }

    private void initFindView() {

        thirdAppIntent = getIntent();
        cancel = findViewById(R.id.cancel);
        upload = findViewById(R.id.upload);
        fileIcon = findViewById(R.id.icon);
        categoryCount = findViewById(R.id.category_count);
        setListenner();
    }

    /**
     * Starts another instance of this activity with the same action and a copy of the source
     * intent's extras, only for SEND or SEND_MULTIPLE intents that carry a MIME type; the type
     * itself is not copied to the new intent.
     */
    private void relaunchWithShare(Intent thirdAppIntent) {

        if (thirdAppIntent != null) {
            final String action = thirdAppIntent.getAction();
            String type = thirdAppIntent.getType();

            if (Intent.ACTION_SEND.equals(action) && type != null) {
                // Handle sending a text or image
                Intent imgIntent = new Intent(this, ThirdSharingActivity.class);
                imgIntent.setAction(Intent.ACTION_SEND);
                imgIntent.putExtras(thirdAppIntent);
                startActivity(imgIntent);

            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                // Handle sending multiple images
                Intent imgIntent = new Intent(this, ThirdSharingActivity.class);
                imgIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                imgIntent.putExtras(thirdAppIntent);
                startActivity(imgIntent);
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent makes later getIntent() calls return this newer share.
        setIntent(intent);
        handShareIntent(intent);
    }

    private void setListenner() {

        cancel.setOnClickListener(listener -> {
            finish();
        });
        // Both send actions lead to the same upload path, and any other action skips it. The
        // activity finishes right after starting the queueing, without waiting for its result.
        upload.setOnClickListener(listener -> {
            if (Intent.ACTION_SEND.equals(thirdAppIntent.getAction())) {
                startSelectCloudActivity();
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(thirdAppIntent.getAction())) {
                startSelectCloudActivity();
            }
            finish();
        });
    }


    /**
     * Picks the Uri to preview: for SEND it is the single EXTRA_STREAM item, for SEND_MULTIPLE it
     * is the first element of the list. It then sets the icon and shows either one name or a
     * count.
     */
    private void handShareIntent(Intent thirdAppIntent) {

        if (thirdAppIntent != null) {
            String action = thirdAppIntent.getAction();
            Uri sharing = null;
            appMetaData = null;
            if (Intent.ACTION_SEND.equals(action)) {
                // Handle sending a text or image
                if (!TextUtils.isEmpty(thirdAppIntent.getType())) {
                    // Plain-text shares are rejected: a toast is shown and the activity finishes
                    // before any Uri is read.
                    if (thirdAppIntent.getType().equals("text/plain")) {
                        ToastUIView.makeText(this, R.string.video_player_error_toast, Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                }

                sharing = thirdAppIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                // The list is rebuilt for every single share, so a later share arriving through
                // onNewIntent replaces the earlier list.
                uris = new ArrayList<>();
                if (sharing != null) {
                    uris.add(sharing);
                }

            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                // Handle sending multiple images
                uris = thirdAppIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (uris != null && uris.size() > 0) {
                    sharing = uris.get(0);
                }

            }

            if (sharing != null) {
                String url = sharing.getPath();
                String pathFromUri = null;
                // A path ending in /base.apk is treated as an installed app's package; ApkQuery
                // supplies the app's metadata, and its url replaces the Uri path.
                if (url.endsWith("/base.apk")) {
                    ApkQuery apkQuery = new ApkQuery();
                    appMetaData = apkQuery.getShareApp(url);
                    pathFromUri = appMetaData.getUrl();
                }

                // Falls back to ordinary Uri resolution for non-APK shares, or when the metadata
                // has no url.
                if(TextUtil.isEmpty(pathFromUri)) {
                    pathFromUri = getPathFromUri(sharing);
                }
                // getPathFromUri returns null for paths inside the app's data directory, and in
                // that case nothing is shown.
                if (!TextUtil.isEmpty(pathFromUri)) {
                    if (appMetaData != null) {

                        // Uses the package's own app icon when one can be read; otherwise it uses
                        // a generic icon chosen from the file type.
                        if (new ApkQuery().getApkIconBitmap(appMetaData.getUrl()) != null) {
                            fileIcon.setImageBitmap(new ApkQuery().getApkIconBitmap(appMetaData.getUrl()));
                        } else {
                            FileClassification fileClassification = FileClassification.getInstance();
                            String fileType = fileClassification.getFileTypeFromUrl(pathFromUri);
                            int fileTypeIconId = FileIconUtils.getIcon(fileType);
                            fileIcon.setImageResource(fileTypeIconId);
                        }
                    } else {
                        FileClassification fileClassification = FileClassification.getInstance();
                        String fileType = fileClassification.getFileTypeFromUrl(pathFromUri);
                        int fileTypeIconId = FileIconUtils.getIcon(fileType);
                        // For ordinary files the image loader tries to render the Uri itself. The
                        // type icon is shown while it loads, for an empty Uri, and when loading
                        // fails.
                        MainApplication.imageLoader.displayImage(sharing.toString(), fileIcon,
                                new DisplayImageOptions.Builder().showImageOnLoading(fileTypeIconId).showImageForEmptyUri(fileTypeIconId)
                                        .showImageOnFail(fileTypeIconId).cacheOnDisk(true).build());
                    }
                    // A single item shows its name (the app label, or the last path segment of the
                    // file). Several items show the formatted count string, so 3 Uris fill it with
                    // "3".
                    if (uris.size() == 1) {
                        if (appMetaData != null) {
                            categoryCount.setText(appMetaData.getName());
                        } else {
                            File file = new File(pathFromUri);
                            categoryCount.setText(file.getName());
                        }
                    } else {
                        categoryCount.setText(StringUtils.format(getString(R.string.third_share_category_count), String.valueOf(uris.size())));
                    }
                }

            }

        }
    }

    /**
     * Queues the shared files for cloud upload and opens MainActivity with the task id.
     */
    private void startSelectCloudActivity() {
        // There is nothing to queue when no share has been parsed.
        if (uris == null) {
            return;
        }
        // The id is created before the work starts so that both the queued task and the
        // MainActivity launch use the same value.
        final String taskId = GenerateUniqueId.getGuid();
        RxJavaUtil<String> rxJavaUtil = new RxJavaUtil<>();
        // The first lambda resolves paths and queues the task, then returns "OK" or "No". The
        // second lambda receives that string and opens MainActivity only for "OK".
        rxJavaUtil.syncRun("", number -> {
            String fileParentType;
            List<String> pathList = new ArrayList<>();
            // For plain files, each Uri is resolved, rejected or empty paths are skipped, and the
            // whole task's type is taken from the first remaining path.
            if (appMetaData == null) {
                for (Uri uri : uris) {
                    String pathFromUri = getPathFromUri(uri);
                    if (!TextUtil.isEmpty(pathFromUri)) {
                        pathList.add(pathFromUri);
                    }
                }

                // When every Uri was rejected the result is "No": nothing is queued and
                // MainActivity is not opened.
                if (pathList.size() == 0) {
                    return "No";
                }

                FileClassification fileClassification = FileClassification.getInstance();
                fileParentType = fileClassification.getFileTypeFromUrl(pathList.get(0));
            } else {
                // An APK becomes one JSON entry holding the app name with ".apk" appended and the
                // package path, with the fixed type "apkFile".
                ApkTransEntity apkTransEntity = new ApkTransEntity(appMetaData.getName() + ".apk", appMetaData.getUrl());
                fileParentType = "apkFile";
                pathList.add(FastTransJson.toJson(apkTransEntity));
                if (!TextUtil.isEmpty(appMetaData.getUrl())) {
                    // Adds the size of the package file itself.
                    select_file_size += new File(appMetaData.getUrl()).length();
                }
            }

            // File.length() returns 0 for a path that does not exist, so an entry that is not a
            // real file path, such as the APK branch's JSON string, adds nothing.
            for (String s : pathList) {
                File file = new File(s);
                select_file_size += file.length();
            }

            // Hands the task id, the entry list and the type to the upload task cache under the id
            // generated above.
            CloudUploadTaskChache.getInstance().
                    dispather(taskId, pathList, fileParentType);
            return "OK";
        }, response -> {
            if ("OK".equals(response)) {
                // MainActivity receives the task id and the accumulated byte total as extras.
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("taskId", taskId);
                intent.putExtra("select_file_size", select_file_size);
                startActivity(intent);
            }
        });
    }


    /**
     * Resolves a content Uri to a file path; otherwise returns the Uri as a string.
     *
     * @param uri the shared Uri
     * @return the file path, or the Uri string
     */
    private String getPathFromUri(Uri uri) {
        // The Uri's string form is the default result. It is kept for schemes other than content
        // and file, and whenever the query yields no path.
        String realPath = String.valueOf(uri);
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Asks the provider for the DATA column; try-with-resources closes the cursor even
            // when reading fails.
            try (Cursor cursor = getContentResolver().query(
                    uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA},
                    null,
                    null,
                    null)) {
                // Only the first row is read, and a missing column leaves the default value in
                // place.
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (columnIndex > -1) {
                        realPath = cursor.getString(columnIndex);
                    }
                }
            } catch (Exception ex) {
                // A failed query is logged, and the method then continues with the Uri string.
                LogMessagerUtil.logDebug(TAG, "get realPath from Content Uri ex:" + ex.getMessage());
            }
            // A resolved path inside the app's data directory yields null, so callers skip that
            // Uri.
            if (realPath != null && isInsideAppDataDir(realPath)) {
                return null;
            }
        } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            String filePath = uri.getPath();
            if (filePath != null && isInsideAppDataDir(filePath)) {
                return null;
            }
            // For file Uris the result is the bare path, without the scheme.
            realPath = filePath;
        }
        return realPath;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test. The separator is appended so that a sibling such as "/data/data/appx" does not match
     * base "/data/data/app". An IOException counts as inside, so the path is rejected.
     */
    private boolean isInsideAppDataDir(String path) {
        try {
            String base = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return true;
        }
    }


}
