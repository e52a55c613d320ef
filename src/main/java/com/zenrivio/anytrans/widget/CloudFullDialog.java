/*
 * Tells the user a cloud drive lacks room. Built with the account and the size of the selected
 * files, it shows a title naming the drive and a text giving the drive message, the selected size
 * and the free space, and it closes on its button.
 */
package com.zenrivio.anytrans.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cloud.CloudDisplay;
import com.zenrivio.anytrans.util.FileSizeFormatUtil;
import com.zenrivio.anytrans.util.StringUtils;

import misavik.basicmodel.CloudUser;

public class CloudFullDialog extends Dialog {
    private Context context;
    private TextView driveName;
    private TextView driveDes;
    private CloudUser cloudUser;
    private  long selectFileSize;

    public CloudFullDialog(Context context, CloudUser cloudUser, long selectFileSize) {
        super(context, R.style.custom_dialog);
        this.context = context;
        this.cloudUser = cloudUser;
        this.selectFileSize = selectFileSize;
        setContentView(R.layout.dialog_cloud_full);
        initDialog();
    }

    private void initDialog() {
        getWindow().setWindowAnimations(R.style.AlphaDialogAnimation);
        driveName = (TextView) findViewById(R.id.drive_name);
        driveDes = (TextView) findViewById(R.id.drive_des);
        // Free space is total minus used, floored at 0 so an over-quota account shows 0; for
        // example, total 10 GB and used 12 GB gives 0.
        long unused = cloudUser.getCloudUserInfo().getTotalSize() - cloudUser.getCloudUserInfo().getUsedSize();
        if (unused < 0) {
            unused = 0;
        }
        // getTitle's result is passed to getString, so it is a string resource id; its text is
        // filled into the title template.
        driveName.setText(StringUtils.format(context.getString(R.string.drive_full_name), context.getString(CloudDisplay.getTitle(cloudUser.getCloudUserInfo().getCloudTag()))));
        // Two lines: the drive message, then the selected size and the free space joined by " / ",
        // each filled into its own template.
        driveDes.setText(StringUtils.format(context.getString(R.string.drive_full_des), context.getString(CloudDisplay.getTitle(cloudUser.getCloudUserInfo().getCloudTag()))) + "\n" +
                StringUtils.format(context.getString(R.string.selected_file_size), String.valueOf(FileSizeFormatUtil.format(selectFileSize))) + " / " +
                StringUtils.format(context.getString(R.string.used_size), String.valueOf(FileSizeFormatUtil.format(unused))));

        findViewById(R.id.drive_button).setOnClickListener(v -> {
            dismiss();
        });
    }
}
