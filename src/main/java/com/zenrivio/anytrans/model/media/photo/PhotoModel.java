/*
 * Serves the photo requests of a server layer: paging albums and photos out of database helpers,
 * deleting photos and albums, wiping photo records, creating albums on storage, and streaming
 * chosen photos as a zip. Most handlers parse the request JSON with Gson into a protocol type,
 * work through IOperaDb implementations, and return a ResponseData holding JSON or a stream.
 * Export, import and preview go through one FileOperation built in the constructor. A zip download
 * needs two calls in order: preparePack stores the chosen ids in PackConfig under a fresh session
 * id, and pack consumes that entry once. createFolder writes a placeholder image and waits for the
 * media scanner so that the new album can be read back from the photo database.
 */
package com.zenrivio.anytrans.model.media.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.bean.OriginPhotoBean;
import com.zenrivio.anytrans.bean.ThumbnailBean;
import com.zenrivio.anytrans.config.MediaConfig;
import com.zenrivio.anytrans.config.PackConfig;
import com.zenrivio.anytrans.db.IOperaDb;
import com.zenrivio.anytrans.db.OriginPhotoOperaDb;
import com.zenrivio.anytrans.db.PhotoAlbumOperaDb;
import com.zenrivio.anytrans.db.PhotoOperaDb;
import com.zenrivio.anytrans.db.ThumbnailPhotoOperaDb;
import com.zenrivio.anytrans.model.common.BaseModel;
import com.zenrivio.anytrans.model.common.BuildErrorMessage;
import com.zenrivio.anytrans.model.file.FileOperation;
import com.zenrivio.anytrans.model.file.UploadInfo;
import com.zenrivio.anytrans.model.media.Bucket;
import com.zenrivio.anytrans.model.media.CreateAlbum;
import com.zenrivio.anytrans.model.media.IMBMediaScannerConnectionClient;
import com.zenrivio.anytrans.util.CalculateEigenvalue;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.GenerateUniqueId;
import com.zenrivio.anytrans.util.ImageFormatUtil;
import com.zenrivio.anytrans.util.TimeUtil;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.util.zipUtil.ByteArrayOutputStreamToInputStream;
import com.zenrivio.anytrans.util.zipUtil.ZipUtil;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.PhotoData;
import com.zenrivio.protocol.PreparePackData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.common.EigenvalueRequestData;
import com.zenrivio.protocol.request.photo.PhotoCreateRequestAlbumData;
import com.zenrivio.protocol.request.photo.PhotoDeleteAlbumRequestData;
import com.zenrivio.protocol.request.photo.PhotoDeleteItemRequestData;
import com.zenrivio.protocol.request.photo.PhotoDeleteRequestData;
import com.zenrivio.protocol.request.photo.PhotoListRequestData;
import com.zenrivio.protocol.request.photo.PhotoPrePackRequestData;
import com.zenrivio.protocol.response.EraseResponseData;
import com.zenrivio.protocol.response.error.ErrorMessage;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipOutputStream;

import misavik.util.TextUtil;

public class PhotoModel extends BaseModel {
    private static final String TAG = PhotoModel.class.getName();
    /**
     * Built once by init from the constructor, and shared by the three file handlers and by
     * delete.
     */
    private FileOperation fileOperation;

    public PhotoModel() {
        init();
    }

    private void init() {
        // Only the two hooks below are overridden; the export, import, preview and record-deletion
        // logic used in this class comes from FileOperation.
        fileOperation = new FileOperation() {
            @Override
            public UploadInfo prepare(RequestData requestData) {
                UploadInfo uploadInfo = new UploadInfo();
                // Returns null, so no UploadInfo is produced, when sessionId is absent or target
                // is null or empty; otherwise the file name is the last component of the target
                // path.
                if (requestData.getParameters().containsKey("sessionId")) {
                    uploadInfo.setSessionId(requestData.getParameters().get("sessionId"));
                    String path = requestData.getParameters().containsKey("target") ? requestData.getParameters().get("target") : null;
                    if (TextUtil.isEmpty(path)) {
                        return null;
                    }
                    uploadInfo.setPath(path);
                    uploadInfo.setFilename(new File(path).getName());
                    // size is optional; when present it must be a base-10 long, or parseLong
                    // throws NumberFormatException.
                    if (requestData.getParameters().containsKey("size"))
                        uploadInfo.setSize(Long.parseLong(requestData.getParameters().get("size"), 10));

                    return uploadInfo;
                }
                return null;
            }

            @Override
            public String setUniqueImportResponse(String path) {
                // The three URLs come from the path alone; id, album, size, name and dimensions
                // are set only when an origin record's MediaStore DATA column equals the path, and
                // otherwise keep PhotoData defaults.
                PhotoData info = new PhotoData();
                info.setUrl(UrlUtil.urlEncodeRelaceWellNumber(path) + "?filetype=image");
                info.setThumbnailUrl(UrlUtil.urlEncodeRelaceWellNumber(path) + "?filetype=image");
                info.setDownloadUrl(UrlUtil.urlEncodeRelaceWellNumber(path) + "?category=download");
                OriginPhotoBean originPhotoBean = new OriginPhotoOperaDb().qurery(MediaStore.Images.Media.DATA, path);
                if (originPhotoBean != null) {
                    info.setAlbumId(originPhotoBean.getAlbumId());
                    info.setId(originPhotoBean.getId());
                    info.setSize(originPhotoBean.getSize());
                    info.setName(originPhotoBean.getName());
                    info.setWidth(originPhotoBean.getWidth());
                    info.setHeight(originPhotoBean.getHeight());
                }
                return new Gson().toJson(info);
            }
        };

    }

    /**
     * These three handlers only forward to the FileOperation set up in init.
     */
    @Override
    public ResponseData exportFile(RequestData requestData) {
        return fileOperation.exportFile(requestData);
    }

    @Override
    public ResponseData importFile(RequestData requestData) {
        return fileOperation.importFile(requestData);
    }

    @Override
    public ResponseData previewFile(RequestData requestData) {
        return fileOperation.previewFile(requestData);
    }

    @Override
    public ResponseData request(RequestData requestData) {
        return super.branch(requestData);
    }

    @Override
    public ResponseData albumList() {

        // Bucket fills the two maps passed to it, and the same buckets map is then reordered and
        // serialized, so both must stay the instances given to the Bucket. A null query result
        // gives an empty map.
        List<OriginPhotoBean> originData = new OriginPhotoOperaDb().queryAll();
        HashMap<String, Integer> counters = new HashMap<>();
        HashMap<String, BucketResponseData> buckets = new HashMap<>();
        Bucket bucket = new Bucket(counters, buckets);
        if (originData != null) {
            for (OriginPhotoBean item : originData) {
                String albumId = item.getAlbumId();
                String bucketPath = item.getUrl();
                // The supplier builds the thumbnail URL lazily from this photo's own path, so the
                // album thumbnail comes from one of its photos.
                bucket.buildBuckList(bucketPath, item.getBucketName(), albumId, () -> UrlUtil.urlEncode(bucketPath) + "?filetype=image");
            }
        }
        Gson gson = new Gson();
        ResponseData responseData = new ResponseData();
        responseData.createJson(gson.toJson(bucket.setCameraAlbumFirst(buckets)));
        return responseData;
    }

    @Override
    public ResponseData list(RequestData requestData) {
        IOperaDb<PhotoData> iOperaDb = new PhotoOperaDb();
        Gson gson = new Gson();
        // start and count arrive as strings and are parsed to long further down, so a non-numeric
        // value throws NumberFormatException.
        PhotoListRequestData photoListRequestData = gson.fromJson(requestData.getJson(), new TypeToken<PhotoListRequestData>() {
        }.getType());
        String start = photoListRequestData.getStart();
        String count = photoListRequestData.getCount();
        List<PhotoData> datas = iOperaDb.pageQurery(start, count, photoListRequestData.getAlbumId());
        ResponseListData<PhotoData> responseListData = new ResponseListData<>();
        responseListData.setDataList(datas);
        if (datas != null) {
            // A full page means more may follow. For example start "20" and count "10" returning
            // 10 rows gives a next start of 30, while 7 rows gives -1 to mark the end.
            long startIndex = Long.parseLong(start);
            long countItem = Long.parseLong(count);
            if (countItem == datas.size()) {
                responseListData.setStart(startIndex + countItem);
            } else {
                responseListData.setStart(-1L);
            }
        } else {
            // A null page is turned into an empty list with start -1, so the client still gets a
            // well-formed final page.
            responseListData.setDataList(new ArrayList<>());
            responseListData.setStart(-1L);
        }

        ResponseData responseData = new ResponseData();
        responseData.createJson(gson.toJson(responseListData));
        return responseData;
    }

    @Override
    public ResponseData delete(RequestData requestData) {
        Gson gson = new Gson();
        PhotoDeleteRequestData photoDeleteRequestData = gson.fromJson(requestData.getJson(), new TypeToken<PhotoDeleteRequestData>() {
        }.getType());
        // A null list yields an empty JSON array. Each item's thumbnail and origin rows are looked
        // up by their own _id, and a missing row is skipped, but the origin id is still added, so
        // the response echoes every requested id, not only those removed.
        List<PhotoDeleteItemRequestData> delPhotoData = photoDeleteRequestData.getDelPhotoData();
        List<String> ids = new ArrayList<>();
        if (delPhotoData != null) {
            IOperaDb<ThumbnailBean> thumbnailIOperaDb = new ThumbnailPhotoOperaDb();
            IOperaDb<OriginPhotoBean> originIOperaDb = new OriginPhotoOperaDb();
            for (PhotoDeleteItemRequestData item : delPhotoData) {
                String thumbnailId = item.getThumbnailId();
                ThumbnailBean thumbnailBean = thumbnailIOperaDb.qurery("_id", thumbnailId);
                if (thumbnailBean != null)
                    fileOperation.deleteFileAndDbRecord(thumbnailId, thumbnailIOperaDb, thumbnailBean.getUrl());

                String originId = item.getId();
                OriginPhotoBean originPhotoBean = originIOperaDb.qurery("_id", originId);
                if (originPhotoBean != null) {
                    fileOperation.deleteFileAndDbRecord(originId, originIOperaDb, originPhotoBean.getUrl());
                }
                ids.add(originId);
            }
        }

        ResponseData response = new ResponseData();
        response.createJson(gson.toJson(ids));
        return response;
    }

    @Override
    public ResponseData preparePack(RequestData requestData) {
        Gson gson = new Gson();

        PhotoPrePackRequestData preprePackData = gson.fromJson(requestData.getJson(), new TypeToken<PhotoPrePackRequestData>() {
        }.getType());
        // Each call creates a new id; the list stays in PackConfig until pack removes it.
        String sessionId = GenerateUniqueId.getGuid();
        PackConfig.getInstance().put(sessionId, preprePackData.getPackPhotoData());

        PreparePackData preparePackData = new PreparePackData();
        preparePackData.setSessionId(sessionId);

        ResponseData responseData = new ResponseData();
        responseData.createJson(gson.toJson(preparePackData));
        return responseData;
    }

    @Override
    public ResponseData pack(RequestData requestData) {
        String sessionId = requestData.getParameters().get("sessionId");
        // remove makes a session id single use: a second pack with the same id finds no data and
        // returns null.
        List<String> data = PackConfig.getInstance().remove(sessionId);
        IOperaDb<OriginPhotoBean> originIOperaDb = new OriginPhotoOperaDb();
        if (data == null || data.size() == 0) {
            return null;
        }
        // The zip is written on a separate thread while the response reads the other end of the
        // pipe; Java piped streams are not meant to be used from one thread, since a full pipe
        // would block it.
        PipedInputStream pipedInputStream = new PipedInputStream();
        try {
            PipedOutputStream pipedOutputstream = new PipedOutputStream(pipedInputStream);
            // Zip bytes pass through ByteArrayOutputStreamToInputStream into the piped output.
            ByteArrayOutputStream bios = new ByteArrayOutputStreamToInputStream(pipedOutputstream);
            ZipOutputStream zos = new ZipOutputStream(bios);
            new Thread(() -> {
                try {

                    for (String item : data) {
                        OriginPhotoBean photoData = originIOperaDb.qurery("_id", item);
                        // Ids with no record or with an empty url are skipped, so the archive may
                        // hold fewer entries than ids were sent.
                        if (photoData != null && !TextUtils.isEmpty(photoData.getUrl())) {
                            ZipUtil.zipFolder(photoData.getUrl(), zos);
                        }
                    }
                    LogMessagerUtil.logDebug(TAG, "pack finished");
                } catch (IOException | RuntimeException e) {
                    LogMessagerUtil.logERROR("", "" + e.getMessage());
                } finally {
                    try {
                        // The zip stream is closed first so its trailer is written, then the
                        // pipe's output is closed so the reader sees end of stream; close errors
                        // are swallowed.
                        zos.close();
                        pipedOutputstream.close();
                        bios.close();
                    } catch (Exception ignored) {

                    }

                }
            }).start();
        } catch (IOException e) {
            System.out.println(TAG + ":" + e.getMessage());
        }

        ResponseData responseData = new ResponseData();
        // The file name is stamped with TimeUtil.getNow(); the body is the pipe's input end,
        // filled while the client reads it.
        responseData.addHeader("Content-Disposition", "attachment;filename=pic_anytrans_" + TimeUtil.getNow() + ".zip");
        responseData.setType(typeEnum.INPUTSTREAM);
        responseData.setMimeType("application/octet-stream");
        responseData.setInputStream(pipedInputStream);
        return responseData;
    }

    @Override
    public ResponseData createFolder(RequestData requestData) {
        Gson gson = new Gson();
        PhotoCreateRequestAlbumData photoCreateRequestAlbumData = gson.fromJson(requestData.getJson(), new TypeToken<PhotoCreateRequestAlbumData>() {
        }.getType());
        ResponseData responseData = new ResponseData();
        String folder = photoCreateRequestAlbumData.getAlbumName();
        // A null or empty name is rejected with 400 before anything is touched on storage.
        if (TextUtils.isEmpty(folder)) {
            responseData.setHttpCode(CustomHttpCode.BAD_REQUEST);
            ErrorMessage errorMessage = new ErrorMessage();
            errorMessage.setErrorCode(400);
            errorMessage.setErrorStr("Album name cannot be empty");
            responseData.createJson(gson.toJson(errorMessage));
            return responseData;
        }
        String baseFolder = new CreateAlbum().createDefaultAlbum(Environment.DIRECTORY_PICTURES);
        String albumFolder = FileUtil.comebine(baseFolder, folder);
        // Names that resolve outside the default Pictures album folder are refused; see
        // isInsideFolder for worked cases.
        if (!isInsideFolder(baseFolder, albumFolder)) {
            responseData.setHttpCode(CustomHttpCode.BAD_REQUEST);
            ErrorMessage errorMessage = new ErrorMessage();
            errorMessage.setErrorCode(400);
            errorMessage.setErrorStr("Invalid album name");
            responseData.createJson(gson.toJson(errorMessage));
            return responseData;
        }
        File file = new File(albumFolder);
        // Three cases: a plain file at the path is replaced by a directory, a non-empty directory
        // gives 409, and an empty existing directory is reused as is.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
                file.mkdirs();
            } else {
                String[] filelist = file.list();
                if (filelist != null && filelist.length > 0) {
                    responseData.setHttpCode(CustomHttpCode.CONFLICT);
                    ErrorMessage errorMessage = new ErrorMessage();
                    errorMessage.setErrorCode(409);
                    errorMessage.setErrorStr("Album already exists");
                    responseData.createJson(gson.toJson(errorMessage));
                    return responseData;
                }
            }
        } else {
            // mkdir creates only the last level, unlike mkdirs in the branch above.
            file.mkdir();
        }
        // If the drawable, bitmap or stream comes back null, the placeholder is skipped and the
        // response goes out with no JSON body.
        Drawable drawables = MainApplication.getContext().getResources().getDrawable(R.mipmap.def_photoalbum);
        if (drawables != null) {
            ImageFormatUtil imageFormatUtil = new ImageFormatUtil();
            Bitmap bitmap = imageFormatUtil.drawable2Bitmap(drawables);
            if (bitmap != null) {
                InputStream inputStream = imageFormatUtil.Bitmap2InputStream(bitmap);
                if (inputStream != null) {
                    byte[] buffer = new byte[148576];
                    int count;
                    try {
                        // a placeholder image keeps the new album visible to the media store
                        String defPhoto = FileUtil.comebine(albumFolder, GenerateUniqueId.getGuid()) + ".png";
                        OutputStream outputStream = new FileOutputStream(defPhoto);
                        // Copies until read returns 0 or -1.
                        while ((count = inputStream.read(buffer, 0, buffer.length)) > 0) {
                            outputStream.write(buffer, 0, count);
                        }
                        outputStream.close();
                        // The scan must finish first, because the row is then looked up by its
                        // DATA path; without it the lookup could miss and no body would be set.
                        if (SyncToDevice(defPhoto)) {
                            OriginPhotoBean originPhotoBean = new OriginPhotoOperaDb().qurery(MediaStore.Images.Media.DATA, defPhoto);
                            if (originPhotoBean != null) {
                                // MediaConfig records album id to folder path. The bucket count is
                                // 1 because the placeholder is the album's only file.
                                MediaConfig.getInstance().put(originPhotoBean.getAlbumId(), albumFolder);
                                PhotoData photoData = getPhotoData(originPhotoBean);
                                BucketResponseData bucketResponseData = new BucketResponseData();
                                bucketResponseData.setCount(1L);
                                bucketResponseData.setAlbumId(originPhotoBean.getAlbumId());
                                bucketResponseData.setName(folder);
                                // parentNode is the album directory's last name component, while
                                // name is the name as requested.
                                bucketResponseData.setParentNode(new File(albumFolder).getName());
                                bucketResponseData.setThumbnailUrl(UrlUtil.urlEncode(defPhoto) + "?filetype=image");
                                CreateAlbumData createAlbumData = new CreateAlbumData();
                                createAlbumData.setPhotoData(photoData);
                                createAlbumData.setBucketData(bucketResponseData);
                                responseData.createJson(gson.toJson(createAlbumData));
                            }
                        }
                    } catch (IOException exception) {
                        // The error is only logged; the response is returned without a JSON body.
                        LogMessagerUtil.logERROR(TAG, "create album io ex:" + exception.getMessage());
                    }
                }
            }
        }
        return responseData;
    }

    /**
     * Both paths are resolved with getCanonicalPath, which removes dot segments. With base
     * "/s/Pictures", a target resolving to "/s/Pictures/Trip" passes, while "/s/x" (from "../x"),
     * "/s/PicturesX" (blocked by the separator in the prefix) and "/s/Pictures" itself (blocked by
     * the length test) fail. An IOException also gives false.
     */
    private static boolean isInsideFolder(String baseFolder, String target) {
        try {
            String base = new File(baseFolder == null ? "" : baseFolder).getCanonicalPath();
            String path = new File(target).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix) && path.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Maps an origin record to the protocol type; url and thumbnailUrl point at the same full
     * image, while downloadUrl uses the download category.
     */
    private PhotoData getPhotoData(OriginPhotoBean originPhotoBean) {

        PhotoData photoData = new PhotoData();
        photoData.setId(originPhotoBean.getId());
        photoData.setName(originPhotoBean.getName());
        photoData.setSize(originPhotoBean.getSize());
        photoData.setUrl(UrlUtil.urlEncode(originPhotoBean.getUrl()) + "?filetype=image");
        photoData.setDownloadUrl(UrlUtil.urlEncode(originPhotoBean.getUrl()) + "?category=download");
        photoData.setCreateTime(originPhotoBean.getCreateTime());
        photoData.setAlbumId(originPhotoBean.getAlbumId());
        photoData.setWidth(originPhotoBean.getWidth());
        photoData.setHeight(originPhotoBean.getHeight());
        photoData.setThumbnailUrl(UrlUtil.urlEncode(originPhotoBean.getUrl()) + "?filetype=image");
        return photoData;
    }

    // blocks until the media scanner has indexed the file
    private boolean SyncToDevice(String target) {
        Context context = MainApplication.getContext();
        File origianlFile = new File(target);
        boolean isSuccessScanner = true;
        // The scanner client is created only for its callback: await returns once
        // onScanFileCompleted counts the latch down, and the result is false only when the waiting
        // thread is interrupted.
        CountDownLatch scannerSignal = new CountDownLatch(1);
        new IMBMediaScannerConnectionClient(context, origianlFile, null) {
            @Override
            public void onScanFileCompleted(String path, Uri uri) {
                scannerSignal.countDown();
            }
        };
        try {
            scannerSignal.await();
        } catch (InterruptedException e) {
            isSuccessScanner = false;
        }
        return isSuccessScanner;
    }

    @Override
    public ResponseData erase(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        Gson gson = new Gson();

        // Each erase runs in its own try, so a failure in the origin table still lets the
        // thumbnail table be erased; an exception leaves its flag false.
        IOperaDb<OriginPhotoBean> originIOperaDb = new OriginPhotoOperaDb();
        boolean isOriginSuccess = false;
        try {
            isOriginSuccess = originIOperaDb.erase();
        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, "erase orignal photo ex:" + e.getMessage());
        }

        IOperaDb<ThumbnailBean> thumbnailIOperaDb = new ThumbnailPhotoOperaDb();
        boolean isThumbnailSuccess = false;
        try {
            isThumbnailSuccess = thumbnailIOperaDb.erase();
        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, "erase thumbnail photo ex:" + e.getMessage());
        }
        if (!isOriginSuccess && isThumbnailSuccess) {
            BuildErrorMessage.internalError(responseData, gson);
            return responseData;
        }
        // The success body reports result "ok" with type "photo".
        EraseResponseData eraseResponseData = new EraseResponseData();
        eraseResponseData.setResult("ok");
        eraseResponseData.setType("photo");
        responseData.createJson(gson.toJson(eraseResponseData));
        return responseData;
    }

    @Override
    public ResponseData deleteFolder(RequestData requestData) {
        Gson gson = new Gson();
        PhotoDeleteAlbumRequestData photoDeleteRequestData = gson.fromJson(requestData.getJson(), new TypeToken<PhotoDeleteAlbumRequestData>() {
        }.getType());
        IOperaDb<PhotoDeleteAlbumRequestData> iOperaDb = new PhotoAlbumOperaDb();
        boolean isSuccess = false;
        boolean permissionDenied = false;
        // A SecurityException is reported as a permission error; any other exception, or a false
        // result, becomes an internal error. On success the parsed request is echoed back.
        try {
            isSuccess = iOperaDb.delete(photoDeleteRequestData.getAlbumId());
        } catch (SecurityException ex) {
            permissionDenied = true;
        } catch (Exception ignored) {

        }

        ResponseData responseData = new ResponseData();
        if (permissionDenied) {
            BuildErrorMessage.permission(responseData, gson);
            return responseData;
        }
        if (!isSuccess) {
            BuildErrorMessage.internalError(responseData, gson);
            return responseData;
        }
        responseData.createJson(gson.toJson(photoDeleteRequestData));
        return responseData;
    }

    @Override
    public ResponseData eigenvalue(RequestData requestData) {

        Gson gson = new Gson();
        EigenvalueRequestData eigenvalueRequestData = gson.fromJson(requestData.getJson(), new TypeToken<EigenvalueRequestData>() {
        }.getType());
        String start = eigenvalueRequestData.getStart();
        String count = eigenvalueRequestData.getCount();
        IOperaDb<OriginPhotoBean> iOperaDb = new OriginPhotoOperaDb();
        // Pages over origin records like list, and each photo's url is passed with 64 to
        // CalculateEigenvalue, one result per photo in page order.
        List<OriginPhotoBean> data = iOperaDb.pageQurery(start, count, null);
        List<Object> datas = new ArrayList<>();
        if (data != null) {
            for (OriginPhotoBean item : data) {
                datas.add(CalculateEigenvalue.calculate(item.getUrl(), 64));
            }
        }
        ResponseListData<Object> responseListData = new ResponseListData<>();
        responseListData.setDataList(datas);
        // Parsed even when the query returned null; datas is then empty, so the next start is -1
        // unless count is "0". For example start "0" and count "50" returning 50 rows gives 50,
        // while 12 rows gives -1.
        long startLong = Long.parseLong(start);
        long countLong = Long.parseLong(count);
        if (countLong == datas.size()) {
            responseListData.setStart(startLong + countLong);
        } else {
            responseListData.setStart(-1L);
        }
        ResponseData responseData = new ResponseData();
        responseData.createJson(gson.toJson(responseListData));
        return responseData;

    }
}
