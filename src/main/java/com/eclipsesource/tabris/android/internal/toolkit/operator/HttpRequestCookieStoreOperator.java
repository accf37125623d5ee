/*
 * Exposes a persistent cookie store to the script. create wraps a new PersistentCookieStore for
 * the activity in an HttpRequestCookieStore and registers it; call resolves it by id to read or
 * write cookies for a url.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.util.PersistentCookieStore;
import com.eclipsesource.tabris.android.internal.toolkit.view.HttpRequestCookieStore;
import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_COOKIE;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_URL;

/**
 * Operator for the cookie store of HTTP requests, with the same calls as the WebView cookie store:
 * "getCookies" with a url and "setCookie" with a url and a cookie.
 */
public class HttpRequestCookieStoreOperator extends AbstractAndroidOperator {

  public static final String TYPE = "tabris.HttpRequestCookieStore";
  private static final String METHOD_GET_COOKIES = "getCookies";
  private static final String METHOD_SET_COOKIE = "setCookie";

  public HttpRequestCookieStoreOperator(TabrisActivity activity) {
    super(activity);
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public void create(CreateOperation operation) {
    ValidationUtil.validateCreateOperation(operation);
    // Each registered store gets its own PersistentCookieStore instance built on the activity.
    HttpRequestCookieStore store = new HttpRequestCookieStore(new PersistentCookieStore(getActivity()));
    getObjectRegistry().register(operation.getTarget(), store, TYPE);
  }

  @Override
  public Object call(CallOperation operation) {
    ValidationUtil.validateCallOperation(operation);
    HttpRequestCookieStore store = findObjectById(operation.getTarget(), HttpRequestCookieStore.class);
    // The url is required before the method is checked, so even an unrecognised method fails when
    // the url is missing.
    String url = operation.getProperties().getStringChecked(PROP_URL);
    switch (operation.getMethod()) {
      case METHOD_GET_COOKIES:
        // getCookies is the only method that returns a value; setCookie and unknown methods return
        // null.
        return store.getCookies(url);
      case METHOD_SET_COOKIE:
        // The cookie string is required as well.
        store.setCookie(url, operation.getProperties().getStringChecked(PROP_COOKIE));
        break;
    }
    return null;
  }

}
