/*
 * Shows a share link that one tap copies to the clipboard, a back button, and an image view for a
 * QR code. getQrCode encodes the link's current text with CreateQR at size 480 and puts the
 * resulting bitmap into that view.
 */
package com.zenrivio.anytrans.view.connect;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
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
    private ImageButton back;
    private TextView link;
    private String TAG = ShareAnyTransActivity.class.getName();
    private ImageView qrCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_anytrans);
        initView();
        initClickListenner();
    }

    private void initView() {
        link = (TextView) findViewById(R.id.link);
        back = (ImageButton) findViewById(R.id.back);
        qrCode = (ImageView) findViewById(R.id.qrcode);
    }

    private void initClickListenner() {
        back.setOnClickListener((v -> {
            this.finish();
        }));

        link.setOnClickListener((v) -> {
            ClipboardManager cm = (ClipboardManager)
                    this.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip has a null label and holds whatever text the link view currently shows; a
            // toast then confirms the copy.
            cm.setPrimaryClip(ClipData.newPlainText(null, link.getText()));
            Toast.makeText(this, getString(R.string.share_copy_succeed), Toast.LENGTH_SHORT).show();
        });
    }

    private void getQrCode() {
        CreateQR qr = new CreateQR();
        String orginUrl = link.getText().toString();
        // An empty link produces no QR image, and the view keeps its current content.
        if (orginUrl.isEmpty()) return;
        Bitmap img = null;
        try {
            img = qr.createQRCode(orginUrl, 480);
        } catch (WriterException e) {
            LogMessagerUtil.logERROR(TAG, "generate qr ex:" + e.getMessage());
        }
        if (orginUrl != null) {
            if (img != null) {
                qrCode.setImageBitmap(img);
            }
        }
    }

}
