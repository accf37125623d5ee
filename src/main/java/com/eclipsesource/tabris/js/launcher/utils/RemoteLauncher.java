/*
 * Callback contract for starting a Tabris app from a remote LoadRequest.
 */
package com.eclipsesource.tabris.js.launcher.utils;

public interface RemoteLauncher {

  void startTabrisFromRemoteResources(LoadRequest loadRequest);

}
