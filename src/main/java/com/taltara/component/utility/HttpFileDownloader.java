/*
 * Downloads one HTTP resource into a file on a background thread and reports progress, completion
 * or failure to a callback on the main thread. download starts a DownloadTask thread that runs
 * downloadFile. That method streams the response into the target file in 10 KB chunks and posts a
 * progress update after each chunk, and the task then posts the finished or failed callback
 * through a main-looper Handler. cancel may be called from another thread: it sets a volatile flag
 * that the read loop checks. When no file name is given, the name is taken from the URL and stored
 * in mFileName, so getFileName and getFullPath reflect it once the download has reached that
 * point.
 */
package com.taltara.component.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpFileDownloader {
    private String mUrl, mSavedPath, mFileName;
    /**
     * Volatile because the download thread writes them while cancel and isDownloading run on other
     * threads. mCanceled is never cleared, so after cancel any further download on this instance
     * fails at its first chunk.
     */
    private volatile boolean mDownloading, mCanceled;
    private HttpFileDownloaderResponseHandler mRespHandler;
    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread,
     * whichever thread posts it.
     */
    private Handler mHandler;

    public HttpFileDownloader(@NonNull Context context,
                              @NonNull String url,
                              @NonNull String savedPath,
                              /* nullable */ String fileName,
                              HttpFileDownloaderResponseHandler respHandler) {
        mUrl = url;
        mSavedPath = savedPath;
        mFileName = fileName;

        mHandler = new Handler(Looper.getMainLooper());
        mRespHandler = respHandler;
    }

    public void download() {
        // Returns at once; the result arrives only through the response handler.
        new Thread(new DownloadTask()).start();
    }

    private File downloadFile() throws IOException {
        HttpURLConnection conn;
        File file = null;
        InputStream input = null;
        OutputStream output = null;

        try {
            if (mSavedPath == null || mSavedPath.trim().length() == 0) {
                throw new IllegalArgumentException("The saved path can not be empty!");
            }

            URL url = new URL(mUrl);
            conn = (HttpURLConnection) url.openConnection();
            // The 15 000 ms limit applies to establishing the connection only.
            conn.setConnectTimeout(15 * 1000);
            conn.setRequestMethod("GET");
            // Asking for identity encoding keeps getContentLength in step with the bytes actually
            // read, which progress reporting relies on.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestProperty("Referer", mUrl);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Connection", "Keep-Alive");

            boolean nameFromUrl = false;
            if (mFileName == null || mFileName.trim().length() == 0) {
                String urlString = url.toString();
                mFileName = urlString.substring(urlString.lastIndexOf("/") + 1);
                nameFromUrl = true;
            }

            String fullPath = mSavedPath + File.separator + mFileName;
            file = new File(fullPath);
            // Only URL-derived names are checked: the canonical parent must equal mSavedPath. For
            // example, with mSavedPath /data/dl a name of .. resolves to /data, whose parent /
            // differs, so IOException is thrown.
            if (nameFromUrl) {
                File parent = file.getCanonicalFile().getParentFile();
                if (parent == null || !parent.equals(new File(mSavedPath).getCanonicalFile())) {
                    throw new IOException("Invalid file name: " + mFileName);
                }
            }
            // A file named after the URL that already exists is reused
            if (nameFromUrl && file.exists()) {
                // Returned before getInputStream, so no request is sent and no progress is
                // reported.
                return file;
            }

            input = conn.getInputStream();
            // -1 when the response has no Content-Length, and that -1 is passed on to
            // onProgressing as total.
            long totalSize = conn.getContentLength();
            long downloaded = 0;
            // One instance serves every chunk, and set overwrites its fields, so a post that runs
            // late reports the latest counts rather than those at posting time.
            OnProgressTask onProgressTask = new OnProgressTask();

            File dirFile = file.getParentFile();
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            file.createNewFile();
            // Readable by everyone, writable and executable by the owner only, since the second
            // argument true limits those two to the owner.
            file.setReadable(true, false);
            file.setWritable(true, true);
            file.setExecutable(true, true);
            output = new FileOutputStream(file);

            byte[] buffer = new byte[10 * 1024];
            int offset;
            // read returns -1 at end of stream and 0 only for an empty buffer, which this one
            // never is, so the loop ends exactly at end of stream.
            while ((offset = input.read(buffer)) > 0) {
                // Cancel is checked after each read. The chunk just read is dropped, the partial
                // file deleted and onDownloadFailed posted.
                if (mCanceled) {
                    mDownloading = false;
                    FileUtil.deleteFile(fullPath);
                    throw new IOException("Download canceled");
                }

                // Set only once a chunk has arrived, so isDownloading stays false while
                // connecting.
                mDownloading = true;
                output.write(buffer, 0, offset);

                if (mRespHandler != null) {
                    // Bytes are counted only when a response handler exists, because progress
                    // reporting is their only use.
                    downloaded += offset;
                    onProgressTask.set(downloaded, totalSize);
                    mHandler.post(onProgressTask);
                }
            }
            output.flush();
        } catch (MalformedURLException e) {
            // Caught first because it is a subclass of IOException; it can only come from new URL,
            // before any file is opened.
            throw e;
        } catch (IOException e) {
            // A partial file is not kept, so a later download does not take it as complete.
            if (output != null) {
                // A non-null output means the file was created and opened; a failure before that
                // leaves any existing file at that path alone.
                file.delete();
            }
            throw e;
        } finally {
            // Cleared on every exit path, including success and cancel.
            mDownloading = false;
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public String getSavedPath() {
        return mSavedPath;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFullPath() {
        return mSavedPath + File.separator + mFileName;
    }

    public boolean isDownloading() {
        return mDownloading;
    }

    /**
     * Deletes the target file at once on the calling thread. The download thread notices the flag
     * only after its current read returns, then deletes again and posts onDownloadFailed.
     */
    public void cancel() {
        mCanceled = true;
        mDownloading = false;
        FileUtil.deleteFile(mSavedPath, mFileName);
    }

    /**
     * Posts onDownloadFinished with the file, or onDownloadFailed for an IOException. The null
     * check on mRespHandler runs inside each posted runnable.
     */
    class DownloadTask implements Runnable {
        @Override
        public void run() {
            try {
                final File file = downloadFile();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mRespHandler != null) {
                            mRespHandler.onDownloadFinished(file);
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mRespHandler != null) {
                            mRespHandler.onDownloadFailed();
                        }
                    }
                });
            }
        }
    }

    private class OnProgressTask implements Runnable {
        private long mDownloaded;
        private long mTotal;

        public void set(long downloaded, long total) {
            mDownloaded = downloaded;
            mTotal = total;
        }

        @Override
        public void run() {
            if (mRespHandler != null) {
                mRespHandler.onProgressing(mDownloaded, mTotal);
            }
        }
    }

    /**
     * All three methods are called on the main thread.
     */
    public interface HttpFileDownloaderResponseHandler {
        void onProgressing(long downloaded, long total);

        void onDownloadFinished(File file);

        void onDownloadFailed();
    }
}
