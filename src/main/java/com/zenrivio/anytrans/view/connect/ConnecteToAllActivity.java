/*
 * Shows a connection guide with three swipeable pages (computer, phone, web) in a ViewPager, each
 * also reachable through a text label and an icon in the header. onCreate reads the "POSITION"
 * extra (default 0) before building views, because initVp and initSelect both depend on it. The
 * screen registers with EventBus so that any ConnectEventMessage closes it, and it unregisters in
 * onDestroy. The computer page swaps a Wi-Fi and a USB sub-view inside one container. The scan and
 * QR buttons delegate to MainMenuVM, and a request-code-0 result is reposted as a
 * ScanQrcodeEventMessage.
 */
package com.zenrivio.anytrans.view.connect;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.HomeViewPagerAdapter;
import com.zenrivio.anytrans.cmodel.web.WebViewUtil;
import com.zenrivio.anytrans.eventbus.ConnectEventMessage;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.ScanQrcodeEventMessage;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.viewmodel.connect.MainMenuVM;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 连接PC&移动设备
 */
public class ConnecteToAllActivity extends BaseActivity {
    private ImageButton back, scan, qrcode;
    private TextView client, phone, web;
    private ImageView ivClient, ivPhone, ivWeb;
    private ViewPager vp;
    private TabLayout tabLayout;
    /**
     * Pages in the order computer, phone, web, so each list index equals the ViewPager position
     * used in the switch statements below.
     */
    private List<View> views = new ArrayList<>();
    private Context context;
    /**
     * Initial page index from the intent. The value 1 (phone page) is the only case where the QR
     * button starts out visible.
     */
    private int position;
    private static final String TAG = ConnectingActivity.class.getName();
    private TextView tvUsbStep1, tvUsbStep2, tvVisitPCUsb, tvVisitPCWifi, tvUseUsb, tvUseWifi, connectWeb;
    /**
     * Inflated once in initConnecteToClient and reused, so switching between Wi-Fi and USB
     * reattaches the same instances instead of inflating new ones.
     */
    private View viewWifi, viewUsb;
    private MainMenuVM mainMenuVM;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;
        mainMenuVM = new MainMenuVM(this, this);
        position = getIntent().getIntExtra("POSITION",0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_connecte_all_activity);
        initFindView();
        EventBus.getDefault().register(this);
    }

    /**
     * Any ConnectEventMessage, whatever its contents, closes this screen; delivery is on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectEventMessage event) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initFindView() {
        back = findViewById(R.id.back);
        scan = findViewById(R.id.scan);
        qrcode = findViewById(R.id.qrcode);
        client = findViewById(R.id.client);
        phone = findViewById(R.id.phone);
        web = findViewById(R.id.web);
        ivClient = findViewById(R.id.iv_client);
        ivPhone = findViewById(R.id.iv_phone);
        ivWeb = findViewById(R.id.iv_web);
        vp = findViewById(R.id.vp);
        tabLayout = findViewById(R.id.tablayout);
        // initVp sets the starting page before setListenner attaches the page-change listener, so
        // onPageSelected does not run for that first page. initSelect therefore applies the
        // initial selection state directly.
        initVp();
        //选中
        initSelect();
        //监听
        setListenner();
    }

    /**
     * Builds the three pages, shows the Wi-Fi sub-view by default, and connects the adapter and
     * tabs to the pager.
     */
    private void initVp() {
        @SuppressLint("InflateParams") View computerPage = View.inflate(context, R.layout.explore_connecte_computer, null);
        //动画
        FrameLayout viewContent = computerPage.findViewById(R.id.view_content);
        LayoutTransition transition = new LayoutTransition();
        viewContent.setLayoutTransition(transition);
        // Every view added to the container fades in over 800 ms through alpha 0, 0.5, 1, which
        // animates each Wi-Fi/USB swap.
        setTransition(transition);
        // This must run before the lines below, because it creates viewWifi, viewUsb, tvUseWifi
        // and tvUseUsb; without it they would be null here.
        initConnecteToClient();
        //默认显示WiFi
        viewContent.addView(viewWifi);
        tvUseWifi.setOnClickListener(v -> {
            // Clearing the container first keeps exactly one sub-view attached. It also detaches
            // the current child before a view is re-added, since a view that already has a parent
            // cannot be added again.
            viewContent.removeAllViews();
            viewContent.addView(viewWifi);
        });
        tvUseUsb.setOnClickListener(v -> {
            viewContent.removeAllViews();
            viewContent.addView(viewUsb);
        });
        @SuppressLint("InflateParams") View phonePage = View.inflate(context, R.layout.explore_connecte_phone, null);
        @SuppressLint("InflateParams") View webPage = View.inflate(context, R.layout.explore_connecte_web, null);
        connectWeb = webPage.findViewById(R.id.http1_id);
        connectWeb.setText(Html.fromHtml(getResources().getString(R.string.guide_web_step1)));
        views.add(computerPage);
        views.add(phonePage);
        views.add(webPage);
        HomeViewPagerAdapter adapter = new HomeViewPagerAdapter(views, context);
        vp.setAdapter(adapter);
        vp.setCurrentItem(position);
        // Any other starting position leaves the QR button as the layout defines it, because no
        // page-change callback fires for the initial item.
        if (position == 1){
            qrcode.setVisibility(View.VISIBLE);
        }
        tabLayout.setupWithViewPager(vp);
        tabLayout.setSelectedTabIndicator(R.mipmap.guide_current);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.tabviewcolor));
    }

    /**
     * 设置动画
     * @param layoutTransition
     */
    private void setTransition(LayoutTransition layoutTransition) {
        layoutTransition.setAnimator(LayoutTransition.APPEARING, ObjectAnimator.ofFloat(null, "alpha",
                0.0f, 0.5f, 1.0f).setDuration(800));

        ObjectAnimator animator = ObjectAnimator.ofFloat(null, "rotationX",
                0.0f, -360f, 0.0f)
                .setDuration(layoutTransition.getDuration(LayoutTransition.DISAPPEARING));
    }


    /**
     * Inflates the USB and Wi-Fi sub-views and fills their text from HTML string resources. The
     * two USB step lines open help URLs, also read from string resources, through WebViewUtil.
     */
    private void initConnecteToClient() {
        //viewUsb
        viewUsb = View.inflate(context, R.layout.explore_connecte_computer_usb, null);
        tvUsbStep1 = viewUsb.findViewById(R.id.http1_id);

        String linkUrl = getString(R.string.guide_usb_link_how);
        tvUsbStep1.setText(Html.fromHtml(getResources().getString(R.string.guide_usb_step1)));
        tvUsbStep1.setOnClickListener(v -> WebViewUtil.open(context, linkUrl));

        tvUsbStep2 = viewUsb.findViewById(R.id.click_corner);
        String mtpUrl = getString(R.string.guide_usb_link_mtp);
        tvUsbStep2.setText(Html.fromHtml(getResources().getString(R.string.guide_usb_step2)));
        tvUsbStep2.setOnClickListener(v -> WebViewUtil.open(context, mtpUrl));

        tvVisitPCUsb = viewUsb.findViewById(R.id.description_ex);
        tvVisitPCUsb.setText(Html.fromHtml(getResources().getString(R.string.guide_usb_content2)));


        //viewWifi
        viewWifi = View.inflate(context, R.layout.explore_connecte_computer_wifi, null);
        tvVisitPCWifi = viewWifi.findViewById(R.id.description_ex);
        tvVisitPCWifi.setText(Html.fromHtml(getResources().getString(R.string.guide_wifi_content2)));

        // The lookups cross over: the "use Wi-Fi" button sits inside the USB view and the "use
        // USB" button sits inside the Wi-Fi view. Each sub-view therefore offers a switch to the
        // other.
        tvUseWifi = viewUsb.findViewById(R.id.use_wifi);
        tvUseUsb = viewWifi.findViewById(R.id.use_usb);
    }

    private void setListenner() {
        back.setOnClickListener(v -> finish());
        scan.setOnClickListener(v -> {
            mainMenuVM.handle(R.id.item_nav_menu_scan);
        });
        qrcode.setOnClickListener(v -> {
            mainMenuVM.handle(R.id.item_nav_menu_showqr);
        });
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each case highlights the matching text and icon pair, clears the other two
                // pairs, and shows the QR button only on page 1. For example, swiping to page 2
                // selects web and ivWeb and hides the QR button.
                switch (position) {
                    case 0:
                        setTextSelected(client, phone, web);
                        setTextSelected(ivClient, ivPhone, ivWeb);
                        qrcode.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        setTextSelected(phone, client, web);
                        setTextSelected(ivPhone, ivClient, ivWeb);
                        qrcode.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        setTextSelected(web, client, phone);
                        setTextSelected(ivWeb, ivPhone, ivClient);
                        qrcode.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tapping a header label or icon changes the page, which triggers onPageSelected to update
        // the highlight.
        client.setOnClickListener(v -> vp.setCurrentItem(0));
        phone.setOnClickListener(v -> vp.setCurrentItem(1));
        web.setOnClickListener(v -> vp.setCurrentItem(2));

        ivClient.setOnClickListener(v -> vp.setCurrentItem(0));
        ivPhone.setOnClickListener(v -> vp.setCurrentItem(1));
        // Unlike the web label, the web icon does not switch to page 2. It opens a bundled asset
        // page in WebViewUtil instead.
        ivWeb.setOnClickListener(v -> WebViewUtil.open(this, "file:///android_asset/connect-to-web.htm"));
    }

    /**
     * Repeats the onPageSelected highlight for the starting page, but does not touch the QR
     * button. A position outside 0 to 2 leaves nothing highlighted.
     */
    private void initSelect() {
        switch (position) {
            case 0:
                client.setSelected(true);
                ivClient.setSelected(true);
                setTextSelected(client, phone, web);
                setTextSelected(ivClient, ivPhone, ivWeb);
                break;
            case 1:
                phone.setSelected(true);
                ivPhone.setSelected(true);
                setTextSelected(phone, client, web);
                setTextSelected(ivPhone, ivClient, ivWeb);
                break;
            case 2:
                web.setSelected(true);
                ivWeb.setSelected(true);
                setTextSelected(web, client, phone);
                setTextSelected(ivWeb, ivPhone, ivClient);
                break;
            default:
                break;
        }
    }

    /**
     * The first argument becomes selected and the other two are cleared. The method is used for
     * both text labels and icons.
     */
    private void setTextSelected(View needChangeView, View noChangeViewA, View noChangeViewB) {
        needChangeView.setSelected(true);
        noChangeViewA.setSelected(false);
        noChangeViewB.setSelected(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 is handled. If data is null or has no "result" extra, the screen
        // stays open. Otherwise the string is posted over the event bus and the screen closes.
        if (requestCode == 0) {
            if (data == null) return;
            if (data.hasExtra("result")) {
                String result = data.getStringExtra("result");
                ScanQrcodeEventMessage scanQrcodeEventMessage = new ScanQrcodeEventMessage();
                scanQrcodeEventMessage.setResult(result);
                EventBusSendMsg.post(scanQrcodeEventMessage);
                finish();
            }
        }
    }
}
