package com.zenrivio.anytrans.play;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.model.apk.ApkModel;
import com.zenrivio.anytrans.model.file.FileClassification;
import com.zenrivio.anytrans.model.media.CreateAlbum;
import com.zenrivio.anytrans.play.audio.AudioPlayProxy;
import com.zenrivio.anytrans.util.DefaultOpenFile;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.play.PhotoSinglePlayActivity;
import com.zenrivio.anytrans.view.play.PlayAudioActivity;
import com.zenrivio.anytrans.view.play.PlayVideoActivity;
import com.zenrivio.anytrans.viewmodel.manager.AudioViewData;
import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.anytrans.viewmodel.manager.VideoViewData;

import java.io.File;

public class PlayModel {

    private static final String TAG = PlayModel.class.getName();

    /**
     * 播放文件
     */
    public void play(Context context, FileMetaViewData item) {
        play(context, item.getFileId(), item.getThumbnailUrl());
    }

    public void play(Context context, String url, String coverUrl) {
        // Any exception from classifying or launching is logged under TAG and swallowed, so the
        // caller gets no sign of failure.
        try {
            String type = UrlSource.getType(url);
            if (TextUtils.isEmpty(type)) {
                return;
            }
            switch (type) {
                case UrlType.local:
                    //本地播放
                    playLocal(context, url, coverUrl);
                    break;
                case UrlType.web:
                    // 云盘文件不支持预览
                    Toast.makeText(context, context.getResources().getString(R.string.transfer_cloud_file_not_preview), Toast.LENGTH_SHORT).show();
                    break;
                case UrlType.contact:
                    // 打开联系人
                    openContact(context, url);
                    break;
                // "unkonwn" and any other type fall through silently, with no toast.
                default:
                    break;
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "paly file:" + e.getMessage());
        }
    }

    /**
     * Returns true when this app handled the request: the missing-file toast, a media screen or
     * the APK install. Returns false when the file was handed to DefaultOpenFile for another app.
     */
    public boolean playLocal(Context context, String path, String coverUrl) {
        // 选择软件播放
        File file = new File(path);
        // The file is checked here as well because UrlSource also classes /storage/ and /system/
        // paths as local when they don't exist.
        if (!file.exists()) {
            Toast.makeText(context, context.getResources().getString(R.string.file_not_exit), Toast.LENGTH_SHORT).show();
            return true;
        }
        String type = FileClassification.getInstance().getMimeTypeFromUrl(path);

        boolean isPlaySuccess = this.palyMedia(context, type, path, coverUrl);

        // palyMedia returns false for anything that isn't audio, video or image, so such files go
        // on to the APK and default checks.
        if (isPlaySuccess) {
            return true;

        }

        // apk 走安装流程
        if ("application/vnd.android.package-archive".equals(type)) {
            openApk(path);
            return true;
        }

        // 其他类型使用默认方式打开
        DefaultOpenFile defaultOpenFile = new DefaultOpenFile(context);
        defaultOpenFile.OpenFile(path, type);
        return false;
    }

    private boolean openContact(Context context, String fromUrl) {

        if (TextUtils.isEmpty(fromUrl)) {
            return true;
        }
        // 打点
        FirebaseClient.send("preview_media_preview", new String[]{"scene", "content_type"}, new String[]{"local", "Contact"});

        if (fromUrl.startsWith("contact://")) {
            fromUrl = fromUrl.replace("contact://", "");
            openContactDetail(context, fromUrl);
        }

        return true;
    }

    public void openContactDetail(Context context, String contactId) {
        // If the view intent can't be started, the stack trace is printed and the call returns
        // normally.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void openApk(String apkPath) {
        try {
            FirebaseClient.send("preview_media_preview", new String[]{"scene", "content_type"}, new String[]{"local", "Apk"});

            // The copy keeps the original file name, so a file of the same name already in the
            // FileProvider directory is deleted and replaced.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Android N及以上，先复制到应用的 FileProvider 目录再安装
                File file = new File(apkPath);
                String fileName = file.getName();
                String path = new CreateAlbum().createAppFileProviderPath();
                String dst = FileUtil.comebine(path, fileName);
                // When the APK already sits at the destination path, it isn't copied onto itself
                // and is installed from where it is.
                if (!dst.equals(apkPath)) {
                    file = new File(dst);
                    // 目标文件存在，删除
                    if (file.exists()) {
                        file.delete();
                    }

                    FileUtil.copyFile(apkPath, dst);
                }
                // apkPath is reassigned, so on N and above installApk receives the copied file and
                // not the source.
                apkPath = dst;
            }

            ApkModel apkModel = new ApkModel();
            apkModel.installApk(apkPath);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "open apk ex:" + ex.getMessage());
        }

    }

    /**
     * The category comes from getFileTypeMedia on the MIME type. The method returns true only
     * after launching an audio, video or image screen; otherwise it returns false so playLocal can
     * try the other handlers.
     */
    public boolean palyMedia(Context context, String mimeType, String path, String coverUrl) {
        FileClassification fileClassification = FileClassification.getInstance();
        String type = fileClassification.getFileTypeMedia(mimeType);
        if (TextUtils.isEmpty(type)) {
            return false;
        }

        switch (type) {
            case "audio":
                // 打点
                FirebaseClient.send("preview_media_preview", new String[]{"scene", "content_type"}, new String[]{"local", "Audio"});
                palyAudio(context, path);
                break;

            case "video":
                // 打点
                FirebaseClient.send("preview_media_preview", new String[]{"scene", "content_type"}, new String[]{"local", "Video"});
                palyVideo(context, path, coverUrl);
                break;
            case "image":
                // 打点
                FirebaseClient.send("preview_media_preview", new String[]{"scene", "content_type"}, new String[]{"local", "Photo"});
                palyImage(context, path);

                break;
            default:
                return false;
        }

        return true;

    }

    /**
     * Returns silently if the file is gone. The VideoViewData is serialized with Gson into the
     * "play_video" extra, and the cover URL travels in its albumId field.
     */
    private void palyVideo(Context context, String path, String coverUrl) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent();

        intent.setClass(context, PlayVideoActivity.class);
        Gson gson = new Gson();
        VideoViewData videoViewData = new VideoViewData();
        videoViewData.setUrl(path);
        videoViewData.setName(file.getName());
        videoViewData.setAlbumId(coverUrl);

        intent.putExtra("play_video", gson.toJson(videoViewData));
        context.startActivity(intent);
    }

    /**
     * Adds the track to the play list through AudioPlayProxy and passes the returned index in the
     * "position" extra. Any failure shows the player error toast and doesn't open the screen.
     */
    private void palyAudio(Context context, String path) {

        File file = new File(path);

        try {
            AudioViewData audioData = new AudioViewData();
            audioData.setUrl(path);
            audioData.setName(file.getName());

            AudioPlayProxy audioPlayProxy = new AudioPlayProxy();
            int position = audioPlayProxy.insertPlayList(audioData);

            Intent intent = new Intent();
            intent.putExtra("position", position);

            intent.setClass(context, PlayAudioActivity.class);

            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.video_player_error_toast), Toast.LENGTH_SHORT).show();
            e.getMessage();
        }
    }

    /**
     * Only the raw path is passed, in the "imageUrl" extra; there is no existence check here,
     * unlike palyVideo.
     */
    private void palyImage(Context context, String path) {
        Intent intent = new Intent();
        intent.setClass(context, PhotoSinglePlayActivity.class);
        intent.putExtra("imageUrl", path);
        context.startActivity(intent);
    }
}
