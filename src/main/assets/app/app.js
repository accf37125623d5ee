// The app in the launcher's assets (file:///android_asset/app). package.json's "tabris" entry names
// this file, so the launcher runs it in place of the bundled boot script.
window.tabris = {
  _start: function(client) {
    client.create("tabris.App", "tabris.App", {});
    console.log("started from " + client.get("tabris.App", "resourceBaseUrl"));
  },
  _notify: function() {}
};
