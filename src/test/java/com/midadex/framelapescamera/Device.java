package com.midadex.framelapescamera;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

/** Sets up the stand-in device: cameras and their time-lapse profiles. */
final class Device {
  private Device() {
  }

  static void camera(int id, int facing) {
    Camera.CameraInfo info = new Camera.CameraInfo();
    info.facing = facing;
    info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
    ShadowCamera.addCameraInfo(id, info);
  }

  static void profile(int cameraId, int quality, int width, int height) {
    ShadowCamcorderProfile.addProfile(cameraId, quality, ShadowCamcorderProfile.createProfile(0, quality,
        MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 12_000_000, 30, width, height, 0, 0, 0, 0));
  }

  /** One back camera with the recommended (1080p) and 720p time-lapse profiles. */
  static void standard() {
    camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
    profile(0, CamcorderProfile.QUALITY_TIME_LAPSE_HIGH, 1920, 1080);
    profile(0, CamcorderProfile.QUALITY_TIME_LAPSE_720P, 1280, 720);
  }

  /** A second camera, facing the user, with one time-lapse profile. */
  static void frontCamera(int id) {
    camera(id, Camera.CameraInfo.CAMERA_FACING_FRONT);
    profile(id, CamcorderProfile.QUALITY_TIME_LAPSE_HIGH, 1280, 720);
  }

  /**
   * Gives camera 0 more features: the app lays the saved parameter string over the camera's own at
   * start, so these key/value pairs are added to the camera's defaults and saved there.
   */
  static void features(String... keyValues) {
    Camera camera = Camera.open(0);
    Camera.Parameters params = camera.getParameters();
    for (int i = 0; i < keyValues.length; i += 2) {
      params.set(keyValues[i], keyValues[i + 1]);
    }
    camera.release();
    Ui.cameraPrefs(0).edit().putString("mParamString", params.flatten()).commit();
  }
}
