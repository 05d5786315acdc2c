/*
 * Drives UGFacebookSDK's login, sharing, invites, deferred links and event reporting under
 * Robolectric. signedOut clears the SDK's static callback state, event URL and current access
 * token before each test. Login replies reach the activity under LoginManager's request code.
 * Results come back either as scripts or as files named by the MD5 of the request id in the cache
 * directory. While url is set, events are posted to a MockWebServer as forms.
 */
package ug.cocos.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import ug.AppTest;
import ug.UGSDK;

public class UGFacebookSDKTest extends AppTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    @Before
    public void signedOut() {
        UGFacebookSDK.callbackManager = null;
        UGFacebookSDK.callbackFunction = null;
        UGFacebookSDK.url = null;
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Reads the result file for a request id: the MD5 of the id plus .txt, in the cache directory.
     */
    private String read(String uuid) throws Exception {
        return new String(Files.readAllBytes(new File(activity.getCacheDir(), UGSDK.MD5(uuid) + ".txt").toPath()));
    }

    /**
     * Feeds a login reply to the activity under the login manager's request code.
     */
    private void reply(int code, Intent data) {
        shadowOf(activity).callOnActivityResult(LoginManager.REQUEST_CODE, code, data);
    }

    @Test
    public void loginWritesStatusAndCallsBack() throws Exception {
        // Signed out, the status is the unknown JSON and the token is empty.
        assertEquals("{\"status\": \"unknown\"}", UGFacebookSDK.getLoginStatus());
        assertEquals("", UGFacebookSDK.getAccessToken());
        // Publish permissions are left out of a first (read) login; a declined one is not granted.
        UGFacebookSDK.login("[\"email\",\"user_friends\",\"publish_actions\"]", "onLogin", "l1");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.LOGIN", started.intent.getAction());
        assertEquals(LoginManager.REQUEST_CODE, started.requestCode);
        // The reply grants token t for user u and declines user_friends.
        reply(Activity.RESULT_OK, new Intent().putExtra("access_token", "t").putExtra("user_id", "u")
                .putStringArrayListExtra("declined_permissions", new ArrayList<>(Collections.singleton("user_friends"))));
        String path = new File(activity.getCacheDir(), UGSDK.MD5("l1") + ".txt").getAbsolutePath();
        assertEquals("onLogin(\"l1\", 1, \"" + path + "\")", awaitEval("onLogin"));
        JSONObject status = new JSONObject(read("l1"));
        JSONObject auth = status.getJSONObject("authResponse");
        assertEquals("connected t u", status.get("status") + " " + auth.get("accessToken") + " " + auth.get("userID"));
        // expiresIn is expected between 3591 and 3600 seconds, allowing for time passing before
        // the check.
        assertTrue(auth.getInt("expiresIn") > 3590 && auth.getInt("expiresIn") <= 3600);
        assertEquals("t", UGFacebookSDK.getAccessToken());
        // Only email remains: publish_actions was left out of the read login and user_friends was
        // declined.
        assertEquals("[\"email\"]", UGFacebookSDK.getPermissions());
        UGFacebookSDK.logout();
        assertEquals("{\"status\": \"unknown\"}", UGFacebookSDK.getLoginStatus());
        assertEquals("[]", UGFacebookSDK.getPermissions());
    }

    @Test
    public void mixedCancelledAndFailedLoginsCallBackMinusOne() throws Exception {
        // With a current token, asking for email plus publish_actions calls back -1 at once and
        // starts no login screen.
        AccessToken.setCurrentAccessToken(new AccessToken("old", "u", Collections.singleton("email"), Collections.<String>emptySet(), new Date()));
        UGFacebookSDK.login("[\"email\",\"publish_actions\"]", "onLogin", "m1");
        assertEquals("onLogin(\"m1\", -1)", awaitEval("\"m1\""));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        UGFacebookSDK.login("[\"email\"]", "onLogin", "c1");
        reply(Activity.RESULT_CANCELED, null);
        assertEquals("onLogin(\"c1\", -1, 'Canceled')", awaitEval("\"c1\""));
        UGFacebookSDK.login("[\"email\"]", "onLogin", "e1");
        // An OK reply without token data is reported as Error, and no token is set.
        reply(Activity.RESULT_OK, new Intent());
        assertEquals("onLogin(\"e1\", -1, 'Error')", awaitEval("\"e1\""));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void sharingShowsOnlyContentWithUrls() throws Exception {
        File png = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The Facebook log shows what each share presented: the photo by bitmap size 4x3, and the
        // video and link by URL, all in AUTOMATIC mode.
        UGFacebookSDK.sharePhoto(png.getAbsolutePath());
        UGFacebookSDK.shareVideo("file:///sdcard/hand.mp4");
        UGFacebookSDK.shareLink("https://example.com/bigtwo");
        // An empty link shares nothing and adds no log line.
        UGFacebookSDK.shareLink("");
        StringBuilder shared = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Facebook")) {
            shared.append(item.msg).append('|');
        }
        assertEquals("share photos 4x3 mode=AUTOMATIC|share video file:///sdcard/hand.mp4 mode=AUTOMATIC|"
                + "share link https://example.com/bigtwo mode=AUTOMATIC|", shared.toString());
    }

    @Test
    public void inviteBeforeAnyLoginIsAnsweredAndReadOnce() throws Exception {
        UGFacebookSDK.inviteFriends("Play!", "[\"a\",\"b\"]", "i1");
        String script = awaitEval("\"i1\"");
        assertTrue(script, script.startsWith("cc.ug.Plugin.callback(\"i1\", 1, \""));
        // Splitting on quotes gives "cc.ug.Plugin.callback(", "i1", ", 1, ", then the result id at
        // index 3.
        String uid = script.split("\"")[3];
        assertEquals("[\"a\",\"b\"]", new JSONObject(UGFacebookSDK.getResult(uid)).getJSONArray("to").toString());
        // A result is handed out once; a second read returns an empty string.
        assertEquals("", UGFacebookSDK.getResult(uid));
        // A recipient list that is not JSON gets no callback, while an empty message calls back
        // -1.
        UGFacebookSDK.inviteFriends("Play!", "not json", "i2");
        UGFacebookSDK.inviteFriends("", "[\"a\"]", "i3");
        assertEquals("cc.ug.Plugin.callback(\"i3\", -1)", awaitEval("\"i3\""));
        assertFalse(evals().toString().contains("\"i2\""));
    }

    @Test
    public void loginAfterAnInviteIsStillAnswered() throws Exception {
        UGFacebookSDK.inviteFriends("Play!", "[\"a\"]", "i4");
        // The cancel after the invite still reaches onLogin under its own id.
        UGFacebookSDK.login("[]", "onLogin", "a1");
        reply(Activity.RESULT_CANCELED, null);
        assertEquals("onLogin(\"a1\", -1, 'Canceled')", awaitEval("\"a1\""));
    }

    @Test
    public void deferredLinkIsWrittenOrMissing() throws Exception {
        // The activity intent's data URI is written as the deferred link. An intent without data
        // calls back -1.
        activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("bigtwo://room?id=7")));
        UGFacebookSDK.getDeferredApplink("onLink", "d1");
        assertTrue(awaitEval("\"d1\"").startsWith("onLink(\"d1\", 1, \"/"));
        assertEquals("bigtwo://room?id=7", read("d1"));
        activity.setIntent(new Intent());
        UGFacebookSDK.getDeferredApplink("onLink", "d2");
        assertEquals("onLink(\"d2\", -1)", awaitEval("\"d2\""));
    }

    @Test
    public void eventsArePostedAsFormsUntilUrlIsNull() throws Exception {
        UGFacebookSDK.url = server.url("/events").toString();
        UGFacebookSDK.version = "1.2";
        UGFacebookSDK.login("[]", "onLogin", "r1");
        reply(Activity.RESULT_CANCELED, null);
        // The login and its cancel send three form posts in order. Each carries the version and an
        // event prefixed sdk:fb:, with colons encoded as %3A.
        for (String event : new String[] {"login%3A1", "login%3A2", "cancel"}) {
            server.enqueue(new MockResponse());
            assertEquals("version=1.2&event=sdk%3Afb%3A" + event, server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8());
        }
        // With url null, the second login posts nothing. The empty task on the SDK pool is awaited
        // so any post would already have been sent.
        UGFacebookSDK.url = null;
        UGFacebookSDK.login("[]", "onLogin", "r2");
        UGFacebookSDK.pool.submit(() -> { }).get(10, TimeUnit.SECONDS);
        // The count stays at the three posts from the first login.
        assertEquals(3, server.getRequestCount());
    }
}
