/*
 * Maps a fragment to a short page label: ExploreFragment gives "local", CloudFragment "drive", and
 * anything else, null included, "main".
 */
package com.zenrivio.anytrans.googlefirebase;

import androidx.fragment.app.Fragment;

import com.zenrivio.anytrans.view.cloud.CloudFragment;
import com.zenrivio.anytrans.view.explore.ExploreFragment;

public class FireBaseTransForm {

    public static String getFromPage(Fragment fragment) {
        if (fragment instanceof ExploreFragment) {
            return "local";
        } else if (fragment instanceof CloudFragment) {
            return "drive";
        } else{
            return "main";
        }
    }
}
