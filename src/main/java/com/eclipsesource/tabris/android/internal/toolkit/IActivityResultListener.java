/*
 * Callback for activity results, receiving request code, result code and returned intent data.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.content.Intent;

public interface IActivityResultListener {
  public void receivedActivityResult(int requestCode, int resultCode, Intent data);
}
