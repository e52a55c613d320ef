/*
 * Serves file requests for a local server and reports progress for them. It can stream a file back
 * to the requester, starting at an offset taken from a Range header, return a small preview image,
 * or serve a media file with partial-content replies. It also finishes an upload by waiting for a
 * media scan of the received file and answering with JSON. Subclasses supply prepare, which turns
 * an import request into UploadInfo, and setUniqueImportResponse, which builds the JSON body. Send
 * and receive progress goes to TransferProgressCacheManager as ProgressData, with its identity
 * taken from the groupid, deviceid and memberid headers.
 */
package com.zenrivio.anytrans.model.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.anytrans.db.IOperaDb;
import com.zenrivio.anytrans.googlefirebase.transfer.TransferProcess;
import com.zenrivio.anytrans.model.common.BuildErrorMessage;
import com.zenrivio.anytrans.model.media.IMBMediaScannerConnectionClient;
import com.zenrivio.anytrans.servicecenter.ResponseError;
import com.zenrivio.anytrans.util.BitmapSamper;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.MimeTypeUtil;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.response.error.ErrorMessage;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.Mimetype;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import misavik.util.TextUtil;

/**
 * The only field is the log tag, so every method works from its own arguments and keeps no state
 * between requests.
 */
public abstract class FileOperation {
    private final String TAG = FileOperation.class.getName();

    /**
     * Builds the upload information for an import request
     */
    public abstract UploadInfo prepare(RequestData requestData);

    /**
     * Called from the media scanner callback with the scanned file path; the returned string
     * becomes the JSON body of the import response.
     */
    public abstract String setUniqueImportResponse(String path);

    /**
     * Streams the file named by the "path" parameter to the requester
     */
    public ResponseData exportFile(RequestData requestData) {
        // Declared outside the try so the catch block can report which file failed.
        String path = null;
        try {
            path = requestData.getParameters().get("path");
            // Throws FileNotFoundException, an IOException, when the file cannot be opened even
            // after URL-decoding the path.
            return exprotFile(requestData, path);
        } catch (IOException e) {
            e.printStackTrace();
            // If it is failed, it will notify the Send Dialog on the UI that
            // the transfer has failed
            notifyFailedMsgToUI(requestData, path);
            return new ResponseError().exportFile();
        }
    }

    /**
     * If it is failed, it will notify the Send Dialog on the UI that the
     * transfer has failed
     *
     * @param requestData
     * @param path
     */
    private void notifyFailedMsgToUI(RequestData requestData, String path) {
        // A failed progress entry is posted only for requests that carry a memberid header; other
        // requests just get the error response.
        Map<String, String> headers = requestData.getHeaders();
        if (headers != null && headers.containsKey("memberid")) {
            ProgressData progressData = getProgressData(requestData, path, TaskEnum.failed);
            TransferProgressCacheManager.getInstance().post(progressData);
        }
    }

    public ResponseData exprotFile(RequestData requestData, String path) throws FileNotFoundException {

        File checkFile = new File(path);

        // If the raw path is missing it is retried URL-decoded, so "My%20File.txt" becomes "My
        // File.txt"; path is reassigned, so the stream and the progress data both use the decoded
        // form.
        if (!checkFile.exists())// the path may be URL-encoded
        {
            path = UrlUtil.urlDecode(path);
            checkFile = new File(path);
        }

        if (!checkFile.exists()) {
            System.err.println("File Not Found!");
        }


        ResponseData resData = new ResponseData();
        // Opening here throws when neither form of the path exists, and exportFile turns that into
        // an error response.
        InputStream ins = new FileInputStream(path);

        String range = null;
        if (requestData.getHeaders().containsKey("range")) {
            range = requestData.getHeaders().get("range");
        }

        // When both spellings are present, the value under "Range" wins because it is read last.
        if (requestData.getHeaders().containsKey("Range")) {
            range = requestData.getHeaders().get("Range");
        }

        if (!TextUtils.isEmpty(range)) {
            long skipOffset = 0;
            // substring(6) drops the "bytes=" prefix: "bytes=100-" splits to ["100"] and
            // "bytes=100-199" splits to ["100","199"]. Only the start is used, so everything from
            // the offset to the end of the file is streamed.
            String[] rangeParts = range.substring(6).split("-");
            try {
                if (rangeParts != null && rangeParts.length == 2) {
                    skipOffset = Long.valueOf(rangeParts[0]);
                }
                if (rangeParts != null && rangeParts.length == 1) {
                    skipOffset = Long.valueOf(rangeParts[0]);
                }
            } catch (NumberFormatException e) {
                // A malformed number sends the whole file from the start.
                skipOffset = 0;
            }
            if (skipOffset > 0) {
                // An offset past the file length gives 400 with error code 1001; an offset equal
                // to the length is accepted. The stream is closed here because it is never handed
                // to the response.
                if (checkFile.length() < skipOffset) {
                    resData.setHttpCode(CustomHttpCode.BAD_REQUEST);
                    ErrorMessage error = new ErrorMessage();
                    error.setErrorCode(1001);
                    error.setErrorStr("Range offset is larger than file length");
                    resData.createJson(FastTransJson.toJson(error));
                    try {
                        ins.close();
                    } catch (IOException e) {
                        LogMessagerUtil.logERROR(TAG, "close error:" + e);
                    }
                    return resData;
                }
                try {
                    ins.skip(skipOffset);
                } catch (IOException e) {
                    // A failed skip is only logged, and the response is still built.
                    LogMessagerUtil.logERROR(TAG, "Breakpoint renewal skip error:" + e);
                }
            }
        }

        resData.setType(typeEnum.INPUTSTREAM);
        resData.setMimeType("application/octet-stream");
        resData.setInputStream(ins);
        // The progress callback is attached only when a groupid header gave the progress data a
        // group id.
        final ProgressData progressData = getProgressData(requestData, path, TaskEnum.running);
        if (!TextUtil.isEmpty(progressData.getGroupId())) {
            // Each call adds the chunk size dSize to the running current size (4096 + 1024 gives
            // 5120) and then posts it.
            resData.setRspProgress(rspProgressData -> {
                rspProgressData.setCurrentSize(rspProgressData.getCurrentSize() + rspProgressData.getdSize());
                // Once the captured progressData is failed, cancel or succeed, the file id, group
                // id and result go into TransferProcess.trackMap. The event is then recorded as a
                // completion for succeed and as an error otherwise.
                if (progressData.getTaskEnum() == TaskEnum.failed || progressData.getTaskEnum() == TaskEnum.cancel
                        || progressData.getTaskEnum() == TaskEnum.succeed) {
                    if (!TextUtils.isEmpty(progressData.getMemberId())) {
                        TransferProcess.trackMap.put("fileId", progressData.getMemberId());
                    }
                    if (!TextUtils.isEmpty(progressData.getGroupId())) {
                        TransferProcess.trackMap.put("groupId", progressData.getGroupId());
                    }
                    TransferProcess.trackMap.put("result", progressData.getTaskEnum().toString());
                    if (progressData.getTaskEnum() == TaskEnum.succeed) {
                        TransferProcess.trackComplete("transfer_send_content_result");
                    } else {
                        TransferProcess.trackError("transfer_send_content_result");
                    }
                }
                // Posted on every call, including the final one.
                TransferProgressCacheManager.getInstance().post(rspProgressData);
            }, progressData);
        }
        return resData;
    }

    /**
     * Get an object representing the file transfer progress
     *
     * @param requestData
     * @param path
     * @param taskEnum
     * @return
     */
    private ProgressData getProgressData(RequestData requestData, String path, TaskEnum taskEnum) {
        ProgressData progressData = new ProgressData();
        // The direction is always send here; header values are copied only when present.
        progressData.setType(ProgressDataType.send);
        progressData.setTaskEnum(taskEnum);
        if (requestData.getHeaders().containsKey("groupid")) {
            progressData.setGroupId(requestData.getHeaders().get("groupid"));
        }
        if (requestData.getHeaders().containsKey("deviceid")) {
            progressData.setDeviceId(requestData.getHeaders().get("deviceid"));
        }
        if (requestData.getHeaders().containsKey("memberid")) {
            progressData.setMemberId(requestData.getHeaders().get("memberid"));
        }
        progressData.setPath(path);
        // Length and name are filled only for a non-empty path; File.length returns 0 for a
        // missing file.
        if (!TextUtil.isEmpty(path)) {
            File file = new File(path);
            progressData.setContentLength(file.length());
            progressData.setFileName(file.getName());
        }
        return progressData;
    }

    public ResponseData previewFile(RequestData requestData) {
        try {
            String path = requestData.getParameters().get("path");

            // Asks BitmapSamper for a sample of the image at path, using 168 by 168 as the
            // requested size.
            Bitmap filebmp = BitmapSamper.decodeSampleeBitmapFromLocalDisk(path, 168, 168);

            ResponseData resData = new ResponseData();
            byte[] imageByteArray = BitmapSamper.Bitmap2Bytes(filebmp);
            // When no bytes come back, the reply is a not-found error rather than an empty image.
            if (imageByteArray == null) {// 404
                BuildErrorMessage.notFound(resData, new Gson());
                return resData;
            }
            ByteArrayInputStream ins = new ByteArrayInputStream(imageByteArray);
            resData.setType(typeEnum.INPUTSTREAM);
            // The MIME type comes from the source path, not from the encoded bytes.
            resData.setMimeType(MimeTypeUtil.getMimeType(path));
            resData.setInputStream(ins);
            return resData;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a bad path, gives the same error response as a failed
            // export.
            return new ResponseError().exportFile();
        }
    }

    public ResponseData play(RequestData requestData) {
        try {
            ResponseData resData = new ResponseData();
            String path = requestData.getParameters().get("path");

            File file = new File(path);
            if (!file.exists()) {
                // A missing file returns null rather than an error response, so the caller must
                // handle null.
                return null;
            }
            String range = null;
            if (requestData.getHeaders().containsKey("range")) {
                range = requestData.getHeaders().get("range");
            }

            if (requestData.getHeaders().containsKey("Range")) {
                range = requestData.getHeaders().get("Range");
            }
            InputStream fileInputStream = new FileInputStream(path);
            PipedInputStream ins = new PipedInputStream();
            long rangeEndOffset = 0;
            if (!TextUtils.isEmpty(range)) {
                long contentLength = 0;
                // With "bytes=0-499" the start is 0 and the end 499. With "bytes=500-" on a
                // 1000-byte file the end becomes 999. "bytes=0-" leaves the end at 0, so the whole
                // file is sent without a partial status. Non-numeric parts throw and reach the
                // outer catch.
                String[] rangeParts = range.substring(6).split("-");
                long totalLength = file.length();
                long rangeStartOffset = 0;
                if (rangeParts != null && rangeParts.length == 2) {
                    rangeStartOffset = Long.valueOf(rangeParts[0]);
                    rangeEndOffset = Long.valueOf(rangeParts[1]);
                }
                if (rangeParts != null && rangeParts.length == 1) {
                    rangeStartOffset = Long.valueOf(rangeParts[0]);
                    if (rangeStartOffset > 0) {
                        rangeEndOffset = totalLength - 1;
                    }

                }
                if (rangeEndOffset > 0) {
                    // For 500 to 999 on a 1000-byte file, contentLength is 500 and Content-Range
                    // is "bytes 500-999/1000".
                    contentLength = rangeEndOffset - rangeStartOffset + 1;
                    resData.addHeader("Content-Range",
                            StringUtils.format("bytes %s-%s/%s", rangeStartOffset, rangeEndOffset, totalLength));
                    resData.addHeader("Content-Length", StringUtils.format("%s", contentLength));
                    fileInputStream.skip(rangeStartOffset);
                    // The piped pair lets a background thread copy exactly contentLength bytes
                    // into the stream given to the response, whose reader blocks until data
                    // arrives.
                    PipedOutputStream outs = new PipedOutputStream(ins);
                    final long finalcontentLength = contentLength;
                    if (!TextUtils.isEmpty(range)) {
                        new Thread(() -> {
                            long len = 0;
                            int i = 0;
                            // Each ranged request allocates its own 10 MiB buffer.
                            int buffersize = 10 * 1024 * 1024;// 10M
                            byte[] buffer = new byte[buffersize];
                            try {
                                while ((i = fileInputStream.read(buffer, 0, buffersize)) > 0) {
                                    // temppos is the number of bytes still owed. When a read is
                                    // not smaller than it, only those bytes are written and the
                                    // loop ends: with 500 owed, a 1000-byte read writes 500. If
                                    // the file ends first, read returns -1 and the loop stops.
                                    long temppos = finalcontentLength - len;
                                    if (temppos > i) {
                                        outs.write(buffer, 0, i);
                                        len += i;
                                    } else {// lastdata
                                        outs.write(buffer, 0, (int) temppos);
                                        break;
                                    }
                                }
                            } catch (IOException e) {

                            } finally {
                                try {
                                    // Closing the output side signals end of stream to the reader;
                                    // the thread also owns and closes the file stream.
                                    outs.close();
                                } catch (Exception ex) {

                                }
                                try {
                                    fileInputStream.close();
                                } catch (Exception ex) {

                                }
                            }
                        }).start();
                    }
                }

            }
            // With an end offset the reply is 206 with the piped stream; otherwise the file stream
            // is sent from the start with the default status.
            if (rangeEndOffset > 0) {
                resData.setInputStream(ins);
                resData.setHttpCode(CustomHttpCode.PARTIAL_CONTENT);
            } else {
                resData.setInputStream(fileInputStream);
            }
            resData.setType(typeEnum.INPUTSTREAM);
            resData.setMimeType(MimeTypeUtil.getMimeType(path));
            return resData;
        } catch (Exception e) {
            e.printStackTrace();
            return new ResponseError().exportFile();
        }
    }

    public ResponseData importFile(RequestData requestData) {
        final UploadInfo uploadInfo = prepare(requestData);

        String path = uploadInfo.getPath();
        if (!new File(path).exists()) {
            ResponseData resData = new ResponseData();
            BuildErrorMessage.internalError(resData, new Gson());
            return resData;
        }

        // Progress is posted before the media scan starts.
        notifyUI(requestData.getProgressData(), uploadInfo);

        return syncToDevice(path);
    }

    private void notifyUI(ProgressData progressData, UploadInfo uploadInfo) {
        // When the request carries no progress data, a fresh entry marked as from "client" is
        // used.
        if (progressData == null) {
            progressData = new ProgressData();
            progressData.setFrom("client");
        }
        progressData.setType(ProgressDataType.receive);
        progressData.setTaskEnum(TaskEnum.running);
        progressData.setFileName(uploadInfo.getFilename());
        if (!TextUtil.isEmpty(uploadInfo.getPath())) {
            progressData.setPath(uploadInfo.getPath());
        } else {
            // Falls back to folder plus filename when the upload info has no path.
            progressData.setPath(FileUtil.comebine(uploadInfo.getFolder(), uploadInfo.getFilename()));
        }
        // The size reported by the upload is preferred; otherwise the length on disk is used.
        if (uploadInfo.getSize() > 0) {
            progressData.setContentLength(uploadInfo.getSize());
        } else {
            File file = new File(progressData.getPath());
            progressData.setContentLength(file.length());
        }
        // This overwrites the running state set above, so the single post always carries succeed.
        progressData.setTaskEnum(TaskEnum.succeed);
        TransferProgressCacheManager.getInstance().post(progressData);
    }

    private ResponseData syncToDevice(final String path) {
        final Context context = MainApplication.getContext();
        final File scanfile = new File(path);
        final ResponseData responseData = new ResponseData();
        // The latch, with a count of 1, makes this thread wait, with no timeout, until the scan
        // callback has filled responseData.
        final CountDownLatch latch = new CountDownLatch(1);
        new IMBMediaScannerConnectionClient(context, scanfile, null) {
            @Override
            public void onScanFileCompleted(String filepath, Uri paramUri) {
                responseData.setType(typeEnum.JSONSTRING);
                responseData.setMimeType(Mimetype.getInstance().GetMimeType("json"));
                // Uses the path reported by the scanner, not the original argument.
                String json = setUniqueImportResponse(filepath);
                responseData.setJsonString(json);
                // All response fields are set before countDown, so the waiting thread sees a
                // complete response.
                latch.countDown();
            }

        };

        try {
            latch.await();
        } catch (InterruptedException e) {
        }

        return responseData;
    }

    public void deleteFileAndDbRecord(String id, IOperaDb db, String path) {
        // With an empty path nothing is deleted, not even the database record.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        File file = new File(path);
        if (file.exists()) {
            // The device sync runs only when the file existed.
            file.delete();
            new SyncFile().syncToDevice(path);
        }

        // The record is removed whenever db is non-null and id is non-empty, whether or not the
        // file existed.
        if (db != null && !TextUtils.isEmpty(id)) {
            db.delete(id);
        }
    }
}
