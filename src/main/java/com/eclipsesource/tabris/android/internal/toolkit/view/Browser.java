package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.content.Context;
import android.webkit.WebView;

/**
 * Web view of a browser widget; it tells its progress listener when a page has finished loading.
 */
public class Browser extends WebView {

  private IBrowserProgressListener progressListener;
  private String html;

  public Browser( Context context ) {
    super( context );
  }

  public void setProgressListener( IBrowserProgressListener progressListener ) {
    this.progressListener = progressListener;
  }

  /**
   * Without a listener this does nothing.
   */
  public void pageFinishedLoading() {
    if( progressListener != null ) {
      progressListener.pageFinishedLoading();
    }
  }

  public String getHtml() {
    return html;
  }

  public void setHtml( String html ) {
    this.html = html;
    // The html is kept for getHtml. With no base URL, the page loads as about:blank.
    loadDataWithBaseURL( null, html, "text/html", "UTF-8", null );
  }
}
