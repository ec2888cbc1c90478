/*
 * Shows a dialog, which the user cannot dismiss without a choice, for the connection whose id the
 * intent carries. Its title and message also come from the intent. Retry rebuilds the failed chunk
 * from the intent's extras and pushes it again. Cancel posts a CLOSE message to the connection.
 * Either button then ends the activity.
 */
package com.torberex.gma.vm.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.vm.DvmChunk;
import com.torberex.gma.vm.connection.HttpDvmConnection;

/**
 * Shown when a request to the server still fails after its last retry: "retry" sends the same
 * request again, "cancel" closes the connection.
 */
public class HttpRequestExceptionPopupActivity extends Activity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    Log.v("protected void onCreate(savedInstanceState='", savedInstanceState, "')");
    super.onCreate(savedInstanceState);
    final Intent intent = getIntent();
    // The id falls back to -1 when the extra is absent, and both buttons skip the connection when
    // this lookup gives null.
    final HttpDvmConnection connection = (HttpDvmConnection) ConnectivityService.getInstance().getConnection(intent.getLongExtra("DVM_CONNECTION_ID", -1));

    // Not cancelable, so the back key cannot dismiss the dialog and one of the two buttons must be
    // chosen.
    new AlertDialog.Builder(this)
        .setTitle(intent.getStringExtra("TITLE"))
        .setMessage(intent.getStringExtra("MESSAGE"))
        .setCancelable(false)
        .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            Log.d("[VM][HTTP] Retrying the request");
            if (connection != null)
            {
              // Missing extras fall back to type byte 0, page id 0 and user activity true.
              connection.pushRequestToGAS(DvmChunk.Type.fromByte(intent.getByteExtra("DVM_CHUNK_TYPE", (byte) 0)),
                  intent.getStringExtra("DVM_CHUNK_DATA"), intent.getIntExtra("DVM_CHUNK_PAGE_ID", 0),
                  intent.getBooleanExtra("DVM_CHUNK_IS_USER_ACTIVITY", true), 0);
            }
            finish();
          }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            Log.d("[VM][HTTP] Closing the connection");
            if (connection != null)
            {
              // The message carries only CLOSE's byte as its what.
              connection.postMessage(Message.obtain(null, DvmChunk.Type.CLOSE.getByte()));
            }
            // The activity ends even when no connection was found.
            finish();
          }
        })
        .show();
  }
}
