/*
 * Sends a transfer task to one of several media or file models, chosen by a type string, and
 * forwards each progress object from that model to the view given to the constructor. It also
 * cancels every model's transfer together with all pending HTTP requests, and plays a transferred
 * item from its path. The constructor creates every model up front, so the other methods can use
 * them without null checks.
 */
package com.zenrivio.anytrans.presenter;

import android.content.Context;

import com.zenrivio.anytrans.cmodel.audio.CAudioModel;
import com.zenrivio.anytrans.cmodel.common.ICFileModel;
import com.zenrivio.anytrans.cmodel.common.ICMediaModel;
import com.zenrivio.anytrans.cmodel.common.TransferEntity;
import com.zenrivio.anytrans.cmodel.file.CFileModel;
import com.zenrivio.anytrans.cmodel.photo.CAlbumModel;
import com.zenrivio.anytrans.cmodel.photo.CPhotoModel;
import com.zenrivio.anytrans.cmodel.video.CVideoModel;
import com.zenrivio.anytrans.model.connection.ConnectionModel;
import com.zenrivio.anytrans.play.PlayModel;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.viewinterface.IView;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;

import java.util.List;

public class PhoneToPhoneTransferPresenter<T> extends BasePresenter<T> {
    private String TAG = PhoneToPhoneTransferPresenter.class.getName();
    //传输
    private ICMediaModel cphotoModel;
    private ICMediaModel caudioModel;
    private ICMediaModel cvideoModel;
    private ICMediaModel calbumModel;
    private ICFileModel cFileModel;

    private IView showDataView;
    //播放
    private PlayModel playModel;
    //连接
    private ConnectionModel connectionModel;

    public PhoneToPhoneTransferPresenter(IView showDataView) {
        cphotoModel = new CPhotoModel();
        caudioModel = new CAudioModel();
        cvideoModel = new CVideoModel();
        calbumModel = new CAlbumModel();
        cFileModel=new CFileModel();
        this.showDataView = showDataView;
        playModel = new PlayModel();
        connectionModel = new ConnectionModel();
    }

    /**
     * The type picks the model: "image", "album", "audio" and "video" go to their media models,
     * and "other" goes to the file model. Any other value starts nothing, and the method returns
     * true in every case.
     */
    public boolean transfer(TaskCommonInfo taskCommonInfo, String type, List<TransferEntity> transferEntities) {
        ICMediaModel model = null;
        // noinspection SwitchStatementWithoutDefaultBranch
        switch (type) {//确定数据类型
            case "image":
                model = cphotoModel;
                break;
            case "album":
                model = calbumModel;
                break;
            case "audio":
                model = caudioModel;
                break;
            case "video":
                model = cvideoModel;
                break;
        }
        // An unknown type leaves model null, so this check skips the media call. The "other" type
        // reaches only the separate file-model branch below.
        if (showDataView != null && model != null)
            model.transfer(taskCommonInfo, transferEntities, (o) -> showDataView.show(o));
        if ("other".equals(type))
            cFileModel.transfer(taskCommonInfo, transferEntities, (o) -> showDataView.show(o));
        return true;
    }

    /**
     * Cancels in two separate try blocks. If a model throws, the models after it in the first
     * block are not cancelled. The HTTP cancel in the second block still runs because it catches
     * its own exceptions.
     */
    public void cancelTransfer() {
        try {
            cphotoModel.cancelTransfer();
            caudioModel.cancelTransfer();
            cvideoModel.cancelTransfer();
            calbumModel.cancelTransfer();
            cFileModel.cancelTransfer();
        } catch (Exception ex) {
            LogMessagerUtil.logDebug(TAG,"cancel tranfer task ex:"+ex.getMessage());
        }
        //取消 http 任务

        try {
            HttpClient.getInstance().cancelAll();
        } catch (Exception ex) {
            LogMessagerUtil.logDebug(TAG,"cancel okhttp task ex:"+ex.getMessage());
        }
    }

    //todo 断开连接 或者关闭连接
    public void disPhoneconnect(){

    }

    /**
     * Reports success only when PlayModel.play returns without throwing. The item's path is
     * passed, and null is passed as the third argument.
     */
    public boolean play(Context context, ProgressData progressData) {
        boolean isSucccess = false;
        try {
            playModel.play(context, progressData.getPath(), null);
            isSucccess = true;
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG,"phone transfer paly ex:"+ex.getMessage());
        }
        return isSucccess;
    }


}
