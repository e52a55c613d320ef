/*
 * Asks the server to resend the account activation email for the logged-in user, using the stored
 * token on an IO thread. The outcome is reported on the main thread: a custom-layout toast for
 * true, a text toast for false, and a generic failure toast when the call throws. The loading
 * dialog covers the call and is dismissed on each of these outcomes.
 */
package com.zenrivio.anytrans.view.login;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.rx.BaseOberver;
import com.zenrivio.anytrans.util.LoadingDialogUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import welbezo.login.SendActivityEmail;

/**
 * 重新发送验证邮箱
 */
public class VerificationEmail {

    private Context context;

    public VerificationEmail(Context context) {
        this.context = context;
    }

    /** 立即发送验证邮件 */
    public void realVerification() {
        LoadingDialogUtil.show(context);
        BaseOberver baseOberver = new BaseOberver<Boolean>() {
            @Override
            public void onNext(Boolean result) {
                handSendResult(result);
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(context, R.string.school_failed, Toast.LENGTH_SHORT).show();
                LoadingDialogUtil.dismiss();
            }
        };
        Observable.create(emitter -> {
            try {
                SendActivityEmail sendActivityEmail = new SendActivityEmail();
                // The boolean from activityAccount is emitted as it is; an exception thrown here
                // reaches onError through RxJava's create.
                emitter.onNext(sendActivityEmail.activityAccount(LoginManager.getInstance().getToken()));
            }catch (Exception e){
                System.out.printf("ex:"+e.getMessage());
                throw new Exception("register user info ex:"+e.getMessage());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseOberver);
    }

    /** 显示发送邮件结果 */
    private void handSendResult(boolean isSuccess){
        LoadingDialogUtil.dismiss();
        if (isSuccess){
            // Success uses a Toast with its own inflated view instead of Toast.makeText, so its
            // content comes from verification_toast_view.
            Toast toast = new Toast(context);
            View sendSuccessView = View.inflate(context, R.layout.verification_toast_view, null);
            toast.setView(sendSuccessView);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } else {
            Toast.makeText(context, R.string.sended_email_fail, Toast.LENGTH_LONG).show();
        }
    }

}
