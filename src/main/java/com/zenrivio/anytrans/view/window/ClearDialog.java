/*
 * Shows a modal clear-confirmation dialog as soon as it is constructed, sized to part of the
 * screen width; Cancel only closes it, while Delete closes it and passes the checkbox state to the
 * caller's callback.
 */
package com.zenrivio.anytrans.view.window;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import com.zenrivio.anytrans.widget.CheckBox;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.lambdainterfacelib.IConsumer;

public class ClearDialog {

    private CheckBox deleteFile;
    private TextView tvCancel;
    private TextView tvDelete;

    public ClearDialog(Context context, IConsumer<Boolean> callBack) {
        final Dialog clearDialog = new Dialog(context, R.style.custom_dialog);
        clearDialog.setContentView(R.layout.transfer_clear_dialog);
        WindowManager.LayoutParams params = clearDialog.getWindow().getAttributes();
        // Width is 77% of the screen width in pixels, truncated by the int cast: on a 1080 px wide
        // screen, 1080 × 0.77 = 831.6 gives 831.
        params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.77f);
        clearDialog.getWindow().setAttributes(params);

        TextView tvContent = clearDialog.findViewById(R.id.clear_both_file);
        tvContent.setText(R.string.local_get_files);
        tvCancel = clearDialog.findViewById(R.id.cancel);
        tvDelete = clearDialog.findViewById(R.id.delete);
        deleteFile = clearDialog.findViewById(R.id.check_box);
        // Each tap flips the checked state; Delete reads this flag, so it decides whether the
        // callback receives true or false.
        deleteFile.setOnClickListener(view -> deleteFile.setChecked(!deleteFile.isChecked()));
        tvCancel.setOnClickListener(v -> {
            clearDialog.dismiss();
        });
        tvDelete.setOnClickListener(v -> {
            // The dialog is dismissed before the callback runs; with a null callback, Delete only
            // closes the dialog.
            clearDialog.dismiss();
            if (callBack != null) {
                callBack.accept(deleteFile.isChecked());
            }
        });
        clearDialog.show();
    }
}
