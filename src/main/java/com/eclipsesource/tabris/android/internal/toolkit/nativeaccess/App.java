/*
 * Connects the Android app's lifecycle and key events to a remote object, and gives access to
 * package metadata, app restart and patch installation. Each lifecycle state maps to one event
 * name on the remote object that the activity keeps for this instance, and back-key presses become
 * back-navigation events. The constructor registers a nested listener with the patch manager, so
 * patch results arrive as "patchInstall" events on that same remote object. Version, version id
 * and identifier read the package info of the activity's own package on every call, while base URI
 * and restart read the JavaScriptApp from the creation intent.
 */
package com.eclipsesource.tabris.android.internal.toolkit.nativeaccess;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.javascript.JavaScriptApp;
import com.eclipsesource.tabris.android.internal.javascript.PatchManager;
import com.eclipsesource.tabris.android.internal.toolkit.AppState;
import com.eclipsesource.tabris.android.internal.toolkit.IAppStateListener;
import com.eclipsesource.tabris.android.internal.toolkit.IKeyEventListener;
import com.eclipsesource.tabris.client.core.RemoteObject;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

public class App implements IAppStateListener, IKeyEventListener {

  private final TabrisActivity activity;
  private final PatchManager patchManager;

  public App(TabrisActivity activity, PatchManager patchManager) {
    this.activity = activity;
    this.patchManager = patchManager;
    // The listener holds this App, so it notifies the same remote object that lifecycle and key
    // events use.
    patchManager.addPatchInstallListener(new PatchInstallListener(activity, this));
  }

  @Override
  public void stateChanged(AppState appState, Intent intent) {
    // The remote object is looked up on each call rather than cached in a field.
    RemoteObject remoteObject = activity.getRemoteObject(this);
    switch (appState) {
      case START:
        remoteObject.notify("foreground");
        break;
      case RESUME:
        remoteObject.notify("resume");
        break;
      case PAUSE:
        remoteObject.notify("pause");
        break;
      case STOP:
        remoteObject.notify("background");
        break;
      case DESTROY:
        remoteObject.notify("terminate");
        break;
      // Any other state sends no notification.
      default:
        break;
    }
  }

  @Override
  public boolean onKeyEvent(KeyEvent keyEvent) {
    final int keyCode = keyEvent.getKeyCode();
    boolean handled = false;
    final RemoteObject remoteObject = activity.getRemoteObject(this);
    // The lowercase event takes precedence, and its handled result comes from notify; the
    // capitalised variant is only tried when nobody listens to the lowercase one, and it always
    // reports the key as handled. With both listened to, a back press notifies only
    // "backnavigation".
    if (keyCode == KeyEvent.KEYCODE_BACK && remoteObject.isListeningToEvent("backnavigation")) {
      handled = remoteObject.notify("backnavigation");
    } else if (remoteObject.isListeningToEvent("BackNavigation") && keyCode == KeyEvent.KEYCODE_BACK) {
      remoteObject.notify("BackNavigation");
      handled = true;
    }
    return handled;
  }

  @Override
  public int getKeyEventPriority() {
    return 10000;
  }

  private PackageInfo getPackageInfo() {
    try {
      return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      // A missing entry for the app's own package is rethrown unchecked, so callers of the three
      // getters below need no checked handling.
      throw new RuntimeException(e);
    }
  }

  public String getVersion() {
    return getPackageInfo().versionName;
  }

  public String getVersionId() {
    // The integer version code is returned as decimal text, e.g. 42 becomes "42".
    return Integer.toString(getPackageInfo().versionCode);
  }

  public String getIdentifier() {
    return getPackageInfo().packageName;
  }

  public String getResourceBaseUri() {
    return this.getJavaScriptApp().getBaseUri();
  }

  public void restartApp() {
    Intent intent = new Intent();
    intent.putExtra("url", this.getJavaScriptApp().getBaseUri());
    // The caller of this activity receives result code 3 with the base URI under "url"; setResult
    // has to come before finish so the result is delivered.
    this.activity.setResult(3, intent);
    this.activity.finish();
  }

  public void installPatch(String url) {
    // Outcomes that the patch manager reports to its listeners reach the remote object through
    // PatchInstallListener.
    this.patchManager.downloadPatch(url);
  }

  private JavaScriptApp getJavaScriptApp() {
    // This reads from the intent the activity was created with, not from any later intent.
    return activity.getIntentOfCreate().getParcelableExtra("javaScriptApp");
  }

  static class PatchInstallListener implements PatchManager.IPatchInstallListener {

    private final TabrisActivity activity;
    private final App app;

    public PatchInstallListener(TabrisActivity activity, App app) {
      // Null arguments are rejected here, at construction, rather than later when a patch result
      // arrives.
      this.activity = ParamCheck.notNull(activity, TabrisActivity.class);
      this.app = ParamCheck.notNull(app, App.class);
    }

    @Override
    public void patchInstalled(String version) {
      this.activity.getRemoteObject(this.app).notify("patchInstall", "success", version);
    }

    @Override
    public void patchInstallFailed(String error) {
      this.activity.getRemoteObject(this.app).notify("patchInstall", "error", error);
    }
  }
}
