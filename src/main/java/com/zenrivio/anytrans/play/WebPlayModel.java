/*
 * Opens cloud drive files for preview. play works out the file category from the item's name.
 * Images skip the download URL lookup, while every other kind first asks CloudClientManager for a
 * URL and carries on in that callback. playMedia sends audio to the shared play list and video to
 * a web view player. Images go to a Diooto gallery built from the image entries of the whole list,
 * and documents are downloaded to the cache and opened with DefaultOpenFile. Anything else goes to
 * an ACTION_VIEW intent on the URL. The optional CallBack, set with setCallBack before playing, is
 * told through preview() when a preview is handed off.
 */
package com.zenrivio.anytrans.play;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cloud.CloudClientManager;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.model.file.FileClassification;
import com.zenrivio.anytrans.play.audio.AudioPlayProxy;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.util.DefaultOpenFile;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.GenerateUniqueId;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.activity.VideoWebViewActivity;
import com.zenrivio.anytrans.view.play.PlayAudioActivity;
import com.zenrivio.anytrans.viewmodel.manager.AudioViewData;
import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.clientlib.HttpDownloader;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.panpf.sketch.SketchImageView;

import net.moyokoo.diooto.Diooto;
import net.moyokoo.diooto.config.DiootoConfig;
import net.moyokoo.diooto.interfaces.DefaultCircleProgress;
import net.moyokoo.diooto.interfaces.TextIndexIndicator;

import misavik.basicmodel.CloudUserAuth;

public class WebPlayModel {

    /**
     * recylerView, position and list are only used by the image gallery; cloudUserAuth is used
     * both for the URL lookup and for loading gallery images.
     */
    public void play(Context context, RecyclerView recylerView, int position, CloudUserAuth cloudUserAuth, FileMetaViewData item, List<FileMetaViewData> list) {
        String mimeType = FileClassification.getInstance().getMimeTypeFromUrl(item.getName());

        String type = FileClassification.getInstance().getFileType(mimeType);
		
        if ("image".equals(type)) {
            //图片无需下载地址，直接预览
            play("", cloudUserAuth, context, recylerView, position, item, list);
            return;
        }
		//获取下载地址
        CloudClientManager cloudClientManager = CloudClientManager.getInstance();
        // The rest of the flow runs inside the getDownloadUrl callback, so nothing opens until the
        // URL is known.
        cloudClientManager.getDownloadUrl(cloudUserAuth, item.getFileId(), item.getName(), downloadUrl ->
			play(downloadUrl, cloudUserAuth, context, recylerView, position, item, list)
		);

    }

    private void play(String downloadUrl, CloudUserAuth cloudUserAuth, Context context, RecyclerView recylerView, int position, FileMetaViewData item, List<FileMetaViewData> list) {
        // An item without a file id shows the file-not-found toast and stops before any analytics
        // event or launch.
        if (TextUtils.isEmpty(item.getFileId())) {
            Toast.makeText(context, context.getResources().getString(R.string.file_not_exit), Toast.LENGTH_SHORT).show();
            return;
        }
		
        String mineType = FileClassification.getInstance().getMimeTypeFromUrl(item.getName());

        this.playMedia(downloadUrl, cloudUserAuth, context, recylerView, position, mineType, item, list);
		
        return;
    }

    /**
     * 播放多媒体
     */
    public boolean playMedia(String downloadUrl, CloudUserAuth cloudUserAuth, Context context, RecyclerView recylerView, int position, String mimeType, FileMetaViewData item, List<FileMetaViewData> list) {
        // Returns true for audio, video and image, which launch at once. Documents and the
        // fallback return false; a document preview then carries on in the background and may
        // still open later.
        FileClassification fileClassification = FileClassification.getInstance();

        String type = fileClassification.getFileType(mimeType);
        // A null category is turned into "" because a switch on a null String throws
        // NullPointerException; "" lands in the default branch.
        if (TextUtils.isEmpty(type)) {
            type = "";
        }
        switch (type) {
            case "audio":
                // 打点
                FirebaseClient.send("preview_media_preview", new String[]{"scene", "content_type"}, new String[]{"cloud", "Audio"});
                playAudio(context, downloadUrl, item);
                return true;
            case "video":
                // 打点
                FirebaseClient.send("preview_media_preview", new String[]{"scene", "content_type"}, new String[]{"cloud", "Video"});
                playVideo(context, downloadUrl, item);
                return true;
            case "image":
                // 打点
                FirebaseClient.send("preview_media_preview", new String[]{"scene", "content_type"}, new String[]{"cloud", "Photo"});
                playImage(cloudUserAuth, context, recylerView, position, item, list);
                return true;

            // 文档类文件
            case "doc":
            // These document kinds, and "doc" above, are downloaded to a local file first, and
            // callBack.preview() fires only once that file is ready.
            case "pdf":
            case "ppt":
            case "book":
            case "text":
            case "word":
            case "excel":
                // 打点
                FirebaseClient.send("preview_document_preview", new String[]{"scene", "content_type"}, new String[]{"cloud", "Document"});
                //先下载再播放
                download(downloadUrl, item);
                break;
            default:
                // 打点
                FirebaseClient.send("preview_media_preview", new String[]{"scene", "content_type"}, new String[]{"cloud", "Other"});

                // The fallback for every other category hands the raw download URL to an
                // ACTION_VIEW intent and then notifies callBack.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                context.startActivity(intent);
                if (callBack != null) {
                    callBack.preview();
                }
                return false;
        }
        return false;
    }

    private void download(String downloadUrl, FileMetaViewData item) {
		//下载的本地路径
        String path = MainApplication.getContext().getCacheDir().getAbsolutePath();
        if (MainApplication.getContext().getExternalCacheDir() != null && MainApplication.getContext().getExternalCacheDir().exists()) {
            path = MainApplication.getContext().getExternalCacheDir().getAbsolutePath();
        }
        // The name comes from cloud metadata, so the combined path must stay inside the cache
        // directory. With cache "/c" and name "../x.pdf", the canonical path is "/x.pdf", which
        // doesn't start with "/c/", so the download is dropped with a debug log.
        String localFilePath = FileUtil.comebine(path, item.getName());
        if (!isInsideDir(path, localFilePath)) {
            LogMessagerUtil.debug(this.getClass(), "invalid file name:" + item.getName());
            return;
        }

        File file = new File(localFilePath);
        // File.length() returns 0 for a missing file, so the file must also exist to count as
        // cached.
        long fileLength = file.length();
		//文件已存在本地
        if (file.exists() && fileLength == item.getSize()) {
            if (callBack != null) {
                callBack.preview();
            }
            play(localFilePath);
			
        } else {	
			//文件不存在本地，下载并播放
            //创建下载请求
            HttpRequestData request = new HttpRequestData();
            request.setId(GenerateUniqueId.getGuid());
            request.setUrl(downloadUrl);
            Map<String, String> params = new HashMap<>();
            params.put("savePath", localFilePath);
            params.put("size", String.valueOf(item.getSize()));
            request.setParamsBody(params);
            // reallyDownload runs through RxJavaUtil.syncRun and its boolean result is only
            // logged; the file is opened from the downloader's listener, not here.
            new RxJavaUtil().syncRun(request, aBoolean -> reallyDownload(request), aBoolean -> {
                if (aBoolean != null) {
                    LogMessagerUtil.debug(this.getClass(), "download" + aBoolean);
                }
            });
        }
    }

    /**
     * Compares canonical paths plus a trailing separator, so a sibling such as "/cache2" doesn't
     * pass for "/cache" and the directory itself is rejected. Any IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String filePath) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Only a succeed task state notifies callBack and opens the file; other states are just
     * logged. The path is read back from the request so the file that was saved is the one opened.
     */
    private boolean reallyDownload(HttpRequestData request) {
        return HttpDownloader.getInstance().download(request, basePostData -> {
            LogMessagerUtil.debug(this.getClass(), basePostData.getTaskEnum().toString());
            if (TaskEnum.succeed.equals(basePostData.getTaskEnum())) {
                if (callBack != null) {
                    callBack.preview();
                }
                String path = request.getParamsBody().get("savePath");
                play(path);
            }

        });
    }

    /**
     * Uses the application context because no screen Context is carried into the download
     * callback.
     */
    private void play(String path) {
        DefaultOpenFile sOpenFile = new DefaultOpenFile(MainApplication.getContext());
        FileClassification fileClassification = FileClassification.getInstance();
        String type = fileClassification.getMimeTypeFromUrl(path);
        sOpenFile.OpenFile(path, type);
    }

    /**
     * Shows the mov_play toast, then streams the download URL as intent data in VideoViewActivity.
     */
    private void playVideo(Context context, String downloadUrl, FileMetaViewData item) {

        Toast.makeText(context, R.string.mov_play, Toast.LENGTH_SHORT).show();

        //通过网页播放视频
        Intent intent = new Intent(context, VideoWebViewActivity.class);
        intent.setData(Uri.parse(downloadUrl));
        context.startActivity(intent);
        if (callBack != null) {
            callBack.preview();
        }
    }

    /**
     * Optional single listener; each setCallBack replaces the previous one, and null means no
     * notification.
     */
    private CallBack callBack;


    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void preview();
    }

    /**
     * Queues the remote URL with the item's name and thumbnail in the shared play list, with
     * duration 0, and opens PlayAudioActivity at the returned position. callBack.preview() runs
     * even when queuing or launching fails and the error toast is shown.
     */
    private void playAudio(Context context, String downloadUrl, FileMetaViewData item) {

        try {
            AudioViewData audioData = new AudioViewData();
            audioData.setUrl(downloadUrl);
            audioData.setName(item.getName());
            audioData.setDuration(0L);
            audioData.setThumbnailUrl(item.getThumbnailUrl());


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
        if (callBack != null) {
            callBack.preview();
        }
    }

    private void playImage(CloudUserAuth cloudUserAuth, Context context, RecyclerView recylerView, int position, FileMetaViewData item, List<FileMetaViewData> list) {
        openPicture(cloudUserAuth, context, recylerView, position, item, list);
        if (callBack != null) {
            callBack.preview();
        }
    }

    /**
     * Builds parallel lists from the image entries of list only, with file ids as image URLs, so
     * every index refers to the filtered images and not to list.
     */
    private void openPicture(CloudUserAuth cloudUserAuth, Context context, RecyclerView recylerView, int position, FileMetaViewData item, List<FileMetaViewData> list) {
        List<String> urls = new ArrayList<>();
        List<String> thumbs = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<Long> sizes = new ArrayList<>();
        for (FileMetaViewData fileMetaViewData : list) {
            String type = FileClassification.getInstance().getFileTypeFromUrl(fileMetaViewData.getName());
            if (type == null || !type.equals("image")) {
                continue;
            }
            String fileId = fileMetaViewData.getFileId();
            String thumbUrl = fileMetaViewData.getThumbnailUrl();

            urls.add(fileId);
            thumbs.add(thumbUrl);
            names.add(fileMetaViewData.getName());
            sizes.add(fileMetaViewData.getSize());

        }
        // Example: list [a.jpg, b.txt, c.jpg] with c.jpg tapped gives names [a.jpg, c.jpg] and
        // mPosition 1. Matching is by name, so for duplicate names indexOf picks the first one,
        // and a name not found leaves 0.
        int mPosition = 0;
        for (String name : names) {
            if (item.getName().equals(name)) {
                mPosition = names.indexOf(name);
            }
        }
        // The gallery opens at mPosition among the images, while views() receives the original
        // adapter position and the unfiltered list.
        Diooto diooto = new Diooto(context);
        diooto.urls(urls.toArray(new String[0]))
                .names(names)
                .thumbs(thumbs.toArray(new String[0]))
                .sizes(sizes.toArray(new Long[0]))
                .auth(cloudUserAuth)
                .type(DiootoConfig.PHOTO)
                .immersive(false)
                .position(mPosition)
                .views(recylerView, position, list)
                .setIndicator(new TextIndexIndicator())
                .loadPhotoBeforeShowBigImage((SketchImageView iv, int position2) -> {

                }).setProgress(new DefaultCircleProgress())
                .start();
    }
}
