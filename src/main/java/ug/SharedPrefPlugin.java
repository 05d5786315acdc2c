/*
 * Static key-value store backed by a single private SharedPreferences file named after the app's
 * package. Callers must call setContext and then init before any read or write. Until then setters
 * silently do nothing, and getters return false, "", 0 or 0f. Every setter commits immediately.
 */
package ug;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SharedPrefPlugin {
	private static String TAG = "SharedPrefPlugin";

	/**
	 * Shared by all callers. Only init reads it, to open the preferences file.
	 */
	public static Cocos2dxActivity context = null;
	private static SharedPreferences pref = null;
	private static SharedPreferences.Editor editor = null;

	/**
	 * A null argument keeps whatever context was set before.
	 */
	public static void setContext(final Cocos2dxActivity p_context) {
		if (p_context != null) {
			context = p_context;
		} else {
			Log.i(TAG, "Cocos2dxActivity is null");
		}
	}

	/**
	 * Creates pref and editor only once. Later calls, even after setContext with another activity,
	 * keep the existing file and editor.
	 */
	public static void init() {
		if (context != null) {
			if (pref == null) {
				pref = context.getApplicationContext().getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			}

			if (editor == null) {
				if (pref != null) {
					editor = pref.edit();
				} else {
					Log.i(TAG, "pref is null");
				}
			}
		} else {
			Log.i(TAG, "SharedPrefPlugin.context is null");
		}
	}

    public static void setKeyBoolean(final String p_key, final boolean p_val) {
        if (editor != null) {
            editor.putBoolean(p_key, p_val);
            // commit writes to storage synchronously on the calling thread before returning.
            editor.commit();
        }
    }
    public static void setKeyString(final String p_key, final String p_val) {
        if (editor != null) {
            editor.putString(p_key, p_val);
            editor.commit();
        }
    }

    public static void setKeyInt(final String p_key, final int p_val) {
        if (editor != null) {
            editor.putInt(p_key, p_val);
            editor.commit();
        }
    }
    public static void setKeyFloat(final String p_key, final float p_val) {
        if (editor != null) {
            editor.putFloat(p_key, p_val);
            editor.commit();
        }
    }
    public static void setKeyLong(final String p_key, final long p_val) {
        if (editor != null) {
            editor.putLong(p_key, p_val);
            editor.commit();//save
        }
    }

    /**
     * Returns false when the key is absent. SharedPreferences throws ClassCastException if the key
     * holds another type.
     */
    public static boolean getKeyBoolean(final String p_key) {
        return pref != null ? pref.getBoolean(p_key, false) : false;
    }

	public static String getKeyString(final String p_key) {
        // An empty string is also what a missing key returns, so callers cannot tell an absent key
        // from a stored "".
        return pref != null ? pref.getString(p_key, "") : "";
    }

	public static int getKeyInt(final String p_key) {
        return pref != null ? pref.getInt(p_key, 0) : 0;
    }

	public static float getKeyFloat(final String p_key) {
        return pref != null ? pref.getFloat(p_key, 0f) : 0f;
    }

	public static long getKeyLong(final String p_key) {
        return pref != null ? pref.getLong(p_key, 0) : 0;
    }

	public static void deleteKey(final String p_key) {
        if (editor != null) {
			editor.remove(p_key);
			editor.commit();
		}
	}

	public static void deleteAllKey() {
		if (editor != null) {
			// Removes every key in this package-named file, including ones written by other code
			// using the same file.
			editor.clear();
			editor.commit();
		}
	}
}
