/*
 * Records which screens a user visits during one app session into a JSON file and uploads it. Each
 * session's file sits in the "record" folder of the external cache directory, named after the
 * start timestamp. APP_START first uploads files left by earlier sessions, then creates the new
 * file; enter appends a log with a start time; leave fills in the duration of the matching open
 * log; APP_STOP removes logs still at zero duration, saves, uploads, and deletes the file on
 * success. Nothing is recorded unless the user is logged in and the language is not "zh".
 */
package com.zenrivio.anytrans.usagerecord;

import android.os.Build;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.GenerateUniqueId;
import com.zenrivio.anytrans.util.TimeUtil;
import com.zenrivio.anytrans.view.checkversion.CheckVersion;
import com.zenrivio.anytrans.view.login.LoginManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import welbezo.bean.RecordData;
import welbezo.bean.RecordItemData;
import welbezo.bean.RecordPath;
import welbezo.record.UploadRecord;

public class RecordUtils {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile RecordUtils defaultInstance;

    /**
     * Only APP_STOP reports to this callback, either with the upload result or with false when
     * recording is skipped.
     */
    private CallBack callBack;

    /**
     * 记录开始时间
     */
    private long startRecordTime;

    /**
     * 类名对应的页面标题
     *
     */
    private Map<String, String> classToTitle;

    /**
     * Keys are Class.getSimpleName() values; record() falls back to the simple name itself for
     * classes missing from this map.
     */
    private RecordUtils(){
        classToTitle = new HashMap<>();
        classToTitle.put("MainActivity","首页Activity");
        classToTitle.put("LaunchActivity","引导页");
        classToTitle.put("AboutActivity","关于页");
        classToTitle.put("PhotoAlbumActivity","照片文件夹页");
        classToTitle.put("PhotoAlbumDetailActivity","照片详细页");
        classToTitle.put("ImageActivity","照片预览页");
        classToTitle.put("AudioActivity","本地歌曲列表页");
        classToTitle.put("AudioCategoryActivity","本地歌曲分类页");
        classToTitle.put("AudioAlbumActivity","本地歌曲专辑(歌手)分类页");
        classToTitle.put("PlayAudioActivity","歌曲播放页");
        classToTitle.put("VideoActivity","本地视频列表页");
        classToTitle.put("PlayVideoActivity","视频播放页");
        classToTitle.put("DocumentActivity","文档分类页");
        classToTitle.put("DocumentDetailActivity","文档详细列表页");
        classToTitle.put("ApkActivity","应用列表页");
        classToTitle.put("FilesActivity","文件管理页");
        classToTitle.put("ExploreFragment","首页本地Fragment");
        classToTitle.put("FileCopyTargetActivity","本地文件复制到页");
        classToTitle.put("FileMoveTargetActivity","本地文件移动到页");
        classToTitle.put("ContactActivity","联系人列表页");
        classToTitle.put("VideoWebViewActivity","云盘视频页");
        classToTitle.put("CloudActivity","云盘列表页");
        classToTitle.put("CloudAddActivity","添加云盘页");
        classToTitle.put("CloudProgressActivity","云盘上传下载进度页");
        classToTitle.put("CloudFragment","首页云盘Fragment");
        classToTitle.put("CloudMoveTargetActivity","云盘文件移动到页");
        classToTitle.put("CloudUploadTargetActivity","上传并选择云盘文件夹页");
        classToTitle.put("SelectCloudActivity","选择云盘账户页");
        classToTitle.put("TransferFromCloudActivity","发送云盘文件页");
        classToTitle.put("TransferSelectContentActivity","选择文件发送页");
        classToTitle.put("TransferApkActivity","选择APP发送页");
        classToTitle.put("TransferAudioActivity","选择歌曲发送页");
        classToTitle.put("TransferAudioAlbumActivity","选择歌曲专辑(歌手)发送页");
        classToTitle.put("TransferAudioCategoryActivity","选择歌曲分类发送页");
        classToTitle.put("TransferDocumentActivity","选择文档分类发送页");
        classToTitle.put("TransferDocumentDetailActivity","选择文档详细发送页");
        classToTitle.put("TransferFilesActivity","选择文件发送页");
        classToTitle.put("TransferPhotoAlbumActivity","选择照片文件夹发送页");
        classToTitle.put("TransferPhotoAlbumDetailActivity","选择照片详细发送页");
        classToTitle.put("TransferVideoActivity","选择视频发送页");
        classToTitle.put("TransferContactActivity","选择联系人发送页");
        classToTitle.put("UploadSelectContentActivity","云盘从本地选择文件上传页");
        classToTitle.put("PhoneTransferDetailActivity","手机互传页");
        classToTitle.put("PhoneTransferGroupActivity","手机互传分组页");
        classToTitle.put("ClientWebTransferActivity","客户端Web端传输页");
        classToTitle.put("OnlineDevicesActivity","在线设备页");
        classToTitle.put("PhoneTransferFragment","首页Fragment");
        classToTitle.put("ConnectingActivity","设备连接中页");
        classToTitle.put("ConnectingRadarActivity","雷达设备连接中页");
        classToTitle.put("MyQrActivity","展示我的二维码页");
        classToTitle.put("FindNewPhotoActivity","发现新照片页");
        classToTitle.put("NewPhotoDetailActivity","新照片展开页");
        classToTitle.put("SelectBackUpCloudActivity","选择备份的云盘页");
        classToTitle.put("BindingAccountActivity","绑定账号页");
        classToTitle.put("DeBindingAccountActivity","解除绑定页");
        classToTitle.put("ForgetPasswordActivity","忘记密码页");
        classToTitle.put("LoginRegisterActivity","登录注册页");
        classToTitle.put("ModifyCountryActivity","修改国家页");
        classToTitle.put("ModifyEmail","修改邮箱页");
        classToTitle.put("ModifyNickNameActivity","修改昵称页");
        classToTitle.put("ModifyPasswordActivity","修改密码页");
        classToTitle.put("PersonalInforActivity","个人信息页");
        classToTitle.put("SetPasswordActivity","设置密码页");
        classToTitle.put("SettingsActivity","设置页");
        classToTitle.put("ThirdSharingActivity","选择备份的云盘页");
    }

    /**
     * Checks once without the lock and again inside it, so only the first caller to get the lock
     * creates the instance.
     */
    public static RecordUtils getInstance(){
        if(defaultInstance==null){
            synchronized (RecordUtils.class){
                if(defaultInstance==null){
                    defaultInstance=new RecordUtils();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * 开启记录
     *
     */
    public void record(RecordMode mode, Class<?>... c) {
        // When recording is off, APP_STOP still calls exit(false) so the caller can finish
        // exiting; the other modes just return.
        if(!LoginManager.getInstance().isLoginState() || "zh".equals(CheckVersion.getLang())){
            if (callBack != null){
                if (mode == RecordMode.APP_STOP) {
                    callBack.exit(false);
                }
            }
            return;
        }
        String cache = FileUtil.getExternalCacheDir(MainApplication.getContext());
        RecordItemData item = new RecordItemData();
        // One class means a page event, two classes skip the title and go on to the mode checks,
        // and any other count returns early.
        if (c.length == 1){//页面切换
            String title = classToTitle.get(c[0].getSimpleName());
            item.setTitle(title == null ? c[0].getSimpleName():title);
            // Only the start time is set here; the item is appended to the file by the common code
            // at the end of the method.
            if (mode == RecordMode.enter){//记录进入
                item.setStartTime(TimeUtil.getUserTime(System.currentTimeMillis()));
            }else if(mode == RecordMode.leave){//记录离开
                //查找存储并计算时间
                RecordData re = FastTransJson.fromToJson(FileUtil.getFile(cache + "/record/RECORD_" + startRecordTime + ".json"), RecordData.class);
                // The first log with this title whose duration is still zero counts as the open
                // visit, so nested visits to one page close in the order they were opened.
                if (re != null && re.getLogs() != null){
                    for (int i = 0; i < re.getLogs().size(); i++){
                        if (re.getLogs().get(i).getTitle().equals(item.getTitle()) && re.getLogs().get(i).getDuration() == 0){
                            String start = re.getLogs().get(i).getStartTime();
                            // The null start falls back to "0" here.
                            start = start == null ? "0" : start;
                            // The duration is in seconds. For example, a start parsed to 90,000 ms
                            // before now gives 90000 / 1000 = 90.
                            re.getLogs().get(i).setDuration((int)(System.currentTimeMillis() - TimeUtil.stringToLong(start, "yyyy-MM-dd HH:mm:ss")) / 1000);
                            re.setEnded_at(TimeUtil.getUserTime(System.currentTimeMillis()));
                            // The return stops the common code from appending this leave as a new
                            // log; if no open log matches, the leave item is appended.
                            FileUtil.saveFile(cache + "/record/RECORD_" + startRecordTime + ".json", FastTransJson.toJson(re), true);
                            return;
                        }
                    }
                }
            }
        }else if(c.length != 2){
            // Even here, no enter or leave item is written for zero classes or for more than two.
            return;
        }
        // checkBeforeRecord runs before startRecordTime changes, so the previous session's file is
        // seen as leftover and uploaded instead of overwritten.
        if (mode == RecordMode.APP_START){//APP启动
            //上传过去未上传的记录
            checkBeforeRecord();
            //开始记录新内容
            startRecordTime = System.currentTimeMillis();
            //存储
            File file = new File(cache + "/record/");
            // The folder is created only when missing, so the save below always has a place to
            // write.
            if (!file.exists()) {
                FileUtil.createFolder(cache, "record");
            }
            RecordData re = new RecordData();
            re.setProduct("AT-App (Android)");
            re.setProduct_version("3.6.5");
            re.setProduct_version_code("102");
            re.setLang(CheckVersion.getLang());
            re.setMachine(ServerConfig.getInstance().getDeviceId());//设备唯一标识
            re.setMachine_code(GenerateUniqueId.getDeviceId());//设备唯一标识
            re.setChannel("Google Play");
            re.setPlatform_version(Build.VERSION.SDK_INT+"");
            re.setBegan_at(TimeUtil.getUserTime(startRecordTime));
            re.setEnded_at(TimeUtil.getUserTime(System.currentTimeMillis()));
            re.setLogs(new ArrayList<>());
            // The file name depends on startRecordTime, so every later event in this session reads
            // and rewrites this same file.
            FileUtil.saveFile(cache + "/record/RECORD_" + startRecordTime + ".json", FastTransJson.toJson(re), true);
            return;
        }else if(mode == RecordMode.APP_STOP){//结束记录
            //更新数据
            RecordData re = FastTransJson.fromToJson(FileUtil.getFile(cache + "/record/RECORD_" + startRecordTime + ".json"), RecordData.class);
            // A missing or unreadable file ends the method without calling the callback.
            if (re == null){
                return;
            }
            // Stepping i back after a removal keeps the next log from being skipped. For durations
            // [0, 0, 5], removing index 0 moves the second 0 to index 0, and i-- checks it again,
            // leaving [5].
            for (int i = 0; i < re.getLogs().size(); i++){
                if (re.getLogs().get(i).getDuration() == 0){
                    re.getLogs().remove(i);
                    i--;
                }
            }
            re.setEnded_at(TimeUtil.getUserTime(System.currentTimeMillis()));
            FileUtil.saveFile(cache + "/record/RECORD_" + startRecordTime + ".json", FastTransJson.toJson(re), true);

            RxJavaUtil<Boolean> rxJavaUtil = new RxJavaUtil<>();
            // The callback runs only after this upload, with its result, so a failed upload
            // reports false and leaves the file for the next APP_START to retry.
            rxJavaUtil.syncRun("", arg -> {
                try {
                    return new UploadRecord().upload(LoginManager.getInstance().getToken(), re);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            }, state -> {
                // The file is deleted only after the server accepts it; otherwise it stays for
                // checkBeforeRecord.
                if (state){
                    FileUtil.delete(cache + "/record/RECORD_" + startRecordTime + ".json");
                }
                if (callBack != null){
                    callBack.exit(state);
                }
            });
            return;
        }
        // Zero means APP_START has not run since this instance was created, so there is no session
        // file to add to.
        if (startRecordTime == 0){//没有正在记录的
            return;
        }
        RecordData re = FastTransJson.fromToJson(FileUtil.getFile(cache + "/record/RECORD_" + startRecordTime + ".json"), RecordData.class);
        if (re == null){
            return;
        }
        re.setEnded_at(TimeUtil.getUserTime(System.currentTimeMillis()));
        // Ended_at is moved forward on every appended event, so the file always shows the latest
        // activity time.
        re.getLogs().add(item);
        FileUtil.saveFile(cache + "/record/RECORD_" + startRecordTime + ".json", FastTransJson.toJson(re), true);
    }

    /**
     * 开启APP启动前检查
     *
     */
    private void checkBeforeRecord(){
        //获取记录路径
        List<RecordPath> paths = FileUtil.getRecordDataList();
        // A null list means there is nothing left over to upload.
        if (paths == null){
            return;
        }
        //遍历并上传
        for (RecordPath path : paths){
            // Each RecordPath is passed as the record itself, so it is a RecordData that also
            // carries its own file path.
            uploadRecord(path, path.getSavePath());
        }
    }

    /**
     * 上传并删除
     * @param record 记录数据
     * @param path 存储路径
     */
    private void uploadRecord(RecordData record, String path){
        // The stored file stays in place when there is no record.
        if (record == null){
            return;
        }

        RxJavaUtil<Boolean> rxJavaUtil = new RxJavaUtil<>();
        rxJavaUtil.syncRun("", arg -> {
            try {
                return new UploadRecord().upload(LoginManager.getInstance().getToken(), record);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }, state -> {
            // Only a successful upload deletes the file; on failure it stays for the next start.
            if (state){
                FileUtil.delete(path);
            }
        });
    }

    /**
     * Returns this so the setter can be chained after getInstance().
     */
    public RecordUtils setCallBack(CallBack callBack){
        this.callBack = callBack;
        return this;
    }

    /**
     * exit receives true only when the session's upload succeeded.
     */
    public interface CallBack{
        void exit(boolean state);
    }
}
