/*
 * Connects a Cocos JavaScript game to the Facebook Android SDK for login, token and permission
 * queries, sharing, game requests and deferred app links, and reports usage events by form POST to
 * url. Replies go back to JS by evaluating a call string on the GL thread. Login and app-link
 * results are written to a cache file and only its path is passed, while invite results wait in
 * the results map until getResult takes them. init lazily creates the shared callbackManager and
 * registers the login callbacks, which read the callbackFunction and callbackUUID that login
 * stores just before it starts a login. Dialog results reach these callbacks only through
 * onActivityResult, after init has run.
 */
package ug.cocos.facebook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ug.UGSDK;
import ug.UGSDKPlugin;

/**
 * Every entry point is static. The instance exists so UGSDK can hold it as a plugin, and its
 * onActivityResult override is the only place Facebook dialog results are handed to
 * callbackManager.
 */
public class UGFacebookSDK extends UGSDKPlugin {
    /**
     * One client shared by all event posts, which all run on the single pool thread.
     */
    private static OkHttpClient client = new OkHttpClient();

    /**
     * Endpoint for the event posts; while it is null, post sends nothing. version is copied into
     * every event body.
     */
    public static String url = null;
    public static String version = null;

    /**
     * The hasPlugin check keeps repeated init calls from registering a second instance.
     */
    public static void register() {
        if (!UGSDK.hasPlugin(UGFacebookSDK.class)) {
            UGSDK.registerPlugin(new UGFacebookSDK());
        }
    }

    public UGFacebookSDK() {
        Log.e("SDK", "init facebook");
    }

    // Sends the fields of the JSON object as a form POST to the given URL in the background.
    public static void post(final String url, final String json) {
        // A null url skips the whole post, so the JSON is not even parsed.
        if (url == null) {
            return;
        }

        // The pool has a single thread, so events go out one at a time in the order they were
        // submitted, and the caller never waits on the network.
        pool.submit(new Runnable() {
            public void run() {
                try {
                    // org.json accepts the unquoted keys the callers use, so { version: "1",
                    // event: "x" } parses into the two fields version and event.
                    JSONObject obj = new JSONObject(json);

                    Iterator<String> it = obj.keys();

                    FormBody.Builder builder = new FormBody.Builder();

                    while(it.hasNext()) {
                        String k = it.next();
                        // addEncoded puts each value in as given, and OkHttp does not
                        // percent-encode it again.
                        builder.addEncoded(k, obj.getString(k));
                    }

                    RequestBody formBody = builder.build();

                    Request request = new Request.Builder()
                            .url(url)
                            .post(formBody)
                            .build();

                    // Closing the response frees the connection; neither the body nor the status
                    // code is looked at.
                    client.newCall(request).execute().close();
                } catch (Exception e) {
                    // A bad JSON string or a network failure is only printed; the event is dropped
                    // and not retried.
                    e.printStackTrace();
                }
            }
        });
    }

    static ExecutorService pool = Executors.newSingleThreadExecutor();

    /**
     * Created on the first init and shared by the login callbacks and every game request dialog.
     * Until then it is null, and onActivityResult passes nothing on.
     */
    static CallbackManager callbackManager;

    /**
     * Set by each login call and read when the login callbacks registered in init fire. A second
     * login before the first one ends overwrites them, so only the latest caller gets the reply.
     */
    static String callbackFunction;
    static String callbackUUID;

    /**
     * Safe to call many times; after the first call it only re-checks plugin registration. Most
     * public methods call it first so that callbackManager exists.
     */
    public static void init() {
        Log.e("SDK", "FB init ============================================");
        register();

        // Login callbacks are registered once, together with the manager.
        if (callbackManager == null) {
            Log.e("SDK", "--------------------------------------callbackManager == null");
            callbackManager = CallbackManager.Factory.create();

            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Log.e("SDK", "================================on success");
                            // Events are posted from the SDK callback thread; post hands the
                            // network work to the pool.
                            post(url, "{ version: \"" + version + "\", event: \"sdk:fb:success\" }");

                            String fn = null;

                            Log.e("SDK", "================================1");
                            // getLoginStatus builds the status JSON and, as a side effect, also
                            // calls the native listener's onSuccess or onError.
                            String result = getLoginStatus();

                            try {
                                Log.e("SDK", "================================2");
                                // The file name is the MD5 of callbackUUID plus ".txt" in the
                                // cache directory, so each login request id maps to its own file.
                                // JS gets the path, not the content.
                                File file = new File(UGSDK.context.getCacheDir().getAbsolutePath() + "/" + UGSDK.MD5(callbackUUID) + ".txt");
                                // FileOutputStream truncates a file that already exists, so a
                                // stale result from an earlier login with the same id is replaced.
                                if (!file.exists()) {
                                    Log.e("SDK", "================================3");
                                    file.createNewFile();
                                }
                                Log.e("SDK", "================================4");
                                try (FileOutputStream fileOut = new FileOutputStream(file)) {
                                    Log.e("SDK", "================================5");
                                    // getBytes uses the platform default charset, which is UTF-8
                                    // on Android.
                                    fileOut.write(result.getBytes());
                                    Log.e("SDK", "================================6");
                                }
                                Log.e("SDK", "================================7");
                                fn = file.getAbsolutePath();
                                Log.e("SDK", "================================8");
                            } catch (Exception e) {
                                Log.e("SDK", "================================9");
                                e.printStackTrace();
                            }

                            // fn stays null only when creating or writing the file threw; JS then
                            // gets -1 with no path.
                            if (fn == null) {
                                Log.e("SDK", "================================fn == null");
                                // evalString has to run on the Cocos GL thread, so each JS reply
                                // is posted there from the SDK callback.
                                UGSDK.context.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        post(url, "{ version: \"" + version + "\", event: \"sdk:fb:success:error\" }");
                                        org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", -1)");
                                    }
                                });
                            } else {
                                final String s = fn;
                                Log.e("SDK", "================================fn != null");
                                UGSDK.context.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        post(url, "{ version: \"" + version + "\", event: \"sdk:fb:success:1\" }");
                                        org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", 1, \"" + s + "\")");
                                    }
                                });
                            }
                        }

                        @Override
                        public void onCancel() {
                            Log.e("SDK", "================================on cancel");
                            post(url, "{ version: \"" + version + "\", event: \"sdk:fb:cancel\" }");

                            Log.e("SDK", "================================11");
                            // The JS reply is only queued here, while the native listener below
                            // runs at once, so the listener can see the cancel before JS does.
                            UGSDK.context.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", -1, 'Canceled')");
                                }
                            });
                            Log.e("SDK", "================================12");
                            if (iUGFacebookSDKNativeCallback != null) {
                                Log.e("SDK", "================================13");
                                iUGFacebookSDKNativeCallback.onCancel();
                            }
                        }

                        @Override
                        public void onError(FacebookException e) {
                            Log.e("SDK", "================================on error");
                            post(url, "{ version: \"" + version + "\", event: \"sdk:fb:error\" }");
                            Log.e("SDK", String.format("Error: %s", e.toString()));
                            UGSDK.context.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", -1, 'Error')");
                                }
                            });
                            Log.e("SDK", "================================21");
                            // When a token exists, an authorization error logs the user out, which
                            // clears the token. The next login then takes the token-less
                            // read-login path.
                            if (e instanceof FacebookAuthorizationException) {
                                Log.e("SDK", "================================22");
                                if (AccessToken.getCurrentAccessToken() != null) {
                                    Log.e("SDK", "================================23");
                                    LoginManager.getInstance().logOut();
                                }
                            }
                            Log.e("SDK", "================================24");
                            if (iUGFacebookSDKNativeCallback != null) {
                                Log.e("SDK", "================================25");
                                // The native listener gets the exception text, while JS only gets
                                // 'Error'.
                                iUGFacebookSDKNativeCallback.onError(e.toString());
                            }
                        }
                    });
        }
    }

    /**
     * Optional native listener; every use checks it for null, and setEventListener replaces it or
     * clears it when passed null.
     */
    static IUGFacebookSDKNativeCallback iUGFacebookSDKNativeCallback;

    public static void setEventListener(IUGFacebookSDKNativeCallback eventListener) {
        iUGFacebookSDKNativeCallback = eventListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing reaches the Facebook callbacks until init has created callbackManager.
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("SDK", "FB onActivityResult");
        if (callbackManager != null) {
            Log.e("SDK", "FB onActivityResult2");
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A file that cannot be decoded or a dialog failure is only printed. No callback is registered
     * on the dialog, so the share outcome never reaches JS.
     */
    public static void sharePhoto(final String imagePath) {
        try {
            Bitmap image = BitmapFactory.decodeFile(imagePath);

            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(image)
                    .build();

            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            ShareDialog shareDialog = new ShareDialog(UGSDK.context);
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareVideo(final String videoPath) {
        try {
            // The path goes through Uri.parse, so the caller has to pass it in a form that parses
            // as the intended URI.
            ShareVideo video = new ShareVideo.Builder()
                    .setLocalUrl(Uri.parse(videoPath))
                    .build();

            ShareVideoContent videoContent = new ShareVideoContent.Builder()
                    .setVideo(video)
                    .build();

            ShareDialog shareDialog = new ShareDialog(UGSDK.context);
            shareDialog.show(videoContent, ShareDialog.Mode.AUTOMATIC);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareLink(final String linkURL) {
        try {
            // As with the other shares, no result is reported back and errors are only printed.
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(linkURL))
                    .build();

            ShareDialog shareDialog = new ShareDialog(UGSDK.context);
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback target is stored and the login event posted before the permissions are parsed,
     * so a malformed array throws JSONException after the previous target has been overwritten.
     */
    public static void login(String permissionsJSONArrayStr, String callbackFunction, String callbackUUID) throws JSONException {
        Log.e("SDK", "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++login");
        post(url, "{ version: \"" + version + "\", event: \"sdk:fb:login:1\" }");
        Log.e("SDK", "login:" + permissionsJSONArrayStr);
        UGFacebookSDK.callbackFunction = callbackFunction;
        UGFacebookSDK.callbackUUID = callbackUUID;

        Log.e("SDK", "++++++++++++++++++++++++++++++++++++++++++++++++start FB init");
        init();

        JSONArray p = new JSONArray(permissionsJSONArrayStr);
        // The set drops duplicate permission names.
        Set<String> permissions = new HashSet<>(p.length());
        for(int i = 0; i < p.length(); i++) {
            permissions.add(p.getString(i));
        }

        if (AccessToken.getCurrentAccessToken() != null) {
            boolean publishPermissions = false;
            boolean readPermissions = false;
            // An empty permission list counts as a read request, so a login with a token and no
            // permissions becomes a read login with an empty set.
            if (permissions.size() == 0) {
                readPermissions = true;
            }

            for (String permission : permissions) {
                // Only the "publish" prefix marks a publish permission.
                // ["email","publish_actions"] sets both flags, ["publish_actions"] only
                // publishPermissions, and ["email"] only readPermissions.
                if (permission != null && permission.startsWith("publish")) {
                    publishPermissions = true;
                } else {
                    readPermissions = true;
                }
                // Once both kinds have been seen the result cannot change, so the scan stops.
                if (publishPermissions && readPermissions) {
                    break;
                }
            }

            // A mixed request starts no login; JS gets -1 and the native listener is not called.
            if (publishPermissions && readPermissions) {
                Log.e("SDK", "Cannot request read & publish permission at the same time");
                UGSDK.context.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", -1)");
                    }
                });
                return;
            }

            if (publishPermissions) {
                LoginManager.getInstance().logInWithPublishPermissions(UGSDK.context, permissions);
            } else {
                LoginManager.getInstance().logInWithReadPermissions(UGSDK.context, permissions);
            }
            // Returning here keeps the token-less branch below from starting a second login.
            return;
        }

        // Without a token, this is always a read login: publish permissions, which a read login
        // refuses, are left out of it and can be asked for by a later login.
        post(url, "{ version: \"" + version + "\", event: \"sdk:fb:login:2\" }");
        // Removing through the iterator lets entries be dropped while looping without a
        // ConcurrentModificationException. For example, {"email","publish_actions"} becomes
        // {"email"}.
        Iterator<String> it = permissions.iterator();
        while (it.hasNext()) {
            String permission = it.next();
            if (permission != null && permission.startsWith("publish")) {
                it.remove();
            }
        }
        LoginManager.getInstance().logInWithReadPermissions(UGSDK.context, permissions);
    }

    /**
     * Invite results keyed by a random uid. The map is concurrent because the dialog callback
     * writes to it, while getResult may read it from another thread.
     */
    static ConcurrentHashMap<String, String> results = new ConcurrentHashMap<>();

    /**
     * remove hands out each result only once. An unknown or already-fetched uid gives "".
     */
    public static String getResult(String uid) {
        String r = "";
        if (results != null) {
            r = results.remove(uid);
        }
        if (r == null) {
            r = "";
        }
        return r;
    }

    /**
     * token is a JSON array of recipient ids. A parse error is only printed and JS gets no
     * callback. Replies go to cc.ug.Plugin.callback with cid, as for the other cid calls, so an
     * invite made before any login is answered too.
     */
    public static void inviteFriends(String message, String token, final String cid) {
        try {
            JSONArray p = new JSONArray(token);
            ArrayList<String> list = new ArrayList<>();
            for(int i = 0; i < p.length(); i++) {
                list.add(p.getString(i));
            }

            // init has to run before registerCallback, which needs the shared callbackManager.
            init();

            GameRequestContent content = new GameRequestContent.Builder()
                    .setMessage(message)
                    .setRecipients(list)
                    .build();

            GameRequestDialog requestDialog = new GameRequestDialog(UGSDK.context);
            // Each invite registers its own callback on the shared callbackManager and answers
            // through its own cid, so it does not touch callbackFunction or callbackUUID.
            requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {

                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    // A null result sends no JS callback at all.
                    if (result != null) {
                        try {
                            JSONArray a = new JSONArray();
                            for (int i = 0; i < result.getRequestRecipients().size(); i++) {
                                a.put(result.getRequestRecipients().get(i));
                            }

                            // The stored value has the form {"id":"<request
                            // id>","to":["<id1>","<id2>"]}.
                            JSONObject obj = new JSONObject();
                            obj.put("id", result.getRequestId());
                            obj.put("to", a);
                            String r = obj.toString();
                            // Only the uid goes through evalString; getResult(uid) later returns
                            // the JSON itself.
                            final String uid = UUID.randomUUID().toString();
                            results.put(uid, r);

                            UGSDK.context.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString("cc.ug.Plugin.callback(\"" + cid + "\", 1, \"" + uid + "\")");
                                }
                            });

                        } catch (Exception e) {
                            // If building the result throws, JS gets no callback.
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCancel() {
                    UGSDK.context.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cancel and error both send -1 with no message, so JS cannot tell
                            // them apart.
                            org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString("cc.ug.Plugin.callback(\"" + cid + "\", -1)");
                        }
                    });
                }

                @Override
                public void onError(FacebookException error) {
                    UGSDK.context.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString("cc.ug.Plugin.callback(\"" + cid + "\", -1)");
                        }
                    });
                }
            });

            requestDialog.show(content);
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the granted permissions; declined ones are left out. Without a token the result is
     * "[]".
     */
    public static String getPermissions() {
        JSONArray ary = new JSONArray();
        // Read from the SDK's current token each time; nothing is cached here.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            for (String s : accessToken.getPermissions()) {
                ary.put(s);
            }
        }

        return ary.toString();
    }

    public static void logout() {
        // init makes sure the LoginManager callbacks are registered before the logout.
        init();

        // With no token this does nothing.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Besides returning the status JSON, each call reports to the native listener, so calling it
     * from the login success handler also notifies the listener.
     */
    public static String getLoginStatus() {
        init();
        String response;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        String userID = accessToken != null ? accessToken.getUserId() : null;
        String token = accessToken != null ? accessToken.getToken() : null;
        if (accessToken != null) {
            Date today = new Date();
            // Seconds left before the token expires, rounded toward zero. A token that expires
            // 3600500 ms from now gives 3600, and an expired one gives a negative value that
            // Math.max turns into "0".
            long expiresTimeInterval = (accessToken.getExpires().getTime() - today.getTime()) / 1000;

            // The response is built by string concatenation. expiresIn is sent as a string, and
            // session_key and sig are fixed values.
            response =
                    "{\"status\": \"connected\"," +
                            "\"authResponse\": " +
                            "{\"accessToken\": \"" + accessToken.getToken() + "\"," +
                            "\"expiresIn\": \"" + Math.max(expiresTimeInterval, 0) + "\"," +
                            "\"session_key\": true," +
                            "\"sig\": \"...\"," +
                            "\"userID\": \"" + accessToken.getUserId() + "\"" +
                            "}" +
                            "}";
            if (iUGFacebookSDKNativeCallback != null) {
                // The listener receives the same userID and token that the response carries.
                iUGFacebookSDKNativeCallback.onSuccess(userID, token);
            }
        } else {
            // No token gives only a status of "unknown", and the native listener gets
            // onError("unknown").
            response = "{\"status\": \"unknown\"}";
            if (iUGFacebookSDKNativeCallback != null) {
                iUGFacebookSDKNativeCallback.onError("unknown");
            }
        }
        return response;
    }

    public static String getAccessToken() {
        init();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A missing token or a null token string both come back as "".
        String r = accessToken != null ? accessToken.getToken() : null;
        if (r == null) {
            r = "";
        }
        return r;
    }

    /**
     * The parameters shadow the static login target, so an app-link fetch does not change where a
     * pending login reply goes.
     */
    public static void getDeferredApplink(final String callbackFunction, final String callbackUUID) {
        init();
        AppLinkData.fetchDeferredAppLinkData(UGSDK.context,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        String fn = null;
                        // A null appLinkData, meaning no deferred link was found, leads to -1
                        // without a file.
                        if (appLinkData != null) {
                            // Only the target URI is written; the other app-link data is not
                            // saved.
                            String result = appLinkData.getTargetUri().toString();
                            try {
                                File file = new File(UGSDK.context.getCacheDir().getAbsolutePath() + "/" + UGSDK.MD5(callbackUUID) + ".txt");
                                // createNewFile returns false for an existing file, and the stream
                                // below overwrites it anyway.
                                file.createNewFile();
                                try (FileOutputStream fileOut = new FileOutputStream(file)) {
                                    fileOut.write(result.getBytes());
                                }
                                fn = file.getAbsolutePath();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (fn == null) {
                            UGSDK.context.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    // As with login, JS gets -1 when there is no link or the file
                                    // could not be written, and ("<uuid>", 1, "<path>") when it
                                    // was.
                                    org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", -1)");
                                }
                            });
                        } else {
                            final String s = fn;
                            UGSDK.context.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", 1, \"" + s + "\")");
                                }
                            });
                        }
                    }
                }
        );
    }
}
