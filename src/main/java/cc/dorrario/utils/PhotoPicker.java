package cc.dorrario.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;

import cc.dorrario.R;
import cc.dorrario.base.StoragePaths;

import java.io.File;

/**
 * Takes a photo with the camera or picks one from the gallery (items of menu select_photo) and
 * hands the image uri to the Callback.
 */
public class PhotoPicker {

  private static final int REQUEST_TAKE_PHOTO = 3001;
  private static final int REQUEST_PICK_PHOTO = 3002;
  private final Callback callback;
  private Uri photoUri;

  public interface Callback {
    boolean isUriValid(Uri uri);

    void onImageSelected(Uri uri);
  }

  public PhotoPicker(Callback callback) {
    this.callback = callback;
  }

  public static Intent createPickIntent() {
    Intent intent = new Intent(Intent.ACTION_PICK);
    intent.setType("image/*");
    return intent;
  }

  public void handleMenuItem(Activity activity, MenuItem item) {
    if (item.getItemId() == R.id.menu_take_photo) {
      photoUri = Uri.fromFile(new File(StoragePaths.getPicturesDir(), System.currentTimeMillis() + ".jpg"));
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
      activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    } else if (item.getItemId() == R.id.menu_pick_photo) {
      activity.startActivityForResult(createPickIntent(), REQUEST_PICK_PHOTO);
    }
  }

  /**
   * Results of other requests are ignored.
   */
  public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    if (resultCode != Activity.RESULT_OK) return;
    Uri uri = null;
    if (requestCode == REQUEST_TAKE_PHOTO) {
      uri = photoUri;
    } else if (requestCode == REQUEST_PICK_PHOTO && data != null) {
      uri = data.getData();
    }
    if (uri != null && callback.isUriValid(uri)) {
      callback.onImageSelected(uri);
    }
  }

  /**
   * File path of a file uri or of a media content uri; null when it has none.
   */
  public static String getPath(Context context, Uri uri) {
    if ("file".equals(uri.getScheme())) {
      return uri.getPath();
    }
    String path = null;
    Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        path = cursor.getString(0);
      }
      cursor.close();
    }
    return path;
  }
}
