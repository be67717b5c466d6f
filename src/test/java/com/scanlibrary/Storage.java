package com.scanlibrary;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/** Writes the files that the screens read into external storage, and runs the main looper. */
final class Storage {

    /** Writes a small JPEG for a name ending in .jpg, else a few bytes of PDF. */
    static File write(String folder, String name) throws Exception {
        File directory = new File(Environment.getExternalStorageDirectory(), folder);
        // mkdirs returns false when the folder already exists, which is expected for a second file
        // in it.
        directory.mkdirs();
        File file = new File(directory, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (name.endsWith(".jpg")) {
                // The tests check widths of 40 against this size.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                // History_ActivityTest reads the leading '%' back through the provider.
                out.write("%PDF-1.4\n".getBytes("US-ASCII"));
            }
        }
        return file;
    }

    /** AsyncTask and Glide work on real threads and post back: idles the main looper until done. */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        // At most 300 rounds, about 3 s of real sleep, before the final assert fails.
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Idling advances only the looper clock; the sleep gives the worker threads real time
            // to post back.
            Thread.sleep(10);
        }
        assertTrue("the screen never showed what was awaited", done.call());
    }

    /** FileProvider keeps the first storage folder that it saw; each test has a new one. */
    static void clearFileProviderCache() throws Exception {
        // sCache is a private static field of the support FileProvider; if it is renamed, this
        // throws NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
