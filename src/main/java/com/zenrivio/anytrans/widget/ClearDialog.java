/*
 * Delete confirmation dialog, 77% of the screen wide, with a check box, its label, and cancel and
 * delete buttons. Tapping the box or its label toggles it. Delete closes the dialog and passes the
 * stored params and the box state to the callback, while cancel only closes it. For the send type
 * the box and label are made invisible, so they take no taps and the state stays as it was.
 */
package com.zenrivio.anytrans.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenrivio.anytrans.R;
import com.zenrivio.lambdainterfacelib.IConsumerSecond;
import com.zenrivio.protocol.ProgressDataType;

public class ClearDialog<T> extends Dialog implements View.OnClickListener {
    private T params;
    private IConsumerSecond<T, Boolean> callback;
    private CheckBox checkBox;

    public ClearDialog(Context context, T params, IConsumerSecond<T, Boolean> callback) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.transfer_clear_dialog);
        this.callback = callback;
        this.params = params;
        initWindow();
        initView();
    }

    private void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // For example, a 1080 px wide screen gives 1080 × 0.77 = 831.6, which is cut to 831 px.
        params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.77f);
        window.setAttributes(params);
    }

    /**
     * Returns the dialog so the call can be chained after construction; only the send type changes
     * anything.
     */
    public ClearDialog setProgressDataType(ProgressDataType progressDataType) {
        if (progressDataType == ProgressDataType.send) {
            findViewById(R.id.clear_both_file).setVisibility(View.INVISIBLE);
            findViewById(R.id.check_box).setVisibility(View.INVISIBLE);
        }
        return this;
    }

    private void initView() {
        getWindow().setWindowAnimations(R.style.AlphaDialogAnimation);
        checkBox = (CheckBox)findViewById(R.id.check_box);
        checkBox.setOnClickListener(this);
        findViewById(R.id.clear_both_file).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
    }

    public void setParams(T params) {
        this.params = params;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.check_box:
            case R.id.clear_both_file:
                checkBox.setChecked(!checkBox.isChecked());
                break;
            case R.id.delete:
                // The dialog is dismissed before the callback runs, and the box state is read
                // after dismissal; dismissing does not change that state.
                dismiss();
                if (callback != null) {
                    callback.accept(params, checkBox.isChecked());
                }
                break;
        }
    }
}
