/*
 * Listener for options menu creation and item selection, each returning a boolean.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.view.Menu;
import android.view.MenuItem;

public interface IOptionsMenuListener {

  boolean optionsItemSelected(MenuItem menuItem);

  boolean createOptionsMenu(Menu menu);

}
