/*
 * Login panel that inflates its layout into itself, wires click handlers and plays a staggered
 * entrance animation as soon as it is constructed. Every constructor goes through initView, which
 * starts eight independent animations. They all begin after delays of 1000 to 1500 ms: the logo
 * box shrinks upward and the intro text fades out, while the login controls slide up by moving
 * ConstraintLayout guideline percentages and fade in. Clicks write scene and channel into the
 * shared TrackLoginRegisterProcess.trackMap before launching the account screen or a third-party
 * sign-in. The skip option instead sends a Firebase event and notifies the CallBack set through
 * setCallBack.
 */
package com.zenrivio.anytrans.widget;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.googlefirebase.login.TrackLoginRegisterProcess;
import com.zenrivio.anytrans.loginlistener.GoogleSignListener;
import com.zenrivio.anytrans.view.login.LoginRegisterActivity;
import com.zenrivio.anytrans.view.thirdpartylogin.FacebookLogin;
import com.zenrivio.anytrans.view.thirdpartylogin.GoogleLogin;

public class HomeLoginView extends ConstraintLayout implements View.OnClickListener {
    /**
     * Cast to Activity for Facebook and Google sign-in, so those clicks require the view to be
     * created with an Activity context or they throw ClassCastException.
     */
    private Context context;
    /**
     * Stays null until setCallBack is called; a skip click then only sends the analytics event.
     */
    private CallBack callBack;

    public HomeLoginView(Context context) {
        super(context);
        initView(context);
    }

    public HomeLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        this.context = context;
        // Attaches the layout as children of this view, so it must run before the findViewById
        // calls below, which search those children.
        View.inflate(context, R.layout.view_home_login, this);
        findViewById(R.id.login_twitter).setOnClickListener(this);
        findViewById(R.id.login_google).setOnClickListener(this);
        findViewById(R.id.account_login).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.tourist).setOnClickListener(this);
        // Giving the background a click listener makes it clickable, so taps on empty areas are
        // consumed here instead of reaching views underneath; its case does nothing.
        findViewById(R.id.bg).setOnClickListener(this);

        // Each init method starts its own animator immediately, so call order does not set timing;
        // the start delays do.
        initLogoAnim();
        initTitleAnim();
        initLoginTitleAnim();
        initFastLoginAnim();
        initAccountLoginAnim();

        initOrAnim();
        initRegisterAnim();
        initTouristAnim();
    }

    @Override
    public void onClick(View v) {
        // One Intent serves both the account-login and register branches, and only they use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.account_login:
                // trackMap is a static shared map and put overwrites, so the most recent click's
                // scene and channel are what later tracking reads.
                TrackLoginRegisterProcess.trackMap.put("scene", "launch");
                TrackLoginRegisterProcess.trackMap.put("channel", "userpassword");
                intent.setClass(context, LoginRegisterActivity.class);
                context.startActivity(intent);

                break;
            case R.id.login_facebook:
                TrackLoginRegisterProcess.trackMap.put("scene", "launch");
                TrackLoginRegisterProcess.trackMap.put("channel", "facebook");
                new FacebookLogin((Activity) context).login();

                break;
            case R.id.login_google:
                TrackLoginRegisterProcess.trackMap.put("scene", "launch");
                TrackLoginRegisterProcess.trackMap.put("channel", "google");
                googleLogin();
                break;
            case R.id.register:
                TrackLoginRegisterProcess.trackMap.put("scene", "launch");
                TrackLoginRegisterProcess.trackMap.put("channel", "userpassword");
                intent.setClass(context, LoginRegisterActivity.class);
                // The same activity as account login is opened. Only this extra marks the register
                // request.
                intent.putExtra("category", "register");
                context.startActivity(intent);

                break;
            case R.id.tourist:
                // Skip reports through FirebaseClient.send directly rather than filling trackMap.
                FirebaseClient.send("loginregister_skip", "scene", "launch");
                if (callBack != null) {
                    callBack.back();
                }
                break;
            case R.id.bg:
                break;
            case R.id.login_twitter:
                // Twitter login only shows a toast message.
                Toast.makeText(context, R.string.pasuse_cant_use, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    private void googleLogin() {
        // A new GoogleLogin is built per click. Its result lambda and the listener methods below
        // are empty, so this view does not react to the sign-in outcome itself.
        GoogleLogin googleLogin = new GoogleLogin((Activity) context, result -> {

        });
        googleLogin.setGoogleSignListener(new GoogleSignListener() {
            @Override
            public void googleLoginFail() {

            }

            @Override
            public void googleLoginSuccess() {

            }

            @Override
            public void googleLogoutSuccess() {
            }

            @Override
            public void googleLogoutFail() {
            }
        });
        googleLogin.signIn();
    }

    private void initLogoAnim() {
        // The logo's bottom guideline goes from 58% to 49% and its top from 14% to 9%. The logo's
        // band shrinks from 0.44 to 0.40 of the height while moving up.
        ValueAnimator bottomAnim = ValueAnimator.ofFloat(0.58f, 0.49f);
        bottomAnim.addUpdateListener(animation -> {
            // The guideline is looked up on every frame rather than cached.
            Guideline guideline = findViewById(R.id.logo_bottom);
            guideline.setGuidelinePercent((float) animation.getAnimatedValue());
        });
        ValueAnimator topAnim = ValueAnimator.ofFloat(0.14f, 0.09f);
        topAnim.addUpdateListener(animation -> {
            Guideline guideline = findViewById(R.id.logo_top);
            guideline.setGuidelinePercent((float) animation.getAnimatedValue());
        });


        AnimatorSet animatorSet = new AnimatorSet();
        // AnimatorSet.setDuration overrides each child's duration, so both guidelines move over
        // the same 500 ms after a 1000 ms delay.
        animatorSet.setDuration(500);
        animatorSet.setStartDelay(1000);
        animatorSet.play(topAnim).with(bottomAnim);
        animatorSet.start();
    }

    private void initTitleAnim() {
        // The intro title and details fade from 1 to 0 in 200 ms. They start with the logo at 1000
        // ms and are gone well before its 500 ms move ends.
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(1, 0);
        alphaAnim.addUpdateListener(animation -> {
            findViewById(R.id.title).setAlpha((Float) animation.getAnimatedValue());
            findViewById(R.id.details).setAlpha((Float) animation.getAnimatedValue());
        });
        alphaAnim.setDuration(200);
        alphaAnim.setStartDelay(1000);
        alphaAnim.start();

    }

    private void initLoginTitleAnim() {

        ValueAnimator alphaAnim = ValueAnimator.ofFloat(0, 1);
        alphaAnim.addUpdateListener(animation -> {
            findViewById(R.id.login_title).setAlpha((Float) animation.getAnimatedValue());
            findViewById(R.id.login_details).setAlpha((Float) animation.getAnimatedValue());
        });
        // The login title's top guideline rises from 63.8% to 55.1% while the title and details
        // fade in.
        ValueAnimator topAnim = ValueAnimator.ofFloat(0.638f, 0.551f);
        topAnim.addUpdateListener(animation -> {
            Guideline guideline = findViewById(R.id.login_title_top);
            guideline.setGuidelinePercent((float) animation.getAnimatedValue());
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setStartDelay(1000);
        animatorSet.play(alphaAnim).with(topAnim);
        animatorSet.start();
    }

    private void initFastLoginAnim() {
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(0, 1);
        alphaAnim.addUpdateListener(animation -> {
            findViewById(R.id.login_twitter).setAlpha((Float) animation.getAnimatedValue());
            findViewById(R.id.login_google).setAlpha((Float) animation.getAnimatedValue());
            findViewById(R.id.login_button).setAlpha((Float) animation.getAnimatedValue());
        });
        ValueAnimator topAnim = ValueAnimator.ofFloat(0.85f, 0.7f);
        topAnim.addUpdateListener(animation -> {
            Guideline guideline = findViewById(R.id.fast_login_top);
            guideline.setGuidelinePercent((float) animation.getAnimatedValue());
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        // The groups start 50 ms apart (1000, 1050, 1100, 1150, 1200 ms), so the controls appear
        // one after another from top to bottom.
        animatorSet.setStartDelay(1050);
        animatorSet.play(alphaAnim).with(topAnim);
        animatorSet.start();
    }

    private void initAccountLoginAnim() {
        TextView textView = findViewById(R.id.account_login);
        // setFlags replaces every paint flag with underline alone. The next line is needed to turn
        // anti-aliasing back on.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.getPaint().setAntiAlias(true);
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(0, 1);
        alphaAnim.addUpdateListener(animation -> {
            findViewById(R.id.account_login).setAlpha((Float) animation.getAnimatedValue());
        });
        // The account-login link slides from 96% to 79% of the height.
        ValueAnimator topAnim = ValueAnimator.ofFloat(0.96f, 0.79f);
        topAnim.addUpdateListener(animation -> {
            Guideline guideline = findViewById(R.id.account_login_top);
            guideline.setGuidelinePercent((float) animation.getAnimatedValue());
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setStartDelay(1100);
        animatorSet.play(alphaAnim).with(topAnim);
        animatorSet.start();
    }

    private void initOrAnim() {
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(0, 1);
        alphaAnim.addUpdateListener(animation -> {
            findViewById(R.id.or).setAlpha((Float) animation.getAnimatedValue());
            findViewById(R.id.or_line).setAlpha((Float) animation.getAnimatedValue());
        });
        // The "or" divider starts from the same 96% as the account link but stops lower, at 84%.
        ValueAnimator topAnim = ValueAnimator.ofFloat(0.96f, 0.84f);
        topAnim.addUpdateListener(animation -> {
            Guideline guideline = findViewById(R.id.or_top);
            guideline.setGuidelinePercent((float) animation.getAnimatedValue());
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setStartDelay(1150);
        animatorSet.play(alphaAnim).with(topAnim);
        animatorSet.start();
    }

    private void initRegisterAnim() {
        // The register button only slides, from the bottom edge (100%) to 90%. No fade is applied.
        ValueAnimator topAnim = ValueAnimator.ofFloat(1, 0.9f);
        topAnim.addUpdateListener(animation -> {
            Guideline guideline = findViewById(R.id.register_top);
            guideline.setGuidelinePercent((float) animation.getAnimatedValue());
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setStartDelay(1200);
        animatorSet.play(topAnim);
        animatorSet.start();
    }

    private void initTouristAnim() {
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(0, 1);
        alphaAnim.addUpdateListener(animation -> {
            findViewById(R.id.tourist).setAlpha((Float) animation.getAnimatedValue());
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        // The skip option fades in last, at 1500 ms, without moving.
        animatorSet.setStartDelay(1500);
        animatorSet.play(alphaAnim);
        animatorSet.start();
    }

    /**
     * Invoked only when the skip option is clicked.
     */
    public interface CallBack {
        void back();

    }
}
