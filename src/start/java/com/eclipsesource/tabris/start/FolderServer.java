package com.eclipsesource.tabris.start;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.Executors;

/**
 * HTTP server on 127.0.0.1 that serves the files of a folder. A folder without
 * node_modules/tabris gets the module from stubs/tabris.
 */
public class FolderServer {

  private static final String TABRIS_MODULE = "/node_modules/tabris/";

  private final File folder;

  private FolderServer( File folder ) {
    this.folder = folder;
  }

  /**
   * Starts a server on a free port and returns its base URL, for example "http://127.0.0.1:4711/".
   * The server runs on daemon threads until the JVM ends.
   */
  public static String serve( File folder ) throws IOException {
    // Port 0 lets the system pick a free port. Backlog 0 uses the system default.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Canonical, so the startsWith check in resolve compares canonical paths.
    FolderServer folderServer = new FolderServer(folder.getCanonicalFile());
    server.createContext("/", folderServer::handle);
    // Daemon threads keep the server from holding the JVM open.
    server.setExecutor(Executors.newCachedThreadPool(runnable -> {
      Thread thread = new Thread(runnable, "FolderServer");
      thread.setDaemon(true);
      return thread;
    }));
    server.start();
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  private void handle( HttpExchange exchange ) throws IOException {
    File file = resolve(exchange.getRequestURI());
    // Closing the body ends the exchange, also for a 404.
    try (OutputStream body = exchange.getResponseBody()) {
      if (file == null) {
        exchange.sendResponseHeaders(404, -1);
      } else {
        byte[] content = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        // -1 sends no body; HttpServer would treat 0 as a chunked response.
        exchange.sendResponseHeaders(200, content.length == 0 ? -1 : content.length);
        body.write(content);
      }
    }
  }

  /** Returns the file for the path, or null when it is missing or lies outside the folder. */
  private File resolve( URI uri ) throws IOException {
    String path = uri.normalize().getPath();
    File root = folder;
    // Applies only when the folder has no node_modules/tabris directory.
    // "/node_modules/tabris/x.js" then maps to "x.js" under stubs/tabris, relative to the working
    // directory.
    if (path.startsWith(TABRIS_MODULE) && !new File(folder, TABRIS_MODULE).isDirectory()) {
      root = new File("stubs/tabris").getCanonicalFile();
      path = path.substring(TABRIS_MODULE.length());
    }
    // Canonicalizing resolves ".." and symbolic links before the containment check.
    File file = new File(root, path).getCanonicalFile();
    // Path.startsWith compares whole names, so "/srv/app2" is not inside "/srv/app".
    boolean inside = file.toPath().startsWith(root.toPath());
    // Directories and missing files both give null, and so a 404.
    return inside && file.isFile() ? file : null;
  }

  private static String contentType( String name ) {
    if (name.endsWith(".json")) {
      return "application/json; charset=utf-8";
    } else if (name.endsWith(".js")) {
      return "application/javascript; charset=utf-8";
    }
    // Any other extension is sent as application/octet-stream.
    return name.endsWith(".zip") ? "application/zip" : "application/octet-stream";
  }

}
