/*
 * Receives the result of an asynchronous HTTP request for a patch archive. On a successful
 * response it creates a new directory patchDir/<versionCode>/<sha1>/<time> and unzips every entry
 * into it. It also keeps the text of a top-level patch.json. An error status, a transport failure
 * or any extraction error is reported as a failed install, and a partly written directory is
 * deleted. Listener notifications are posted to the UI thread. They iterate the listener list
 * shared with the creator.
 */
package com.eclipsesource.tabris.android.internal.javascript;

import android.net.Uri;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.javascript.PatchManager.IPatchInstallListener;
import com.eclipsesource.tabris.android.internal.toolkit.util.WallClock;
import com.google.common.base.Charsets;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PatchDownloadCallback implements Callback {

  /**
   * Compared with the entry name exactly, so only a top-level patch.json is read; an entry such as
   * "sub/patch.json" is extracted but not read.
   */
  private static final String PATCH_JSON = "patch.json";
  private final TabrisActivity activity;
  private final File patchDir;
  /**
   * The caller's list, read only when a notification runs on the UI thread.
   */
  private final List<IPatchInstallListener> listeners;
  private final WallClock wallClock;

  public PatchDownloadCallback(TabrisActivity activity, File patchDir, List<IPatchInstallListener> listeners) {
    this(activity, patchDir, listeners, new WallClock());
  }

  PatchDownloadCallback(TabrisActivity activity,
                        File patchDir,
                        List<IPatchInstallListener> listeners,
                        WallClock wallClock) {
    this.activity = activity;
    this.patchDir = patchDir;
    this.listeners = listeners;
    this.wallClock = wallClock;
  }

  @Override
  public void onResponse(Response response) throws IOException {
    if (response.isSuccessful()) {
      // Stays null until the directory exists, so the cleanup below runs only for a directory that
      // was actually created.
      File targetDirectory = null;
      try {
        targetDirectory = createPatchDirectory();
        // If the archive has no patch.json, extraction still succeeds and listeners receive null
        // as the content.
        String patchJsonContent = unzip(response.body().byteStream(), targetDirectory);
        firePatchInstalled(patchJsonContent);
      } catch (Exception e) {
        // A patch that could not be extracted completely must not be loaded as the newest one.
        if (targetDirectory != null) {
          PatchManager.delete(targetDirectory);
        }
        firePatchInstallFailed(e.getMessage());
      }
    } else {
      // The unread body is closed so the connection is released before failure is reported.
      response.body().close();
      // Example: a 404 with message "Not Found" yields "Server response: (404) Not Found".
      firePatchInstallFailed(String.format("Server response: (%d) %s", response.code(), response.message()));
    }
  }

  private File createPatchDirectory() {
    // Same version and SHA-1 segments that PatchManager lists patches under; the time segment
    // makes each download land in its own directory.
    Uri dirUri = Uri.fromFile(patchDir).buildUpon()
        .appendPath(PatchManager.getAppVersionCode(activity))
        .appendPath(PatchManager.getSha1FromJavaScriptRootUri(activity))
        .appendPath(getCurrentTime())
        .build();
    File directory = new File(URI.create(dirUri.toString()));
    directory.mkdirs();
    return directory;
  }

  @Override
  public void onFailure(Request request, IOException e) {
    firePatchInstallFailed(e.getMessage());
  }

  private void firePatchInstalled(final String content) {
    activity.getWidgetToolkit().executeInUiThread(new Runnable() {
      @Override
      public void run() {
        for (IPatchInstallListener listener : listeners) {
          listener.patchInstalled(content);
        }
      }
    });
  }

  private void firePatchInstallFailed(final String errorMessage) {
    activity.getWidgetToolkit().executeInUiThread(new Runnable() {
      @Override
      public void run() {
        for (IPatchInstallListener listener : listeners) {
          listener.patchInstallFailed(errorMessage);
        }
      }
    });
  }

  /**
   * Package-visible so the injected clock decides the directory name; gives the clock's value as a
   * decimal string.
   */
  String getCurrentTime() {
    return String.valueOf(wallClock.getCurrentTime());
  }

  private String unzip(InputStream inputStream, File targetDirectory) throws IOException {
    // Closing the zip stream also closes the wrapped response body stream.
    ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputStream));
    try {
      return processZipEntries(targetDirectory, zis);
    } finally {
      zis.close();
    }
  }

  private String processZipEntries(File targetDirectory, ZipInputStream zis) throws IOException {
    ZipEntry ze;
    // Holds the last entry's file and stays null only when the archive yields no entries at all.
    File file = null;
    String patchJsonContent = null;
    String targetPath = targetDirectory.getCanonicalPath();
    while ((ze = zis.getNextEntry()) != null) {
      file = new File(targetDirectory, ze.getName());
      // reject entries that would resolve outside of the target directory
      String filePath = file.getCanonicalPath();
      // The separator suffix matters: for target /p/t, an entry resolving to /p/tx would pass a
      // bare startsWith("/p/t") check, and "../x" resolves to /p/x and is rejected.
      if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator)) {
        throw new IOException("Zip entry outside of target directory: " + ze.getName());
      }
      // Directory entries are only created; they have no data to copy.
      if (ze.isDirectory()) {
        file.mkdirs();
        continue;
      }
      // ZipInputStream signals end of stream at the end of the current entry, so the copy writes
      // just this entry's bytes.
      writeStreamToFile(zis, file);
      if (ze.getName().equals(PATCH_JSON)) {
        patchJsonContent = Files.toString(file, Charsets.UTF_8);
      }
    }
    // An empty or unreadable archive ends here; onResponse catches the exception, deletes the
    // directory and reports its message.
    if (file == null) {
      throw new IllegalStateException("Zip file might be invalid or contains no entries.");
    }
    return patchJsonContent;
  }

  private void writeStreamToFile(ZipInputStream zis, File file) throws IOException {
    // Parent folders are created because a file entry may precede its directory entry or have
    // none.
    file.getParentFile().mkdirs();
    FileOutputStream fout = new FileOutputStream(file);
    try {
      ByteStreams.copy(zis, fout);
    } finally {
      fout.close();
    }
  }
}
