package com.ralsarex.mobile72.ah.utils;

import android.os.Handler;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file at a time and reports to the handler with empty messages:
 * 0 started, 1 size known (fileSize set), 2 progress (downLoadFileSize updated), 3 done,
 * 4 failed (bad address, file not writable), 100 network error (HTTP status other than 200,
 * connection or read failure). 1 and 2 are sent only when the server gives the length.
 */
public class FileHelper {

    private static final int MSG_START = 0;
    private static final int MSG_SIZE = 1;
    private static final int MSG_PROGRESS = 2;
    private static final int MSG_DONE = 3;
    private static final int MSG_FAILED = 4;
    private static final int MSG_HTTP_EXCEPTION = 100;

    private Handler mHandler;

    /** Set to true to stop the running download; the partial file is deleted, nothing is sent. */
    public volatile boolean mIsStop;
    /** Bytes received so far. */
    public int downLoadFileSize;
    /** Length the server gave, or -1 when it gave none. */
    public int fileSize;

    public FileHelper(Handler handler) {
        mHandler = handler;
    }

    /**
     * Blocking: downloads url into dirPath/fileName, creating the folder when needed and
     * replacing an older file of that name.
     */
    public void down_file(String url, String dirPath, String fileName) {
        mIsStop = false;
        downLoadFileSize = 0;
        fileSize = 0;
        sendMsg(MSG_START);

        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);

        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
            } catch (Exception e) {
                L.e(this, "bad url " + url + ": " + e);
                sendMsg(MSG_FAILED);
                return;
            }
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(30000);
            int code;
            try {
                code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    in = conn.getInputStream();
                }
            } catch (IOException e) {
                L.e(this, "connect " + url + ": " + e);
                sendMsg(MSG_HTTP_EXCEPTION);
                return;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                L.e(this, "HTTP " + code + " for " + url);
                sendMsg(MSG_HTTP_EXCEPTION);
                return;
            }
            fileSize = conn.getContentLength();
            if (fileSize > 0) {
                sendMsg(MSG_SIZE);
            }

            try {
                out = new FileOutputStream(file);
            } catch (IOException e) {
                L.e(this, "cannot write " + file + ": " + e);
                sendMsg(MSG_FAILED);
                return;
            }
            byte[] buf = new byte[8192];
            int len;
            int lastPercent = -1;
            while (true) {
                if (mIsStop) {
                    closeQuietly(out);
                    out = null;
                    file.delete();
                    return;
                }
                try {
                    len = in.read(buf);
                } catch (IOException e) {
                    L.e(this, "read " + url + ": " + e);
                    closeQuietly(out);
                    out = null;
                    file.delete();
                    sendMsg(MSG_HTTP_EXCEPTION);
                    return;
                }
                if (len == -1) {
                    break;
                }
                try {
                    out.write(buf, 0, len);
                } catch (IOException e) {
                    L.e(this, "write " + file + ": " + e);
                    closeQuietly(out);
                    out = null;
                    file.delete();
                    sendMsg(MSG_FAILED);
                    return;
                }
                downLoadFileSize += len;
                // One message per whole percent, so a large file does not flood the handler.
                if (fileSize > 0) {
                    int percent = (int) (downLoadFileSize * 100L / fileSize);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        sendMsg(MSG_PROGRESS);
                    }
                }
            }
            try {
                out.close();
                out = null;
            } catch (IOException e) {
                L.e(this, "write " + file + ": " + e);
                file.delete();
                sendMsg(MSG_FAILED);
                return;
            }
            sendMsg(MSG_DONE);
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void sendMsg(int what) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(what);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
