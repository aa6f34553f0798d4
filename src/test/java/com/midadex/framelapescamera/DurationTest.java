/*
 * Sets a custom video duration with the pickers reached from the duration dialog's negative button
 * and checks the values derived in the info line. It then checks that a user-defined duration
 * reopens the same pickers, and that all zeros mean no limit.
 */
package com.midadex.framelapescamera;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DurationTest {
  @Test
  public void customDurationSetsDurationFromPickers() {
    MainActivity activity = Ui.launch();
    AlertDialog custom = Ui.press(Ui.tap(activity, R.id.button_duration), AlertDialog.BUTTON_NEGATIVE);
    ((NumberPicker) custom.findViewById(R.id.nph)).setValue(1);
    ((NumberPicker) custom.findViewById(R.id.nps)).setValue(5);
    Ui.press(custom, AlertDialog.BUTTON_POSITIVE);
    // 3605 s of video at 30 fps, one frame a second: 108,150 s of recording.
    assertEquals("Frame Interval : 1 sec, Video Duration : 1 h 5 sec, Recording : 1 day 6 h, Speed : 30x", Ui.info(activity));

    // User defined: the duration button reopens the custom dialog; 00:00:00 is Infinite.
    custom = Ui.tap(activity, R.id.button_duration);
    assertEquals(1, ((NumberPicker) custom.findViewById(R.id.nph)).getValue());
    ((NumberPicker) custom.findViewById(R.id.nph)).setValue(0);
    ((NumberPicker) custom.findViewById(R.id.nps)).setValue(0);
    Ui.press(custom, AlertDialog.BUTTON_POSITIVE);
    assertEquals("Frame Interval : 1 sec, Video Duration : Infinite, Recording : Infinite, Speed : 30x", Ui.info(activity));
  }
}
