package com.eclipsesource.tabris.android.internal.toolkit.operator;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_APP_ID;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

/**
 * Operator for the app manager, which starts other installed apps. The call "launch" with the
 * app's "id" (its package name) starts the app's launcher activity and returns true, or returns
 * false when no such app is installed.
 */
public class AppManagerOperator extends AbstractAndroidOperator {

  public static final String TYPE = "tabris.AppManager";
  private static final String METHOD_LAUNCH = "launch";

  public AppManagerOperator( TabrisActivity activity ) {
    super(activity);
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public void create( CreateOperation operation ) {
    ValidationUtil.validateCreateOperation(operation);
    // The package manager itself is registered under the target, so call() finds it by that id.
    getObjectRegistry().register(operation.getTarget(), getActivity().getPackageManager(), TYPE);
  }

  @Override
  public Object call( CallOperation operation ) {
    ValidationUtil.validateCallOperation(operation);
    PackageManager packageManager = findObjectById(operation.getTarget(), PackageManager.class);
    if (METHOD_LAUNCH.equals(operation.getMethod())) {
      String appId = operation.getProperties().getStringChecked(PROP_APP_ID);
      // The intent is null when the package is not installed or has no launcher activity.
      Intent intent = packageManager.getLaunchIntentForPackage(appId);
      if (intent != null) {
        getActivity().startActivity(intent);
      }
      return intent != null;
    }
    // Methods other than "launch" return null, not false.
    return null;
  }

}
