/*
 * Shows a share screen whose link text, taken from the layout, can be tapped to copy it to the
 * clipboard and is also drawn as a QR image. onCreate inflates the layout, binds the views, wires
 * the listeners, and only then builds the QR code, because getQrCode reads the text of the link
 * view and needs initView to have run first.
 */
package com.zenrivio.anytrans.view.cloud;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.qr.CreateQR;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.activity.BaseActivity;

public class ShareAnyTransActivity extends BaseActivity {
    private String TAG = ShareAnyTransActivity.class.getName();

    private TextView link;
    private ImageButton back;
    private ImageView qrCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_anytrans);
        initView();
        initClickListenner();
        getQrCode();
    }

    private void initView() {
        link = findViewById(R.id.link);
        back = findViewById(R.id.back);
        qrCode = findViewById(R.id.qrcode);
    }

    private void initClickListenner() {
        back.setOnClickListener(view -> finish());
        link.setOnClickListener(view -> {
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip gets a null label and the link's current text, so whatever the view shows
            // at tap time is copied.
            cmb.setPrimaryClip(ClipData.newPlainText((CharSequence) null, link.getText()));
            Toast.makeText(ShareAnyTransActivity.this, getString(R.string.share_copy_succeed), Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * The QR bitmap is requested at size 480 from the link text as it stands when the screen is
     * created. Empty text returns early, and a WriterException is only logged, leaving bitmap_qr
     * null. In both cases the image view keeps whatever the layout gave it.
     */
    private void getQrCode() {
        CreateQR createQR = new CreateQR();
        String qr_content = link.getText().toString();
        if (qr_content.isEmpty()) {
            return;
        }

        Bitmap bitmap_qr = null;
        try {
            bitmap_qr = createQR.createQRCode(qr_content, 480);
        } catch (WriterException e) {
            LogMessagerUtil.logERROR(TAG, "generate qr ex:" + e.getMessage());
        }

        if (qr_content != null && bitmap_qr != null) {
            qrCode.setImageBitmap(bitmap_qr);
        }
    }
}
