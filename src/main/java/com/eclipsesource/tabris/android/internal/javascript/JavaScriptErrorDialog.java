/*
 * Reports a failed script run to the user with an alert containing the exception message, titled
 * with the activity's label. In debug mode it also logs the exception and adds an ERROR entry to
 * the developer console view first.
 */
package com.eclipsesource.tabris.android.internal.javascript;

import android.app.AlertDialog;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.DeveloperConsoleView;
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

class JavaScriptErrorDialog {

  private final TabrisActivity activity;

  JavaScriptErrorDialog( TabrisActivity activity ) {
    ParamCheck.notNull(activity, TabrisActivity.class);
    this.activity = activity;
  }

  public void show( Exception exception ) {
    if (activity.isDebugMode()) {
      activity.logError("Could not execute JavaScript", exception);
      // The cast requires the developer_console view to be a DeveloperConsoleView present in the
      // layout.
      DeveloperConsoleView console = (DeveloperConsoleView) activity.findViewById(R.id.developer_console);
      console.addLogEntry(new DeveloperConsoleView.LogEntry(Console.LogLevel.ERROR, exception.getMessage()));
    }
    new AlertDialog.Builder(activity)
        .setTitle(getTitleResId())
        .setMessage("Could not execute JavaScript.\n\n" + exception.getMessage())
        .setPositiveButton(android.R.string.ok, null)
        .show();
  }

  private int getTitleResId() {
    int activityLabelResId = ThemeUtil.getActivityLabelResId(activity);
    // 0 means the activity has no label resource, so the library name is used as the title.
    if (activityLabelResId == 0) {
      activityLabelResId = R.string.library_name;
    }
    return activityLabelResId;
  }
}
