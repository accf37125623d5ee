// Stands in for the support library's v7 SearchView: the framework android.widget.SearchView does
// the work (its nested listeners are inherited, not redeclared). The query field gets the
// app's R.id.search_src_text, the id callers look it up by.
package android.support.v7.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.eclipsesource.tabris.android.R;

public class SearchView extends android.widget.SearchView {

  public SearchView(Context context) {
    super(context);
    View queryField = findViewById(Resources.getSystem().getIdentifier("search_src_text", "id", "android"));
    queryField.setId(R.id.search_src_text);
  }
}
