/*
 * Static helpers for images in an Android UI. They start camera capture or gallery picking for a
 * result, decode a file or URI into a bitmap sampled down toward 240 px, and convert drawables to
 * bitmaps. They also write PNGs, load images into ImageViews through Glide, and read EXIF
 * orientation so photos can be rotated. The Uri overload of getCompressedBitmap turns a URI into a
 * file path and delegates to the path overload. getPictureDegree builds on getExifOrientation, and
 * its result is meant as the degree argument of rotateBitmap.
 */
package com.taltara.component.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageUtil {
    /**
     * Shared by every Glide load here. Returning false from both callbacks lets Glide go on with
     * its default handling, so the error drawable or the loaded image is still set on the target.
     */
    private static RequestListener IMAGE_REQUEST_LISTENER = new RequestListener() {
        @Override
        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
            Log.w("Glide", "onException: ", e);
            Log.d("Glide", "url = " + model);
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
            return false;
        }
    };

    private ImageUtil() {
    }

    public static void takePictureFromCamera(Activity activity, int requestCode, String dir, String imageFileName) {
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // FileProvider gives the camera app a content URI instead of a raw file path. The
        // authority must match a provider declared in the manifest, and dir must lie under a path
        // that provider shares, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, "cc.garsatec.www.fileProvider", new File(dir, imageFileName));
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intentFromCapture, requestCode);
    }

    public static void takePictureFromCamera(Fragment fragment, int requestCode, String dir, String imageFileName) {
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = FileProvider.getUriForFile(fragment.getContext(), "cc.garsatec.www.fileProvider", new File(dir, imageFileName));
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Same as the Activity overload, but the result returns to the fragment's
        // onActivityResult.
        fragment.startActivityForResult(intentFromCapture, requestCode);
    }

    public static void selectPictureFromGallery(Activity activity, int requestCode) {
        Intent intentFromGallery = new Intent();
        intentFromGallery.setType("image/*"); // 设置文件类型
        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(intentFromGallery, requestCode);
    }

    public static void selectPictureFromGallery(Fragment fragment, int requestCode) {
        Intent intentFromGallery = new Intent();
        intentFromGallery.setType("image/*"); // 设置文件类型
        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
        fragment.startActivityForResult(intentFromGallery, requestCode);
    }

    public static Bitmap getCompressedBitmap(View targetView, String path) {
        final BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inJustDecodeBounds = true;
        Bitmap bitmap = null;
        // With inJustDecodeBounds set, this pass reads only the dimensions into ops and allocates
        // no pixels.
        BitmapFactory.decodeFile(path, ops);
        ops.inSampleSize = 1;

        int oHeight = ops.outHeight;
        int oWidth = ops.outWidth;
        int contentHeight = 240;
        int contentWidth = 240;

        // The side that exceeds 240 by the larger ratio sets the sample size, rounded up. For a
        // 4000x3000 image, 3000/240 = 12.5 is less than 4000/240 ≈ 16.7, so inSampleSize becomes
        // 17. The decoder rounds that down to the power of two 16, giving 250x188.
        if ((float) oHeight / contentHeight < (float) oWidth / contentWidth) {
            ops.inSampleSize = (int) Math.ceil((float) oWidth / contentWidth);
        } else {
            ops.inSampleSize = (int) Math.ceil((float) oHeight / contentHeight);
        }
        ops.inJustDecodeBounds = false;

        bitmap = BitmapFactory.decodeFile(path, ops);
        return bitmap;
    }

    public static Bitmap getCompressedBitmap(View targetView, Uri uri) {
        String path = uri.toString();
        if (path.startsWith("content://")) {
            path = FileUtil.getRealPathFromURI(targetView.getContext(), uri);
        } else if (path.startsWith("file:///")) {
            path = path.substring("file://".length());
        }
        return getCompressedBitmap(targetView, path);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // ARGB_8888 keeps an alpha channel for any drawable that is not fully opaque, while opaque
        // ones use the smaller RGB_565. A drawable with no intrinsic size reports -1, and
        // createBitmap rejects non-positive sizes.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // This changes the bounds of the passed drawable itself, so it draws at its full intrinsic
        // size onto the new canvas.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static void saveBitmapToFile(Bitmap bitmap, String path) {
        File file = new File(path);
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // Quality 100 is ignored for PNG, which is lossless. An existing file is overwritten,
            // and failures are only printed, never reported to the caller.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike the other five overloads, this one applies no centerCrop, so the ImageView's own
     * scale type decides the fit. DiskCacheStrategy.ALL caches both the source data and the
     * transformed result.
     */
    public static void loadImage(Context context, String url, int placeHolderResId, int errorResId, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .listener(IMAGE_REQUEST_LISTENER)
                .placeholder(placeHolderResId)
                .error(errorResId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(imageView);
    }

    public static void loadImage(Context context, File file, int placeHolderResId, int errorResId, ImageView imageView) {
        Glide.with(context)
                .load(file)
                .listener(IMAGE_REQUEST_LISTENER)
                .centerCrop()
                .placeholder(placeHolderResId)
                .error(errorResId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(imageView);
    }

    public static void loadImage(Context context, Uri uri, int placeHolderResId, int errorResId, ImageView imageView) {
        Glide.with(context)
                .load(uri)
                .listener(IMAGE_REQUEST_LISTENER)
                .centerCrop()
                .placeholder(placeHolderResId)
                .error(errorResId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(imageView);
    }

    public static void loadImage(Fragment fragment, String url, int placeHolderResId, int errorResId, ImageView imageView) {
        // Passing the fragment ties the request to its lifecycle, so Glide pauses and clears the
        // load along with the fragment.
        Glide.with(fragment)
                .load(url)
                .listener(IMAGE_REQUEST_LISTENER)
                .centerCrop()
                .placeholder(placeHolderResId)
                .error(errorResId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(imageView);
    }

    public static void loadImage(Fragment fragment, File file, int placeHolderResId, int errorResId, ImageView imageView) {
        Glide.with(fragment)
                .load(file)
                .listener(IMAGE_REQUEST_LISTENER)
                .centerCrop()
                .placeholder(placeHolderResId)
                .error(errorResId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(imageView);
    }

    public static void loadImage(Fragment fragment, Uri uri, int placeHolderResId, int errorResId, ImageView imageView) {
        Glide.with(fragment)
                .load(uri)
                .listener(IMAGE_REQUEST_LISTENER)
                .centerCrop()
                .placeholder(placeHolderResId)
                .error(errorResId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(imageView);
    }

    /**
     * 读取照片的EXIF方向值
     *
     * @param path 照片路径
     * @return EXIF方向值
     */
    public static int getExifOrientation(String path) {
        // Stays 0 when the file cannot be read. ORIENTATION_UNDEFINED, returned when the tag is
        // absent, is also 0.
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return orientation;
    }

    /**
     * 获取照片旋转角度
     *
     * @param path 图片的完整路径
     */
    public static int getPictureDegree(String path) {
        int degree = 0;
        int orientation = getExifOrientation(path);
        // Only the three pure rotations map to degrees; mirrored, transposed, normal and undefined
        // orientations all give 0. For example, a photo tagged ROTATE_90 gives 90, which
        // rotateBitmap can then apply.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
        }
        return degree;
    }

    /**
     * 旋转图片
     *
     * @param bitmap 位图
     * @param degree 旋转角度
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Filtering is on, and the matrix applies to the whole source. For 90 or 270 degrees the
        // result has its width and height swapped, and the source bitmap is not modified.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }
}
