/*
 * Dispatches taps on navigation menu items to actions. QR display and scanning go through a
 * WifiConnectVM it owns, guide and forum pages go through WebViewUtil, and about, settings, login,
 * feedback and sharing open their own screens or intents. handle serves one set of item ids, and
 * handleNewDraw serves a drawer set that adds analytics events, messages, a PC download link,
 * login and settings. The QR and scan items check RemoteServerConfig's connect state first. When
 * already connected they ask the user to disconnect, and a confirmed, successful disconnect leads
 * straight into scanning.
 */
package com.zenrivio.anytrans.viewmodel.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cmodel.connection.CConnectModel;
import com.zenrivio.anytrans.cmodel.web.WebViewUtil;
import com.zenrivio.anytrans.config.RemoteServerConfig;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.googlefirebase.login.TrackLoginRegisterProcess;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.about.AboutActivity;
import com.zenrivio.anytrans.view.login.LoginManager;
import com.zenrivio.anytrans.view.login.LoginRegisterActivity;
import com.zenrivio.anytrans.view.login.PersonalInforActivity;
import com.zenrivio.anytrans.view.settings.SettingsActivity;
import com.zenrivio.anytrans.widget.SetDialogView;

public class MainMenuVM {
    private final static String TAG = MainMenuVM.class.getName();

    private Context context;
    /**
     * Created in the constructor with the same activity and context, so it is never null here.
     */
    private WifiConnectVM wifiConnectVM;

    public MainMenuVM(Activity activity,
                      Context context) {
        wifiConnectVM = new WifiConnectVM(activity, context);
        this.context = context;
    }

    /**
     * Returns true for every id, including unknown ones, which just fall through the switch. An
     * exception from any action is logged under TAG, and the method still returns true.
     */
    public boolean handle(int id) {
        try {
            switch (id) {
                case R.id.item_nav_menu_showqr:
                    // The QR code is shown only while disconnected; otherwise the user is offered
                    // a disconnect dialog instead.
                    if (!RemoteServerConfig.getInstance().isConnectState()) {
                        wifiConnectVM.showQrcode();
                    } else {
                        showDisConnect();
                    }
                    break;
                case R.id.item_nav_menu_scan:
                    if (!RemoteServerConfig.getInstance().isConnectState()) {
                        wifiConnectVM.scanConnecte();
                    } else {
                        showDisConnect();
                    }
                    break;
                case R.id.item_nav_menu_forum:// forum
                    startForumWebpage();
                    break;
                case R.id.item_nav_menu_feedback:
                    starFeedBackActivity();
                    break;
                case R.id.item_nav_menu_about://about
                    Intent about_intent = new Intent(context, AboutActivity.class);
                    context.startActivity(about_intent);
                    break;
                case R.id.item_nav_menu_guide_web:
                    WebViewUtil.openGuideView(context, context.getString(R.string.connect_to_web), context.getString(R.string.explore_connect_web));
                    break;
                case R.id.item_nav_menu_guide_phone:
                    WebViewUtil.openGuideView(context, context.getString(R.string.connect_to_phone), context.getString(R.string.explore_connect_phone));
                    break;
                case R.id.item_nav_menu_guide_computer:
                    WebViewUtil.openGuideView(context, context.getString(R.string.connect_pc_via_wifi), context.getString(R.string.explore_connect_computer));
                    break;
                case R.id.item_nav_menu_share:
                    startShareACtivity();
                    break;
            }
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "handle main menu ex:" + ex.getMessage());
        }
        return true;
    }

    /**
     * Same dispatch as handle for a different set of view ids, several shared with handle. The
     * result and the exception handling are identical.
     */
    public boolean handleNewDraw(int id) {
        try {
            switch (id) {
                case R.id.qrcode:
                    // The analytics event is sent before the connect check, so it is recorded even
                    // when the disconnect dialog appears instead.
                    FirebaseClient.send("connect_show_my_qrcode", "scene", "slideMenu");
                    if (!RemoteServerConfig.getInstance().isConnectState()) {
                        wifiConnectVM.showQrcode();
                    } else {
                        showDisConnect();
                    }
                    break;
                case R.id.scan:
                    FirebaseClient.send("connect_scan_qrcode", "scene", "slideMenu");
                    if (!RemoteServerConfig.getInstance().isConnectState()) {
                        wifiConnectVM.scanConnecte();
                    } else {
                        showDisConnect();
                    }
                    break;
                case R.id.item_nav_menu_forum:// forum
                    startForumWebpage();
                    break;
                case R.id.item_nav_menu_feedback:
                    starFeedBackActivity();
                    break;
                case R.id.item_nav_menu_about://about
                    Intent about_intent = new Intent(context, AboutActivity.class);
                    context.startActivity(about_intent);
                    break;
                case R.id.guide_web:
                    WebViewUtil.openGuideView(context, context.getString(R.string.connect_to_web), context.getString(R.string.explore_connect_web));
                    break;
                case R.id.guide_phone:
                    WebViewUtil.openGuideView(context, context.getString(R.string.connect_to_phone), context.getString(R.string.explore_connect_phone));
                    break;
                case R.id.guide_pc:
                    WebViewUtil.openGuideView(context, context.getString(R.string.connect_pc_via_wifi), context.getString(R.string.explore_connect_computer));
                    break;
                case R.id.item_nav_menu_share:
                    startShareACtivity();
                    break;
                case R.id.message:
                    // No messages are loaded; this item always shows a short no-message toast.
                    Toast.makeText(context, R.string.no_message, Toast.LENGTH_SHORT).show();
                    break;
                case R.id.down_pc:
                    WebViewUtil.downPcAnyTrans(context, context.getString(R.string.drawer_down_pc_url), context.getString(R.string.drawer_down_pc));
                    break;
                case R.id.title_login:
                    // Logged-in users go to their profile. Everyone else goes to login, with the
                    // slideMenu scene put into the shared trackMap before that activity starts.
                    if (LoginManager.getInstance().isLoginState()) {
                        Intent intent = new Intent();
                        intent.setClass(context, PersonalInforActivity.class);
                        context.startActivity(intent);
                    } else {
                        TrackLoginRegisterProcess.trackMap.put("scene", "slideMenu");
                        Intent intent = new Intent();
                        intent.setClass(context, LoginRegisterActivity.class);
                        context.startActivity(intent);
                    }
                    break;
                case R.id.setting:
                    Intent intent = new Intent(context, SettingsActivity.class);
                    context.startActivity(intent);
                    break;
            }
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "handle main menu ex:" + ex.getMessage());
        }
        return true;
    }

    /**
     * Opens the system chooser for a plain-text share of the share-link string, passing a null
     * chooser title.
     */
    private void startShareACtivity() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareLink = context.getString(R.string.more_tv_sharelink);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
        context.startActivity(Intent.createChooser(shareIntent, null));
    }

    /**
     * Builds a multi-item share of the link text plus the app logo.
     */
    private void startMultipleShareActivity() {
        Intent shareLinkImageIntent = new Intent();
        shareLinkImageIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareLinkImageIntent.setType("text/plain");

        String shareLink = context.getString(R.string.more_tv_sharelink);
        shareLinkImageIntent.putExtra(Intent.EXTRA_TEXT, shareLink);

        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.slidebar_logo_56, null);
        // The logo bitmap is written into MediaStore images, and the returned URI string is parsed
        // for the stream extra.
        Uri imageurl = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, null, null));

        shareLinkImageIntent.setType("image/*");
        shareLinkImageIntent.putExtra(Intent.EXTRA_STREAM, imageurl);

        context.startActivity(Intent.createChooser(shareLinkImageIntent, null));
    }

    /**
     * Starts an ACTION_SENDTO mail intent addressed to the support string, with an empty subject
     * and body; both feedback menu items use this path.
     */
    private void starFeedBackActivity() {
        Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO);
        feedbackIntent.setData(Uri.parse("mailto:" + context.getString(R.string.support_zenrivio)));
        feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        feedbackIntent.putExtra(Intent.EXTRA_TEXT, "");
        context.startActivity(feedbackIntent);
    }

    private void startForumWebpage() {
        String forumLink = context.getString(R.string.more_forum_link);
        WebViewUtil.open(context, forumLink);
    }

    /**
     * Opens the support_php string through WebViewUtil, in the same way startForumWebpage opens
     * the forum link.
     */
    private void startFeedBackWebpage() {
        String feedbackLink = context.getString(R.string.support_php);
        WebViewUtil.open(context, feedbackLink);
    }

    /**
     * Shows a confirm dialog whose confirm button calls disConnect, while cancel does nothing and
     * leaves the connection up. The four strings passed are the title, the content, then the
     * cancel and disconnect labels.
     */
    private void showDisConnect(){
        SetDialogView dialogView = new SetDialogView(context);
        dialogView.setDialog(context, new SetDialogView.CallBack() {
            @Override
            public void confirm(View view) {
                disConnect();
            }

            @Override
            public void cancel(View view) {

            }
        },context.getString(R.string.dialog_disconnect_normal_title),context.getString(R.string.dialog_disconnect_normal_content),context.getString(R.string.cancel),context.getString(R.string.dialog_disconnect_normal_diaconnect));
    }

    /**
     * Asks CConnectModel to disconnect, and only on a true result starts a QR scan, whether the
     * user came from the QR item or the scan item. A false result does nothing.
     */
    private void disConnect(){
        new CConnectModel().disConnect(aBoolean -> {
            if (aBoolean) {
                if (wifiConnectVM!=null){
                    wifiConnectVM.scanConnecte();
                }
            }
        });
    }

}
