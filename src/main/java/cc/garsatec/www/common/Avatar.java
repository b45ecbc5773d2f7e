/*
 * Helper for avatar images, covering the camera capture and the cropped result. It keeps two fixed
 * file names in the app's internal cache directory. beginCrop starts a square crop that writes to
 * the cropped file's path, the getters return those same paths, and clearCache deletes both files.
 */
package cc.garsatec.www.common;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.taltara.component.utility.FileUtil;
import com.soundcloud.android.crop.Crop;

import java.io.File;

/**
 * 用户 avatar 的帮助类
 * 包含图片的裁剪
 */
public class Avatar {

  public static final String CAPTURED_IMAGE_NAME = "captured_image.jpg";
  public static final String CROPED_IMAGE_NAME = "croped_image.jpg";

  public static void beginCrop(Activity activity, Uri source) {
    // The crop result goes to the same path that getCropedImage returns, so the result can be read
    // there once cropping finishes.
    Uri destination = Uri.fromFile(new File(activity.getCacheDir(), CROPED_IMAGE_NAME));
    Crop.of(source, destination).asSquare().start(activity);
  }

  public static File getCapturedImage(Context context) {
    return new File(getCacheDir(context), CAPTURED_IMAGE_NAME);
  }

  public static File getCropedImage(Context context) {
    return new File(getCacheDir(context), CROPED_IMAGE_NAME);
  }

  /**
   * Uses the internal cache directory, which is private to the app, not external storage.
   */
  public static String getCacheDir(Context context) {
    return context.getCacheDir().getAbsolutePath();
  }

  public static void clearCache(Context context) {
    FileUtil.deleteFile(getCacheDir(context), CAPTURED_IMAGE_NAME);
    FileUtil.deleteFile(getCacheDir(context), CROPED_IMAGE_NAME);
  }
}
