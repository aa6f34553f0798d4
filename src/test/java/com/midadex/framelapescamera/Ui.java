package com.midadex.framelapescamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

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

  static String info(MainActivity activity) {
    return ((TextView) activity.findViewById(R.id.info_view)).getText().toString();
  }
}
