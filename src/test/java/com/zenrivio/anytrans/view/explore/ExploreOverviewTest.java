package com.zenrivio.anytrans.view.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.phone.PhoneMedia;
import com.zenrivio.anytrans.phone.Touch;
import com.zenrivio.anytrans.view.activity.MainActivity;
import com.zenrivio.anytrans.widget.SdcardCapacityView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ExploreOverviewTest {

    /** J1: the Local tab shows each category with its count, and a tile opens its screen. */
    @Test
    public void localTabCountsTheMediaOnThePhoneAndOpensACategory() throws Exception {
        PhoneMedia media = PhoneMedia.install();
        media.add(PhoneMedia.IMAGE, "DCIM/Camera/a.jpg", 1000, "image/jpeg", 100, null);
        media.add(PhoneMedia.IMAGE, "DCIM/Camera/b.jpg", 2000, "image/jpeg", 200, null);
        media.add(PhoneMedia.VIDEO, "Movies/c.mp4", 5000, "video/mp4", 300, null);

        Activity main = AppStart.launch(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        main.findViewById(R.id.tab_local).performClick();
        PhoneMedia.waitFor(() -> main.findViewById(R.id.explore_recyleview) != null
                && Touch.texts(main.findViewById(R.id.explore_recyleview)).contains("Photos|2 items"));
        RecyclerView tiles = main.findViewById(R.id.explore_recyleview);
        String shown = Touch.texts(tiles);
        assertTrue(shown, shown.contains("Videos|1 item"));
        SdcardCapacityView bar = main.findViewById(R.id.sdcard_capacity);
        assertEquals(3000, bar.getSdcardData().getPhotoCapacity());
        assertEquals(5000, bar.getSdcardData().getVideoCapacity());

        Touch.tapRow(tiles, 0);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoAlbumActivity.class.getName(), next.getComponent().getClassName());
    }
}
