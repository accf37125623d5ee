/*
 * Shows the search proposals held in a cursor as rows of a SearchView's suggestion popup, using
 * the appcompat two-line dropdown layout. Each row gets the first text column as its title, the
 * second as an optional subtitle, and an edit-query icon that copies the suggestion into the
 * search field without submitting it. A white background and black title are forced only when the
 * searchViewTheme attribute resolves to the DarkWithLightSearchPopup style.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil;
import com.eclipsesource.tabris.client.core.util.ParamCheck;
import com.eclipsesource.tabris.client.core.util.StringUtil;

public class SearchSuggestionsAdapter extends CursorAdapter {

  /**
   * Column order of the cursor rows is id, title text, subtitle text; SearchAction builds its rows
   * in this order.
   */
  static final String[] COLUMNS = new String[] {
          BaseColumns._ID,
          SearchManager.SUGGEST_COLUMN_TEXT_1,
          SearchManager.SUGGEST_COLUMN_TEXT_2
  };

  private final Context context;
  private final SearchView searchView;

  public SearchSuggestionsAdapter( Context context, SearchView searchView ) {
    // The adapter starts with no cursor and no automatic requery; rows arrive later through
    // changeCursor.
    super( context, null,false );
    this.context = context;
    this.searchView = ParamCheck.notNull( searchView, SearchView.class );
  }

  @Override
  public View newView( Context context, Cursor cursor, ViewGroup parent ) {
     return LayoutInflater.from(context).inflate(R.layout.abc_search_dropdown_item_icons_2line, parent, false);
  }

  @Override
  public void bindView( View view, Context context, Cursor cursor ) {
    int textIndex = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
    final String suggestion = cursor.getString(textIndex);

    if( needsThemeAdjustment() ) {
      // the light search popup of the DarkWithLight theme gets a white background explicitly
      view.setBackgroundColor( context.getResources().getColor( android.R.color.white ) );
    }
    
    setupTitleText( view, suggestion );
   
    setupSubtitleText(view, cursor);

    setupEditQueryView( view, suggestion );
  }

  private void setupTitleText( View view, String suggestion ) {
    TextView textView = (TextView)view.findViewById(android.R.id.text1);
   
    if( needsThemeAdjustment() ) {
      // the title text in the DarkWithLight theme gets a black color explicitly
      textView.setTextColor( context.getResources().getColor( android.R.color.black ) );
    }
    textView.setText(suggestion);
  }

  private boolean needsThemeAdjustment() {
   // This is resolved from the context's theme on every call, so it runs twice per bound row.
   return ThemeUtil.getAttrResId( context, R.attr.searchViewTheme ) == R.style.Tabris_Toolbar_DarkWithLightSearchPopup;
  }

  private void setupSubtitleText( View view, Cursor cursor ) {
    TextView tv = (TextView)view.findViewById(android.R.id.text2);
    int textIndex = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2);
    String subtitle = cursor.getString( textIndex );
    // A missing or empty subtitle, as in rows built by SearchAction, hides the view with GONE so
    // the row reserves no space for it.
    if( StringUtil.hasContent(subtitle) ) {
      tv.setVisibility(View.VISIBLE);
      tv.setText(subtitle);
    } else {
      tv.setVisibility(View.GONE);
    }
  }

  private void setupEditQueryView( View view, final String suggestion ) {
    ImageView editQueryView = (ImageView)view.findViewById(R.id.edit_query);
    editQueryView.setVisibility(View.VISIBLE);
    editQueryView.setImageResource( ThemeUtil.getAttrResId( context, R.attr.searchViewEditQuery ) );
    editQueryView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        // Fills the field but does not submit, so the user can edit the suggestion before
        // searching.
        searchView.setQuery(suggestion, false);
      }
    });
  }
}
