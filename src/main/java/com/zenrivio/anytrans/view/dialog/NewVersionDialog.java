package com.zenrivio.anytrans.view.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.model.version.NewVersionModel;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.dialog.base.BaseDialog;

/**
 * Tells that a newer version exists: its version name and what it changes. "Update" opens the
 * download address of the reply; "Ignore" closes the dialog.
 */
public class NewVersionDialog extends BaseDialog<NewVersionModel> {
    private static final String TAG = NewVersionDialog.class.getName();

    public NewVersionDialog(Context context, NewVersionModel bean) {
        super(context, bean);
    }

    @Override
    protected int setContentView() {
        return R.layout.new_version_dialog;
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
        return new int[]{R.id.update, R.id.ignore};
    }

    @Override
    protected void initData(NewVersionModel bean) {
        setText(R.id.version, bean.getVersion() == null ? "" : bean.getVersion());
        setText(R.id.content, bean.getContent() == null ? "" : bean.getContent());
    }

    public void showDialog() {
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update:
                if (!TextUtils.isEmpty(bean.getUrl())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getUrl()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LogMessagerUtil.logERROR(TAG, "open update url ex:" + e.getMessage());
                    }
                }
                dismiss();
                break;
            case R.id.ignore:
                dismiss();
                break;
        }
    }
}
