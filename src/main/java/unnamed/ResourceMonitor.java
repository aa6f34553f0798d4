/*
 * Registers itself with the activity for the battery-low and storage-low broadcasts on start and
 * unregisters on stop. The started flag guards both, so repeated calls register or unregister only
 * once. Either broadcast calls the activity's stopIfRecording.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.midadex.framelapescamera.MainActivity;

/**
 * While started, stops the activity's recording when the system reports low battery or low
 * storage.
 */
public class ResourceMonitor extends BroadcastReceiver {
  private final MainActivity activity;
  private boolean started;

  public ResourceMonitor(MainActivity activity) {
    this.activity = activity;
  }

  public void start() {
    if (!this.started) {
      IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_LOW);
      filter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
      this.activity.registerReceiver(this, filter);
      this.started = true;
    }
  }

  /** Harmless when not started. */
  public void stop() {
    if (this.started) {
      this.started = false;
      this.activity.unregisterReceiver(this);
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Both filtered actions arrive here and the intent's action is not checked, so either one
    // stops the recording.
    this.activity.stopIfRecording();
  }
}
