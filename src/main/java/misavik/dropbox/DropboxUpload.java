/*
 * Uploads a local file to a Dropbox folder through PartUpload, choosing by size between a single
 * request and a three-stage session. Files under 7340032 bytes go in one POST, with the target
 * path in the Dropbox-API-Arg header. Larger files use the start, append_v2 and finish URLs. A
 * lambda that PartUpload receives sets each part's URL and argument. The method returns null on
 * every path, including after PartUpload runs.
 */
package misavik.dropbox;

import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.PartUpload;
import misavik.basicmodel.UploadRequest;
import misavik.common.ChunckSize;
import misavik.common.IUpload;
import misavik.util.CloudCheckUtil;
import misavik.util.TextUtil;

public class DropboxUpload implements IUpload {

    @Override
    public CloudRespData upload(CloudUserAuth userAuth, UploadRequest uploadRequest,
                                IConsumer<ProgressData> callback) throws IOException {

        if (userAuth == null || TextUtil.isEmpty(userAuth.getAccessToken()) || uploadRequest == null) {
            return null;
        }
        File file = new File(uploadRequest.getSource());
        // A missing or empty source file returns null before any request is made.
        if (!file.exists() || file.length() == 0) {
            return null;
        }
        // chunk is computed for every file but applied only in the large-file branch.
        int chunk = ChunckSize.getUploadChunkSize("dropbox", file.length());
        String data;
        String targetPath = null;
        if (CloudCheckUtil.isCloudRoot(uploadRequest.getTarget())) {
            targetPath = String.format("/%s", uploadRequest.getName());
        } else {
            targetPath = String.format("%s/%s", uploadRequest.getTarget(), uploadRequest.getName());
        }
        // filepath is read only by the finish argument; the small branch converts targetPath again
        // itself.
        String filepath = TextUtil.ZHToUnicode(targetPath);
        if (file.length() < 7340032) {
            //上传小文件
            String url = new DropboxUtil().getUploaSmalldUrl();
            // Small uploads ask for autorename true, while the session commit below sets
            // autorename false.
            data = String.format("{\"path\":\"%s\",\"mode\":\"add\",\"autorename\":true,\"mute\":false}", TextUtil.ZHToUnicode(targetPath));
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", String.format("Bearer %s", userAuth.getAccessToken()));
            headers.put("Dropbox-API-Arg", data);
            headers.put("Content-Type", "application/octet-stream");
            HttpRequestData reqParam = new HttpRequestData();
            reqParam.setId(uploadRequest.getTaskId());
            reqParam.setUrl(url);
            // The body holds the local source path string, not the file bytes.
            reqParam.setBody(uploadRequest.getSource());
            reqParam.setHeaders(headers);
            String method = "POST";
            // The whole file is sent as one part, with both chunk size and total equal to
            // file.length(). The int cast holds because this branch only sees sizes below 7340032.
            new PartUpload().partUpload(uploadRequest, (int) file.length(), file.length(), reqParam, method, callback);
        } else {
            //上传大文件
            String largeUrl = new DropboxUtil().getUploaLargedUrl();
            String startUrl = String.format("%s/start", largeUrl);//上传开始
            String appendUrl = String.format("%s/append_v2", largeUrl);//上传追加
            String finishUrl = String.format("%s/finish", largeUrl);//上传完成

            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", String.format("Bearer %s", userAuth.getAccessToken()));
            headers.put("Content-Type", "application/octet-stream");
            // Chunk size and file size are stored on uploadRequest, which PartUpload receives.
            uploadRequest.setChunkSize(chunk);
            uploadRequest.setFileSize(file.length());
            HttpRequestData reqParam = new HttpRequestData();
            reqParam.setId(uploadRequest.getTaskId());
            reqParam.setUrl(startUrl);
            reqParam.setBody(uploadRequest.getSource());
            reqParam.setHeaders(headers);
            new PartUpload().partUpload(uploadRequest, reqParam, (part) -> {
                // The first part opens the session with close false. Later parts read the session
                // id and offset from part.
                if (part.isFrist()) {
                    part.setAddress(startUrl);
                    part.setApiArg("{\"close\":false}");
                } else if (part.isLast()) {
                    part.setAddress(finishUrl);
                    String apiArg = String.format("{\"cursor\":{\"session_id\":\"%s\",\"offset\":%s},\"commit\":{\"path\":\"%s\",\"mode\":{\".tag\":\"add\"},\"autorename\":false,\"mute\":false}}",
                            part.getSessionId(), part.getOffset(), filepath);
                    part.setApiArg(apiArg);
                } else {
                    part.setAddress(appendUrl);
                    String apiArg = String.format("{\"cursor\":{\"session_id\":\"%s\",\"offset\":%s},\"close\":false}",
                            part.getSessionId(), part.getOffset());
                    part.setApiArg(apiArg);
                }
            }, callback);
        }
        return null;
    }

}
