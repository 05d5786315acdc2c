// Stand-in for Facebook's FacebookAuthorizationException: a login that gave no token.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
