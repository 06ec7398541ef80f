/*
 * Keeps the current theme in a static field and applies it to each activity as it is created. The
 * choice is saved to and restored from default shared preferences under the key themeIndex.
 */
package at.ops.wak.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import at.ops.wakdemo.R;

/*
 * This classes allows to keep track of the app theme options
 * */
public class Utils {

	public static final int THEME_STANDARD = 0;
	public static final int THEME_BLACK = 1;
	public static final int THEME_GLOW = 2;
	
	public static int intTheme = THEME_STANDARD;

    public static void changeToTheme(Activity activity, int theme) {
		intTheme = theme;
        // The activity is finished and restarted, because a theme only takes effect when the
        // activity is created again.
        activity.finish();
        activity.startActivity(new Intent(activity, activity.getClass()));
    }

    /**
     * Must be called before the activity sets its content view, or the theme will not apply to it.
     */
    public static void onActivityCreateSetTheme(Activity activity) {
        switch (intTheme) {
            // Unknown values fall through to the standard theme, so an index of 7 shows
            // ThemeStandard.
            default:
            case THEME_STANDARD:
                activity.setTheme(R.style.ThemeStandard);
                break;
            case THEME_BLACK:
                activity.setTheme(R.style.ThemeBlack);
                break;
            case THEME_GLOW:
                activity.setTheme(R.style.ThemeGlow);
                break;
        }
    }

	public static void setPrefs(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("themeIndex", intTheme);
		editor.commit();
	}
	
	public static void getPrefs(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// When nothing has been saved, the glow theme is used, not the field's initial standard
		// value.
		intTheme = prefs.getInt("themeIndex", THEME_GLOW);
	}
}
