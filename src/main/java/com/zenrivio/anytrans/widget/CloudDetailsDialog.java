/*
 * Full-width bottom sheet showing one cloud account. setUser fills the name, account, used and
 * total size, and added time at once from the user's stored info. It also asks the cloud client
 * for fresh info, and a non-null reply is stored on the user and rewrites the capacity text. A tap
 * on the bg_close view closes the sheet.
 */
package com.zenrivio.anytrans.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cloud.CloudClientManager;
import com.zenrivio.anytrans.cloud.CloudDisplay;
import com.zenrivio.anytrans.util.FileSizeFormatUtil;
import com.zenrivio.anytrans.util.TimeUtil;

import misavik.basicmodel.CloudUser;

public class CloudDetailsDialog extends Dialog {
    private Context context;

    public CloudDetailsDialog(Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;
        setContentView(R.layout.dialog_cloud_details);
        initDialog();
    }

    private void initDialog() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogAnimation);
        // The decor view's padding is cleared so the MATCH_PARENT width reaches the screen edges.
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        window.setAttributes(params);
        findViewById(R.id.bg_close).setOnClickListener(v -> {
            dismiss();
        });
    }

    /**
     * The user must already hold cloud info, because every field is read straight from it.
     * getTitle's result goes to setText as an int, so it is used as a string resource id.
     */
    public void setUser(CloudUser user) {
        // The request goes out before the fields are filled. A null result leaves the stored
        // values and the text as they are.
        CloudClientManager.getInstance().cloudUser(user.getCloudUserAuth(), result -> {
            if (result != null) {
                // Replacing the user's info object means any later read of this user, including
                // the fill below, sees the fresh sizes.
                user.setCloudUserInfo(result.getCloudUserInfo());
                ((TextView) findViewById(R.id.cloud_capacity)).setText(FileSizeFormatUtil.format(user.getCloudUserInfo().getUsedSize()) + "/" + FileSizeFormatUtil.format(user.getCloudUserInfo().getTotalSize()));
            }
        });
        ((TextView)findViewById(R.id.cloud_name)).setText(CloudDisplay.getTitle(user.getCloudUserInfo().getCloudTag()));
        ((TextView)findViewById(R.id.cloud_account)).setText(user.getCloudUserInfo().getUserAccount());
        ((TextView)findViewById(R.id.cloud_capacity)).setText(FileSizeFormatUtil.format(user.getCloudUserInfo().getUsedSize()) + "/" + FileSizeFormatUtil.format(user.getCloudUserInfo().getTotalSize()));
        ((TextView)findViewById(R.id.add_time)).setText(TimeUtil.getWestFormatTime(user.getCloudUserInfo().getAddTime()));
    }
}
