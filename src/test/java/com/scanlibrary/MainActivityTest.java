/*
 * Starts the launcher, clicks each of its two buttons and checks the class of the activity each
 * click starts.
 */
package com.scanlibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchOpensHistoryAndGallery() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.findViewById(R.id.buttonHistory).performClick();
        assertEquals(History_Activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // getNextStartedActivity consumes the intent it returns, so this check sees the gallery
        // intent rather than the history one again.
        activity.findViewById(R.id.buttonGallery).performClick();
        assertEquals(CustomGallery.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
