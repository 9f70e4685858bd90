/*
 * Two file helpers. One streams a whole channel into another and closes both. The other finds a
 * readable name for a uri, and it queries the content resolver only for content uris.
 */
package com.galberen.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.IOException;
import java.nio.channels.FileChannel;

public final class FileUtils {

  /**
   * Copies the whole source into the destination and closes both channels. A failed copy is
   * rethrown unchecked, so callers that catch Exception still see it.
   */
  public static void copy(final FileChannel src, final FileChannel dst) {
    try {
      // Reading starts at the source's beginning, not at its current position. The destination is
      // written at its own position. An empty source skips the loop.
      long position = 0;
      final long size = src.size();
      while (position < size) {
        // transferTo may move fewer bytes than asked for, so the loop advances by what it returned
        // until it reaches size.
        position += src.transferTo(position, size - position, dst);
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    } finally {
      // Runs on success and on failure. Close errors are swallowed, so the copy's own exception
      // still propagates.
      closeQuietly(src);
      closeQuietly(dst);
    }
  }

  private static void closeQuietly(final FileChannel channel) {
    try {
      if (channel != null) {
        channel.close();
      }
    } catch (IOException ignored) {
    }
  }

  /**
   * The display name of a content uri, else its last path segment; never null ("" at worst).
   */
  public static String getName(final Uri uri, final ContentResolver resolver) {
    String name = null;
    if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
      // try-with-resources skips close when query returns null. A RuntimeException from the
      // provider falls back to the path segment.
      try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
        if (cursor != null && cursor.moveToFirst()) {
          name = cursor.getString(0);
        }
      } catch (RuntimeException ignored) {
      }
    }
    if (name == null) {
      // For a file uri ending in /docs/a.txt this gives "a.txt".
      name = uri.getLastPathSegment();
    }
    return name != null ? name : "";
  }
}
