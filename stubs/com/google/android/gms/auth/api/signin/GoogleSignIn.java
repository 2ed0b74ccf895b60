// Stand-in for Google sign-in (com.google.android.gms.auth.api.signin), which no reachable registry
// serves and which is not rebuilt here: one local account is signed in from the start, as on a
// device whose games account is signed in; the state lives in memory for the life of the process.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    static final GoogleSignInAccount ACCOUNT = new GoogleSignInAccount();
    static boolean signedIn = true;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn ? ACCOUNT : null;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, String... scopes) {
        return account != null;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
