/*
 * Checks the two touch actions on the camera preview. A tap asks the camera to autofocus and shows
 * a hint until the focus callback arrives, and a second finger going down opens the zoom dialog.
 * launchWithFocusAndZoom gives the camera auto focus and three zoom steps.
 */
package com.midadex.framelapescamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchTest {
  private static MainActivity launchWithFocusAndZoom() {
    Device.standard();
    Device.features("focus-mode-values", "auto,infinity", "zoom-supported", "true", "max-zoom", "2",
        "zoom-ratios", "100,150,200", "zoom", "0");
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  @Test
  public void tapOnThePreviewFocusesAndShowsTheHint() {
    MainActivity activity = launchWithFocusAndZoom();
    Camera camera = Ui.camera(activity);
    View hint = activity.findViewById(R.id.focus_hint);
    activity.findViewById(R.id.camera_preview).performClick();
    Ui.idle();
    assertTrue(shadowOf(camera).hasRequestedAutoFocus());
    assertEquals(View.VISIBLE, hint.getVisibility());
    // Reporting success from the focus callback hides the hint once the looper has run.
    shadowOf(camera).invokeAutoFocusCallback(true, camera);
    Ui.idle();
    assertEquals(View.GONE, hint.getVisibility());
  }

  @Test
  public void twoFingersOnThePreviewOpenTheZoomDialog() {
    MainActivity activity = launchWithFocusAndZoom();
    MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
    // Both pointers would otherwise keep the default id 0, and distinct ids let the event count as
    // two fingers.
    pointers[1].id = 1;
    MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
    // Pointer index 1 sits in the index bits of the action, so the event reads as the second
    // finger going down.
    int action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    activity.findViewById(R.id.camera_preview).dispatchTouchEvent(
        MotionEvent.obtain(0, 0, action, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    AlertDialog zoom = Ui.dialog();
    // The bar's maximum equals max-zoom, which is 2.
    assertEquals(2, zoom.<SeekBar>findViewById(R.id.zoom_bar).getMax());
  }
}
