/*
 * Registers operators with the widget toolkit's operator registry: first a fixed built-in set,
 * then any classes named in the application manifest's meta-data. External names come from
 * meta-data entries whose keys start with the prefix, and each class is created by reflection
 * through a public constructor. Each operator is registered under the type string it reports. A
 * class that cannot be loaded or built is logged and skipped, while an operator reporting a null
 * type stops registration with an exception. The registry, activity and the context handed to
 * external operators are all fixed at construction.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.TabrisContext;
import com.eclipsesource.tabris.android.internal.TabrisContextImpl;
import com.eclipsesource.tabris.android.internal.toolkit.operator.AnimationOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.AppManagerOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.ButtonOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.CanvasOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.ClientStoreOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.CollectionViewOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.ComboOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.CompositeOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.CryptoOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.DateTimeOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.DeviceOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.DisplayOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.GestureRecognizerOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.GraphicalContextOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.HttpRequestCookieStoreOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.ImageViewOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.LabelOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.ProgressBarOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.ScaleOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.ScrollBarOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.ScrolledCompositeOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.SearchActionOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.ShellOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.SwipeOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.SwitchOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.TabFolderOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.TabItemOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.TextInputOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.TextSizeMeasurementOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.TextViewOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.TimerOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.UIActionOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.UIDrawerOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.UIOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.UIPageOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.VideoOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.WebViewCookieStoreOperator;
import com.eclipsesource.tabris.client.core.IOperator;
import com.eclipsesource.tabris.client.core.OperatorRegistry;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class OperatorLoader {

  /**
   * Matched as a prefix only, so any meta-data key beginning with it counts, for example this
   * prefix followed by ".Foo" or by "2".
   */
  private static final String META_DATA_PREFIX = "com.eclipsesource.tabris.android.OPERATOR";
  /**
   * Taken from the activity's widget toolkit once in the constructor; every registration in this
   * class goes into it.
   */
  private final OperatorRegistry operatorRegistry;
  private final TabrisActivity activity;
  /**
   * Built once per loader and shared by every external operator created through the two-argument
   * constructor.
   */
  private final TabrisContext tabrisContext;

  public OperatorLoader(TabrisActivity activity) {
    // The activity is checked before it is used on the next two lines, so a null activity fails
    // here with the parameter check rather than deeper inside.
    this.activity = ParamCheck.notNull(activity, TabrisActivity.class);
    this.tabrisContext = new TabrisContextImpl(activity);
    operatorRegistry = activity.getWidgetToolkit().getOperatorRegistry();
  }

  /**
   * Every built-in operator is constructed with the same activity and registered in the order
   * listed; any one reporting a null type throws and leaves the later ones unregistered.
   */
  public void loadInternalOperators() {
    registerOperator(new AnimationOperator(activity));
    registerOperator(new AppManagerOperator(activity));
    registerOperator(new ButtonOperator(activity));
    registerOperator(new CanvasOperator(activity));
    registerOperator(new ClientStoreOperator(activity));
    registerOperator(new CollectionViewOperator(activity));
    registerOperator(new CryptoOperator(activity));
    registerOperator(new ComboOperator(activity));
    registerOperator(new CompositeOperator(activity));
    registerOperator(new DateTimeOperator(activity));
    registerOperator(new DeviceOperator(activity));
    registerOperator(new DisplayOperator(activity));
    registerOperator(new GestureRecognizerOperator(activity));
    registerOperator(new GraphicalContextOperator(activity));
    registerOperator(new HttpRequestCookieStoreOperator(activity));
    registerOperator(new ImageViewOperator(activity));
    registerOperator(new LabelOperator(activity));
    registerOperator(new ProgressBarOperator(activity));
    registerOperator(new ScaleOperator(activity));
    registerOperator(new SearchActionOperator(activity));
    registerOperator(new ScrollBarOperator(activity));
    registerOperator(new ScrolledCompositeOperator(activity));
    registerOperator(new ShellOperator(activity));
    registerOperator(new SwitchOperator(activity));
    registerOperator(new SwipeOperator(activity));
    registerOperator(new TabFolderOperator(activity));
    registerOperator(new TabItemOperator(activity));
    registerOperator(new TextInputOperator(activity));
    registerOperator(new TextViewOperator(activity));
    registerOperator(new TextSizeMeasurementOperator(activity));
    registerOperator(new TimerOperator(activity));
    registerOperator(new UIDrawerOperator(activity));
    registerOperator(new UIOperator(activity));
    registerOperator(new UIPageOperator(activity));
    registerOperator(new UIActionOperator(activity));
    registerOperator(new WebViewCookieStoreOperator(activity));
    registerOperator(new VideoOperator(activity));
  }

  /**
   * The order follows the meta-data bundle's key set, not any sorted order; an exception from
   * registerOperator is not caught here, so operators after a failing one are not registered.
   */
  public void loadExternalOperators() {
    List<String> operatorNames = loadOperatorNamesFromManifest();
    List<IOperator> operators = instantiateOperators(operatorNames);
    for (IOperator operator : operators) {
      registerOperator(operator);
    }
  }

  /**
   * Returns an empty list when the application has no meta-data or the package lookup fails;
   * otherwise one entry per matching key.
   */
  private List<String> loadOperatorNamesFromManifest() {
    List<String> operatorNames = new ArrayList<String>();
    try {
      PackageManager packageManager = activity.getPackageManager();
      // The GET_META_DATA flag is what makes info.metaData get filled in; without it the bundle
      // would be null and no external operators would be found.
      ApplicationInfo info = packageManager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = info.metaData;
      if (bundle != null) {
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
          if (key.startsWith(META_DATA_PREFIX)) {
            // Bundle.getString returns null for a value that is not a string; that null name then
            // fails in instantiateOperator and is logged as "Could not load operator null".
            operatorNames.add(bundle.getString(key));
          }
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
      // The lookup throws before any name is added, so in this case the returned list is always
      // empty.
      Log.e("OperatorLoader", "Could not get application info for " + activity.getPackageName(), e);
    }
    return operatorNames;
  }

  /**
   * Keeps the input order and drops each name that yields no operator, so the result can be
   * shorter than the input but never contains null.
   */
  private List<IOperator> instantiateOperators(List<String> names) {
    List<IOperator> result = new ArrayList<IOperator>();
    for (String operatorName : names) {
      IOperator operator = instantiateOperator(operatorName);
      if (operator != null) {
        result.add(operator);
      } else {
        activity.logDebug("OperatorLoader", "Could not load operator " + operatorName);
      }
    }
    return result;
  }

  /**
   * Returns null when the class is missing, has no matching public constructor, its constructor
   * throws, or it does not implement IOperator, since the cast failure is caught too; the stack
   * trace is printed only in debug mode.
   */
  private IOperator instantiateOperator(String operatorName) {
    IOperator operator = null;
    try {
      Class<?> clazz = Class.forName(operatorName);
      // getConstructors returns only public constructors, so a matching but non-public constructor
      // is never used.
      Constructor<?>[] constructors = clazz.getConstructors();
      // Types must match exactly: a constructor taking plain Activity, or a subclass of
      // TabrisActivity, does not match here.
      Constructor<?> activityConstructor = getConstructor(constructors, new Class[] { TabrisActivity.class });
      Constructor<?> contextActivityConstructor = getConstructor(constructors, new Class[] { Activity.class, TabrisContext.class });
      // the (Activity, TabrisContext) constructor takes precedence over the (TabrisActivity) one
      if (contextActivityConstructor != null) {
        operator = (IOperator) contextActivityConstructor.newInstance(activity, tabrisContext);
      } else if (activityConstructor != null) {
        operator = (IOperator) activityConstructor.newInstance(activity);
      }
    } catch (Exception e) {
      if (activity.isDebugMode()) {
        e.printStackTrace();
      }
    }
    return operator;
  }

  /**
   * Scans the array in order and returns the first constructor whose parameter types equal the
   * given ones element by element, or null when none does; for example {Activity.class,
   * TabrisContext.class} matches (Activity, TabrisContext) but not (TabrisActivity,
   * TabrisContext).
   */
  private Constructor<?> getConstructor(Constructor<?>[] constructors, Class[] parameterTypes ) {
    Constructor constructor = null;
    for( int i = 0; i < constructors.length; i++){
      constructor = constructors[i];
      if (Arrays.equals(constructor.getParameterTypes(),parameterTypes)){
        return constructor;
      }
    }
    return null;
  }

  /**
   * The type is the registry key, so an operator must report a non-null type before it can be
   * registered.
   */
  public void registerOperator(IOperator operator) {
    if (operator.getType() == null) {
      throw new IllegalStateException("The operator '" + operator.getClass().getName() + "' returns a null type via getType()");
    }
    operatorRegistry.register(operator.getType(), operator);
  }

}
