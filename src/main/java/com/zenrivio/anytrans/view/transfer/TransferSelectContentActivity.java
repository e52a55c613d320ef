package com.zenrivio.anytrans.view.transfer;

import com.zenrivio.anytrans.R;

/**
 * The local file picker of a transfer: the same screen as UploadSelectContentActivity, under the
 * transfer's own title.
 */
public class TransferSelectContentActivity extends UploadSelectContentActivity {
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.transfer_select_content_activity);
    }
}
