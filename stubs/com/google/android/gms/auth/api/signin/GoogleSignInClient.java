// Stand-in for Google sign-in's client (see GoogleSignIn): signs the local account out and in.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public Task<Void> signOut() {
        GoogleSignIn.signedIn = false;
        return Task.forResult(null);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignIn.signedIn = true;
        return Task.forResult(GoogleSignIn.ACCOUNT);
    }
}
