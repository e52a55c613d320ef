package com.zenrivio.anytrans.view.market.schoolmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.StandIns;
import com.zenrivio.anytrans.market.schoolmarket.SchoolMarketTokenRespData;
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
import java.nio.file.Files;

/**
 * The campaign from the device account to the ranking. The photo picker's answer (the path of the
 * chosen image) is handed to the campaign screen as the picker returns it.
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignFlowTest {

    private static Intent nextStarted() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void registerMatchUploadJoinAndRank() throws Exception {
        CampaignServer server = StandIns.campaign();
        String rival = server.joinAs("rival@school.example", "rival.jpg", new byte[]{1, 2, 3});
        server.star(rival, 5);
        Context app = RuntimeEnvironment.getApplication();
        // The device id, which Android serves from the secure settings also through Settings.System.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7d1b4a60");

        Activity host = AppStart.launch(SettingsActivity.class, new Intent(app, SettingsActivity.class)).get();
        SchoolMartLoginUtils.registerAndLogin(host);
        Intent[] next = new Intent[1];
        StandIns.await("campaign screen", () -> (next[0] = nextStarted()) != null
                && !next[0].getComponent().getClassName().equals(SettingsActivity.class.getName()));
        assertEquals(BeforeSchoolMatchActivity.class.getName(), next[0].getComponent().getClassName());
        SchoolMarketTokenRespData token = FastTransJson.fromToJson(SavePreference.getStr(app, "school_token"), SchoolMarketTokenRespData.class);
        assertNotNull(token.getToken());

        Activity before = AppStart.launch(BeforeSchoolMatchActivity.class, next[0]).get();
        before.findViewById(R.id.share_image_to_match).performClick();
        ShadowActivity shadow = Shadows.shadowOf(before);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(SelectImageActivity.class.getName(), picker.intent.getComponent().getClassName());
        File photo = new File(app.getExternalFilesDir(null), "party.jpg");
        byte[] image = new byte[20_000];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i % 251);
        }
        Files.write(photo.toPath(), image);
        shadow.receiveResult(picker.intent, 3000, new Intent().putExtra("shareImagePath", photo.getAbsolutePath()));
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
    }
}
