/*
 * Reads the preview sizes a camera supports and provides a comparator that orders them largest
 * first, by height and then by width.
 */
package cc.dorrario.utils;

import android.hardware.Camera;

import java.util.Comparator;
import java.util.List;

public class CameraUtils {

  /**
   * 获取相机支持的预览尺寸
   */
  public static List<Camera.Size> getPreviewSizes(Camera camera) {
    Camera.Parameters para = camera.getParameters();
    List<Camera.Size> previewSizes = para.getSupportedPreviewSizes();
    return previewSizes;
  }

  /**
   * 预览尺寸比较器，height大的放在前面，height相同时width大的放在前面
   */
  public static class PreviewSizeComparator implements Comparator<Camera.Size> {
    @Override
    public int compare(Camera.Size l, Camera.Size r) {
      return compareSizes(l, r);
    }

    /**
     * Subtracting left from right gives descending order: heights 720 and 1080 return 360, so 1080
     * sorts first. Equal heights fall back to width in the same way.
     */
    public int compareSizes(Camera.Size l, Camera.Size r) {
      if (l.height != r.height) {
        return r.height - l.height;
      } else {
        return r.width - l.width;
      }
    }
  }
}
