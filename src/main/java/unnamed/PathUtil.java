package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Resolves a media-store URI to the file path in its _data column.
 */
public final class PathUtil {
  private PathUtil() {
  }

  /** The file path behind the URI, or null when the media store has no row for it. */
  public static String getPath(Context context, Uri uri) {
    Cursor cursor = context.getContentResolver().query(uri, new String[] {"_data"}, null, null, null);
    if (cursor == null) {
      return null;
    }
    try {
      return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("_data")) : null;
    } finally {
      cursor.close();
    }
  }
}
