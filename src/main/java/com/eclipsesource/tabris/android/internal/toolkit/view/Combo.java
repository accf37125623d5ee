/*
 * A spinner that also reports a selection which leaves the position unchanged. Both setSelection
 * overloads record the old position and delegate to the base class. When the position is the same,
 * they call the item-selected listener themselves, so the listener hears about every selection and
 * not only changes.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.annotation.SuppressLint;
import android.support.v7.widget.AppCompatSpinner;
import android.widget.AdapterView;

import com.eclipsesource.tabris.android.TabrisActivity;

@SuppressLint( "ViewConstructor" )
public class Combo extends AppCompatSpinner {

  public Combo( TabrisActivity context ) {
    super( context );
  }

  @Override
  public void setSelection( int position ) {
    int previousPosition = getSelectedItemPosition();
    super.setSelection( position );
    if( previousPosition == position ) {
      fireItemSelected( position );
    }
  }

  @Override
  public void setSelection( int position, boolean animate ) {
    int previousPosition = getSelectedItemPosition();
    super.setSelection( position, animate );
    if( previousPosition == position ) {
      fireItemSelected( position );
    }
  }

  private void fireItemSelected( int position ) {
    AdapterView.OnItemSelectedListener listener = getOnItemSelectedListener();
    if( listener != null ) {
      // The view passed is the attached child at that index, and the id passed is always 0;
      // nothing happens when no listener is set.
      listener.onItemSelected( this, getChildAt( position ), position, 0 );
    }
  }

}
