/*
 * File helpers. They stream a URL into a file, either on the calling thread or on a new thread,
 * and read an asset as UTF-8 text, both through one buffered copy loop.
 */
package co.selrania.android.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Files: downloads and assets.
 */
public class StorageUtils {

    /**
     * Downloads url into target, on the calling thread. Returns true on success; on failure no
     * partial target is left.
     */
    public static boolean download(String url, File target) {
        // Null arguments return false without touching the disk.
        if (url == null || target == null) return false;
        // try-with-resources closes both streams before the catch runs, so the delete acts on a
        // closed file.
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            target.delete();
            return false;
        }
    }

    /**
     * Downloads url into target on a background thread.
     */
    public static void downloadAsync(final String url, final File target) {
        // Each call starts a new thread, and the success result is discarded.
        new Thread(() -> download(url, target)).start();
    }

    /**
     * The text (UTF-8) of the asset at path, or null when it cannot be read.
     */
    public static String readAsset(Context context, String path) {
        // path is relative to the app's assets folder. The whole asset is held in memory.
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 at the end of the stream. Only the bytes actually read are written,
        // because the last chunk may be shorter than the 8192-byte buffer.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
