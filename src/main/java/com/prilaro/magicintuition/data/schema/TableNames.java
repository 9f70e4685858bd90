/*
 * Builds records table names by appending digits to "records": gameId 3 with year 7 gives
 * "records37".
 */
package com.prilaro.magicintuition.data.schema;

public final class TableNames {

  public static String getRecordsTable(final int year) {
    return "records".concat(String.valueOf(year));
  }

  public static String getRecordsTable(final int gameId, final int year) {
    return "records" + String.valueOf(gameId) + String.valueOf(year);
  }

}
