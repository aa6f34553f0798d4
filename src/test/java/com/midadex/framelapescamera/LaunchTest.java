/*
 * Checks start-up: the main screen's buttons and default info line, and a welcome dialog shown on
 * the first launch only. In landscape every button must fit inside the window without overlapping
 * another. The activity finishes with a toast when it finds no camera, no time-lapse profile, or
 * no camera on resume.
 */
package com.midadex.framelapescamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
  @Test
  public void launchBuildsMainScreenAndWelcomesOnce() {
    Device.standard();
    // setup runs create, start and resume, unlike the create-only tests below.
    ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = first.get();
    for (int id : new int[] {R.id.button_quality, R.id.button_rate, R.id.button_duration, R.id.button_cam,
        R.id.button_settings, R.id.button_start, R.id.button_switch, R.id.button_play}) {
      assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
    }
    TextView info = activity.findViewById(R.id.info_view);
    assertEquals("Frame Interval : 1 sec, Video Duration : Infinite, Recording : Infinite, Speed : 30x", info.getText().toString());
    AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
    assertNotNull(welcome);
    assertEquals("Welcome", shadowOf(welcome).getTitle().toString());
    // The first activity is destroyed before the second is built; the latest dialog is still the
    // welcome dialog, which shows the second launch opened no new dialog.
    first.pause().stop().destroy();

    Robolectric.buildActivity(MainActivity.class).setup();
    assertSame(welcome, ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  @Config(qualifiers = "w640dp-h360dp-land")
  public void sidewaysEveryButtonLiesWholeAndApart() {
    MainActivity activity = Ui.launch();
    View root = activity.getWindow().getDecorView();
    // Bounds come from getLocationInWindow in window pixels, so the window rect starts at 0,0.
    Rect window = new Rect(0, 0, root.getWidth(), root.getHeight());
    int[] ids = {R.id.button_quality, R.id.button_rate, R.id.button_duration, R.id.button_cam,
        R.id.button_settings, R.id.button_switch, R.id.button_start, R.id.button_play};
    Rect[] rects = new Rect[ids.length];
    for (int i = 0; i < ids.length; i++) {
      View button = activity.findViewById(ids[i]);
      int[] at = new int[2];
      button.getLocationInWindow(at);
      rects[i] = new Rect(at[0], at[1], at[0] + button.getWidth(), at[1] + button.getHeight());
      assertTrue(rects[i].toString(), window.contains(rects[i]));
      // The 40 here is pixels, not dp, because getWidth and getHeight report pixels.
      assertTrue(rects[i].toString(), rects[i].width() >= 40 && rects[i].height() >= 40);
      // Each button is compared only with the earlier ones, which checks every pair once.
      for (int j = 0; j < i; j++) {
        assertFalse(rects[j] + " " + rects[i], Rect.intersects(rects[j], rects[i]));
      }
    }
  }

  // The system skips onStart and onResume of an activity that finishes in onCreate.
  @Test
  public void noCameraFinishes() {
    // No Device call is made, so no camera is registered.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
    assertEquals("Camera not available", ShadowToast.getTextOfLatestToast());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void noTimeLapseProfileFinishes() {
    // A camera is registered but, unlike Device.standard, no profile is added.
    Device.camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
    assertEquals("Timelapse mode not supported on this device", ShadowToast.getTextOfLatestToast());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void cameraTakenWhilePausedFinishesOnResume() {
    Device.standard();
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().pause();
    // Clearing the camera info after pause leaves no camera for resume to open, so the check also
    // runs on resume.
    ShadowCamera.clearCameraInfo();
    MainActivity activity = controller.resume().get();
    assertEquals("Camera not available", ShadowToast.getTextOfLatestToast());
    assertTrue(activity.isFinishing());
  }
}
