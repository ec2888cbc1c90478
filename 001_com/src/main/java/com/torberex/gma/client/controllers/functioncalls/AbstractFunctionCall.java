package com.torberex.gma.client.controllers.functioncalls;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import com.torberex.gma.client.controllers.FunctionCallController;
import com.torberex.gma.client.model.FunctionCallNode;
import com.torberex.gma.client.userevents.FunctionCallEvent;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.extension.v1.IFunctionCall;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A front call run by the client (found by FunctionCallController from its module and name). It
 * answers through returnValues or raiseError, maybe later (asynchronous work, activity result).
 */
public abstract class AbstractFunctionCall implements IFunctionCall {

    /** Expected numbers of arguments. */
    public enum Arg {
        NO, ONE, TWO
    }

    private static final int REQUEST_CODE = 0x0FC1;

    /** The call that started an activity for a result; the activity hands the result over. */
    private static AbstractFunctionCall sWaitingForResult;

    private FunctionCallNode mNode;
    private FunctionCallController.Callback mCallback;

    public void setUp(FunctionCallNode node, FunctionCallController.Callback callback) {
        mNode = node;
        mCallback = callback;
    }

    public abstract void invoke(Object[] args) throws RuntimeException;

    /** @throws IllegalArgumentException naming the expected numbers of arguments */
    public void throwIllegalArgumentException(Arg... expected) {
        StringBuilder counts = new StringBuilder();
        for (Arg arg : expected) {
            counts.append(counts.length() > 0 ? " or " : "").append(arg.ordinal());
        }
        throw new IllegalArgumentException("Wrong number of arguments, expected " + counts);
    }

    public void returnValues(Object... values) {
        Log.v("public void returnValues(values='", values, "')");
        mCallback.onReturnValue(this, FunctionCallEvent.Status.SUCCESS, values);
    }

    public void raiseError(String message) {
        Log.v("public void raiseError(message='", message, "')");
        mCallback.onRaiseError(this, message);
    }

    /** @return the activity currently showing the DVM connection (a new one after a recreation) */
    public Activity getCurrentActivity() {
        return (Activity) mNode.getApplication().getActivity().getDvmConnection().getActivity();
    }

    public void startActivity(Intent intent) {
        Log.v("public void startActivity(intent='", intent, "')");
        getCurrentActivity().startActivity(intent);
    }

    /** The result comes back through onActivityResult. */
    public void startActivityForResult(Intent intent) {
        Log.v("public void startActivityForResult(intent='", intent, "')");
        sWaitingForResult = this;
        getCurrentActivity().startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * @param uri a local file
     * @return its content URI from the app's FileProvider
     */
    public Uri getFinalUriFromFileProvider(Uri uri) throws FileNotFoundException {
        Activity activity = getCurrentActivity();
        File file = new File(uri.getPath());
        if (!file.exists()) {
            throw new FileNotFoundException("File not found: " + file);
        }
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
    }

    public void onActivityResult(int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle state) {
    }

    public void onRestoreInstanceState(Bundle state) {
    }

    /** Called by the activity: hands a result to the call that asked for it. */
    public static void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        AbstractFunctionCall functionCall = sWaitingForResult;
        if (requestCode == REQUEST_CODE && functionCall != null) {
            sWaitingForResult = null;
            functionCall.onActivityResult(resultCode, data);
        }
    }

    /** Called by the activity when it saves its state. */
    public static void dispatchSaveInstanceState(Bundle state) {
        if (sWaitingForResult != null) {
            sWaitingForResult.onSaveInstanceState(state);
        }
    }

    /** Called by the activity when it is created again from a saved state. */
    public static void dispatchRestoreInstanceState(Bundle state) {
        if (sWaitingForResult != null) {
            sWaitingForResult.onRestoreInstanceState(state);
        }
    }
}
