/*
 * Creates, updates and removes tabris.Page objects, each a UIPage attached to a parent UI. create
 * needs properties naming the parent UI and a content control, applies them and the title,
 * registers the page under the operation's id and only then adds it to the parent UI. The parent
 * id stored on the page is the link every later lookup of the UI uses, so title changes and
 * destroy reach the same UI that received the page.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import android.view.View;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.view.UI;
import com.eclipsesource.tabris.android.internal.toolkit.view.UIPage;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.operation.SetOperation;
import com.eclipsesource.tabris.client.core.util.ParamCheck;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

public class UIPageOperator extends AbstractAndroidOperator {

  public final static String TYPE = "tabris.Page";

  public UIPageOperator( TabrisActivity activity ) {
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
    // createPage runs before registration, so a title in the create properties already asks the
    // parent UI to update its title before the page is added to it.
    UIPage page = createPage( properties );
    registerPage( operation, page );
  }

  private UIPage createPage( Properties properties ) {
    UIPage page = new UIPage();
    applyInitialProperties( page, properties );
    // Only the title is applied in both create and set; parent, control, topLevel, style and image
    // are taken at creation only and set cannot change them.
    applyProperties( page, properties );
    return page;
  }

  private void registerPage( CreateOperation operation, UIPage page ) {
    getObjectRegistry().register( operation.getTarget(), page, operation.getType() );
    // The parent UI is resolved from the page's parent id, which applyInitialProperties stored.
    findUi( page ).addPage( page );
  }

  private void applyInitialProperties( UIPage page, Properties properties ) {
    page.setParentId( properties.getStringChecked( "parent" ) );
    // The control must be registered before the page; for an unknown id findObjectById gives null.
    page.setView( findObjectById( properties.getStringChecked( "control" ), View.class ) );
    page.setTopLevel( properties.getBooleanSafe( "topLevel" ) );
    page.setStyles( properties.getList( "style", String.class ) );
    page.setImage( properties.getList( "image", Object.class ) );
  }

  @Override
  public void destroy( DestroyOperation operation ) {
    ValidationUtil.validateDestroyOperation( operation );
    UIPage page = findObjectById( operation.getTarget(), UIPage.class );
    // The page is fetched and detached from its UI while its id is still registered, and only then
    // unregistered.
    findUi( page ).removePage( page );
    getObjectRegistry().unregister( operation.getTarget() );
  }

  @Override
  public void set( SetOperation operation ) {
    ValidationUtil.validateSetOperation( operation );
    UIPage page = findObjectById( operation.getTarget(), UIPage.class );
    applyProperties( page, operation.getProperties() );
  }

  private void applyProperties( UIPage page, Properties properties ) {
    setTitle( page, properties );
  }

  private void setTitle( UIPage page, Properties properties ) {
    String title = properties.getString( "title" );
    // A missing or null title leaves both the page and the UI's shown title untouched.
    if( title != null ) {
      page.setTitle( title );
      findUi( page ).updateTitle();
    }
  }

  private UI findUi( UIPage page ) {
    return findObjectById( page.getParentId(), UI.class );
  }

  @Override
  public Object get( String target, String property ) {
    ParamCheck.notNull( target, "target" );
    ParamCheck.notNull( property, "property" );
    UIPage uiPage = findObjectById( target, UIPage.class );
    Object result;
    switch( property ) {
      case "title":
        result = uiPage.getTitle();
        break;
      case "image":
        result = uiPage.getImage();
        break;
      case "style":
        result = uiPage.getStyles();
        break;
      case "topLevel":
        result = uiPage.isTopLevel();
        break;
      default:
        // Unknown properties, including parent and control, go to the base operator.
        result = super.get( target, property );
    }
    return result;
  }

}
