/*
 * Checks how the video quality dialog reacts when the camera offers a fixed list of preview sizes,
 * and how a rotation chosen there is kept for each camera. Results are read from toasts, camera
 * parameters, the prepared recorder and the per-camera preferences.
 */
package com.midadex.framelapescamera;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResolutionTest {
  @Test
  public void resolutionPicksItsProfileOrSaysItIsNotSupported() {
    Device.standard();
    Device.features("preview-size-values", "640x480,1280x720,960x540,800x600");
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Ui.pick(Ui.tap(activity, R.id.button_quality), 2);
    assertEquals("Video resolution : 1280 x 720\nFrame rate : 30 fps", ShadowToast.getTextOfLatestToast());
    // The largest 16:9 size below the profile's own size previews it.
    Camera.Size preview = Ui.camera(activity).getParameters().getPreviewSize();
    // Of 640x480, 1280x720, 960x540 and 800x600, only 1280x720 and 960x540 are 16:9, and 1280x720
    // equals the profile rather than lying below it, which leaves 960x540.
    assertEquals(960, preview.width);
    assertEquals(540, preview.height);

    // Item 1 is refused, so the recorder must still carry the 720p size chosen before.
    Ui.pick(Ui.tap(activity, R.id.button_quality), 1);
    assertEquals("FHD 1080p is not supported by your device", ShadowToast.getTextOfLatestToast());
    ShadowMediaRecorder recorder = Ui.record(activity);
    assertEquals(1280, recorder.getVideoWidth());
    assertEquals(720, recorder.getVideoHeight());
  }

  @Test
  public void rotationMapsPortraitForBackAndFrontCameras() {
    Device.standard();
    Device.frontCamera(1);
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    // Each pass sets rotation item 1 on the current camera and then switches, so pass 0 writes
    // camera 0's file and pass 1 writes camera 1's. The same choice maps to 90 on the back camera
    // and to 270 on the front one.
    for (int camera = 0; camera < 2; camera++) {
      AlertDialog rotation = Ui.press(Ui.tap(controller.get(), R.id.button_quality), AlertDialog.BUTTON_NEUTRAL);
      Ui.pick(rotation, 1);
      controller.get().findViewById(R.id.button_switch).performClick();
      Ui.idle();
    }
    assertEquals(90, Ui.cameraPrefs(0).getInt("vidRot", -1));
    assertEquals(270, Ui.cameraPrefs(1).getInt("vidRot", -1));
  }
}
