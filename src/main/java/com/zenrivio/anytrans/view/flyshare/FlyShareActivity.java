/*
 * Shows a QR code and a share action for one share link. onCreate reads the "shareId" extra, and
 * createLinkQR builds an http link from the server address in ServerConfig plus that id. It stores
 * the link in shareLinkUrl and renders it as a QR bitmap. Tapping the address view then hands the
 * same link to the system share chooser, so the click path relies on createLinkQR having run
 * first.
 */
package com.zenrivio.anytrans.view.flyshare;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.qr.CreateQR;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

public class FlyShareActivity extends AppCompatActivity {
    private TextView sharenow;
    private ImageView shareLinkImg;
    private String shareId;
    private String shareLinkUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fly_share);
        shareLinkImg = findViewById(R.id.share_link);
        sharenow = findViewById(R.id.address);
        // A missing extra leaves shareId null, and string concatenation then writes the text
        // "null" into the link.
        shareId = getIntent().getStringExtra("shareId");
        // This must run before the listener is set because it fills shareLinkUrl, which the share
        // intent sends.
        createLinkQR();
        sharenow.setOnClickListener(v ->{
            startShareACtivity();
        });

    }

    private void startShareACtivity(){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT,shareLinkUrl);
        // A null chooser title lets the system use its default heading.
        Intent chooser = Intent.createChooser(shareIntent, null);
        startActivity(chooser);
    }

    private void createLinkQR() {
        CreateQR qrcode = new CreateQR();
        Bitmap btBitmap = null;
        // Any failure while building the link or the QR bitmap is logged. The image then keeps
        // its layout default, and sharing still sends whatever link was set.
        try {
            // The link joins the http scheme, the combined address-and-port string from
            // ServerConfig, the shareindex path and the id as the shareid query value. The id is
            // not URL-encoded.
            shareLinkUrl  = "http://" + ServerConfig.getInstance().GetIpAndPortCombinedString() + "/shareindex?shareid=" + shareId;
            // 800 is the size requested for the QR bitmap.
            btBitmap = qrcode.createQRCode(shareLinkUrl, 800);
        } catch (Exception e) {
            LogMessagerUtil.logERROR("FlyShareActivity", "create share QR failed:" + e.getMessage());
        }
        if (btBitmap != null) {
            shareLinkImg.setImageBitmap(btBitmap);
        }
    }
}
