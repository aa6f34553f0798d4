/*
 * Covers the frame interval: a preset from the rate dialog, and a custom interval built from
 * minute, second and tenth-of-a-second pickers. Once the interval is user defined, the custom
 * dialog reopens. A zero interval is refused with a toast and the previous value is kept.
 */
package com.midadex.framelapescamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntervalTest {
  private static AlertDialog openCustomInterval(MainActivity activity) {
    AlertDialog presets = Ui.tap(activity, R.id.button_rate);
    return Ui.press(presets, AlertDialog.BUTTON_NEGATIVE);
  }

  private static void set(AlertDialog dialog, int pickerId, int value) {
    ((NumberPicker) dialog.findViewById(pickerId)).setValue(value);
  }

  @Test
  public void intervalPresetSetsTheIntervalAndSpeed() {
    MainActivity activity = Ui.launch();
    // Preset index 4 is 5 s, and the speed is 5 s times 30 fps, 150x.
    Ui.pick(Ui.tap(activity, R.id.button_rate), 4);
    assertEquals("Frame Interval : 5 sec, Video Duration : Infinite, Recording : Infinite, Speed : 150x", Ui.info(activity));
  }

  @Test
  public void customIntervalSetsIntervalFromPickers() {
    MainActivity activity = Ui.launch();
    AlertDialog custom = openCustomInterval(activity);
    set(custom, R.id.npm, 1);
    set(custom, R.id.nps, 30);
    custom.findViewById(R.id.button_showms).performClick();
    set(custom, R.id.npms, 5);
    Ui.press(custom, AlertDialog.BUTTON_POSITIVE);
    // 1 min 30 s plus 5 tenths is 90.5 s, and 90.5 times 30 fps gives 2715x.
    assertEquals("Frame Interval : 1 min 30.5 sec, Video Duration : Infinite, Recording : Infinite, Speed : 2715x",
        Ui.info(activity));

    // User defined: the rate button now opens the custom dialog, filled with the interval.
    AlertDialog again = Ui.tap(activity, R.id.button_rate);
    assertNotNull(again.findViewById(R.id.button_showms));
    assertEquals(30, ((NumberPicker) again.findViewById(R.id.nps)).getValue());
    assertEquals(5, ((NumberPicker) again.findViewById(R.id.npms)).getValue());
  }

  @Test
  public void zeroIntervalIsRefused() {
    MainActivity activity = Ui.launch();
    AlertDialog custom = openCustomInterval(activity);
    set(custom, R.id.nps, 0);
    Ui.press(custom, AlertDialog.BUTTON_POSITIVE);
    assertEquals("Frame interval can not be zero", ShadowToast.getTextOfLatestToast());
    // The info line still shows the default 1 s interval.
    assertEquals("Frame Interval : 1 sec, Video Duration : Infinite, Recording : Infinite, Speed : 30x", Ui.info(activity));
  }
}
