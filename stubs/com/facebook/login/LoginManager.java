// Stand-in for Facebook's LoginManager: starts the login screen and turns its reply into the
// current token. The reply carries the extras "access_token", "user_id" and "expires_in" (a long,
// in seconds), and may name the permissions the user declined in "declined_permissions" (a string
// array list). A read login refuses publish permissions, as Facebook's does.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LoginManager {
    /** Request code of the login screen, started with the action "com.facebook.LOGIN". */
    public static final int REQUEST_CODE = 64206;

    private static final LoginManager instance = new LoginManager();

    /** Permissions of the last login started; the token of its reply gets them. */
    private Set<String> pending = new HashSet<>();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
        manager.register(REQUEST_CODE, (resultCode, data) -> {
            String token = data == null ? null : data.getStringExtra("access_token");
            String userId = data == null ? null : data.getStringExtra("user_id");
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode == Activity.RESULT_OK && token != null && userId != null) {
                long expires = System.currentTimeMillis() + data.getLongExtra("expires_in", 3600) * 1000;
                List<String> declined = data.hasExtra("declined_permissions")
                        ? data.getStringArrayListExtra("declined_permissions") : new ArrayList<String>();
                Set<String> granted = new HashSet<>(pending);
                granted.removeAll(declined);
                AccessToken accessToken = new AccessToken(token, userId, granted, declined, new Date(expires));
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            } else {
                callback.onError(new FacebookAuthorizationException("login reply without access_token or user_id"));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        for (String permission : permissions) {
            if (permission != null && permission.startsWith("publish")) {
                throw new FacebookException("Cannot pass a publish permission (" + permission + ") to a read login");
            }
        }
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        Log.i("Facebook", "login permissions=" + permissions);
        pending = new HashSet<>(permissions);
        activity.startActivityForResult(new Intent("com.facebook.LOGIN")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
