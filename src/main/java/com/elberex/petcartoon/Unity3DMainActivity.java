/*
 * Routes each activity result by its request code. Google Play purchase results go to the
 * IAPGooglePay singleton, and the two Facebook authorization codes go to ShareFacebook. Every
 * other code falls through to the Unity player activity.
 */
package com.elberex.petcartoon;

import android.content.Intent;

import com.elberex.plugin.IAPGooglePay;
import com.elberex.plugin.ShareFacebook;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's main activity. It hands the results that the plug-ins wait for back to them.
 */
public class Unity3DMainActivity extends UnityPlayerActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase code is tested first, so only the billing plug-in would see a code that
        // both plug-ins happen to share.
        if (requestCode == IAPGooglePay.GOOGLEPAYREQUEST) {
            IAPGooglePay.getInstance().handleActivityResult(requestCode, resultCode, data);
        } else if (requestCode == ShareFacebook.DEFAULT_AUTHORIZE_ACTIVITY_CODE
                || requestCode == ShareFacebook.REAUTH_ACTIVITY_CODE) {
            ShareFacebook.handleActivity(requestCode, resultCode, data);
        } else {
            // Codes that no plug-in claims still reach Unity's own handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
