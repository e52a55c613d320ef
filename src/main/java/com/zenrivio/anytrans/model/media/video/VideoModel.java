/*
 * Serves video requests for the media server: it reads video records through VideoOperaDb, groups
 * them into albums, pages through them, streams previews, deletes records with their files and
 * zips chosen videos into a streamed download. The request method hands every RequestData to
 * BaseModel.branch, while import, export and play go to a FileOperation built once in the
 * constructor. Packing takes two calls in order: preparePack stores the requested ids in
 * PackConfig under a fresh GUID, then pack is called with that GUID as sessionId and removes the
 * entry, so each session can be packed once.
 */
package com.zenrivio.anytrans.model.media.video;

import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.bean.VideoBean;
import com.zenrivio.anytrans.config.PackConfig;
import com.zenrivio.anytrans.db.IOperaDb;
import com.zenrivio.anytrans.db.VideoOperaDb;
import com.zenrivio.anytrans.model.common.BaseModel;
import com.zenrivio.anytrans.model.common.BuildErrorMessage;
import com.zenrivio.anytrans.model.file.FileOperation;
import com.zenrivio.anytrans.model.file.UploadInfo;
import com.zenrivio.anytrans.model.media.Bucket;
import com.zenrivio.anytrans.model.media.photo.PhotoModel;
import com.zenrivio.anytrans.util.BitmapSamper;
import com.zenrivio.anytrans.util.CalculateEigenvalue;
import com.zenrivio.anytrans.util.GenerateUniqueId;
import com.zenrivio.anytrans.util.TimeUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.util.zipUtil.ByteArrayOutputStreamToInputStream;
import com.zenrivio.anytrans.util.zipUtil.ZipUtil;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.PreparePackData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.common.EigenvalueRequestData;
import com.zenrivio.protocol.request.video.VideoDeleteItemRequestData;
import com.zenrivio.protocol.request.video.VideoDeleteRequestData;
import com.zenrivio.protocol.request.video.VideoListRequestData;
import com.zenrivio.protocol.request.video.VideoPrePackRequestData;
import com.zenrivio.protocol.response.EraseResponseData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import misavik.util.TextUtil;

public class VideoModel extends BaseModel {

    private static final String TAG = PhotoModel.class.getName();
    /**
     * The import, export, play and delete handlers below use this one instance, built by init with
     * video-specific overrides of prepare and setUniqueImportResponse.
     */
    private FileOperation fileOperation;

    public VideoModel() {
        init();
    }

    private void init() {
        fileOperation = new FileOperation() {
            // Builds the UploadInfo from request parameters: a missing sessionId or an empty
            // target gives null, and size is optional but, when present, must parse as a base-10
            // long or Long.parseLong throws NumberFormatException. The filename is the last path
            // segment, e.g. target "/sdcard/Movies/a.mp4" gives "a.mp4".
            @Override
            public UploadInfo prepare(RequestData data) {
                UploadInfo info = new UploadInfo();

                if (data.getParameters().containsKey("sessionId")) {
                    info.setSessionId(data.getParameters().get("sessionId"));
                } else {
                    return null;
                }

                String target = data.getParameters().containsKey("target") ? data.getParameters().get("target") : null;
                if (TextUtil.isEmpty(target)) {
                    return null;
                } else {
                    info.setPath(target);
                    File file = new File(target);
                    info.setFilename(file.getName());

                    if (data.getParameters().containsKey("size")) {
                        info.setSize(Long.parseLong(data.getParameters().get("size"), 10));
                    }
                }

                return info;
            }

            // Looks up the video record whose MediaStore DATA column equals name and returns it as
            // JSON, or null when no record matches.
            @Override
            public String setUniqueImportResponse( String name) {
                IOperaDb<VideoBean> da = new VideoOperaDb();
                VideoBean bean = da.qurery(MediaStore.Video.VideoColumns.DATA, name);
                if (bean != null) {
                    Gson gson = new Gson();
                    return gson.toJson(bean);
                }
                return null;
            }
        };
    }

    @Override
    public ResponseData request(RequestData requestData) {
        return super.branch(requestData);
    }

    /**
     * Feeds every video to Bucket, which fills indexMap and bucketMap keyed by album id; the
     * response is the JSON array of bucketMap's values, so a null query result gives an empty
     * array.
     */
    @Override
    public ResponseData albumList() {

        IOperaDb<VideoBean> db = new VideoOperaDb();
        List<VideoBean> list = db.queryAll();

        HashMap<String, Integer> indexMap = new HashMap<>();
        Map<String, BucketResponseData> bucketMap = new HashMap<>();
        Bucket bucket = new Bucket(indexMap, bucketMap);
        if (list != null) {
            for (VideoBean bean : list) {

                String url = bean.getUrl();
                long albumId = bean.getAlbumId();


                // The callback supplies the cover id as the video URL plus a filetype query, e.g.
                // "/sdcard/a.mp4" gives "/sdcard/a.mp4?filetype=video".
                bucket.buildBuckList(url, bean.getBucketName(), albumId + "", new Bucket.OnFillBucketId() {
                    @Override
                    public String onFillCovertId() {
                        return url + "?filetype=video";
                    }
                });
            }
        }

        Gson gson = new Gson();
        ResponseData data = new ResponseData();
        data.createJson(gson.toJson(bucketMap.values()));
        return data;
    }

    @Override
    public ResponseData previewFile(RequestData postData) {
        String target = postData.getParameters().get("path");


        byte[] bytes = BitmapSamper.Bitmap2Bytes(MainApplication.imageLoader.loadImageSync("file://" + target));

        LogMessagerUtil.info(this.getClass(), "视频缩略图获取大小：" + (bytes == null ? 0 : bytes.length));

        ResponseData data = new ResponseData();
        if (bytes == null) {
            Gson gson = new Gson();
            BuildErrorMessage.notFound(data, gson);
            return data;
        } else {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
            data.setType(typeEnum.INPUTSTREAM);
            data.setMimeType("image/png");
            data.setInputStream(inputStream);
            return data;
        }
    }

    /**
     * Pages through one album's videos; start and count arrive as strings and must parse as longs
     * when the query returns a list. The returned start is the next offset after a full page and
     * -1 otherwise, e.g. start 20 and count 10 give 30 when 10 rows come back but -1 when only 7
     * do, which marks the last page.
     */
    @Override
    public ResponseData list(RequestData postData) {
        IOperaDb<VideoBean> db = new VideoOperaDb();
        Gson gson = new Gson();
        Type type = new TypeToken<VideoListRequestData>() {
        }.getType();
        VideoListRequestData model = gson.fromJson(postData.getJson(), type);
        String start = model.getStart();
        String count = model.getCount();
        String albumId = model.getAlbumId();

        List<VideoBean> list = db.pageQurery(start, count, albumId);
        ResponseListData data = new ResponseListData();

        if (list != null) {
            data.setDataList(list);
            long startLong = Long.parseLong(start);
            long countLong = Long.parseLong(count);
            if (countLong == list.size()) {
                data.setStart(startLong + countLong);
            } else {
                data.setStart(-1);
            }
        } else {
            data.setStart(-1);
            data.setDataList(new ArrayList());
        }

        ResponseData responseData = new ResponseData();
        responseData.createJson(gson.toJson(data));
        return responseData;
    }

    @Override
    public ResponseData exportFile(RequestData requestData) {
        return fileOperation.exportFile(requestData);
    }

    @Override
    public ResponseData play(RequestData requestData) {
        return fileOperation.play(requestData);
    }

    @Override
    public ResponseData importFile(RequestData postData) {
        return fileOperation.importFile(postData);
    }

    /**
     * Each requested id is added to the response whether or not a record matched, so the client
     * gets back its own id list rather than only the ids actually deleted.
     */
    @Override
    public ResponseData delete(RequestData postData) {
        Gson gson = new Gson();
        Type type = new TypeToken<VideoDeleteRequestData>() {
        }.getType();
        String json = postData.getJson();
        VideoDeleteRequestData model = gson.fromJson(json, type);
        List<VideoDeleteItemRequestData> delVideoData = model.getDelVideoData();

        List<String> ids = new ArrayList<>();
        if (delVideoData != null) {
            IOperaDb<VideoBean> da = new VideoOperaDb();
            for (VideoDeleteItemRequestData item : delVideoData) {
                String id = item.getId();
                VideoBean bean = da.qurery("_id", id);
                if (bean != null) {
                    fileOperation.deleteFileAndDbRecord(id, da, bean.getUrl());
                }
                ids.add(id);
            }
        }

        ResponseData data = new ResponseData();
        data.createJson(gson.toJson(ids));
        return data;
    }

    /**
     * Only the GUID goes back to the client as sessionId; the id list waits in process-wide
     * PackConfig and nothing is read or zipped until pack is called with that GUID.
     */
    @Override
    public ResponseData preparePack(RequestData requestData) {
        Gson gson = new Gson();
        Type type = new TypeToken<VideoPrePackRequestData>() {
        }.getType();
        String json = requestData.getJson();
        VideoPrePackRequestData model = gson.fromJson(json, type);
        List<String> packVideoData = model.getPackVideoData();
        String guid = GenerateUniqueId.getGuid();
        PackConfig.getInstance().put(guid, packVideoData);
        PreparePackData preparePackData = new PreparePackData();
        preparePackData.setSessionId(guid);

        ResponseData data = new ResponseData();
        data.createJson(gson.toJson(preparePackData));
        return data;
    }

    /**
     * Removing the session consumes it, so a second call with the same sessionId, an unknown one
     * or one whose list is empty returns null.
     */
    @Override
    public ResponseData pack(RequestData requestData) {
        String sessionId = requestData.getParameters().get("sessionId");
        List<String> list = PackConfig.getInstance().remove(sessionId);
        IOperaDb da = new VideoOperaDb();
        if (list != null && list.size() != 0) {

            // Bytes written to outputPipe through ByteArrayOutputStreamToInputStream arrive at
            // inputPipe, which becomes the response body; writer and reader must run on different
            // threads because a full pipe buffer blocks the writer until the reader drains it.
            PipedInputStream inputPipe = new PipedInputStream();

            try {
                PipedOutputStream outputPipe = new PipedOutputStream(inputPipe);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStreamToInputStream(outputPipe);
                ZipOutputStream zipOutputStream = new ZipOutputStream(byteArrayOutputStream);
                // Zip on a worker thread; the response streams from the other end of the pipe.
                new Thread(() -> {
                    try {
                        for (String item : list) {
                            VideoBean video = (VideoBean) da.qurery("_id", item);
                            if (video != null) {
                                if (!TextUtils.isEmpty(video.getUrl())) {
                                    // Every video is added to the same zip stream, so all of them
                                    // land in one archive; ids with no record or an empty URL are
                                    // skipped.
                                    ZipUtil.zipFolder(video.getUrl(), zipOutputStream);
                                }
                            }
                        }
                        LogMessagerUtil.logDebug(TAG, "pack finished");
                    } catch (Exception ex) {
                        LogMessagerUtil.logERROR("", ex.getMessage() + "");
                    } finally {
                        // Closing the zip stream writes the archive's central directory, and
                        // closing outputPipe lets the reading side see end of stream.
                        try {
                            zipOutputStream.close();
                            outputPipe.close();
                            byteArrayOutputStream.close();
                        } catch (Exception e) {
                        }
                    }
                }).start();
            } catch (IOException exception) {
                System.out.println(TAG + ":" + exception.getMessage());
            }
            ResponseData data = new ResponseData();
            data.addHeader("Content-Disposition", "attachment;filename=video_anytrans_" + TimeUtil.getNow() + ".zip");
            data.setType(typeEnum.INPUTSTREAM);
            data.setMimeType("application/octet-stream");
            data.setInputStream(inputPipe);
            return data;
        }

        return null;
    }

    /**
     * Returns result "ok" with type "video" only when da.erase reports true; a false return and an
     * exception both give an internal-error response.
     */
    @Override
    public ResponseData erase(RequestData requestData) {
        IOperaDb<VideoBean> da = new VideoOperaDb();
        ResponseData response = new ResponseData();
        Gson gson = new Gson();
        EraseResponseData model = null;

        try {
            if (da.erase()) {
                model = new EraseResponseData();
                model.setResult("ok");
                model.setType("video");
            } else {
                BuildErrorMessage.internalError(response, gson);
                return response;
            }
        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, "erase audio ex:" + e.getMessage());
            BuildErrorMessage.internalError(response, gson);
            return response;
        }

        response.createJson(gson.toJson(model));
        return response;
    }

    /**
     * Computes CalculateEigenvalue.calculate(path, 64) for each video in a page taken across all
     * albums (album id null). Paging matches list, with start advancing by count only after a full
     * page, but start and count are parsed even when the query returns null.
     */
    @Override
    public ResponseData eigenvalue(RequestData postData) {

        Gson gson = new Gson();
        Type type = new TypeToken<EigenvalueRequestData>() {
        }.getType();
        EigenvalueRequestData model = gson.fromJson(postData.getJson(), type);
        String start = model.getStart();
        String count = model.getCount();

        IOperaDb<VideoBean> db = new VideoOperaDb();
        List<VideoBean> list = db.pageQurery(start, count, null);

        List<Object> out = new ArrayList<>();
        if (list != null) {
            for (VideoBean bean : list) {
                String path = bean.getUrl();
                out.add(CalculateEigenvalue.calculate(path, 64));
            }
        }
        ResponseListData data = new ResponseListData();
        data.setDataList(out);
        long startLong = Long.parseLong(start);
        long countLong = Long.parseLong(count);
        if (countLong == out.size()) {
            data.setStart(startLong + countLong);
        } else {
            data.setStart(-1);
        }

        ResponseData responseData = new ResponseData();
        responseData.createJson(gson.toJson(data));
        return responseData;
    }


}
