/*
 * Serves video rows from an in-memory list of paths and is registered under the media store
 * authority. Ids are one-based list positions. A query with selection args looks a path up to its
 * id, and a query without them maps the URI's id back to its path. A delete blanks the entry, so
 * later lookups for it find nothing.
 */
package com.midadex.framelapescamera;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowContentResolver;

/** The device's media store for videos: id n is the n-th indexed path. */
final class MediaStoreStandIn extends ContentProvider {
  /**
   * Deleted entries stay in the list as null, so later ids keep their positions.
   */
  private final List<String> paths = new ArrayList<>();

  static MediaStoreStandIn install() {
    MediaStoreStandIn media = new MediaStoreStandIn();
    ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
    return media;
  }

  /** Writes the file, as the recorder would, and indexes it, as the media scanner would. */
  Uri add(File file) throws IOException {
    file.getParentFile().mkdirs();
    file.createNewFile();
    paths.add(file.getPath());
    // The id is the new list size, so the first file added gets id 1.
    return Uri.withAppendedPath(MediaStore.Video.Media.getContentUri("external"), "" + paths.size());
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
    // The cursor takes the caller's projection as its columns and each row holds one value, so the
    // projection must name exactly one column.
    MatrixCursor cursor = new MatrixCursor(projection);
    if (args != null && paths.contains(args[0])) {
      cursor.addRow(new Object[] {paths.indexOf(args[0]) + 1});
    } else if (args == null) {
      int id = Integer.parseInt(uri.getLastPathSegment());
      if (id > 0 && id <= paths.size() && paths.get(id - 1) != null) {
        cursor.addRow(new Object[] {paths.get(id - 1)});
      }
    }
    return cursor;
  }

  @Override
  public int delete(Uri uri, String selection, String[] args) {
    int id = Integer.parseInt(uri.getLastPathSegment());
    // The id must come from add; the first delete of an id returns 1 and any repeat returns 0.
    return paths.set(id - 1, null) == null ? 0 : 1;
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] args) {
    return 0;
  }
}
