package com.zenrivio.anytrans.model.logcat;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.zenrivio.anytrans.DesktopSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * The desktop client asks for the app's log files (/logcat) to collect them.
 */
@RunWith(RobolectricTestRunner.class)
public class LogCatModelTest {

    @Test
    public void logcatListsTheAppsLogFiles() throws Exception {
        DesktopSide.startServers();
        File logDir = RuntimeEnvironment.getApplication().getExternalFilesDir("log");
        logDir.mkdirs();
        new File(logDir, "2026-12-14.log").createNewFile();
        new File(logDir, "2026-12-15.log").createNewFile();

        JsonArray logs = JsonParser.parseString(DesktopSide.get("/logcat").body).getAsJsonArray();
        Set<String> paths = new HashSet<>();
        for (int i = 0; i < logs.size(); i++) {
            paths.add(logs.get(i).getAsString());
        }
        Set<String> expected = new HashSet<>();
        for (String name : logDir.list()) {
            expected.add(logDir.getAbsolutePath() + "/" + name);
        }
        assertEquals(expected, paths);
        assertEquals(true, paths.contains(logDir.getAbsolutePath() + "/2026-12-15.log"));
    }
}
