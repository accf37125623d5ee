// Stand-in for the JavaScript module "tabris" that apps require, written from what the boot script
// and the native side use of it: the version, the App object, one handler per native object and
// event, and a document whose script elements run the file named by their src.
var handlers = {};

function key(id, event) {
  return id + "\n" + event;
}

tabris.version = "1.0.0";

tabris.on = function(id, event, handler) {
  handlers[key(id, event)] = handler;
  tabris._client.listen(id, event, true);
};

tabris.off = function(id, event) {
  delete handlers[key(id, event)];
  tabris._client.listen(id, event, false);
};

// The native side calls this for every event an object listens to; the handler's result goes back.
// An error in a handler goes to the console, as an error at load does, and the app goes on.
tabris._notify = function(id, event, properties) {
  var handler = handlers[key(id, event)];
  try {
    return handler ? handler(properties) : undefined;
  } catch (error) {
    console.error("Error in " + event + " listener of " + id + ": " + error);
    console.log(error.stack);
  }
};

// Events of the module itself (the boot script triggers "flush") go to handlers under id "tabris".
tabris.trigger = function(event) {
  return tabris._notify("tabris", event, {});
};

window.document = {
  head: {
    appendChild: function(element) {
      if (element.tagName === "SCRIPT" && element.src) {
        tabris._client.loadAndExecute(element.src, "", "");
      }
    }
  },
  createElement: function(tagName) {
    return {tagName: tagName.toUpperCase()};
  }
};

tabris._client.create("tabris.App", "tabris.App", {});
module.exports = tabris;
