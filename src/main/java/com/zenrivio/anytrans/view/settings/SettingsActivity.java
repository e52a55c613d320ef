/*
 * Settings screen: shows the current backup cloud account and toggles the new-photo backup popup.
 * It also clears the cache, logs out, and opens the about, feedback, forum and share actions.
 * initView looks up the views and reads state from BackupManager, CacheUtils and LoginManager
 * before initListener wires clicks onto those same views. The list selectCloudUsers lives in this
 * activity. It is passed as JSON to SelectBackUpCloudActivity, reordered when that screen returns
 * a pick, and reloaded whenever an UpdateUserMessage arrives over EventBus. The header row always
 * reflects the list's first entry.
 */
package com.zenrivio.anytrans.view.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.backup.BackupManager;
import com.zenrivio.anytrans.backup.SelectCloudUser;
import com.zenrivio.anytrans.cloud.CloudDisplay;
import com.zenrivio.anytrans.cmodel.web.WebViewUtil;
import com.zenrivio.anytrans.eventbus.UpdateUserMessage;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.util.CacheUtils;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.FileSizeFormatUtil;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.about.AboutActivity;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.view.login.LoginManager;
import com.zenrivio.anytrans.widget.SetDialogView;
import com.zenrivio.anytrans.widget.SwitchButton;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置界面
 */
public class SettingsActivity extends BaseActivity {
    private TextView newPhotoBackup;
    private View backupLayout;
    private TextView account;
    private ImageView accountIcon;
    private TextView cacheSize;
    private TextView clearCache;
    private SwitchButton newPhotoBackupSwitch;
    /**
     * Serves both as the request code for launching SelectBackUpCloudActivity and as the result
     * code that screen returns; onActivityResult matches on the result code.
     */
    public static final int SELECT_BACKUP_CLOUD = 200;
    /**
     * Ordered so that index 0 is the account shown in the header; it must be non-null before
     * changeCloudUI runs.
     */
    private List<SelectCloudUser> selectCloudUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initView();
        initListener();
        EventBus.getDefault().register(this);
    }

    private void initListener() {
        findViewById(R.id.back).setOnClickListener(v -> finish());
        // neverNoShowNewPhoto always receives the inverse of the switch state, matching initView,
        // which checks the switch when getNeverNoShowNewPhoto is false.
        newPhotoBackupSwitch.setCheckedListener(isChecked -> {
            FirebaseClient.send("backup_found_photos_show_popup_switch", "action", isChecked ? "1" : "0");
            BackupManager.getInstance().neverNoShowNewPhoto(this, !isChecked);
            BackupManager.getInstance().neverNoShowNewPhoto(this, !newPhotoBackupSwitch.isChecked());
        });
        newPhotoBackup.setOnClickListener(v -> {
            // This event reports the state before the toggle on the next line, while the switch
            // listener above reports the new state.
            FirebaseClient.send("backup_found_photos_show_popup_switch", "action", newPhotoBackupSwitch.isChecked() ? "1" : "0");
            newPhotoBackupSwitch.setChecked(!newPhotoBackupSwitch.isChecked());
            BackupManager.getInstance().neverNoShowNewPhoto(this, !newPhotoBackupSwitch.isChecked());
        });
        backupLayout.setOnClickListener(v -> {
            Intent intent = new Intent(this, SelectBackUpCloudActivity.class);
            // The picker builds its first list from this JSON, so it opens with the same order and
            // selection shown here.
            intent.putExtra("select_cloud_users",FastTransJson.toJson(selectCloudUsers));
            startActivityForResult(intent, SELECT_BACKUP_CLOUD);
        });
        clearCache.setOnClickListener(v -> {
            CacheUtils.clearCache(this);
            // The close action has an empty handler; tapping a Snackbar action dismisses the bar.
            Snackbar.make(v, R.string.clear_cache_success, Snackbar.LENGTH_SHORT).setAction(R.string.close, view -> {
            }).show();
            // The label is set to zero directly instead of measuring the cache again after
            // clearing.
            cacheSize.setText(FileSizeFormatUtil.format(0L));
        });

        findViewById(R.id.exit_login).setOnClickListener(v->{
            SetDialogView setDialogView = new SetDialogView(this);
            setDialogView.setCancelable(true);

            setDialogView.setDialog(this, new SetDialogView.CallBack() {
                @Override
                public void confirm(View view) {
                    // Confirming clears the login state and closes settings entirely; cancelling
                    // only dismisses the dialog.
                    LoginManager.getInstance().removeLoginState(SettingsActivity.this);
                    Toast.makeText(view.getContext(), R.string.exit_login_succeed, Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void cancel(View view) {
                    setDialogView.disMissDialog();
                }
            }, R.string.exit_login_title, R.string.exit_login_content,getString(R.string.cancel),getString(R.string.confirm));
        });

        findViewById(R.id.about).setOnClickListener(view -> startActivity(new Intent(view.getContext(), AboutActivity.class)));

        findViewById(R.id.feedback).setOnClickListener(v -> {
            try {
                // ACTION_SENDTO with a mailto URI reaches mail apps only. If none can handle it,
                // startActivity throws, and the catch logs that no mail app is installed, so the
                // tap has no visible effect.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + getString(R.string.support_zenrivio)));
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(intent);
            }
            catch (Exception e){
                e.printStackTrace();
                LogMessagerUtil.error(this.getClass(),"没有安装邮件应用");
            }

        });
        findViewById(R.id.bbs).setOnClickListener(v -> {
            String url = getString(R.string.more_forum_link);
            WebViewUtil.open(v.getContext(),url);

        });
        // Shares the link text from resources through a system chooser, so the user can pick any
        // app that accepts plain text.
        findViewById(R.id.recommend_anytrans).setOnClickListener(v -> {
            FirebaseClient.send("global_share_app", "scene", "setting");
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.more_tv_sharelink));
            startActivity(Intent.createChooser(shareIntent, null));
        });

    }

    private void initView() {
        newPhotoBackupSwitch = (SwitchButton) findViewById(R.id.new_photo_backup_switch);
        newPhotoBackup = (TextView) findViewById(R.id.new_photo_backup);
        // Checked means the new-photo popup is not suppressed, so the switch takes the inverse of
        // the stored flag.
        newPhotoBackupSwitch.setChecked(!BackupManager.getInstance().getNeverNoShowNewPhoto(this));
        backupLayout = findViewById(R.id.backup_layout);
        account = (TextView) findViewById(R.id.account);
        accountIcon = (ImageView) findViewById(R.id.account_icon);
        // Loaded before changeCloudUI, which reads its first entry.
        selectCloudUsers = BackupManager.getInstance().getSortAndSelectCloud(this);
        changeCloudUI();
        cacheSize = (TextView) findViewById(R.id.cache_size);
        cacheSize.setText(FileSizeFormatUtil.format(CacheUtils.getCacheSize(this)));
        clearCache = (TextView) findViewById(R.id.clear_cache);
        // The logout row appears only when a login state exists.
        findViewById(R.id.exit_login).setVisibility(LoginManager.getInstance().isLoginState()?View.VISIBLE:View.GONE);
    }

    /**
     * With entries, the header shows the first entry's account and the icon for its cloud tag.
     * With an empty list, it falls back to the add-cloud icon and text.
     */
    private void changeCloudUI() {
        if (selectCloudUsers.size() > 0) {
            account.setText(selectCloudUsers.get(0).getCloudUserInfo().getUserAccount());
            accountIcon.setImageResource(CloudDisplay.getCloudIcon(selectCloudUsers.get(0).getCloudUserInfo().getCloudTag()));
        } else {
            accountIcon.setImageResource(R.mipmap.cloud_add);
            account.setText(R.string.cloud_add_cloud);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is tested, not the request code. A JSON string that fails to parse,
        // or a user without user info, leaves the list unchanged.
        if (SELECT_BACKUP_CLOUD == resultCode && data != null) {
            SelectCloudUser selectCloudUser = FastTransJson.fromToJson(data.getStringExtra("select_cloud_user"), SelectCloudUser.class);
            if (selectCloudUser != null && selectCloudUser.getCloudUserInfo() != null) {
                boolean hasDesCloud = false;
                // Accounts match on both user account and cloud tag, and each entry before the
                // match is deselected. Example: with [A selected, B], picking B leaves [B
                // selected, A], and B is saved as last_time_select_cloud.
                Iterator<SelectCloudUser> selectCloudUserIterator = selectCloudUsers.iterator();
                while (selectCloudUserIterator.hasNext()) {
                    SelectCloudUser cloudUser = selectCloudUserIterator.next();
                    if (cloudUser.getCloudUserInfo().getUserAccount().equals(selectCloudUser.getCloudUserInfo().getUserAccount()) &&
                            cloudUser.getCloudUserInfo().getCloudTag().equals(selectCloudUser.getCloudUserInfo().getCloudTag())) {
                        // Removing and reinserting changes the list under the iterator, so the
                        // break below is required; a further next() would throw
                        // ConcurrentModificationException.
                        selectCloudUsers.add(0, selectCloudUsers.remove(selectCloudUsers.indexOf(cloudUser)));
                        cloudUser.setSelect(true);
                        hasDesCloud = true;
                        SavePreference.save(this, "last_time_select_cloud", FastTransJson.toJson(cloudUser));
                        break;
                    } else {
                        cloudUser.setSelect(false);
                    }
                }
                // An account not yet in the list goes to the front, selected and saved, after the
                // loop has deselected every entry. Example: [A, B] plus a new C gives [C selected,
                // A, B].
                if (!hasDesCloud) {
                    selectCloudUser.setSelect(true);
                    SavePreference.save(this, "last_time_select_cloud", FastTransJson.toJson(selectCloudUser));
                    selectCloudUsers.add(0, selectCloudUser);
                }
                changeCloudUI();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateUserMessage message) {
        // SelectBackUpCloudActivity posts this message after storing a new cloud user while this
        // screen stays registered underneath. The local list is then replaced by BackupManager's
        // sorted list, and the header is refreshed.
        selectCloudUsers = BackupManager.getInstance().getSortAndSelectCloud(this);
        changeCloudUI();
    }
}
