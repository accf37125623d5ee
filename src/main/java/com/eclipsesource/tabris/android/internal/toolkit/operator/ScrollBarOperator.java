/*
 * Keeps scroll bar objects in the object registry without a view and ties a vertical one to the
 * scroller named as its parent. Create, set and destroy each find that scroller again through
 * findScrollView rather than storing it. Create and set pass the "visibility" property both to the
 * bar and to the scroller's own vertical bar. Destroy drops the scroller's link to the bar before
 * the base destroy runs.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.view.ObservableVerticalScrollView;
import com.eclipsesource.tabris.android.internal.toolkit.view.ScrollBar;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.operation.SetOperation;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

import java.util.List;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_PARENT;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_STYLE;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_VISIBILITY;

/**
 * Operator for the scroll bars of a scrolled composite. A scroll bar has no view: the vertical one
 * shows or hides the scroller's bar and sends "Selection" whenever the scroller moves.
 */
public class ScrollBarOperator extends AbstractAndroidOperator {

  public static final String TYPE = "rwt.widgets.ScrollBar";
  private static final String STYLE_VERTICAL = "VERTICAL";

  public ScrollBarOperator( TabrisActivity activity ) {
    super( activity );
  }

  @Override
  public String getType() {
    return TYPE;
  }

  /**
   * The style is the first entry of the "style" list, e.g. "VERTICAL" or "HORIZONTAL".
   */
  @Override
  public void create( CreateOperation operation ) {
    ValidationUtil.validateCreateOperation( operation );
    Properties properties = operation.getProperties();
    List<String> style = properties.getListSafe( PROP_STYLE, String.class );
    String parentId = properties.getString( PROP_PARENT );
    // An empty style list gives a null style, which findScrollView treats like a horizontal bar,
    // so no scroller gets linked.
    ScrollBar scrollBar = new ScrollBar( getActivity(), style.isEmpty() ? null : style.get( 0 ), parentId );
    getObjectRegistry().register( operation.getTarget(), scrollBar, operation.getType() );
    ObservableVerticalScrollView scrollView = findScrollView( scrollBar );
    if( scrollView != null ) {
      // The scroller takes a single vertical bar through this setter, so a second vertical bar for
      // the same parent replaces the link to the first.
      scrollView.setVerticalScrollBar( scrollBar );
    }
    applyVisibility( scrollBar, properties );
  }

  /**
   * Null unless the parent is a scroller and this is its vertical bar; a horizontal bar never moves.
   */
  private ObservableVerticalScrollView findScrollView( ScrollBar scrollBar ) {
    ObservableVerticalScrollView result = null;
    if( STYLE_VERTICAL.equals( scrollBar.getStyle() ) ) {
      result = findObjectById( scrollBar.getParent(), ObservableVerticalScrollView.class );
    }
    return result;
  }

  @Override
  public void set( SetOperation operation ) {
    ValidationUtil.validateSetOperation( operation );
    applyVisibility( findObjectById( operation.getTarget(), ScrollBar.class ), operation.getProperties() );
  }

  private void applyVisibility( ScrollBar scrollBar, Properties properties ) {
    // A null result means the key is absent, so a set without "visibility" touches neither the bar
    // nor the scroller.
    Boolean visibility = properties.getBoolean( PROP_VISIBILITY );
    if( visibility != null ) {
      scrollBar.setVisibility( visibility );
      ObservableVerticalScrollView scrollView = findScrollView( scrollBar );
      if( scrollView != null ) {
        // The scroller's built-in bar follows the same value; for example, false hides the bar
        // that Android draws.
        scrollView.setVerticalScrollBarEnabled( visibility );
      }
    }
  }

  @Override
  public Object get( String target, String property ) {
    ScrollBar scrollBar = findObjectById( target, ScrollBar.class );
    // Any property other than "visibility" gives null.
    return PROP_VISIBILITY.equals( property ) ? scrollBar.getVisibility() : null;
  }

  @Override
  public void destroy( DestroyOperation operation ) {
    ValidationUtil.validateDestroyOperation( operation );
    ScrollBar scrollBar = findObjectById( operation.getTarget(), ScrollBar.class );
    if( scrollBar != null ) {
      ObservableVerticalScrollView scrollView = findScrollView( scrollBar );
      // The link is cleared only while it still points at this bar, so destroying an older bar
      // that a newer one replaced leaves the newer link in place.
      if( scrollView != null && scrollView.getVerticalScrollBar() == scrollBar ) {
        scrollView.setVerticalScrollBar( null );
      }
    }
    // The base destroy runs in every case, also when no bar was found for the target.
    super.destroy( operation );
  }

}
