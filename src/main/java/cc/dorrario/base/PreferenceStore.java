package cc.dorrario.base;

import android.content.SharedPreferences;

/**
 * Shared read and write helpers over whatever SharedPreferences a subclass returns from
 * getPreferences. Each put writes at once with apply and returns this for chaining.
 */
public abstract class PreferenceStore
{
  PreferenceStore()
  {
  }

  /**
   * All removals go through one editor and a single apply. A null array does nothing.
   */
  public void removeKeys(String... keys)
  {
    if (keys != null)
    {
      SharedPreferences.Editor editor = getPreferences().edit();
      for (String key : keys)
        editor.remove(key);
      editor.apply();
    }
  }

  public PreferenceStore putString(String key, String value)
  {
    getPreferences().edit().putString(key, value).apply();
    return this;
  }

  public PreferenceStore putInt(String key, int value)
  {
    getPreferences().edit().putInt(key, value).apply();
    return this;
  }

  public PreferenceStore putBoolean(String key, boolean value)
  {
    getPreferences().edit().putBoolean(key, value).apply();
    return this;
  }

  /**
   * The second argument is the default returned when the key is absent.
   */
  public String getString(String key, String value)
  {
    return getPreferences().getString(key, value);
  }

  public int getInt(String key, int value)
  {
    return getPreferences().getInt(key, value);
  }

  public boolean getBoolean(String key, boolean value)
  {
    return getPreferences().getBoolean(key, value);
  }

  abstract SharedPreferences getPreferences();
}
