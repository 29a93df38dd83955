// Stand-in for Google sign-in (play-services-auth needs Google Play services, which these machines
// lack): only what the app and google-api-client-android's GoogleAccountCredential call.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    public final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
