/*
 * Checks camera switching. With two cameras the switch button toggles straight to the other one,
 * and that choice is reopened after a restart. Three or more cameras bring up a picker with one
 * entry per camera.
 */
package com.midadex.framelapescamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraSwitchTest {
  @Test
  public void twoCamerasToggleAndTheChoiceSurvivesARestart() {
    Device.standard();
    Device.frontCamera(1);
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    // The back camera's sensor sits at 90 and is shown unmirrored, so it also displays at 90.
    assertEquals(90, shadowOf(Ui.camera(controller.get())).getDisplayOrientation());
    controller.get().findViewById(R.id.button_switch).performClick();
    Ui.idle();
    assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    // The front camera's preview is mirrored: its sensor at 270 shows at (360 - 270) % 360.
    assertEquals(90, shadowOf(Ui.camera(controller.get())).getDisplayOrientation());
    // The saved choice outlives the destroyed activity, so the next activity reopens camera 1
    // rather than camera 0.
    controller.pause().stop().destroy();

    Robolectric.buildActivity(MainActivity.class).setup();
    assertEquals(1, ShadowCamera.getLastOpenedCameraId());
  }

  @Test
  public void moreCamerasOpenAPicker() {
    Device.standard();
    Device.frontCamera(1);
    Device.frontCamera(2);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    AlertDialog picker = Ui.tap(activity, R.id.button_switch);
    assertEquals(3, picker.getListView().getCount());
    // Entries are numbered from 1, so index 2 reads Camera 3 and opens camera id 2.
    assertEquals("Camera 3", picker.getListView().getAdapter().getItem(2).toString());
    Ui.pick(picker, 2);
    assertEquals(2, ShadowCamera.getLastOpenedCameraId());
  }
}
