/*
 * Wraps an AlertDialog that is created on demand: either around a caller-supplied view, with its
 * width set as a fraction of the screen, or as a standard title-and-message dialog with two
 * buttons. Each show method builds a fresh dialog and stores it in the shared dialog field, which
 * dismiss closes. dismiss therefore needs a prior show or showNormalDialog call on the same
 * instance, or the field is still null.
 */
package com.zenrivio.anytrans.view.window;

import android.content.Context;
import androidx.appcompat.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zenrivio.anytrans.R;
import com.zenrivio.lambdainterfacelib.IConsumer;

public class SetDialogView {

    private AlertDialog.Builder builder;
    private Context context;
    private View view;
    private AlertDialog dialog;

    public SetDialogView(Context context) {

        this.context = context;

    }

    public SetDialogView(View view, Context context) {

        this.view = view;
        this.context = context;

    }

    public void show(Boolean isCancel, float widthPercent, float heightPercent) {

        builder = new AlertDialog.Builder(context);
        builder.setView(view);
        // Replaces any earlier dialog in the field, so dismiss afterwards affects only this one.
        dialog = builder.create();
        // False stops the back key and outside taps from closing the dialog.
        dialog.setCancelable(isCancel);
        dialog.show();

        int widthPixels;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        Window dialogWindow = dialog.getWindow();

        widthPixels = displayMetrics.widthPixels;


        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // For example, a 1080-pixel-wide screen with widthPercent 0.77 gives (int)(831.6) = 831
        // pixels.
        p.width = (int) (widthPixels * widthPercent); // 宽度
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度
        dialogWindow.setAttributes(p);
        dialogWindow.setBackgroundDrawableResource(R.drawable.dialog_corner_15dp);

    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Always non-cancelable. Each button first passes true to its consumer, if one was given, and
     * then closes the dialog held in the field, which is assigned below before any click can
     * happen.
     */
    public void showNormalDialog(IConsumer<Boolean> negativeIConsuser, IConsumer<Boolean> positiveIComsuer, String title, String msg, String negativeTitle, String positiveTitle) {
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);

        //点击确定按钮的触发的点击事件
        builder.setPositiveButton(positiveTitle, (dialog, which) -> {
            if (positiveIComsuer != null) {
                positiveIComsuer.accept(true);
            }
            dismiss();
        }).setNegativeButton(negativeTitle, (dialog, which) -> {
            if (negativeIConsuser != null) {
                negativeIConsuser.accept(true);
            }
            dismiss();
        });
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

}
