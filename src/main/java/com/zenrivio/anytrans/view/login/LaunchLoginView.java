/*
 * A ConstraintLayout that shows the launch and login screen, then reveals and animates its sign-in
 * options on a timer. Construction inflates the layout and queues two delayed messages: after 1 s
 * the login controls appear and slide up while the icon shrinks, and after 2 s the tourist entry
 * fades in. Taps go to the Google or Facebook sign-in helpers, to LoginRegisterActivity for login
 * or registration, to a toast for twitter, or to the CallBack for the tourist entry. The view
 * registers itself as the Google helper's sign listener and connection-failure listener, but those
 * callbacks do nothing here. The context must be an Activity, because the Google and Facebook taps
 * cast it to one.
 */
package com.zenrivio.anytrans.view.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.loginlistener.GoogleSignListener;
import com.zenrivio.anytrans.view.thirdpartylogin.FacebookLogin;
import com.zenrivio.anytrans.view.thirdpartylogin.GoogleLogin;

public class LaunchLoginView extends ConstraintLayout implements GoogleApiClient.OnConnectionFailedListener,GoogleSignListener {

    private Context context;
    private TextView or, loginAnytrans, transferAnything, accountLogin, register, tourist;
    private ImageView line, google, twitter, facebook, allbg, lauch_icon;
    private ConstraintLayout descripContent, thirdContent;
    private CallBack callBack;
    private FacebookLogin faceBookLogin;

    private GoogleLogin googleLogin;

    /**
     * Message 2 is queued for 1000 ms after construction and message 3 for 2000 ms, so the login
     * rows move before the tourist entry fades in. Other codes are ignored. Returning false means
     * the Handler's own handleMessage also runs.
     */
    private Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case 2:
                showLoginLayout();
                upAnim();
                break;

            case 3:
                showTourist();
                break;

            default:
                break;
        }
        return false;
    });


    public LaunchLoginView(Context context) {
        super(context);
        initView(context, null);
    }

    public LaunchLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Every constructor ends up here. The messages are queued during construction, so the timing
     * runs from when the view is created, not from when it is attached or shown.
     */
    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        inflate(context, R.layout.view_login_launch, this);
        lauch_icon = (ImageView) findViewById(R.id.launch_icon);
        allbg = findViewById(R.id.all_bg);
        loginAnytrans = findViewById(R.id.anytrans);
        transferAnything = findViewById(R.id.desrcp_3);
        descripContent = findViewById(R.id.descrip_content);
        thirdContent = findViewById(R.id.third_content);
        or = findViewById(R.id.or);
        accountLogin = findViewById(R.id.account_login);
        register = findViewById(R.id.register);
        line = (ImageView) findViewById(R.id.line);
        tourist = (TextView) findViewById(R.id.tourist);
        google = (ImageView) findViewById(R.id.google);
        twitter = (ImageView) findViewById(R.id.twitter);
        facebook = (ImageView) findViewById(R.id.facebook);
        handler.sendEmptyMessageDelayed(2, 1000);
        handler.sendEmptyMessageDelayed(3, 2000);
        setListenner();

    }


    public LaunchLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Each Google or Facebook tap builds a new helper and replaces the field. The tourist tap
     * calls callBack.back(), so setCallBack must be called before the user can tap it.
     */
    private void setListenner() {
        allbg.setOnClickListener(v -> {

        });

        tourist.setOnClickListener(v -> {
            callBack.back();
        });

        // Google sign-in results come back through googleLoginSuccess and the related methods
        // below, which currently do nothing.
        google.setOnClickListener(v -> {
            googleLogin = new GoogleLogin((Activity) context,this);
            googleLogin.setGoogleSignListener(this);
            googleLogin.signIn();

        });

        facebook.setOnClickListener(v -> {
            faceBookLogin = new FacebookLogin((Activity) context);
            faceBookLogin.login();
        });

        // Account login and register open the same activity. The only difference is the category
        // extra set to "register" on the second.
        accountLogin.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(context, LoginRegisterActivity.class);
            context.startActivity(intent);
        });
        register.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(context, LoginRegisterActivity.class);
            intent.putExtra("category","register");
            context.startActivity(intent);
        });
        twitter.setOnClickListener(v -> {
            Toast.makeText(context, R.string.pasuse_cant_use, Toast.LENGTH_SHORT).show();
        });

    }


    private void showTourist() {
        tourist.setVisibility(VISIBLE);
        alphaAnim(tourist);

    }


    /**
     * Five guidelines move from their start to their end percent over the same 890 ms, so the
     * title, third-party row, login, "or" and register rows rise together. For example, the title
     * guide goes from 62% to 57% of the height. The title text changes at the same moment.
     */
    private void upAnim() {
        loginAnytrans.setText(R.string.lauch_anytrans);
        moveViaGuidling((Guideline) findViewById(R.id.guide_title), 0.62f, 0.57f);
        moveViaGuidling((Guideline) findViewById(R.id.guide_third), 0.7f, 0.65f);
        moveViaGuidling((Guideline) findViewById(R.id.guide_login), 0.9f, 0.78f);
        moveViaGuidling((Guideline) findViewById(R.id.guide_or), 0.96f, 0.81f);
        moveViaGuidling((Guideline) findViewById(R.id.guide_register), 1f, 0.86f);
        iconScalAnim(lauch_icon);
    }

    /**
     * The percent changes linearly, and each frame writes the current value to the guideline. For
     * example, at 445 ms of 890 ms the title guide sits at 0.62 + (0.57 − 0.62) × 0.5 = 0.595.
     */
    private void moveViaGuidling(Guideline guideline, float startRatio, float endRatio) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startRatio, endRatio);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(890).start();

        valueAnimator.addUpdateListener(value -> {
            guideline.setGuidelinePercent((float) value.getAnimatedValue());
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }
        });
    }

    private void showLoginLayout() {
        thirdContent.setVisibility(View.VISIBLE);
        accountLogin.setVisibility(View.VISIBLE);
        or.setVisibility(View.VISIBLE);
        register.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);
    }

    private void alphaAnim(View view) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1000);
        view.startAnimation(alphaAnimation);
    }

    /**
     * With pivot Y at 0 the top edge stays still, so the icon shrinks toward its top. Both axes go
     * from 1 to 0.89 together over 1200 ms, slowing toward the end.
     */
    private void iconScalAnim(View view) {
        view.setPivotY(0);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.89f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.89f);
        animatorSet.setDuration(1200);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleXAnimator).with(scaleYAnimator);
        animatorSet.start();
    }

    /**
     * Returns an animation that has not been started. It begins 0.9 of the view's own height below
     * its place and ends at its place. The time is in milliseconds, and the caller must attach the
     * animation to a view.
     */
    public TranslateAnimation moveToViewLocation(int time) {
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                0, TranslateAnimation.RELATIVE_TO_SELF,
                0, TranslateAnimation.RELATIVE_TO_SELF,
                0.9f, TranslateAnimation.RELATIVE_TO_SELF,
                0);
        translateAnimation.setDuration(time);
        return translateAnimation;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void googleLoginSuccess() {

    }

    @Override
    public void googleLoginFail() {

    }

    @Override
    public void googleLogoutSuccess() {

    }

    @Override
    public void googleLogoutFail() {

    }

    /**
     * back() has an empty default body, so an implementation can leave it out and a tourist tap
     * then does nothing.
     */
    public interface CallBack {
        default void back() {

        }
    }
}
