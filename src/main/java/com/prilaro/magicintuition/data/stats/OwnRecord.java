/*
 * A record of the local player's game, carrying a game id and a hash. The field constructor
 * derives the hash from the scores, name and date. The cursor constructor reads a stored hash back
 * and takes the name from Prefs. toContentValues turns the record into a row with a year column
 * and no user name.
 */
package com.prilaro.magicintuition.data.stats;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import com.prilaro.magicintuition.common.helpers.Prefs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class OwnRecord extends RecordBase {
  public int gameId;

  public OwnRecord(final int gameId, final String userName, final int intuition,
                    final int trueAnswers, final int falseAnswers, final long date) {
    super(userName, intuition, trueAnswers, falseAnswers, date, null);
    this.gameId = gameId;
    try {
      // placeholder: 17 pairs of character positions to swap
      final int[] positions = new int[34];
      MessageDigest alg = MessageDigest.getInstance("SHA-256");
      // The digest input joins the answer counts, name, intuition and date with fixed strings
      // between them, so a change to any of these changes the hash.
      char[] hashArray = (trueAnswers + "SALT_PART_1" + userName + "SALT_PART_2" + intuition + "SALT_PART_3" + falseAnswers
          + "SALT_PART_4" + date).toCharArray();
      char chTe;
      // Each even index starts a pair, and a pair is swapped only when both positions fall inside
      // the text, so shorter input skips pairs beyond its end.
      for (int i = 0, p1, p2, l = 34; i < l; i += 2) {
        p1 = positions[i];
        p2 = positions[i + 1];
        if (p1 < hashArray.length && p2 < hashArray.length) {
          chTe = hashArray[p1];
          hashArray[p1] = hashArray[p2];
          hashArray[p2] = chTe;
        }
      }
      // The SHA-256 digest of the reordered text is stored as URL-safe Base64, replacing the null
      // passed to the super constructor.
      this.hash = Base64.encodeToString(alg.digest(new String(hashArray).getBytes()), Base64.URL_SAFE);
    } catch (NoSuchAlgorithmException e) {
      // Without SHA-256 the stack trace is printed and hash stays null.
      e.printStackTrace();
    }
  }

  public OwnRecord(final Cursor cursor) {
    super(
        Prefs.getUserName(),
        cursor.getInt(1)/*intuition*/,
        cursor.getInt(2)/*true_answers*/,
        cursor.getInt(3)/*false_answers*/,
        cursor.getLong(4)/*date*/,
        cursor.getString(5)
    );
    // Column 0 is the game id, while the user name comes from Prefs rather than the row.
    gameId = cursor.getInt(0);
  }

  public final ContentValues toContentValues(final int ownYear) {
    ContentValues values = new ContentValues();
    values.put("game_id", gameId);
    values.put("intuition", intuition);
    values.put("true_answers", trueAnswers);
    values.put("false_answers", falseAnswers);
    values.put("date", date);
    values.put("year", ownYear);
    values.put("hash", hash);
    return values;
  }
}
