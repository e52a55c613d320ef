package misavik.basicmodel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.commonsharelib.RegisterCenter;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.FixData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.CancellationException;

import misavik.bean.box.BoxPart;
import misavik.bean.dropbox.DropboxSession;
import misavik.box.BoxuploadPart;
import misavik.util.Base64;
import misavik.util.TextUtil;

public class PartUpload {
    /**
     * Used for both the connect and the read timeout of the pCloud upload, in milliseconds:
     * 100,000,000 ms is about 27.8 hours.
     */
    private final static int TIME_OUT = 100000000;

    /**
     * 分片上传
     */
    public HttpResponseData partUpload(UploadRequest request, int chunkSize, long filesize, HttpRequestData data, String method, IConsumer<ProgressData> progressChunkCallback) throws IOException {
        // Holds the response of the last chunk sent, which is what the caller gets back.
        HttpResponseData cloudData = null;
        InputStream input = null;
        int status = 1; // 1 成功，-1 取消，0 失败
        String memberId = data.getId();
        ProgressData progressData = new ProgressData();
        progressData.setFrom("cloudupload");
        progressData.setContentLength(filesize);
        progressData.setFileName(request.getName());
        progressData.setMemberId(memberId);
        byte[] buffe = new byte[chunkSize];
        try {
            input = new FileInputStream(request.getSource());
            long index = 0;
            while (true) {
                int readSize = input.read(buffe, 0, chunkSize);
                // End of file counts as success unless the last reply is an error status; an
                // empty file sends nothing, reports succeed and returns null.
                if (readSize <= 0) {
                    status = cloudData == null || cloudData.getCode() < 400 ? 1 : 0;
                    break;
                }
                // Checked after each read and before sending, so a stop request ends the loop
                // between chunks with status cancel.
                if (!RegisterCenter.getInstance().isRegistered(memberId)) {
                    status = -1;
                    break;
                }
                // The range end is inclusive, e.g. a 4096-byte chunk at index 0 gives "bytes
                // 0-4095/filesize".
                String val = String.format("bytes %s-%s/%s", index, index + readSize - 1, filesize);
                data.getHeaders().put("Content-Range", val);
                if ("box".equals(request.getCloudType())) {
                    // Only box gets an explicit Content-Length here.
                    data.getHeaders().put("Content-Length", String.valueOf(readSize));
                }
                // A full read sends the shared buffer as is; a short read, normally the last, is
                // copied so only readSize bytes go out.
                if (chunkSize == readSize) {
                    cloudData = HttpClient.getInstance().postPart(method, data, buffe, progressData);
                } else {
                    byte[] lastChunk = new byte[readSize];
                    System.arraycopy(buffe, 0, lastChunk, 0, readSize);
                    cloudData = HttpClient.getInstance().postPart(method, data, lastChunk, progressData);
                }
                index += readSize;
                progressData.setCurrentSize(index);
                if (progressChunkCallback != null) {
                    progressChunkCallback.accept(progressData);
                }
            }
        } catch (CancellationException e) {
            status = -1;
            // A cancelled upload reports zero bytes done.
            progressData.setCurrentSize(0);
            e.printStackTrace();
        } catch (Exception e) {
            status = 0;
            e.printStackTrace();
        } finally {
            if (input != null) {
                input.close();
            }
            if (progressChunkCallback != null) {
                if (status == -1) {
                    progressData.setTaskEnum(TaskEnum.cancel);
                } else {
                    if (status == 1) {
                        progressData.setTaskEnum(TaskEnum.succeed);
                    } else {
                        progressData.setTaskEnum(TaskEnum.failed);
                    }
                }
                progressChunkCallback.accept(progressData);
            }
        }
        return cloudData;
    }

    /**
     * dropbox分片上传
     *
     * @param data     请求的内容
     * @param callback 回调
     */
    public HttpResponseData partUpload(UploadRequest request, HttpRequestData data, IConsumer<FixData> consumer, IConsumer<ProgressData> callback) throws IOException {
        HttpResponseData returnData = null;
        InputStream input = null;
        int status = 1; // 1 成功，-1 取消，0 失败
        String memberId = data.getId();
        ProgressData progressData = new ProgressData();
        progressData.setFrom("cloudupload");
        progressData.setContentLength(request.getFileSize());
        progressData.setFileName(request.getName());
        progressData.setMemberId(memberId);
        byte[] buffe = new byte[request.getChunkSize()];
        // Chunk count rounded up, e.g. 10 MB in 4 MB chunks gives 2 whole chunks plus 1 for the 2
        // MB remainder, so 3, and the last has number 2.
        int blockSize = (int) (request.getFileSize() / request.getChunkSize());
        if ((int) (request.getFileSize() % request.getChunkSize()) != 0) {
            blockSize++;
        }
        try {
            input = new FileInputStream(request.getSource());
            long index = 0;
            int number = 0;
            FixData fixData=new FixData();
            while (true) {
                int readSize = input.read(buffe, 0, request.getChunkSize());
                if (readSize <= 0) {
                    status = 1;
                    break;
                }
                if (!RegisterCenter.getInstance().isRegistered(memberId)) {
                    status = -1;
                    break;
                }
                // The first chunk is flagged first and chunk blockSize - 1 is flagged last; a file
                // of one chunk takes the first branch, so its only chunk is marked first and not
                // last.
                if (number == 0) {
                    fixData.setFrist(true);
                    fixData.setLast(false);
                } else if (number == blockSize - 1) {
                    fixData.setFrist(false);
                    fixData.setLast(true);
                } else {
                    fixData.setFrist(false);
                    fixData.setLast(false);
                }
                // The consumer builds the API arg and address from the flags, offset and session
                // id, so it must run after the flags are set and before the headers are filled.
                consumer.accept(fixData);
                data.getHeaders().put("Dropbox-API-Arg", fixData.getApiArg());
                data.getHeaders().put("Content-Length", String.valueOf(readSize));
                data.setUrl(fixData.getAddress());
                if (request.getChunkSize() == readSize) {
                    returnData = HttpClient.getInstance().postPart(data.getMethod(), data, buffe, progressData);
                } else {
                    byte[] lastChunk = new byte[readSize];
                    System.arraycopy(buffe, 0, lastChunk, 0, readSize);
                    returnData = HttpClient.getInstance().postPart(data.getMethod(), data, lastChunk, progressData);
                }
                index += readSize;
                number++;
                // The offset is the running byte total, so the next chunk's arg starts where this
                // one ended.
                fixData.setOffset(index);
                // Only the first chunk's response carries the session id, and every later chunk
                // relies on it being stored here.
                if (!TextUtil.isEmpty(returnData.getBody()) && fixData.isFrist()) {
                    fixData.setSessionId(((DropboxSession) new Gson().fromJson(returnData.getBody(), new TypeToken<DropboxSession>() {
                    }.getType())).getSession());
                }
                progressData.setCurrentSize(index);
                if (callback != null) {
                    callback.accept(progressData);
                }
            }
        } catch (Exception e) {
            status = 0;
            e.printStackTrace();
        } finally {
            if (input != null) {
                input.close();
            }
            if (callback != null) {
                if (status == -1) {
                    progressData.setTaskEnum(TaskEnum.cancel);
                } else {
                    if (status == 1) {
                        progressData.setTaskEnum(TaskEnum.succeed);
                    } else {
                        progressData.setTaskEnum(TaskEnum.failed);
                    }
                }
                callback.accept(progressData);
            }
        }
        return returnData;
    }

    /**
     * 整体式表单上传，带进度回调
     *
     * @param data     请求的内容
     * @param callback 回调
     */
    public HttpResponseData partFormUpload(UploadRequest request, HttpRequestData data, IConsumer<ProgressData> callback) throws IOException {
        String memberId = data.getId();
        ProgressData progressData = new ProgressData();
        progressData.setFrom("cloudupload");
        progressData.setContentLength(request.getFileSize());
        progressData.setFileName(request.getName());
        progressData.setMemberId(memberId);
        HttpResponseData returnData = null;
        // Set to 1 before the post, so an exception thrown by the post resets it to failure in the
        // catch, as does an error status in the reply.
        int status = 0; // 1 成功，-1 取消，0 失败
        try {
            // The whole body goes out in one request, so the stop check runs only once, before
            // sending.
            if (RegisterCenter.getInstance().isRegistered(memberId)) {
                status = 1;
                returnData = HttpClient.getInstance().postByteForm(data, progressData);
                if (returnData.getCode() >= 300) {
                    status = 0;
                }
            } else {
                status = -1;
            }
        } catch (CancellationException e) {
            status = -1;
            progressData.setCurrentSize(0);
            e.printStackTrace();
        } catch (Exception e) {
            status = 0;
            e.printStackTrace();
        }
        if (callback != null) {
            if (status == -1) {
                progressData.setTaskEnum(TaskEnum.cancel);
            } else {
                if (status == 1) {
                    progressData.setTaskEnum(TaskEnum.succeed);
                } else {
                    progressData.setTaskEnum(TaskEnum.failed);
                }
            }
            callback.accept(progressData);
        }
        return returnData;
    }

    //pcloud 特殊处理上传接口
    public HttpResponseData partPcloudUpload(UploadRequest request, HttpRequestData httpRequestData, IConsumer<ProgressData> callback) throws IOException {
        HttpResponseData returnData = null;
        File file = new File(request.getSource());
        // A missing or empty file returns at once, with no callback.
        if (!file.exists() || file.length() == 0) {
            return returnData;
        }
        String memberId = httpRequestData.getId();
        ProgressData progress = new ProgressData();
        progress.setFrom("cloudupload");
        progress.setContentLength(file.length());
        progress.setFileName(request.getName());
        progress.setMemberId(memberId);
        URL url = new URL(httpRequestData.getUrl());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        InputStream in = new FileInputStream(file);
        String boundary = UUID.randomUUID().toString();
        int status = 0; // 1 成功，-1 取消
        try {
            // multipart 表单：先写 folderid 字段，再写文件内容
            String beginBoundary = String.format("--%s\r\n", boundary);
            String folderIdPart = "Content-Type: text/plain; charset=utf-8\r\nContent-Disposition: form-data; name=\"folderid\"\r\n\r\n" + request.getTarget() + "\r\n";
            String partBoundary = String.format("--%s\r\n", boundary);
            String filePartHeader = "Content-Disposition: form-data; name=\"file\"; filename=\"" + request.getName() + "\"\r\n\r\n";
            StringBuilder formHeader = new StringBuilder();
            formHeader.append(beginBoundary);
            formHeader.append(folderIdPart);
            formHeader.append(partBoundary);
            formHeader.append(filePartHeader);
            byte[] boundaryBytes = formHeader.toString().getBytes("UTF-8");
            byte[] end_data = String.format("\r\n--%s--\r\n", boundary).getBytes("UTF-8");
            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            conn.setDoInput(true); // 允许输入流
            conn.setDoOutput(true); // 允许输出流
            conn.setUseCaches(false); // 不允许使用缓存
            conn.setRequestMethod("POST"); // 请求方式
            conn.setRequestProperty("Authorization", String.format("Bearer %s", httpRequestData.getToken()));
            // The quotes wrap the boundary parameter in the header and are not part of the
            // boundary itself, so the body uses it unquoted.
            conn.setRequestProperty("Content-Type", String.format("multipart/form-data; boundary=\"%s\"", boundary));
            OutputStream out = conn.getOutputStream();
            DataOutputStream ds = new DataOutputStream(out);
            ds.write(boundaryBytes);
            int len;
            // The file is streamed in 1 MiB reads, with progress reported after each write.
            int bufferSize = 1048576; // 读取粒度1M
            byte[] bufferOut = new byte[bufferSize];
            long offset = 0;
            // 写入文件
            while ((len = in.read(bufferOut)) > 0) {
                ds.write(bufferOut, 0, len);
                offset += len;
                progress.setTaskEnum(TaskEnum.running);
                progress.setType(ProgressDataType.send);
                progress.setCurrentSize(offset);
                if (callback != null) {
                    callback.accept(progress);
                }
            }
            ds.write(end_data);
            ds.flush();
            // 发送请求并获取响应码
            int responseCode = conn.getResponseCode();
            status = responseCode >= 200 && responseCode < 300 ? 1 : 0;
        } catch (MalformedURLException e) {
            status = -1;
            e.printStackTrace();
            progress.setCurrentSize(0);
        } catch (UnsupportedEncodingException e) {
            status = -1;
            e.printStackTrace();
            progress.setCurrentSize(0);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            in.close();
        }
        if (callback != null) {
            if (status == -1) {
                progress.setTaskEnum(TaskEnum.cancel);
            } else {
                if (status == 1) {
                    progress.setTaskEnum(TaskEnum.succeed);
                } else {
                    progress.setTaskEnum(TaskEnum.failed);
                }
            }
            callback.accept(progress);
        }
        // Nothing assigns returnData here, so every path returns null and the outcome reaches the
        // caller only through the callback.
        return returnData;
    }

    //box 特殊处理分片上传
    public HttpResponseData partBoxUpload(UploadRequest request, HttpRequestData data, IConsumer<BoxuploadPart> boxPartCallback, IConsumer<ProgressData> progressChunkCallback) throws IOException {
        HttpResponseData returnData = null;
        int status = 1; // 1 成功，-1 取消，0 失败
        String memberId = data.getId();
        ProgressData progressData = new ProgressData();
        progressData.setFrom("cloudupload");
        // Here the total size and the chunk size come from data, not from request.
        progressData.setContentLength(data.getFileSize());
        progressData.setFileName(request.getName());
        progressData.setMemberId(memberId);
        byte[] buffe = new byte[data.getChunkSize()];
        String method = data.getMethod();
        InputStream in = null;
        try {
            in = new FileInputStream(request.getSource());
            long index = 0; //开始位置
            while (true) {
                int readSize = in.read(buffe, 0, data.getChunkSize()); //一次读取的大小
                if (readSize <= 0) {//读取完毕
                    break;
                }
                if (!RegisterCenter.getInstance().isRegistered(memberId)) {
                    status = -1;
                    break;
                }
                String val = String.format("bytes %s-%s/%s", index, index + readSize - 1, data.getFileSize());
                data.getHeaders().put("Content-Range", val);
                data.getHeaders().put("Content-Length", String.valueOf(readSize));
                // Digest is the Base64 SHA-1 of exactly this chunk's bytes, so the buffer is
                // trimmed to readSize first.
                data.getHeaders().put("Digest", sha1Encryption(Arrays.copyOf(buffe, readSize)));
                if (data.getChunkSize() == readSize) {
                    returnData = HttpClient.getInstance().postPart(method, data, buffe, progressData);
                } else {
                    byte[] lastChunk = new byte[readSize];
                    System.arraycopy(buffe, 0, lastChunk, 0, readSize);
                    returnData = HttpClient.getInstance().postPart(method, data, lastChunk, progressData);
                }
                // A null response marks failure and ends the loop, since later ranges would no
                // longer match the data sent.
                if (returnData == null) {
                    status = 0;
                    break;
                }
                // Only a 200 advances index and passes the uploaded part to boxPartCallback; any
                // other code marks failure and the loop goes on reading.
                if (returnData.getCode() == 200) {
                    BoxPart boxPart = new Gson().fromJson(returnData.getBody(), new TypeToken<BoxPart>() {
                    }.getType());
                    if (boxPartCallback != null) {
                        boxPartCallback.accept(boxPart.getPart());
                    }
                    index += readSize;
                    progressData.setCurrentSize(index);

                    if (progressChunkCallback != null) {
                        progressChunkCallback.accept(progressData);
                    }
                } else {
                    status = 0;
                }
            }
        } catch (CancellationException e) {
            status = -1;
            progressData.setCurrentSize(0);
            e.printStackTrace();
        } catch (Exception e) {
            status = 0;
            e.printStackTrace();
        } finally {
            if (in != null) {
                in.close();
            }
            if (progressChunkCallback != null) {
                if (status == -1) {
                    progressData.setTaskEnum(TaskEnum.cancel);
                } else {
                    if (status == 1) {
                        progressData.setTaskEnum(TaskEnum.succeed);
                    } else {
                        progressData.setTaskEnum(TaskEnum.failed);
                    }
                }
                progressChunkCallback.accept(progressData);
            }
        }
        return returnData;
    }

    public static String ecode(byte[] binaryData) {
        return Base64.encodeToString(binaryData, Base64.NO_WRAP);
    }

    /**
     * Every Java platform must provide SHA-1, so the catch is not expected to run.
     */
    public static String sha1Encryption(byte[] data) {
        byte[] sha1Data = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(data);
            sha1Data = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ecode(sha1Data);
    }

    /**
     * The same digest as sha1Encryption(byte[]) of all the stream's bytes, read 64 KiB at a time,
     * so a large file is never held in memory. Closes the stream.
     */
    public static String sha1Encryption(InputStream in) throws IOException {
        byte[] sha1Data = null;
        try (InputStream input = in) {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = input.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            sha1Data = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ecode(sha1Data);
    }

    /**
     * Lower-case hex, two characters per byte: b & 0xff turns a byte of -1 into 255, giving "ff",
     * and 10 is padded to "0a".
     */
    private static String byteToHex(byte[] by) {
        String sha1 = "";
        for (byte b : by) {
            String hex = Integer.toHexString(b & 0xff);
            if (hex.length() == 1) {
                sha1 += "0" + hex;
            } else {
                sha1 += hex;
            }
        }
        return sha1;
    }
}
