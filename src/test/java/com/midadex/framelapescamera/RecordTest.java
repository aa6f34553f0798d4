/*
 * Checks a full record cycle on the standard device. Start opens the recorder on camera 0 with the
 * high time-lapse profile, writes to a timestamp-named file in the recording folder, and hides the
 * left buttons. Stop releases the recorder, broadcasts the file's URI and shows its thumbnail. The
 * file also covers a maximum duration that ends the recording with progress shown, and the start
 * button refusing taps during its cooldown.
 */
package com.midadex.framelapescamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
  @Test
  public void startButtonRecordsAndStops() throws Exception {
    MainActivity activity = Ui.launch();
    MediaStoreStandIn media = MediaStoreStandIn.install();
    ShadowMediaRecorder recorder = Ui.record(activity);
    assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
    assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    // The recorder uses the activity's own opened camera object.
    assertEquals(Ui.camera(activity), recorder.getCamera());
    assertEquals(1920, recorder.getVideoWidth());
    assertEquals(1080, recorder.getVideoHeight());
    assertEquals(30, recorder.getVideoFrameRate());
    // An infinite duration leaves the max duration at 0, which means no limit.
    assertEquals(0, recorder.getMaxDuration());
    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Timeslape Camera");
    File output = new File(recorder.getOutputPath());
    assertEquals(dir, output.getParentFile());
    assertTrue(output.getName(), output.getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
    TextView counter = activity.findViewById(R.id.rec_timer);
    assertTrue(Ui.recording(activity));
    assertEquals(" 00.00 ", counter.getText().toString());
    assertEquals(View.GONE, activity.findViewById(R.id.layout_leftbuttons).getVisibility());

    // The output is indexed before the stop, so the media store has a row for it when recording
    // ends.
    media.add(output);
    // Stopping is only accepted after the start button's cooldown, as the last test shows.
    Ui.waitForCooldown(activity);
    activity.findViewById(R.id.button_start).performClick();
    assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    assertFalse(Ui.recording(activity));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_leftbuttons).getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.button_switch).getVisibility());
    List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    assertEquals(Uri.fromFile(output), broadcasts.get(broadcasts.size() - 1).getData());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.last_video_thumb).getVisibility());
    // After a recording, the thumbnail shows in the play button's place.
    assertEquals(View.GONE, activity.findViewById(R.id.button_play).getVisibility());
    assertFalse(activity.isFinishing());
  }

  @Test
  public void maximumDurationStopsRecordingAndShowsProgress() {
    MainActivity activity = Ui.launch();
    Ui.pick(Ui.tap(activity, R.id.button_duration), 2);
    assertEquals("Frame Interval : 1 sec, Video Duration : 10 sec, Recording : 5 min, Speed : 30x", Ui.info(activity));
    ShadowMediaRecorder recorder = Ui.record(activity);
    assertEquals(10000, recorder.getMaxDuration());
    ProgressBar progress = activity.findViewById(R.id.prog_bar);
    assertEquals(View.VISIBLE, progress.getVisibility());
    // 10 s at 30 fps is 300 frames at 1 s each, 300 s; here the progress maximum equals both
    // counts.
    assertEquals(300, progress.getMax());
    // The listener is called directly with the max-duration code; the recorder argument is null.
    recorder.getInfoListener().onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
    assertEquals("Maximum duration reached", ShadowToast.getTextOfLatestToast());
    assertFalse(Ui.recording(activity));
    assertEquals(View.INVISIBLE, progress.getVisibility());
  }

  @Test
  public void startButtonIgnoresTapsDuringItsCooldown() throws Exception {
    MainActivity activity = Ui.launch();
    View start = activity.findViewById(R.id.button_start);
    ShadowMediaRecorder recorder = Ui.record(activity);
    // A single ACTION_DOWN touch during the cooldown only brings up the toast and leaves the
    // recording running.
    start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    assertEquals("Very few frames captured, press back to stop", ShadowToast.getTextOfLatestToast());
    assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
    int toasts = ShadowToast.shownToastCount();
    Ui.waitForCooldown(activity);
    start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    // After the cooldown the same touch shows no toast, so the count is unchanged.
    assertEquals(toasts, ShadowToast.shownToastCount());
  }
}
