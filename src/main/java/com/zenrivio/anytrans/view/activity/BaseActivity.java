/*
 * Base for the app's screens; every lifecycle callback logs its name with the concrete subclass
 * name. On create it hides the action bar, colours the status bar and adds the floating view. The
 * floating view is attached in onStart and detached in onStop, so it follows whichever activity is
 * visible. Usage is recorded as enter in onResume and leave in onPause, so each foreground period
 * produces one pair of records.
 */
package com.zenrivio.anytrans.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrivio.anytrans.usagerecord.RecordMode;
import com.zenrivio.anytrans.usagerecord.RecordUtils;
import com.zenrivio.anytrans.util.RenderActionBar;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.elmevio.floatingview.FloatingView;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogMessagerUtil.logInformation(this.getClass().getName(),"..........onCreate..........");
        // Runs inside the subclass's call to super.onCreate, before the subclass calls
        // setContentView.
        RenderActionBar.NoActionBar(this);
        RenderActionBar.statusBarColor(this);

        FloatingView.get().add();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogMessagerUtil.logInformation(this.getClass().getName(),"..........onSaveInstanceState..........");

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogMessagerUtil.logInformation(this.getClass().getName(),"..........onRestart..........");
    }

    @Override
    protected void onStart() {
        super.onStart();
        FloatingView.get().attach(this);
        LogMessagerUtil.logInformation(this.getClass().getName(),"..........onStart..........");

    }

    @Override
    protected void onStop() {
        super.onStop();
        FloatingView.get().detach(this);
        LogMessagerUtil.logInformation(this.getClass().getName(),"..........onStop..........");

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leave is recorded after super.onPause, so the matching enter in onResume brackets the
        // time the activity stays in front.
        RecordUtils.getInstance().record(RecordMode.leave, this.getClass());
        LogMessagerUtil.logInformation(this.getClass().getName(),"..........onPause..........");

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogMessagerUtil.logInformation(this.getClass().getName(),"..........onResume..........");

        RecordUtils.getInstance().record(RecordMode.enter, this.getClass());
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        LogMessagerUtil.logInformation(this.getClass().getName(),"..........onDestroy..........");

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        LogMessagerUtil.logInformation(this.getClass().getName(),"..........onPostResume..........");

    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogMessagerUtil.logInformation(this.getClass().getName(),"..........onLowMemory..........");

    }
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Appends the trim level after ">", for example "..........onTrimMemory..........>20".
        LogMessagerUtil.logInformation(this.getClass().getName(),"..........onTrimMemory.........."+">"+level);

    }
}
