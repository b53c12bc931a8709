package com.ralsarex.mobile72.ah.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.data.LoginResult;
import com.ralsarex.mobile72.ah.data.shequ.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Locale;

public class FileUtil {

    /** Folder on the external storage for photos picked or taken for upload. */
    public static String PHOTO = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/ah/photo";

    /**
     * Creates the folder (and its parents) when it does not exist yet.
     */
    public static void checksdfilepath(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * A file name without extension made from the current time, e.g. "1394000000000".
     */
    public static String getfilename() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Copies everything and closes both streams.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            try {
                in.close();
            } finally {
                out.close();
            }
        }
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * Size for display: "512 B", "1.5 KB", "2.25 MB", "1.02 GB".
     */
    public static String showFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + " KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + " MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + " GB";
    }

    /**
     * The extension of the last path segment without the dot, e.g. "pdf" for
     * "http://host/res/a.pdf"; "" when that segment has no dot.
     */
    public static String getFileExtension(String fileName) {
        String name = fileName.substring(fileName.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return name.substring(dot + 1);
    }

    /**
     * Opens the file in a viewer chosen by its type (the R.array.fileEnding* lists); any other
     * file is offered to every app. Shows a toast when no app takes it.
     */
    public static void openfile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), getMimeType(context, file.getName()));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            UIUtilities.showToast(context, "没有可以打开此文件的应用");
        }
    }

    private static String getMimeType(Context context, String name) {
        if (endsWithOneOf(context, name, R.array.fileEndingImage)) {
            return "image/*";
        } else if (endsWithOneOf(context, name, R.array.fileEndingAudio)) {
            return "audio/*";
        } else if (endsWithOneOf(context, name, R.array.fileEndingVideo)) {
            return "video/*";
        } else if (endsWithOneOf(context, name, R.array.fileEndingWebText)) {
            return "text/html";
        } else if (endsWithOneOf(context, name, R.array.fileEndingText)) {
            return "text/plain";
        } else if (endsWithOneOf(context, name, R.array.fileEndingWord)) {
            return "application/msword";
        } else if (endsWithOneOf(context, name, R.array.fileEndingExcel)) {
            return "application/vnd.ms-excel";
        } else if (endsWithOneOf(context, name, R.array.fileEndingPPT)) {
            return "application/vnd.ms-powerpoint";
        } else if (endsWithOneOf(context, name, R.array.fileEndingPdf)) {
            return "application/pdf";
        } else if (endsWithOneOf(context, name, R.array.fileEndingFlash)) {
            return "application/x-shockwave-flash";
        } else if (endsWithOneOf(context, name, R.array.fileEndingPackage)) {
            if (name.toLowerCase(Locale.US).endsWith(".apk")) {
                return "application/vnd.android.package-archive";
            }
            return "application/*";
        }
        return "*/*";
    }

    private static boolean endsWithOneOf(Context context, String name, int arrayId) {
        String lower = name.toLowerCase(Locale.US);
        for (String ending : context.getResources().getStringArray(arrayId)) {
            if (lower.endsWith(ending.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the user (null allowed) to the file with Java serialization.
     */
    public static void saveUser(User user, String path) {
        writeObject(user, path);
    }

    /**
     * The user saved at path; null when the file is missing, unreadable or holds null.
     */
    public static User loadUser(String path) {
        return (User) readObject(path);
    }

    public static void saveUserNetWork(LoginResult result, String path) {
        writeObject(result, path);
    }

    /**
     * The login result saved at path; null when the file is missing, unreadable or holds null.
     */
    public static LoginResult loadUserNetWork(String path) {
        return (LoginResult) readObject(path);
    }

    public static byte[] LoadFilebyte(String path) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        copy(new FileInputStream(path), bos);
        return bos.toByteArray();
    }

    private static void writeObject(Object obj, String path) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(path));
            out.writeObject(obj);
            out.flush();
        } catch (IOException e) {
            L.e("FileUtil", "write " + path + ": " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static Object readObject(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            L.e("FileUtil", "read " + path + ": " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
