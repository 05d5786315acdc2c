/*
 * Checks Android runtime permissions for a Cocos2d-x activity and requests those not yet granted.
 * On API levels below 23, permissions granted at install are treated as held.
 */
package ug;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PermissionUtils {

    /**
     * Returns true only when every permission is already granted or the device is below API 23.
     * Otherwise it starts an asynchronous request and returns false. The user's answer arrives
     * later through the activity's permission callback, tagged with the request code.
     */
    public static  boolean checkPermission(String[] PERMISSIONS, Cocos2dxActivity currentActivity, int request) {
        boolean status = false;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if (!hasPermissions(currentActivity, PERMISSIONS)) {
                currentActivity.requestPermissions(PERMISSIONS, request);
            }else{
                status = true;
            }

        } else {
            status = true;
        }
        return status;
    }


    public static boolean hasPermissions(Context context, String... permissions) {
        // A null context or a null array is reported as granted, as is any device below API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                // Stops at the first permission that is not granted.
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
