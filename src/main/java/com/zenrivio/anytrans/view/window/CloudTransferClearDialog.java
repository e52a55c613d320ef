/*
 * Builds and immediately shows a confirmation dialog for clearing cloud transfer downloads, with a
 * checkbox whose final state is passed to the caller's callback when delete is pressed.
 * Constructing the object is the whole use: there is nothing else to call, and cancelling
 * dismisses without invoking the callback.
 */
package com.zenrivio.anytrans.view.window;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.widget.CheckBox;
import com.zenrivio.lambdainterfacelib.IConsumer;

public class CloudTransferClearDialog {

	private TextView tvTitle;
	private TextView tvContent;
	private TextView tvDelete;
	private CheckBox checkBox;
	private Context context;

	public CloudTransferClearDialog(Context context, int size, IConsumer<Boolean> callback) {
		this.context = context;
		final Dialog dialog = new Dialog(context, R.style.custom_dialog);
		ViewGroup.LayoutParams lp;
		dialog.setContentView(R.layout.transfer_clear_dialog);
		lp = dialog.getWindow().getAttributes();
		float width = (float) context.getResources().getDisplayMetrics().widthPixels;
		// The dialog is sized to 77% of the screen width, truncated to whole pixels; for example,
		// 1080 px gives 831.
		lp.width = (int) (width * 0.77f);
		dialog.getWindow().setAttributes((WindowManager.LayoutParams) lp);

		tvTitle = (TextView) dialog.findViewById(R.id.clear_title);
		tvTitle.setText(context.getText(R.string.cloud_transfer_delete_down));

		tvContent = (TextView) dialog.findViewById(R.id.clear_ensure);
		// A size of zero or below selects the alternative description text.
		if (size > 0) {
			tvContent.setText(context.getText(R.string.cloud_transfer_delete_down_des));
		} else {
			tvContent.setText(context.getText(R.string.cloud_transfer_delete_down_des_ex));
		}

		tvDelete = (TextView) dialog.findViewById(R.id.delete);

		checkBox = dialog.findViewById(R.id.check_box);
		// Clicking either the box itself or the clear_both_file row flips the same checkbox state.
		checkBox.setOnClickListener((v)->{
			checkBox.setChecked(!checkBox.isChecked());
		});

		dialog.findViewById(R.id.clear_both_file).setOnClickListener((v)->{
			checkBox.setChecked(!checkBox.isChecked());
		});

		dialog.findViewById(R.id.cancel).setOnClickListener((v)->{
			dialog.dismiss();
		});

		// The dialog is dismissed first; the callback then receives the checkbox state, and a null
		// callback is simply skipped.
		tvDelete.setOnClickListener((v)->{
			dialog.dismiss();
			if (null != callback) {
				callback.accept(checkBox.isChecked());
			}
		});

		dialog.show();
	}
}
