/*
 * Hosts the web-based renderer inside the activity's web view and relays traffic between the page
 * and the VM connection. The constructor builds the web view clients, the JavaScript bridge and
 * the broadcaster. It then picks the base address the rendering runtime is loaded from, configures
 * the web view, and registers itself with the current application. bootstrap then loads the index
 * page. As the Handler callback, it sends AUI text from the VM to the page, but holds that text in
 * a queue until the PROCESS_PENDING_VM_EVENTS message is handled, which onURReady posts. The
 * package-private on* methods take page-side notifications and answer through the same
 * broadcaster.
 */
package com.torberex.gma.client.ur;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.torberex.gma.client.GeneroURActivity;
import com.torberex.gma.client.controllers.FunctionCallController;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.FunctionCallNode;
import com.torberex.gma.client.ur.exceptions.BootstrapException;
import com.torberex.gma.client.userevents.FunctionCallEvent;
import com.torberex.gma.core.Path;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ListHelper;
import com.torberex.gma.extension.v1.IFunctionCall;
import com.torberex.gma.monitor.debug.DebugService;
import com.torberex.gma.vm.DvmChunk;
import com.torberex.gma.vm.connection.AbstractDvmConnection;
import com.torberex.gma.vm.connection.HttpDvmConnection;
import com.torberex.gma.vm.connection.Rendering;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Entry point to the Universal Renderer runtime embedded in the application. */
public class URApplication implements Handler.Callback {

    /**
     * Name under which the bridge object is exposed to the page's scripts by
     * addJavascriptInterface.
     */
    private static final String UR_JAVASCRIPT_INTERFACE_NAME                     = "gURAPI";

    /**
     * The message codes below share the what field with AUI messages, which use the AUI chunk type
     * byte instead. PROCESS_PENDING_VM_EVENTS is private and is posted in this class only by
     * onURReady.
     */
    public static final int PROCESS_NATIVE_ACTION = 1001;
    public static final int PROCESS_BOOTSTRAP = 1002;
    private static final int PROCESS_PENDING_VM_EVENTS = 1000;

    /**
     * Keys read from the send options in onSendData and written into the native action object in
     * sendNativeAction.
     */
    private static final String SEND_DATA_USER_ACTIVITY_ATTRIBUTE = "userActivity";
    private static final String SEND_NATIVE_NAME_ATTRIBUTE = "name";
    private static final String SEND_NATIVE_ARGS_ATTRIBUTE = "args";

    /**
     * Fixed object sent under forcedURfrontcalls in the ready payload: webcomponent maps to "*"
     * and standard maps to the one-element array ["launchURL"].
     */
    private static final JSONObject FORCED_UR_FRONTCALL_JSONOBJECT = new JSONObject();
    static {
        // on UR methods override is a root feature to make UR working on GMA
        try {
            FORCED_UR_FRONTCALL_JSONOBJECT.put("webcomponent", "*");
            JSONArray mobileStandard = new JSONArray();
            mobileStandard.put("launchURL");
            FORCED_UR_FRONTCALL_JSONOBJECT.put("standard", mobileStandard);
        } catch (JSONException e) {
            // A failure here is thrown from the static initializer, so the class itself fails to
            // initialize rather than running without this object.
            throw new UnsupportedOperationException("On UR methods override is a root feature" +
                                                            " to make UR working on GMA. A json exception when building UR ready call argument make the runtime unlivable: ",
                                                    e);
        }
    }

    /**
     * Keys of the options object that onURMethodsOverriden builds and broadcasts as READY.
     */
    private static final String UR_METHODS_OVERRIDEN_META_ATTRIBUTE = "meta";
    private static final String UR_METHODS_OVERRIDEN_DEBUG_MODE_ATTRIBUTE = "debugMode";
    private static final String UR_METHODS_OVERRIDEN_LOG_LEVEL_ATTRIBUTE = "logLevel";
    private static final String UR_METHODS_OVERRIDEN_LANGUAGE_ATTRIBUTE = "language";
    private static final String UR_METHODS_OVERRIDEN_HEADERS_ATTRIBUTE                          = "headers";
    private static final String UR_METHODS_OVERRIDEN_NATIVE_RESOURCE_PREFIX_ATTRIBUTE           =
            "nativeResourcePrefix";
    private static final String UR_METHODS_OVERRIDEN_FORCED_UR_FRONTCALLS_ATTRIBUTE = "forcedURfrontcalls";
    private static final String NATIVE_CALL_NAME_ATTRIBUTE                                      = "name";

    private final GeneroURActivity mActivity;

    /**
     * Starts with the URSettings defaults; initComponents overwrites the base addresses and the
     * connection type.
     */
    private URSettings mURSettings = new URSettings();

    /**
     * mIsURReady stays false until the handler processes PROCESS_PENDING_VM_EVENTS. mIsClientReady
     * becomes true only when the constructor finishes without a BootstrapException, and bootstrap
     * checks it.
     */
    private boolean mIsURReady = false;
    private boolean mIsClientReady = false;
    /**
     * AUI strings received before the page is ready, kept in arrival order and replayed in that
     * order.
     */
    private List<String> mPendingOrders = new ArrayList<>();
    /**
     * Built with this class as its callback, so every message sent through it lands in
     * handleMessage on the looper of the thread that created this object.
     */
    private Handler mHandler = new Handler(this);
    private URWebViewClient mURWebViewClient;
    private URWebChromeClient mURWebChromeClient;
    private URJavascriptInterface mURJavascriptInterface;
    private URBroadcast mURBroadcast;
    private URWebView mWebView;
    /** Initialize the required components of the application. */
    public URApplication(GeneroURActivity activity) {
        Log.v("public URApplication(activity='", activity, "')");
        mActivity = activity;
        Log.d("[CLIENT][UR] UR application created");

        // initComponents must run before configureComponents, because configuration uses the web
        // view and the clients that initComponents creates.
        try {
            initComponents();
            configureComponents();
            activity.getCurrentApplication().setURApplication(this);
            // Set last, so a failure in any earlier step leaves the client not ready.
            mIsClientReady = true;
        } catch (BootstrapException exception) {
            Log.e("[CLIENT][UR] Couldn't start UR application: components initialization failed: ",
                  exception);
            // On failure the activity is finished. mIsClientReady stays false, so a later
            // bootstrap only logs.
            activity.finish();
        }
    }

    public URWebView getWebView() {
        return mWebView;
    }

    /**
     * Instantiate the different components used to bootstrap the UR runtime.
     *
     * @throws BootstrapException if no UR base uri is available for the default connection type.
     */
    private void initComponents() throws BootstrapException {
        Log.v("private boolean initComponents()");

        mURWebChromeClient = new URWebChromeClient();
        mURWebViewClient = new URWebViewClient(this);
        mURJavascriptInterface = new URJavascriptInterface(this);

        // The web view is taken from the activity's current layout rather than created here. The
        // broadcaster below wraps that same instance.
        mWebView = mActivity.findViewById(R.id.gmaGeneroBrowserMainWebview);
        mURBroadcast = new URBroadcast(mWebView);

        AbstractDvmConnection connection = mActivity.getDvmConnection();
        Rendering rendering = connection.getRendering();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences
                (getActivity());
        // get selected runtime connection rendering type
        URRuntimeConnectionType renderingConnectionType = URRuntimeConnectionType.valueOf(
                sharedPreferences.getString(
                        "settings_ur_runtime_connection_type_list",
                        URRuntimeConnectionType.DEFAULT.name()));

        String applicationBaseUrl = connection.getApplicationURBaseUri();

        String renderingBaseUri;
        mURSettings.setApplicationURBaseUri(applicationBaseUrl);

        // A URL supplied by the connection's rendering takes precedence over the preference and
        // forces the HTTP type, whatever was selected.
        if (rendering.hasUri()) {
            renderingBaseUri = rendering.getUrl();
            mURSettings.setRenderingBaseUri(renderingBaseUri);
            mURSettings.setRenderingConnectionType(URRuntimeConnectionType.HTTP);
            Log.d("[CLIENT][UR] Use VM external url=", renderingBaseUri);
        }
        else {
            mURSettings.setRenderingConnectionType(renderingConnectionType);

            switch (renderingConnectionType) {
                case HTTP:
                    renderingBaseUri = sharedPreferences.getString(
                            "settings_ur_external_http_server_url",
                            null);
                    mURSettings.setRenderingBaseUri(renderingBaseUri);
                    Log.d("[CLIENT][UR] Use external URL runtime with url=", renderingBaseUri);
                    break;
                case CUSTOM:
                    renderingBaseUri = "file://" +
                            Path.getPrivateCustomURRuntimePath(mActivity);
                    mURSettings.setRenderingBaseUri(renderingBaseUri);
                    Log.d("[CLIENT][UR] Use custom UR runtime located at ", renderingBaseUri);
                    break;
                // DEFAULT lands here. It needs a base URI from the connection, and a missing one
                // raises BootstrapException, which the constructor catches by finishing the
                // activity.
                default:
                    Log.d("[CLIENT][UR] Default: use connection UR base uri: ",
                          applicationBaseUrl);
                    if (applicationBaseUrl == null) {
                        Log.e("[CLIENT][UR] No UR base uri provided by the DVM connection");
                        throw new BootstrapException("No UR base uri provided by the VM");
                    }

                    renderingBaseUri = connection.getRenderingBaseUri();
                    mURSettings.setRenderingBaseUri(renderingBaseUri);
                    Log.d("[CLIENT][UR] Load with connection UR reference: ", renderingBaseUri);
                    break;
            }
        }
        Log.d("[CLIENT][UR] Components created/referenced");
    }

    /** Configure each component before loading index page into web view. */
    private void configureComponents() {
        Log.v("private void configureComponents()");

        mWebView.setWebChromeClient(mURWebChromeClient);
        mWebView.setWebViewClient(mURWebViewClient);
        // Exposes the bridge to page scripts as the global name gURAPI.
        mWebView.addJavascriptInterface(mURJavascriptInterface, UR_JAVASCRIPT_INTERFACE_NAME);

        // Passing true also removes disk-cached files, so each start fetches the runtime again.
        // Stored SSL decisions are dropped as well.
        mWebView.clearCache(true);
        mWebView.clearSslPreferences();

        if (DebugService.getInstance() != null) {
            // This switch is static in WebView, so it applies to every web view in the process,
            // not only this one.
            URWebView.setWebContentsDebuggingEnabled(true);
        }

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);

        if (webSettings.getAllowFileAccessFromFileURLs()) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            Log.w("[UR] Denied access to content from other file scheme URLs");
        }
        if (webSettings.getAllowUniversalAccessFromFileURLs()) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            Log.w("[UR] Denied access to content from any origin");
        }

        CookieManager c = CookieManager.getInstance();
        if (c != null) {
            c.setAcceptCookie(true);
            // setAcceptThirdPartyCookies exists only from API 21, so older devices accept
            // first-party cookies only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                c.setAcceptThirdPartyCookies(mWebView, true);
            }
        }

        Log.d("[CLIENT][UR] Components configured");
    }

    /** Load index page into web view. */
    public void bootstrap() {
        Log.v("public void start()");

        if (mIsClientReady) {
            // The index URI is the application base with index.html and fixed platform query
            // parameters appended (see URSettings.getApplicationIndexUri).
            String uri = mURSettings.getApplicationIndexUri().toString();
            Log.d("[CLIENT][UR] Starting url ", uri);
            mWebView.loadUrl(uri);
        } else {
            Log.d("[CLIENT][UR] Client isn't ready, cannot start the application");
        }
    }

    /** getter */
    public GeneroURActivity getActivity() {
        return mActivity;
    }

    /** getter */
    public Handler getHandler() {
        return mHandler;
    }

    /** getter */
    public URSettings getSettings() {
        return mURSettings;
    }

    /** getter */
    public boolean isURReady() {
        return mIsURReady;
    }

    /**
     * Handle application messages:
     * * AUI coming from the VM, sent to UR or stored as pending if UR isn't ready yet
     * * processing of pending AUI orders
     * * native actions
     * * bootstrap.
     *
     * @return always true. Message are always consumed one way or the other but still be
     * treated as processed.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Log.v("public boolean handleMessage(msg='", msg, "')");
        // AUI text arrives as a String in msg.obj. It goes straight to the page once ready; before
        // that it is queued so that none is lost while the page loads.
        if (msg.what == DvmChunk.Type.AUI.getByte()) {
            final String aui = (String) msg.obj;
            Log.d("[CLIENT][UR] Got AUI protocol: ", aui);

            if (mIsURReady) {
                mURBroadcast.call(URBroadcast.Type.RECEIVE, aui);
            } else {
                // simply store it and wait until UR is ready to process those
                mPendingOrders.add(aui);
            }
        } else if (msg.what == PROCESS_PENDING_VM_EVENTS) {
            Log.d("[CLIENT][UR] Process VM events");
            // The flag is set before the replay, so any AUI that arrives afterwards is broadcast
            // directly and not queued behind the flushed items.
            mIsURReady = true;
            for (final String auiOrder : mPendingOrders) {
                mURBroadcast.call(URBroadcast.Type.RECEIVE, auiOrder);
            }
            // Cleared after the loop, so each queued order is sent exactly once.
            mPendingOrders.clear();

        } else if (msg.what == PROCESS_NATIVE_ACTION) {
            // Messages sent through the handler carry no arguments, so the action goes out with
            // only its name.
            sendNativeAction((URNativeAction) msg.obj);
        } else if (msg.what == PROCESS_BOOTSTRAP) {
            bootstrap();
        }
        // Unknown codes fall through and are still reported as handled.
        return true;
    }

    /**
     * Send a native action, optionally with arguments, to the current URInterface.
     *
     * @param nativeAction Native action to send
     * @param args Arguments to send with the action
     */
    public void sendNativeAction(URNativeAction nativeAction, String... args) {
        Log.v("public void sendNativeAction(nativeAction='", nativeAction, "', args='", args, "')");
        Log.d("[CLIENT][UR] Send native action ",
              nativeAction.getName(),
              " with args ",
              ListHelper.formatToString(args));

        try {
            // write json object, for example:
            // { "name" : "callback", "args" : [ "value" ] }
            JSONObject action = new JSONObject();
            action.put(SEND_NATIVE_NAME_ATTRIBUTE, nativeAction.getName());
            // With no arguments the "args" key is omitted, giving for example {"name":"back"}
            // rather than an empty array.
            if (args.length > 0) {
                JSONArray jArgs = new JSONArray(args);
                action.put(SEND_NATIVE_ARGS_ATTRIBUTE, jArgs);
            }

            // broadcast the native action json object
            mURBroadcast.call(URBroadcast.Type.NATIVE_ACTION, action);
        } catch (JSONException exception) {
            // JSON errors are rethrown unchecked, so callers do not declare JSONException.
            throw new UnsupportedOperationException("Cannot send action " +
                                                            nativeAction.getName() +
                                                            ": " +
                                                            exception);
        }
    }

    public void highlight(int identity) {
        Log.v("public void highlight(idRef='", identity, "')");
        Log.d("[CLIENT][UR] highlight node with id: ", identity);
        // Sends the node identity to the page under DEBUG_NODE so it can mark that node.
        mURBroadcast.call(URBroadcast.Type.DEBUG_NODE, identity);
    }

    void onURMethodsOverriden() {
        Log.v("public void onURMethodsOverriden()");

        // Builds the payload the page receives as READY. It carries VM meta, debug state, log
        // level, locale, the resource prefix and the forced front calls, plus HTTP headers for
        // HTTP connections.
        AbstractDvmConnection connection = mActivity.getDvmConnection();
        JSONObject urClientOption = new JSONObject();
        try {
            urClientOption.put(UR_METHODS_OVERRIDEN_META_ATTRIBUTE,
                               connection.getVMMeta());
            urClientOption.put(UR_METHODS_OVERRIDEN_DEBUG_MODE_ATTRIBUTE,
                               DebugService.isRunning());
            // The real log level is sent only while the debug service runs; otherwise 0 is sent.
            urClientOption.put(UR_METHODS_OVERRIDEN_LOG_LEVEL_ATTRIBUTE,
                               DebugService.isRunning() ? Log.LOG_LEVEL : 0);
            urClientOption.put(UR_METHODS_OVERRIDEN_LANGUAGE_ATTRIBUTE,
                               URHelper.getFormattedLocale(getActivity()));
            // The page's native resource prefix is the application base URI after URSettings has
            // removed the default port.
            urClientOption.put(UR_METHODS_OVERRIDEN_NATIVE_RESOURCE_PREFIX_ATTRIBUTE,
                               mURSettings.getApplicationBaseUri());
            urClientOption.put(UR_METHODS_OVERRIDEN_FORCED_UR_FRONTCALLS_ATTRIBUTE,
                               FORCED_UR_FRONTCALL_JSONOBJECT);
            // Only HTTP connections add a headers object, with three values: the session id, the
            // keep-alive timeout as a string, and the web component URI.
            if (connection instanceof HttpDvmConnection) {
                HttpDvmConnection httpConnection = (HttpDvmConnection) connection;
                JSONObject headers = new JSONObject();
                headers.put("X-TorbeRex-Id",
                            httpConnection.getGasSessionId());
                headers.put("X-TorbeRex-Timeout",
                            String.valueOf(httpConnection.getKeepAliveTimeout()));
                headers.put("X-TorbeRex-WebComponent",
                            httpConnection.getWebComponentUri());
                urClientOption.put(UR_METHODS_OVERRIDEN_HEADERS_ATTRIBUTE,
                                   headers);
            }

        } catch (JSONException exception) {
            throw new UnsupportedOperationException("On UR methods override is a root feature" +
                                                            " to make UR working on GMA. A json exception when building UR ready call argument make the runtime unlivable: ",
                                                    exception);
        }
        // Broadcast happens only if every put succeeded; a JSON failure is thrown before this
        // point.
        mURBroadcast.call(URBroadcast.Type.READY,
                          urClientOption);
    }

    void onURReady(String options) {
        Log.v("public void onURReady(options='", options, "')");
        try {
            // Copies each top-level key of the page's options into a map for writeClientMeta.
            // Nested objects and arrays are kept as JSONObject and JSONArray values.
            JSONObject urModulesOptions = new JSONObject(options);
            HashMap<String, Object> urModules = new HashMap<>();
            for (Iterator<String> keys = urModulesOptions.keys(); keys.hasNext(); ) {
                String key = keys.next();
                urModules.put(key, urModulesOptions.get(key));
            }
            getActivity().getDvmConnection().writeClientMeta(urModules);
        } catch (JSONException exception) {
            throw new RuntimeException(exception);
        } finally {
            // The finally block posts the flush message even when parsing fails. The ready flag is
            // then set and the queue drained later on the handler's thread, while the JSON error
            // still propagates as a RuntimeException.
            mHandler.sendEmptyMessage(PROCESS_PENDING_VM_EVENTS);
        }
    }

    void onSendData(String data, String options) {
        Log.v("public void onSendData(data='", data, "', options='", options, "')");
        try {
            JSONObject sendOptions = new JSONObject(options);
            // Defaults to true. Only a userActivity value equal to "no", ignoring case, turns it
            // off: {"userActivity":"NO"} gives false, while "yes" or a missing key gives true.
            boolean userActivity = true; // default to userActivity
            if (sendOptions.has(SEND_DATA_USER_ACTIVITY_ATTRIBUTE)) {
                userActivity = !sendOptions.getString(SEND_DATA_USER_ACTIVITY_ATTRIBUTE)
                        .equalsIgnoreCase("no");
            }
            mActivity.getDvmConnection().writeAui(data, userActivity);
            // Marked as processing only after writeAui returns without throwing.
            mActivity.getCurrentApplication()
                    .setApplicationRuntimeStatus(AbstractNode.RuntimeStatus.PROCESSING);
        } catch (JSONException exception) {
            throw new UnsupportedOperationException("Couldn't parse send options as JSONObject: " +
                                                            exception);
        }
    }

    void onFrontCall(int idRef) {
        Log.v("public void onFrontCall(nodeId='", idRef, "')");
        // Create a new call to a front call. Use the node id to find it
        final AbstractNode node = mActivity.getCurrentApplication().getNodesManager().getNode(idRef);

        // A node that is missing or of another type fails this check, and the call is ignored
        // without any answer to the page.
        if (node instanceof FunctionCallNode) {
            Log.d("[CLIENT][UR] Calling function call with idRef=",
                  node.getIdRef(),
                  " and name '", ((FunctionCallNode) node).getAuiModuleName(),
                  "'");

            new FunctionCallController(
                    ((FunctionCallNode) node),
                    new FunctionCallController.Callback() {
                        // Each callback posts its answer to the activity's UI thread, where web
                        // view calls belong. runOnUiThread runs it at once if the callback already
                        // arrives on that thread.
                        @Override
                        public void onReturnValue(final IFunctionCall functionCall,
                                                  final FunctionCallEvent.Status status,
                                                  final Object... values) {
                            Log.v("public void onReturnValue(functionCall='",
                                  functionCall,
                                  "', status='",
                                  status,
                                  "', values='",
                                  values,
                                  "')");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A normal answer carries the status, the returned values as a
                                    // list, and an empty error message.
                                    mURBroadcast.call(URBroadcast.Type.FUNCTION_CALL,
                                                      new URFunctionCallAnswer(status,
                                                                               Arrays.asList(values),
                                                                               ""));
                                }
                            });
                        }

                        // An error answer always uses the FUNCTION_ERROR status with an empty
                        // value list and the given message.
                        @Override
                        public void onRaiseError(final IFunctionCall functionCall, final String message) {
                            Log.v("public void onRaiseError(functionCall='",
                                  functionCall,
                                  "', message='",
                                  message,
                                  "')");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mURBroadcast
                                            .call(URBroadcast.Type.FUNCTION_CALL,
                                                  new URFunctionCallAnswer(FunctionCallEvent.Status.FUNCTION_ERROR,
                                                                           Collections.emptyList(),
                                                                           message));
                                }
                            });
                        }
                    });
        }
    }

    void onNativeCall(String args) {
        Log.d("[CLIENT][UR] On native call ", args);
        try {
            // Reads the name and logs it. Malformed JSON or a missing name is logged, not
            // rethrown.
            String name = new JSONObject(args).getString(NATIVE_CALL_NAME_ATTRIBUTE);
            Log.d("[CLIENT][UR] On native call: " + name);
        } catch (JSONException exception) {
            Log.e("[CLIENT][UR] onNativeCall callback should always return a json object with " +
                          "name attribute: " + exception);
        }
    }
}
