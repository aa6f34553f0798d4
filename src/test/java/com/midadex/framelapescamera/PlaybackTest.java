/*
 * Checks the play button and activity results. With an empty or unlistable recording folder, the
 * button shows a toast; otherwise it opens the newest video in a viewer by its media-store id.
 * Result code 1 plays the returned video, and result code 2 with RESULT_OK deletes it and reports
 * the count. A video in a custom folder whose path contains null is also played.
 */
package com.midadex.framelapescamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
  private static File video(String name) {
    // Recordings go to a Timeslape Camera folder under the public DCIM directory.
    return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Timeslape Camera"), name);
  }

  @Test
  public void playButtonPlaysTheLatestVideoOrSaysTheFolderIsEmpty() throws Exception {
    MainActivity activity = Ui.launch();
    activity.findViewById(R.id.button_play).performClick();
    assertEquals("Plays most recent timeslape recording.\nFolder is empty!", ShadowToast.getTextOfLatestToast());

    // A folder that cannot be listed (here a file stands in its place) counts as empty too.
    File folder = video("x").getParentFile();
    // delete succeeds only on an existing empty folder, so launch must already have created it.
    assertTrue(folder.delete() && folder.createNewFile());
    activity.findViewById(R.id.button_play).performClick();
    assertEquals(2, ShadowToast.shownToastCount());
    assertEquals("Plays most recent timeslape recording.\nFolder is empty!", ShadowToast.getTextOfLatestToast());
    // Removing the file lets add create the real folder again.
    folder.delete();

    MediaStoreStandIn media = MediaStoreStandIn.install();
    media.add(video("VID_20260101_120000.mp4"));
    // The second file added is the one expected to play; its name sorts last of the three,
    // although it was not added last.
    Uri latest = media.add(video("VID_20261216_080000.mp4"));
    media.add(video("VID_20250505_235959.mp4"));
    activity.findViewById(R.id.button_play).performClick();
    Intent play = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, play.getAction());
    assertEquals("video/*", play.getType());
    // Only the last segment, the media-store id, is compared.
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

    // A canceled result deletes nothing, which the count of 1 on the next delete confirms.
    activity.onActivityResult(2, Activity.RESULT_CANCELED, new Intent().setData(video));
    activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(video));
    assertEquals("1 file deleted", ShadowToast.getTextOfLatestToast());
    // The row is already blanked, so the second delete counts 0.
    activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(video));
    assertEquals("0 file deleted", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void latestVideoInAFolderWhosePathHoldsNullStillPlays() throws Exception {
    File dir = new File(Environment.getExternalStorageDirectory(), "nullarbor");
    // The saved preferences point the recording folder at a custom directory whose name contains
    // null.
    RuntimeEnvironment.getApplication().getSharedPreferences("timeslape", 0).edit()
        .putString("ver", "3.8").putBoolean("customDir", true).putString("dirPath", dir.getPath()).commit();
    Uri video = MediaStoreStandIn.install().add(new File(dir, "Timeslape Camera/VID_20261216_080000.mp4"));
    MainActivity activity = Ui.launch();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.button_play).getVisibility());
    activity.findViewById(R.id.button_play).performClick();
    assertEquals(video.getLastPathSegment(), shadowOf(activity).getNextStartedActivity().getData().getLastPathSegment());
  }
}
