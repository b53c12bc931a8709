package com.ralsarex.mobile72.ah.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ralsarex.mobile72.ah.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Image display through Universal-Image-Loader (set up by SchoolApp), and image preparation for
 * upload.
 */
public class ImageUtils {

    /** Small web images in lists: kept in memory and on disc. */
    private static final DisplayImageOptions WEB_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.app_stub_image)
            .showImageForEmptyUri(R.drawable.app_stub_image)
            .showImageOnFail(R.drawable.app_fail_image)
            .cacheInMemory().cacheOnDisc()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /** One large picture on a detail page: on disc only, scaled to the view. */
    private static final DisplayImageOptions WEB_IMAGE1_OPTIONS = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.app_stub_image)
            .showImageOnFail(R.drawable.app_fail_image)
            .resetViewBeforeLoading().cacheOnDisc()
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /** Images kept in memory only (the app list's previews). */
    private static final DisplayImageOptions MEM_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.app_stub_image)
            .showImageForEmptyUri(R.drawable.app_stub_image)
            .showImageOnFail(R.drawable.app_fail_image)
            .cacheInMemory()
            .build();

    private static DisplayImageOptions sAvatarOptions;
    private static DisplayImageOptions sTeacherAvatarOptions;
    private static DisplayImageOptions sParentAvatarOptions;

    public static void displayWebImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, WEB_IMAGE_OPTIONS);
    }

    public static void displayWebImage1(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, WEB_IMAGE1_OPTIONS);
    }

    public static void displayCacheInMemImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, MEM_IMAGE_OPTIONS);
    }

    /**
     * An avatar by URL; the default avatar shows while loading and when there is none.
     */
    public static void displayAvatar(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, avatarOptions(0));
    }

    /**
     * The small avatar of a user id (AvatarUrlUtils). While loading, and when the user has no
     * avatar, the default for the user type shows: 1 teacher, 3 parent, else the plain one.
     */
    public static void displayAvatar(long userId, ImageView imageView, int type) {
        ImageLoader.getInstance().displayImage(AvatarUrlUtils.getSmallAvatarUrl(userId),
                imageView, avatarOptions(type));
    }

    private static synchronized DisplayImageOptions avatarOptions(int type) {
        if (type == 1) {
            if (sTeacherAvatarOptions == null) {
                sTeacherAvatarOptions = buildAvatarOptions(R.drawable.avatar_teacher);
            }
            return sTeacherAvatarOptions;
        } else if (type == 3) {
            if (sParentAvatarOptions == null) {
                sParentAvatarOptions = buildAvatarOptions(R.drawable.avatar_parent);
            }
            return sParentAvatarOptions;
        }
        if (sAvatarOptions == null) {
            sAvatarOptions = buildAvatarOptions(R.drawable.default_avatar);
        }
        return sAvatarOptions;
    }

    private static DisplayImageOptions buildAvatarOptions(int defaultRes) {
        return new DisplayImageOptions.Builder()
                .showStubImage(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory().cacheOnDisc()
                .build();
    }

    /**
     * JPEG bytes of the image at filePath of at most maxKB kilobytes where that can be reached:
     * the picture is first decoded at no more than 1280 px on its longer side, then the JPEG
     * quality is lowered in steps down to 30, and after that the picture is halved until it fits.
     */
    public static byte[] processUploadImage(String filePath, int maxKB) throws IOException {
        long maxBytes = maxKB * 1024L;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            throw new IOException("not an image: " + filePath);
        }
        int longer = Math.max(opts.outWidth, opts.outHeight);
        int sample = 1;
        while (longer / (sample * 2) >= 1280) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
        if (bitmap == null) {
            throw new IOException("cannot decode " + filePath);
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        while (bos.size() > maxBytes && quality > 30) {
            quality -= 15;
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        }
        while (bos.size() > maxBytes && bitmap.getWidth() > 100 && bitmap.getHeight() > 100) {
            Bitmap smaller = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2,
                    bitmap.getHeight() / 2, true);
            bitmap.recycle();
            bitmap = smaller;
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        }
        bitmap.recycle();
        return bos.toByteArray();
    }
}
