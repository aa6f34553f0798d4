package unnamed;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's dialogs: every dialog is built with {@link Builder}, an {@link AlertDialog.Builder}.
 */
public final class AppDialog {
  private AppDialog() {
  }

  public static class Builder extends AlertDialog.Builder {
    public Builder(Context context) {
      super(context);
    }
  }
}
