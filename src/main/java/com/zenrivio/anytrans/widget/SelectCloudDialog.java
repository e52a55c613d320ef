/*
 * Shows a full-width dialog at the bottom of the screen listing the cloud accounts held by
 * CloudAuth2Manager. Tapping an account opens CloudUploadTargetActivity with that account as JSON
 * and this dialog's task id, then closes the dialog.
 */
package com.zenrivio.anytrans.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.SelectCloudAdapter;
import com.zenrivio.anytrans.cloud.CloudAuth2Manager;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.view.cloud.CloudUploadTargetActivity;
import com.zenrivio.anytrans.view.eventlistener.RecyclerItemClickListener;

import misavik.basicmodel.CloudUser;

public class SelectCloudDialog extends Dialog implements DialogInterface.OnClickListener {
    private RecyclerView cloudList;
    private LinearLayoutManager driveLayoutManager;
    private SelectCloudAdapter selectCloudAdapter;

    private Context context;
    private String taskId;

    /**
     * The steps run in this order because initDrive finds views in the content layout and
     * setListener needs the list and adapter that initDrive creates.
     */
    public SelectCloudDialog(Context context, String taskId) {
        super(context, R.style.custom_dialog);
        this.context = context;
        this.taskId = taskId;
        setContentView(R.layout.dialog_select_cloud);
        initDialog();
        initDrive();
        setListener();
    }

    private void initDialog() {
        Window window = getWindow();
        // Width goes to match parent and decor padding to zero so the dialog spans the screen edge
        // to edge; the changed attributes take effect through setAttributes.
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogAnimation);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(attributes);
    }

    private void initDrive() {
        cloudList = findViewById(R.id.cloud_list);
        driveLayoutManager = new LinearLayoutManager(getContext());
        cloudList.setLayoutManager(driveLayoutManager);
        // Accounts are read once, when the dialog is built; change animations are then turned off
        // so item updates redraw in place without a cross-fade.
        selectCloudAdapter = new SelectCloudAdapter(getContext(), CloudAuth2Manager.getInstance().getUsers());
        cloudList.setAdapter(selectCloudAdapter);
        ((SimpleItemAnimator) cloudList.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void setListener() {
        cloudList.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), cloudList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                // A negative index means no item was resolved, so the tap is ignored.
                if (index < 0) {
                    return;
                }
                CloudUser cloudUser = selectCloudAdapter.getItem(index);
                Intent intent = new Intent(getContext(), CloudUploadTargetActivity.class);
                // The receiving activity gets the account under "cloudUser" and the task under
                // "taskId".
                intent.putExtra("cloudUser", FastTransJson.toJson(cloudUser));
                intent.putExtra("taskId", taskId);
                getContext().startActivity(intent);
                dismiss();
            }

            @Override
            public void onItemLongClick(View view, int index) {

            }
        }));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
