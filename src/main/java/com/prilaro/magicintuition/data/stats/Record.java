/*
 * A record read either from a database row or from a JSON object; only the JSON form carries a
 * real hash, and the row form gets an empty one.
 */
package com.prilaro.magicintuition.data.stats;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public final class Record extends RecordBase {
  /**
   * Column 1 is the name and columns 3 to 6 are the numbers; column 2 is not read.
   */
  public Record(final Cursor cursor) {
    super(
        cursor.getString(1)/*userName*/,
        cursor.getInt(3)/*intuition*/,
        cursor.getInt(4)/*true_answers*/,
        cursor.getInt(5)/*false_answers*/,
        cursor.getLong(6)/*date*/,
        "");
  }

  public Record(final JSONObject object) throws JSONException {
    // Throws JSONException when a key is missing or holds the wrong type.
    super(
        object.getString("userName"),
        object.getInt("intuition"),
        object.getInt("trueAnswers"),
        object.getInt("falseAnswers"),
        object.getLong("date"),
        object.getString("hash")
    );
  }
}
