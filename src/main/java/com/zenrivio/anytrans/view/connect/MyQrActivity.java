package com.zenrivio.anytrans.view.connect;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.eventbus.CloseShowQrActivityEventMessage;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.ScanQRCodeResult;
import com.zenrivio.anytrans.permission.AppPermission;
import com.zenrivio.anytrans.presenter.TransportPresenter;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.view.viewinterface.IView;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The "result" extra picks the mode: true scans a connection QR code with the camera, false shows
 * this phone's own connection QR code. A scanned text is posted as ScanQRCodeResult and returned
 * as the "result" extra. The screen closes when a peer connects (CloseShowQrActivityEventMessage).
 */
public class MyQrActivity extends BaseActivity implements IView<Bitmap>, SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = MyQrActivity.class.getName();
    private static final int REQUEST_CAMERA = 1;

    private TransportPresenter presenter;
    private ImageView myQrcode;
    private SurfaceView previewView;
    private View viewfinderView;
    private TextView title;
    private TextView description;
    private TextView switchMode;

    private boolean scan;
    private boolean surfaceReady;
    private Camera camera;
    private Camera.Size previewSize;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private volatile boolean decoding;
    private volatile boolean resultFound;
    private final QRCodeReader reader = new QRCodeReader();
    private final Map<DecodeHintType, Object> hints = new Hashtable<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qr);
        scan = getIntent().getBooleanExtra("result", false);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");

        presenter = new TransportPresenter<>(this);
        presenter.attachView(this);
        EventBus.getDefault().register(this);

        findViewById(R.id.qr_cancel).setOnClickListener(v -> finish());
        myQrcode = findViewById(R.id.my_qrcode);
        previewView = findViewById(R.id.preview_view);
        viewfinderView = findViewById(R.id.viewfinder_view);
        title = findViewById(R.id.title);
        description = findViewById(R.id.description);
        switchMode = findViewById(R.id.show_my_qrcode);
        previewView.getHolder().addCallback(this);
        switchMode.setOnClickListener(v -> {
            scan = !scan;
            showMode();
        });
        showMode();
    }

    private void showMode() {
        if (scan) {
            title.setText(R.string.my_qr_scan_title);
            description.setText(R.string.my_qr_scan_tips);
            switchMode.setText(R.string.my_qr_scan_show_my_qrcode);
            myQrcode.setVisibility(View.GONE);
            previewView.setVisibility(View.VISIBLE);
            viewfinderView.setVisibility(View.VISIBLE);
            startScan();
        } else {
            stopCamera();
            title.setText(R.string.my_qr_title);
            description.setText(R.string.my_qr_description);
            switchMode.setText(R.string.my_qr_check_scan);
            previewView.setVisibility(View.GONE);
            viewfinderView.setVisibility(View.GONE);
            myQrcode.setVisibility(View.VISIBLE);
            String data = presenter.generateMyPhoneQrCode(this);
            if (data == null) {
                Toast.makeText(this, R.string.alert_openwifi_subtitle, Toast.LENGTH_LONG).show();
                return;
            }
            presenter.showQR(data);
        }
    }

    @Override
    public void show(Bitmap data) {
        myQrcode.setImageBitmap(data);
    }

    private void startScan() {
        AppPermission appPermission = new AppPermission(this);
        if (!appPermission.checkCurPermissionStatus(Manifest.permission.CAMERA)) {
            appPermission.requestNecessaryPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        if (surfaceReady) {
            openCamera(previewView.getHolder());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        if (new AppPermission(this).checkCurPermissionStatus(Manifest.permission.CAMERA)) {
            if (scan && surfaceReady) {
                openCamera(previewView.getHolder());
            }
        } else {
            Toast.makeText(this, R.string.low_camera_permission_notallowed_tips, Toast.LENGTH_LONG).show();
        }
    }

    private void openCamera(SurfaceHolder holder) {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(holder);
            previewSize = camera.getParameters().getPreviewSize();
            decodeThread = new HandlerThread("qr-decode");
            decodeThread.start();
            decodeHandler = new Handler(decodeThread.getLooper());
            resultFound = false;
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "open camera ex:" + e.getMessage());
            stopCamera();
        }
    }

    private void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
        decoding = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (decoding || resultFound || decodeHandler == null) {
            return;
        }
        int width = previewSize.width;
        int height = previewSize.height;
        decoding = true;
        decodeHandler.post(() -> decode(data, width, height));
    }

    private void decode(byte[] data, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            resultFound = true;
            String text = result.getText();
            new Handler(Looper.getMainLooper()).post(() -> onScanned(text));
        } catch (Exception e) {
            // No QR code in this frame; the next frame is tried.
        } finally {
            reader.reset();
            decoding = false;
        }
    }

    private void onScanned(String text) {
        stopCamera();
        ScanQRCodeResult scanQRCodeResult = new ScanQRCodeResult();
        scanQRCodeResult.setData(text);
        EventBusSendMsg.post(scanQRCodeResult);
        Intent intent = new Intent();
        intent.putExtra("result", text);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (scan && new AppPermission(this).checkCurPermissionStatus(Manifest.permission.CAMERA)) {
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stopCamera();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseShowQrActivityEventMessage closeShowQrActivityEventMessage) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopCamera();
        EventBus.getDefault().unregister(this);
        presenter.dettachView();
        presenter = null;
    }
}
