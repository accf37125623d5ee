/*
 * Registers a SharedPreferences handle under the create target, then looks it up by target id for
 * each call. Every instance opens the same private preferences name, so all targets share one
 * store. Writes use apply, which returns before the data reaches disk.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import android.content.Context;
import android.content.SharedPreferences;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

import java.util.ArrayList;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.*;

/**
 * Operator for the app's key-value store, kept in shared preferences so that it survives a
 * restart. Calls: "add" (key, value), "get" (key), "remove" (key), "clear" and "keys".
 */
public class ClientStoreOperator extends AbstractAndroidOperator {

  public static final String TYPE = "tabris.ClientStore";
  private static final String PREFERENCES_NAME = "clientStore";

  public ClientStoreOperator(TabrisActivity activity) {
    super(activity);
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public void create(CreateOperation operation) {
    ValidationUtil.validateCreateOperation(operation);
    // MODE_PRIVATE restricts the preferences file to this app.
    SharedPreferences store = getActivity().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    getObjectRegistry().register(operation.getTarget(), store, TYPE);
  }

  @Override
  public Object call(CallOperation operation) {
    ValidationUtil.validateCallOperation(operation);
    SharedPreferences store = findObjectById(operation.getTarget(), SharedPreferences.class);
    Properties properties = operation.getProperties();
    switch (operation.getMethod()) {
      case PROP_ADD:
        // Both key and value are read as strings. putString overwrites any value already stored
        // under that key.
        store.edit().putString(properties.getStringChecked(PROP_KEY), properties.getStringChecked(PROP_VALUE)).apply();
        break;
      case PROP_GET:
        // A missing key yields null.
        return store.getString(properties.getStringChecked(PROP_KEY), null);
      case PROP_REMOVE:
        store.edit().remove(properties.getStringChecked(PROP_KEY)).apply();
        break;
      case PROP_CLEAR:
        store.edit().clear().apply();
        break;
      case PROP_KEYS:
        // The keys are copied into a new ArrayList, so the returned list is detached from the map
        // that getAll returns.
        return new ArrayList<>(store.getAll().keySet());
    }
    // Write calls and any unrecognised method name end here with null.
    return null;
  }

}
