// Stand-in for Google sign-in (play-services-auth needs Google Play services, which these machines
// lack): only what the app and google-api-client-android's GoogleAccountCredential call.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
