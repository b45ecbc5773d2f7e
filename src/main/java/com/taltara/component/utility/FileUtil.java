package com.taltara.component.utility;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers for assets, files and file URIs. The class cannot be instantiated.
 */
public final class FileUtil {
    private FileUtil() {
    }

    /**
     * Reads a whole asset as UTF-8 text.
     *
     * @param context   {@link Context} whose assets are read.
     * @param assetName The asset's path inside the assets folder.
     * @return The text, or null when the asset cannot be read.
     */
    public static String readAssetsToString(Context context, String assetName) {
        try (InputStream input = context.getAssets().open(assetName)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            copy(input, output);
            return output.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies an asset into a folder under the same name, replacing a file that is there. The
     * folder must exist. Failures are only logged.
     *
     * @param context     {@link Context} whose assets are read.
     * @param assetName   The asset's path inside the assets folder; also the name of the copy.
     * @param destDirPath The folder to copy into.
     */
    public static void copyFileFromAssets(Context context, String assetName, String destDirPath) {
        File destFile = new File(destDirPath, assetName);
        try (InputStream input = context.getAssets().open(assetName);
             OutputStream output = new FileOutputStream(destFile)) {
            copy(input, output);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the file at the path. A missing file is not an error.
     *
     * @param fullPath The file's full path.
     */
    public static void deleteFile(String fullPath) {
        File file = new File(fullPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Deletes the file with this name in the folder. A missing file is not an error.
     *
     * @param dirPath  The folder.
     * @param fileName The file's name in it.
     */
    public static void deleteFile(String dirPath, String fileName) {
        // Built the way HttpFileDownloader.getFullPath builds it.
        deleteFile(dirPath + File.separator + fileName);
    }

    /**
     * Gives the file path behind a URI: the path of a file:// URI (or of a URI with no scheme),
     * or for a content:// URI the file path its provider reports in the
     * {@link MediaStore.MediaColumns#DATA} column.
     *
     * @param context {@link Context} whose content resolver is asked.
     * @param uri     The URI.
     * @return The path, or null when the URI has none.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath();
        }
        if ("content".equals(scheme)) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            }
        }
        return null;
    }

    private static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8 * 1024];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
        output.flush();
    }
}
