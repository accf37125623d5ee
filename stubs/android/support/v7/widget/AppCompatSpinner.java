// Stands in for the support library's AppCompatSpinner: the framework android.widget.Spinner.
package android.support.v7.widget;

import android.content.Context;
import android.widget.Spinner;

public class AppCompatSpinner extends Spinner {

  public AppCompatSpinner(Context context) {
    super(context);
  }
}
