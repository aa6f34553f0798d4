package com.midadex.framelapescamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
  private static File video(String name) {
    return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Timeslape Camera"), name);
  }

  @Test
  public void playButtonPlaysTheLatestVideoOrSaysTheFolderIsEmpty() throws Exception {
    MainActivity activity = Ui.launch();
    activity.findViewById(R.id.button_play).performClick();
    assertEquals("Plays most recent timeslape recording.\nFolder is empty!", ShadowToast.getTextOfLatestToast());

    MediaStoreStandIn media = MediaStoreStandIn.install();
    media.add(video("VID_20260101_120000.mp4"));
    Uri latest = media.add(video("VID_20261216_080000.mp4"));
    media.add(video("VID_20250505_235959.mp4"));
    activity.findViewById(R.id.button_play).performClick();
    Intent play = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, play.getAction());
    assertEquals("video/*", play.getType());
    assertEquals(latest.getLastPathSegment(), play.getData().getLastPathSegment());
  }

  @Test
  public void resultOnePlaysTheVideoAndResultTwoDeletesIt() throws Exception {
    MainActivity activity = Ui.launch();
    Uri video = MediaStoreStandIn.install().add(video("VID_20261216_080000.mp4"));
    activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(video));
    Intent play = shadowOf(activity).getNextStartedActivity();
    assertEquals(video, play.getData());
    assertEquals("video/*", play.getType());

    activity.onActivityResult(2, Activity.RESULT_CANCELED, new Intent().setData(video));
    activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(video));
    assertEquals("1 file deleted", ShadowToast.getTextOfLatestToast());
    activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(video));
    assertEquals("0 file deleted", ShadowToast.getTextOfLatestToast());
  }
}
