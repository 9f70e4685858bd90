/*
 * Copies the app's SQLite database file to or from a backup, either a document the user picks in
 * the system file picker or a file in external storage, and saves preference values into the prefs
 * table. startBackup and startRestore only open the picker, and exportBackup and importBackup take
 * such a picked uri. Each copy closes the DatabaseHelper instance first, and each import
 * overwrites the live database file in place.
 */
package com.prilaro.magicintuition.game.modes;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.common.helpers.Toasts;
import com.prilaro.magicintuition.database.DatabaseHelper;
import com.prilaro.magicintuition.presenter.PresenterRegistry;
import com.galberen.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import lombok.SneakyThrows;

public final class BackupHelper implements SharedBuffers
{
  /**
   * The MIME type the restore picker offers; backups carry no fixed type, so any file is shown.
   */
  public static String restoreMimeType = "*/*";

  /**
   * Lets the user pick where the backup goes. MainActivity gets the picked uri as request 3.
   */
  public static void startBackup() {
    final Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType("application/octet-stream");
    // The suggested name carries the current time, and the user may change it in the picker.
    intent.putExtra(Intent.EXTRA_TITLE, getBackupFileName());
    PresenterRegistry.mainActivity.startActivityForResult(intent, 3);
  }

  /**
   * Lets the user pick a backup of the given MIME type. MainActivity gets the picked uri as
   * request 4.
   */
  public static void startRestore(final String mimeType) {
    final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType(mimeType);
    PresenterRegistry.mainActivity.startActivityForResult(intent, 4);
  }

  /**
   * SneakyThrows lets IOException from opening or copying escape without a throws clause, so
   * callers see no checked exception.
   */
  @SneakyThrows
  public static void exportBackup(final Uri dirUri) {
    final ContentResolver contentResolver = presenter.context.getContentResolver();
    // Mode "w" opens the picked document for writing, and both the descriptor and the stream close
    // when the block ends.
    try (ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(dirUri, "w");
         final FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor())) {
      // Closing checkpoints the write-ahead log, so the copied file holds every write.
      DatabaseHelper.getInstance().close();
      File currentDB = presenter.getDatabaseFile();
      FileUtils.copy(new FileInputStream(currentDB).getChannel(), fileOutputStream.getChannel());
      // The success toast names the document by the display name the resolver reports.
      Toasts.postShowText(ResourceHelper.getBackupSuccessMessage(FileUtils.getName(dirUri, contentResolver)), Toast.LENGTH_LONG);
    }
  }
  /**
   * The name holds the date and time to the minute, so two backups made in the same minute get the
   * same name.
   */
  public static String getBackupFileName() {
    return ("magic_intuition_backup_" + DateTimeFormat.forPattern(
        "yyyy-MM-dd_HH:mm").print(DateTime.now()) + (".db"));
  }

  public static boolean importBackup(final Uri backupFileUri) {
    ParcelFileDescriptor pfd;
    // Opening and copying fail separately, and each failure shows an error toast and returns
    // false.
    try {
      pfd = presenter.context.getContentResolver().
          openFileDescriptor(backupFileUri, "r");
    } catch (Exception e) {
      Toasts.showErrorToast();
      return false;
    }
    // The descriptor is listed as a resource so that it closes together with the stream.
    try (ParcelFileDescriptor descriptor = pfd;
         final FileInputStream fileInputStream = new FileInputStream(pfd.getFileDescriptor())) {
      DatabaseHelper.getInstance().close();
      File currentDB = presenter.getDatabaseFile();
      FileUtils.copy(fileInputStream.getChannel(),
                     new FileOutputStream(currentDB).getChannel());
    } catch (Exception e) {
      Toasts.showErrorToast();
      return false;
    }
    return true;
  }

  public static boolean exportToExternal() throws IOException {
    File currentDB = presenter.getDatabaseFile();
    // The file goes to the external storage root under the prefixed backup name, and mkdirs makes
    // sure its parent exists.
    File exportFile = new File(Environment.getExternalStorageDirectory(),
                               ResourceHelper.getPrefixedKey(getBackupFileName()));
    exportFile.getParentFile().mkdirs();
    // With no database file nothing is copied and false is returned, while copy failures throw
    // IOException to the caller.
    if (currentDB.exists()) {
      DatabaseHelper.getInstance().close();
      // The input is a resource, so it still closes if the export file cannot be opened.
      try (FileInputStream fileInputStream = new FileInputStream(currentDB)) {
        FileUtils.copy(fileInputStream.getChannel(), new FileOutputStream(exportFile).getChannel());
      }
      Toasts.postShowText(ResourceHelper.getBackupSuccessMessage(exportFile.getPath()), Toast.LENGTH_LONG);
      return true;
    }
    return false;
  }

  public static boolean importFromFile(final File backupFile) {
    // Any failure, including a missing backupFile, shows the error toast and returns false.
    try (FileInputStream fileInputStream = new FileInputStream(backupFile)) {
      DatabaseHelper.getInstance().close();
      FileUtils.copy(fileInputStream.getChannel(),
                     new FileOutputStream(presenter.getDatabaseFile()).getChannel());
      return true;
    } catch (Exception e) {
      Toasts.showErrorToast();
      return false;
    }
  }

  /**
   * Replaces every row of prefs with the current settings, one row per value, inside one
   * transaction. No key is written with a value, so the write order alone tells the values apart,
   * and inserting, removing or reordering a write shifts every later value for whatever reads the
   * table.
   */
  public static void writePrefs(  ) {
    final SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
    final String sqlSettings = "INSERT INTO prefs (int_prefs, text_prefs) VALUES(?, ?)";
    final SQLiteStatement stmtSettings = db.compileStatement(sqlSettings);
    // Each row fills exactly one of the two columns and binds the other to null, and clearBindings
    // resets the reused statement before each insert.
    final class PrefWriter {
      void write(final long value) {
        stmtSettings.clearBindings();
        stmtSettings.bindLong(1, value);
        stmtSettings.bindNull(2);
        stmtSettings.execute();
      }
      void write(final String value) {
        stmtSettings.clearBindings();
        stmtSettings.bindNull(1);
        stmtSettings.bindString(2, value);
        stmtSettings.execute();
      }
      /**
       * Booleans are stored in int_prefs as 1 or 0.
       */
      void write(final boolean value) {
        write(value ? 1 : 0);
      }
    }
    final PrefWriter writer = new PrefWriter();

    db.beginTransaction();
    try {
      // If any write throws, the transaction is never marked successful, so endTransaction rolls
      // it back and the deleted rows return.
      db.execSQL("DELETE FROM prefs");
      writer.write(Prefs.getLanguage(Prefs.preferences));
      writer.write(Prefs.getTheme());
      writer.write(Prefs.getTrueColor());
      writer.write(Prefs.getFalseColor());
      writer.write(Prefs.isSoundEnabled());
      writer.write(Prefs.getSoundStyle());
      writer.write(Prefs.getDeck());
      writer.write(Prefs.getZenerDeck());
      writer.write(Prefs.getCardBack());
      writer.write(Prefs.getCardSpeed());
      writer.write(Prefs.isForexHistory());
      writer.write(Prefs.getForexCurrency());
      writer.write(Prefs.isTwoDice());
      writer.write(Prefs.getDiceSpeed());
      writer.write(Prefs.isShowSpaceToast());
      writer.write(Prefs.isDailyBonus());
      // Writes a constant 1 in this slot whatever the settings are.
      writer.write(true);
      writer.write(Prefs.getStatGameSpinner());
      writer.write(Prefs.getStatTimeUnit());
      writer.write(Prefs.getGameSpinner());
      writer.write(Prefs.getRemOrder());
      writer.write(true);
      writer.write(Prefs.getUserName());
      writer.write(Prefs.getExp());
      writer.write(Prefs.getMoney());
      writer.write(Prefs.getSloth());
      writer.write(Prefs.getIntForKey(50));
      writer.write(Prefs.getIntForKey(101));
      writer.write(Prefs.getIntForKey(151));
      writer.write(Prefs.getIntForKey(201));
      writer.write(Prefs.getIntForKey(251));
      writer.write(Prefs.getIntForKey(301));
      writer.write(Prefs.getIntForKey(351));
      writer.write(Prefs.getIntForKey(401));
      db.setTransactionSuccessful();
    } finally {
      // The statement is closed after the transaction ends, on success or failure.
      db.endTransaction();
      stmtSettings.close();
    }
  }

}
