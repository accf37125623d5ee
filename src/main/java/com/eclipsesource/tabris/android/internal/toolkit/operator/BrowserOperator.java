/*
 * Creates Browser views wired for two-way messaging with the page. JavaScript and DOM storage are
 * enabled and two JavaScript interfaces are exposed. WebView and Chrome clients turn page start,
 * progress and finish into events on the browser's remote object. Setting url or html goes through
 * the nested property handler, which resolves relative URLs with the injected URI builder. Calls
 * evaluate scripts or post messages by building JavaScript source from JSON-quoted strings and
 * running it in the page.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.EVENT_NAVIGATE;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.EVENT_PROGRESS;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_DATA;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_HTML;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_LOAD;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_LOADED;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_ORIGIN;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_SCRIPT;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_TOTAL;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_URL;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.IAbsoluteUriBuilder;
import com.eclipsesource.tabris.android.internal.toolkit.property.IPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.property.ViewPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.view.Browser;
import com.eclipsesource.tabris.android.internal.toolkit.view.IBrowserProgressListener;
import com.eclipsesource.tabris.android.internal.toolkit.view.ScriptResultJsInterface;
import com.eclipsesource.tabris.android.internal.toolkit.view.TabrisWindowJsInterface;
import com.eclipsesource.tabris.client.core.RemoteObject;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.util.ParamCheck;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Operator for browser widgets. Events: "navigate" {url} when a page starts loading, "Progress"
 * {loaded, total}, "load" {url} when it has loaded, "message" {data, origin} for what the page
 * posts through window.tabris.postMessage(data, origin), and "evaluationSucceeded" {result} for
 * the call "evaluate" {script}. The call "postMessage" {data, origin} posts to the page's window.
 */
public class BrowserOperator extends AbstractWidgetOperator {

  public static final String TYPE = "rwt.widgets.Browser";
  /**
   * Name under which the page reaches the window interface, as window.tabris.
   */
  static final String JS_WINDOW_INTERFACE = "tabris";
  /**
   * Name of the interface that receives evaluate results; the script built in call() calls
   * setResult on it.
   */
  static final String JS_RESULT_INTERFACE = "tabrisScriptResult";
  static final String METHOD_EVALUATE = "evaluate";
  static final String METHOD_POST_MESSAGE = "postMessage";
  /**
   * One handler serves all browsers of this operator, since getPropertyHandler ignores the view.
   */
  private final IPropertyHandler propertyHandler;

  public BrowserOperator( TabrisActivity activity, IAbsoluteUriBuilder uriBuilder ) {
    super( activity );
    propertyHandler = new BrowserPropertyHandler( activity, ParamCheck.notNull( uriBuilder, IAbsoluteUriBuilder.class ) );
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
    final Browser browser = new Browser( getActivity() );
    browser.getSettings().setJavaScriptEnabled( true );
    browser.getSettings().setDomStorageEnabled( true );
    // The interfaces are added before initiateNewView applies the url, and WebView makes them
    // visible from the next page load, so the first page already sees them.
    browser.addJavascriptInterface( new TabrisWindowJsInterface( getActivity(), browser ), JS_WINDOW_INTERFACE );
    browser.addJavascriptInterface( new ScriptResultJsInterface( getActivity(), browser ), JS_RESULT_INTERFACE );
    browser.setWebViewClient( new WebViewClient() {
      @Override
      public void onPageStarted( WebView view, String url, Bitmap favicon ) {
        // Each started load sends navigate with the URL being loaded.
        notifyBrowser( browser, EVENT_NAVIGATE, PROP_URL, url );
      }

      @Override
      public void onPageFinished( WebView view, String url ) {
        // No event is sent here directly; the load event comes from the progress listener set
        // below.
        browser.pageFinishedLoading();
      }
    } );
    browser.setWebChromeClient( new WebChromeClient() {
      @Override
      public void onProgressChanged( WebView view, int progress ) {
        // Progress is reported as a percentage; for example, 45 becomes {loaded: 45, total: 100}.
        Map<String, Object> properties = new HashMap<>();
        properties.put( PROP_LOADED, progress );
        properties.put( PROP_TOTAL, 100 );
        RemoteObject remoteObject = getActivity().getRemoteObject( browser );
        if( remoteObject != null ) {
          remoteObject.notify( EVENT_PROGRESS, properties );
        }
      }
    } );
    browser.setProgressListener( new IBrowserProgressListener() {
      @Override
      public void pageFinishedLoading() {
        // The URL is read from the browser at this point rather than taken from onPageFinished.
        notifyBrowser( browser, PROP_LOAD, PROP_URL, browser.getUrl() );
      }
    } );
    // Clients and listeners are in place before properties are applied, so a url in the create
    // operation can already produce navigate, progress and load events.
    initiateNewView( operation, browser );
  }

  private void notifyBrowser( Browser browser, String event, String key, Object value ) {
    RemoteObject remoteObject = getActivity().getRemoteObject( browser );
    if( remoteObject != null ) {
      remoteObject.notify( event, key, value );
    }
  }

  @Override
  public Object call( CallOperation operation ) {
    ValidationUtil.validateCallOperation( operation );
    Browser browser = ( Browser )findViewByTarget( operation );
    Properties properties = operation.getProperties();
    switch( operation.getMethod() ) {
      case METHOD_EVALUATE:
        // Quoting turns the script into a JSON string literal for eval, so quotes and line breaks
        // in it cannot end the generated code early. For script 1+1 the page runs
        // tabrisScriptResult.setResult(JSON.stringify(eval("1+1"))), and the interface receives
        // "2".
        String script = JSONObject.quote( properties.getStringChecked( PROP_SCRIPT ) );
        browser.evaluateJavascript( JS_RESULT_INTERFACE + ".setResult(JSON.stringify(eval(" + script + ")))", null );
        return null;
      case METHOD_POST_MESSAGE:
        String origin = properties.getString( PROP_ORIGIN );
        // A missing origin becomes "*"; for example, data "hi" without an origin runs
        // window.postMessage("hi","*").
        browser.evaluateJavascript( "window.postMessage(" + JSONObject.quote( properties.getString( PROP_DATA ) ) + ","
                                    + JSONObject.quote( origin == null ? "*" : origin ) + ")", null );
        return null;
      default:
        // Any other method goes to the base operator.
        return super.call( operation );
    }
  }

  static class BrowserPropertyHandler extends ViewPropertyHandler<Browser> {

    private final IAbsoluteUriBuilder uriBuilder;

    BrowserPropertyHandler( TabrisActivity activity, IAbsoluteUriBuilder uriBuilder ) {
      super( activity );
      this.uriBuilder = uriBuilder;
    }

    @Override
    public void set( Browser browser, Properties properties ) {
      super.set( browser, properties );
      String url = properties.getString( PROP_URL );
      if( url != null ) {
        // Relative URLs are resolved with the URI builder, while an absolute http URL is loaded as
        // given.
        browser.loadUrl( Uri.parse( url ).isAbsolute() ? url : uriBuilder.build( url ).toString() );
      }
      // Checked with hasProperty, so an html property that is present but null still reaches
      // setHtml, whereas a null url is skipped; with both given, the url loads first and the html
      // is set after it.
      if( properties.hasProperty( PROP_HTML ) ) {
        browser.setHtml( properties.getString( PROP_HTML ) );
      }
    }

    @Override
    public Object get( Browser browser, String property ) {
      // url and html are read back from the browser, and other properties go to the view handler.
      switch( property ) {
        case PROP_URL:
          return browser.getUrl();
        case PROP_HTML:
          return browser.getHtml();
        default:
          return super.get( browser, property );
      }
    }
  }
}
