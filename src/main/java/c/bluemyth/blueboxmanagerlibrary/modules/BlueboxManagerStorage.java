package c.bluemyth.blueboxmanagerlibrary.modules;

import android.content.Context;
import android.content.SharedPreferences;

/** Values kept across starts of the app, in its SharedPreferences. */
public class BlueboxManagerStorage
{
    private static final String PREFERENCES_NAME = "BlueboxManager";
    private SharedPreferences mPreferences;

    private BlueboxManagerStorage(Context context)
    {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** Android keeps one SharedPreferences a file, so each call reads and writes the same values. */
    public static BlueboxManagerStorage getInstance(Context context)
    {
        return new BlueboxManagerStorage(context);
    }

    public String getValue(String key, String defaultValue)
    {
        return mPreferences.getString(key, defaultValue);
    }

    public void setValue(String key, String value)
    {
        mPreferences.edit().putString(key, value).apply();
    }
}
