package ug;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Base class of the plug-ins. UGSDK forwards each activity lifecycle call to every registered
 * plug-in; a plug-in overrides only the calls it has work for.
 */
public class UGSDKPlugin {
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
