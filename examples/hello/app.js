// A page with a few widgets: the button's Selection greets the name typed into the input.
var client = tabris._client;

client.create("page", "rwt.widgets.Shell", {mode: "maximized", visibility: true, background: [255, 255, 255, 255]});
client.create("header", "rwt.widgets.Composite", {
  parent: "page", background: [33, 150, 243, 255], layoutData: {left: 0, top: 0, right: 0, height: 56}
});
client.create("title", "tabris.TextView", {
  parent: "header", text: "Hello", foreground: [255, 255, 255, 255], font: [["sans-serif"], 20, true, false],
  layoutData: {left: 16, centerY: 0}
});
client.create("name", "tabris.TextInput", {parent: "page", message: "Your name", layoutData: {left: 16, top: ["header", 16], right: 16}});
client.create("greet", "rwt.widgets.Button", {parent: "page", text: "Greet", layoutData: {left: 16, top: ["name", 8]}});
client.create("greeting", "rwt.widgets.Label", {parent: "page", text: "Nobody greeted yet", layoutData: {left: 16, top: ["greet", 16], right: 16}});

tabris.on("greet", "Selection", function() {
  var name = client.get("name", "text") || "world";
  client.set("greeting", {text: "Hello, " + name + "!"});
  console.log("greeted " + name);
});
console.log("hello started");
