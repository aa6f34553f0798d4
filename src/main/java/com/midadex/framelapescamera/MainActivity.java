package com.midadex.framelapescamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.BitrateUtil;
import unnamed.CameraPreview;
import unnamed.PathUtil;
import unnamed.ResourceMonitor;

/**
 * Keeps all camera, recorder, timer and dialog state in fields shared by the lifecycle callbacks
 * and many anonymous listeners; the two static fields outlive any one instance, but cameraId is
 * still reloaded from the global prefs on each onCreate.
 */
public class MainActivity extends Activity {
  /**
   * Camera index passed to Camera.open, to CamcorderProfile lookups and to the name of the
   * per-camera preference file; loadPrefs sets it from the stored "nextCam" value.
   */
  private static int cameraId;
  private static boolean showInfo;
  /**
   * Camera to open after the next recreate; savePrefs stores it as "nextCam" and loadPrefs reads
   * it back into cameraId, which is how switching cameras takes effect.
   */
  private int nextCamId;
  private Camera camera;
  private Camera.Parameters cameraParams;
  private Camera.ErrorCallback cameraErrorCallback;
  private int rootWidth;
  private int rootHeight;
  /**
   * A single Size object that setupPreviewSize and restartPreview overwrite in place or replace;
   * the layout runnable reads it to fit the preview container.
   */
  private Camera.Size previewSize;
  private FrameLayout previewContainer;
  private RelativeLayout rootView;
  /**
   * Set while the zoom dialog was opened less than a second ago; it blocks tap-to-focus and stops
   * a second multi-touch from opening another zoom dialog.
   */
  private boolean zooming;
  /**
   * Degrees passed to setDisplayOrientation, one of 0, 90, 180 or 270; prepareRecorder adds it to
   * videoRotation for the recorder's orientation hint.
   */
  private int previewOrientation;
  private Runnable previewLayoutRunnable;
  ImageView lastVideoThumb;
  private ImageView playButton;
  RelativeLayout thumbLayout;
  /**
   * True from a start or stop tap until the blockStartButton timer fires; meanwhile start touches
   * are consumed, back exits without confirmation, and stopRecording treats the recording as too
   * short.
   */
  private boolean startPending;
  /**
   * When true the ResourceMonitor runs during capture and is stopped again in stopRecording.
   */
  private boolean autoStop;
  private MediaRecorder mediaRecorder;
  private CameraPreview cameraPreview;
  private ResourceMonitor lowResourceMonitor;
  private boolean soundOn;
  private boolean customDirOn;
  private String storageDir;
  /**
   * File the current recording writes to; it is deleted when the recorder fails to start or stop
   * and handed to the media scanner after a good stop.
   */
  private File outputFile;
  /**
   * Fires once per frame interval during capture to advance the on-screen clock and play the
   * optional shutter sound.
   */
  private Timer frameTimer;
  /**
   * One-shot self-timer that starts capture after delayMs.
   */
  private Timer delayTimer;
  /**
   * One-shot timer from blockStartButton that makes the start button clickable again.
   */
  private Timer durationTimer;
  /**
   * Output-video time shown in recTimerText, in milliseconds; it grows by frameStepMs per captured
   * frame, not by wall-clock time.
   */
  private int elapsedMs;
  private TextView recTimerText;
  private ImageView focusHint;
  private Runnable showFocusHintRunnable;
  private Runnable hideFocusHintRunnable;
  private Runnable timerUpdater;
  private NotificationManager notificationManager;
  private boolean keepScreenOn;
  /**
   * Set false only when onPause runs during a recording; stopRecording then also releases the
   * camera and the wake lock itself.
   */
  private boolean foreground;
  /**
   * True from startRecording until stopRecording or a failed start; many handlers and lifecycle
   * callbacks branch on it.
   */
  private boolean recording;
  private boolean ledEnabled;
  private PowerManager powerManager;
  private PowerManager.WakeLock wakeLock;
  /**
   * When set, the next onPause clears every preference file instead of saving, and clearPrefs
   * resets it afterwards.
   */
  private boolean exitRequested;
  private ProgressBar progressBar;
  private TextView infoView;
  /**
   * Performance mode: turns on the recording hint and, for one manufacturer match, vendor
   * video-size parameters.
   */
  private boolean perfMode;
  /**
   * Forces a 3840x2160 recorder size and a matching bitrate; initViews sets it false.
   */
  private boolean uhd4k;
  /**
   * Whether customBitrate overrides the profile bitrate; set by the bitrate dialog or
   * applyUhdBitrate and cleared when a new resolution is picked.
   */
  private boolean bitrateSet;
  /**
   * Video encoding bitrate in bits per second, shown to the user divided by 1024.
   */
  private int customBitrate;
  /**
   * Forces the manual recorder setup in configureRecorder; selectProfileQuality clears it.
   */
  private boolean profileOverride;
  /**
   * Guards triggerAutoFocus so only one autoFocus call is outstanding; the focus callback clears
   * it.
   */
  private boolean autoFocusing;
  private boolean exposureLock;
  private boolean whiteBalanceLock;
  private ImageView switchButton;
  private LinearLayout leftButtonLayout;
  private ImageView durationButton;
  private ImageView rateButton;
  private ImageView qualityButton;
  private ImageView camButton;
  private ImageView settingsButton;
  private ImageView startButton;
  private Camera.AutoFocusCallback autoFocusCallback;
  private SoundPool soundPool;
  private int shutterSoundId;
  /**
   * When true, losing window focus does not stop a running recording.
   */
  private boolean ignoreNotifications;
  /**
   * Set five seconds after creation by the AdStartRunnable; maybeShowAd does nothing before that.
   */
  private boolean adEnabled;
  /**
   * Shared by both wizard steps: the recording-length dialog stores the recording length in
   * seconds, then the video-length dialog reuses it for the video length in seconds.
   */
  private int recDurationValue;
  private int recDurationIndex;
  /**
   * Milliseconds between captured frames; it is the Timer period and the capture-rate divisor, so
   * it must stay above zero.
   */
  private int frameIntervalMs;
  /**
   * Position in the interval presets, 0 to 8, or 9 for a user-defined interval.
   */
  private int frameIntervalIndex;
  /**
   * Position in the resolution list, or -1 when the stored quality has no time-lapse profile,
   * which makes onCreate finish.
   */
  private int vidItemIndex;
  /**
   * Output frames per second; it divides 1000 in startFrameTimer and scales the progress bar and
   * info strings.
   */
  private int playbackFps;
  /**
   * Output video length limit passed to setMaxDuration; 0 means infinite everywhere in this class.
   */
  private int maxDurationMs;
  /**
   * Self-timer in milliseconds; 0 starts capture immediately.
   */
  private int delayMs;
  /**
   * Output-video milliseconds per captured frame, 1000 / playbackFps in integer division.
   */
  private int frameStepMs;
  /**
   * Human-readable info strings, each starting with a space, built by the format methods and
   * persisted with the per-camera settings.
   */
  private String frameInfo;
  private String durationInfo;
  private String recordingInfo;
  private String speedInfo;
  private CamcorderProfile camcorderProfile;
  /**
   * Position in the self-timer list; 4 means user-defined.
   */
  private int delayIndex;
  /**
   * Position in the duration presets; 10 means user-defined.
   */
  private int durationIndex;
  private String focusMode;
  private String colorEffectMode;
  private String whiteBalanceMode;
  private int focusIndex;
  private int colorEffectIndex;
  private int whiteBalanceIndex;
  private int exposureIndex;
  /**
   * Extra rotation in degrees chosen in the rotation dialog: 0, 90, 180 or 270.
   */
  private int videoRotation;
  /**
   * Position in the frame-rate list; 0 means the profile's own rate and forces nothing, other
   * values force configureRecorder.
   */
  private int playbackIndex;
  /**
   * Recordings started, persisted; used by showNotice and maybeShowAd.
   */
  private int runCount;
  /**
   * Resumes while not recording, persisted; drives showNotice and the rating prompt.
   */
  private int appLaunchCount;
  /**
   * Stored version string, "init" when none has been saved yet.
   */
  private String appVersion;
  /**
   * elapsedRealtime of the last ad shown or of ad enabling, in milliseconds.
   */
  private long lastAdTime;
  InterstitialAd interstitialAd;

  /**
   * Replaces interstitialAd with a new instance and starts loading it; each onAdClosed listener
   * calls this again so another ad is loading after one is shown.
   */
  public void loadInterstitialAd() {
    interstitialAd = new InterstitialAd(this);
    interstitialAd.setAdUnitId(getString(R.string.interstitial_ads));
    AdRequest adRequest = new AdRequest.Builder().build();
    interstitialAd.loadAd(adRequest);
  }

  /**
   * Resets the run flags and restores the settings of the current camera; onCreate calls it only
   * after openCamera succeeded, so camera is set here.
   */
  private void loadSettings() {
    this.recording = false;
    this.exitRequested = false;
    this.startPending = false;
    this.foreground = true;
    this.autoFocusing = false;
    // The file name is the OS release string followed by the camera index, so each camera, and
    // each OS release, keeps its own settings.
    SharedPreferences settings = getSharedPreferences(Build.VERSION.RELEASE + cameraId, MODE_PRIVATE);
    // Starts from the camera's own parameters so anything missing from the stored string keeps the
    // device default.
    if (this.camera != null) {
      this.cameraParams = this.camera.getParameters();
    }
    // Restores the parameter string saved by saveSettings; a string the camera rejects is ignored
    // and the fresh parameters stay.
    String params = settings.getString("mParamString", null);
    if (params != null) {
      try {
        this.cameraParams.unflatten(params);
      } catch (Exception e) {
      }
    }
    this.exposureLock = settings.getBoolean("expLock", false);
    this.whiteBalanceLock = settings.getBoolean("awbLock", false);
    this.frameIntervalMs = settings.getInt("frameInterval", 1000);
    this.frameIntervalIndex = settings.getInt("frameItem", 3);
    this.maxDurationMs = settings.getInt("maxDur", 0);
    this.durationIndex = settings.getInt("durItem", 0);
    this.frameInfo = settings.getString("frameInfo", " 1 sec");
    this.durationInfo = settings.getString("durInfo", " Infinite");
    this.recordingInfo = settings.getString("recInfo", " Infinite");
    this.speedInfo = settings.getString("realtimeInfo", "init");
    this.delayMs = settings.getInt("delay", 0);
    this.delayIndex = settings.getInt("delayItem", 0);
    this.exposureIndex = settings.getInt("expItem", 2);
    this.customBitrate = settings.getInt("customBitrate", 0);
    this.bitrateSet = settings.getBoolean("setBitrate", false);
    this.vidItemIndex = settings.getInt("vidItem", 0);
    // Loads the camcorder profile for the stored resolution; on failure the -1 marker makes
    // onCreate show a toast and finish.
    if (!selectProfileQuality(this.vidItemIndex)) {
      this.vidItemIndex = -1;
    }
    // Without a user bitrate, UHD mode still gets its own bitrate.
    if (!this.bitrateSet) {
      applyUhdBitrate();
    }
    // With no profile loaded playbackFps stays unset, but onCreate then finishes anyway because
    // vidItemIndex is -1.
    if (this.camcorderProfile != null) {
      this.playbackFps = settings.getInt("playback", this.camcorderProfile.videoFrameRate);
    }
    this.playbackIndex = settings.getInt("playbackItem", 0);
    this.videoRotation = settings.getInt("vidRot", 0);
    // The condition holds only when the stored version is "init", meaning savePrefs has never run
    // or the prefs were cleared; then the intro shows and the storage path starts at the public
    // DCIM folder.
    if (!this.appVersion.equals("3.8") && this.appVersion.equals("init")) {
      showIntroDialog();
      this.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
    }
  }

  /**
   * Writes the per-camera settings under the same keys loadSettings reads; apply stores them in
   * the background.
   */
  private void saveSettings() {
    SharedPreferences.Editor editor = getSharedPreferences(Build.VERSION.RELEASE + cameraId, MODE_PRIVATE).edit();
    // A failure to flatten only drops the camera parameter string; the other values are still
    // written.
    try {
      editor.putString("mParamString", this.cameraParams.flatten());
    } catch (Exception e) {
    }
    editor.putInt("vidItem", this.vidItemIndex);
    editor.putInt("playback", this.playbackFps);
    editor.putInt("playbackItem", this.playbackIndex);
    editor.putInt("vidRot", this.videoRotation);
    editor.putInt("customBitrate", this.customBitrate);
    editor.putBoolean("setBitrate", this.bitrateSet);
    editor.putInt("frameInterval", this.frameIntervalMs);
    editor.putInt("frameItem", this.frameIntervalIndex);
    editor.putInt("maxDur", this.maxDurationMs);
    editor.putInt("durItem", this.durationIndex);
    editor.putString("frameInfo", this.frameInfo);
    editor.putString("durInfo", this.durationInfo);
    editor.putString("recInfo", this.recordingInfo);
    editor.putString("realtimeInfo", this.speedInfo);
    editor.putInt("delay", this.delayMs);
    editor.putInt("delayItem", this.delayIndex);
    editor.putInt("expItem", this.exposureIndex);
    editor.putBoolean("expLock", this.exposureLock);
    editor.putBoolean("awbLock", this.whiteBalanceLock);
    editor.apply();
  }

  /**
   * Clears the global file and one per-camera file for each camera index; commit writes
   * synchronously, so a recreate that follows reloads defaults.
   */
  private void clearPrefs() {
    SharedPreferences.Editor editor = getSharedPreferences("timeslape", MODE_PRIVATE).edit();
    editor.clear();
    editor.commit();
    for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
      SharedPreferences.Editor editor2 = getSharedPreferences(Build.VERSION.RELEASE + i, MODE_PRIVATE).edit();
      editor2.clear();
      editor2.commit();
    }
    // Lets the next pause save normally again.
    this.exitRequested = false;
  }

  /**
   * Shows the welcome text once with a single button that only closes the dialog.
   */
  private void showIntroDialog() {
    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    dialog.setTitle("Welcome");
    dialog.setMessage(getString(R.string.welcome_msg));
    dialog.setPositiveButton(17039370, null);
    dialog.setCancelable(true);
    dialog.show();
  }

  /**
   * Adds vendor parameters that carry the profile's video size; the two manufacturer branches use
   * keys that differ only in the separator, and the second applies only in perf mode.
   */
  private void applyDeviceParams() {
    String manuf = Build.MANUFACTURER;
    if (manuf.toLowerCase(Locale.ENGLISH).contains("samsung")) {
      this.cameraParams.set("cam_mode", 1);
      this.cameraParams.set("video-size", this.camcorderProfile.videoFrameWidth + "x" + this.camcorderProfile.videoFrameHeight);
    } else if (manuf.toLowerCase(Locale.ENGLISH).contains("htc") && this.perfMode) {
      this.cameraParams.set("cam-mode", 1);
      this.cameraParams.set("video-size", this.camcorderProfile.videoFrameWidth + "x" + this.camcorderProfile.videoFrameHeight);
    }
    // The recording hint is set here but never cleared; the perf switch clears it through
    // setRecordingHint itself.
    if (this.perfMode) {
      this.cameraParams.setRecordingHint(true);
    }
  }

  /**
   * Picks a preview size for the current profile and pushes the parameters to the camera without
   * restarting the preview; onResume calls it before the preview surface is created.
   */
  private void setupPreviewSize() {
    // Lazily takes the camera's size object the first time; later calls reuse and overwrite it.
    if (this.previewSize == null) {
      this.previewSize = this.cameraParams.getPreviewSize();
    }
    // Without a profile the camera's current preview size is kept as is.
    if (this.camcorderProfile != null) {
      this.previewSize.height = this.camcorderProfile.videoFrameHeight;
      this.previewSize.width = this.camcorderProfile.videoFrameWidth;
      List<Camera.Size> sizes = this.cameraParams.getSupportedPreviewSizes();
      // Sorts preview sizes by area, smallest first
      Collections.sort(sizes, new Comparator<Camera.Size>() {
        @Override
        public int compare(Camera.Size a, Camera.Size b) {
          return compareSizes(a, b);
        }

        public int compareSizes(Camera.Size a, Camera.Size b) {
          return compareArea(a, b);
        }

        public int compareArea(Camera.Size a, Camera.Size b) {
          return (a.width * a.height) - (b.width * b.height);
        }
      });
      // Scans the sorted list up to the entry equal to the profile size and keeps the last one
      // with an aspect ratio within 0.01 of the profile's. Example: profile 1920x1080 and sizes
      // 640x480, 1280x720, 1920x1080: 640x480 gives 1.33 and is skipped, 1280x720 gives 1.78 and
      // is kept, then the scan stops, so the preview becomes 1280x720.
      float targetRatio = (float) this.camcorderProfile.videoFrameWidth / this.camcorderProfile.videoFrameHeight;
      int position = -1;
      int i = 0;
      while (i < sizes.size() && !sizes.get(i).equals(this.previewSize)) {
        float ratio = (float) sizes.get(i).width / sizes.get(i).height;
        position = Math.abs(ratio - targetRatio) < 0.01 ? i : position;
        i++;
      }
      // With no smaller size of matching ratio the preview stays at the profile size; if the
      // profile size is not listed, the scan covers the whole list and the largest matching size
      // wins.
      if (position != -1) {
        this.previewSize = sizes.get(position);
      }
    }
    // Vendor parameters go in first so one setParameters call carries them and the new preview
    // size.
    applyDeviceParams();
    this.cameraParams.setPreviewSize(this.previewSize.width, this.previewSize.height);
    try {
      // The layout is scheduled only after the camera accepted the parameters; a rejected set
      // leaves both the camera and the container unchanged.
      this.camera.setParameters(this.cameraParams);
      schedulePreviewLayout();
    } catch (Exception e) {
    }
  }

  /**
   * Same size choice as setupPreviewSize, but for a running preview: it stops the preview, applies
   * the parameters and starts it again, each step ignoring its own failure.
   */
  private void restartPreview() {
    // Resets zoom before the size change; the zoom index is not carried over to the new preview.
    if (this.cameraParams.isZoomSupported() && this.cameraParams.getZoom() > 0) {
      this.cameraParams.setZoom(0);
    }
    if (this.previewSize == null) {
      this.previewSize = this.cameraParams.getPreviewSize();
    }
    if (this.camcorderProfile != null) {
      this.previewSize.height = this.camcorderProfile.videoFrameHeight;
      this.previewSize.width = this.camcorderProfile.videoFrameWidth;
      List<Camera.Size> sizes = this.cameraParams.getSupportedPreviewSizes();
      // Sorts preview sizes by area, smallest first
      Collections.sort(sizes, new Comparator<Camera.Size>() {
        @Override
        public int compare(Camera.Size a, Camera.Size b) {
          return compareSizes(a, b);
        }

        public int compareSizes(Camera.Size a, Camera.Size b) {
          return compareArea(a, b);
        }

        public int compareArea(Camera.Size a, Camera.Size b) {
          return (a.width * a.height) - (b.width * b.height);
        }
      });
      float targetRatio = (float) this.camcorderProfile.videoFrameWidth / this.camcorderProfile.videoFrameHeight;
      int position = -1;
      int i = 0;
      while (i < sizes.size() && !sizes.get(i).equals(this.previewSize)) {
        float ratio = (float) sizes.get(i).width / sizes.get(i).height;
        position = Math.abs(ratio - targetRatio) < 0.01 ? i : position;
        i++;
      }
      if (position != -1) {
        this.previewSize = sizes.get(position);
      }
    }
    applyDeviceParams();
    this.cameraParams.setPreviewSize(this.previewSize.width, this.previewSize.height);
    // The preview is stopped before the new preview size is applied, as the Camera API expects for
    // size changes.
    try {
      this.camera.stopPreview();
    } catch (Exception e) {
    }
    try {
      this.camera.setParameters(this.cameraParams);
      schedulePreviewLayout();
    } catch (Exception e2) {
    }
    try {
      this.camera.startPreview();
    } catch (Exception e3) {
    }
  }

  /**
   * Posting to the container's queue runs the layout after the views have been measured, so
   * rootView reports its real width and height.
   */
  private void schedulePreviewLayout() {
    if (this.previewSize != null) {
      this.previewContainer.post(this.previewLayoutRunnable);
    }
  }

  /**
   * Pushes cameraParams to the camera; if the camera refuses them, the activity closes with
   * exitRequested set so onPause clears the stored settings rather than saving the rejected
   * parameter string.
   */
  private void applyCameraParams() {
    try {
      this.camera.setParameters(this.cameraParams);
    } catch (Exception e) {
      Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
      this.exitRequested = true;
      finish();
    }
  }

  /**
   * Ends a recording and returns the screen to idle: stop the recorder, cancel the start timers,
   * release the recorder, scan the file, take the camera back, undo locks and notification, stop
   * the frame clock, and finally refresh the thumbnail.
   */
  private void stopRecording() {
    // The thumbnail row and camera switch hidden by beginCapture reappear only on a successful
    // stop.
    try {
      this.mediaRecorder.stop();
      this.thumbLayout.setVisibility(View.VISIBLE);
      this.switchButton.setVisibility(View.VISIBLE);
    } catch (IllegalStateException e) {
      if (this.outputFile != null && this.outputFile.delete()) {
        Toast.makeText(this, "Recording stopped before it could start", Toast.LENGTH_SHORT).show();
        this.recording = false;
      }
      // finish only schedules the close, so the cleanup below still runs.
      finish();
    } catch (RuntimeException e2) {
      if (this.outputFile != null && this.outputFile.delete()) {
        Toast.makeText(this, "Recording stopped too early", Toast.LENGTH_SHORT).show();
        this.recording = false;
      }
      finish();
    } catch (Exception e3) {
      if (this.outputFile != null && this.outputFile.delete()) {
        this.recording = false;
      }
      Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
      finish();
    }

    // Inside the start window the pending timers are cancelled, and if the output file still
    // exists it is deleted as too short and the activity closes.
    if (this.startPending) {
      try {
        this.delayTimer.cancel();
        this.delayTimer.purge();
        this.delayTimer = null;
      } catch (Exception e4) {
      }
      try {
        this.durationTimer.cancel();
        this.durationTimer.purge();
        this.durationTimer = null;
      } catch (Exception e5) {
      }
      if (this.recording && this.outputFile != null && this.outputFile.delete()) {
        Toast.makeText(this, "Error, very few frames captured!", Toast.LENGTH_SHORT).show();
        this.recording = false;
      }
      finish();
    }
    // The recorder must be released before camera.lock can take the camera back.
    releaseRecorder();
    // Only a recording that survived the checks above is passed to the media scanner, which lets
    // updateThumbnail find it in MediaStore.
    if (this.recording) {
      scanFile(this.outputFile);
    }
    try {
      // Reclaims the camera unlocked in prepareRecorder and rereads the parameters the recorder
      // may have changed; exposure and white balance locks set in beginCapture are released here.
      this.camera.lock();
      this.cameraParams = this.camera.getParameters();
      if (this.exposureLock || this.whiteBalanceLock) {
        setCameraLocks(false);
      }
      if (this.ledEnabled) {
        cancelNotification();
      }
    } catch (Exception e6) {
    }
    stopFrameTimer();
    this.recording = false;
    if (this.autoStop) {
      this.lowResourceMonitor.stop();
    }
    this.startButton.setImageResource(R.drawable.start);
    showIdleUi();
    // When paused during a recording, onPause left the camera and wake lock alone, so they are
    // released here instead.
    if (!this.foreground) {
      releaseCamera();
      try {
        this.previewContainer.removeAllViews();
      } catch (Exception e7) {
      }
      if (this.wakeLock.isHeld()) {
        this.wakeLock.release();
      }
    }
    try {
      updateThumbnail();
    } catch (Exception e8) {
    }
  }

  /**
   * Marks the recording as started and switches the UI to recording mode; capture itself begins in
   * beginCapture, directly or after the self-timer.
   */
  private void startRecording() {
    this.recording = true;
    // Counted before capture begins, so even a failed start raises the persisted run count.
    this.runCount++;
    this.startButton.setImageResource(R.drawable.rec);
    // Shows a zero clock, or "Delay" while the self-timer runs.
    if (this.delayMs == 0) {
      this.recTimerText.setText(" 00.00 ");
    } else {
      this.recTimerText.setText(" Delay ");
    }
    showRecordingUi();
    // Keeps the start window open while the self-timer runs, so the button stays blocked.
    this.startPending = true;
    if (this.delayMs == 0) {
      beginCapture();
      return;
    } else {
      // The self timer starts capture on the UI thread after delayMs. The task clears its own
      // reference so stopRecording's cancel becomes a no-op.
      this.delayTimer = new Timer();
      this.delayTimer.schedule(new TimerTask() {
        public void run() {
          runOnUiThread(new Runnable() {
            public void run() {
              beginCapture();
            }
          });
          MainActivity.this.delayTimer.cancel();
          MainActivity.this.delayTimer.purge();
          MainActivity.this.delayTimer = null;
        }
      }, this.delayMs);
    }
  }

  /**
   * Starts the prepared recorder and then the helpers that depend on it; on failure the output
   * file is deleted and the activity closes.
   */
  private void beginCapture() {
    try {
      // The thumbnail row and camera switch are hidden for the whole recording.
      this.thumbLayout.setVisibility(View.INVISIBLE);
      this.switchButton.setVisibility(View.INVISIBLE);
      this.mediaRecorder.start();
    } catch (Exception e) {
      this.exitRequested = true;
      if (this.outputFile != null) {
        this.outputFile.delete();
      }
      this.recording = false;
      Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
      stopRecording();
      finish();
    }
    // Stops here after a failed start so no timer, lock or notification is set up.
    if (!this.recording) {
      return;
    }
    try {
      // The frame clock starts first; exposure and white balance locks follow, then one autofocus
      // pass, the notification light and the resource monitor.
      startFrameTimer();
      if (this.exposureLock || this.whiteBalanceLock) {
        setCameraLocks(true);
      }
      triggerAutoFocus();
      if (this.ledEnabled) {
        startLedBlink();
      }
      if (this.autoStop) {
        this.lowResourceMonitor.start();
      }
    } catch (Exception e2) {
    }
  }

  /**
   * Starts the on-screen clock: the first tick runs at once and then one per frame interval, each
   * tick posting timerUpdater to the UI thread.
   */
  private void startFrameTimer() {
    this.frameTimer = new Timer();
    this.elapsedMs = 0;
    // Each captured frame adds one output frame of playback time. Example: 30 fps gives 1000 / 30
    // = 33 ms per frame, and 24 fps gives 41 ms.
    this.frameStepMs = 1000 / this.playbackFps;
    // Timer rejects a period of zero or less, which is why the interval dialogs never store 0.
    this.frameTimer.scheduleAtFixedRate(new TimerTask() {
      public void run() {
        runOnUiThread(timerUpdater);
        // The shutter sound plays only for intervals of one second or more; soundPool exists only
        // while soundOn is true.
        if (soundOn && frameIntervalMs >= 1000) {
          soundPool.play(shutterSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
        }
      }
    }, 0, this.frameIntervalMs);
  }

  /**
   * Cancels and drops the frame timer; the catch covers a timer that was never started.
   */
  private void stopFrameTimer() {
    try {
      this.frameTimer.cancel();
      this.frameTimer.purge();
      this.frameTimer = null;
    } catch (Exception e) {
    }
    this.elapsedMs = 0;
  }

  /**
   * Disables the start button after every start or stop tap and re-enables it from a timer thread.
   */
  private void blockStartButton() {
    this.startPending = true;
    this.startButton.setClickable(false);
    // Delay example: self-timer 2000 ms and interval 1000 ms after a start gives 2000 + 1000 + 300
    // = 3300 ms; after a stop, recording is false and the delay is 300 ms.
    this.durationTimer = new Timer();
    // Re-enables the start button after the self timer and the first frame interval have passed
    this.durationTimer.schedule(new TimerTask() {
      public void run() {
        if (durationTimer != null) {
          durationTimer.cancel();
          durationTimer.purge();
        }
        durationTimer = null;
        startPending = false;
        startButton.setClickable(true);
      }
    }, (recording ? this.delayMs + this.frameIntervalMs : 0) + 300);
  }

  /**
   * Posts notification id 1 with a red light blinking one second on and one second off;
   * cancelNotification removes the same id.
   */
  private void startLedBlink() {
    Notification.Builder notification = new Notification.Builder(this);
    notification.setSmallIcon(R.drawable.rec);
    notification.setContentTitle(getString(R.string.app_name));
    notification.setContentText("Recording");
    notification.setLights(Color.RED, 1000, 1000);
    this.notificationManager.notify(1, notification.build());
  }

  private void cancelNotification() {
    this.notificationManager.cancel(1);
  }

  /**
   * Hides the setup buttons and shows the clock; the progress bar appears only when a video length
   * limit exists.
   */
  private void showRecordingUi() {
    this.leftButtonLayout.setVisibility(View.GONE);
    this.settingsButton.setVisibility(View.GONE);
    this.recTimerText.setVisibility(View.VISIBLE);
    if (this.maxDurationMs > 0) {
      this.progressBar.setProgress(0);
      // One progress step per output frame. Example: 10,000 ms at 30 fps gives 10 * 30 = 300
      // steps, and timerUpdater adds one per tick.
      this.progressBar.setMax((this.maxDurationMs / 1000) * this.playbackFps);
      this.progressBar.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Reverses showRecordingUi.
   */
  private void showIdleUi() {
    this.recTimerText.setVisibility(View.INVISIBLE);
    if (this.maxDurationMs > 0) {
      this.progressBar.setVisibility(View.INVISIBLE);
    }
    this.leftButtonLayout.setVisibility(View.VISIBLE);
    this.settingsButton.setVisibility(View.VISIBLE);
  }

  /**
   * Builds the camera options dialog; each option button is hidden when the camera cannot vary
   * that setting.
   */
  private void showCameraOptions() {
    View optionsView = getLayoutInflater().inflate(R.layout.camview, null);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(optionsView);
    builder.setPositiveButton("Wizard", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.this.showRecordDurationDialog(-1, -1);
      }
    });
    builder.setNegativeButton(17039370, null);
    builder.setCancelable(true);
    // Reopens the self-timer dialog that matches the current choice, the custom one for index 4.
    optionsView.findViewById(R.id.button_delay).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (delayIndex == 4) {
          showCustomSelfTimerDialog();
        } else {
          showSelfTimerDialog();
        }
      }
    });
    ImageButton focusMode = optionsView.findViewById(R.id.button_focus);
    // A single focus mode leaves nothing to choose.
    if (this.cameraParams.getSupportedFocusModes().size() <= 1) {
      focusMode.setVisibility(View.GONE);
    } else {
      focusMode.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          showFocusModeDialog();
        }
      });
    }
    ImageButton wb = optionsView.findViewById(R.id.button_white);
    if (this.cameraParams.getWhiteBalance() == null) {
      wb.setVisibility(View.GONE);
    } else {

      wb.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          showWhiteBalanceDialog();
        }
      });
    }
    ImageButton effect = optionsView.findViewById(R.id.button_color);
    if (this.cameraParams.getSupportedColorEffects() == null || this.cameraParams.getSupportedColorEffects().size() <= 1) {
      effect.setVisibility(View.GONE);
    } else {
      effect.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          showColorEffectDialog();
        }
      });
    }
    ImageButton exposure = optionsView.findViewById(R.id.button_exp);
    // A compensation range of 0..0 means exposure cannot be adjusted.
    if (this.cameraParams.getMaxExposureCompensation() == 0 && this.cameraParams.getMinExposureCompensation() == 0) {
      exposure.setVisibility(View.GONE);
    } else {
      exposure.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          showExposureDialog();
        }
      });
    }
    builder.show();
  }

  /**
   * Shows a micro thumbnail of the newest file in the output folder, or the play icon when no
   * file, no MediaStore row or no path is found.
   */
  public void updateThumbnail() {
    try {
      // getLatestVideoFile returns null for an empty folder; the resulting exception lands in the
      // outer catch, which shows the play icon.
      Uri uri = getVideoUri(getLatestVideoFile().toString());
      if (uri != null) {
        String path = PathUtil.getPath(getApplicationContext(), uri);
        Log.i("Image File Path", "" + path);
        // The path helper's text can contain "null" when the lookup failed; that case also falls
        // back to the play icon.
        if (path.contains("null")) {
          this.lastVideoThumb.setVisibility(View.GONE);
          this.playButton.setVisibility(View.VISIBLE);
          return;
        }
        try {
          Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
          this.lastVideoThumb.setImageBitmap(thumb);
          this.lastVideoThumb.setVisibility(View.VISIBLE);
          this.playButton.setVisibility(View.GONE);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        this.lastVideoThumb.setVisibility(View.GONE);
        this.playButton.setVisibility(View.VISIBLE);
      }
    } catch (Exception e) {
      // Any failure in the lookup shows the play icon instead of a thumbnail.
      this.lastVideoThumb.setVisibility(View.GONE);
      this.playButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Opens the newest file in the output folder in an external video player; a missing player or an
   * empty folder only shows a toast.
   */
  private void playLastVideo() {
    File file = getLatestVideoFile();
    if (file != null) {
      Intent playVideo = new Intent("android.intent.action.VIEW");
      playVideo.setDataAndType(getVideoUri(file.toString()), "video/*");
      try {
        startActivity(playVideo);
        return;
      } catch (Exception e) {
        Toast.makeText(this, "Video player not found.\nPlease install a video player!", Toast.LENGTH_SHORT).show();
        return;
      }
    }
    Toast.makeText(this, "Plays most recent timeslape recording.\nFolder is empty!", Toast.LENGTH_SHORT).show();
  }

  /**
   * First wizard step: asks how long to record; -1 arguments reset to one minute, shown as item 0,
   * while the Back paths from the second step pass the previous choice back in.
   */
  private void showRecordDurationDialog(int value, int index) {
    if (value == -1 || index == -1) {
      this.recDurationValue = 60;
      this.recDurationIndex = 0;
    } else {
      this.recDurationValue = value;
      this.recDurationIndex = index;
    }
    CharSequence[] durationDialogItems = {"1 minute", "5 minutes", "10 minutes", "30 minutes", "1 hour", "2 hours", "6 hours", "12 hours", "1 day", "3 days"};
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Recording Duration");
    // Picking an item computes the length in seconds and opens the second step at once.
    builder.setSingleChoiceItems(durationDialogItems, this.recDurationIndex, new RecordDurationListener(this));
    builder.setNegativeButton(17039360, null);
    // Next opens the second step with the current values, one minute by default.
    builder.setPositiveButton("Next", new DurationConfirmListener(this));
    builder.setCancelable(true);
    builder.show();
  }

  /**
   * Keeps the scroll hint views of a dialog layout in step with its scroll position; the flag bits
   * 1 and 2 choose whether the up and down hints are kept.
   */
  private static void configureScrollIndicators(ViewGroup rootView, NestedScrollView scrollView, int indicators, int indicatorMask) {
    View upIndicator = rootView.findViewById(R.id.scrollIndicatorUp);
    View downIndicator = rootView.findViewById(R.id.scrollIndicatorDown);
    // From API 23 both hint views are removed.
    if (Build.VERSION.SDK_INT >= 23) {
      if (upIndicator != null) {
        rootView.removeView(upIndicator);
      }
      if (downIndicator != null) {
        rootView.removeView(downIndicator);
      }
    } else {
      // A hint whose flag bit is clear is removed and dropped from the listener below.
      if (upIndicator != null && (indicators & 1) == 0) {
        rootView.removeView(upIndicator);
        upIndicator = null;
      }
      if (downIndicator != null && (indicators & 2) == 0) {
        rootView.removeView(downIndicator);
        downIndicator = null;
      }
      // The kept hints update on every scroll and once after layout; without a scroll view they
      // are removed.
      if (upIndicator != null || downIndicator != null) {
        if (scrollView != null) {
          final View keptUp = upIndicator;
          final View keptDown = downIndicator;
          scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
              MainActivity.onScrollIndicatorsChanged(scrollView, keptUp, keptDown);
            }
          });
          scrollView.post(new Runnable() {
            @Override
            public void run() {
              MainActivity.onScrollIndicatorsChanged(scrollView, keptUp, keptDown);
            }
          });
        } else {
          if (upIndicator != null) {
            rootView.removeView(upIndicator);
          }
          if (downIndicator != null) {
            rootView.removeView(downIndicator);
          }
        }
      }
    }
  }

  /**
   * Asks the media scanner to index the file, which gives queryVideoId a MediaStore row to find.
   */
  private void scanFile(File file) {
    Uri fileUri = Uri.fromFile(file);
    Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
    scanIntent.setData(fileUri);
    sendBroadcast(scanIntent);
  }

  private void showToast(String msg) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
  }

  /**
   * Main settings dialog; each switch writes its field immediately, and onPause persists those
   * fields through savePrefs.
   */
  private void showSettingsDialog() {
    View settingsView = getLayoutInflater().inflate(R.layout.settings, null);
    // Flag 3 keeps both scroll hints.
    configureScrollIndicators((ViewGroup) settingsView, settingsView.findViewById(R.id.scrollView), 3, 3);
    Switch notifSwitch = settingsView.findViewById(R.id.ignore_switch);
    notifSwitch.setChecked(this.ignoreNotifications);
    notifSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
          ignoreNotifications = true;
        } else {
          ignoreNotifications = false;
        }
      }
    });
    Switch audioSwitch = settingsView.findViewById(R.id.sound_switch);
    audioSwitch.setChecked(this.soundOn);
    // Turning sound on creates a one-stream SoundPool and loads the shutter sound; turning it off
    // releases and drops the pool.
    audioSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
          soundOn = true;
          showNotice("Shutter sound on for intervals greater than 1 second");
        } else {
          soundOn = false;
          showNotice("Shutter sound off, only start & stop will be played");
        }
        if (soundOn) {
          soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
          shutterSoundId = soundPool.load(MainActivity.this, R.raw.capture, 1);
          return;
        }
        if (soundPool != null) {
          soundPool.release();
        }
        soundPool = null;
      }
    });
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(settingsView);
    builder.setTitle("Settings");
    // Options closes this dialog and opens the second settings page, whose Back button reopens
    // this one.
    builder.setNeutralButton("Options", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.this.showOtherSettingsDialog();
      }
    });
    builder.setPositiveButton(17039370, null);
    builder.setCancelable(true);
    settingsView.findViewById(R.id.more_apps_button).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        openDeveloperPage();
      }
    });
    settingsView.findViewById(R.id.reset_button).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        confirmReset();
      }
    });
    builder.show();
  }

  /**
   * Second settings page for preview and recording options; like the first page its switches write
   * fields at once.
   */
  private void showOtherSettingsDialog() {
    View settingsView = getLayoutInflater().inflate(R.layout.settings_other, null);
    // Flag 2 keeps only the down scroll hint.
    configureScrollIndicators((ViewGroup) settingsView, settingsView.findViewById(R.id.scrollView), 2, 2);
    Switch perfSwitch = settingsView.findViewById(R.id.perf_switch);
    perfSwitch.setChecked(this.perfMode);
    perfSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
          perfMode = true;
        } else {
          perfMode = false;
        }
        // The preview is restarted so the recording hint and perf-mode vendor parameters take
        // effect at once.
        cameraParams.setRecordingHint(perfMode);
        restartPreview();
      }
    });
    Switch infoSwitch = settingsView.findViewById(R.id.info_switch);
    infoSwitch.setChecked(showInfo);
    // Turning info on rebuilds the info text first so it is current when shown.
    infoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
          showInfo = true;
          refreshInfoText();
          infoView.setVisibility(View.VISIBLE);
        } else {
          showInfo = false;
          infoView.setVisibility(View.GONE);
        }
      }
    });
    Switch ledSwitch = settingsView.findViewById(R.id.led_switch);
    ledSwitch.setChecked(this.ledEnabled);
    ledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
          ledEnabled = true;
          showNotice("Notification light on during sleep mode");
        } else {
          ledEnabled = false;
        }
        // The notification light choice also decides whether the keyguard is dismissed, so the
        // window flags are reapplied.
        updateWindowFlags();
      }
    });
    Switch flashSwitch = settingsView.findViewById(R.id.flash_switch);
    // The torch switch appears only when the camera supports torch mode; it reflects and changes
    // the live flash mode.
    if (hasFlash()) {
      if (this.cameraParams.getFlashMode().equals("torch")) {
        flashSwitch.setChecked(true);
      } else {
        flashSwitch.setChecked(false);
      }
      flashSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          if (isChecked) {
            cameraParams.setFlashMode("torch");
          } else {
            cameraParams.setFlashMode("off");
          }
          applyCameraParams();
        }
      });
    } else {
      flashSwitch.setVisibility(View.GONE);
    }
    Switch stopSwitch = settingsView.findViewById(R.id.autoStop_switch);
    stopSwitch.setChecked(this.autoStop);
    stopSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Controls only the ResourceMonitor used during the next capture.
        autoStop = isChecked;
        if (isChecked) {
          showNotice("Recording will stop in case of low battery or storage.");
        } else {
          showToast("Keep it ON to prevent recording in low resources & avoid losing video.");
        }
      }
    });
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(settingsView);
    builder.setNeutralButton("Back", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.this.showSettingsDialog();
      }
    });
    builder.setPositiveButton(17039370, null);
    builder.setCancelable(true);
    settingsView.findViewById(R.id.storagedir_button).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        showStorageDirDialog();
        // The storage dialog still opens; the notice is shown only on API 19 and later.
        if (Build.VERSION.SDK_INT >= 19) {
          showNotice("Caution: Android 4.4+ does not allow apps to write to external SD card");
        }
      }
    });
    settingsView.findViewById(R.id.framerate_button).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        showFrameRateDialog();
      }
    });
    TextView zoom = settingsView.findViewById(R.id.zoomview_button);
    // Opening zoom from here sets zooming, so the preview's multi-touch handler stays quiet until
    // the one-second timer in showZoomDialog clears it.
    if (this.cameraParams.isZoomSupported()) {
      zoom.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          showNotice("Simply multi-touch on preview to zoom");
          zooming = true;
          showZoomDialog();
        }
      });
    } else {
      zoom.setVisibility(View.GONE);
    }
    builder.show();
  }

  /**
   * Torch mode is the only flash mode this activity turns on, so only its support counts.
   */
  private boolean hasFlash() {
    return this.cameraParams.getSupportedFlashModes() != null && this.cameraParams.getSupportedFlashModes().contains("torch");
  }

  /**
   * Asks before resetting; confirming calls resetAppData.
   */
  private void confirmReset() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage("Are you sure you want to reset app data?\nAll videos will remain safe.\n");
    builder.setTitle("Reset App");
    builder.setNegativeButton(17039360, null);
    builder.setPositiveButton(17039379, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.this.resetAppData();
      }
    });
    builder.setCancelable(true);
    builder.show();
  }

  /**
   * Releases the hardware, sets exitRequested so the onPause run by recreate clears every
   * preference file, and recreates with defaults.
   */
  private void resetAppData() {
    releaseRecorder();
    releaseCamera();
    this.exitRequested = true;
    recreate();
  }

  /**
   * Releases the camera and drops the preview view bound to it; a null camera makes this a no-op,
   * so repeated calls are harmless.
   */
  private void releaseCamera() {
    if (this.camera != null) {
      this.camera.release();
      this.camera = null;
      try {
        this.previewContainer.removeAllViews();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Builds and prepares a MediaRecorder in the order MediaRecorder requires: camera, video source,
   * format and encoder, limits, output file, orientation, prepare. Returns true only when prepare
   * succeeded; each failure path releases the recorder.
   */
  private boolean prepareRecorder() {
    boolean ready = false;
    this.mediaRecorder = new MediaRecorder();
    this.mediaRecorder.setPreviewDisplay(this.cameraPreview.getHolder().getSurface());
    try {
      // The camera must be unlocked before the recorder can use it; stopRecording locks it again.
      this.camera.unlock();
      this.mediaRecorder.setCamera(this.camera);
      this.mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
      // The profile is applied as a whole unless the frame rate, bitrate, UHD size or the override
      // flag needs manual setup.
      if (this.playbackIndex != 0 || this.bitrateSet || this.uhd4k || this.profileOverride) {
        configureRecorder(this.mediaRecorder);
      } else {
        this.mediaRecorder.setProfile(this.camcorderProfile);
      }
      // A value of 0 disables the limit in MediaRecorder, matching the infinite setting.
      this.mediaRecorder.setMaxDuration(this.maxDurationMs);
      // Capture rate in frames per second is 1030 divided by the interval. Example: 1000 ms gives
      // 1.03, and 5000 ms gives 0.206.
      this.mediaRecorder.setCaptureRate(1030.0d / this.frameIntervalMs);
      // Creates the folder if needed; a null result means the folder could not be made.
      this.outputFile = createOutputFile();
      if (this.outputFile == null) {
        showToast("Error in creating new file, make sure storage is available!");
        releaseRecorder();
      } else {
        this.mediaRecorder.setOutputFile(this.outputFile.toString());
        // With no preview rotation only the user rotation applies. Example: preview 90 and
        // rotation 270 give (90 + 270) % 360 = 0.
        if (this.previewOrientation == 0) {
          this.mediaRecorder.setOrientationHint(this.videoRotation);
        } else {
          this.mediaRecorder.setOrientationHint((this.previewOrientation + this.videoRotation) % 360);
        }
        try {
          // Listeners are attached after prepare; prepare failures release the recorder and return
          // false.
          this.mediaRecorder.prepare();
          this.mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
              // Reaching the limit set by setMaxDuration is reported as "Maximum duration reached".
              // Any other info code also stops the recording.
              if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                // Reaching the limit set by setMaxDuration ends the recording and may show an ad.
                Toast.makeText(MainActivity.this, "Maximum duration reached", Toast.LENGTH_SHORT).show();
                stopRecording();
                maybeShowAd();
              } else {
                stopRecording();
              }
            }
          });
          // A recorder error stops any recording, frees recorder and camera, clears notifications
          // and closes the activity.
          this.mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            public void onError(MediaRecorder mediaRecorder, int what, int extra) {
              Toast.makeText(MainActivity.this, "Error!", Toast.LENGTH_SHORT).show();
              if (recording) {
                stopRecording();
              }
              releaseRecorder();
              releaseCamera();
              notificationManager.cancelAll();
              finish();
            }
          });
          ready = true;
        } catch (IllegalStateException | IOException e) {
          releaseRecorder();
        }
      }
    } catch (Exception e2) {
      // Reached when unlocking or configuring fails, for example if the camera is in use.
      Toast.makeText(this, "Restart camera", Toast.LENGTH_SHORT).show();
      releaseRecorder();
    }
    return ready;
  }

  /**
   * Reset before release, then the field is dropped so later calls are no-ops.
   */
  private void releaseRecorder() {
    if (this.mediaRecorder != null) {
      this.mediaRecorder.reset();
      this.mediaRecorder.release();
      this.mediaRecorder = null;
    }
  }

  /**
   * Returns a new timestamped .mp4 path inside the "Timeslape Camera" subfolder of DCIM or of the
   * custom directory, or null if that folder cannot be created.
   */
  private File createOutputFile() {
    File storageDir;
    if (!this.customDirOn) {
      storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Timeslape Camera");
    } else {
      storageDir = new File(this.storageDir + File.separator + "Timeslape Camera");
    }
    if (storageDir.exists() || storageDir.mkdirs()) {
      // Names use second resolution, for example VID_20240131_235959.mp4, so they sort by start
      // time.
      return new File(storageDir.getPath() + File.separator + "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4");
    }
    return null;
  }

  /**
   * Lets the user choose the default or custom output folder; the choice only sets customDirOn,
   * and Edit opens the folder browser at the current custom path.
   */
  private void showStorageDirDialog() {
    View storageView = getLayoutInflater().inflate(R.layout.customdir, null);
    RadioButton defaultButton = storageView.findViewById(R.id.defaultdir_button);
    TextView defaultPath = storageView.findViewById(R.id.defaultdir_path);
    RadioButton customButton = storageView.findViewById(R.id.customdir_button);
    TextView customPath = storageView.findViewById(R.id.customdir_path);
    // Each radio button keeps the other in the opposite state, so exactly one stays checked and
    // customDirOn follows the custom one.
    defaultButton.setChecked(this.customDirOn ? false : true);
    customButton.setChecked(this.customDirOn);
    defaultPath.setText(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + File.separator + "Timeslape Camera");
    customPath.setText(this.storageDir + File.separator + "Timeslape Camera");
    defaultButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
          customDirOn = false;
          if (customButton.isChecked()) {
            customButton.setChecked(false);
          }
        } else {
          customDirOn = true;
          if (!customButton.isChecked()) {
            customButton.setChecked(true);
          }
        }
      }
    });
    customButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
          customDirOn = true;
          if (defaultButton.isChecked()) {
            defaultButton.setChecked(false);
          }
        } else {
          customDirOn = false;
          if (!defaultButton.isChecked()) {
            defaultButton.setChecked(true);
          }
        }
      }
    });
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Storage Directory");
    builder.setView(storageView);
    builder.setPositiveButton(17039370, null);
    builder.setNegativeButton("Edit Custom Path", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        browseDirectory(storageDir);
      }
    });
    builder.setCancelable(true);
    builder.show();
  }

  /**
   * Resolution dialog; selecting a supported quality loads its profile and restarts the preview
   * only when the choice changed.
   */
  private void showResolutionDialog() {
    final CharSequence[] items = {"Recommended", "FHD 1080p", "HD 720p", "SD 480p", "LD 144p"};
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Video Resolution");
    builder.setSingleChoiceItems(items, this.vidItemIndex, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        // selectProfileQuality loads the profile as a side effect, so even an unchanged choice
        // reloads it.
        if (selectProfileQuality(i)) {
          dialogInterface.dismiss();
          // A new resolution drops any custom bitrate; applyUhdBitrate sets one again only in UHD
          // mode.
          bitrateSet = false;
          applyUhdBitrate();
          if (vidItemIndex != i) {
            vidItemIndex = i;
            // With the default frame rate, playbackFps follows the new profile's rate and the info
            // text is rebuilt.
            if (playbackIndex == 0 && playbackFps != camcorderProfile.videoFrameRate) {
              playbackFps = camcorderProfile.videoFrameRate;
              refreshInfoText();
            }
            restartPreview();
          }
          if (uhd4k) {
            showToast("Video resolution : 3840 x 2160\nFrame rate : " + playbackFps + " fps");
            return;
          } else {
            showToast("Video resolution : " + camcorderProfile.videoFrameWidth + " x " + camcorderProfile.videoFrameHeight + "\nFrame rate : " + playbackFps + " fps");
            return;
          }
        }
        // An unsupported quality leaves the dialog open with the previous profile still loaded.
        Toast.makeText(MainActivity.this, items[i] + " is not supported by your device", Toast.LENGTH_SHORT).show();
      }
    });
    builder.setPositiveButton(17039370, null);
    builder.setNegativeButton("Bitrate", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        showBitrateDialog();
      }
    });
    builder.setNeutralButton("Rotation", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        showRotationDialog();
      }
    });
    builder.setCancelable(true);
    builder.show();
  }

  /**
   * In UHD mode sets a custom bitrate computed by BitrateUtil for 2160 lines.
   */
  private void applyUhdBitrate() {
    if (this.camcorderProfile != null && this.uhd4k) {
      this.bitrateSet = true;
      this.customBitrate = BitrateUtil.bitrateFor(2160);
    }
  }

  /**
   * Edits the bitrate in units of 1024 bits per second. Example: entering 12000 stores 12000 *
   * 1024 = 12,288,000 bits per second.
   */
  private void showBitrateDialog() {
    View bitrateView = getLayoutInflater().inflate(R.layout.bitrate, null);
    EditText et = bitrateView.findViewById(R.id.bitrateEdit);
    // Shows the custom value if set, otherwise the profile's own bitrate.
    if (this.bitrateSet) {
      et.setText("" + this.customBitrate / 1024);
    } else if (this.camcorderProfile != null) {
      et.setText("" + this.camcorderProfile.videoBitRate / 1024);
    }
    if (this.camcorderProfile != null) {
      // The hint comes from BitrateUtil for the profile's frame height, or for 2160 in UHD mode.
      et.setHint("" + (this.uhd4k ? BitrateUtil.hintFor(2160) : BitrateUtil.hintFor(this.camcorderProfile.videoFrameHeight)));
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(bitrateView);
    builder.setTitle("Video Bitrate");
    builder.setPositiveButton(17039370, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        // An empty field keeps the bitrate. configureRecorder uses a set one.
        if (et.getText().length() > 0) {
          customBitrate = Integer.parseInt(et.getText().toString()) * 1024;
          bitrateSet = true;
        }
      }
    });
    builder.setNegativeButton(17039360, null);
    builder.show();
  }

  /**
   * Frame-rate dialog; item 0 uses the profile's rate, the others fixed rates, and any non-zero
   * choice routes the recorder through configureRecorder.
   */
  private void showFrameRateDialog() {
    final CharSequence[] items = {"Default (Recommended)", "24 fps", "25 fps", "30 fps"};
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Video Frame Rate");
    builder.setSingleChoiceItems(items, this.playbackIndex, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
        case 0:
          playbackFps = camcorderProfile.videoFrameRate;
          break;
        case 1:
          playbackFps = 24;
          break;
        case 2:
          playbackFps = 25;
          break;
        case 3:
          playbackFps = 30;
          break;
        }
        // The info text depends on playbackFps, so it is rebuilt when the choice changes.
        if (playbackIndex != i) {
          playbackIndex = i;
          refreshInfoText();
        }
        Toast.makeText(MainActivity.this, "Video resolution : " + camcorderProfile.videoFrameWidth + " x " + camcorderProfile.videoFrameHeight + "\nFrame rate : " + playbackFps + " fps", Toast.LENGTH_SHORT).show();
        dialogInterface.dismiss();
      }
    });
    builder.setPositiveButton(17039370, null);
    builder.setCancelable(true);
    builder.show();
  }

  /**
   * Rotation dialog; the list position is derived from videoRotation and a pick stores the
   * matching degree value.
   */
  private void showRotationDialog() {
    int selection = 2;
    CharSequence[] items = {"Landscape (Default)", "Portrait", "Reverse Landscape", "Reverse Portrait"};
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Video Rotation");
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, cameraInfo);
    // The front-facing branch swaps the rotations used for Portrait and Reverse Portrait (270 and
    // 90) compared with the other branch. The initial selection of 2 stands for 180, which needs
    // no case.
    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      switch (videoRotation) {
        case 90:
          selection = 3;
          break;
        case 180:
          break;
        case 270:
          selection = 1;
          break;
        default:
          selection = 0;
          break;
      }
      builder.setSingleChoiceItems(items, selection, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialogInterface, int itemNo) {
          switch (itemNo) {
          case 0:
            videoRotation = 0;
            break;
          case 1:
            videoRotation = 270;
            break;
          case 2:
            videoRotation = 180;
            break;
          case 3:
            videoRotation = 90;
            break;
          default:
            videoRotation = 0;
            break;
          }
          dialogInterface.dismiss();
        }
      });
    } else {
      switch (videoRotation) {
        case 90:
          selection = 1;
          break;
        case 180:
          break;
        case 270:
          selection = 3;
          break;
        default:
          selection = 0;
          break;
      }
      builder.setSingleChoiceItems(items, selection, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialogInterface, int itemNo) {
          switch (itemNo) {
          case 0:
            videoRotation = 0;
            break;
          case 1:
            videoRotation = 90;
            break;
          case 2:
            videoRotation = 180;
            break;
          case 3:
            videoRotation = 270;
            break;
          default:
            videoRotation = 0;
            break;
          }
          dialogInterface.dismiss();
        }
      });
    }
    builder.setPositiveButton(17039370, null);
    builder.setCancelable(true);
    builder.show();
  }

  /**
   * Builds frameInfo from the interval in hours, minutes, seconds and tenths, leaving out zero
   * units. Example: 90,500 ms gives " 1 min 30.5 sec"; 3,725,000 ms gives " 1 h 2 min 5 sec".
   */
  private void formatIntervalText() {
    String text = new String();
    // Only whole tenths are shown; hundredths and single milliseconds are dropped.
    int tenths = (frameIntervalMs % 1000) / 100;
    int seconds = frameIntervalMs / 1000;
    int minutes = seconds / 60;
    int hours = minutes / 60;
    minutes %= 60;
    seconds %= 60;
    if (hours > 0) {
      if (hours == 1) {
        text = text.concat(" " + hours + " h");
      } else {
        text = text.concat(" " + hours + " h");
      }
    }
    if (minutes > 0) {
      if (minutes == 1) {
        text = text.concat(" " + minutes + " min");
      } else {
        text = text.concat(" " + minutes + " min");
      }
    }
    // A fractional part prints as a decimal after the seconds, so 1500 ms gives " 1.5 sec".
    if (seconds > 0 || tenths > 0) {
      text = text.concat(" " + seconds);
      if (tenths == 0) {
        if (seconds <= 1) {
          text = text.concat(" sec");
        } else {
          text = text.concat(" sec");
        }
      } else if (seconds <= 1) {
        text = text.concat("." + tenths + " sec");
      } else {
        text = text.concat("." + tenths + " sec");
      }
    }
    this.frameInfo = text;
  }

  /**
   * Builds durationInfo from maxDurationMs in hours, minutes and seconds, skipping zero units.
   * Example: 90,000 ms gives " 1 min 30 sec". refreshInfoText calls it only for a non-zero limit.
   */
  private void formatDurationText() {
    String text = new String();
    int seconds = this.maxDurationMs / 1000;
    int minutes = seconds / 60;
    int hours = minutes / 60;
    minutes %= 60;
    seconds %= 60;
    if (hours > 0) {
      if (hours == 1) {
        text = text.concat(" " + hours + " h");
      } else {
        text = text.concat(" " + hours + " h");
      }
    }
    if (minutes > 0) {
      if (minutes == 1) {
        text = text.concat(" " + minutes + " min");
      } else {
        text = text.concat(" " + minutes + " min");
      }
    }
    if (seconds > 0) {
      if (seconds <= 1) {
        text = text.concat(" " + seconds + " sec");
      } else {
        text = text.concat(" " + seconds + " sec");
      }
    }
    this.durationInfo = text;
  }

  /**
   * Builds recordingInfo, the wall-clock time needed to fill the video: frames needed times the
   * interval, shown as at most two units.
   */
  private void formatRecordingText() {
    // Computed in long because the product overflows int. Example: 30 fps, 3600 s and 60,000 ms
    // give 6,480,000,000 ms; 30 fps, 10 s and 1000 ms give 300,000 ms, shown as " 5 min".
    long requiredMs = (long) this.playbackFps * (this.maxDurationMs / 1000) * this.frameIntervalMs;
    Long requiredSec = requiredMs / 1000;
    String recText = new String(" ");
    Long minutes = requiredSec / 60;
    Long hours = minutes / 60;
    Long days = hours / 24;
    Long hoursOfDay = hours % 24;
    Long minutesOfHour = minutes % 60;
    Long seconds = requiredSec % 60;
    // Only the largest unit and the one below it appear: days and hours, hours and minutes,
    // minutes and seconds, or seconds alone.
    if (days > 0) {
      if (days == 1) {
        recText = recText.concat(days + " day");
      } else {
        recText = recText.concat(days + " days");
      }
      if (hoursOfDay > 0) {
        if (hoursOfDay == 1) {
          recText = recText.concat(" " + hoursOfDay + " h");
        } else {
          recText = recText.concat(" " + hoursOfDay + " h");
        }
      }
    } else if (hoursOfDay > 0) {
      if (hoursOfDay == 1) {
        recText = recText.concat(hoursOfDay + " h");
      } else {
        recText = recText.concat(hoursOfDay + " h");
      }
      if (minutesOfHour > 0) {
        if (minutesOfHour == 1) {
          recText = recText.concat(" " + minutesOfHour + " min");
        } else {
          recText = recText.concat(" " + minutesOfHour + " min");
        }
      }
    } else if (minutesOfHour > 0) {
      if (minutesOfHour == 1) {
        recText = recText.concat(minutesOfHour + " min");
      } else {
        recText = recText.concat(minutesOfHour + " min");
      }
      if (seconds > 0) {
        if (seconds == 1) {
          recText = recText.concat(" " + seconds + " sec");
        } else {
          recText = recText.concat(" " + seconds + " sec");
        }
      }
    } else if (seconds == 1) {
      recText = recText.concat(seconds + " sec");
    } else {
      recText = recText.concat(seconds + " sec");
    }
    this.recordingInfo = recText;
  }

  /**
   * Speed-up factor in integer steps. Example: 30 fps and 1000 ms give 30 * (1000 / 100) / 10 =
   * 30, shown as " 30x"; 100 ms gives 3.
   */
  private void formatSpeedText() {
    int speed = this.playbackFps * (this.frameIntervalMs / 100) / 10;
    this.speedInfo = " " + speed + "x";
  }

  /**
   * Rebuilds all four info strings and shows them when the info line is enabled; with no video
   * limit, duration and recording read Infinite.
   */
  private void refreshInfoText() {
    formatIntervalText();
    formatSpeedText();
    if (this.maxDurationMs != 0) {
      formatDurationText();
      formatRecordingText();
    } else {
      this.durationInfo = " Infinite";
      this.recordingInfo = " Infinite";
    }
    if (showInfo) {
      this.infoView.setText("Frame Interval :" + this.frameInfo + ", Video Duration :" + this.durationInfo + ", Recording :" + this.recordingInfo + ", Speed :" + this.speedInfo);
    }
  }

  /**
   * Shows the needed recording time as a toast only when a limit exists and the info line is
   * hidden.
   */
  private void showDurationToast() {
    if (this.maxDurationMs > 0 && !showInfo) {
      showToast("Recording Duration : " + this.recordingInfo);
    }
  }

  /**
   * Interval presets; the list's last item and the Custom button open the custom dialog instead of
   * setting a value.
   */
  private void showIntervalPresets() {
    CharSequence[] timeAlertItems = {"0.1 second", "0.2 second", "0.5 second", "1 second", "5 seconds", "10 seconds", "15 seconds", "30 seconds", "60 seconds", "User defined"};
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Frame Interval (Speed)");
    builder.setSingleChoiceItems(timeAlertItems, this.frameIntervalIndex, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
        case 0:
          frameIntervalMs = 100;
          break;
        case 1:
          frameIntervalMs = 200;
          break;
        case 2:
          frameIntervalMs = 500;
          break;
        case 3:
          frameIntervalMs = 1000;
          break;
        case 4:
          frameIntervalMs = 5000;
          break;
        case 5:
          frameIntervalMs = 10000;
          break;
        case 6:
          frameIntervalMs = 15000;
          break;
        case 7:
          frameIntervalMs = 30000;
          break;
        case 8:
          frameIntervalMs = 60000;
          break;
        case 9:
          showCustomIntervalDialog();
          break;
        default:
          frameIntervalMs = 1000;
          frameIntervalIndex = 3;
          break;
        }
        // Only presets 0 to 8 are stored as the index; the custom dialog stores 9 itself when
        // confirmed.
        if (i >= 0 && i <= 8) {
          frameIntervalIndex = i;
          refreshInfoText();
          showDurationToast();
        }
        dialogInterface.dismiss();
      }
    });
    builder.setPositiveButton(17039370, null);
    builder.setNegativeButton("Custom", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        showCustomIntervalDialog();
      }
    });
    builder.setCancelable(true);
    builder.show();
  }

  /**
   * Custom interval picker; the current interval is split into hours, minutes, seconds and tenths,
   * and the dialog rebuilds it on OK.
   */
  private void showCustomIntervalDialog() {
    View timeAlertView = getLayoutInflater().inflate(R.layout.timealert, null);
    NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
      public String format(int i) {
        return String.format("%02d", i);
      }
    };
    int tenths = (this.frameIntervalMs % 1000) / 100;
    int seconds = this.frameIntervalMs / 1000;
    int minutes = seconds / 60;
    int hours = minutes / 60;
    minutes %= 60;
    seconds %= 60;
    NumberPicker nph = timeAlertView.findViewById(R.id.nph);
    // Hours run 0 to 23 and minutes and seconds 0 to 59, so the largest interval is 23:59:59.9.
    nph.setMaxValue(23);
    nph.setMinValue(0);
    nph.setValue(hours);
    nph.setFormatter(formatter);
    // Blocking descendant focus keeps the soft keyboard from editing the numbers, so only
    // scrolling changes them.
    nph.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    NumberPicker npm = timeAlertView.findViewById(R.id.npm);
    npm.setMaxValue(59);
    npm.setMinValue(0);
    npm.setValue(minutes);
    npm.setFormatter(formatter);
    npm.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    NumberPicker nps = timeAlertView.findViewById(R.id.nps);
    nps.setMaxValue(59);
    nps.setMinValue(0);
    nps.setValue(seconds);
    nps.setFormatter(formatter);
    nps.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    final TextView msLabel = timeAlertView.findViewById(R.id.textViewMs);
    final NumberPicker npms = timeAlertView.findViewById(R.id.npms);
    npms.setMaxValue(9);
    npms.setMinValue(0);
    npms.setValue(tenths);
    npms.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    // The tenths picker shows only when the interval has tenths or the user opens it with the
    // title button.
    if (tenths != 0) {
      npms.setVisibility(View.VISIBLE);
      msLabel.setVisibility(View.VISIBLE);
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    View titleView = getLayoutInflater().inflate(R.layout.interval_title, null);
    builder.setCustomTitle(titleView);
    builder.setView(timeAlertView);
    // Hiding the tenths picker also sets it to 0, so hidden tenths never count.
    titleView.findViewById(R.id.button_showms).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (npms.getVisibility() == View.VISIBLE) {
          npms.setVisibility(View.GONE);
          msLabel.setVisibility(View.GONE);
          npms.setValue(0);
          return;
        }
        npms.setVisibility(View.VISIBLE);
        msLabel.setVisibility(View.VISIBLE);
      }
    });
    builder.setPositiveButton(17039370, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        // Example: 0 h 1 min 30 s and 5 tenths give ((0 * 60 + 1) * 60 + 30) * 1000 + 5 * 100 =
        // 90,500 ms.
        int interval = ((nph.getValue() * 60 + npm.getValue()) * 60 + nps.getValue()) * 1000 + npms.getValue() * 100;
        // The frame timer cannot run with a period of 0.
        if (interval == 0) {
          showToast("Frame interval can not be zero");
          return;
        }
        frameIntervalMs = interval;
        frameIntervalIndex = 9;
        refreshInfoText();
        showDurationToast();
      }
    });
    builder.setNegativeButton(17039360, null);
    builder.setNeutralButton("Presets", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        showIntervalPresets();
      }
    });
    builder.setCancelable(true);
    builder.show();
  }

  /**
   * Video duration presets in milliseconds of output video; item 0 is infinite and item 10 opens
   * the custom dialog.
   */
  private void showDurationPresets() {
    CharSequence[] durationItems = {"Infinite", "7 seconds", "10 seconds", "30 seconds", "1 minute", "3 minutes", "5 minutes", "10 minutes", "30 minutes", "1 hour", "User defined"};
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Video Duration");
    builder.setSingleChoiceItems(durationItems, this.durationIndex, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
        case 0:
          maxDurationMs = 0;
          break;
        case 1:
          maxDurationMs = 7000;
          break;
        case 2:
          maxDurationMs = 10000;
          break;
        case 3:
          maxDurationMs = 30000;
          break;
        case 4:
          maxDurationMs = 60000;
          break;
        case 5:
          maxDurationMs = 180000;
          break;
        case 6:
          maxDurationMs = 300000;
          break;
        case 7:
          maxDurationMs = 600000;
          break;
        case 8:
          maxDurationMs = 1800000;
          break;
        case 9:
          maxDurationMs = 3600000;
          break;
        case 10:
          showCustomDurationDialog();
          break;
        default:
          maxDurationMs = 0;
          break;
        }
        // The custom dialog stores index 10 only on OK, so cancelling it keeps the old index.
        if (i != 10) {
          durationIndex = i;
          refreshInfoText();
          showDurationToast();
        }
        dialogInterface.dismiss();
      }
    });
    builder.setPositiveButton(17039370, null);
    builder.setNegativeButton("Custom", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        showCustomDurationDialog();
      }
    });
    builder.setCancelable(true);
    builder.show();
  }

  /**
   * Custom duration picker in hours, minutes and seconds, built and rebuilt the same way as the
   * interval picker but without tenths.
   */
  private void showCustomDurationDialog() {
    View timeAlertView = getLayoutInflater().inflate(R.layout.durationalert, null);
    NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
      public String format(int i) {
        return String.format("%02d", i);
      }
    };
    int seconds = this.maxDurationMs / 1000;
    int minutes = seconds / 60;
    int hours = minutes / 60;
    minutes %= 60;
    seconds %= 60;
    NumberPicker nph = timeAlertView.findViewById(R.id.nph);
    nph.setMaxValue(23);
    nph.setMinValue(0);
    nph.setValue(hours);
    nph.setFormatter(formatter);
    nph.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    NumberPicker npm = timeAlertView.findViewById(R.id.npm);
    npm.setMaxValue(59);
    npm.setMinValue(0);
    npm.setValue(minutes);
    npm.setFormatter(formatter);
    npm.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    NumberPicker nps = timeAlertView.findViewById(R.id.nps);
    nps.setMaxValue(59);
    nps.setMinValue(0);
    nps.setValue(seconds);
    nps.setFormatter(formatter);
    nps.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Video Duration - HH:MM:SS");
    builder.setView(timeAlertView);
    builder.setPositiveButton(17039370, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        // 00:00:00 is Infinite, as duration 0 is everywhere else.
        maxDurationMs = ((nph.getValue() * 60 + npm.getValue()) * 60 + nps.getValue()) * 1000;
        durationIndex = 10;
        refreshInfoText();
        showDurationToast();
      }
    });
    builder.setNegativeButton(17039360, null);
    builder.setNeutralButton("Presets", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        showDurationPresets();
      }
    });
    builder.setCancelable(true);
    builder.show();
  }

  /**
   * Self-timer presets; item 4 opens the custom dialog instead of setting a value.
   */
  private void showSelfTimerDialog() {
    CharSequence[] delayItems = {"Off", "1 second", "2 seconds", "10 seconds", "User defined"};
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Self Timer");
    builder.setSingleChoiceItems(delayItems, this.delayIndex, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int item) {
        switch (item) {
        case 0:
          delayMs = 0;
          break;
        case 1:
          delayMs = 1000;
          break;
        case 2:
          delayMs = 2000;
          break;
        case 3:
          delayMs = 10000;
          break;
        case 4:
          showCustomSelfTimerDialog();
          break;
        default:
          delayMs = 0;
          break;
        }
        if (item != 4) {
          delayIndex = item;
        }
        dialogInterface.dismiss();
      }
    });
    builder.setPositiveButton(17039370, null);
    builder.setNegativeButton("Custom", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        showCustomSelfTimerDialog();
      }
    });
    builder.setCancelable(true);
    builder.show();
  }

  /**
   * Custom self-timer in hours, minutes and seconds; it shares the duration layout.
   */
  private void showCustomSelfTimerDialog() {
    View timeAlertView = getLayoutInflater().inflate(R.layout.durationalert, null);
    NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
      public String format(int i) {
        return String.format("%02d", i);
      }
    };
    int seconds = this.delayMs / 1000;
    int minutes = seconds / 60;
    int hours = minutes / 60;
    minutes %= 60;
    seconds %= 60;
    NumberPicker nph = timeAlertView.findViewById(R.id.nph);
    nph.setMaxValue(23);
    nph.setMinValue(0);
    nph.setValue(hours);
    nph.setFormatter(formatter);
    nph.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    NumberPicker npm = timeAlertView.findViewById(R.id.npm);
    npm.setMaxValue(59);
    npm.setMinValue(0);
    npm.setValue(minutes);
    npm.setFormatter(formatter);
    npm.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    NumberPicker nps = timeAlertView.findViewById(R.id.nps);
    nps.setMaxValue(59);
    nps.setMinValue(0);
    nps.setValue(seconds);
    nps.setFormatter(formatter);
    nps.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Self Timer - HH:MM:SS");
    builder.setView(timeAlertView);
    builder.setPositiveButton(17039370, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        // A result of 0 is allowed and means no delay. Example: 0:01:05 gives 65,000 ms.
        delayMs = ((nph.getValue() * 60 + npm.getValue()) * 60 + nps.getValue()) * 1000;
        delayIndex = 4;
      }
    });
    builder.setNegativeButton(17039360, null);
    builder.setNeutralButton("Presets", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        showSelfTimerDialog();
      }
    });
    builder.setCancelable(true);
    builder.show();
  }

  /**
   * Focus mode dialog built from the camera's supported modes, minus continuous-picture; a new
   * choice is applied at once and followed by one autofocus pass.
   */
  private void showFocusModeDialog() {
    List<String> supportedModes = this.cameraParams.getSupportedFocusModes();
    if (supportedModes != null) {
      if (supportedModes.contains("continuous-picture")) {
        supportedModes.remove("continuous-picture");
      }
      final CharSequence[] items = supportedModes.toArray(new CharSequence[supportedModes.size()]);
      this.focusMode = this.cameraParams.getFocusMode();
      // Finds the current mode's position; if it is not in the list, the previous focusIndex is
      // kept.
      int i = 0;
      while (true) {
        if (i >= supportedModes.size()) {
          break;
        } else if (items[i].equals(this.focusMode)) {
          this.focusIndex = i;
          break;
        } else {
          i++;
        }
      }
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("Auto Focus Mode");
      builder.setSingleChoiceItems(items, this.focusIndex, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialogInterface, int i) {
          // Picking the already selected item only closes the dialog.
          if (focusIndex != i) {
            focusIndex = i;
            focusMode = items[i].toString();
            cameraParams.setFocusMode(focusMode);
            applyCameraParams();
            triggerAutoFocus();
          }
          dialogInterface.dismiss();
        }
      });
      builder.setPositiveButton(17039370, null);
      builder.setCancelable(true);
      builder.show();
      return;
    }
    Toast.makeText(this, "Focus mode is not supported on this device", Toast.LENGTH_SHORT).show();
  }

  /**
   * White balance dialog built from the supported values; a new choice is applied to the camera at
   * once.
   */
  private void showWhiteBalanceDialog() {
    List<String> supportedSettings = this.cameraParams.getSupportedWhiteBalance();
    if (supportedSettings != null) {
      final CharSequence[] items = supportedSettings.toArray(new CharSequence[supportedSettings.size()]);
      this.whiteBalanceMode = this.cameraParams.getWhiteBalance();
      int i = 0;
      while (true) {
        if (i >= supportedSettings.size()) {
          break;
        } else if (items[i].equals(this.whiteBalanceMode)) {
          this.whiteBalanceIndex = i;
          break;
        } else {
          i++;
        }
      }
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("White Balance");
      builder.setSingleChoiceItems(items, this.whiteBalanceIndex, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialogInterface, int i) {
          if (whiteBalanceIndex != i) {
            whiteBalanceIndex = i;
            whiteBalanceMode = items[i].toString();
            cameraParams.setWhiteBalance(whiteBalanceMode);
            applyCameraParams();
          }
          dialogInterface.dismiss();
        }
      });
      builder.setPositiveButton(17039370, null);
      builder.setCancelable(true);
      builder.show();
      return;
    }
    Toast.makeText(this, "White balance not supported on this device", Toast.LENGTH_SHORT).show();
  }

  /**
   * Color effect dialog built from the supported effects minus blackboard and whiteboard; a new
   * choice is applied at once.
   */
  private void showColorEffectDialog() {
    List<String> supportedModes = this.cameraParams.getSupportedColorEffects();
    if (supportedModes != null) {
      if (supportedModes.contains("blackboard")) {
        supportedModes.remove("blackboard");
      }
      if (supportedModes.contains("whiteboard")) {
        supportedModes.remove("whiteboard");
      }
      final CharSequence[] items = supportedModes.toArray(new CharSequence[supportedModes.size()]);
      this.colorEffectMode = this.cameraParams.getColorEffect();
      int i = 0;
      while (true) {
        if (i >= supportedModes.size()) {
          break;
        } else if (items[i].equals(this.colorEffectMode)) {
          this.colorEffectIndex = i;
          break;
        } else {
          i++;
        }
      }
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("Filter Effects");
      builder.setSingleChoiceItems(items, this.colorEffectIndex, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialogInterface, int i) {
          if (colorEffectIndex != i) {
            colorEffectIndex = i;
            colorEffectMode = items[i].toString();
            cameraParams.setColorEffect(colorEffectMode);
            applyCameraParams();
          }
          dialogInterface.dismiss();
        }
      });
      builder.setPositiveButton(17039370, null);
      builder.setCancelable(true);
      builder.show();
      return;
    }
    Toast.makeText(this, "Filter effects are not supported on this device", Toast.LENGTH_SHORT).show();
  }

  /**
   * Maps five exposure steps onto the camera's compensation range using integer halves. Example: a
   * range of -12 to 12 gives 12, 6, 0, -6 and -12; -5 to 5 gives 5, 2, 0, -2 and -5.
   */
  private void showExposureDialog() {
    CharSequence[] items = {"+2 EV", "+1 EV", "+0 EV", "-1 EV", "-2 EV"};
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Exposure Compensation");
    builder.setSingleChoiceItems(items, this.exposureIndex, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        int ev;
        int maxEV = cameraParams.getMaxExposureCompensation();
        int minEV = cameraParams.getMinExposureCompensation();
        switch (i) {
        case 0:
          ev = maxEV;
          break;
        case 1:
          ev = maxEV / 2;
          break;
        case 2:
          ev = 0;
          break;
        case 3:
          ev = minEV / 2;
          break;
        case 4:
          ev = minEV;
          break;
        default:
          ev = 0;
          break;
        }
        exposureIndex = i;
        cameraParams.setExposureCompensation(ev);
        applyCameraParams();
        dialogInterface.dismiss();
      }
    });
    builder.setPositiveButton(17039370, null);
    builder.setCancelable(true);
    builder.show();
  }

  /**
   * Always lets the window show over the lock screen; the keyguard is dismissed only when the
   * notification light is off, and the screen is kept on while keepScreenOn is false, which
   * loadPrefs always sets.
   */
  private void updateWindowFlags() {
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    if (this.ledEnabled) {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    } else {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }
    if (this.keepScreenOn) {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } else {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  /**
   * Opens the store page in a browser or store app; a missing handler is ignored.
   */
  private void openDeveloperPage() {
    try {
      startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
    } catch (Exception e) {
    }
  }

  /**
   * Offers to open this app's store page; onResume shows it on every 21st launch.
   */
  private void promptRating() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Rate App");
    builder.setMessage("Enjoying the app? Please take a moment to rate it.");
    builder.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        try {
          startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        } catch (Exception e) {
        }
      }
    });
    builder.setNegativeButton("Later", null);
    builder.setCancelable(true);
    builder.show();
  }

  /**
   * Second wizard step: asks for the output video length, then derives the frame interval from
   * both lengths; recordSeconds and recordIndex are only for the rule below and the Back paths.
   */
  private void showVideoDurationDialog(int recordSeconds, int recordIndex) {
    // Always starts at three seconds, regardless of an earlier choice.
    this.recDurationIndex = 0;
    this.recDurationValue = 3;
    CharSequence[] durationItems = {"3 seconds", "7 seconds", "10 seconds", "30 seconds", "1 minute", "3 minutes", "5 minutes", "10 minutes", "30 minutes", "1 hour"};
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Video Duration");
    builder.setSingleChoiceItems(durationItems, this.recDurationIndex, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int item) {
        switch (item) {
        case 0:
          recDurationValue = 3;
          break;
        case 1:
          recDurationValue = 7;
          break;
        case 2:
          recDurationValue = 10;
          break;
        case 3:
          recDurationValue = 30;
          break;
        case 4:
          recDurationValue = 60;
          break;
        case 5:
          recDurationValue = 180;
          break;
        case 6:
          recDurationValue = 300;
          break;
        case 7:
          recDurationValue = 600;
          break;
        case 8:
          recDurationValue = 1800;
          break;
        case 9:
          recDurationValue = 3600;
          break;
        default:
          recDurationValue = 3;
          break;
        }
        recDurationIndex = item;
        // The recording must last at least three times the video duration
        if (recordSeconds >= recDurationValue * 3) {
          // Example: a one-minute recording (60 s) allows videos of 3, 7 and 10 seconds, while 30
          // s is refused because 60 < 90. On success the video limit and custom index are stored
          // before the interval is computed.
          maxDurationMs = recDurationValue * 1000;
          durationIndex = 10;
          computeIntervalFromDuration(recordSeconds);
          dialogInterface.dismiss();
          return;
        }
        showToast("Video duration can be atmost 1/3 of recording duration");
      }
    });
    // The back key and the Back button both reopen the first step with its previous choice.
    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
      public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP && !keyEvent.isCanceled()) {
          showRecordDurationDialog(recordSeconds, recordIndex);
        }
        return false;
      }
    });
    builder.setNeutralButton("Back", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        showRecordDurationDialog(recordSeconds, recordIndex);
      }
    });
    builder.setNegativeButton(17039360, null);
    builder.setCancelable(true);
    builder.show();
  }

  /**
   * Shows each hint only while the view can still scroll that way: -1 checks for content above, 1
   * for content below.
   */
  private static void onScrollIndicatorsChanged(View scrollView, View indicatorUp, View indicatorDown) {
    if (indicatorUp != null) {
      indicatorUp.setVisibility(scrollView.canScrollVertically(-1) ? View.VISIBLE : View.INVISIBLE);
    }
    if (indicatorDown != null) {
      indicatorDown.setVisibility(scrollView.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
    }
  }

  /**
   * Shows hint toasts only to newer users: they stop once at least 8 recordings have started and
   * at least 5 launches have happened.
   */
  private void showNotice(String msg) {
    if (this.runCount < 8 || this.appLaunchCount < 5) {
      Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Sets or clears exposure and white balance locks, each only if the camera supports it and the
   * user enabled it, then applies the parameters.
   */
  private void setCameraLocks(boolean lock) {
    if (this.cameraParams.isAutoExposureLockSupported() && this.exposureLock) {
      this.cameraParams.setAutoExposureLock(lock);
    }
    if (this.cameraParams.isAutoWhiteBalanceLockSupported() && this.whiteBalanceLock) {
      this.cameraParams.setAutoWhiteBalanceLock(lock);
    }
    applyCameraParams();
  }

  /**
   * Zoom ratios come in hundredths. Example: a ratio of 150 becomes 1.5.
   */
  private float getZoomValue(int zoomLevel) {
    return this.cameraParams.getZoomRatios().get(zoomLevel) / 100.0f;
  }

  /**
   * Builds a MediaStore content URI from the row id of a file path; a missing row gives an id of
   * -1.
   */
  private Uri getVideoUri(String path) {
    return Uri.withAppendedPath(MediaStore.Video.Media.getContentUri("external"), "/" + queryVideoId(path));
  }

  /**
   * Looks up the MediaStore row whose stored file path matches, returning its id or -1 when the
   * cursor has no row.
   */
  private long queryVideoId(String path) {
    String[] projection = {"_id"};
    Uri videoUri = MediaStore.Video.Media.getContentUri("external");
    String selection = "_data LIKE ?";
    String[] selectionArgs = {path};
    Cursor cursor = getContentResolver().query(videoUri, projection, selection, selectionArgs, null);
    cursor.moveToFirst();
    long videoId = -1;
    try {
      videoId = cursor.getLong(cursor.getColumnIndex(projection[0]));
      cursor.close();
      return videoId;
    } catch (Exception e) {
      // Reading from an empty cursor throws, which returns -1 after closing it.
      cursor.close();
      return -1;
    }
  }

  /**
   * Loads the profile only when this camera has the quality; otherwise the previous profile stays.
   */
  private boolean loadCamcorderProfile(int quality) {
    if (!CamcorderProfile.hasProfile(cameraId, quality)) {
      return false;
    }
    this.camcorderProfile = CamcorderProfile.get(cameraId, quality);
    return true;
  }

  /**
   * Folder browser dialog: lists the parent as "..." first, then visible subfolders sorted by
   * path, and reopens itself for the tapped entry.
   */
  private void browseDirectory(String startDir) {
    File dirFile = new File(startDir);
    List<String> dirNameList = new ArrayList<>();
    // dirList runs parallel to dirNameList so a tapped item index maps straight to its folder.
    final List<File> dirList = new ArrayList<>();
    if (dirFile.getParentFile() != null) {
      dirNameList.add("...");
      dirList.add(dirFile.getParentFile());
    }
    // listFiles returns null for an unreadable folder, which leaves only the parent entry.
    File[] listArray = dirFile.listFiles();
    if (listArray != null) {
      Arrays.sort(listArray);
      for (int i = 0; i < listArray.length; i++) {
        if (listArray[i].isDirectory() && !listArray[i].isHidden()) {
          dirNameList.add(listArray[i].getName());
          dirList.add(listArray[i]);
        }
      }
    }
    CharSequence[] items = new CharSequence[dirNameList.size()];
    items = dirNameList.toArray(items);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(dirFile.getPath());
    builder.setItems(items, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        browseDirectory(dirList.get(i).getPath());
        dialogInterface.dismiss();
      }
    });
    builder.setNegativeButton(17039360, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        showStorageDirDialog();
      }
    });
    builder.setNeutralButton("Default", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        browseDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath());
      }
    });
    // Select stores the shown folder as the custom path, turns the custom option on and returns to
    // the storage dialog.
    builder.setPositiveButton("Select", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        storageDir = dirFile.getPath();
        customDirOn = true;
        showStorageDirDialog();
      }
    });
    builder.setCancelable(true);
    builder.show();
  }

  /**
   * Maps the resolution list position to a time-lapse profile quality, using the highest one for 0
   * or any unknown position; returns whether that profile exists.
   */
  private boolean selectProfileQuality(int item) {
    boolean selected = false;
    this.profileOverride = false;
    switch (item) {
    case 0:
      selected = loadCamcorderProfile(CamcorderProfile.QUALITY_TIME_LAPSE_HIGH);
      break;
    case 1:
      selected = loadCamcorderProfile(CamcorderProfile.QUALITY_TIME_LAPSE_1080P);
      break;
    case 2:
      selected = loadCamcorderProfile(CamcorderProfile.QUALITY_TIME_LAPSE_720P);
      break;
    case 3:
      selected = loadCamcorderProfile(CamcorderProfile.QUALITY_TIME_LAPSE_480P);
      break;
    case 4:
      selected = loadCamcorderProfile(CamcorderProfile.QUALITY_TIME_LAPSE_LOW);
      break;
    default:
      selected = loadCamcorderProfile(CamcorderProfile.QUALITY_TIME_LAPSE_HIGH);
      break;
    }
    return selected;
  }

  /**
   * Derives the frame interval from recording length and video length, rounded up to a multiple of
   * 100 ms. Example: 3600 s of recording and a 30 s video at 30 fps give 3,600,000 / 900 = 4000
   * ms.
   */
  private void computeIntervalFromDuration(int durationSec) {
    // The divisor is non-zero because the wizard sets a video limit of at least 3 s first.
    // Example: 60 s and 7 s at 30 fps give 60,000 / 210 = 285.
    int intervalMs = (durationSec * 1000) / ((this.maxDurationMs / 1000) * this.playbackFps);
    int remainder = intervalMs % 100;
    int quotient = intervalMs / 100;
    // Any remainder rounds up, so 285 ms becomes 300 ms.
    if (remainder > 0) {
      quotient++;
    }
    this.frameIntervalMs = quotient * 100;
    this.frameIntervalIndex = 9;
    refreshInfoText();
    if (this.maxDurationMs > 0 && !showInfo) {
      showToast("Frame interval is now :" + this.frameInfo);
    }
  }

  /**
   * Enables ads five seconds after creation on the main thread.
   */
  private void scheduleAdPrompt() {
    new Handler().postDelayed(new AdStartRunnable(this), 5000);
  }

  /**
   * Starting the clock here makes maybeShowAd wait another 30 seconds before the first ad.
   */
  private void enableAds() {
    this.lastAdTime = SystemClock.elapsedRealtime();
    loadInterstitialAd();
    this.adEnabled = true;
  }

  /**
   * Shows an interstitial only when ads are enabled, one is loaded, nothing is recording, at least
   * two recordings have ever started, and more than 30 seconds passed since the last ad.
   */
  private void maybeShowAd() {
    if (this.adEnabled && interstitialAd.isLoaded() && !this.recording && this.runCount > 1 && SystemClock.elapsedRealtime() - this.lastAdTime > 30000) {
      this.lastAdTime = SystemClock.elapsedRealtime();
      interstitialAd.setAdListener(new AdListener() {
        @Override
        public void onAdClosed() {
          super.onAdClosed();
          loadInterstitialAd();
        }
      });
      interstitialAd.show();
    }
  }

  /**
   * Sets up services, callbacks, the layout and every button; it needs cameraParams from
   * loadSettings and runs before the first onResume, which uses the views set here.
   */
  private void initViews() {
    // The partial wake lock keeps the CPU running while the screen is off; onResume acquires it
    // and the pause or stop paths release it.
    this.powerManager = (PowerManager) getSystemService("power");
    this.wakeLock = this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "timeslape");
    this.notificationManager = (NotificationManager) getSystemService("notification");
    if (this.soundOn) {
      this.soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
      this.shutterSoundId = this.soundPool.load(this, R.raw.capture, 1);
    } else {
      this.soundPool = null;
    }
    // A camera error stops any recording, frees recorder and camera, clears notifications and
    // closes with exitRequested set; onResume registers it on each camera.
    this.cameraErrorCallback = new Camera.ErrorCallback() {
      public void onError(int error, Camera camera) {
        if (recording) {
          stopRecording();
        }
        releaseRecorder();
        releaseCamera();
        notificationManager.cancelAll();
        Toast.makeText(MainActivity.this, "Camera error!", Toast.LENGTH_SHORT).show();
        exitRequested = true;
        finish();
      }
    };
    // Runs on the UI thread once per frame tick: shows the current output time, then adds one
    // frame. Example: 65,340 ms shows " 01:05.34 ".
    this.timerUpdater = new Runnable() {
      public void run() {
        int hs = (elapsedMs % 1000) / 10;
        int seconds = elapsedMs / 1000;
        int minutes = seconds / 60;
        seconds %= 60;
        if (minutes == 0) {
          recTimerText.setText(String.format(" %02d.%02d ", seconds, hs));
        } else {
          recTimerText.setText(String.format(" %02d:%02d.%02d ", minutes, seconds, hs));
        }
        // The first tick shows 00.00 and each later tick is one output frame further on.
        elapsedMs += frameStepMs;
        if (maxDurationMs > 0) {
          progressBar.incrementProgressBy(1);
        }
      }
    };
    // The layout must be set before any findViewById below.
    setContentView(R.layout.activity_main);
    loadInterstitialAd();
    updateWindowFlags();
    this.lowResourceMonitor = new ResourceMonitor(this);
    this.uhd4k = false;
    // Normally already open from onCreate; opened here only if it is missing.
    if (this.camera == null) {
      this.camera = openCamera();
    }
    // Needs cameraParams to decide which preview gestures to install.
    initPreviewListeners();
    this.thumbLayout = findViewById(R.id.thumb_lay);
    this.leftButtonLayout = findViewById(R.id.layout_leftbuttons);
    this.lastVideoThumb = findViewById(R.id.last_video_thumb);
    this.switchButton = findViewById(R.id.button_switch);
    this.switchButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        switchCamera();
      }
    });
    this.lastVideoThumb.setVisibility(View.GONE);
    this.playButton = findViewById(R.id.button_play);
    this.playButton.setVisibility(View.VISIBLE);
    // The play icon shows until updateThumbnail finds a thumbnail.
    updateThumbnail();
    this.recTimerText = findViewById(R.id.rec_timer);
    this.progressBar = findViewById(R.id.prog_bar);
    this.infoView = findViewById(R.id.info_view);
    // Tapping the info line opens the wizard, but not during a recording.
    this.infoView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (!recording) {
          showNotice("Wizard - calculates frame interval (speed) for you");
          showRecordDurationDialog(-1, -1);
        }
      }
    });
    // On first use the speed text is still "init", so it is computed before display.
    if (showInfo) {
      if (this.speedInfo.equals("init")) {
        formatSpeedText();
      }
      this.infoView.setText("Frame Interval :" + this.frameInfo + ", Video Duration :" + this.durationInfo + ", Recording :" + this.recordingInfo + ", Speed :" + this.speedInfo);
      this.infoView.setVisibility(View.VISIBLE);
    }
    this.focusHint = findViewById(R.id.focus_hint);
    this.playButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        view.setPressed(false);
        maybeShowAd();
        playLastVideo();
      }
    });
    // Shows a loaded interstitial without the limits of maybeShowAd, then plays the newest video.
    this.lastVideoThumb.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        view.setPressed(false);
        if (interstitialAd.isLoaded()) {
          interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
              super.onAdClosed();
              loadInterstitialAd();
            }
          });
          interstitialAd.show();
        }
        maybeShowAd();
        playLastVideo();
      }
    });
    this.qualityButton = findViewById(R.id.button_quality);
    this.qualityButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        view.setPressed(false);
        showResolutionDialog();
      }
    });
    this.rateButton = findViewById(R.id.button_rate);
    this.rateButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        view.setPressed(false);
        // Reopens whichever interval dialog matches the current choice.
        if (frameIntervalIndex == 9) {
          showCustomIntervalDialog();
        } else {
          showIntervalPresets();
        }
        maybeShowAd();
      }
    });
    this.durationButton = findViewById(R.id.button_duration);
    this.durationButton.setOnClickListener(new DurationButtonListener(this));
    this.camButton = findViewById(R.id.button_cam);
    this.camButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        view.setPressed(false);
        showCameraOptions();
        maybeShowAd();
      }
    });
    this.settingsButton = findViewById(R.id.button_settings);
    this.settingsButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        view.setPressed(false);
        // Shows a loaded interstitial before opening settings, without the limits of maybeShowAd.
        if (interstitialAd.isLoaded()) {
          interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
              super.onAdClosed();
              loadInterstitialAd();
            }
          });
          interstitialAd.show();
        }
        showSettingsDialog();
      }
    });
    this.startButton = findViewById(R.id.button_start);
    // Swaps in pressed images on touch; returning true on ACTION_DOWN during the start window
    // consumes the gesture, so no click reaches the listener below.
    this.startButton.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
          if (recording) {
            startButton.setImageResource(R.drawable.rec_press);
          } else {
            startButton.setImageResource(R.drawable.start_press);
          }
          // During the start window a recording cannot be stopped by the button; only back stops
          // it.
          if (startPending) {
            if (!recording) {
              return true;
            }
            Toast.makeText(MainActivity.this, "Very few frames captured, press back to stop", Toast.LENGTH_SHORT).show();
            return true;
          }
        } else if (motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL || motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
          if (recording) {
            startButton.setImageResource(R.drawable.rec);
          } else {
            startButton.setImageResource(R.drawable.start);
          }
        }
        return false;
      }
    });
    // Toggles recording: stop, refuse without a profile, or prepare and start; a failed prepare
    // restores the idle image and releases the recorder.
    this.startButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (recording) {
          stopRecording();
          maybeShowAd();
        } else if (camcorderProfile == null) {
          startButton.setImageResource(R.drawable.start);
          Toast.makeText(MainActivity.this, "Timelapse profile not supported on this device", Toast.LENGTH_SHORT).show();
        } else if (prepareRecorder()) {
          startRecording();
        } else {
          startButton.setImageResource(R.drawable.start);
          releaseRecorder();
        }
        // Every tap, successful or not, opens a start window.
        blockStartButton();
      }
    });
  }

  /**
   * Installs the preview layout runnable and the preview gestures, tap to focus and multi-touch to
   * zoom, each only when the camera supports it.
   */
  private void initPreviewListeners() {
    this.rootView = findViewById(R.id.root_view);
    this.previewContainer = findViewById(R.id.camera_preview);
    // Fits the preview into the root view while keeping the preview aspect ratio
    this.previewLayoutRunnable = new Runnable() {
      public void run() {
        rootWidth = rootView.getWidth();
        rootHeight = rootView.getHeight();
        int width = rootWidth;
        int height = rootHeight;
        // Fits the preview into the root view at the preview's aspect ratio. Example: root
        // 1920x1200 and preview 1280x720 give 2133 width, too wide, so the width becomes 1920 and
        // the height 720 * 1920 / 1280 = 1080; the focus hint becomes 480x270.
        int cWidth = (previewSize.width * height) / previewSize.height;
        int cHeight = (previewSize.height * width) / previewSize.width;
        if (cWidth > width) {
          cWidth = width;
          height = cHeight;
        }
        // Zero sizes before layout leave the container as it is.
        if (height > 0 && cWidth > 0) {
          ViewGroup.LayoutParams lp = previewContainer.getLayoutParams();
          lp.height = height;
          lp.width = cWidth;
          previewContainer.setLayoutParams(lp);
          ViewGroup.LayoutParams lp2 = focusHint.getLayoutParams();
          lp2.height = height / 4;
          lp2.width = cWidth / 4;
          focusHint.setLayoutParams(lp2);
        }
      }
    };
    this.zooming = false;
    // Tap to focus and the focus hint exist only when there is more than one focus mode.
    if (this.cameraParams.getSupportedFocusModes().size() > 1) {
      this.showFocusHintRunnable = new Runnable() {
        public void run() {
          focusHint.setVisibility(View.VISIBLE);
        }
      };
      this.hideFocusHintRunnable = new Runnable() {
        public void run() {
          focusHint.setVisibility(View.INVISIBLE);
          focusHint.setVisibility(View.GONE);
        }
      };
      this.autoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean focused, Camera cm) {
          autoFocusing = false;
          focusHint.post(hideFocusHintRunnable);
        }
      };
      // A tap starts autofocus only when none is running, the camera is open and no zoom dialog
      // was just opened.
      this.previewContainer.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          if (!autoFocusing && camera != null && !zooming) {
            triggerAutoFocus();
          }
        }
      });
    } else {
      this.previewContainer.setOnClickListener(null);
    }
    // Multi-touch opens the zoom dialog once per gesture; zooming is set at once to stop repeats.
    if (this.cameraParams.isZoomSupported()) {
      this.previewContainer.setOnTouchListener(new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent motionEvent) {
          // Single touches return false so the tap-to-focus click still works; zoom is blocked
          // during recording.
          if (motionEvent.getPointerCount() <= 1 || zooming || recording) {
            return false;
          }
          if (motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            zooming = true;
            showZoomDialog();
          }
          return true;
        }
      });
    }
  }

  /**
   * Starts one autofocus pass with a visible hint, only in auto or macro focus modes; the callback
   * hides the hint and clears the flag.
   */
  private void triggerAutoFocus() {
    if (!this.autoFocusing) {
      try {
        if (this.cameraParams.getFocusMode().equals("auto") || this.cameraParams.getFocusMode().equals("macro")) {
          this.autoFocusing = true;
          this.focusHint.post(this.showFocusHintRunnable);
          this.camera.autoFocus(this.autoFocusCallback);
        }
      } catch (Exception e) {
        // A failed autoFocus call clears the flag so later taps can try again.
        this.autoFocusing = false;
      }
    }
  }

  /**
   * Zoom dialog: the seek bar runs over zoom indexes 0 to getMaxZoom, each change is applied at
   * once, and the label shows the ratio.
   */
  private void showZoomDialog() {
    View zoomView = getLayoutInflater().inflate(R.layout.zoom, null);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(zoomView);
    final SeekBar zBar = zoomView.findViewById(R.id.zoom_bar);
    final TextView zoomText = zoomView.findViewById(R.id.zoom_text);
    zoomText.setText(String.format("%5.1f", getZoomValue(this.cameraParams.getZoom())) + "x");
    zBar.setMax(this.cameraParams.getMaxZoom());
    zBar.setProgress(this.cameraParams.getZoom());
    builder.setCancelable(true);
    zBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      public void onStopTrackingTouch(SeekBar seekBar) {
        triggerAutoFocus();
      }

      // Only a real change is applied, so setting the initial progress does nothing.
      public void onProgressChanged(SeekBar seekBar, int progress, boolean changed) {
        if (progress != cameraParams.getZoom()) {
          cameraParams.setZoom(progress);
          applyCameraParams();
          zoomText.setText(String.format("%5.1f", getZoomValue(progress)) + "x");
        }
      }
    });
    // Clears zooming one second after opening, whether or not the dialog is still shown, and then
    // cancels its own timer.
    final Timer zoomTimer = new Timer();
    zoomTimer.schedule(new TimerTask() {
      public void run() {
        zooming = false;
        zoomTimer.cancel();
        zoomTimer.purge();
      }
    }, 1000);
    builder.show();
  }

  /**
   * Reads the global settings shared by all cameras; it must run before openCamera because it sets
   * cameraId.
   */
  private void loadPrefs() {
    SharedPreferences prefs = getSharedPreferences("timeslape", MODE_PRIVATE);
    cameraId = prefs.getInt("nextCam", 0);
    this.nextCamId = cameraId;
    this.appLaunchCount = prefs.getInt("appCount", 0);
    this.runCount = prefs.getInt("runCount", 0);
    // Always false, so updateWindowFlags keeps the screen on.
    this.keepScreenOn = false;
    this.ignoreNotifications = prefs.getBoolean("ignoreNoti", false);
    this.ledEnabled = prefs.getBoolean("ledOn", true);
    showInfo = prefs.getBoolean("showInfo", true);
    this.perfMode = prefs.getBoolean("perfOn", false);
    this.soundOn = prefs.getBoolean("soundOn", false);
    this.customDirOn = prefs.getBoolean("customDir", false);
    // "init" marks a custom path that was never set; loadSettings replaces it with the DCIM path
    // on the first run.
    this.storageDir = prefs.getString("dirPath", "init");
    this.appVersion = prefs.getString("ver", "init");
    this.autoStop = prefs.getBoolean("autoStop", true);
  }

  /**
   * Writes the global settings read by loadPrefs, including the camera to open next; the stored
   * version stops the intro from showing again.
   */
  private void savePrefs() {
    SharedPreferences.Editor editor = getSharedPreferences("timeslape", MODE_PRIVATE).edit();
    editor.putInt("nextCam", this.nextCamId);
    editor.putInt("appCount", this.appLaunchCount);
    editor.putInt("runCount", this.runCount);
    editor.putString("ver", "3.8");
    editor.putBoolean("ignoreNoti", this.ignoreNotifications);
    editor.putBoolean("ledOn", this.ledEnabled);
    editor.putBoolean("showInfo", showInfo);
    editor.putBoolean("perfOn", this.perfMode);
    editor.putBoolean("soundOn", this.soundOn);
    editor.putBoolean("customDir", this.customDirOn);
    editor.putString("dirPath", this.storageDir);
    editor.putBoolean("autoStop", this.autoStop);
    editor.apply();
  }

  /**
   * With exactly two cameras it toggles between 0 and 1 and recreates; with more it offers a
   * picker; with one it does nothing.
   */
  private void switchCamera() {
    if (Camera.getNumberOfCameras() == 2) {
      if (cameraId == 0) {
        this.nextCamId = 1;
      } else {
        this.nextCamId = 0;
      }
      // onPause during the recreate saves nextCamId, and the new onCreate loads it as cameraId.
      recreate();
    } else if (Camera.getNumberOfCameras() > 2) {
      showCameraPicker();
    }
  }

  /**
   * Lists cameras as "Camera 1" up to the camera count, with the current index preselected;
   * choosing another saves it as next and recreates.
   */
  private void showCameraPicker() {
    List<String> cameras = new ArrayList<>(Arrays.asList("Camera 1", "Camera 2"));
    for (int i = 3; i <= Camera.getNumberOfCameras(); i++) {
      cameras.add("Camera " + i);
    }
    CharSequence[] items = new CharSequence[cameras.size()];
    items = cameras.toArray(items);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Select Camera To Open");
    builder.setSingleChoiceItems(items, cameraId, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        if (i != cameraId) {
          nextCamId = i;
          recreate();
        }
        dialogInterface.dismiss();
      }
    });
    builder.setNegativeButton(17039360, null);
    builder.setCancelable(true);
    builder.show();
  }

  /**
   * Preview rotation from display rotation and sensor mounting, stored for the recorder's
   * orientation hint. Example for a back camera with sensor 90 and display rotation 0: (90 - 0 +
   * 360) % 360 = 90. For a front camera with sensor 270 and rotation 0: (360 - 270) % 360 = 90.
   */
  public void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
    int degrees = 0;
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, info);
    // Display rotation 90 with a back camera mounted at 90 gives (90 - 90 + 360) % 360 = 0, so
    // setDisplayOrientation is skipped.
    int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
    switch (rotation) {
      case Surface.ROTATION_90:
        degrees = 90;
        break;
      case Surface.ROTATION_180:
        degrees = 180;
        break;
      case Surface.ROTATION_270:
        degrees = 270;
        break;
      default:
        break;
    }
    int result;
    // For a front camera the sum is subtracted from 360 to undo the mirrored preview. The other
    // branch subtracts the display rotation from the sensor angle.
    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      result = (360 - ((degrees + info.orientation) % 360)) % 360;
    } else {
      result = ((info.orientation - degrees) + 360) % 360;
    }
    this.previewOrientation = result;
    if (result != 0) {
      camera.setDisplayOrientation(result);
    }
  }

  /**
   * Manual recorder setup in the order MediaRecorder needs: output format first, then frame rate,
   * size and bitrate, and the encoder last, each taken from the profile unless a user choice
   * overrides it.
   */
  public void configureRecorder(MediaRecorder mediaRecorder) {
    mediaRecorder.setOutputFormat(this.camcorderProfile.fileFormat);
    if (this.playbackIndex != 0) {
      mediaRecorder.setVideoFrameRate(this.playbackFps);
    } else {
      mediaRecorder.setVideoFrameRate(this.camcorderProfile.videoFrameRate);
    }
    if (this.uhd4k) {
      mediaRecorder.setVideoSize(3840, 2160);
    } else {
      mediaRecorder.setVideoSize(this.camcorderProfile.videoFrameWidth, this.camcorderProfile.videoFrameHeight);
    }
    if (this.bitrateSet) {
      mediaRecorder.setVideoEncodingBitRate(this.customBitrate);
    } else {
      mediaRecorder.setVideoEncodingBitRate(this.camcorderProfile.videoBitRate);
    }
    mediaRecorder.setVideoEncoder(this.camcorderProfile.videoCodec);
  }

  /**
   * Stops only when a recording is running, so callers need not check.
   */
  public void stopIfRecording() {
    if (this.recording) {
      stopRecording();
    }
  }

  /**
   * Opens the camera at cameraId and sets its preview rotation; returns null if the camera is busy
   * or missing.
   */
  public Camera openCamera() {
    try {
      Camera c = Camera.open(cameraId);
      setCameraDisplayOrientation(this, cameraId, c);
      return c;
    } catch (Exception e3) {
      return null;
    }
  }

  /**
   * Returns the last file by name in the output folder, creating the folder if needed, or null
   * when it is empty or cannot be created.
   */
  public File getLatestVideoFile() {
    File videoDir;
    if (!this.customDirOn) {
      videoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Timeslape Camera");
    } else {
      videoDir = new File(this.storageDir + File.separator + "Timeslape Camera");
    }
    if (videoDir.exists() || videoDir.mkdirs()) {
      File[] videoFiles = videoDir.listFiles();
      if (videoFiles != null && videoFiles.length != 0) {
        // Timestamped names sort by start time, so the last one is the newest recording; any other
        // file in the folder counts too.
        Arrays.sort(videoFiles);
        return videoFiles[videoFiles.length - 1];
      }
    }
    return null;
  }

  /**
   * Handles two request codes: 1 plays the returned video and 2 deletes the returned content and
   * shows how many rows were removed.
   */
  @Override
  protected void onActivityResult(int rqCode, int rsCode, Intent intent) {
    Uri vuri;
    if (rsCode == Activity.RESULT_OK) {
      if (rqCode == 1 && (vuri = intent.getData()) != null) {
        Intent playVideo = new Intent("android.intent.action.VIEW");
        playVideo.setDataAndType(vuri, "video/*");
        try {
          startActivity(playVideo);
        } catch (Exception e) {
          Toast.makeText(this, "Video player not found\nPlease install a video player", Toast.LENGTH_SHORT).show();
        }
      }
      if (rqCode == 2) {
        if ((vuri = intent.getData()) != null) {
          Toast.makeText(this, getContentResolver().delete(vuri, null, null) + " file deleted", Toast.LENGTH_SHORT).show();
        }
      }
    }
  }

  /**
   * Asks before leaving only during a recording that is past its start window; otherwise back
   * behaves normally.
   */
  @Override
  public void onBackPressed() {
    if (this.recording && !this.startPending) {
      AlertDialog.Builder dialog = new AlertDialog.Builder(this);
      dialog.setTitle("Exit").setMessage("Are you sure you want to exit?").setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          MainActivity.this.finish();
        }
      }).show();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  /**
   * Order matters: loadPrefs sets cameraId, openCamera needs it, and loadSettings needs the open
   * camera for its parameters.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    loadPrefs();
    this.camera = openCamera();
    if (this.camera != null) {
      loadSettings();
      if (this.vidItemIndex == -1) {
        Toast.makeText(this, "Timelapse mode not supported on this device", Toast.LENGTH_LONG).show();
        finish();
      } else {
        this.adEnabled = false;
        initViews();
        scheduleAdPrompt();
      }
    } else {
      this.recording = false;
      this.exitRequested = true;
      Toast.makeText(this, "Camera not available", Toast.LENGTH_LONG).show();
      finish();
    }
  }

  /**
   * Frees recorder, camera, monitor, sound and wake lock; the try covers a wake lock never created
   * when onCreate finished early.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    releaseRecorder();
    releaseCamera();
    if (this.lowResourceMonitor != null) {
      this.lowResourceMonitor.stop();
    }
    try {
      if (this.soundPool != null) {
        this.soundPool.release();
      }
      this.soundPool = null;
      if (this.wakeLock.isHeld()) {
        this.wakeLock.release();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Ends any recording, then saves or clears the prefs and frees the camera so other apps can use
   * it.
   */
  @Override
  protected void onPause() {
    super.onPause();
    // stopRecording sees foreground still true here, so the camera and wake lock are released by
    // the code below instead.
    if (this.recording) {
      stopRecording();
    }
    if (this.recording) {
      if (!this.wakeLock.isHeld()) {
        this.wakeLock.acquire();
      }
      this.foreground = false;
      return;
    }
    // A pending reset or failure clears all prefs instead of saving the current state.
    if (this.exitRequested) {
      clearPrefs();
    } else {
      saveSettings();
      savePrefs();
    }
    releaseRecorder();
    releaseCamera();
    try {
      this.previewContainer.removeAllViews();
    } catch (Exception e) {
    }
    if (this.wakeLock.isHeld()) {
      this.wakeLock.release();
    }
  }

  /**
   * Reacquires the wake lock and, when not recording, reopens the camera and rebuilds the preview
   * for the new surface.
   */
  @Override
  public void onResume() {
    super.onResume();
    this.foreground = true;
    this.autoFocusing = false;
    if (!this.wakeLock.isHeld()) {
      this.wakeLock.acquire();
    }
    if (!this.recording) {
      // Counts launches only when the app is shown while idle.
      this.appLaunchCount++;
      this.startButton.setImageResource(R.drawable.start);
      updateWindowFlags();
      if (this.camera == null) {
        this.camera = openCamera();
      }
      if (this.camera == null) {
        Toast.makeText(this, "Camera not available", Toast.LENGTH_LONG).show();
        finish();
        return;
      }
      this.camera.setErrorCallback(this.cameraErrorCallback);
      // Drops any old preview view so only one surface is bound to the camera.
      if (this.previewContainer.getChildCount() > 0) {
        this.previewContainer.removeAllViews();
      }
      // Preview size and parameters are set before the preview view is created.
      setupPreviewSize();
      this.cameraPreview = new CameraPreview(this, this.camera);
      this.previewContainer.addView(this.cameraPreview);
      // Example: launches 21, 42 and 63 show the rating prompt.
      if (this.appLaunchCount > 20 && this.appLaunchCount % 21 == 0) {
        promptRating();
      }
    }
  }

  /**
   * When the user leaves for another app, any recording is stopped and the camera, notifications
   * and wake lock are freed at once.
   */
  @Override
  protected void onUserLeaveHint() {
    super.onUserLeaveHint();
    if (this.recording) {
      stopRecording();
    }
    releaseRecorder();
    releaseCamera();
    try {
      this.notificationManager.cancelAll();
      if (this.wakeLock.isHeld()) {
        this.wakeLock.release();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Losing window focus, for example to the notification shade, stops a recording unless the user
   * chose to ignore notifications.
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (!hasFocus && !this.ignoreNotifications && this.recording) {
      stopRecording();
    }
  }

  /**
   * Posted by scheduleAdPrompt; it turns ads on in the enclosing activity.
   */
  class AdStartRunnable implements Runnable {
    final MainActivity activity;

    AdStartRunnable(MainActivity mainActivity) {
      activity = mainActivity;
    }

    public void run() {
      MainActivity.this.enableAds();
    }
  }

  /**
   * Duration button handler: shows a loaded interstitial, then opens the custom or preset duration
   * dialog to match the current choice.
   */
  class DurationButtonListener implements View.OnClickListener {
    final MainActivity activity;

    DurationButtonListener(MainActivity mainActivity) {
      activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
      view.setPressed(false);
      if (MainActivity.this.interstitialAd.isLoaded()) {
        MainActivity.this.interstitialAd.setAdListener(new AdListener() {
          @Override
          public void onAdClosed() {
            super.onAdClosed();
            loadInterstitialAd();
          }
        });
        MainActivity.this.interstitialAd.show();
      }
      if (activity.durationIndex == 10) {
        activity.showCustomDurationDialog();
      } else {
        activity.showDurationPresets();
      }
    }
  }

  /**
   * Next button of the first wizard step; opens the second step with the stored recording length
   * and index.
   */
  class DurationConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DurationConfirmListener(MainActivity mainActivity) {
      activity = mainActivity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
      activity.showVideoDurationDialog(activity.recDurationValue, activity.recDurationIndex);
    }
  }

  /**
   * Item handler of the first wizard step; the list values are minutes and are turned into seconds
   * before opening the second step.
   */
  class RecordDurationListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    RecordDurationListener(MainActivity mainActivity) {
      activity = mainActivity;
    }

    public void onClick(DialogInterface dialogInterface, int item) {
      switch (item) {
        case 0:
          recDurationValue = 1;
          break;
        case 1:
          recDurationValue = 5;
          break;
        case 2:
          recDurationValue = 10;
          break;
        case 3:
          recDurationValue = 30;
          break;
        case 4:
          recDurationValue = 60;
          break;
        case 5:
          recDurationValue = 120;
          break;
        case 6:
          recDurationValue = 360;
          break;
        case 7:
          recDurationValue = 720;
          break;
        case 8:
          recDurationValue = 1440;
          break;
        case 9:
          recDurationValue = 4320;
          break;
        default:
          recDurationValue = 1;
          break;
      }
      // Example: "1 hour" gives 60 * 60 = 3600 seconds, and "3 days" gives 4320 * 60 = 259,200
      // seconds.
      recDurationValue *= 60;
      recDurationIndex = item;
      showVideoDurationDialog(recDurationValue, recDurationIndex);
      dialogInterface.dismiss();
    }
  }
}
