/*
 * Serves audio requests for the transfer server from the audio media database, answering album
 * listing, paged listing, artwork preview, import and export, deletion, zip packing, erase and
 * per-file eigenvalue calls. The method name is either handled here as media detail or passed to
 * the base class dispatcher. Requests arrive as RequestData with query parameters and a JSON body
 * read by Gson, and each answer is a ResponseData carrying JSON or a stream. Packing takes two
 * calls in order: preparePack stores the requested ids under a fresh session id in PackConfig, and
 * pack takes them back and streams a zip built on a background thread. Album artwork links are
 * built with AudioThumbnail in albumList and decoded again in previewFile.
 */
package com.zenrivio.anytrans.model.media.audio;

import android.provider.BaseColumns;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.bean.AudioBean;
import com.zenrivio.anytrans.cache.dbcache.AudioCacheManager;
import com.zenrivio.anytrans.config.PackConfig;
import com.zenrivio.anytrans.db.AudioOperaDb;
import com.zenrivio.anytrans.db.IOperaDb;
import com.zenrivio.anytrans.model.common.BaseModel;
import com.zenrivio.anytrans.model.common.BuildErrorMessage;
import com.zenrivio.anytrans.model.file.FileOperation;
import com.zenrivio.anytrans.model.file.UploadInfo;
import com.zenrivio.anytrans.model.media.Bucket;
import com.zenrivio.anytrans.model.media.photo.PhotoModel;
import com.zenrivio.anytrans.util.Base64Util;
import com.zenrivio.anytrans.util.CalculateEigenvalue;
import com.zenrivio.anytrans.util.GenerateUniqueId;
import com.zenrivio.anytrans.util.TimeUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.util.zipUtil.ByteArrayOutputStreamToInputStream;
import com.zenrivio.anytrans.util.zipUtil.ZipUtil;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.PreparePackData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.audio.AudioDeleteItemRequestData;
import com.zenrivio.protocol.request.audio.AudioDeleteRequestData;
import com.zenrivio.protocol.request.audio.AudioPrePackRequestData;
import com.zenrivio.protocol.request.common.EigenvalueRequestData;
import com.zenrivio.protocol.request.video.VideoListRequestData;
import com.zenrivio.protocol.response.EraseResponseData;
import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import misavik.util.TextUtil;

public class AudioModel extends BaseModel {
    private static final String TAG = PhotoModel.class.getName();

    public AudioModel() {
        init();
    }

    private void init() {
        // Upload and download handling is delegated to a FileOperation whose two hooks are
        // supplied here; exportFile, importFile and delete all go through this one instance.
        fileOperation = new FileOperation() {
            @Override
            public UploadInfo prepare(RequestData requestData) {
                UploadInfo uploadInfo = new UploadInfo();
                // A request without sessionId is rejected by returning null, and the same happens
                // below when target is absent or empty.
                if (requestData.getParameters().containsKey("sessionId")) {
                    uploadInfo.setSessionId(requestData.getParameters().get("sessionId"));
                } else {
                    return null;
                }
                String path = null;
                if (requestData.getParameters().containsKey("target")) {
                    path = requestData.getParameters().get("target");
                }
                if (TextUtil.isEmpty(path)) {
                    return null;
                }
                uploadInfo.setPath(path);
                // The stored file name is the last path segment of target, e.g.
                // /sdcard/Music/a.mp3 gives a.mp3.
                uploadInfo.setFilename(new File(path).getName());
                if (requestData.getParameters().containsKey("size")) {
                    // size is optional; when present it must be a base-10 integer or parseLong
                    // throws NumberFormatException.
                    uploadInfo.setSize(Long.parseLong(requestData.getParameters().get("size"), 10));
                }
                return uploadInfo;
            }

            @Override
            public String setUniqueImportResponse(String path) {
                AudioOperaDb audioOperaDb = new AudioOperaDb();
                // After an import, the record is looked up by its _data column, the file path, so
                // the response can carry it as JSON; null when no row matches the path.
                AudioBean audio = audioOperaDb.qurery("_data", path);

                if (audio != null) {
                    Gson gson = new Gson();
                    return gson.toJson(audio);
                }
                return null;
            }
        };
    }

    private FileOperation fileOperation;

    @Override
    public ResponseData request(RequestData requestData) {
        // Only mediadetail is handled here; every other method value goes to the base class
        // branch.
        if (Operation.mediadetail.equals(requestData.getParameters().get("method"))) {
            return mediaDetail(requestData);
        }
        return super.branch(requestData);
    }

    /**
     * The media store record of the audio whose id the JSON body names, or 404.
     */
    private ResponseData mediaDetail(RequestData requestData) {
        Gson gson = new Gson();
        AudioDeleteItemRequestData item = gson.fromJson(requestData.getJson(), AudioDeleteItemRequestData.class);
        // A body that parses to null skips the query and ends in 404; otherwise the id is matched
        // against the _ID column.
        AudioBean audioBean = item == null ? null : new AudioOperaDb().qurery(BaseColumns._ID, item.getId());
        ResponseData responseData = new ResponseData();
        if (audioBean == null) {
            BuildErrorMessage.notFound(responseData, gson);
        } else {
            responseData.createJson(gson.toJson(audioBean));
        }
        return responseData;
    }

    @Override
    public ResponseData albumList() {
        IOperaDb<AudioBean> audioOperaDb = new AudioOperaDb();
        List<AudioBean> audioList = audioOperaDb.queryAll();
        Map<String, Integer> indexe = new HashMap<>();
        Map<String, BucketResponseData> infos = new HashMap<>();
        // Both maps are handed to Bucket, and only the values of infos end up in the response.
        Bucket bucket = new Bucket(indexe, infos);

        if (audioList != null) {
            // One 266x266 thumbnail helper is shared by all records in the loop.
            AudioThumbnail thumbnail = new AudioThumbnail(266, 266);

            for (AudioBean audioBean : audioList) {
                String albumId = audioBean.getAlbumId() + "";
                String path = audioBean.getUrl();
                String bukectName = audioBean.getBucketName();
                File file = new File(path);
                String parentpath = file.getParent();
                // Records whose path has no parent directory are left out. The bucket key is the
                // Base64 of the parent directory, which list() decodes back into a path filter.
                if (!TextUtils.isEmpty(parentpath)) {
                    // The cover URL is passed as a supplier, so it is built only if Bucket calls
                    // it; its form is a slash, the Base64 metadata, then ?filetype=audio, which
                    // previewFile takes apart again.
                    bucket.buildBuckList(path, bukectName, Base64Util.ecode(parentpath.getBytes()),
                            () -> "/" + thumbnail.getBase64ThumbnailUrl(audioBean.getId() + "", albumId) + "?filetype=audio");

                }
            }
        }
        Gson gson = new Gson();
        ResponseData response = new ResponseData();
        response.createJson(gson.toJson(infos.values()));
        return response;
    }

    @Override
    public ResponseData list(RequestData requestData) {
        long startTime = System.currentTimeMillis();
        IOperaDb<AudioBean> audioOperaDb = new AudioOperaDb();
        Gson gson = new Gson();
        // The body is read with the video list request shape; start, count and albumId are the
        // fields used.
        VideoListRequestData videoListRequestData = gson.fromJson(requestData.getJson(), new TypeToken<VideoListRequestData>() {
        }.getType());
        String start = videoListRequestData.getStart();
        String count = videoListRequestData.getCount();
        String path = videoListRequestData.getAlbumId();
        if( !TextUtils.isEmpty( path ) )
        {
            // albumId is the Base64 parent path produced in albumList, so decoding it limits the
            // page to that directory; an empty value means no directory filter.
            path = Base64Util.decode(path);
        }
        List<AudioBean> audios = audioOperaDb.pageQurery(start, count, path);

        long end = System.currentTimeMillis();
        LogMessagerUtil.debug(getClass(), "读取音乐数据库耗时：" + (end - startTime) + "毫秒");
        startTime = System.currentTimeMillis();

        ResponseListData<AudioBean> responseListData = new ResponseListData<>();
        if (audios != null) {
            responseListData.setDataList(audios);
            long startI = Long.parseLong(start);
            long countI = Long.parseLong(count);
            // A full page means more may follow, so the next start is start plus count, e.g. start
            // 0, count 50 and 50 rows give 50; a short page or a null result gives -1 to mark the
            // end. start and count must be numeric or parseLong throws.
            if (countI == audios.size()) {
                responseListData.setStart(startI + countI);
            } else {
                responseListData.setStart(-1L);
            }
        } else {
            responseListData.setDataList(new ArrayList<>());
            responseListData.setStart(-1L);
        }
        ResponseData responseData = new ResponseData();
        responseData.createJson(gson.toJson(responseListData));
        end = System.currentTimeMillis();
        LogMessagerUtil.debug(getClass(), "整理音乐耗时：" + (end - startTime) + "毫秒");
        return responseData;
    }

    @Override
    public ResponseData previewFile(RequestData requestData) {
        String metadata = requestData.getParameters().get("path");
        // The path parameter begins with the slash added in albumList; dropping the first
        // character leaves the Base64 metadata.
        metadata = metadata.substring(1);
        ResponseData responseData = null;
        AudioThumbnail audioThumbnail = new AudioThumbnail(266, 266);
        // The decoded metadata supplies the audio id and album id the artwork lookup needs.
        AudioThumbnaiMetadata audioThumbnaiMetadata = audioThumbnail.getAudioThumbnaiMetadata(metadata);
        byte[] datas = audioThumbnail.getAudioThumbnailBytes(audioThumbnaiMetadata.getAudioId(), audioThumbnaiMetadata.getAlbumId());
        responseData = new ResponseData();
        Gson gson = new Gson();
        // Missing artwork yields a 404 response rather than an empty image.
        if (datas == null) {
            BuildErrorMessage.notFound(responseData, gson);
            return responseData;
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(datas);
        responseData.setType(typeEnum.INPUTSTREAM);
        // The bytes come from BitmapSamper.Bitmap2Bytes and are labelled PNG.
        responseData.setMimeType("image/png");
        responseData.setInputStream(byteArrayInputStream);
        return responseData;
    }

    @Override
    public ResponseData exportFile(RequestData requestData) {
        return fileOperation.exportFile(requestData);
    }

    @Override
    public ResponseData importFile(RequestData requestData) {
        return fileOperation.importFile(requestData);
    }

    @Override
    public ResponseData delete(RequestData requestData) {
        Gson gson = new Gson();
        // The body lists items under getDelAudioData; a null list deletes nothing and returns an
        // empty JSON array.
        List<AudioDeleteItemRequestData> ids = ((AudioDeleteRequestData) gson.fromJson(requestData.getJson(), new TypeToken<AudioDeleteRequestData>() {
        }.getType())).getDelAudioData();
        List<String> idsOfDeleteSuc = new ArrayList<>();
        if ( ids!= null) {
            IOperaDb<AudioBean> audioOperaDb = new AudioOperaDb();
            for (AudioDeleteItemRequestData id : ids) {
                String idStr = id.getId();
                AudioBean audio = audioOperaDb.qurery("_id", idStr);
                // Only ids with a record have their file and row removed through fileOperation,
                // yet every requested id is added to the returned list.
                if (audio != null) {
                    fileOperation.deleteFileAndDbRecord(idStr, audioOperaDb, audio.getUrl());
                }
                idsOfDeleteSuc.add(idStr);
            }
            // The audio cache is cleared once after the whole batch, not per item.
            AudioCacheManager.getInstance().clear();
        }

        ResponseData responseData = new ResponseData();
        responseData.createJson(gson.toJson(idsOfDeleteSuc));
        return responseData;
    }

    @Override
    public ResponseData preparePack(RequestData requestData) {
        Gson gson = new Gson();
        AudioPrePackRequestData audioPrePackRequestData = gson.fromJson(requestData.getJson(), new TypeToken<AudioPrePackRequestData>() {
        }.getType());
        // A new GUID keys the stored ids; the client must send it back as the sessionId parameter
        // of the pack call.
        String sessionId = GenerateUniqueId.getGuid();
        // 保存要备份的数据
        PackConfig.getInstance().put(sessionId, audioPrePackRequestData.getPackAudioData());

        PreparePackData preparePackData = new PreparePackData();
        preparePackData.setSessionId(sessionId);

        ResponseData responseData = new ResponseData();
        responseData.createJson(gson.toJson(preparePackData));
        return responseData;
    }

    @Override
    public ResponseData pack(RequestData requestData) {
        String sessionId = requestData.getParameters().get("sessionId");
        // The ids are taken out of PackConfig here; an unknown session or an empty list returns
        // null instead of a response.
        List<String> ids = PackConfig.getInstance().remove(sessionId);
        IOperaDb audioOperaDb = new AudioOperaDb();
        if (ids == null || ids.size() == 0) {
            return null;
        }
        // The caller reads this end of the pipe while the worker thread writes the zip into the
        // connected output side, so the download can start before packing ends.
        PipedInputStream inputStream = new PipedInputStream();
        //压缩流
        try {
            PipedOutputStream pipedOutputStream = new PipedOutputStream(inputStream);
            // The zip stream writes into a ByteArrayOutputStream subclass that is given the piped
            // output stream.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStreamToInputStream(pipedOutputStream);
            ZipOutputStream zipOutputStream = new ZipOutputStream(byteArrayOutputStream);
            // Zipping runs on its own thread because a piped reader and writer on one thread can
            // block each other once the pipe buffer fills.
            new Thread(() -> {
                try {
                    for (String id : ids) {
                        AudioBean audio = (AudioBean) audioOperaDb.qurery("_id", id);
                        // Missing records and records with no URL are skipped; each remaining path
                        // is added through ZipUtil.zipFolder.
                        if (audio != null && !TextUtils.isEmpty(audio.getUrl())) {
                            ZipUtil.zipFolder(audio.getUrl(), zipOutputStream);
                        }
                    }
                    LogMessagerUtil.logDebug(TAG, "pack finished");
                } catch (Exception e) {
                    LogMessagerUtil.logERROR("", "" + e.getMessage());
                } finally {
                    // Closing in finally, even after an error, closes the write side so the reader
                    // reaches end of stream instead of waiting.
                    try {
                        zipOutputStream.close();
                        pipedOutputStream.close();
                        byteArrayOutputStream.close();
                    } catch (Exception e) {
                        // ignored
                    }

                }
            }).start();
        } catch (IOException e) {
            System.out.println(TAG + ":" + e.getMessage());
        }
        ResponseData responseData = new ResponseData();
        // The download name carries the current time from TimeUtil.getNow().
        responseData.addHeader("Content-Disposition", "attachment;filename=audio_anytrans_" + TimeUtil.getNow() + ".zip");
        responseData.setType(typeEnum.INPUTSTREAM);
        responseData.setMimeType("application/octet-stream");
        responseData.setInputStream(inputStream);
        return responseData;
    }


    @Override
    public ResponseData erase(RequestData requestData) {
        IOperaDb<AudioBean> audioOperaDb = new AudioOperaDb();
        ResponseData responseData = new ResponseData();
        Gson gson = new Gson();
        boolean ret = false;
        try {
            // A false result and a thrown exception both produce the same internal-error response;
            // only success returns result ok with type audio.
            ret = audioOperaDb.erase();
            if (!ret) {
                BuildErrorMessage.internalError(responseData, gson);
                return responseData;
            }
        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, "erase audio ex:" + e.getMessage());
            BuildErrorMessage.internalError(responseData, gson);
            return responseData;
        }
        EraseResponseData eraseResponseData = new EraseResponseData();
        eraseResponseData.setResult("ok");
        eraseResponseData.setType("audio");
        responseData.createJson(gson.toJson(eraseResponseData));
        return responseData;
    }

    @Override
    public ResponseData eigenvalue(RequestData requestData) {
        Gson gson = new Gson();
        EigenvalueRequestData eigenvalueRequestData = gson.fromJson(requestData.getJson(), new TypeToken<EigenvalueRequestData>() {
        }.getType());
        String start = eigenvalueRequestData.getStart();
        String count = eigenvalueRequestData.getCount();

        IOperaDb<AudioBean> operaDb = new AudioOperaDb();
        // Pages are taken over all audio, with no directory filter.
        List<AudioBean> list = operaDb.pageQurery(start, count, null);
        List<Object> eigenvalues = new ArrayList<>();

        // 耗时
        if (list != null) {
            for (AudioBean bean : list) {
                // One entry per record, from CalculateEigenvalue applied to its URL with 64 as the
                // second argument.
                eigenvalues.add(CalculateEigenvalue.calculate(bean.getUrl(), 64));
            }
        }

        ResponseListData responseListData = new ResponseListData();
        responseListData.setDataList(eigenvalues);
        long startI = Long.parseLong(start);
        long countI = Long.parseLong(count);
        // Same paging rule as list(): the next start is start plus count only when the page came
        // back full, otherwise -1.
        if (countI == eigenvalues.size()) {
            responseListData.setStart(startI + countI);
        } else {
            responseListData.setStart(-1L);
        }

        ResponseData responseData = new ResponseData();
        responseData.createJson(gson.toJson(responseListData));
        return responseData;
    }
}
