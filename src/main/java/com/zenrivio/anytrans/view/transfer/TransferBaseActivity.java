/*
 * Base for the transfer picker screens. It owns a loading animation, closes the screen whenever a
 * SelectFilesFinishedEventMessage is posted, and hands chosen files to SelectFilesManager. send
 * accepts one batch per screen, and a batch of more than 1000 files without the stored unlock flag
 * opens ShareFilesDialog instead. From that dialog the user either sends only the first 1000
 * files, or shares and returns through onActivityResult, which stores the unlock flag and sends
 * the batch kept by shareNow. Each completed send posts the finished message, which closes every
 * registered transfer screen.
 */
package com.zenrivio.anytrans.view.transfer;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;

import com.zenrivio.anytrans.cmodel.common.TransferEntity;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.SelectFilesFinishedEventMessage;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.view.anim.LoadingDataAnim;
import com.zenrivio.anytrans.view.dialog.ShareFilesDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TransferBaseActivity extends BaseActivity {
    public final static String UNLOCK_1000_FILES = "unlock_1000_files";
    private LoadingDataAnim loadingDataAnim;

    /**
     * Set by the first call to send so that repeated calls are ignored. It is cleared again only
     * when the size dialog is shown, which lets the user retry.
     */
    private boolean send;
    /**
     * Together with transferList, holds the batch saved by the dialog's shareNow callback for
     * onActivityResult to send. Both stay null until shareNow runs.
     */
    private String fileType;
    private List<String> transferList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDataAnim = new LoadingDataAnim();
        // Registers the subclass instance, so subclass subscriber methods are live from here on.
        EventBus.getDefault().register(this);
        send = false;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectFilesFinishedEventMessage finishedEventMessage) {
        // Every registered transfer screen receives this message, so one finished send closes them
        // all.
        TransferBaseActivity.this.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    protected void send(List<String> transferList, String fileType){
        if(!send){
            send = true;
        }else {
            return;
        }
        // For example, 1500 files without the unlock flag open the dialog, while exactly 1000 go
        // straight through because the check is strictly greater than.
        if(transferList.size() > 1000
        && !SavePreference.getBoolean(this,UNLOCK_1000_FILES)){
            ShareFilesDialog shareFilesDialog = new ShareFilesDialog(this,transferList)
                    .setCallBack(new ShareFilesDialog.CallBack() {
                        @Override
                        public void shareNow(List<String> transferList, String fileType) {
                            TransferBaseActivity.this.transferList = transferList;
                            TransferBaseActivity.this.fileType = fileType;
                        }

                        @Override
                        public void transferOnly1000(List<String> transferList, String fileType) {
                            // Keeps indices 0 to 999 and drops the rest, so with 1500 files the
                            // last 500 are not sent.
                            List<String> list = transferList.subList(0,1000);
                            SelectFilesManager.getInstance().send(list,fileType);
                            EventBusSendMsg.post(new SelectFilesFinishedEventMessage());
                        }
                    }).setFileType(fileType);
            // Reset so that a later call to send is accepted after the dialog closes.
            send = false;
            shareFilesDialog.show();
            return;
        }


        SelectFilesManager.getInstance().send(transferList,fileType);
        EventBusSendMsg.post(new SelectFilesFinishedEventMessage());
    }

    protected void sendFolder(List<TransferEntity> transferList, String fileType) {
    }

    protected void showLoadingDialog(){
        loadingDataAnim.show(this);
    }

    protected void stopLoadingDialog(){
        loadingDataAnim.stop(this);
    }

    protected void addAnimatorListener(Animator.AnimatorListener listener){
        loadingDataAnim.addAnimListener(listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == ShareFilesDialog.REQUEST_SHARE){
            // The flag is stored whenever this request code comes back, whatever the resultCode
            // is, so later batches over 1000 skip the dialog.
            SavePreference.save(this,UNLOCK_1000_FILES,true);
            // Only shareNow sets both fields; if it has not run, nothing is sent here.
            if(transferList != null && fileType != null){
                SelectFilesManager.getInstance().send(transferList,fileType);
                EventBusSendMsg.post(new SelectFilesFinishedEventMessage());
            }

        }
    }
}
