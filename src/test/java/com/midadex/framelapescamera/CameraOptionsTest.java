/*
 * Drives the camera options dialog. Options that the camera's parameters do not list stay hidden,
 * and each choice from the focus, white balance, color effect and exposure lists is written to the
 * opened camera's parameters. A self-timer preset prepares the recorder at start but holds off
 * recording until the delay has passed.
 */
package com.midadex.framelapescamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.Camera;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
public class CameraOptionsTest {
  @Test
  public void optionsTheCameraLacksAreHidden() {
    AlertDialog options = Ui.tap(Ui.launch(), R.id.button_cam);
    assertEquals(View.VISIBLE, options.findViewById(R.id.button_delay).getVisibility());
    // With no extra features saved, focus, white balance and effect are hidden while delay and
    // exposure stay visible.
    assertEquals(View.GONE, options.findViewById(R.id.button_focus).getVisibility());
    assertEquals(View.GONE, options.findViewById(R.id.button_white).getVisibility());
    assertEquals(View.GONE, options.findViewById(R.id.button_color).getVisibility());
    assertEquals(View.VISIBLE, options.findViewById(R.id.button_exp).getVisibility());
  }

  /**
   * Clicks an option button in the options dialog; the same options dialog is reused for every
   * later choice in a test.
   */
  private static AlertDialog open(AlertDialog options, int buttonId) {
    options.findViewById(buttonId).performClick();
    return Ui.dialog();
  }

  private static String item(AlertDialog dialog, int i) {
    ListView list = dialog.getListView();
    return list.getAdapter().getItem(i).toString();
  }

  @Test
  public void focusWhiteBalanceEffectAndScaledExposureApplyToTheCamera() {
    Device.standard();
    // The features are saved before the activity is built, because the saved parameter string is
    // applied when the camera starts.
    Device.features("focus-mode-values", "auto,continuous-picture,macro", "whitebalance-values", "auto,daylight",
        "whitebalance", "auto", "effect-values", "none,blackboard,mono", "effect", "none",
        "min-exposure-compensation", "-3", "max-exposure-compensation", "3");
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Camera camera = Ui.camera(activity);
    AlertDialog options = Ui.tap(activity, R.id.button_cam);

    AlertDialog focus = open(options, R.id.button_focus);
    // Three focus modes are given but the list shows two, with macro at index 1.
    assertEquals(2, focus.getListView().getCount());
    assertEquals("macro", item(focus, 1));
    Ui.pick(focus, 1);
    assertEquals("macro", camera.getParameters().getFocusMode());
    assertTrue(shadowOf(camera).hasRequestedAutoFocus());

    Ui.pick(open(options, R.id.button_white), 1);
    assertEquals("daylight", camera.getParameters().getWhiteBalance());
    AlertDialog effects = open(options, R.id.button_color);
    // The effect list likewise holds mono at index 1, though mono is third in effect-values.
    assertEquals("mono", item(effects, 1));
    Ui.pick(effects, 1);
    assertEquals("mono", camera.getParameters().getColorEffect());

    // The presets scale to the camera's range -3..3 in integer halves.
    int[] expected = {3, 1, 0, -1, -3};
    // Indexes 1 and 3 are halves of the limits, 3/2 and -3/2, which Java truncates toward zero to
    // 1 and -1; indexes 0 and 4 take the limits themselves.
    for (int i = 0; i < expected.length; i++) {
      Ui.pick(open(options, R.id.button_exp), i);
      assertEquals(expected[i], camera.getParameters().getExposureCompensation());
    }
  }

  @Test
  public void selfTimerPresetDelaysTheStart() throws Exception {
    MainActivity activity = Ui.launch();
    Ui.pick(open(Ui.tap(activity, R.id.button_cam), R.id.button_delay), 1);
    ShadowMediaRecorder recorder = Ui.record(activity);
    assertEquals(" Delay ", ((TextView) activity.findViewById(R.id.rec_timer)).getText().toString());
    assertEquals(ShadowMediaRecorder.STATE_PREPARED, recorder.getState());
    Ui.waitForCooldown(activity);
    Ui.idle();
    assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
  }
}
