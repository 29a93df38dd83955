// Stand-in for Google sign-in (play-services-auth needs Google Play services, which these machines
// lack): only what the app and google-api-client-android's GoogleAccountCredential call.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.content.Context;
import android.preference.PreferenceManager;

public final class GoogleSignIn {
    /** The setting naming the signed-in account (an e-mail address); none means signed out. */
    public static final String ACCOUNT_SETTING = "google_account";

    /** The account named by the setting, or null when none is set. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String name = PreferenceManager.getDefaultSharedPreferences(context).getString(ACCOUNT_SETTING, null);
        return name == null ? null : GoogleSignInAccount.fromAccount(new Account(name, "com.google"));
    }
}
