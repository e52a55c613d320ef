/*
 * Activity that, once its layout is set, creates a SchoolMarketLogin and starts loading. Loading
 * calls autoRegister and then getToken, in that order.
 */
package com.zenrivio.anytrans.view.market.schoolmarket;

import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.market.schoolmarket.SchoolMarketLogin;
import com.zenrivio.anytrans.market.schoolmarket.SchoolMarketLoginRespData;
import com.zenrivio.anytrans.market.schoolmarket.SchoolMarketTokenRespData;

public class SchoolMartLoginActivity extends AppCompatActivity {

    private SchoolMarketLogin schoolMarketLogin;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_mart_login2);
        // The login helper must exist before loadData runs, because loadData uses it straight
        // away.
        schoolMarketLogin = new SchoolMarketLogin();
        loadData();
    }

    private void loadData(){

        // getToken is called only from inside the autoRegister callback, so the token request
        // starts after the registration response arrives.
        schoolMarketLogin.autoRegister((SchoolMarketLoginRespData respData) -> {

            schoolMarketLogin.getToken((SchoolMarketTokenRespData token) -> {

            });

        });

    }

}
