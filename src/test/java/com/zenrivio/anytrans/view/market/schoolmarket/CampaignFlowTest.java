package com.zenrivio.anytrans.view.market.schoolmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.StandIns;
import com.zenrivio.anytrans.market.schoolmarket.SchoolMarketTokenRespData;
import com.zenrivio.anytrans.phone.PhoneMedia;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.anytrans.view.settings.SettingsActivity;
import com.zenrivio.standin.campaign.CampaignServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * The campaign from the device account to the ranking, the image picked on the campaign's own
 * picker screen from the phone's photos.
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignFlowTest {

    /** Waits for the app to start this screen. */
    private static Intent started(Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        StandIns.await(screen.getSimpleName(), () -> {
            Intent next;
            while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void registerMatchUploadJoinAndRank() throws Exception {
        CampaignServer server = StandIns.campaign();
        String rival = server.joinAs("rival@school.example", "rival.jpg", new byte[]{1, 2, 3});
        server.star(rival, 5);
        Context app = RuntimeEnvironment.getApplication();
        // The device id, which Android serves from the secure settings also through Settings.System.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7d1b4a60");

        PhoneMedia.install().add(PhoneMedia.IMAGE, "DCIM/Camera/party.jpg", 20_000, "image/jpeg", 100, null);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/party.jpg");

        Activity host = AppStart.launch(SettingsActivity.class, new Intent(app, SettingsActivity.class)).get();
        SchoolMartLoginUtils.registerAndLogin(host);
        Intent beforeScreen = started(BeforeSchoolMatchActivity.class);
        SchoolMarketTokenRespData token = FastTransJson.fromToJson(SavePreference.getStr(app, "school_token"), SchoolMarketTokenRespData.class);
        assertNotNull(token.getToken());

        Activity before = AppStart.launch(BeforeSchoolMatchActivity.class, beforeScreen).get();
        before.findViewById(R.id.share_image_to_match).performClick();
        ShadowActivity shadow = Shadows.shadowOf(before);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(SelectImageActivity.class.getName(), picker.intent.getComponent().getClassName());
        Activity pick = AppStart.launch(SelectImageActivity.class, picker.intent).get();
        RecyclerView photos = pick.findViewById(R.id.photo_list_id);
        StandIns.await("the photo listed", () -> photos.getLayoutManager().findViewByPosition(1) != null);
        photos.getLayoutManager().findViewByPosition(1).findViewById(R.id.recylerview_image_item_id).performClick();
        pick.findViewById(R.id.transfer).performClick();
        ShadowActivity picked = Shadows.shadowOf(pick);
        assertEquals(photo.getAbsolutePath(), picked.getResultIntent().getStringExtra("shareImagePath"));
        shadow.receiveResult(picker.intent, picked.getResultCode(), picked.getResultIntent());
        ShadowActivity.IntentForResult joinIntent = shadow.getNextStartedActivityForResult();
        assertEquals(SchoolMarketingActivity.class.getName(), joinIntent.intent.getComponent().getClassName());

        Activity join = AppStart.launch(SchoolMarketingActivity.class, joinIntent.intent).get();
        ((EditText) join.findViewById(R.id.input_email)).setText("student@school.example");
        join.findViewById(R.id.sharing_matching).performClick();
        StandIns.await("joined", () -> server.hasJoined(token.getEmail()));
        StandIns.await("result screen", join::isFinishing);
        assertEquals(3001, Shadows.shadowOf(join).getResultCode());

        Activity result = AppStart.launch(SchoolMarketResultActivity.class, new Intent(app, SchoolMarketResultActivity.class)).get();
        TextView rank = result.findViewById(R.id.noun);
        String expected = String.format(app.getString(R.string.school_noun), "2");
        StandIns.await("own ranking", () -> expected.equals(rank.getText().toString()));
        RecyclerView list = result.findViewById(R.id.list);
        StandIns.await("ranking list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        assertTrue(((TextView) result.findViewById(R.id.address)).getText().toString().contains("/s/"));

        // once joined, the kept campaign account opens the joined screen
        int users = server.userCount();
        SchoolMartLoginUtils.registerAndLogin(host);
        started(AfterSchoolMatchActivity.class);
        assertEquals(users, server.userCount());
    }
}
