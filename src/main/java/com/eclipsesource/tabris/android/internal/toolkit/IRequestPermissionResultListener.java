/*
 * Callback for permission request results; permissions and grantResults are non-null arrays paired
 * by index.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.support.annotation.NonNull;

public interface IRequestPermissionResultListener {
   void permissionsResultReceived(
      int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
}
