// Stands in for the support library's v7 Toolbar: the framework android.widget.Toolbar does the
// work (its nested OnMenuItemClickListener is inherited, not redeclared).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

  public Toolbar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
