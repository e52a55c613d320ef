package com.zenrivio.anytrans.view.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cloud.CloudUploadTaskChache;
import com.zenrivio.anytrans.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareIntoAppTest {

    /** Another app shares two photos; the app shows the count and queues both for cloud upload. */
    @Test
    public void sharedFilesAreCountedAndQueuedForUpload() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        File one = new File(dir, "sea.jpg");
        File two = new File(dir, "sky.jpg");
        Files.write(one.toPath(), new byte[1000]);
        Files.write(two.toPath(), new byte[2500]);
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(Uri.fromFile(one), Uri.fromFile(two))));

        ThirdSharingActivity activity = Robolectric.buildActivity(ThirdSharingActivity.class, share).setup().get();
        AppStart.save(activity.getWindow().getDecorView(), new File("target/screen-ThirdSharingActivity.png"));
        assertTrue(((TextView) activity.findViewById(R.id.category_count)).getText().toString().contains("2"));

        activity.findViewById(R.id.upload).performClick();
        Intent main = null;
        for (int i = 0; i < 750 && main == null; i++) {
            ShadowLooper.idleMainLooper();
            main = Shadows.shadowOf(activity).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull(main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(3500L, main.getLongExtra("select_file_size", 0));
        Map<String, List<String>> task = CloudUploadTaskChache.getInstance().tasks.get(main.getStringExtra("taskId"));
        assertNotNull(task);
        List<String> queued = task.values().iterator().next();
        assertEquals(Arrays.asList(one.getPath(), two.getPath()), queued);
        assertTrue(activity.isFinishing());
    }
}
