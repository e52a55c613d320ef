/*
 * Keeps the signed-in user's session in one process-wide instance and mirrors it in preferences.
 * savaLoginState copies a server LoginResult into the fields, writes the same values under login_*
 * preference keys and posts the result on the event bus. removeLoginState posts a result with
 * is_success false, resets the fields to empty strings, false or null, and removes those keys.
 * Other code reads the current user through the getters on getInstance(), while the plain setters
 * change memory only and leave preferences alone.
 */
package com.zenrivio.anytrans.view.login;

import android.content.Context;

import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.util.SavePreference;

import java.util.List;

import welbezo.basicmodel.LoginResult;
import welbezo.bean.Oauths;

public class LoginManager {
    /**
     * volatile makes the double-checked locking in getInstance see a fully built instance. The
     * second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    private volatile static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private LoginManager() {

    }

    /**
     * These fields start as null or false and are filled only by savaLoginState or the setters;
     * nothing in this class reloads them from the saved preferences.
     */
    private boolean loginState;
    private String email;
    private String nickname;
    private String lang;
    private String country;
    private String token;
    private boolean activeState;
    private String avatar;
    private boolean passwordLogin;
    private String passWord;
    private List<Oauths> oauths;
    private String service;
    /**
     * avatar_local is cleared by removeLoginState but never filled by savaLoginState; service and
     * passWord change only through their own setters.
     */
    private String avatar_local;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public boolean isActiveState() {
        return activeState;
    }

    public void setActiveState(boolean activeState) {
        this.activeState = activeState;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public boolean isPasswordLogin() {
        return passwordLogin;
    }

    public void setPasswordLogin(boolean passwordLogin) {
        this.passwordLogin = passwordLogin;
    }

    public boolean isLoginState() {
        return loginState;
    }

    public void setLoginState(boolean loginState) {
        this.loginState = loginState;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getAvatar_local() {
        return avatar_local;
    }

    public void setAvatar_local(String avatar_local) {
        this.avatar_local = avatar_local;
    }

    public List<Oauths> getOauths() {
        return oauths;
    }

    public void setOauths(List<Oauths> oauths) {
        this.oauths = oauths;
    }

    public void savaLoginState(Context context, LoginResult logResult){
        // getInstance() returns the same single object as this, so these writes update the shared
        // session.
        getInstance().setLoginState(logResult.isIs_success());
        getInstance().setEmail(logResult.getEmail());
        getInstance().setNickname(logResult.getNickname());
        getInstance().setLang(logResult.getLang());
        getInstance().setCountry(logResult.getCountry());
        getInstance().setToken(logResult.getToken());
        getInstance().setActiveState(logResult.isIs_active());
        getInstance().setAvatar(logResult.getAvatar());
        getInstance().setPasswordLogin(logResult.isIs_password());
        getInstance().setOauths(logResult.getOauths());
        // The preference key names, including the spelling login_avastar_url, must match exactly
        // whatever reads them back, and the same names are removed in removeLoginState.
        SavePreference.save(context, "login_state", true);
        SavePreference.save(context, "login_email", logResult.getEmail());
        SavePreference.save(context,"login_nickName",logResult.getNickname());
        SavePreference.save(context,"login_lang",logResult.getLang());
        SavePreference.save(context,"login_country",logResult.getCountry());
        SavePreference.save(context,"login_token",logResult.getToken());
        SavePreference.save(context,"login_isactive", logResult.isIs_active());
        SavePreference.save(context,"login_avastar_url", logResult.getAvatar());
        SavePreference.save(context,"login_ispswlogin", logResult.isIs_password());
        SavePreference.save(context,"login_oauth", logResult.getOauths());
        // Posting last means subscribers, such as LoginRegisterActivity, which finishes on this
        // event, run after both memory and preferences hold the new session.
        EventBusSendMsg.post(logResult);
    }

    public void removeLoginState(Context context){
        LoginResult logResult = new LoginResult();
        // A fresh result with is_success false signals logout to the same subscribers that receive
        // login results.
        logResult.setIs_success(false);
        // The event is posted before the fields are reset, so a subscriber that runs during the
        // post still sees the old session values.
        EventBusSendMsg.post(logResult);
        getInstance().setLoginState(false);
        getInstance().setEmail("");
        getInstance().setNickname("");
        getInstance().setLang("");
        getInstance().setCountry("");
        getInstance().setToken("");
        getInstance().setActiveState(false);
        getInstance().setAvatar("");
        getInstance().setAvatar_local("");
        getInstance().setPasswordLogin(false);
        // oauths becomes null rather than an empty list, so callers of getOauths must handle null
        // after logout.
        getInstance().setOauths(null);
        SavePreference.remove(context,"login_state");
        SavePreference.remove(context,"login_email");
        SavePreference.remove(context,"login_nickName");
        SavePreference.remove(context,"login_lang");
        SavePreference.remove(context,"login_country");
        SavePreference.remove(context,"login_token");
        SavePreference.remove(context,"login_isactive");
        SavePreference.remove(context,"login_avastar_url");
        SavePreference.remove(context,"login_avastar_local");
        SavePreference.remove(context,"login_ispswlogin");
        SavePreference.remove(context,"login_oauth");
    }


}
