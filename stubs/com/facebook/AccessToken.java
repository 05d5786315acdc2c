// Stand-in for Facebook's AccessToken: the signed-in user's token, kept in memory only.
package com.facebook;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declined;
    private final Date expires;

    public AccessToken(String token, String userId, Collection<String> permissions, Collection<String> declined, Date expires) {
        this.token = token;
        this.userId = userId;
        // A null permissions collection throws NullPointerException here, whereas Facebook's
        // AccessToken takes null as an empty set.
        this.permissions = new HashSet<>(permissions);
        this.declined = new HashSet<>(declined);
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Null clears the current token. */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Date getExpires() {
        return expires;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declined;
    }
}
