/*
 * Maps the remote tabris.UI object onto the activity's main toolbar and drawer layout. create
 * requires a properties map with a shell id and builds a UI around the layout's toolbar and
 * drawer. It applies the initial properties, then registers the UI as object and key listener and
 * subscribes to the ShowPage and ShowPreviousPage events. set reapplies the same property
 * handlers, each acting only when its key is present, and get reads values back, filling unset
 * colors from the current theme.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.util.ColorUtil;
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil;
import com.eclipsesource.tabris.android.internal.toolkit.view.UI;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.operation.SetOperation;
import com.eclipsesource.tabris.client.core.util.ParamCheck;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

import java.util.List;

public class UIOperator extends AbstractAndroidOperator {

  public final static String TYPE = "tabris.UI";
  private static final String STATUS_BAR_THEME_LIGHT = "light";

  public UIOperator( TabrisActivity activity ) {
    super( activity );
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public void create( CreateOperation operation ) {
    ValidationUtil.validateCreateOperation( operation );
    Properties properties = operation.getProperties();
    ParamCheck.notNull( properties, Properties.class );
    String parent = properties.getStringChecked( "shell" );
    Toolbar toolbar = ( Toolbar )getActivity().findViewById( R.id.main_toolbar );
    DrawerLayout drawerLayout = ( DrawerLayout )getActivity().findViewById( R.id.ui_drawer_layout );
    UI ui = new UI( getActivity(), parent, toolbar, drawerLayout );
    applyProperties( ui, properties );
    // activateListener runs last because it looks up the remote object the registry holds for ui,
    // which exists only after registerUI.
    registerUI( operation, ui );
    activateListener( ui );
  }

  private void registerUI( CreateOperation operation, UI ui ) {
    getObjectRegistry().register( operation.getTarget(), ui, operation.getType() );
    getWidgetToolkit().addKeyEventListener( ui );
  }

  private void activateListener( UI ui ) {
    getObjectRegistry().getRemoteObjectForObject( ui ).addListen( "ShowPage" );
    getObjectRegistry().getRemoteObjectForObject( ui ).addListen( "ShowPreviousPage" );
  }

  @Override
  public void destroy( DestroyOperation operation ) {
  }

  @Override
  public void set( SetOperation operation ) {
    ValidationUtil.validateSetOperation( operation );
    UI ui = findObjectById( operation.getTarget(), UI.class );
    applyProperties( ui, operation.getProperties() );
  }

  /**
   * A set operation without properties changes nothing; the handlers run in this fixed order, so
   * activePage is applied before the colors and toolbar visibility.
   */
  private void applyProperties( UI ui, Properties properties ) {
    if( properties != null ) {
      setActivePage( ui, properties );
      setForeground( ui, properties );
      setBackground( ui, properties );
      setToolbarVisible( ui, properties );
      setDisplayMode( properties );
      setStatusBarTheme( properties );
    }
  }

  private void setActivePage( UI ui, Properties properties ) {
    String activePage = properties.getString( "activePage" );
    if( activePage != null ) {
      ui.activatePage( activePage );
    }
  }

  private void setForeground( UI ui, Properties properties ) {
    List<Integer> colorArray = properties.getList( "foreground", Integer.class );
    if( colorArray != null ) {
      ui.setForeground( ColorUtil.colorTupleToInt( colorArray ) );
    }
  }

  private void setBackground( UI ui, Properties properties ) {
    List<Integer> colorArray = properties.getList( "background", Integer.class );
    if( colorArray != null ) {
      ui.setBackground( ColorUtil.colorTupleToInt( colorArray ) );
    }
  }

  private void setToolbarVisible( UI ui, Properties properties ) {
    Boolean visible = properties.getBoolean( "toolbarVisible" );
    if( visible != null ) {
      // true maps to VISIBLE and false to GONE, so a hidden toolbar also gives up its layout
      // space.
      ui.setVisibility( visible ? View.VISIBLE : View.GONE );
    }
  }

  private void setDisplayMode( Properties properties ) {
    String displayMode = properties.getString( "displayMode" );
    // Values other than fullscreen and normal are ignored. Each case replaces the decor view's
    // whole flag set with a single flag rather than adding to it.
    if( displayMode != null ) {
      View decorView = getActivity().getWindow().getDecorView();
      switch( displayMode ) {
        case "fullscreen":
          decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_FULLSCREEN );
          break;
        case "normal":
          decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_VISIBLE );
          break;
      }
    }
  }

  private void setStatusBarTheme( Properties properties ) {
    // Presence of the key is tested, not its value, so an explicit null still reaches the else
    // branch and clears the light flag.
    if( properties.hasProperty( "statusBarTheme" ) ) {
      // The light status bar flag exists from API 23 (M); on older versions the property is
      // ignored.
      if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
        View toolbar = getActivity().findViewById( R.id.main_toolbar );
        String statusBarTheme = properties.getString( "statusBarTheme" );
        if( statusBarTheme != null && statusBarTheme.equals( STATUS_BAR_THEME_LIGHT ) ) {
          // Only the light-status-bar bit is touched: OR sets it and AND with its complement
          // clears it, leaving the toolbar's other flags as they were. For example, "light" sets
          // it, while "dark" or null clears it.
          toolbar.setSystemUiVisibility( toolbar.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );
        } else {
          toolbar.setSystemUiVisibility( toolbar.getSystemUiVisibility() & ( ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR ) );
        }
      }
    }
  }

  @Override
  public Object get( String target, String property ) {
    ParamCheck.notNull( target, "target" );
    ParamCheck.notNull( property, "property" );
    UI ui = findObjectById( target, UI.class );
    Object result;
    switch( property ) {
      case "foreground":
        result = getForeground( ui );
        break;
      case "background":
        result = getBackground( ui );
        break;
      case "activePage":
        result = ui.getActivePageId();
        break;
      case "toolbarVisible":
        // Reports true only for VISIBLE, so INVISIBLE as well as GONE reads back as false.
        result = ui.getVisibility() == View.VISIBLE;
        break;
      // Properties not handled here are left to the base operator.
      default:
        result = super.get( target, property );
    }
    return result;
  }

  @NonNull
  private Object getForeground( UI ui ) {
    Integer foreground = ui.getForegroundColor();
    if( foreground == null ) {
      // With no explicit foreground, the colorForeground attribute is resolved through the style
      // referenced by mainToolbarTheme, so the default matches the toolbar's theme.
      int colorForegroundId = ThemeUtil.getResIdFromStyle( getActivity(), R.attr.mainToolbarTheme, android.R.attr.colorForeground );
      foreground = getActivity().getResources().getColor( colorForegroundId );
    }
    return ColorUtil.intToColorTuple( foreground );
  }

  @NonNull
  private Object getBackground( UI ui ) {
    Integer background = ui.getBackgroundColor();
    if( background == null ) {
      // An unset background falls back to the theme's colorAccent value.
      background = ThemeUtil.getColorValue( getActivity(), R.attr.colorAccent );
    }
    return ColorUtil.intToColorTuple( background );
  }

}
