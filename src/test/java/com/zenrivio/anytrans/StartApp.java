package com.zenrivio.anytrans;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

/**
 * Starts the app under Robolectric as Android would (MainApplication, then an activity through
 * onResume, and the services it starts), saves a PNG of the screen under target/ and prints the
 * texts it shows. Not part of the test run; README tells how to call it:
 * mvn test -Dtest=StartApp -Dactivity=CLASS -Dextras=key=value,key=value
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "com.zenrivio.anytrans.view.activity.MainActivity");
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        // the servers the app calls answer from loopback stand-ins
        StandIns.account();
        StandIns.version();
        StandIns.media();
        StandIns.campaign();
        Activity activity = AppStart.launch(cls, intent).get();
        View root = activity.getWindow().getDecorView();
        File png = new File("target/screen-" + cls.getSimpleName() + ".png");
        AppStart.save(root, png);
        System.out.println("Screen of " + name + " saved to " + png.getAbsolutePath());
        for (String text : AppStart.texts(root, new ArrayList<>())) {
            System.out.println("  text: " + text);
        }
    }
}
