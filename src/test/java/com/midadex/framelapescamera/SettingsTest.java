/*
 * Exercises the Settings dialog and the Options dialog behind its neutral button. Each setting is
 * checked through what the app then shows or hands to Android: the info line, toasts, camera
 * parameters, the prepared recorder, started intents, the sound pool and the scroll indicators.
 * Tests that need other camera features or lifecycle steps build the activity themselves. Results
 * can be read right after a click because Ui's helpers idle the main looper before returning the
 * latest dialog.
 */
package com.midadex.framelapescamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Build;
import android.os.Environment;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
  @Test
  public void optionsOpenFromSettingsAndBackReturns() {
    MainActivity activity = Ui.launch();
    AlertDialog settings = Ui.tap(activity, R.id.button_settings);
    // Neutral in Settings opens Options and neutral in Options goes back, so the two dialogs are
    // told apart by a switch that each of them holds.
    AlertDialog options = Ui.press(settings, AlertDialog.BUTTON_NEUTRAL);
    assertNotNull(options.findViewById(R.id.perf_switch));
    AlertDialog back = Ui.press(options, AlertDialog.BUTTON_NEUTRAL);
    assertNotNull(back.findViewById(R.id.ignore_switch));
  }

  /**
   * Switch.setChecked calls the change listener only when the state flips, so setting a switch to
   * the state it already has checks nothing.
   */
  private static void turn(AlertDialog dialog, int switchId, boolean on) {
    ((Switch) dialog.findViewById(switchId)).setChecked(on);
  }

  @Test
  public void shutterSoundPlaysWhileRecording() throws Exception {
    MainActivity activity = Ui.launch();
    turn(Ui.tap(activity, R.id.button_settings), R.id.sound_switch, true);
    Ui.record(activity);
    SoundPool sounds = ReflectionHelpers.getField(activity, "soundPool");
    // The sound may play after the click has returned, so the check polls every 20 ms for up to 3
    // s, and the final assert turns a timeout into a failure.
    long end = System.currentTimeMillis() + 3000;
    while (!shadowOf(sounds).wasResourcePlayed(R.raw.capture) && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
    assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.capture));
  }

  @Test
  public void moreAppsOpensTheDeveloperPage() {
    MainActivity activity = Ui.launch();
    Ui.tap(activity, R.id.button_settings).findViewById(R.id.more_apps_button).performClick();
    Intent page = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, page.getAction());
    assertTrue(page.getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
  }

  @Test
  public void resetWipesTheSettingsAndRestartsOnDefaults() {
    Device.standard();
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    Ui.pick(Ui.tap(controller.get(), R.id.button_rate), 4);
    // Pausing and resuming runs the lifecycle with rate item 4 set, so the reset that follows has
    // a changed setting to undo.
    controller.pause().resume();
    Ui.tap(controller.get(), R.id.button_settings).findViewById(R.id.reset_button).performClick();
    // Confirming the reset must bring back the default info line and leave the Welcome dialog as
    // the latest one.
    Ui.press(Ui.dialog(), AlertDialog.BUTTON_POSITIVE);
    assertEquals("Frame Interval : 1 sec, Video Duration : Infinite, Recording : Infinite, Speed : 30x", Ui.info(controller.get()));
    assertEquals("Welcome", shadowOf(Ui.dialog()).getTitle().toString());
  }

  @Test
  public void performanceModeSetsTheRecordingHint() {
    MainActivity activity = Ui.launch();
    turn(Ui.options(activity), R.id.perf_switch, true);
    assertEquals("true", Ui.camera(activity).getParameters().get("recording-hint"));
  }

  @Test
  public void infoLineSwitchHidesAndShowsTheLine() {
    MainActivity activity = Ui.launch();
    AlertDialog options = Ui.options(activity);
    turn(options, R.id.info_switch, false);
    assertEquals(View.GONE, activity.findViewById(R.id.info_view).getVisibility());
    Ui.pick(Ui.tap(activity, R.id.button_duration), 2);
    assertEquals("Recording Duration :  5 min", ShadowToast.getTextOfLatestToast());
    turn(options, R.id.info_switch, true);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.info_view).getVisibility());
    // 5 min at 1 sec per frame is 300 frames, which at 30 fps makes 10 sec of video, and 1 sec per
    // frame at 30 fps gives 30x.
    assertEquals("Frame Interval : 1 sec, Video Duration : 10 sec, Recording : 5 min, Speed : 30x", Ui.info(activity));
  }

  @Test
  public void torchAndZoomShowOnlyWhenTheCameraHasThem() {
    // With the standard camera, both controls stay hidden.
    AlertDialog plain = Ui.options(Ui.launch());
    assertEquals(View.GONE, plain.findViewById(R.id.flash_switch).getVisibility());
    assertEquals(View.GONE, plain.findViewById(R.id.zoomview_button).getVisibility());

    Device.features("flash-mode-values", "off,torch", "flash-mode", "off", "zoom-supported", "true", "max-zoom", "2",
        "zoom-ratios", "100,150,200", "zoom", "0");
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    AlertDialog options = Ui.options(activity);
    turn(options, R.id.flash_switch, true);
    assertEquals("torch", Ui.camera(activity).getParameters().getFlashMode());
    options.findViewById(R.id.zoomview_button).performClick();
    AlertDialog zoom = Ui.dialog();
    ((SeekBar) zoom.findViewById(R.id.zoom_bar)).setProgress(1);
    // Progress 1 is zoom index 1, whose ratio of 150 out of 100 is shown as 1.5x after two spaces.
    assertEquals(1, Ui.camera(activity).getParameters().getZoom());
    assertEquals("  1.5x", ((TextView) zoom.findViewById(R.id.zoom_text)).getText().toString());
  }

  @Test
  public void frameRateChoiceIsRecorded() {
    MainActivity activity = Ui.launch();
    Ui.options(activity).findViewById(R.id.framerate_button).performClick();
    Ui.pick(Ui.dialog(), 1);
    // Item 1 is 24 fps, so at 1 sec per frame the speed drops from 30x to 24x, and the recorder is
    // set to 24.
    assertEquals("Frame Interval : 1 sec, Video Duration : Infinite, Recording : Infinite, Speed : 24x", Ui.info(activity));
    assertEquals(24, Ui.record(activity).getVideoFrameRate());
  }

  @Test
  public void folderChosenInTheBrowserReceivesRecordings() {
    MainActivity activity = Ui.launch();
    File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    new File(dcim, "Trips").mkdirs();
    Ui.options(activity).findViewById(R.id.storagedir_button).performClick();
    AlertDialog browser = Ui.press(Ui.dialog(), AlertDialog.BUTTON_NEGATIVE);
    // The browser lists a parent entry first, and Trips is checked at position 2.
    assertEquals("...", browser.getListView().getAdapter().getItem(0));
    assertEquals("Trips", browser.getListView().getAdapter().getItem(2));
    // Picking the folder returns the latest dialog. Its positive button confirms the folder and
    // returns to the storage dialog with the custom choice checked.
    browser = Ui.pick(browser, 2);
    AlertDialog storage = Ui.press(browser, AlertDialog.BUTTON_POSITIVE);
    assertTrue(((RadioButton) storage.findViewById(R.id.customdir_button)).isChecked());
    File output = new File(Ui.record(activity).getOutputPath());
    // Recordings go into a Timeslape Camera folder inside the chosen folder.
    assertEquals(new File(new File(dcim, "Trips"), "Timeslape Camera"), output.getParentFile());
  }

  @Test
  @Config(qualifiers = "w320dp-h200dp")
  public void scrollIndicatorsFollowTheScrollBeforeApi23() {
    int sdk = Build.VERSION.SDK_INT;
    // SDK_INT is forced to 22 for this run and restored in finally, so later tests keep the real
    // value.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
    try {
      MainActivity activity = Ui.launch();
      AlertDialog settings = Ui.tap(activity, R.id.button_settings);
      View up = settings.findViewById(R.id.scrollIndicatorUp);
      View down = settings.findViewById(R.id.scrollIndicatorDown);
      assertEquals(View.INVISIBLE, up.getVisibility());
      assertEquals(View.VISIBLE, down.getVisibility());
      ((NestedScrollView) settings.findViewById(R.id.scrollView)).fullScroll(View.FOCUS_DOWN);
      Ui.idle();
      assertEquals(View.VISIBLE, up.getVisibility());
      assertEquals(View.INVISIBLE, down.getVisibility());
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }
  }
}
