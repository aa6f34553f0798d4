package com.midadex.framelapescamera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/** Drives the app the way a user does: launch, buttons, dialogs. */
final class Ui {
  private Ui() {
  }

  /** Launches MainActivity on the standard stand-in device. */
  static MainActivity launch() {
    Device.standard();
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Taps a view of the main screen and returns the dialog it opened. */
  static AlertDialog tap(MainActivity activity, int viewId) {
    activity.findViewById(viewId).performClick();
    return dialog();
  }

  static AlertDialog dialog() {
    idle();
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  /** Presses a dialog button (AlertDialog.BUTTON_*) and returns the latest dialog afterwards. */
  static AlertDialog press(AlertDialog dialog, int which) {
    dialog.getButton(which).performClick();
    return dialog();
  }

  /** Taps a list item of a dialog and returns the latest dialog afterwards. */
  static AlertDialog pick(AlertDialog dialog, int item) {
    shadowOf(dialog).clickOnItem(item);
    return dialog();
  }

  /** Opens Settings, then its Options. */
  static AlertDialog options(MainActivity activity) {
    return press(tap(activity, R.id.button_settings), AlertDialog.BUTTON_NEUTRAL);
  }

  static String info(MainActivity activity) {
    return ((TextView) activity.findViewById(R.id.info_view)).getText().toString();
  }

  /** Presses start and returns the recorder it prepared. */
  static ShadowMediaRecorder record(MainActivity activity) {
    activity.findViewById(R.id.button_start).performClick();
    MediaRecorder recorder = ReflectionHelpers.getField(activity, "mediaRecorder");
    return shadowOf(recorder);
  }

  /** Recording shows the counter in place of the left buttons. */
  static boolean recording(MainActivity activity) {
    return activity.findViewById(R.id.rec_timer).getVisibility() == View.VISIBLE;
  }

  /** The start button takes taps again once its cooldown timer (a real thread) has run. */
  static void waitForCooldown(MainActivity activity) throws InterruptedException {
    View start = activity.findViewById(R.id.button_start);
    long end = System.currentTimeMillis() + 5000;
    while (!start.isClickable() && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
    assertTrue(start.isClickable());
  }

  static Camera camera(MainActivity activity) {
    return ReflectionHelpers.getField(activity, "camera");
  }

  /** The per-camera settings file. */
  static SharedPreferences cameraPrefs(int cameraId) {
    return RuntimeEnvironment.getApplication().getSharedPreferences(Build.VERSION.RELEASE + cameraId, 0);
  }
}
