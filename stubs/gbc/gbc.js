// Stand-in for the script of the UR web runtime (the web client that renders a program), which this
// project cannot have. It shows the order lines it receives and hands its events to gbc.platform,
// whose functions the host (the app's gbc.nativebridge.js) replaces.
(function () {
  function show(text) {
    var pre = document.getElementById("gbc-orders");
    if (pre) {
      pre.appendChild(document.createTextNode(text + "\n"));
    }
  }
  window.gbc = {
    platform: {
      sendData: function (data, options) { show("> " + data); },
      frontCall: function (idRef) { show("> frontCall " + idRef); },
      nativeCall: function (args) { show("> nativeCall " + JSON.stringify(args)); },
      ready: function (modules) { show("> ready " + JSON.stringify(modules)); }
    },
    // The host has set up its platform functions: the runtime answers that it is ready.
    onReady: function (options) { show("ready " + JSON.stringify(options)); window.gbc.platform.ready({ runtime: "gbc" }); },
    onReceive: function (line) { show(line); },
    onNativeAction: function (action) { show("nativeAction " + JSON.stringify(action)); },
    onFunctionCall: function (answer) { show("functionCall " + JSON.stringify(answer)); },
    onDebugNode: function (idRef) { show("debugNode " + idRef); },
    // Fires the action of node idRef, as a click on it would.
    action: function (idRef) { window.gbc.platform.sendData("{ActionEvent 0 {{idRef \"" + idRef + "\"}}}", {}); }
  };
})();
