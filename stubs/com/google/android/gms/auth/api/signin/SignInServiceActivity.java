// Stand-in for the Google sign-in service (the sign-in screen of Google Play services and Google's
// servers, which cannot run here), written for this build: sign-in services are not rebuilt.
// play-services-auth itself is served and runs as it is. Its sign-in intent
// (GoogleSignInClient.getSignInIntent()) names the component
// com.google.android.gms.auth.api.signin.internal.SignInHubActivity, which the app's manifest
// points at this activity through an <activity-alias>. It signs in with the first Google account
// on the device (AccountManager, type "com.google") and answers with it in the extra that
// GoogleSignIn.getSignedInAccountFromIntent reads; with no Google account it answers
// RESULT_CANCELED with the status SIGN_IN_CANCELLED.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.Status;

public class SignInServiceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        Intent result = new Intent();
        if (accounts.length > 0) {
            result.putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(accounts[0]));
            setResult(RESULT_OK, result);
        } else {
            result.putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
            setResult(RESULT_CANCELED, result);
        }
        finish();
    }
}
