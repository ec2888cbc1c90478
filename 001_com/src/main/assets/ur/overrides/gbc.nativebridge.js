// Native bridge injected by the app into every UR page (URWebViewClient.onPageFinished).
// It routes the page runtime's platform calls to the app's "gURAPI" object (URJavascriptInterface)
// and the app's broadcasts (URBroadcast: gmaBroadcast(type, payload)) to the runtime's handlers.
(function () {
  if (window.gmaBroadcast || !window.gURAPI) {
    return;
  }
  var gbc = window.gbc = window.gbc || {};
  gbc.platform = gbc.platform || {};

  gbc.platform.sendData = function (data, options) {
    gURAPI.onSendData(data, JSON.stringify(options || {}));
  };
  gbc.platform.frontCall = function (idRef) {
    gURAPI.onFrontCall(idRef);
  };
  gbc.platform.nativeCall = function (args) {
    gURAPI.onNativeCall(JSON.stringify(args || {}));
  };
  gbc.platform.ready = function (modules) {
    gURAPI.onURReady(JSON.stringify(modules || {}));
  };

  // type: Ready, Receive, NativeAction, FunctionCall, DebugNode
  window.gmaBroadcast = function (type, payload) {
    var handler = gbc["on" + type];
    if (typeof handler === "function") {
      handler.call(gbc, payload);
    }
  };

  gURAPI.onURMethodsOverriden();
})();
