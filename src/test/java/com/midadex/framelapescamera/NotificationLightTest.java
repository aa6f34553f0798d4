/*
 * Checks the recording light. Starting a recording posts notification 1 with a red LED and the app
 * name as its title, and stopping cancels it. With the LED switch turned off in the options, no
 * notification is posted.
 */
package com.midadex.framelapescamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationLightTest {
  @Test
  public void recordingPostsTheLightNotificationAndStopCancelsIt() throws InterruptedException {
    MainActivity activity = Ui.launch();
    NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    View start = activity.findViewById(R.id.button_start);
    start.performClick();
    Notification light = shadowOf(manager).getNotification(1);
    // 0xFFFF0000 is opaque red in ARGB.
    assertEquals(0xFFFF0000, light.ledARGB);
    assertEquals(activity.getString(R.string.app_name), shadowOf(light).getContentTitle().toString());

    Ui.waitForCooldown(activity);
    // The second click comes after the cooldown wait; RecordTest shows that an earlier click does
    // not stop the recording.
    start.performClick();
    assertNull(shadowOf(manager).getNotification(1));
  }

  @Test
  public void lightSwitchedOffPostsNothing() {
    MainActivity activity = Ui.launch();
    AlertDialog options = Ui.options(activity);
    ((Switch) options.findViewById(R.id.led_switch)).setChecked(false);
    Ui.record(activity);
    NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    assertNull(shadowOf(manager).getNotification(1));
  }
}
