package cc.dorrario.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * Resolves and lazily creates the app's folders on external storage. init records the locations
 * once. Each getter then creates its folder on demand and returns null when it cannot. clearCache,
 * clearFiles and sizeOf walk these trees recursively.
 */
public class StoragePaths
{
  static SharedPreferences prefs;
  static File cacheDir;
  static File filesDir;
  static File parentDir;
  static File tmpDir;
  static File mediaDir;
  static File picturesDir;

  static void init(Context context)
  {
    prefs = context.getSharedPreferences("app_config", 1 << 15);
    filesDir = context.getExternalFilesDir(null);
    // With no external files dir, every folder field stays null. All getters then return null, and
    // clearCache and clearFiles do nothing.
    if (filesDir != null)
    {
      parentDir = filesDir.getParentFile();
      cacheDir = context.getExternalCacheDir();
      picturesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
      tmpDir = new File(filesDir, "tmp");
      mediaDir = new File(filesDir, "media");
    }
  }

  public static File getCacheDir()
  {
    // Returns the folder only if it exists or mkdirs succeeds. A failed mkdirs gives null, so
    // callers must check the result.
    return (cacheDir != null) && (cacheDir.exists() || cacheDir.mkdirs()) ? cacheDir : null;
  }

  public static File getTmpDir()
  {
    return (tmpDir != null) && (tmpDir.exists() || tmpDir.mkdirs()) ? tmpDir : null;
  }

  public static File getPicturesDir()
  {
    return (picturesDir != null) && (picturesDir.exists() || picturesDir.mkdirs()) ? picturesDir : null;
  }

  public static File getMediaDir()
  {
    return (mediaDir != null) && (mediaDir.exists() || mediaDir.mkdirs()) ? mediaDir : null;
  }

  public static void clearCache()
  {
    if (cacheDir != null)
      deleteRecursively(cacheDir);
  }

  /**
   * Empties the files folder but keeps it and its subfolders, such as tmp and media.
   */
  public static void clearFiles()
  {
    if (filesDir != null)
    {
      File[] children = filesDir.listFiles();
      if (children != null)
        for (File child : children)
          deleteRecursively(child);
    }
  }

  // deletes the files below a directory; the directories themselves are kept
  private static void deleteRecursively(File file)
  {
    if (file.isDirectory())
    {
      File[] children = file.listFiles();
      for (File child : children)
        deleteRecursively(child);
    }
    else
      file.delete();
  }

  /**
   * Total bytes of the regular files below file. A null or missing file gives 0.
   */
  public static long sizeOf(File file)
  {
    // Example: a folder holding files of 10 and 20 bytes, plus a subfolder with one 5-byte file,
    // sums to 35.
    long size = 0L;
    if ((file != null) && (file.exists()))
    {
      if (file.isDirectory())
      {
        File[] children = file.listFiles();
        for (File child : children)
          size += sizeOf(child);
      }
      else
        size = file.length();
    }
    return size;
  }
}
