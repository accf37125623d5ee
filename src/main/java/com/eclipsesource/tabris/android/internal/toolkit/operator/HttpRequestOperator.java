/*
 * Runs HTTP requests for the script. create gives each request its own OkHttpClient, with a cookie
 * manager over the persistent cookie store, and registers an HttpRequest. send sets the url, user
 * agent, headers, timeouts, and method with optional body, in that order, before sending; abort
 * and destroy cancel the request. create must come first, since call and destroy resolve the
 * request by id.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import com.eclipsesource.tabris.android.HttpUtil;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.OkHttpClientFactory;
import com.eclipsesource.tabris.android.internal.toolkit.IAbsoluteUriBuilder;
import com.eclipsesource.tabris.android.internal.toolkit.util.PersistentCookieStore;
import com.eclipsesource.tabris.android.internal.toolkit.view.HttpRequest;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.util.ParamCheck;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;
import com.eclipsesource.v8.V8ArrayBuffer;
import com.squareup.okhttp.OkHttpClient;

import java.net.CookieManager;
import java.net.MalformedURLException;
import java.util.concurrent.TimeUnit;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.*;

/**
 * Operator for HTTP requests. "send" takes url, method, headers, timeout and data (a string or an
 * ArrayBuffer); "abort" cancels the request. The requests share the persistent cookie store with HttpRequestCookieStore.
 */
public class HttpRequestOperator extends AbstractAndroidOperator {

  public static final String TYPE = "tabris.HttpRequest";
  private static final String METHOD_SEND = "send";
  private static final String METHOD_ABORT = "abort";
  /**
   * This builder is passed to every HttpRequest; the constructor rejects null.
   */
  private final IAbsoluteUriBuilder uriBuilder;

  public HttpRequestOperator(TabrisActivity activity, IAbsoluteUriBuilder uriBuilder) {
    super(activity);
    this.uriBuilder = ParamCheck.notNull(uriBuilder, IAbsoluteUriBuilder.class);
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public void create(CreateOperation operation) {
    ValidationUtil.validateCreateOperation(operation);
    // A fresh client per request keeps a read timeout set for one request from affecting the
    // others.
    OkHttpClient okHttpClient = OkHttpClientFactory.create(getActivity());
    // The default policy (null) takes cookies only from the server they are for.
    okHttpClient.setCookieHandler(new CookieManager(new PersistentCookieStore(getActivity()), null));
    HttpRequest httpRequest = new HttpRequest(okHttpClient, uriBuilder, getActivity());
    getObjectRegistry().register(operation.getTarget(), httpRequest, TYPE);
  }

  @Override
  public Object call(CallOperation operation) {
    ValidationUtil.validateCallOperation(operation);
    HttpRequest httpRequest = findObjectById(operation.getTarget(), HttpRequest.class);
    switch (operation.getMethod()) {
      case METHOD_SEND:
        send(httpRequest, operation.getProperties());
        break;
      case METHOD_ABORT:
        httpRequest.cancel();
        break;
    }
    // Unknown methods are ignored, and every call returns null.
    return null;
  }

  private void send(HttpRequest httpRequest, Properties properties) {
    try {
      httpRequest.setUrl(properties.getStringChecked(PROP_URL));
    } catch (MalformedURLException e) {
      // A bad url is rethrown as IllegalArgumentException before anything else on the request is
      // changed.
      throw new IllegalArgumentException(e.getMessage(), e);
    }
    httpRequest.setUserAgent(HttpUtil.getUserAgent(getActivity()));
    // Headers are optional; when present, all their entries are passed on.
    Properties headers = properties.getProperties(PROP_HEADERS);
    if (headers != null) {
      httpRequest.setHeaders(headers.getAll());
    }
    Integer timeout = properties.getInteger(PROP_TIMEOUT);
    // A missing, zero or negative timeout keeps the client defaults; the value is in milliseconds.
    if (timeout != null && timeout > 0) {
      // A server that accepts the connection but does not answer times out as well.
      httpRequest.setConnectionTimeout(timeout);
      httpRequest.getOkHttpClient().setReadTimeout(timeout, TimeUnit.MILLISECONDS);
    }
    String method = properties.getString(PROP_METHOD);
    Object data = properties.get(PROP_DATA);
    if (data instanceof V8ArrayBuffer) {
      // An ArrayBuffer is sent as its backing bytes; any other non-null data is read through
      // getString.
      httpRequest.setMethodAndData(method, ((V8ArrayBuffer)data).getBackingStore());
    } else if (data != null) {
      httpRequest.setMethodAndData(method, properties.getString(PROP_DATA));
    } else {
      // Without data, only the method is set.
      httpRequest.setMethod(method);
    }
    httpRequest.send();
  }

  @Override
  public void destroy(DestroyOperation operation) {
    ValidationUtil.validateDestroyOperation(operation);
    HttpRequest httpRequest = findObjectById(operation.getTarget(), HttpRequest.class);
    if (httpRequest != null) {
      // A pending request is cancelled before its id is unregistered.
      httpRequest.cancel();
    }
    // This unregisters directly instead of calling the base destroy.
    getObjectRegistry().unregister(operation.getTarget());
  }

}
