// Stands in for the support library's AppCompatEditText: the framework android.widget.EditText.
package android.support.v7.widget;

import android.content.Context;
import android.widget.EditText;

public class AppCompatEditText extends EditText {

  public AppCompatEditText(Context context) {
    super(context);
  }
}
