/*
 * Holds the state of a scroll bar that belongs to a parent widget: a fixed style and parent id,
 * both checked to be non-empty at construction, and a mutable visibility flag. scrollChanged sends
 * a "Selection" notification on this object's remote object.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

public class ScrollBar {
  
  private boolean visibility;
  private final String style;
  private final String parentId;
  private final TabrisActivity activity;

  public ScrollBar( TabrisActivity activity, String style, String parentId ) {
    ParamCheck.notNull( activity, TabrisActivity.class );
    ParamCheck.notNullOrEmpty( style, "style" );
    ParamCheck.notNullOrEmpty( parentId, "parentId" );
    this.style = style;
    this.parentId = parentId;
    this.activity =  activity;
  }
  
  /**
   * The Boolean is unboxed, so the argument must not be null.
   */
  public void setVisibility( Boolean visibility ) {
    this.visibility = visibility;
  }
  
  public boolean getVisibility() {
    return visibility;
  }
  
  public String getStyle() {
    return style;
  }
  
  public String getParent() {
    return parentId;
  }



  public void scrollChanged() {
    activity.getRemoteObject( this ).notify( "Selection" );
    
  }
}
