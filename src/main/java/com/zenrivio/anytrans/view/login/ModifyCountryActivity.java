/*
 * Lets a signed-in user pick a country from a one-column list of all ISO country codes and saves
 * the choice to the account. The list is built from Locale.getISOCountries. The country passed in
 * the intent extra "country" is matched by display name so its row is preselected and scrolled to.
 * A tap sends the chosen display name, with the LoginManager token, through
 * UserInformation.setUserInfo on an IO thread. On success the new country is stored in
 * LoginManager and a ModifyPersonInforMessage is posted through EventBusSendMsg.
 */
package com.zenrivio.anytrans.view.login;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.ModifyCountryAdapter;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.ModifyPersonInforMessage;
import com.zenrivio.anytrans.rx.BaseOberver;
import com.zenrivio.anytrans.view.activity.BaseActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import welbezo.basicmodel.UserInfoData;
import welbezo.user.UserInformation;

public class ModifyCountryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_country);
        initView();
    }

    private void initView() {
        back = findViewById(R.id.back);
        initCountryList();
        setListener();
    }

    private void initCountryList() {
        // The extra is a display name, not a code, so it is found only if it matches
        // getDisplayName in the device's current language.
        String country = getIntent().getStringExtra("country");
        countryList = findViewById(R.id.country_list);
        localeList = new ArrayList<>();
        localeList.addAll(getAllLocale());
        // Preselect the country passed in by display name
        for (int cL= 0;cL<localeList.size();cL++){
            // When nothing matches, including a missing extra, currentCountry stays 0 and the
            // first row is preselected.
            if (localeList.get(cL).getDisplayName().equals(country)){
                currentCountry = cL;
                break;
            }
        }
        adapter = new ModifyCountryAdapter(localeList, this, new ModifyCountryAdapter.CallBack() {
            @Override
            public void onItemClick(int position) {
                // The display name, not the country code, is what gets sent and stored.
                String country = localeList.get(position).getDisplayName();
                realModify(country);
                finish();
            }
        });
        // A grid with a span count of 1 lays out one country per row.
        layoutManager = new GridLayoutManager(this,1);
        countryList.setLayoutManager(layoutManager);
        countryList.setAdapter(adapter);
        layoutManager.scrollToPosition(currentCountry);
        adapter.setSelectPosition(currentCountry);
    }

    private void setListener() {
        back.setOnClickListener(view->{
            finish();
        });
    }

    // One locale per ISO country code
    private static List<Locale> getAllLocale(){
        List<Locale> list = new ArrayList<>();
        for (String countryCode : Locale.getISOCountries()) {
            // An empty language with a country code gives a locale whose display name is just the
            // country name.
            list.add(new Locale("",countryCode));
        }
        return list;
    }

    private void realModify(String country){
        BaseOberver<Boolean> observer = new BaseOberver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                handleModifyResult(aBoolean,country);
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(ModifyCountryActivity.this,R.string.school_failed,Toast.LENGTH_SHORT).show();
            }
        };
        // The request runs on an IO scheduler and results are delivered on the main thread; a
        // thrown exception reaches onError, which shows the generic failure toast.
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            try {
                UserInfoData userInfoData = new UserInfoData();
                userInfoData.setCountry(country);
                UserInformation information = new UserInformation();
                emitter.onNext(information.setUserInfo(LoginManager.getInstance().getToken(),userInfoData));
            }catch (Exception e){
                System.out.printf("ex:"+e.getMessage());
                throw new Exception("register user info ex:"+e.getMessage());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * LoginManager is updated only on success, and before the message is posted, so code handling
     * the message that reads LoginManager sees the new country.
     */
    private void handleModifyResult(boolean result,String country) {
        if (result){
            Toast.makeText(this,R.string.modify_succeed,Toast.LENGTH_SHORT).show();
            ModifyPersonInforMessage message = new ModifyPersonInforMessage(3);
            LoginManager.getInstance().setCountry(country);
            EventBusSendMsg.post(message);
        }else {
            Toast.makeText(this,R.string.modify_fail,Toast.LENGTH_SHORT).show();
        }
    }

    private GridLayoutManager layoutManager;
    private RecyclerView countryList;
    private ImageView back;
    private List<Locale> localeList;
    private ModifyCountryAdapter adapter;
    /**
     * Index of the preselected row, left at 0 when no country matches.
     */
    private int currentCountry = 0;
}
