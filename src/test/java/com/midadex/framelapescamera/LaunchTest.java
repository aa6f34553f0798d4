package com.midadex.framelapescamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
  @Test
  public void launchBuildsMainScreenAndWelcomesOnce() {
    Device.standard();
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
    first.pause().stop().destroy();

    Robolectric.buildActivity(MainActivity.class).setup();
    assertSame(welcome, ShadowAlertDialog.getLatestAlertDialog());
  }

  // The system skips onStart and onResume of an activity that finishes in onCreate.
  @Test
  public void noCameraFinishes() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
    assertEquals("Camera not available", ShadowToast.getTextOfLatestToast());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void noTimeLapseProfileFinishes() {
    Device.camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
    assertEquals("Timelapse mode not supported on this device", ShadowToast.getTextOfLatestToast());
    assertTrue(activity.isFinishing());
  }
}
