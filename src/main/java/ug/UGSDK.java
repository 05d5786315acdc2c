/*
 * Connects a Cocos2d-x JavaScript game to Android services through static methods that share one
 * stored activity, the in-app billing binder and a list of UGSDKPlugin instances. The constructor
 * must run first: it stores the activity and layout, creates the ServiceConnection before binding
 * it, and hands the activity to the ad, consent, preference and notification helpers that the
 * static wrappers forward to. The host activity's lifecycle calls are fanned out to every
 * registered plugin, and onDestroy unbinds billing. A purchase stores the JS callback name and id
 * in static fields, and onActivityResult for request code 1001 reads them and answers the game
 * through Cocos2dxJavascriptJavaBridge on the GL thread. Vibration jobs run in order on a
 * single-thread executor, and thumbnail downloads run in an AsyncTask that also answers through
 * the bridge.
 */
package ug;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.ResizeLayout;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UGSDK {
    /**
     * The activity that many static methods use for context, intents and GL-thread hops. The
     * constructor sets it and onResume replaces it, because the instance methods' this.context
     * writes to this same static field.
     */
    public static Cocos2dxActivity context = null;
    /**
     * Set to true by the constructor and onResume, and set to false by onPause and onDestroy.
     */
    public static boolean active = false;
    /**
     * Billing binder, null until onServiceConnected runs and again after a disconnect. purchase,
     * consume and getPurchasedItem check it and only log when it is null.
     */
    public static IInAppBillingService mService = null;
    public static ServiceConnection mServiceConn;
    /**
     * Shared plugin list used by every lifecycle fan-out. registerPlugin adds an entry only when
     * no plugin that is an instance of the new plugin's class is already listed.
     */
    public static ArrayList<UGSDKPlugin> plugins = new ArrayList<UGSDKPlugin>();
    public static ResizeLayout mFrameLayout;

    /**
     * Must run before doBindService, which passes mServiceConn to bindService; the constructor
     * keeps that order.
     */
    public static void createConnection () {
        mServiceConn = new ServiceConnection () {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.e("UGSDK", "onServiceDisconnected");
                mService = null;
            }
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.e("UGSDK", "onServiceConnected 1");
                // Keeps the first binder. Another connect callback without a disconnect in between
                // is ignored, while onServiceDisconnected sets the field to null so that the next
                // connect stores a fresh interface.
                if (mService == null) {
                    mService = IInAppBillingService.Stub.asInterface(service);
                    Log.e("UGSDK", "onServiceConnected 2");

                    Log.e("UGSDK", "onServiceConnected 3 check UGSDK.mService " + mService);
                }

            }
        };
    }

    /**
     * One worker thread, so vibrate and stopVibrate jobs run in the order they were submitted. A
     * stop sent after a vibrate therefore always runs after it.
     */
    static ExecutorService pool = Executors.newSingleThreadExecutor();

    /**
     * The order matters: the static fields are filled first because createConnection,
     * doBindService and the helper setContext calls read them, and GDPRAdmobPlugin receives its
     * context before init is called.
     */
    public UGSDK(Cocos2dxActivity ctx, ResizeLayout pfLayout) {
        UGSDK.context = ctx;
        UGSDK.mFrameLayout = pfLayout;
        active = true;
        createConnection();
        doBindService();
        LocalNotification.setActivityAndPackageName(UGSDK.context,UGSDK.context.getPackageName());
        AdmobPlugin.setContext(UGSDK.context,UGSDK.mFrameLayout);
        SharedPrefPlugin.setContext(UGSDK.context);
        GDPRAdmobPlugin.setContext(UGSDK.context);
        GDPRAdmobPlugin.init();
    }

    private void destroyService () {

    }

    /**
     * bindService returns true only when binding has started. mShouldUnbind records that, so
     * doUnbindService never unbinds a connection that was never bound.
     */
    public static void doBindService() {
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Makes the intent explicit to the Play Store package. From Android 5.0, bindService
        // throws on implicit service intents.
        serviceIntent.setPackage("com.android.vending");

        if (context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)){
            mShouldUnbind = true;
        }
    }

    /**
     * Called from onDestroy. The flag is cleared so that a second call does nothing.
     */
    public static void doUnbindService() {
        if (mShouldUnbind){
            context.unbindService(mServiceConn);
            mShouldUnbind = false;
        }
    }

    public static void addGDPRAdmobPluginEventListener(String name, String uuid){
        GDPRAdmobPlugin.addEventListener(name, uuid);
    }

    public static void checkConsent(String idPublisher){
        GDPRAdmobPlugin.checkConsent(idPublisher);
    }

    public static String getIsEU(){
        return GDPRAdmobPlugin.getIsEU();
    }

    public static void setIsEU(String stringVal){
        GDPRAdmobPlugin.setIsEU(stringVal);
    }

    public static String getConsentStatus(){
        return GDPRAdmobPlugin.getConsentStatus();
    }

    public static void setConsentStatus(String stringVal){
        GDPRAdmobPlugin.setConsentStatus(stringVal);
    }

    /**
     * Thin pass-throughs to SharedPrefPlugin. Its context is set in the constructor and onStart
     * calls its init before any plugin starts.
     */
    public static void setKeyBoolean(String key, boolean value){
        SharedPrefPlugin.setKeyBoolean(key,value);
    }
    public static void setKeyString(String key, String value){
        SharedPrefPlugin.setKeyString(key,value);
    }
    public static void setKeyInt(String key, int value){
        SharedPrefPlugin.setKeyInt(key,value);
    }
    public static void setKeyFloat(String key, float value){
        SharedPrefPlugin.setKeyFloat(key,value);
    }
    public static void setKeyLong(String key, long value){
        SharedPrefPlugin.setKeyLong(key,value);
    }
    public static boolean getKeyBoolean(String key){
        return SharedPrefPlugin.getKeyBoolean(key);
    }
    public static String getKeyString(String key){
        return SharedPrefPlugin.getKeyString(key);
    }
    public static int getKeyInt(String key){
        return SharedPrefPlugin.getKeyInt(key);
    }
    public static float getKeyFloat(String key){
        return SharedPrefPlugin.getKeyFloat(key);
    }
    public static long getKeyLong(String key){
        return SharedPrefPlugin.getKeyLong(key);
    }

    /**
     * Forwards the app id and the interstitial and banner unit ids. The rewarded unit id is passed
     * separately to loadRewardedVideoAd.
     */
    public static void initAds(String appID, String interStitialAdUnitID, String bannerAdUnitID) {
        AdmobPlugin.init(appID,interStitialAdUnitID,bannerAdUnitID);
    }

    public static void addAdmobPluginEventListener(String name, String uuid){
        AdmobPlugin.addEventListener(name, uuid);
    }

    public static void loadInterStitialAd(){
        AdmobPlugin.loadInterStitialAd();
    }

    public static void showInterStitialAd(){
        AdmobPlugin.showInterStitialAd();
    }

    public static void loadRewardedVideoAd(String unitID){
        AdmobPlugin.loadRewardedVideoAd(unitID);
    }

    public static void showRewardedVideoAd(){
        AdmobPlugin.showRewardedVideoAd();
    }

    public static void loadBannerAd(){
        AdmobPlugin.loadBannerAd();
    }

    public static void showBanner(){
        AdmobPlugin.showBanner();
    }

    public static void hideBanner(){
        AdmobPlugin.hideBanner();
    }

    /**
     * Schedules the alarm first and then records it in a file through NotificationFileManager, so
     * that cancel calls can find it later. Both steps share one try block: if scheduling throws,
     * no file entry is written, and the error is only logged.
     */
    public static void scheduleNotification(int notificationID, String strID, String time, String title, String text, String message, boolean showWhenAppIsRunning) {
        try{
            LocalNotification.scheduleNotification(notificationID, strID, time,title,text,message, showWhenAppIsRunning);
            NotificationFileManager.createNotificationFile(UGSDK.context, notificationID, strID, time,title,text,message,showWhenAppIsRunning);
        }catch(Exception e){
            Log.e("jsb", "error", e);
        }
    }

    public static void cancelNotificationID(String strID, int notificationID){
        try{
            // The file manager maps the event string and number to the id that the pending intent
            // was registered under, and that id is the one cancelled.
            int id = NotificationFileManager.removeNotificationByID(UGSDK.context, strID, notificationID);
            LocalNotification.cancelPendingIntent(id);
        }catch(Exception e){
            Log.e("jsb", "error", e);
        }
    }

    public static void cancelNotification(String strID){
        try{
            // Removes every stored entry for the event string and cancels each returned id. An
            // empty list cancels nothing.
            ArrayList<Integer> ids = NotificationFileManager.removeNotificationByEventID(UGSDK.context, strID);
            for (Integer id : ids)
                LocalNotification.cancelPendingIntent(id);
        }catch(Exception e){
            Log.e("jsb", "error", e);
        }
    }

    public static void openURL(String url) {
        Uri uri = Uri.parse(url);
        // Any ActivityNotFoundException goes to the caller, because this method has no fallback.
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Returns the digest as 32 lower-case hex characters, or an empty string if the MD5 algorithm
     * is unavailable. The bytes come from getBytes with the platform default charset.
     */
    public static String MD5(String toEncrypt){
        String ret = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] output = digest.digest(toEncrypt.getBytes());
            StringBuffer hexString = new StringBuffer();

            for (int i=0; i<output.length; i++) {
                // Adding 0x100 forces three hex digits, so substring(1,3) keeps a leading zero.
                // For example, byte 0x0A gives 0x10A, then "10a", then "0a", and byte -1 gives
                // 0x1FF, then "1ff", then "ff".
                hexString.append(Integer.toHexString((output[i] & 0xFF) | 0x100).substring(1,3));
            }
            ret = hexString.toString();
        }catch (NoSuchAlgorithmException nsae){
            ret = "";
        }
        return ret;
    }

    /**
     * Opens the store page for the given package id, falling back to the web page when no app
     * handles the market: scheme.
     */
    public static void showInstall(String pkg) {
        Uri uri = Uri.parse("market://details?id=" + pkg);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NEW_DOCUMENT exists only from API 21, so older devices get just the other
        // two flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        else
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // This fallback has no catch of its own, so a device with no browser makes it throw to
            // the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    /**
     * Does the same as showInstall, but for this app's own package name.
     */
    public static void rateUs () {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        else
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * Expects JSON such as {"pattern":"0,200,100,200","repeat":"-1"}. That example gives the array
     * [0,200,100,200] of off/on durations in milliseconds, and a repeat index of -1 plays the
     * pattern once. Any parse error is silently dropped inside the worker.
     */
    public static void vibrate(final String pattern) {
        pool.submit(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObj = new JSONObject(pattern);
                            Vibrator v = (Vibrator) UGSDK.context.getSystemService(Context.VIBRATOR_SERVICE);

                            // Values are split on commas and parsed with no trimming, so "0, 200"
                            // fails on " 200" and nothing vibrates.
                            String[] pats = jsonObj.getString("pattern").split(",");
                            long[] data = new long[pats.length];
                            for(int i=0;i<pats.length;i++)
                                data[i] = Long.parseLong(pats[i]);
                            // The cast above does not fail on null, so the service is checked
                            // again here before v is used.
                            if(UGSDK.context.getSystemService(Context.VIBRATOR_SERVICE) !=null)
                            {
                                // getString turns a JSON number into text, so "repeat":-1 and
                                // "repeat":"-1" both parse to -1.
                                int repeat = Integer.parseInt(jsonObj.getString("repeat"));
                                v.vibrate(data,repeat);
                            }
                        }catch (Exception e){
                        }
                    }
                }
        );
    }

    public static void stopVibrate(){
        pool.submit(
                new Runnable() {
                    @Override
                    public void run() {
                        Vibrator v = (Vibrator) UGSDK.context.getSystemService(Context.VIBRATOR_SERVICE);
                        if(UGSDK.context.getSystemService(Context.VIBRATOR_SERVICE) !=null)
                        {
                            v.cancel();
                        }
                    }
                }
        );
    }

    /**
     * 4 KiB buffer used by copyLarge for each read.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    /**
     * Copies until read returns -1 and counts the bytes in a long, so totals above 2 GiB are still
     * counted exactly.
     */
    public static long copyLarge(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        long count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static int copy(InputStream input, OutputStream output)
            throws IOException {
        long count = copyLarge(input, output);
        // Returns -1 when the count does not fit in an int, but the data has already been copied
        // in full; toByteArray ignores this value.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    /**
     * The finally block closes the stream even when reading throws, and then the exception goes on
     * to the caller.
     */
    public static byte[] readFileToByteArray(File file) throws IOException {
        InputStream in = null;
        try {
            in = openInputStream(file);
            return toByteArray(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(input, output);
        byte[] ret = output.toByteArray();
        output.close();
        return ret;
    }

    /**
     * Inflates zlib-format bytes, such as those from compress, and decodes them as UTF-8. Any
     * failure, including bytes that are not zlib data, is logged and returns "".
     */
    public static String decompress(byte[] bytes) {
        InputStream in = new InflaterInputStream(new ByteArrayInputStream(bytes));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int len;
            while((len = in.read(buffer)) > 0)
                out.write(buffer, 0, len);
            String ret = new String(out.toByteArray(), "UTF-8");
            out.close();
            in.close();
            return ret;
        } catch (Exception e) {
            Log.e("jsb", "error", e);
        }

        return "";
    }

    /**
     * Deflates the UTF-8 bytes with the default zlib wrapper, which decompress reverses:
     * compress("abc") passed to decompress gives "abc". Returns null on IOException.
     */
    public static byte[] compress(String str) {
        byte[] ret = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] bytes = str.getBytes("UTF-8");
            OutputStream gzip =
                    new DeflaterOutputStream(out);
            gzip.write(bytes);
            // Closing finishes the deflate stream. Reading out before this would miss the final
            // compressed block.
            gzip.close();
            ret = out.toByteArray();
        } catch (IOException e) {
            Log.e("jsb", "error", e);
            return null;
        }
        return ret;
    }

    /**
     * Checks, in this order, that the path exists, that it is not a directory and that it can be
     * read, each with its own message. The numbered log markers show how far the checks got.
     */
    public static FileInputStream openInputStream(File file) throws IOException {
        onMessageLog("openInputStream1:");
        if (!file.exists()) {
            onMessageLog("openInputStream5:");
            throw new FileNotFoundException("File '" + file + "' does not exist");
        }
        onMessageLog("openInputStream2:");
        if (file.isDirectory()) {
            onMessageLog("openInputStream3:");
            throw new IOException("File '" + file + "' exists but is a directory");
        }
        if (file.canRead() == false) {
            onMessageLog("openInputStream4");
            throw new IOException("File '" + file + "' cannot be read");
        }
        onMessageLog("openInputStream6:");
        return new FileInputStream(file);
    }

    /**
     * Logs at error level under the "SDK" tag, whatever the message is.
     */
    public static void onMessageLog(String mess){
        Log.e("SDK", mess);
    }

    /**
     * Never returns null: a missing model name becomes "".
     */
    public static String getModel() {
        String ret = "";
        ret = Build.MODEL;
        if (ret == null) {
            ret = "";
        }

        return ret;
    }

    /**
     * Returns the installed versionName, or "1.0.0" when the lookup throws or the manifest gives
     * no versionName.
     */
    public static String getVersion() {
        String ret = "1.0.0";

        try {
            ret = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e("jsb", "error", e);
        }

        if (ret == null) {
            ret = "1.0.0";
        }

        return ret;
    }

    public static String getPackageName() {
        String ret = "";

        ret = context.getPackageName();

        if (ret == null) {
            ret = "";
        }

        return ret;
    }

    /**
     * Returns only the language part of the default locale, such as "en" for English (United
     * States).
     */
    public static String getLocale() {
        String ret = "";

        ret = Locale.getDefault().getLanguage();

        if (ret == null) {
            ret = "en";
        }

        return ret;
    }

    /**
     * isInstance also matches subclasses. With a subclass B of A registered, hasPlugin(A.class) is
     * true, so registerPlugin rejects a later plain A, while a B arriving after an A is still
     * added.
     */
    public static boolean hasPlugin(Class t) {
        boolean found = false;
        for(UGSDKPlugin plugin : plugins) {
            if (t.isInstance(plugin)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public static void registerPlugin (UGSDKPlugin plugin) {
        if (!hasPlugin(plugin.getClass())) {
            plugins.add(plugin);
        }
    }

    /**
     * Stores the resumed activity before notifying plugins, so that anything they trigger uses the
     * current instance. Each plugin has its own catch, so one that throws does not stop the rest.
     */
    public void onResume (Cocos2dxActivity activity) {
        Log.i("[UGSDK]", "onResume");
        try {
            this.context = activity;
            this.active = true;
            for(UGSDKPlugin plugin : plugins) {
                try {
                    plugin.onResume();
                } catch(Exception e) {
                    Log.e("jsb", "error", e);
                }
            }
        }
        catch(Exception e) {
            Log.e("jsb", "error", e);
        }
    }

    public void onPause () {
        Log.i("[UGSDK]", "onPause");
        try {
            this.active = false;
            for(UGSDKPlugin plugin : plugins) {
                try {
                    plugin.onPause();
                } catch(Exception e) {
                    Log.e("jsb", "error", e);
                }
            }
        }
        catch(Exception e) {
            Log.e("jsb", "error", e);
        }
    }

    /**
     * Plugins are notified before billing is unbound, so they can still use the binder during
     * their own teardown.
     */
    public void onDestroy () {
        Log.i("[UGSDK]", "onDestroy");
        try {
            this.active = false;
            for(UGSDKPlugin plugin : plugins) {
                try {
                    plugin.onDestroy();
                } catch(Exception e) {
                    Log.e("jsb", "error", e);
                }
            }
            this.doUnbindService();
        }
        catch(Exception e) {
            Log.e("jsb", "error", e);
        }
    }

    /**
     * Plugins see every result first. After that, request code 1001, the one purchase passes to
     * startIntentSenderForResult, is handled here.
     */
    public void onActivityResult (int requestCode, int resultCode, final Intent data) {
        Log.i("[UGSDK]", "onActivityResult");
        try {
            for(UGSDKPlugin plugin : plugins) {
                try {
                    plugin.onActivityResult(requestCode, resultCode, data);
                } catch(Exception e) {
                    Log.e("jsb", "error", e);
                }
            }

            if (requestCode == 1001) {
                Log.e("SDK", "return from purchase");
                // If data is null, this throws and the outer catch logs it, so the game receives
                // no callback at all.
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                final String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                if (resultCode == Activity.RESULT_OK) {
                    try {
                        String s = "";
                        JSONObject jo = new JSONObject(purchaseData);
                        // The last argument purchase passes to getBuyIntent comes back here as
                        // developerPayload, and it names the receipt file.
                        String sku = jo.getString("developerPayload");
                        try {
                            File dir = context.getFilesDir();
                            File file = new File(dir, sku + ".txt");
                            // The canonical-path check rejects payloads that would leave the files
                            // directory. For example, with files directory /d/files, the payload
                            // "../x" resolves to /d/x, which fails the prefix test. The added
                            // separator stops a sibling such as /d/files2 from matching.
                            if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                                throw new IOException("Invalid purchase file name");
                            }
                            file.createNewFile();
                            // The stream creates or truncates the file, so an old receipt with the
                            // same name is overwritten.
                            try (FileOutputStream filecon = new FileOutputStream(file)) {

                                JSONObject o = new JSONObject();
                                o.put("purchaseData", purchaseData);
                                o.put("dataSignature", dataSignature);
                                String writeStr = o.toString();
                                filecon.write(writeStr.getBytes());
                            }

                            // The path is set only after a full write. If saving fails, s stays ""
                            // and the game still gets code 1 with that empty path.
                            s = file.getAbsolutePath();
                        } catch (Exception e) {
                            Log.e("jsb", "error", e);
                        }

                        final String path = s;

                        // evalString is queued on the GL thread where the JS engine runs. For
                        // example, it sends onBuy("id42", 1, "/data/.../files/gem_pack.txt").
                        context.runOnGLThread(new Runnable() {
                            public void run() {
                                Log.e("SDK", "send result back to game");
                                Cocos2dxJavascriptJavaBridge.evalString(callbackFunction+"(\"" + callbackUUID + "\", " + 1+", \""+path+"\")");
                            }
                        });
                    }
                    catch (JSONException e) {
                        onMessageLog("Failed to parse purchase data.");
                        Log.e("jsb", "error", e);
                    }
                }
                else if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled flow sends -1 with the text "cancel" as the third argument.
                    context.runOnGLThread(new Runnable() {
                        public void run() {
                            Log.e("SDK", "send cancel back to game");
                            Cocos2dxJavascriptJavaBridge.evalString(callbackFunction+"(\"" + callbackUUID + "\", " + -1+", \"cancel\")");
                        }
                    });
                }
                else {

                    // Any other result code sends -1 with no third argument, which lets the game
                    // tell a failure apart from a cancellation.
                    context.runOnGLThread(new Runnable() {
                        public void run() {
                            Log.e("SDK", "send error back to game");
                            Cocos2dxJavascriptJavaBridge.evalString(callbackFunction+"(\"" + callbackUUID + "\", " + -1+")");
                        }
                    });
                }
            }
        }
        catch(Exception e) {
            Log.e("jsb", "error", e);
        }
    }

    public void onRestart () {
        try {
            for(UGSDKPlugin plugin : plugins) {
                try {
                    plugin.onRestart();
                } catch(Exception e) {
                    Log.e("jsb", "error", e);
                }
            }
        }
        catch(Exception e) {
            Log.e("jsb", "error", e);
        }
    }

    public void onStop () {
        try {
            for(UGSDKPlugin plugin : plugins) {
                try {
                    plugin.onStop();
                } catch(Exception e) {
                    Log.e("jsb", "error", e);
                }
            }
        }
        catch(Exception e) {
            Log.e("jsb", "error", e);
        }
    }

    public void onBackPressed () {
        try {
            for(UGSDKPlugin plugin : plugins) {
                try {
                    plugin.onBackPressed();
                } catch(Exception e) {
                    Log.e("jsb", "error", e);
                }
            }
        }
        catch(Exception e) {
            Log.e("jsb", "error", e);
        }
    }

    /**
     * Only asks the VM to collect; the runtime may ignore the request.
     */
    public void garbageCollection () {
        System.gc();
    }

    public void onConfigurationChanged (Configuration newConfig) {
        try {
            for(UGSDKPlugin plugin : plugins) {
                try {
                    plugin.onConfigurationChanged(newConfig);
                } catch(Exception e) {
                    Log.e("jsb", "error", e);
                }
            }

        }
        catch(Exception e) {
            Log.e("jsb", "error", e);
        }
    }

    public void onRestoreInstanceState (Bundle savedInstanceState) {
        try {
            for(UGSDKPlugin plugin : plugins) {
                try {
                    plugin.onRestoreInstanceState(savedInstanceState);
                } catch(Exception e) {
                    Log.e("jsb", "error", e);
                }
            }
        }
        catch(Exception e) {
            Log.e("jsb", "error", e);
        }
    }

    public void onSaveInstanceState (Bundle outState) {
        try {
            for(UGSDKPlugin plugin : plugins) {
                try {
                    plugin.onSaveInstanceState(outState);
                } catch(Exception e) {
                    Log.e("jsb", "error", e);
                }
            }
        }
        catch(Exception e) {
            Log.e("jsb", "error", e);
        }
    }

    public void onStart () {
        // Preferences are initialised before any plugin's onStart runs, so plugins can read them
        // at start.
        SharedPrefPlugin.init();
        try {
            for(UGSDKPlugin plugin : plugins) {
                try {
                    plugin.onStart();
                } catch(Exception e) {
                    Log.e("jsb", "error", e);
                }
            }

        }
        catch(Exception e) {
            Log.e("jsb", "error", e);
        }
    }

    /**
     * A single slot for the pending purchase callback. A second purchase started before the first
     * one returns overwrites it, and then the first result is reported to the second caller's
     * function and id.
     */
    static String callbackFunction;
    static String callbackUUID;
    public static void purchase(String callbackFunction, String callbackUUID, String itemCode,String sku) {
        try {
            UGSDK.callbackUUID = callbackUUID;
            UGSDK.callbackFunction = callbackFunction;
            if(mService != null) {
                // Calls billing API version 3 for a managed "inapp" product: itemCode is the
                // product id and sku is sent as the developer payload. If the bundle or its
                // BUY_INTENT is missing, the code throws, logs the error and sends no callback.
                Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), itemCode, "inapp", sku);
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // 1001 must match the request code that onActivityResult checks. The three zeros
                // mean no extra intent flags.
                context.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(),
                        Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
            }else{
                Log.e("UGSDK", "purchase UGSDK.mService is null");
            }
        }
        catch(Exception e) {
            Log.e("jsb", "error", e);
        }
    }

    /**
     * The argument is passed to consumePurchase as the purchase token. The returned response code
     * is not checked.
     */
    public static void consume(String dataSignature) {
        try {
            if(mService != null)
                mService.consumePurchase(3, getPackageName(), dataSignature);
            else
                Log.e("UGSDK", "consume UGSDK.mService is null");
        }
        catch(Exception e) {
            Log.e("jsb", "error", e);
        }
    }

    /**
     * Returns the body bytes, or null on any failure. getInputStream throws for statuses of 400
     * and above, so those also give null.
     */
    public static byte[] downloadBytes(String url) {
        ByteArrayOutputStream bos = null;
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection ucon = (HttpURLConnection) imageUrl.openConnection();
            ucon.setInstanceFollowRedirects(true);
            ucon.setReadTimeout(30000);
            ucon.setConnectTimeout(30000);

            String redirectUrl;
            String cookies;

            boolean redirect = false;

            // normally, 3xx is redirect
            int status = ucon.getResponseCode();
            // One redirect for 301, 302 or 303 is handled by hand, which covers cases the
            // automatic following does not, such as a switch between http and https.
            if (status != HttpURLConnection.HTTP_OK) {
                if (status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER)
                    redirect = true;
            }
            if (redirect) {
                // get redirect url from "location" header field
                redirectUrl = ucon.getHeaderField("Location");
                // get cookies from the response header
                cookies = ucon.getHeaderField("Set-Cookie");
                // open the new connnection with the redirect url
                ucon = (HttpURLConnection) new URL(redirectUrl).openConnection();
                // The Set-Cookie value from the redirect response is sent as the Cookie header on
                // the new request.
                ucon.setRequestProperty("Cookie", cookies);
            }
            int bytesRead;

            byte[] chunk = new byte[4096];
            try (InputStream is = ucon.getInputStream()) {
                bos = new ByteArrayOutputStream();

                while( (bytesRead = is.read(chunk)) > 0 )
                    bos.write(chunk, 0, bytesRead);
            }
        } catch (Exception e) {
            return null;
        }
        return bos.toByteArray();
    }

    /**
     * Downloads the image, saves it as a PNG in the cache directory under the MD5 of the URL, and
     * answers cb(id, 1, path) on success or cb(id, -1) on failure. Because the name is taken from
     * the URL, the same URL always reuses the same file.
     */
    public static void getThumbnail(final String callbackFunction, final String callbackUUID, final String urllink) {
        Log.i("getThumbnail", callbackFunction + ":" + callbackUUID + ":" + urllink);
        new AsyncTask<Boolean, String, String>(){
            @Override
            protected String doInBackground(Boolean... params) {
                try {
                    byte[] data = downloadBytes(urllink);
                    // A null download makes data.length throw. The outer catch swallows the error,
                    // and the null result becomes the -1 callback.
                    Log.i("getThumbnail", data.length +":::");
                    Bitmap myBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    String name = MD5(urllink);
                    if (name != null) {
                        File myPath = new File(context.getCacheDir(), name + ".png");
                        if (!myPath.exists())
                            myPath.createNewFile();
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(myPath);
                            // Use the compress method on the BitMap object to write image to the OutputStream
                            if (myBitmap != null)
                                myBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            else
                                Log.e("UGSDK", "myBitmap is null");
                        } catch (Exception e) {
                            Log.e("jsb", "error", e);
                        } finally {
                            try {
                                // fos is null only if opening the file failed, and the
                                // NullPointerException from that passes to the outer catch, which
                                // gives the -1 callback.
                                fos.close();
                            } catch (IOException e) {
                                Log.e("jsb", "error", e);
                            }
                        }

                        return myPath.getAbsolutePath();
                    }
                }catch(Exception e){
                    //do nothing
                }
                return null;
            }

            @Override
            protected void onPostExecute(final String s) {
                super.onPostExecute(s);
                if(s == null) {
                    context.runOnGLThread(new Runnable() {
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(callbackFunction+"(\"" + callbackUUID + "\", " + -1+")");
                        }
                    });
                }
                else
                    context.runOnGLThread(new Runnable() {
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(callbackFunction+"(\"" + callbackUUID + "\", " + 1+", \""+s+"\")");
                        }
                    });
            }
        }.execute();
    }

    /**
     * Returns a JSON array of {purchaseData, signature, sku} objects, null when billing is not
     * bound, and "[]" when the response code is not 0 or anything throws. The three lists are read
     * by the same index, so they must have matching lengths.
     */
    public static String getPurchasedItem() {
        try {
            if(mService == null) {
                Log.e("UGSDK", "getPurchasedItem UGSDK.mService is null");
                return null;
            }
            Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String>  purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String>  signatureList =
                        ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                String continuationToken =
                        ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                JSONArray ja = new JSONArray();
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    JSONObject jo = new JSONObject();
                    String purchaseData = purchaseDataList.get(i);
                    String signature = signatureList.get(i);
                    String sku = ownedSkus.get(i);
                    jo.put("purchaseData", purchaseData);
                    jo.put("signature", signature);
                    jo.put("sku", sku);
                    ja.put(jo);
                }
                return ja.toString();
            }
        }
        catch(Exception e) {
            Log.e("jsb", "error", e);
        }
        return "[]";
    }

    /**
     * Reads the zlib-compressed guest file from external storage and inflates it. A missing file
     * or any error gives "".
     */
    public static String readV1GuestID() {
        try {
            Log.e("SDK", Environment.getExternalStorageDirectory().getAbsolutePath() + "/.bigtwo/GUESTACCOUNT");
            File myFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.bigtwo/GUESTACCOUNT");
            if (myFile.exists()) {
                byte[] buffer = readFileToByteArray(myFile);
                String str = decompress(buffer);
                if (str == null) {
                    str = "";
                }

                return str;
            }
        } catch (Exception e) {
            Log.e("jsb", "error", e);
        }

        return "";
    }

    /**
     * Same location scheme as the first version, but the file holds plain text decoded as UTF-8;
     * "" when the file is missing or unreadable.
     */
    public static String readV2GuestID() {
        try {
            File myFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.bigtwo/V2GUEST");
            if (myFile.exists()) {
                byte[] buffer = readFileToByteArray(myFile);
                String str = new String(buffer, "UTF-8");
                if (str == null) {
                    str = "";
                }

                return str;
            }
        } catch (Exception e) {
            Log.e("jsb", "error", e);
        }

        return "";
    }

    /**
     * Creates the directory and the file when needed, then overwrites the content. getBytes uses
     * the default charset while readV2GuestID decodes UTF-8, which is identical for ASCII ids.
     */
    public static void writeV2GuestID(String guestID) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.bigtwo");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File myFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.bigtwo/V2GUEST");
            if (!myFile.exists()) {
                myFile.createNewFile();
            }
            try (FileOutputStream filecon = new FileOutputStream(myFile)) {
                filecon.write(guestID.getBytes());
            }
        } catch (Exception e) {
            Log.e("jsb", "error", e);
        }
    }

    /**
     * The only request code the switch below recognises. It only produces a log line.
     */
    private static final int REQUEST = 112;
    private static boolean mShouldUnbind = false;
    /**
     * Plugins are called here without a catch for each plugin, so one that throws skips the later
     * plugins and the logging below, and the outer catch takes the error.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        try {
            for (UGSDKPlugin plugin : plugins) {
                plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            Log.i("PermissionUtils", "onRequestPermissionsResult");
            switch (requestCode) {
                case REQUEST: {
                    // An empty result array, which a cancelled permission dialog gives, counts as
                    // not granted.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.i("PermissionUtils", "PERMISSION_GRANTED");
                    } else {
                        Log.i("PermissionUtils", "PERMISSION Not GRANTED");
                    }
                    return;
                }
            }
        }
        catch(Exception e) {
            Log.e("jsb", "error", e);
        }
    }
}
