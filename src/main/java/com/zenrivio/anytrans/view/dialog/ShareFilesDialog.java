package com.zenrivio.anytrans.view.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.dialog.base.BaseDialog;

import java.util.List;

/**
 * Shown when more than 1000 files are chosen at once. "Share now" opens the system share sheet
 * with the app's link, started for result with request code {@link #REQUEST_SHARE} so that the
 * screen can unlock larger sends and finish the send when the sheet returns; "Send only 1000"
 * sends the first 1000 files.
 */
public class ShareFilesDialog extends BaseDialog<List<String>> {
    private static final String TAG = ShareFilesDialog.class.getName();
    public static final int REQUEST_SHARE = 2020;
    private CallBack callBack;
    private String fileType;

    public ShareFilesDialog(Activity activity, List<String> transferList) {
        super(activity, transferList);
    }

    public ShareFilesDialog setCallBack(CallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public ShareFilesDialog setFileType(String fileType) {
        this.fileType = fileType;
        return this;
    }

    @Override
    protected int setContentView() {
        return R.layout.dialog_share_files;
    }

    @Override
    protected WindowManager.LayoutParams initTheme(Window window, WindowManager.LayoutParams layoutParams) {
        window.setWindowAnimations(R.style.AlphaDialogAnimation);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = DensityUtils.getScreenW(context) - DensityUtils.dp2px(60);
        return layoutParams;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected int[] setClickIds() {
        return new int[]{R.id.share_now, R.id.transfer_only_1000, R.id.close};
    }

    @Override
    protected void initData(List<String> bean) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_now:
                if (callBack != null) {
                    callBack.shareNow(bean, fileType);
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.more_tv_sharelink));
                try {
                    ((Activity) context).startActivityForResult(Intent.createChooser(shareIntent, null), REQUEST_SHARE);
                } catch (ActivityNotFoundException e) {
                    LogMessagerUtil.logERROR(TAG, "share link ex:" + e.getMessage());
                }
                dismiss();
                break;
            case R.id.transfer_only_1000:
                dismiss();
                if (callBack != null) {
                    callBack.transferOnly1000(bean, fileType);
                }
                break;
            case R.id.close:
                dismiss();
                break;
        }
    }

    public interface CallBack {
        void shareNow(List<String> transferList, String fileType);

        void transferOnly1000(List<String> transferList, String fileType);
    }
}
