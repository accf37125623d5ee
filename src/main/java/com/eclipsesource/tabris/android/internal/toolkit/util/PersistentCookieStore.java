package com.eclipsesource.tabris.android.internal.toolkit.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * A cookie store kept in the app's shared preferences, so its cookies survive a restart and every
 * instance sees the same cookies. Matching is left to the store of java.net.CookieManager, filled
 * from the preferences on each read.
 */
public class PersistentCookieStore implements CookieStore {

  private static final String PREFERENCES_NAME = "cookies";
  private static final String SEPARATOR = "\n";
  private final SharedPreferences preferences;

  public PersistentCookieStore(Context context) {
    preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
  }

  /**
   * A cookie replaces the stored one with the same name, path and domain (the host for a cookie
   * without domain). A cookie without a path gets "/", as CookieManager only sends cookies that
   * have a path. An expired cookie removes the stored one.
   */
  @Override
  public void add(URI uri, HttpCookie cookie) {
    // This changes the caller's cookie, and it is done before key() reads the path.
    if (cookie.getPath() == null) {
      cookie.setPath("/");
    }
    if (cookie.hasExpired()) {
      remove(uri, cookie);
    } else {
      // Max-age is in seconds and is stored as an absolute time in milliseconds. For example,
      // max-age 60 at time 1000 stores 61000. A value of -1 marks a session cookie, and load
      // leaves it without a max-age.
      long expiry = cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000;
      // An empty string stands for no domain, and load then leaves the domain unset.
      String domain = cookie.getDomain() == null ? "" : cookie.getDomain();
      // The stored value is host, domain, value, expiry and secure, separated by newlines, and
      // load splits it in this order.
      preferences.edit().putString(key(uri, cookie), uri.getHost() + SEPARATOR + domain + SEPARATOR
                                   + cookie.getValue() + SEPARATOR + expiry + SEPARATOR + cookie.getSecure()).apply();
    }
  }

  @Override
  public List<HttpCookie> get(URI uri) {
    return load().get(uri);
  }

  @Override
  public List<HttpCookie> getCookies() {
    return load().getCookies();
  }

  @Override
  public List<URI> getURIs() {
    return load().getURIs();
  }

  @Override
  public boolean remove(URI uri, HttpCookie cookie) {
    String key = key(uri, cookie);
    // The result tells whether the cookie was stored before the removal.
    boolean contained = preferences.contains(key);
    preferences.edit().remove(key).apply();
    return contained;
  }

  @Override
  public boolean removeAll() {
    // The result tells whether any cookie was stored before clearing.
    boolean hadCookies = !preferences.getAll().isEmpty();
    preferences.edit().clear().apply();
    return hadCookies;
  }

  private static String key(URI uri, HttpCookie cookie) {
    // Domain, name and path make the key, so an equal triple overwrites the stored entry.
    String domain = cookie.getDomain() == null ? uri.getHost() : cookie.getDomain();
    return domain + SEPARATOR + cookie.getName() + SEPARATOR + cookie.getPath();
  }

  /**
   * Cookies come back as version 0, so they are sent as plain "name=value"; a stored expiry that
   * has passed gives max-age 0, which the store drops.
   */
  private CookieStore load() {
    // A new in-memory store is built on each call, so reads always show what the preferences hold.
    CookieStore store = new CookieManager().getCookieStore();
    for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
      // With limit 3, the path gets everything after the second separator.
      String[] domainNameAndPath = entry.getKey().split(SEPARATOR, 3);
      String[] values = String.valueOf(entry.getValue()).split(SEPARATOR, 5);
      HttpCookie cookie = new HttpCookie(domainNameAndPath[1], values[2]);
      cookie.setVersion(0);
      cookie.setPath(domainNameAndPath[2]);
      if (!values[1].isEmpty()) {
        cookie.setDomain(values[1]);
      }
      long expiry = Long.parseLong(values[3]);
      if (expiry >= 0) {
        // The remaining time is rounded up to whole seconds: 1500 ms left gives (1500 + 999) /
        // 1000 = 2. An expiry that has passed gives 0.
        cookie.setMaxAge(Math.max(0, (expiry - System.currentTimeMillis() + 999) / 1000));
      }
      cookie.setSecure(Boolean.parseBoolean(values[4]));
      // The first stored field is the host the cookie was set for.
      store.add(URI.create("http://" + values[0]), cookie);
    }
    return store;
  }

}
