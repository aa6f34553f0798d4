/*
 * Checks the record-length wizard opened from the info line, and the limit on video length chosen
 * from the camera options. Results are read from the info line and from toasts.
 */
package com.midadex.framelapescamera;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {
  @Test
  public void wizardComputesTheIntervalRoundedUpToTenths() {
    MainActivity activity = Ui.launch();
    AlertDialog recordLength = Ui.tap(activity, R.id.info_view);
    Ui.pick(Ui.pick(recordLength, 0), 0);
    // 60 s of recording for 3 s of video at 30 fps: 60000 / 90 = 666 ms, rounded up to 700.
    assertEquals("Frame Interval : 0.7 sec, Video Duration : 3 sec, Recording : 1 min 3 sec, Speed : 21x", Ui.info(activity));
  }

  @Test
  public void videoLongerThanAThirdOfTheRecordingIsRefused() {
    MainActivity activity = Ui.launch();
    AlertDialog options = Ui.tap(activity, R.id.button_cam);
    AlertDialog videoLength = Ui.pick(Ui.press(options, AlertDialog.BUTTON_POSITIVE), 0);
    Ui.pick(videoLength, 3);
    assertEquals("Video duration can be atmost 1/3 of recording duration", ShadowToast.getTextOfLatestToast());
    // The refused choice leaves the info line on its defaults.
    assertEquals("Frame Interval : 1 sec, Video Duration : Infinite, Recording : Infinite, Speed : 30x", Ui.info(activity));
  }
}
