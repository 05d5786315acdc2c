// Stand-in for Facebook's GameRequestDialog: sends a game invite and answers on the main looper.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.List;
import java.util.UUID;

public class GameRequestDialog {
    public static class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    /** The invite answers this dialog's callback directly, not through an activity result. */
    public void registerCallback(CallbackManager manager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    /** An empty message gives onError, else onSuccess with a new request id. */
    public void show(final GameRequestContent content) {
        Log.i("Facebook", "game request message=" + content.getMessage() + " to=" + content.getRecipients());
        new Handler(Looper.getMainLooper()).post(() -> {
            String message = content.getMessage();
            if (message == null || message.isEmpty()) {
                callback.onError(new FacebookException("game request without a message"));
            } else {
                callback.onSuccess(new Result(UUID.randomUUID().toString(), content.getRecipients()));
            }
        });
    }
}
