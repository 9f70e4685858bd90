/*
 * Parses a JSON response text into an array of Record objects and the integer "prize". Any missing
 * key or malformed element throws JSONException.
 */
package com.prilaro.magicintuition.data.stats;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecordsResponse {
  public final Record[] records;
  public final int prize;

  public RecordsResponse(final String response) throws JSONException {
    final JSONObject responseObj = new JSONObject(response);
    final JSONArray recordsArray = responseObj.getJSONArray("records");
    prize = responseObj.getInt("prize");
    final int count = recordsArray.length();
    // An empty "records" array yields a zero-length array.
    records = new Record[count];
    for (int i = 0; i < count; i++) {
      records[i] = new Record(recordsArray.getJSONObject(i));
    }
  }
}
