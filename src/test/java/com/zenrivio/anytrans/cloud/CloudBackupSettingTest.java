package com.zenrivio.anytrans.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.anytrans.view.settings.SelectBackUpCloudActivity;
import com.zenrivio.anytrans.view.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;

/** Settings: choosing the cloud that new photos are backed up to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudBackupSettingTest {

    @Test
    public void chooseTheBackupCloudInSettings() throws Exception {
        for (String tag : new String[]{"box", "onedrive"}) {
            CloudKit.standIn(tag).email = "backup-" + tag + "@example.com";
            CloudUserAuth auth = CloudKit.signedIn(tag);
            CloudUser user = CloudKit.call(c -> CloudClientManager.getInstance().cloudUser(auth, c::accept));
            CloudAuth2Manager.getInstance().addOrUpdate(user);
        }
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings.get().findViewById(R.id.backup_layout).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(settings.get()).getNextStartedActivityForResult();
        ActivityController<SelectBackUpCloudActivity> select = Robolectric.buildActivity(SelectBackUpCloudActivity.class, picker.intent).setup();
        AppStart.save(select.get().getWindow().getDecorView(), new File("target/screen-SelectBackUpCloudActivity.png"));
        ListView list = select.get().findViewById(R.id.cloud_list_view);
        int onedrive = -1;
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (FastTransJson.toJson(item).contains("backup-onedrive@example.com")) {
                onedrive = i;
            }
        }
        list.performItemClick(list.getAdapter().getView(onedrive, null, list), onedrive, onedrive);
        shadowOf(settings.get()).receiveResult(picker.intent, shadowOf(select.get()).getResultCode(), shadowOf(select.get()).getResultIntent());
        CloudUser chosen = FastTransJson.fromToJson(SavePreference.getStr(settings.get(), "last_time_select_cloud"), CloudUser.class);
        assertEquals("backup-onedrive@example.com", chosen.getCloudUserInfo().getUserAccount());
        assertEquals("onedrive", chosen.getCloudUserInfo().getCloudTag());
    }
}
