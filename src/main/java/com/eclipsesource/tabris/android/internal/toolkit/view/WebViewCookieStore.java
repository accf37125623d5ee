/*
 * Wraps a CookieManager that is checked for null at construction, and passes cookie reads and
 * writes straight through to it, keeping the URL and cookie string as given.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.webkit.CookieManager;

import com.eclipsesource.tabris.client.core.util.ParamCheck;

public class WebViewCookieStore {

  private CookieManager cookieManager;

  public WebViewCookieStore(CookieManager cookieManager) {
    this.cookieManager = ParamCheck.notNull(cookieManager, CookieManager.class);
  }

  public String getCookie(String url) {
    return cookieManager.getCookie(url);
  }

  public void setCookie(String url, String cookie) {
    cookieManager.setCookie(url, cookie);
  }

}
