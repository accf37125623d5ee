// Stands in for the support library's SwitchCompat: the framework android.widget.Switch.
package android.support.v7.widget;

import android.content.Context;

public class SwitchCompat extends android.widget.Switch {

  public SwitchCompat(Context context) {
    super(context);
  }
}
