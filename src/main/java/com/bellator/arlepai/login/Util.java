package com.bellator.arlepai.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Helpers for the login and other screens: toasts, image download, photo listing and round
 * thumbnails.
 */
public class Util {

    /** Shows a short toast; callers on worker threads get it on the UI thread. */
    public static void toastMessage(final Context context, final String message) {
        // Toasts need a Looper thread. An Activity posts to its UI thread; any other context must
        // be called from the main thread.
        if (context instanceof Activity)
            ((Activity) context).runOnUiThread(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
        else
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Downloads an image; null when the url is empty or the download fails. Blocks like sql_web. */
    public static Bitmap getbitmap(final String url) {
        // A one-slot array lets the worker lambda hand the bitmap back.
        final Bitmap[] bitmap = new Bitmap[1];
        if (url == null || url.isEmpty()) return null;
        // Android rejects network calls on the main thread, so the download runs on its own
        // thread. join still makes the caller wait, with an 8 s connect and an 8 s read timeout.
        Thread thread = new Thread(() -> {
            HttpURLConnection http = null;
            try {
                http = (HttpURLConnection) new URL(url).openConnection();
                http.setConnectTimeout(8000);
                http.setReadTimeout(8000);
                try (InputStream in = http.getInputStream()) {
                    // Null when the data is not an image it can decode.
                    bitmap[0] = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (http != null) http.disconnect();
            }
        });
        thread.start();
        try {
            // An interrupt ends the wait early and returns whatever the thread has set so far.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return bitmap[0];
    }

    /** The photos (.jpg or .png) in dir, newest first; none when dir is missing. */
    public static File[] getfiles(String dir) {
        // Extensions match case-sensitively, so ".JPG" is skipped. listFiles gives null when dir
        // is missing or is a file.
        File[] files = new File(dir).listFiles((d, name) -> name.endsWith(".jpg") || name.endsWith(".png"));
        if (files == null) return new File[0];
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return files;
    }

    /** The newest photo in dir, or null when there is none. */
    public static String getfile(String dir) {
        File[] files = getfiles(dir);
        return files.length == 0 ? null : files[0].getAbsolutePath();
    }

    public static Bitmap getLocalBitmap(String path) {
        // Null when the file is missing or is not an image.
        return BitmapFactory.decodeFile(path);
    }

    /** The largest centred circle of bitmap, for round thumbnails; null stays null. */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        // Example: a 200x300 bitmap gives a 200-px circle cut from rows 50 to 250.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps the bitmap only where the circle was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2, top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }
}
