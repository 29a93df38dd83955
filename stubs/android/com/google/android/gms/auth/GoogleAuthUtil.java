// Stand-in for Google sign-in (play-services-auth needs Google Play services, which these machines
// lack): only what the app and google-api-client-android's GoogleAccountCredential call.
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {
    /** An access token for the account and scope: the account's name, as the stand-in Drive server expects. */
    public static String getToken(Context context, String accountName, String scope) {
        return "token:" + accountName;
    }

    public static void clearToken(Context context, String token) {
    }
}
