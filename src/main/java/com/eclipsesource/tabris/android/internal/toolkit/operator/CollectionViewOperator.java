/*
 * Builds a CollectionView per create and turns calls and property changes into methods on that
 * view. The insert, remove and reload calls go straight to the view; any other method name goes to
 * the widget base. The nested handler converts item height between protocol units and pixels with
 * the toolkit's density factor, multiplying on set and dividing on get.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_FIRST_VISIBLE_INDEX;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_INDEX;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_INSERT;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_ITEM_COUNT;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_ITEM_HEIGHT;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_LAST_VISIBLE_INDEX;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_REFRESH_ENABLED;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_REFRESH_INDICATOR;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_RELOAD;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_REMOVE;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.property.IPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.property.ViewPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.view.CollectionView;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

/**
 * Operator for collection views. Calls: "insert" and "remove" take {index, count} (count defaults
 * to 1), "reload" repopulates the shown cells.
 */
public class CollectionViewOperator extends AbstractWidgetOperator {

  public static final String TYPE = "tabris.CollectionView";
  private static final String PROP_COUNT = "count";
  private final IPropertyHandler propertyHandler;

  public CollectionViewOperator( TabrisActivity activity ) {
    super( activity );
    propertyHandler = new CollectionViewPropertyHandler( activity );
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  protected IPropertyHandler getPropertyHandler( Object view ) {
    return propertyHandler;
  }

  @Override
  public void create( CreateOperation operation ) {
    ValidationUtil.validateCreateOperation( operation );
    initiateNewView( operation, new CollectionView( getActivity() ) );
  }

  @Override
  public Object call( CallOperation operation ) {
    ValidationUtil.validateCallOperation( operation );
    // The cast assumes the target was created by this operator; a view of another type fails with
    // ClassCastException.
    CollectionView collectionView = ( CollectionView )findViewByTarget( operation );
    Properties properties = operation.getProperties();
    switch( operation.getMethod() ) {
      case PROP_INSERT:
        // For example, {index: 3} passes (3, 1) to insert, and {index: 3, count: 2} passes (3, 2).
        collectionView.insert( properties.getIntegerChecked( PROP_INDEX ), getCount( properties ) );
        return null;
      case PROP_REMOVE:
        collectionView.remove( properties.getIntegerChecked( PROP_INDEX ), getCount( properties ) );
        return null;
      case PROP_RELOAD:
        collectionView.reload();
        return null;
      default:
        // Method names other than the three above are left to the widget base.
        return super.call( operation );
    }
  }

  /**
   * A present count is passed on as given, so a zero or negative count reaches the view unchanged.
   */
  private static int getCount( Properties properties ) {
    Integer count = properties.getInteger( PROP_COUNT );
    return count == null ? 1 : count;
  }

  /**
   * The base view handling runs first. After that, each property is applied only when its key is
   * present, so a message carrying a subset of properties leaves the others untouched.
   */
  static class CollectionViewPropertyHandler extends ViewPropertyHandler<CollectionView> {

    CollectionViewPropertyHandler( TabrisActivity activity ) {
      super( activity );
    }

    @Override
    public void set( CollectionView view, Properties properties ) {
      super.set( view, properties );
      if( properties.hasProperty( PROP_ITEM_HEIGHT ) ) {
        // Example: with a density factor of 2, an item height of 48 becomes 96 pixels, and get
        // divides it back to 48.
        view.setItemHeight( getWidgetToolkit().multiplyByDensityFactor( properties.getIntegerChecked( PROP_ITEM_HEIGHT ) ) );
      }
      if( properties.hasProperty( PROP_ITEM_COUNT ) ) {
        view.setItemCount( properties.getIntegerChecked( PROP_ITEM_COUNT ) );
      }
      if( properties.hasProperty( PROP_REFRESH_ENABLED ) ) {
        view.setRefreshEnabled( properties.getBooleanSafe( PROP_REFRESH_ENABLED ) );
      }
      if( properties.hasProperty( PROP_REFRESH_INDICATOR ) ) {
        view.setRefreshIndicator( properties.getBooleanSafe( PROP_REFRESH_INDICATOR ) );
      }
      if( properties.hasProperty( PROP_FIRST_VISIBLE_INDEX ) ) {
        // firstVisibleIndex is applied after itemCount and itemHeight from the same message.
        view.setFirstVisibleIndex( properties.getIntegerChecked( PROP_FIRST_VISIBLE_INDEX ) );
      }
    }

    @Override
    public Object get( CollectionView view, String property ) {
      switch( property ) {
        case PROP_ITEM_COUNT:
          return view.getItemCount();
        case PROP_ITEM_HEIGHT:
          return getWidgetToolkit().divideByDensityFactor( view.getItemHeight() );
        case PROP_REFRESH_ENABLED:
          return view.isRefreshEnabled();
        case PROP_REFRESH_INDICATOR:
          return view.isRefreshIndicator();
        case PROP_FIRST_VISIBLE_INDEX:
          return view.getFirstVisibleIndex();
        case PROP_LAST_VISIBLE_INDEX:
          // lastVisibleIndex is read-only: set has no branch for it. It also comes straight from
          // getLastVisiblePosition, while the first index uses the view's own getter.
          return view.getLastVisiblePosition();
        default:
          // Any other property is read by the base view handler.
          return super.get( view, property );
      }
    }
  }
}
