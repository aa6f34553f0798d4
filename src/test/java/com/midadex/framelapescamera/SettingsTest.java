package com.midadex.framelapescamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.os.Build;
import android.support.v4.widget.NestedScrollView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
  @Test
  public void optionsOpenFromSettingsAndBackReturns() {
    MainActivity activity = Ui.launch();
    AlertDialog settings = Ui.tap(activity, R.id.button_settings);
    AlertDialog options = Ui.press(settings, AlertDialog.BUTTON_NEUTRAL);
    assertNotNull(options.findViewById(R.id.perf_switch));
    AlertDialog back = Ui.press(options, AlertDialog.BUTTON_NEUTRAL);
    assertNotNull(back.findViewById(R.id.ignore_switch));
  }

  @Test
  @Config(qualifiers = "w320dp-h200dp")
  public void scrollIndicatorsFollowTheScrollBeforeApi23() {
    int sdk = Build.VERSION.SDK_INT;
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
