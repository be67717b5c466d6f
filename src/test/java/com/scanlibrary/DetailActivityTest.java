/*
 * Robolectric checks of DetailActivity, started with the intent History_Activity builds: the JPEG
 * bytes under "Image" and the name under "FileName". openScan writes testFolder/scan.jpg and opens
 * the screen before each test, then each test clicks share or delete and inspects the started
 * intent, the toast, the file on disk and the bitmap shown.
 */
package com.scanlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /**
     * Set fresh by openScan before each test; scan is the file that the delete button is expected
     * to remove.
     */
    private File scan;
    private DetailActivity activity;
    private ImageView image;

    @Before
    public void openScan() throws Exception {
        // Runs before the activity builds any content URI, so the share URI resolves inside this
        // test's storage folder.
        Storage.clearFileProviderCache();
        scan = Storage.write("testFolder", "scan.jpg");
        Intent intent = new Intent()
                .putExtra("Image", Files.readAllBytes(scan.toPath()))
                .putExtra("FileName", "scan.jpg");
        // setup() drives create, start and resume, so the views exist and the image is bound
        // before any click.
        activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        image = (ImageView) activity.findViewById(R.id.imageView);
    }

    @Test
    public void shareSendsTheFileThroughTheProvider() throws Exception {
        activity.findViewById(R.id.btnShare).performClick();

        // Sharing goes through a chooser, so the ACTION_SEND intent is unwrapped from
        // EXTRA_INTENT; reading the stream back and finding the 40-pixel width proves the content
        // URI points at the written JPEG.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(40, BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri)).getWidth());
    }

    @Test
    public void deleteRemovesTheFileAndReopensHistoryWithoutIt() throws Exception {
        // A second picture keeps the history non-empty after the delete, so the reopened list must
        // show exactly "other" and no row for scan.
        Storage.write("testFolder", "other.jpg");

        activity.findViewById(R.id.btnDelete).performClick();
        assertFalse(scan.exists());
        assertEquals("Image deleted ", ShadowToast.getTextOfLatestToast());
        // The shown bitmap is released after deletion, leaving a drawable whose bitmap is null.
        assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        Intent history = shadowOf(activity).getNextStartedActivity();
        History_ActivityTest.showing(Robolectric.buildActivity(History_Activity.class, history).setup().get(), "other");
    }

    @Test
    public void deleteOfAGoneFileDoesNothing() {
        // The file vanishes behind the open screen: delete must then toast nothing, start nothing
        // and leave the 40-pixel picture in place.
        assertTrue(scan.delete());

        activity.findViewById(R.id.btnDelete).performClick();
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }
}
