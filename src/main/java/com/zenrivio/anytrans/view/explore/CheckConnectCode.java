/*
 * Decides what a transfer click does from the connection flag in RemoteServerConfig. When the flag
 * is off, the given action is called with true. Otherwise MainMenuVM switches to the nearby menu
 * item. The state is carried as the string codes "1" (connected) and "2" (not connected).
 */
package com.zenrivio.anytrans.view.explore;

import android.app.Activity;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cmodel.connection.CConnectModel;
import com.zenrivio.anytrans.config.RemoteServerConfig;
import com.zenrivio.anytrans.viewmodel.connect.MainMenuVM;
import com.zenrivio.lambdainterfacelib.IConsumer;

public class CheckConnectCode {

    private Activity activity;
    private MainMenuVM mainMenuVM;
    public CheckConnectCode(Activity activity){
        this.activity = activity;
        mainMenuVM = new MainMenuVM(activity,activity);
    }
    /**
     * Returns only "1" or "2", read fresh from RemoteServerConfig on each call.
     */
    public String getCheckCode(){

        if (RemoteServerConfig.getInstance().isConnectState()){
            return "1";//connected
        }
        return "2";//not connected
    }

    public void setTransferClick(int clickType,IConsumer<Boolean> action){
        String checkCode = getCheckCode();
        // Only "2" runs the action, and a null action means nothing happens. A code of "1", or any
        // other code, goes to the nearby menu item.
        if ("2".equals(checkCode)){
            if(action != null){
                action.accept(true);
            }
        }else if ("1".equals(checkCode)){
            changeToGuide();
        }else {
            changeToGuide();
        }
    }

    /**
     * change to guide fragment
     * */
    private void changeToGuide(){
        // Asks MainMenuVM to handle the nearby menu item id, as if that item had been chosen.
        mainMenuVM.handle(R.id.item_nav_menu_nearby);
    }

    /**
     * Disconnects through a new CConnectModel, then switches to the nearby menu item.
     */
    private void disConnect(){
        CConnectModel cConnectModel = new CConnectModel();
        cConnectModel.disConnect();
        changeToGuide();
    }
}
