/*
 * Checks the bitrate field reached from the quality dialog. The field starts at the profile's rate
 * in units of 1024 bit/s, and an empty entry leaves the stored value in place. A typed value
 * reaches the recorder multiplied by 1024.
 */
package com.midadex.framelapescamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaRecorder;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BitrateTest {
  private static AlertDialog openBitrate(MainActivity activity) {
    return Ui.press(Ui.tap(activity, R.id.button_quality), AlertDialog.BUTTON_NEGATIVE);
  }

  @Test
  public void typedBitrateIsRecordedAndEmptyFieldKeepsIt() {
    MainActivity activity = Ui.launch();
    AlertDialog bitrate = openBitrate(activity);
    EditText field = bitrate.findViewById(R.id.bitrateEdit);
    // 11718 is the profile's 12,000,000 bit/s divided by 1024 (11718.75), truncated.
    assertEquals("11718", field.getText().toString());
    field.setText("");
    Ui.press(bitrate, AlertDialog.BUTTON_POSITIVE);
    bitrate = openBitrate(activity);
    field = bitrate.findViewById(R.id.bitrateEdit);
    assertEquals("11718", field.getText().toString());

    field.setText("5000");
    Ui.press(bitrate, AlertDialog.BUTTON_POSITIVE);
    activity.findViewById(R.id.button_start).performClick();
    // The recorder is read from the activity's mediaRecorder field by reflection, so renaming that
    // field breaks this test.
    MediaRecorder recorder = ReflectionHelpers.getField(activity, "mediaRecorder");
    assertEquals(5000 * 1024, shadowOf(recorder).getVideoEncodingBitRate());
  }
}
