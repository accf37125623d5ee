/*
 * Puts a search field into an action bar menu item and relays its use to the remote side. Typing
 * sends "Modify" with the text; submitting or picking a suggestion sends "Search" with the query
 * and collapses the field. The SearchView and its suggestion adapter are built in the constructor,
 * but the menu item exists only after createMenuItem, which must run before open, a submit or a
 * focus change. Proposals arrive through setProposals, and the last searched or set query is kept
 * and restored when the field regains focus.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.List;

public class SearchAction extends UIAction implements SearchView.OnQueryTextListener,SearchView.OnSuggestionListener, View.OnFocusChangeListener {

  private final TabrisActivity activity;
  private MenuItem menuItem;
  private SearchView searchView;
  private String message;
  private SearchSuggestionsAdapter searchSuggestionsAdapter;
  private String query;

  public SearchAction( TabrisActivity activity, String parentId ) {
    super( parentId );
    this.activity = ParamCheck.notNull( activity, TabrisActivity.class );
    createSearchView();
  }

  private void createSearchView() {
    // The search view gets its own theme, resolved from the searchViewTheme attribute, by wrapping
    // the activity context.
    int themeId = ThemeUtil.getAttrResId(activity, R.attr.searchViewTheme);
    searchView = instantiateSearchView( new ContextThemeWrapper( activity, themeId ) );
    searchSuggestionsAdapter = new SearchSuggestionsAdapter(activity, searchView);
    searchView.setSuggestionsAdapter(searchSuggestionsAdapter);
    searchView.setOnQueryTextListener( this );
    searchView.setOnSuggestionListener(this);
    searchView.setOnQueryTextFocusChangeListener(this);
    getAutoCompleteTextView().setThreshold(0);
  }

  protected SearchView instantiateSearchView( Context context ) {
    return new SearchView( context );
  }

  protected AutoCompleteTextView getAutoCompleteTextView() {
    return (AutoCompleteTextView)searchView.findViewById(R.id.search_src_text);
  }

  @Override
  public MenuItem createMenuItem( Menu menu ) {
    menuItem = super.createMenuItem( menu );
    // The hint is set here so that a message set before the menu exists takes precedence over the
    // action title.
    searchView.setQueryHint( getQueryHint() );
    initMenuItem();
    return menuItem;
  }

  private void initMenuItem() {
    // The item is shown as an action when there is room and is collapsible, with the search view
    // as its expandable action view.
    MenuItemCompat.setShowAsAction( menuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM |
            MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW );
    MenuItemCompat.setActionView( menuItem, searchView );
  }

  private String getQueryHint() {
    return message != null ? message : getTitle();
  }

  @Override
  public boolean onQueryTextSubmit( String query ) {
    performQuery( query );
    return true;
  }

  @Override
  public boolean onQueryTextChange( String newText ) {
    activity.getRemoteObject( this ).notify( "Modify", "query", newText );
    return true;
  }

  @Override
  public boolean onSuggestionSelect(int position) {
    // Returning false leaves selection handling to the SearchView.
    return false;
  }

  @Override
  public boolean onSuggestionClick(int position) {
    // Reads the suggestion text from the row at the clicked position; the field is filled without
    // submitting, so performQuery sends the single "Search" notification.
    Cursor c = (Cursor) searchSuggestionsAdapter.getItem(position);
    String suggestion = c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
    searchView.setQuery(suggestion, false);
    performQuery(suggestion);
    return true;
  }

  private void performQuery(String query) {
    this.query = query;
    hideKeyboard();
    MenuItemCompat.collapseActionView( menuItem );
    activity.getRemoteObject( this ).notify( "Search", "query", query );
  }

  private void hideKeyboard() {
    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
  }

  public void setProposals(List<String> newProposals) {
    // Rebuilds the suggestions cursor: each proposal becomes a row with its index as id and no
    // subtitle, so ["a", "b"] gives (0, a, null) and (1, b, null); changeCursor replaces and
    // closes the previous cursor.
    MatrixCursor cursor = new MatrixCursor( SearchSuggestionsAdapter.COLUMNS );
    for(int i = 0; i < newProposals.size(); i++) {
      cursor.addRow( new String[] {String.valueOf(i), newProposals.get(i), null } );
    }
    searchSuggestionsAdapter.changeCursor(cursor);
  }

  @Override
  public void onFocusChange( View v, boolean hasFocus ) {
    if(hasFocus) {
      // On focus, the last query is restored and re-sent as "Modify"; losing focus collapses the
      // field.
      searchView.setQuery( query, false );
      onQueryTextChange(searchView.getQuery().toString());
    } else {
      MenuItemCompat.collapseActionView( menuItem );
    }
  }

  public void open() {
    MenuItemCompat.expandActionView( menuItem );
  }

  public void setMessage( String message ) {
    this.message = message;
    if( searchView != null ) {
      searchView.setQueryHint( message );
    }
  }

  public void setQuery(String query) {
    this.query = query;
    if(searchView != null) {
     searchView.setQuery(query, false);
    }
  }

  public SearchView getSearchView() {
    return searchView;
  }

}
