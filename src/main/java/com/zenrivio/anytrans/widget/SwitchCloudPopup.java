/*
 * Drop-down list of signed-in cloud accounts, loaded from CloudAuth2Manager into a
 * SelectCloudAdapter when the popup is built. Callers pass the active account to hideCurrentUser,
 * which removes it from the list and remembers it. Tapping a row asks the CallBack to switch only
 * when that row differs from the remembered account, then closes the popup. The close button also
 * dismisses it.
 */
package com.zenrivio.anytrans.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.SelectCloudAdapter;
import com.zenrivio.anytrans.cloud.CloudAuth2Manager;
import com.zenrivio.anytrans.view.eventlistener.RecyclerItemClickListener;

import java.util.List;

import misavik.basicmodel.CloudUser;

public class SwitchCloudPopup extends PopupWindow implements View.OnClickListener {
    private Context                         context;
    private RecyclerView                    cloudList;
    private SelectCloudAdapter              selectCloudAdapter;
    private LinearLayoutManager             driveLayoutManager;
    /**
     * List shown by the adapter, taken from CloudAuth2Manager.getUsers.
     */
    private List<CloudUser>                 cloudUsers;
    private SwitchCloudPopup.CallBack       callBack;
    /**
     * Set by hideCurrentUser; while it is null, tapping a row only dismisses the popup.
     */
    private CloudUser                       currentUser;

    public SwitchCloudPopup(Context context, CallBack callBack) {
        super(View.inflate(context, R.layout.popup_switch_cloud_account, null),
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.callBack = callBack;
        initDialog();
        initDrive();
        setListener();
    }

    private void initDialog(){
        // Touches outside the popup close it.
        this.setOutsideTouchable(true);
        View contentView = this.getContentView();
        contentView.findViewById(R.id.close_dialog).setOnClickListener(this);
    }

    private void initDrive(){
        cloudUsers = CloudAuth2Manager.getInstance().getUsers();
        cloudList = this.getContentView().findViewById(R.id.cloud_list);
        driveLayoutManager = new LinearLayoutManager(context);
        cloudList.setLayoutManager(driveLayoutManager);
        selectCloudAdapter = new SelectCloudAdapter(context, cloudUsers);
        selectCloudAdapter.setArrowShow(false);
        cloudList.setAdapter(this.selectCloudAdapter);
        ((SimpleItemAnimator) cloudList.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    public void hideCurrentUser(CloudUser cloudUser){
        this.currentUser = cloudUser;
        // A match needs both the cloud tag and the account to be equal. After a removal, i steps
        // back so the element that shifted into slot i is checked too, which removes every
        // duplicate entry.
        for (int i = 0; i < cloudUsers.size(); i ++){
            if (cloudUsers.get(i).getCloudUserInfo().getCloudTag().equals(cloudUser.getCloudUserInfo().getCloudTag())
                    && cloudUsers.get(i).getCloudUserInfo().getUserAccount().equals(cloudUser.getCloudUserInfo().getUserAccount())){
                cloudUsers.remove(i);
                i --;
            }
        }
        selectCloudAdapter.update(cloudUsers);
    }

    private void setListener(){
        cloudList.addOnItemTouchListener(
                new RecyclerItemClickListener(context, cloudList, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A negative position means the touch did not land on a row.
                        if (position < 0) {
                            return;
                        }
                        if(callBack != null && currentUser != null) {
                            // A row counts as different if either the account or the tag differs,
                            // so the same account name on another cloud still triggers a switch.
                            if (!selectCloudAdapter.getItem(position).getCloudUserInfo().getUserAccount().equals(currentUser.getCloudUserInfo().getUserAccount())
                                    || !selectCloudAdapter.getItem(position).getCloudUserInfo().getCloudTag().equals(currentUser.getCloudUserInfo().getCloudTag())) {
                                callBack.switchAccount(selectCloudAdapter.getItem(position));
                                // After a switch, only this field is reloaded from the manager;
                                // the adapter is not updated here.
                                cloudUsers = CloudAuth2Manager.getInstance().getUsers();
                            }
                        }
                        // Closes the popup whether or not a switch happened.
                        dismiss();
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }));
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener.
        switch (v.getId()) {
            case R.id.close_dialog:
                dismiss();
                break;
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On API level 24, the popup is placed with showAtLocation at x 0 and at the anchor's
        // bottom in window coordinates: an anchor at y 200 with height 48 gives y 248. This path
        // needs an Activity context.
        if (Build.VERSION.SDK_INT == 24) {
            int[] arr = new int[2];
            anchor.getLocationInWindow(arr);
            showAtLocation(((Activity) context).getWindow().getDecorView(), 0, 0,
                arr[1] + anchor.getHeight());
        } else {
            super.showAsDropDown(anchor);
        }
    }

    public interface CallBack{
        void switchAccount(CloudUser cloudUser);
    }
}
