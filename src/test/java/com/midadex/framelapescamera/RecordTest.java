package com.midadex.framelapescamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
  @Test
  public void startButtonRecordsAndStops() throws InterruptedException {
    MainActivity activity = Ui.launch();
    View start = activity.findViewById(R.id.button_start);
    start.performClick();

    MediaRecorder recorder = ReflectionHelpers.getField(activity, "mediaRecorder");
    ShadowMediaRecorder shadowRecorder = shadowOf(recorder);
    assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());
    assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    assertTrue(shadowRecorder.getCamera() != null);
    assertEquals(1920, shadowRecorder.getVideoWidth());
    assertEquals(1080, shadowRecorder.getVideoHeight());
    assertEquals(30, shadowRecorder.getVideoFrameRate());
    assertEquals(0, shadowRecorder.getMaxDuration());
    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Timeslape Camera");
    String output = shadowRecorder.getOutputPath();
    assertEquals(dir.getPath(), new File(output).getParent());
    assertTrue(output, new File(output).getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
    TextView counter = activity.findViewById(R.id.rec_timer);
    assertEquals(View.VISIBLE, counter.getVisibility());
    assertEquals(" 00.00 ", counter.getText().toString());
    assertEquals(View.GONE, activity.findViewById(R.id.layout_leftbuttons).getVisibility());

    waitForCooldown(start);
    start.performClick();
    assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowRecorder.getState());
    assertEquals(View.INVISIBLE, counter.getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_leftbuttons).getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.button_switch).getVisibility());
    assertFalse(activity.isFinishing());
  }

  /** The start button takes taps again once its cooldown timer (a real thread) has run. */
  static void waitForCooldown(View start) throws InterruptedException {
    long end = System.currentTimeMillis() + 5000;
    while (!start.isClickable() && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
    assertTrue(start.isClickable());
  }
}
