/*
 * Robolectric tests for the client's non-visual services: timers, animations, HTTP requests, the
 * cookie store, the client store, crypto and text measurement. Each test starts a TestApp whose
 * JavaScript creates remote objects through tabris._client and logs their events, then compares
 * the app's console lines. A local HttpServer is started before each test and stopped after it,
 * and provides /echo, /gzip and /slow endpoints. Tests that depend on frame timing pause the
 * choreographer and move the main looper with advance, while network tests poll with await until
 * an expected line appears.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.eclipsesource.tabris.android.TestApp;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

  /**
   * Script prepended to most apps. log(id, event, f) prints the id, the event name and any values
   * f returns, with undefined ones dropped. send(id, props) creates an HttpRequest, logs its
   * StateChange as state, code, response and its DownloadProgress as loaded, total,
   * lengthComputable, then calls send. A finished echo call therefore prints a line such as "LOG r
   * StateChange finished PUT:hello:yes:null".
   */
  private static final String LOG = "window.log = function(id, event, f) { tabris.on(id, event, function(p) {"
      + " console.log([id, event].concat(f ? f(p) : []).filter(function(v) { return v !== undefined; }).join(' ')); }); };"
      + "window.send = function(id, props) { tabris._client.create(id, 'tabris.HttpRequest', {});"
      + " log(id, 'StateChange', function(p) { return [p.state, p.code, p.response]; });"
      + " log(id, 'DownloadProgress', function(p) { return [p.loaded, p.total, p.lengthComputable]; });"
      + " tabris._client.call(id, 'send', props); };";

  /**
   * Rebuilt for every test by startServer, so no test sees another's handlers or connections.
   */
  private HttpServer server;
  private String url;

  @Before
  public void startServer() throws IOException {
    // Port 0 lets the system pick a free port, which is read back into url once the server has
    // started.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Replies "method:body:X-Test:cookie" with status 201, and an absent header prints as null.
    server.createContext("/echo", exchange -> {
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      String cookie = exchange.getRequestHeaders().getFirst("Cookie");
      // Splitting on "; " and joining through a TreeSet sorts the cookies and drops duplicates, so
      // "s=server; a=app" is echoed as "a=app; s=server" whatever order the client sends them in.
      cookie = cookie == null ? null : String.join("; ", new java.util.TreeSet<>(asList(cookie.split("; "))));
      byte[] reply = (exchange.getRequestMethod() + ":" + body + ":" + exchange.getRequestHeaders().getFirst("X-Test")
          + ":" + cookie).getBytes(StandardCharsets.UTF_8);
      // Every echo reply sets cookie s for one hour, and the cookie test expects it to come back
      // after a restart.
      exchange.getResponseHeaders().add("Set-Cookie", "s=server; Max-Age=3600");
      // A known length lets the client report total equal to loaded with lengthComputable true.
      exchange.sendResponseHeaders(201, reply.length);
      exchange.getResponseBody().write(reply);
      exchange.close();
    });
    // Sends a gzip-compressed body, so the client has to inflate it before reporting the response
    // text.
    server.createContext("/gzip", exchange -> {
      exchange.getResponseHeaders().add("Content-Encoding", "gzip");
      // A length of 0 makes HttpServer use chunked encoding, and the pause then holds the body
      // back after the headers have gone out.
      exchange.sendResponseHeaders(200, 0);
      sleep(200);
      try (OutputStream out = new GZIPOutputStream(exchange.getResponseBody())) {
        out.write("zipped".getBytes(StandardCharsets.UTF_8));
      }
    });
    // Waits two seconds before sending any headers, well past the 200 ms timeout that request t
    // uses, and then answers with no body because of the -1.
    server.createContext("/slow", exchange -> {
      sleep(2000);
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    });
    // A cached pool runs each exchange on its own thread, so the sleeping /slow handler does not
    // hold up the other requests.
    server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
    server.start();
    url = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void stopServer() {
    // A delay of 0 stops the server at once, without waiting for exchanges that are still open.
    server.stop(0);
  }

  @Test
  public void timerRunsOnceOrRepeatedlyUntilCancelledOrDestroyed() {
    // While the choreographer is paused, timer and animation frames run only as advance moves the
    // looper forward.
    ShadowChoreographer.setPaused(true);
    // Three timers with a 100 ms delay each, where only once does not repeat.
    TestApp app = TestApp.start("app.js", LOG + "var c = tabris._client;"
        + "['once', 'again', 'gone'].forEach(function(id) { c.create(id, 'tabris.Timer', {delay: 100, repeat: id !== 'once'});"
        + " log(id, 'Run'); c.call(id, 'start', {}); });");

    // At 90 ms no timer has reached its delay.
    advance(90);
    assertEquals(asList(), app.console());
    // At 250 ms all three have fired at 100 ms, and again and gone have also fired at 200 ms,
    // which gives the five lines expected below.
    advance(160);
    app.eval("tabris._client.call('again', 'cancel', {}); tabris._client.destroy('gone');");
    // Another 500 ms adds nothing, because again was cancelled and gone was destroyed.
    advance(500);

    assertEquals(asList("LOG once Run", "LOG again Run", "LOG gone Run", "LOG again Run", "LOG gone Run"), app.console());
  }

  @Test
  public void animationAnimatesOpacityAndTransformAndReportsStartAndCompletion() {
    ShadowChoreographer.setPaused(true);
    TestApp app = TestApp.start("app.js", LOG + "var c = tabris._client;"
        + "c.create('s', 'rwt.widgets.Shell', {mode: 'maximized', visibility: true});"
        + "['w1', 'w2', 'w3'].forEach(function(id) { c.create(id, 'rwt.widgets.Composite', {parent: 's'}); });"
        + "function animate(id, target, props) { c.create(id, 'tabris.Animation', props); c.set(id, {target: target,"
        + " properties: {opacity: 0, transform: {translationX: 20, rotation: Math.PI / 2, scaleY: 2}}});"
        + " log(id, 'Start'); log(id, 'Completion'); c.call(id, 'start', {}); }"
        + "animate('a1', 'w1', {duration: 200, delay: 100, easing: 'ease-in'});"
        + "animate('a2', 'w2', {duration: 200, repeat: 1, reverse: true});"
        + "animate('a3', 'w3', {duration: 200, delay: 100});");
    View w1 = app.view("w1");
    View w3 = app.view("w3");

    // After 50 ms only a2, which has no delay, has started.
    advance(50);
    assertEquals(asList("LOG a2 Start"), app.console());
    advance(150);
    // At 200 ms a1 and a3 are each halfway through their 200 ms run, and a3 is cancelled there.
    app.eval("tabris._client.call('a3', 'cancel', {})");
    // Ease-in changes slowly at first, so w1 keeps more opacity than w3, which uses the
    // animation's default easing.
    float linear = w3.getAlpha();
    assertTrue(linear + " " + w1.getAlpha(), linear > 0 && linear < w1.getAlpha() && w1.getAlpha() < 1);
    // This runs past the end of a1 at 300 ms and past a2's forward-and-back cycle at 400 ms.
    advance(1000);

    assertEquals(0f, w1.getAlpha(), 0);
    assertEquals(20f, w1.getTranslationX(), 0);
    // A rotation of PI / 2 radians shows up in degrees on the View, and the tolerance absorbs
    // float conversion.
    assertEquals(90f, w1.getRotation(), 0.01);
    assertEquals(2f, w1.getScaleY(), 0);
    // a2 ran once more in reverse, so w2 ends at its starting opacity.
    assertEquals(1f, app.view("w2").getAlpha(), 0);
    // A cancelled animation leaves the view where it stopped rather than jumping to either end.
    assertEquals(linear, w3.getAlpha(), 0);
    // a3 reports Start but never Completion, because it was cancelled.
    assertEquals(asList("LOG a2 Start", "LOG a1 Start", "LOG a3 Start", "LOG a1 Completion", "LOG a2 Completion"),
                 app.console());
  }

  @Test
  public void httpRequestSendsMethodHeadersAndBodyAndReportsResponse() {
    TestApp app = TestApp.start("app.js", LOG + "send('r', {url: '" + url + "/echo', method: 'PUT',"
        + " headers: {'X-Test': 'yes'}, data: 'hello', timeout: 5000});");

    await(app, "LOG r StateChange finished");

    // The echo of a PUT with body hello, X-Test yes and no Cookie header is 18 characters long, so
    // the progress line below reads "18 18 true".
    String response = "PUT:hello:yes:null";
    assertEquals(asList("LOG r StateChange headers 201", "LOG r StateChange loading",
                        "LOG r DownloadProgress " + response.length() + " " + response.length() + " true",
                        "LOG r StateChange finished " + response), app.console());
    // The finished line has to carry the inflated text "zipped".
    app.eval("send('g', {url: '" + url + "/gzip', method: 'GET', headers: {'Accept-Encoding': 'gzip'}});");
    await(app, "LOG g StateChange finished zipped");
    assertTrue(app.console().toString(), app.console().contains("LOG g StateChange finished zipped"));
  }

  @Test
  public void httpRequestSendsAnArrayBufferAsBinaryBody() {
    // The two bytes of the buffer reach the server unchanged and are echoed as the body "hi".
    TestApp app = TestApp.start("app.js", LOG + "send('b', {url: '" + url + "/echo', method: 'POST',"
        + " data: new Uint8Array([104, 105]).buffer});");

    await(app, "LOG b StateChange finished POST:hi:null:null");

    assertTrue(app.console().toString(), app.console().contains("LOG b StateChange finished POST:hi:null:null"));
  }

  @Test
  public void httpRequestReportsErrorAndTimeoutAndReadsAssets() throws IOException {
    // Nothing listens on port 1.
    TestApp app = TestApp.start("app.js", LOG + "send('e', {url: 'http://127.0.0.1:1/', method: 'GET'});"
        + "send('t', {url: '" + url + "/slow', method: 'GET', timeout: 200});"
        + "send('a', {url: 'file:///android_asset/missing.json', method: 'GET'});"
        + "send('s', {url: 'file:///android_asset/app/package.json', method: 'GET'});");

    // The timeout comes last, because t waits 200 ms while the other three fail or finish almost
    // at once.
    await(app, "LOG t StateChange timeout");

    // Sorting makes the check independent of completion order. "finished" sorts before "headers",
    // so the six lines read: a error, e error, s finished, s headers, s loading, t timeout.
    List<String> lines = sorted(app.console());
    assertEquals(asList("LOG a StateChange error", "LOG e StateChange error"), lines.subList(0, 2));
    assertEquals(asList("LOG s StateChange headers 200", "LOG s StateChange loading"), lines.subList(3, 5));
    assertTrue(lines.get(2), lines.get(2).startsWith("LOG s StateChange finished {") && lines.get(2).contains("\"tabris\": \"app.js\""));
    assertEquals("LOG t StateChange timeout", lines.get(5));
  }

  @Test
  public void bodyCutShortReportsErrorWithoutFinished() throws IOException {
    // A raw socket on a free port stands in for a server that breaks off partway through the body.
    ServerSocket socket = new ServerSocket(0);
    new Thread(() -> {
      try (Socket client = socket.accept()) {
        // Reads the request before answering. The reply promises 100 bytes but sends only 5, and
        // the socket closes when the try block ends.
        client.getInputStream().read(new byte[4096]);
        OutputStream out = client.getOutputStream();
        out.write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\nhello".getBytes(StandardCharsets.UTF_8));
        out.flush();
      } catch (IOException e) {
        // Rethrown unchecked, since a Runnable cannot throw IOException.
        throw new IllegalStateException(e);
      }
    }).start();
    TestApp app = TestApp.start("app.js", LOG + "send('r', {url: 'http://127.0.0.1:" + socket.getLocalPort() + "/', method: 'GET'});");

    await(app, "LOG r StateChange error");
    socket.close();

    // The client gets as far as headers and loading, then reports error with no finished line.
    assertEquals(asList("LOG r StateChange headers 200", "LOG r StateChange loading", "LOG r StateChange error"),
                 app.console());
  }

  @Test
  public void cookiesGoBothWaysAndSurviveARestart() {
    TestApp app = TestApp.start("app.js", LOG);
    // Cookie a is set through the store before the request, so the echo shows it in the Cookie
    // header.
    app.eval("tabris._client.create('cs', 'tabris.HttpRequestCookieStore', {});"
        + "tabris._client.call('cs', 'setCookie', {url: '" + url + "/', cookie: 'a=app'});"
        + "send('r', {url: '" + url + "/echo', method: 'GET'});");
    await(app, "LOG r StateChange finished GET::null:a=app");

    // A restarted app starts with an empty console. Cookie a and the cookie s set by the first
    // echo reply both have to outlive the restart.
    TestApp restarted = app.restart();
    // The cookies are sorted in JavaScript so that the printed order is fixed.
    restarted.eval("tabris._client.create('cs', 'tabris.HttpRequestCookieStore', {});"
        + "console.log(tabris._client.call('cs', 'getCookies', {url: '" + url + "/x'}).split('; ').sort().join('; '));"
        + "send('r', {url: '" + url + "/echo', method: 'POST'});");
    await(restarted, "LOG r StateChange finished POST::null:a=app; s=server");

    assertEquals("LOG a=app; s=server", restarted.console().get(0));
    // Index 4 follows the cookie line at 0 and the headers, loading and DownloadProgress lines at
    // 1 to 3.
    assertEquals("LOG r StateChange finished POST::null:a=app; s=server", restarted.console().get(4));
  }

  @Test
  public void cookieStoreReplacesACookieOfTheSameNameAndDropsExpiredOnes() {
    // a=2 replaces a=1, Max-Age=0 deletes b, and c lives for one second, so the first get prints
    // "a=2; c=1".
    TestApp app = TestApp.start("app.js", "window.set = function(cookie) {"
        + " tabris._client.call('cs', 'setCookie', {url: 'http://127.0.0.1/', cookie: cookie}); };"
        + "window.get = function() { console.log(tabris._client.call('cs', 'getCookies', {url: 'http://127.0.0.1/'})); };"
        + "tabris._client.create('cs', 'tabris.HttpRequestCookieStore', {});"
        + "set('a=1'); set('a=2'); set('b=1'); set('b=1; Max-Age=0'); set('c=1; Max-Age=1'); get();");

    sleep(1100); // cookie expiry follows the wall clock
    app.eval("get()");

    // After the sleep, c has expired and only a=2 remains.
    assertEquals(asList("LOG a=2; c=1", "LOG a=2"), app.console());
  }

  @Test
  public void clientStoreKeepsValuesAcrossARestart() {
    TestApp app = TestApp.start("app.js", "");
    // a is overwritten with a2 and b is removed before the restart, which leaves keys a and c.
    app.eval("var c = tabris._client; c.create('st', 'tabris.ClientStore', {});"
        + "['a', 'b', 'c'].forEach(function(k) { c.call('st', 'add', {key: k, value: k + '1'}); });"
        + "c.call('st', 'add', {key: 'a', value: 'a2'}); c.call('st', 'remove', {key: 'b'});");

    TestApp restarted = app.restart();
    restarted.eval("var c = tabris._client; c.create('st', 'tabris.ClientStore', {});"
        + "console.log(c.call('st', 'keys', {}).sort().join(), c.call('st', 'get', {key: 'a'}), c.call('st', 'get', {key: 'b'}));"
        + "c.call('st', 'clear', {}); console.log(c.call('st', 'keys', {}).length);");

    // get on a removed key returns null, and clear leaves zero keys.
    assertEquals(asList("LOG a,c a2 null", "LOG 0"), restarted.console());
  }

  @Test
  public void cryptoReturnsRandomBytesOfTheAskedLength() {
    // Two draws of 64 bytes each. Unequal joins show the values differ, and two equal 64-byte
    // random draws are practically impossible.
    TestApp app = TestApp.start("app.js", "tabris._client.create('cr', 'tabris.Crypto', {});"
        + "var v = tabris._client.call('cr', 'getRandomValues', {byteLength: 64});"
        + "var w = tabris._client.call('cr', 'getRandomValues', {byteLength: 64});"
        + "console.log(v instanceof Int8Array, v.length, v.join() !== w.join());");

    assertEquals(asList("LOG true 64 true"), app.console());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void textSizeMeasurementGrowsWithTextAndFont() {
    TestApp app = TestApp.start("app.js", "tabris._client.create('m', 'tabris.TextSizeMeasurement', {});"
        + "var s = tabris._client.call('m', 'measureItems', {items: ["
        + " {text: 'Hello', font: [['sans-serif'], 14, false, false]},"
        + " {text: 'Hello world', font: [['sans-serif'], 14, false, false]},"
        + " {text: 'Hello', font: [['serif'], 28, true, false]},"
        + " {text: 'Hello<br/>world', font: [['sans-serif'], 14, false, false], markupEnabled: true}]});"
        + "console.log(s[0].width > 0, s[1].width > s[0].width, s[2].width > s[0].width, s[2].height > s[0].height,"
        + " s[3].height > s[0].height, s[3].width < s[1].width);");

    assertEquals(asList("LOG true true true true true true"), app.console());
  }

  /** In frame-sized steps, as the paused choreographer runs only frames it reaches step by step. */
  private static void advance(long millis) {
    // The steps are 10 ms each and round up, so advance(95) runs ten steps, or 100 ms.
    for (long t = 0; t < millis; t += 10) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }
  }

  private static void await(TestApp app, String line) {
    // Gives up after 30 idle rounds without failing, and leaves the following assertion to report
    // the missing line.
    for (int i = 0; i < 30 && !app.console().contains(line); i++) {
      app.idle();
    }
  }

  private static List<String> sorted(List<String> lines) {
    // Works on a copy, so the app's console list is left unchanged. A null comparator sorts by
    // natural String order.
    List<String> result = new ArrayList<>(lines);
    result.sort(null);
    return result;
  }

  private static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      // Restores the interrupt flag so that callers can still see it.
      Thread.currentThread().interrupt();
    }
  }
}
