/*
 * Robolectric checks of CustomGallery: one test writes two small JPEGs into testFolder through
 * Storage.write, starts the activity and polls until the rcView grid has laid out a cell per
 * picture, then checks the staggered layout and each decoded bitmap; the other starts with no
 * folder at all and expects an empty adapter.
 */
package com.scanlibrary;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomGalleryTest {

    @Test
    public void showsEachPictureInTwoStaggeredColumns() throws Exception {
        Storage.write("testFolder", "a.jpg");
        Storage.write("testFolder", "b.jpg");
        RecyclerView grid = (RecyclerView) Robolectric.setupActivity(CustomGallery.class).findViewById(R.id.rcView);
        // Pictures load off the main thread and post back, so the grid is read only once the
        // looper has been pumped until both children are attached.
        Storage.idleUntil(() -> grid.getChildCount() == 2);

        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        for (int i = 0; i < 2; i++) {
            ImageView cell = (ImageView) grid.getChildAt(i).findViewById(R.id.imageView);
            // 40 is the width Storage.write gives every JPEG, so each cell must hold a bitmap
            // decoded at full width, not a scaled one.
            assertEquals(40, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());
        }
    }

    @Test
    public void opensEmptyWithoutTheFolder() {
        // Nothing is written first, so testFolder is absent in this test's fresh storage and the
        // adapter must report zero items rather than fail.
        RecyclerView grid = (RecyclerView) Robolectric.setupActivity(CustomGallery.class).findViewById(R.id.rcView);

        assertEquals(0, grid.getAdapter().getItemCount());
    }
}
