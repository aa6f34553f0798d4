/*
 * Checks that a self-timer delay entered in the custom pickers is kept and shown again. In the
 * camera options, the delay list's negative button opens the custom dialog, and after the delay is
 * confirmed, the delay button goes straight to that dialog with the pickers restored.
 */
package com.midadex.framelapescamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelfTimerTest {
  @Test
  public void customSelfTimerSetsDelayFromPickers() {
    MainActivity activity = Ui.launch();
    AlertDialog options = Ui.tap(activity, R.id.button_cam);
    options.findViewById(R.id.button_delay).performClick();
    AlertDialog custom = Ui.press(Ui.dialog(), AlertDialog.BUTTON_NEGATIVE);
    ((NumberPicker) custom.findViewById(R.id.npm)).setValue(2);
    ((NumberPicker) custom.findViewById(R.id.nps)).setValue(5);
    // The positive button stores 2 in npm and 5 in nps, and the second click below must find these
    // values.
    Ui.press(custom, AlertDialog.BUTTON_POSITIVE);

    // User defined: the delay button now opens the custom dialog, filled with the delay.
    options.findViewById(R.id.button_delay).performClick();
    custom = Ui.dialog();
    assertEquals("Self Timer - HH:MM:SS", shadowOf(custom).getTitle().toString());
    assertEquals(2, ((NumberPicker) custom.findViewById(R.id.npm)).getValue());
    assertEquals(5, ((NumberPicker) custom.findViewById(R.id.nps)).getValue());
  }
}
