/*
 * Chooses interval, duration, quality and frame rate presets, then restarts the activity. It
 * checks that all four come back, both in the info line and in the recorder's settings.
 */
package com.midadex.framelapescamera;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {
  @Test
  public void settingsSurviveARestart() {
    Device.standard();
    ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = first.get();
    Ui.pick(Ui.tap(activity, R.id.button_rate), 4);
    Ui.pick(Ui.tap(activity, R.id.button_duration), 2);
    Ui.pick(Ui.tap(activity, R.id.button_quality), 2);
    AlertDialog options = Ui.options(activity);
    options.findViewById(R.id.framerate_button).performClick();
    Ui.pick(Ui.dialog(), 2);
    first.pause().stop().destroy();

    MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
    // 10 s at 25 fps is 250 frames taken 5 s apart: 1250 s, or 20 min 50 s. The speed is 5 times
    // 25, 125x.
    assertEquals("Frame Interval : 5 sec, Video Duration : 10 sec, Recording : 20 min 50 sec, Speed : 125x", Ui.info(again));
    ShadowMediaRecorder recorder = Ui.record(again);
    // Quality index 2 gives the 1280 by 720 profile from Device.standard.
    assertEquals(1280, recorder.getVideoWidth());
    assertEquals(25, recorder.getVideoFrameRate());
    assertEquals(10000, recorder.getMaxDuration());
  }
}
