// Stand-in for Facebook's CallbackManager: hands activity results to what was registered for
// their request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    /** Receives the reply to one request code. */
    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    /** A later registration for the same request code replaces the earlier one. */
    public void register(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    /** Results with a request code nobody registered are ignored. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback != null) {
            callback.onActivityResult(resultCode, data);
        }
    }
}
