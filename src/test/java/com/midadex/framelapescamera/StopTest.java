/*
 * Checks the ways a running recording ends: the back key with a confirm dialog, low-battery and
 * low-storage broadcasts, leaving the app, losing window focus and a camera error. Ui.recording
 * reads the state by testing whether the counter view is shown. Tests that need lifecycle events
 * use the controller from launch().
 */
package com.midadex.framelapescamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StopTest {
  /**
   * Starts the same way as Ui.launch but returns the controller, so tests can send userLeaving,
   * focus changes and lifecycle steps.
   */
  private static ActivityController<MainActivity> launch() {
    Device.standard();
    return Robolectric.buildActivity(MainActivity.class).setup();
  }

  @Test
  public void backWhileRecordingAsksBeforeExiting() throws Exception {
    MainActivity activity = Ui.launch();
    Ui.record(activity);
    Ui.waitForCooldown(activity);
    activity.onBackPressed();
    AlertDialog exit = Ui.dialog();
    assertEquals("Are you sure you want to exit?", shadowOf(exit).getMessage().toString());
    // The dialog alone must not finish the activity, and only its positive button does.
    assertFalse(activity.isFinishing());
    Ui.press(exit, AlertDialog.BUTTON_POSITIVE);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void lowResourcesStopRecordingOnlyWithAutoStopOn() throws Exception {
    MainActivity activity = Ui.launch();
    Ui.record(activity);
    Ui.waitForCooldown(activity);
    activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
    Ui.idle();
    // Auto stop starts on, so a battery-low broadcast ends the recording.
    assertFalse(Ui.recording(activity));

    AlertDialog options = Ui.options(activity);
    ((Switch) options.findViewById(R.id.autoStop_switch)).setChecked(false);
    Ui.record(activity);
    // With auto stop off, a storage-low broadcast must leave the recording running.
    activity.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
    Ui.idle();
    assertTrue(Ui.recording(activity));
  }

  @Test
  public void leavingStopsRecordingAndFreesTheCamera() {
    ActivityController<MainActivity> controller = launch();
    // The camera is read before leaving, because the release is checked on this object after the
    // activity has let go of it.
    Camera camera = Ui.camera(controller.get());
    Ui.record(controller.get());
    controller.userLeaving();
    assertFalse(Ui.recording(controller.get()));
    assertTrue(shadowOf(camera).isReleased());
  }

  @Test
  public void losingFocusStopsRecordingUnlessNotificationsAreIgnored() throws Exception {
    ActivityController<MainActivity> controller = launch();
    MainActivity activity = controller.get();
    Ui.record(activity);
    Ui.waitForCooldown(activity);
    controller.windowFocusChanged(false);
    assertFalse(Ui.recording(activity));

    ((Switch) Ui.tap(activity, R.id.button_settings).findViewById(R.id.ignore_switch)).setChecked(true);
    Ui.record(activity);
    controller.windowFocusChanged(false);
    assertTrue(Ui.recording(activity));
  }

  @Test
  public void cameraErrorStopsFinishesAndWipesTheSettings() {
    ActivityController<MainActivity> controller = launch();
    MainActivity activity = controller.get();
    // Choosing rate item 4 first gives the settings file something for the error path to wipe.
    Ui.pick(Ui.tap(activity, R.id.button_rate), 4);
    Ui.record(activity);
    Camera camera = Ui.camera(activity);
    // The app's error callback is taken from the camera's private mErrorCallback field and called
    // directly with a server-died error.
    Camera.ErrorCallback onError = ReflectionHelpers.getField(camera, "mErrorCallback");
    onError.onError(Camera.CAMERA_ERROR_SERVER_DIED, camera);
    assertEquals("Camera error!", ShadowToast.getTextOfLatestToast());
    assertFalse(Ui.recording(activity));
    assertTrue(activity.isFinishing());
    // The prefs are checked only after the controller has run pause, stop and destroy.
    controller.pause().stop().destroy();
    assertFalse(Ui.cameraPrefs(0).contains("frameInterval"));
  }
}
