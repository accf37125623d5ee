/*
 * Exposes the platform cookie manager to remote calls under the type tabris.WebViewCookieStore.
 * create wraps CookieManager.getInstance() in a store registered under the operation's id, and
 * call reads or writes cookies for a given url through that store.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import android.webkit.CookieManager;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.view.WebViewCookieStore;
import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;

public class WebViewCookieStoreOperator extends AbstractAndroidOperator {

  private static final String TYPE = "tabris.WebViewCookieStore";
  private static final String METHOD_GET_COOKIES = "getCookies";
  private static final String METHOD_SET_COOKIE = "setCookie";

  public WebViewCookieStoreOperator( TabrisActivity activity ) {
    super( activity );
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public void create( CreateOperation operation ) {
    WebViewCookieStore store = new WebViewCookieStore( CookieManager.getInstance() );
    // The registered type is always this class's constant, whatever type the operation carries.
    getObjectRegistry().register( operation.getTarget(), store, WebViewCookieStoreOperator.TYPE );
  }

  @Override
  public Object call( CallOperation operation ) {
    String method = operation.getMethod();
    switch( method ) {
      case METHOD_GET_COOKIES:
        return getCookie( operation );
      case METHOD_SET_COOKIE:
        // This case has no return, so once the cookie is set the call continues to the base-class
        // call below, as any unknown method does.
        setCookie( operation );
    }
    return super.call( operation );
  }

  private Object getCookie( CallOperation operation ) {
    String url = operation.getProperties().getStringChecked( "url" );
    WebViewCookieStore store = findObjectById( operation.getTarget(), WebViewCookieStore.class );
    return store.getCookie( url );
  }

  private void setCookie( CallOperation operation ) {
    String url = operation.getProperties().getStringChecked( "url" );
    // Only url is read through getStringChecked; cookie is read with plain getString and handed to
    // the store as is.
    String cookie = operation.getProperties().getString( "cookie" );
    WebViewCookieStore store = findObjectById( operation.getTarget(), WebViewCookieStore.class );
    store.setCookie( url, cookie );
  }

}
