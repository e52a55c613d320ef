/*
 * Connects app-side callbacks to cloud storage interfaces that the caller passes in on each call,
 * together with the CloudUserAuth to use. The operations are listing, finding a folder by name,
 * fetching user info, creating, reading metadata, deleting, renaming, moving, and transferring
 * file content. The class keeps no state apart from its log tag, so calls are independent and may
 * run at the same time. Most operations run the interface call inside an Observable, copy the
 * result into FileMetaViewData or a result object, and hand it to an IConsumer. A failure reaches
 * that consumer as a null value. The two folder searches use RxJavaUtil.syncRun and page through
 * the listing.
 */
package com.zenrivio.anytrans.cloud;

import com.zenrivio.anytrans.rx.BaseOberver;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.util.encryption.base.TextUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ProgressData;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import misavik.basicmodel.CloudMoveConfig;
import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.DownloadRequest;
import misavik.basicmodel.PageQuery;
import misavik.basicmodel.UploadRequest;
import misavik.common.ICloudCreate;
import misavik.common.ICloudDelete;
import misavik.common.ICloudFileList;
import misavik.common.ICloudFileMeta;
import misavik.common.ICloudMove;
import misavik.common.ICloudRename;
import misavik.common.ICloudUser;
import misavik.common.IDownload;
import misavik.common.IUpload;

/**
 * Wraps the misavik interfaces. Methods built on Observable.create run the call on
 * Schedulers.io() and deliver the result on the Android main thread. An exception thrown inside
 * create reaches onError, and the consumer then receives null instead of an error. download and
 * upload run on the caller's thread.
 */
public class CloudClient {
    /**
     * Used only as the log tag when a delete throws.
     */
    private final static String TAG = CloudClient.class.getName();

    /**
     * Fetches a single page. Any further paging is left to the caller, who reuses the same
     * pageQuery.
     */
    public void pageList(ICloudFileList cloudFileList, CloudUserAuth cloudUserAuth, PageQuery pageQuery
            , IConsumer<List<FileMetaData>> querySult)  {
          // The consumer gets the page list once on success, or null once on failure.
          BaseOberver baseOberver = new BaseOberver<List<FileMetaData>>(){
              @Override
              public void onNext(List<FileMetaData> fileList) {
                  if(querySult!=null){
                      querySult.accept(fileList);
                  }
              }
              @Override
              public void onError(Throwable e) {
                  if(querySult!=null){
                      querySult.accept(null);
                  }
              }
          };
          // pageList may return null. In that case RxJava 3's create emitter turns the null onNext
          // into a NullPointerException, so the consumer also receives null.
          Observable.create(emitter -> {
              try{
                  emitter.onNext(cloudFileList.pageList(cloudUserAuth,pageQuery));
              }
              catch (Exception exception){
                  // Rethrowing inside create sends the wrapped exception to onError rather than to
                  // the caller's thread. Only the original message survives, prefixed with "cloud
                  // file list ex:".
                  throw new Exception("cloud file list ex:" + exception.getMessage());
              }
          }).subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(baseOberver);
    }
    /**
     * Finds the first folder named folderName, starting from a fresh PageQuery with no file id
     * set. The consumer gets null if no folder matches or if any page request throws. The consumer
     * cannot tell these two outcomes apart.
     */
    public void searchRoot(String folderName,ICloudFileList cloudFileList, CloudUserAuth cloudUserAuth
            ,IConsumer<FileMetaData> consumer) {
        RxJavaUtil<FileMetaData> rxJavaUtil=new RxJavaUtil<>();
        rxJavaUtil.syncRun("",(object)->{
            PageQuery pageQuery=new PageQuery();
            // pageList advances the query's next page token; keep paging until it is empty
            while (true) {
                List<FileMetaData> fileList=null;
                try {
                    fileList = cloudFileList.pageList(cloudUserAuth,pageQuery);
                } catch (Exception e) {
                    // A failure on any page ends the whole search. Entries already seen on earlier
                    // pages are discarded.
                    return null;
                }
                if(fileList!=null){
                    for(FileMetaData fileMetaData:fileList){
                        // The name comparison is exact and case-sensitive. A file with the same
                        // name as the folder is skipped, and the search goes on, so a later folder
                        // with that name can still match.
                        if(fileMetaData.getFileName().equals(folderName)){
                            if(fileMetaData.isFolder()){
                                return fileMetaData;
                            }
                        }
                    }
                }
                // The token is checked after the page is scanned. This means the last page is
                // still examined even when it arrives with no next token.
                if(TextUtils.isEmpty(pageQuery.getNextPageToken())){
                    return null;
                }
            }
        },(result)->{
            if(consumer!=null)
                consumer.accept(result);
        });
    }
    /**
     * Works like searchRoot, except the query's file id is set to rootKey before the first page is
     * requested.
     */
    public void searchFolder(String rootKey,String folderName,ICloudFileList cloudFileList, CloudUserAuth cloudUserAuth
            , IConsumer<FileMetaData> consumer) {
        RxJavaUtil<FileMetaData> rxJavaUtil=new RxJavaUtil<>();
        rxJavaUtil.syncRun("",(object)->{
            PageQuery pageQuery=new PageQuery();
            // This value must be set before the loop starts. Every page request reuses this same
            // query object, so all pages share the rootKey scope.
            pageQuery.setFileId(rootKey);
            while (true) {
                List<FileMetaData> fileList=null;
                try {
                    fileList = cloudFileList.pageList(cloudUserAuth,pageQuery);
                } catch (Exception e) {
                    return null;
                }
                if(fileList!=null){
                    for(FileMetaData fileMetaData:fileList){
                        if(fileMetaData.getFileName().equals(folderName)){
                            if(fileMetaData.isFolder()){
                               return fileMetaData;
                            }
                        }
                    }
                }
                if(TextUtils.isEmpty(pageQuery.getNextPageToken())){
                    return null;
                }
            }
        },(result)->{
            if(consumer!=null)
                consumer.accept(result);
        });
    }

    /**
     * Fetches account info for cloudUserAuth. The consumer receives the CloudUser or null, on the
     * main thread.
     */
    public void cloudUser(ICloudUser cloudUser,CloudUserAuth cloudUserAuth,IConsumer<CloudUser> cloudUserIConsumer) {
        BaseOberver baseOberver = new BaseOberver<CloudUser>(){
            @Override
            public void onNext(CloudUser cloudUserInfo) {
                if(cloudUserIConsumer!=null){
                    cloudUserIConsumer.accept(cloudUserInfo);
                }
            }
            @Override
            public void onError(Throwable e) {
                if(cloudUserIConsumer!=null){
                    cloudUserIConsumer.accept(null);
                }
            }
        };
        Observable.create(emitter -> {
            try{
                emitter.onNext(cloudUser.cloudUser(cloudUserAuth));
            }
            catch (Exception exception){
                throw new Exception("cloud user info ex:" + exception.getMessage());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseOberver);
    }
    /**
     * Progress is reported through consumer by the IDownload implementation. An IOException is
     * printed and swallowed, so the caller gets no failure signal apart from what the consumer may
     * have seen. Other exceptions are not caught and propagate to the caller.
     */
    public void download(IDownload download, CloudUserAuth cloudUserAuth, DownloadRequest downloadRequest
            , IConsumer<ProgressData> consumer)  {
        try{
            download.download(cloudUserAuth,downloadRequest,consumer);
        }
        catch (IOException exception){
            exception.printStackTrace();
        }

    }
    /**
     * Returns null when the download throws IOException. A non-null stream is returned as is, so
     * closing it falls to the caller.
     */
    public InputStream  download(IDownload download, CloudUserAuth cloudUserAuth, DownloadRequest downloadRequest)  {
        try{
            return download.download(cloudUserAuth,downloadRequest);
        }
        catch (IOException exception){
            exception.printStackTrace();
        }
        return null;
    }
    /**
     * Returns the upload response, or null if the upload throws any Exception. Callers must
     * null-check before reading isSuccess.
     */
    public CloudRespData upload(IUpload upload, CloudUserAuth cloudUserAuth, UploadRequest uploadRequest
            , IConsumer<ProgressData> consumer)  {
        CloudRespData cloudRespData=null;
        try{
            cloudRespData=upload.upload(cloudUserAuth,uploadRequest,consumer);
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return cloudRespData;
    }

    /**
     * The consumer gets a new FileMetaViewData built from the server's FileMetaData, or null on
     * failure.
     */
    public void createFolder(ICloudCreate cloudCreate, CloudUserAuth cloudUserAuth, String folderName, String parentId
            , IConsumer<FileMetaViewData> createResult) {
        BaseOberver baseOberver = new BaseOberver<FileMetaViewData>(){
            @Override
            public void onNext(FileMetaViewData createdFolder) {
                if(createResult!=null){
                    createResult.accept(createdFolder);
                }
            }
            @Override
            public void onError(Throwable e) {
                if(createResult!=null){
                    createResult.accept(null);
                }
            }
        };
        Observable.create(emitter -> {
            try{
                CloudRespData cloudRespData= cloudCreate.createFolder(cloudUserAuth,folderName,parentId);
                // A response that is not successful is turned into an exception, so it takes the
                // same onError path as a thrown call. Its body is kept in the message.
                if(!cloudRespData.isSuccess()){
                    throw new Exception("create folder ex:" + cloudRespData.getBody());
                }
                if(cloudRespData.isSuccess()){
                    FileMetaData fileMetaData=cloudRespData.getFileMetaData();
                    // A successful response still counts as a failure when it carries no metadata.
                    // Without metadata there is no file id to copy.
                    if(fileMetaData==null){
                        throw new Exception("create folder ex:" );
                    }
                    // Only parent id, file id, folder flag, name and create time are copied. Any
                    // other fields of the view object keep their defaults.
                    FileMetaViewData fileMetaViewData = new FileMetaViewData();
                    fileMetaViewData.setParentId(fileMetaData.getParentId());
                    fileMetaViewData.setFileId(fileMetaData.getFileId());
                    fileMetaViewData.setFolder(fileMetaData.isFolder());
                    fileMetaViewData.setName(fileMetaData.getFileName());
                    fileMetaViewData.setCreateTime(fileMetaData.getCreateTime());
                    emitter.onNext(fileMetaViewData);
                }
            }
            catch (Exception exception){
                System.out.printf("ex:"+exception.getMessage());
                // This second wrap nests the messages. A non-success response with body "B" ends
                // up as "create folder info ex:create folder ex:B".
                throw new Exception("create folder info ex:" + exception.getMessage());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseOberver);
    }
    /**
     * Passes parentId, fileId and isFolder straight through to getFileMetaData. The consumer gets
     * the result, or null.
     */
    public void getMetaData(ICloudFileMeta cloudFileMeta, CloudUserAuth cloudUserAuth,String parentId,String fileId,boolean isFolder
            ,IConsumer<FileMetaData> metaDataResult){
        BaseOberver baseOberver = new BaseOberver<FileMetaData>(){
            @Override
            public void onNext(FileMetaData data) {
                if(metaDataResult!=null)
                    metaDataResult.accept(data);
            }
            @Override
            public void onError(Throwable e) {
                if(metaDataResult!=null){
                    metaDataResult.accept(null);
                }
            }
        };
        Observable.create(emitter -> {
            // There is no try block here. A thrown exception goes directly to onError, and a null
            // return fails through RxJava's null check, so the consumer receives null in both
            // cases.
            emitter.onNext(cloudFileMeta.getFileMetaData(cloudUserAuth,parentId,fileId,isFolder));
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseOberver);
    }
    /**
     * Deletes files one at a time, in list order. Each success is reported to
     * deleteResultIConsumer. delComplete is called with null only if every delete succeeded.
     */
    public void delete(ICloudDelete cloudDelete, CloudUserAuth cloudUserAuth, List<FileMetaViewData> files
            , IConsumer<FileMetaViewData> deleteResultIConsumer, IConsumer<DeleteResult> delComplete) {
        BaseOberver baseOberver = new BaseOberver<FileMetaViewData>(){
            @Override
            public void onNext(FileMetaViewData data) {
                if(deleteResultIConsumer!=null){
                    deleteResultIConsumer.accept(data);
                }
            }
            @Override
            public void onError(Throwable e) {
                // After the first failure the consumer gets null once. Later successes are not
                // delivered, because the emitter is already terminated.
                if(deleteResultIConsumer!=null){
                    deleteResultIConsumer.accept(null);
                }
            }
            @Override
            public void onComplete() {
                // The call to the base observer's completion handling comes before delComplete is
                // notified.
                super.onComplete();
                if(delComplete!=null){
                    delComplete.accept(null);
                }
            }
        };
        Observable.create(emitter -> {
             // The loop does not stop after a failure. The remaining files are still sent to
             // cloudDelete, but their results are dropped by the terminated emitter.
             for(FileMetaViewData fileMetaViewData:files){
                 try {
                     CloudRespData respData= cloudDelete.delete(cloudUserAuth,fileMetaViewData.getFileId(),fileMetaViewData.isFolder());
                     if(respData.isSuccess()){
                         emitter.onNext(fileMetaViewData);
                     }
                     else {
                         // tryOnError delivers only the first failure. Later ones are discarded
                         // without being raised as undeliverable errors.
                         emitter.tryOnError(new Throwable(respData.getBody()));
                     }
                 }
                 catch (Exception e) {
                     emitter.tryOnError(e);
                     LogMessagerUtil.logDebug(TAG,e.getMessage());
                 }
            }
            // Once the emitter has terminated through an error, this onComplete is ignored, so
            // delComplete does not run.
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseOberver);
    }
    /**
     * Renames fileMetaViewData in place and emits that same instance. On failure the consumer gets
     * null, and the object is left unmodified only if the failure came before the setters ran.
     */
    public void rename(ICloudRename cloudRename, CloudUserAuth cloudUserAuth,FileMetaViewData fileMetaViewData,String newName
            ,IConsumer<FileMetaViewData> renameResult) {
        BaseOberver baseOberver = new BaseOberver<FileMetaViewData>(){
            @Override
            public void onNext(FileMetaViewData fileMetaViewData) {
                if(renameResult!=null){
                    renameResult.accept(fileMetaViewData);
                }
            }
            @Override
            public void onError(Throwable e) {
                if(renameResult!=null){
                    renameResult.accept(null);
                }
            }
        };
        Observable.create(emitter -> {
            try{
                // The file id and folder flag are read from the view object before any of its
                // fields are overwritten below.
                CloudRespData cloudRespData= cloudRename.rename(cloudUserAuth,fileMetaViewData.getFileId(),newName,fileMetaViewData.isFolder());
                if(!cloudRespData.isSuccess()){
                    throw new Exception("rename ex:" + cloudRespData.getBody());
                }
                if(cloudRespData.isSuccess()){
                    FileMetaData fileMetaData=cloudRespData.getFileMetaData();
                    if(fileMetaData==null){
                        throw new Exception("create folder ex:" );
                    }
                    // These setters run on the io thread and modify the caller's object, possibly
                    // before the main-thread callback fires.
                    fileMetaViewData.setParentId(fileMetaData.getParentId());
                    fileMetaViewData.setFileId(fileMetaData.getFileId());
                    fileMetaViewData.setFolder(fileMetaData.isFolder());
                    fileMetaViewData.setName(fileMetaData.getFileName());
                    fileMetaViewData.setCreateTime(fileMetaData.getCreateTime());
                    emitter.onNext(fileMetaViewData);
                }
            }
            catch (Exception exception){
                System.out.printf("ex:"+exception.getMessage());
                throw new Exception("create folder info ex:" + exception.getMessage());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseOberver);
    }
    /**
     * Moves each file to newFolderId and reports a single MoveResult that gives the requested and
     * succeeded counts.
     */
    public void move(ICloudMove cloudMove, CloudUserAuth cloudUserAuth, List<FileMetaViewData> oldFiles,String newFolderId
            ,IConsumer<MoveResult> moveResultConsumer){
        BaseOberver baseOberver = new BaseOberver<MoveResult>(){
            @Override
            public void onNext(MoveResult result) {
                if(moveResultConsumer!=null){
                    moveResultConsumer.accept(result);
                }
            }
            @Override
            public void onError(Throwable e) {
                if(moveResultConsumer!=null){
                    moveResultConsumer.accept(null);
                }
            }
        };
        Observable.create(emitter -> {
            try{
                MoveResult moveResult=new MoveResult();
                // requestCount is the list size. For example, with three files where the second
                // gets a non-success response, the result is request count 3, success count 2, and
                // a list holding the first and third files.
                moveResult.setRequestCount(oldFiles.size());
                int successCount=0;
                List<FileMetaViewData> movedFiles=new ArrayList<>();
                for(FileMetaViewData file:oldFiles){
                    // Each file gets its own config. The from-parent is taken from the view
                    // object's parentId, which the caller must have filled in.
                    CloudMoveConfig moveConfig=new CloudMoveConfig();
                    moveConfig.setFileId(file.getFileId());
                    moveConfig.setFileName(file.getName());
                    moveConfig.setFromParantId(file.getParentId());
                    moveConfig.setToParentId(newFolderId);
                    CloudRespData cloudRespData= cloudMove.move(cloudUserAuth,moveConfig);
                    // A move counts as a success only when the response is non-null, reports
                    // success, and includes metadata.
                    if(cloudRespData!=null&&cloudRespData.isSuccess()){
                            if(cloudRespData.getFileMetaData()!=null){
                                // The original view objects are recorded as they are. Their
                                // parentId is not updated to newFolderId.
                                movedFiles.add(file);
                                successCount++;
                            }
                    }
                }
                moveResult.setSuccessCount(successCount);
                moveResult.setFileMetaList(movedFiles);
                emitter.onNext(moveResult);
            }
            catch (Exception exception){
                System.out.printf("ex:"+exception.getMessage());
                // If any single move throws, the whole batch fails. The consumer gets null instead
                // of a partial MoveResult, even though earlier moves may already have been
                // applied.
                throw new Exception("move folder info ex:" + exception.getMessage());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseOberver);
    }
}
