/*
 * Robolectric checks of History_Activity, whose JPG tab lists testFolder and whose PDF tab lists
 * DocScanPdf. Rows load through AsyncTask and image loading off the main thread, so the tests wait
 * with showing, which pumps the looper until the rows match a set of names and every row has its
 * picture or icon. They cover a missing or unlistable folder, tab taps during a load, tab styling,
 * row clicks to DetailActivity or a PDF viewer, the size of the image extra, undecodable and
 * deleted files, and the back button.
 */
package com.scanlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class History_ActivityTest {

    @Before
    public void clearFileProvider() throws Exception {
        // Clears FileProvider's cached folder so each test's content URIs resolve under its own
        // fresh storage directory.
        Storage.clearFileProviderCache();
    }

    /** Idles until the list shows rows of these names, each with its picture or icon set. */
    static RecyclerView showing(History_Activity activity, String... names) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rcViewHistory);
        // A TreeSet makes the comparison ignore row order; names are given without extension
        // because rows show "a" for a.jpg.
        Set<String> expected = new TreeSet<>(Arrays.asList(names));
        Storage.idleUntil(() -> {
            Set<String> shown = new TreeSet<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                // A row whose picture or icon is not yet set makes this round fail, so the list
                // counts only once every row is fully bound.
                if (((ImageView) view(list, i, R.id.imageView)).getDrawable() == null) return false;
                shown.add(((TextView) view(list, i, R.id.textViewName)).getText().toString());
            }
            // Exact equality, so any leftover row from the other tab or a deleted file fails the
            // wait.
            return shown.equals(expected);
        });
        return list;
    }

    private static View view(RecyclerView list, int row, int id) {
        // Row is the index among attached children, i.e. visible rows in layout order, not an
        // adapter position.
        return list.getChildAt(row).findViewById(id);
    }

    /**
     * ImageViews are judged by their drawable, other views such as the tab buttons by their
     * background; Robolectric records the resource id each drawable was created from, which the
     * tests compare with R.drawable ids.
     */
    private static int resourceOf(View view) {
        return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground())
                .getCreatedFromResId();
    }

    @Test
    public void listsImagesWithTheirNames() throws Exception {
        Storage.write("testFolder", "a.jpg");
        Storage.write("testFolder", "b.jpg");
        History_Activity activity = Robolectric.setupActivity(History_Activity.class);

        showing(activity, "a", "b");
        // With rows present the empty message must be hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoHistory).getVisibility());
    }

    @Test
    public void showsNoHistoryWithoutTheFolder() throws Exception {
        History_Activity activity = Robolectric.setupActivity(History_Activity.class);
        View noHistory = activity.findViewById(R.id.tvNoHistory);

        // Visibility is set only after the background listing finishes, so it is polled rather
        // than read once.
        Storage.idleUntil(() -> noHistory.getVisibility() == View.VISIBLE);
    }

    @Test
    public void showsNoHistoryWhenTheFolderCannotBeListed() throws Exception {
        // A file where the folder belongs exists but lists as null, as an unreadable folder does.
        new File(Environment.getExternalStorageDirectory(), "testFolder").createNewFile();
        History_Activity activity = Robolectric.setupActivity(History_Activity.class);
        View noHistory = activity.findViewById(R.id.tvNoHistory);

        Storage.idleUntil(() -> noHistory.getVisibility() == View.VISIBLE);
    }

    @Test
    public void tabTappedDuringALoadShowsOnlyItsOwnRows() throws Exception {
        Storage.write("testFolder", "a.jpg");
        Storage.write("DocScanPdf", "report.pdf");
        List<Runnable> waiting = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the JPG load started by setup stays
        // pending while the tab is tapped.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        History_Activity activity = Robolectric.setupActivity(History_Activity.class);

        activity.findViewById(R.id.buttonPdf).performClick();
        // Runs the held tasks in the order queued, JPG load first; only "report" may appear, so a
        // load finishing after its tab was left must not add rows.
        for (Runnable task : waiting) task.run();
        showing(activity, "report");
    }

    @Test
    public void listScrolledAsTheTabSwitchesToAMissingFolderEmpties() throws Exception {
        // Twenty pictures fill more than a screen, so the list has something to scroll.
        for (int i = 0; i < 20; i++) Storage.write("testFolder", "p" + i + ".jpg");
        History_Activity activity = Robolectric.setupActivity(History_Activity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rcViewHistory);
        Storage.idleUntil(() -> list.getChildCount() > 0);

        activity.findViewById(R.id.buttonPdf).performClick();
        // Scrolling while the switch to the missing DocScanPdf folder is pending must still end
        // with zero rows and the empty message shown.
        list.scrollBy(0, 2000);
        View noHistory = activity.findViewById(R.id.tvNoHistory);
        Storage.idleUntil(() -> noHistory.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void pdfTabListsPdfsAndJpgTabGoesBack() throws Exception {
        Storage.write("testFolder", "a.jpg");
        Storage.write("DocScanPdf", "report.pdf");
        History_Activity activity = Robolectric.setupActivity(History_Activity.class);
        View buttonJpg = activity.findViewById(R.id.buttonJpg), buttonPdf = activity.findViewById(R.id.buttonPdf);
        showing(activity, "a");

        buttonPdf.performClick();
        // PDF rows use the pdf icon, and the selected tab takes cylinder_shape while the other
        // takes cylinder_shape_white; the swap back is checked below.
        assertEquals(R.drawable.pdf, resourceOf(view(showing(activity, "report"), 0, R.id.imageView)));
        assertEquals(R.drawable.cylinder_shape_white, resourceOf(buttonJpg));
        assertEquals(R.drawable.cylinder_shape, resourceOf(buttonPdf));

        buttonJpg.performClick();
        showing(activity, "a");
        assertEquals(R.drawable.cylinder_shape, resourceOf(buttonJpg));
        assertEquals(R.drawable.cylinder_shape_white, resourceOf(buttonPdf));
    }

    @Test
    public void imageRowOpensDetailWithImageAndName() throws Exception {
        Storage.write("testFolder", "scan.jpg");
        History_Activity activity = Robolectric.setupActivity(History_Activity.class);
        RecyclerView list = showing(activity, "scan");

        // The picture and the name both open the detail screen; the first intent is checked only
        // for the full file name, the second is opened for real.
        view(list, 0, R.id.imageView).performClick();
        assertEquals("scan.jpg", shadowOf(activity).getNextStartedActivity().getStringExtra("FileName"));
        view(list, 0, R.id.textViewName).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        ImageView image = (ImageView) detail.findViewById(R.id.imageView);
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // fileName is read directly from the activity, so it must stay visible to this package.
        assertEquals("scan.jpg", detail.fileName);
    }

    @Test
    public void largeImageReachesDetailSmallEnoughForAnIntent() throws Exception {
        // A noisy camera-sized picture, which JPEG cannot shrink much.
        Bitmap photo = Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888);
        // 4000 × 3000 = 12,000,000 pixels; OR-ing 0xFF000000 makes each pixel opaque with a random
        // colour, and seed 1 makes the file the same on every run.
        int[] pixels = new int[4000 * 3000];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | random.nextInt();
        photo.setPixels(pixels, 0, 4000, 0, 0, 4000, 3000);
        try (FileOutputStream out = new FileOutputStream(Storage.write("testFolder", "photo.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        History_Activity activity = Robolectric.setupActivity(History_Activity.class);

        view(showing(activity, "photo"), 0, R.id.imageView).performClick();
        byte[] image = shadowOf(activity).getNextStartedActivity().getByteArrayExtra("Image");
        // The assertion passes only if the bytes put in the Image extra stay below 1024 × 1024 =
        // 1,048,576.
        assertTrue("the extra must fit the 1 MB binder buffer", image.length < 1024 * 1024);
    }

    @Test
    public void undecodableImageRowToastsInsteadOfOpening() throws Exception {
        try (FileOutputStream out = new FileOutputStream(Storage.write("testFolder", "broken.jpg"))) {
            out.write(new byte[] {1, 2, 3});
        }
        // Turns off Robolectric's acceptance of any bytes as an image, so decoding these three
        // bytes yields no bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        History_Activity activity = Robolectric.setupActivity(History_Activity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rcViewHistory);
        // Waits on the row count, not showing, because the broken row may never get its picture
        // set.
        Storage.idleUntil(() -> list.getChildCount() == 1);

        view(list, 0, R.id.textViewName).performClick();
        assertEquals("Cannot open this image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pdfRowOpensThePdf() throws Exception {
        Storage.write("DocScanPdf", "report.pdf");
        History_Activity activity = Robolectric.setupActivity(History_Activity.class);
        activity.findViewById(R.id.buttonPdf).performClick();

        view(showing(activity, "report"), 0, R.id.textViewName).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // '%' is the first byte Storage.write puts in a PDF, proving the view intent's URI reads
        // that file through the granted permission.
        assertEquals('%', activity.getContentResolver().openInputStream(intent.getData()).read());
    }

    @Test
    public void gonePdfToastsNoSuchFile() throws Exception {
        File pdf = Storage.write("DocScanPdf", "report.pdf");
        History_Activity activity = Robolectric.setupActivity(History_Activity.class);
        activity.findViewById(R.id.buttonPdf).performClick();
        RecyclerView list = showing(activity, "report");
        // Deleted after the row is listed, so the row stays but its file is gone when clicked.
        pdf.delete();

        view(list, 0, R.id.imageView).performClick();
        assertEquals("No such file", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backStartsMainAndFinishes() {
        History_Activity activity = Robolectric.setupActivity(History_Activity.class);

        // Back must start MainActivity and finish this screen instead of only closing it.
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
