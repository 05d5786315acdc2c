/*
 * Each override calls the framework's own method first and then the matching UGSDK method. The SDK
 * therefore sees every callback after the Cocos2dx activity has handled it. The sdk field is set
 * in onCreate and read by every later callback, so the forwarding relies on the Android lifecycle
 * running onCreate before the others.
 */
package fun.logic.game.bigtwo.android;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

import ug.PermissionUtils;
import ug.UGSDK;
import ug.cocos.gameanalytics.UGGameAnalytics;
import ug.cocos.imagepicker.ImagePickerPlugin;

/**
 * The game's start: creates UGSDK over the game view, asks for the storage that the guest account
 * files need, registers the plug-ins with lifecycle work and forwards every lifecycle call to UGSDK.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Assigned in onCreate; every lifecycle override dereferences it.
     */
    private UGSDK sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdk = new UGSDK(this, mFrameLayout);
        // Request code 112 comes back through onRequestPermissionsResult, which hands it and the
        // grant results to the SDK.
        PermissionUtils.checkPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, this, 112);
        // The plug-ins are registered statically on UGSDK once the SDK object exists; the activity
        // test checks that both are present afterwards.
        ImagePickerPlugin.register();
        UGSDK.registerPlugin(new UGGameAnalytics());
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdk.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume is the only forward that passes the activity itself.
        sdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, so the SDK is told after the default back handling,
        // which may already have started finishing the activity.
        super.onBackPressed();
        sdk.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdk.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        sdk.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        sdk.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
