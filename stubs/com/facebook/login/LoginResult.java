// Stand-in for Facebook's LoginResult: what a successful login hands to its callback.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken token;

    public LoginResult(AccessToken token) {
        this.token = token;
    }
}
