/*
 * Checks that a launch with the launch counter stored at 20 asks for a rating, and that accepting
 * the rating opens the app's store page in a viewer.
 */
package com.midadex.framelapescamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {
  @Test
  public void twentyFirstResumeAsksForARating() {
    // appCount is stored before launch, so this launch is the twenty-first.
    RuntimeEnvironment.getApplication().getSharedPreferences("timeslape", 0).edit().putInt("appCount", 20).commit();
    MainActivity activity = Ui.launch();
    AlertDialog rating = Ui.dialog();
    assertEquals("Rate App", shadowOf(rating).getTitle().toString());
    Ui.press(rating, AlertDialog.BUTTON_POSITIVE);
    Intent store = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    // The page is matched by its exact URL string.
    assertEquals("https://play.google.com/store/apps/details?id=com.midadex.framelapescamera", store.getDataString());
  }
}
