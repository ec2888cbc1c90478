/*
 * Looks up a front call by its lower-cased module.name key, passes the values of the node's
 * parameter children in child order as arguments, and reports the result or the error through a
 * Callback. The one-argument constructor builds a callback that turns either outcome into a
 * FunctionCallEvent fired on the UI thread; the two-argument constructor gives the outcome
 * straight to the caller's callback.
 */
package com.torberex.gma.client.controllers;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.client.controllers.functioncalls.mobile.TakePhoto;
import com.torberex.gma.client.controllers.functioncalls.mobile.TakeVideo;
import com.torberex.gma.client.controllers.functioncalls.qa.TakeScreenshot;
import com.torberex.gma.client.controllers.functioncalls.standard.Fgl_GetFile;
import com.torberex.gma.client.controllers.functioncalls.standard.Fgl_PutFile;
import com.torberex.gma.client.controllers.functioncalls.standard.LaunchUrl;
import com.torberex.gma.client.model.FunctionCallNode;
import com.torberex.gma.client.model.FunctionCallParameterNode;
import com.torberex.gma.client.userevents.FunctionCallEvent;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.extension.v1.IFunctionCall;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Runs the front call a FunctionCall node names (module and name) with the values of its
 * FunctionCallParameter children; the call's values or error go to the callback.
 */
public class FunctionCallController extends AbstractController {

    public interface Callback {
        void onReturnValue(IFunctionCall functionCall, FunctionCallEvent.Status status, Object... values);

        void onRaiseError(IFunctionCall functionCall, String message);
    }

    /**
     * Native rendering: the call's values or error go back to the DVM as a FunctionCallEvent. A node
     * rebuilt after the activity's recreation is not called again: the call made before answers.
     */
    public FunctionCallController(final FunctionCallNode functionCallNode) {
        super(functionCallNode);
        Log.v("public FunctionCallController(functionCallNode='", functionCallNode, "')");
        if (functionCallNode.getRestoreInstanceStateBundle() == null) {
            invoke(functionCallNode, new Callback() {
                @Override
                public void onReturnValue(IFunctionCall functionCall, FunctionCallEvent.Status status, Object... values) {
                    fire(functionCallNode, new FunctionCallEvent(functionCallNode, status, values));
                }

                @Override
                public void onRaiseError(IFunctionCall functionCall, String message) {
                    // An error is sent with the FUNCTION_ERROR status and the message as its only
                    // value.
                    fire(functionCallNode, new FunctionCallEvent(functionCallNode, FunctionCallEvent.Status.FUNCTION_ERROR, message));
                }
            });
        }
    }

    /**
     * Unlike the one-argument constructor, this one invokes whether or not a restore bundle is
     * present.
     */
    public FunctionCallController(FunctionCallNode functionCallNode, Callback callback) {
        super(functionCallNode);
        Log.v("public FunctionCallController(functionCallNode='", functionCallNode, "', callback='", callback, "')");
        invoke(functionCallNode, callback);
    }

    private static void invoke(FunctionCallNode functionCallNode, Callback callback) {
        // The key keeps the names' original case, so the unknown-call message shows e.g.
        // 'Standard.LaunchURL', while the lookup uses 'standard.launchurl'.
        String key = functionCallNode.getAuiModuleName() + "." + functionCallNode.getAuiName();
        // Locale.US keeps lower-casing independent of the device language; a Turkish locale, for
        // instance, would turn 'I' into a dotless i and miss every case.
        AbstractFunctionCall functionCall = createFunctionCall(key.toLowerCase(Locale.US));
        // An unknown key reports an error with a null call and returns before any parameter is
        // read.
        if (functionCall == null) {
            callback.onRaiseError(null, "Unknown function call '" + key + "'");
            return;
        }
        List<Object> args = new ArrayList<>();
        for (FunctionCallParameterNode parameterNode : functionCallNode.getChildren(FunctionCallParameterNode.class)) {
            // Values keep child order, so the nth parameter child becomes the nth argument.
            args.add(parameterNode.getAuiValue());
        }
        // The node and the callback are handed to the call before invoke runs.
        functionCall.setUp(functionCallNode, callback);
        try {
            functionCall.invoke(args.toArray());
        } catch (RuntimeException exception) {
            Log.e(exception);
            callback.onRaiseError(functionCall, exception.getMessage());
        }
    }

    private static AbstractFunctionCall createFunctionCall(String key) {
        // Keys arrive lower-cased; any key not listed gives null.
        switch (key) {
            case "standard.launchurl":
                return new LaunchUrl();
            case "standard.fgl_getfile":
                return new Fgl_GetFile();
            case "standard.fgl_putfile":
                return new Fgl_PutFile();
            case "mobile.takephoto":
                return new TakePhoto();
            case "mobile.takevideo":
                return new TakeVideo();
            case "qa.takescreenshot":
                return new TakeScreenshot();
            default:
                return null;
        }
    }

    /** Calls may answer from another thread (media scanner). */
    private static void fire(FunctionCallNode functionCallNode, final FunctionCallEvent event) {
        // runOnUiThread makes the event fire on the main thread whichever thread the call answered
        // from; when already on the main thread it runs at once.
        functionCallNode.getApplication().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                event.fire();
            }
        });
    }
}
