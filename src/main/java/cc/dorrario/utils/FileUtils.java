/*
 * Creates temporary files in the app's temp directory and derives a display file name from a URI
 * string or a Uri, picking the source of the name by scheme.
 */
package cc.dorrario.utils;

import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import cc.dorrario.base.AppContext;
import cc.dorrario.base.StoragePaths;

import java.io.File;
import java.io.IOException;

public class FileUtils {

  /**
   * 创建临时文件
   */
  public static File createTempFile(String fileName){
    File tempFile = null;
    try {
      File tempDir = StoragePaths.getTmpDir();
      if(tempDir != null) {
        // fileName is only the prefix. With a null suffix Java appends ".tmp", and a prefix
        // shorter than three characters throws IllegalArgumentException, which the IOException
        // catch does not cover. The method returns null when there is no temp directory or
        // creation fails.
        tempFile = File.createTempFile(fileName, null, tempDir);
      }
    } catch (IOException e) {
    }
    return tempFile;
  }

  public static String getFileName(String urlString) {
    Uri uri = Uri.parse(urlString);
    return getFileName(uri);
  }

  public static String getFileName(Uri uri) {
    String scheme = uri.getScheme();
    String result = uri.getLastPathSegment(); // if can fetch the name use it as result
    // A Uri without a scheme yields an empty string.
    if (TextUtils.isEmpty(scheme)) {
      result = "";
    } else if (scheme.equals("file") || scheme.equals("asset")) {
      // use the last path segment as result
    } else if (scheme.equals("http") || scheme.equals("https")) {
      // take the part after the last separator of the url's path
      String url = uri.getEncodedPath();
      result = url.substring(url.lastIndexOf(File.separator) + 1, url.length());
    } else if (scheme.equals("content")) {
      Cursor metaCursor = AppContext.getInstance().getContentResolver().
          query(uri,new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
      // If the resolver returns no cursor or no row, the last path segment stays as the result.
      if (metaCursor != null) {
        if (metaCursor.moveToNext()) {
          result = metaCursor.getString(0);
        }
        metaCursor.close();
      }
    }

    return result;
  }
}
