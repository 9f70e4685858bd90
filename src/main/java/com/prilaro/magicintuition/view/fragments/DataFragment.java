/*
 * Backup and restore screen. It shows the last backup time under the title and sends taps on the
 * backup and restore items to a path chosen by API level. It registers with AppBootstrap when the
 * view is created and unregisters both on reset and when the view is destroyed. The activity
 * captured in onActivityCreated is used without checks by onShow and the home item, so both depend
 * on that call having happened. Menu visibility follows isActive.
 */
package com.prilaro.magicintuition.view.fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.DateUtils;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.common.helpers.TextSpans;
import com.prilaro.magicintuition.common.base.NameProvider;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.game.modes.BackupHelper;
import com.prilaro.magicintuition.presenter.chart.AppRouter;
import com.prilaro.magicintuition.presenter.chart.BackupToExternalTask;
import com.prilaro.magicintuition.presenter.chart.DialogHelper;
import com.prilaro.magicintuition.presenter.chart.AppBootstrap;
import com.prilaro.magicintuition.view.activities.MainActivity;
import com.prilaro.magicintuition.view.dialogs.ImportDatabaseDialog;

import org.joda.time.DateTime;

import java.io.File;

public final class DataFragment extends BaseFragment implements NameProvider,
    SharedBuffers,
    View.OnClickListener {

  private TextView titleView;
  private MainActivity activity;

  /**
   * titleView must already be set, so call only after onCreateView; onActivityCreated runs after
   * the view exists.
   */
  public void updateBackupTime() {
    final long l = Prefs.getLastBackupMillis();
    final String str = ResourceHelper.getString(R.string.backup_t);
    // A stored value of -1 shows only the plain title. Any other value is read as epoch
    // milliseconds, formatted by DateUtils, and shown as a subtitle under the title.
    if (l == -1) {
      titleView.setText(str);
    } else {
      titleView.setText(TextSpans.makeSubtitled(str,
          DateUtils.formatInstant(new DateTime(l))));
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater,
                           final ViewGroup container,
                           final Bundle savedInstanceState) {
    // Registration happens before inflation, so AppBootstrap knows the fragment before its views
    // exist.
    AppBootstrap.registerView(this);
    final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.frag_data, container, false);

    titleView = root.findViewById(R.id.backup_title);

    // Both items share onClick, which tells them apart by view id.
    root.findViewById(R.id.backup_item).setOnClickListener(this);
    root.findViewById(R.id.restore_item).setOnClickListener(this);

    return root;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public void setMenuVisibility(final boolean visible) {
    // The requested flag is ignored and the menu follows isActive() alone.
    super.setMenuVisibility(isActive());
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
      case R.id.home:
        // The activity is used without a null check here; it is set in onActivityCreated.
        activity.onBackPressed();
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onReset() {
    super.onReset();
    // The "DATA_F" key matches getName and the toolbar and FAB calls.
    AppBootstrap.unregisterView("DATA_F", this);
  }

  @Override
  public String getName() {
    return "DATA_F";
  }

  @Override
  public void onActivityCreated(final Bundle arguments) {
    super.onActivityCreated(arguments);
    activity = (MainActivity) getActivity();
    // The title is refreshed on each activity attach, and onShow follows because it needs the
    // activity.
    updateBackupTime();
    onShow();
  }

  @Override
  public void onShow() {
    super.onShow();
    setMenuVisibility(true);
    // The activity is dereferenced unguarded, so onShow must not run before onActivityCreated.
    activity.updateToolbarForScreen("DATA_F");
    activity.setToolbarLabel(ResourceHelper.getString(R.string.backup_t));
    activity.updateFabForScreen("DATA_F");
  }

  @Override
  public void onHide() {
    super.onHide();
    setMenuVisibility(false);
  }

  @Override
  public void onClick(final View v) {
    // Ids other than the two items fall through with no action.
    switch (v.getId()) {
      case R.id.backup_item:
        // API 19 and later go through BackupHelper. Older releases dispatch navigation and run
        // BackupToExternalTask instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          BackupHelper.startBackup();
        } else {
          // This branch only makes the progress indicator visible; nothing in this method hides it
          // again.
          AppRouter.setProgressVisibility(View.VISIBLE);
          new BackupToExternalTask().execute();
        }
        break;
      case R.id.restore_item:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          BackupHelper.startRestore(BackupHelper.restoreMimeType);
        } else {
          // The import dialog opens only when AppRouter does not report its tag as blocked; the
          // same tag is passed to showDialog.
          if (!AppRouter.isDialogBlocked("DB_FILE_DLG")) {
            final Bundle args = new Bundle();
            // The PATH argument joins the external storage directory with the name that
            // ResourceHelper.getPrefixedKey returns.
            args.putString("PATH", new File(Environment.getExternalStorageDirectory(),
                ResourceHelper.getPrefixedKey("")).getPath());
            DialogHelper.showDialog(new ImportDatabaseDialog(), "DB_FILE_DLG", args);
          }
        }
        break;
    }
  }

  @Override
  public void onDestroyView() {
    AppBootstrap.unregisterView("DATA_F", this);
    super.onDestroyView();
  }
}
