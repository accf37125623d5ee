/*
 * Reads and writes cookies for a URL in a persistent store, converting between HttpCookie objects
 * and header-style text.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import com.eclipsesource.tabris.android.internal.toolkit.util.PersistentCookieStore;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

public class HttpRequestCookieStore {
  
  private PersistentCookieStore cookieStore;

  public HttpRequestCookieStore(PersistentCookieStore cookieStore) {
    this.cookieStore = ParamCheck.notNull(cookieStore, PersistentCookieStore.class);
  }

  public String getCookies(String url) {
    List<HttpCookie> httpCookies = cookieStore.get(URI.create(url));
    StringBuilder stringBuilder = new StringBuilder();
    // Joins name=value pairs with "; ", giving a=1; b=2 for two cookies and an empty string for
    // none. Attributes such as path are left out.
    for (int i = 0; i < httpCookies.size(); i++) {
      HttpCookie httpCookie = httpCookies.get(i);
      stringBuilder.append(httpCookie.getName());
      stringBuilder.append("=");
      stringBuilder.append(httpCookie.getValue());
      if (i < httpCookies.size() - 1) {
        stringBuilder.append("; ");
      }
    }
    return stringBuilder.toString();
  }

  public void setCookie(String url, String cookie) {
    // parse can return several cookies from one header and throws IllegalArgumentException on
    // malformed text; each cookie is stored under the same URI.
    List<HttpCookie> cookies = HttpCookie.parse(cookie);
    
    for (int i = 0; i < cookies.size(); i++) {
      cookieStore.add(URI.create(url), cookies.get(i));
    }
    
  }

}
