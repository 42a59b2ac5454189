package cc.dorrario.base;

import android.content.SharedPreferences;

/**
 * Typed access to the subclass's SharedPreferences. Each put applies its own edit asynchronously
 * and returns this for chaining.
 */
public abstract class PreferenceStore
{
  PreferenceStore()
  {
  }

  /**
   * Removes all the given keys in one edit. A null array does nothing.
   */
  public void removeKeys(String... paramArrayOfString)
  {
    if (paramArrayOfString != null)
    {
      SharedPreferences.Editor localEditor = getPreferences().edit();
      int i = paramArrayOfString.length;
      for (int j = 0; j < i; j++)
        localEditor.remove(paramArrayOfString[j]);
      localEditor.apply();
    }
  }

  public PreferenceStore putString2(String key, String value)
  {
    getPreferences().edit().putString(key, value).apply();
    return this;
  }

  public PreferenceStore putInt2(String key, int value)
  {
    getPreferences().edit().putInt(key, value).apply();
    return this;
  }

  public PreferenceStore putBoolean2(String key, boolean value)
  {
    getPreferences().edit().putBoolean(key, value).apply();
    return this;
  }

  /**
   * value is the default returned when the key is absent.
   */
  public String getString2(String key, String value)
  {
    return getPreferences().getString(key, value);
  }

  public int getInt2(String key, int value)
  {
    return getPreferences().getInt(key, value);
  }

  public boolean getBoolean2(String key, boolean value)
  {
    return getPreferences().getBoolean(key, value);
  }

  abstract SharedPreferences getPreferences();
}
