package com.torberex.gma.vm.connection;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.GeneroURActivity;
import com.torberex.gma.client.MainActivity;
import com.torberex.gma.core.Path;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.StringHelper;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.vm.DvmChunk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A link to one DVM. Every message from the DVM is handled on the main thread: the DVM's meta opens
 * the client activity, the rest goes to that activity's application (kept until it is attached).
 */
public abstract class AbstractDvmConnection implements Handler.Callback
{
  private static final Pattern      META_PAIR     = Pattern.compile("\\{(\\w+) \"((?:[^\"\\\\]|\\\\.)*)\"\\}");
  private static String             sEncoding     = "UTF-8";

  protected final ConnectivityService mService;
  protected final long              mId;
  protected final Handler           mHandler      = new Handler(Looper.getMainLooper(), this);
  private final List<Message>       mPendingMessages = new ArrayList<>();
  private AbstractClientActivity    mActivity;
  private JSONObject                mVMMeta;
  private Rendering                 mRendering;
  protected volatile boolean        mClosed;

  /** Counter of the event messages, written as "event _om N{}{...}". */
  public int                        mCommandId    = 0;

  protected AbstractDvmConnection(ConnectivityService service, long id)
  {
    mService = service;
    mId = id;
    service.addConnection(this);
  }

  public static String getEncoding()
  {
    return sEncoding;
  }

  public long getId()
  {
    return mId;
  }

  public ConnectivityService getConnectivityService()
  {
    return mService;
  }

  public Rendering getRendering()
  {
    return mRendering;
  }

  public JSONObject getVMMeta()
  {
    return mVMMeta;
  }

  public Context getActivity()
  {
    return mActivity;
  }

  public boolean isClosed()
  {
    return mClosed;
  }

  /**
   * @return the embedded DVM's UR runtime folder, or null when it is not installed.
   */
  public String getApplicationURBaseUri()
  {
    return new File(Path.getPrivateFglURPath(mService)).exists() ? "file://" + Path.getPrivateFglURPath(mService) : null;
  }

  public String getRenderingBaseUri()
  {
    return getApplicationURBaseUri();
  }

  /**
   * Sends one message to the DVM: AUI data are events (wrapped in "event _om N{}{...}"), RAW data
   * go as they are, INTERRUPT and CLOSE carry no data.
   */
  protected abstract void write(DvmChunk.Type type, String data, boolean isUserActivity);

  public void writeAui(String events, boolean isUserActivity)
  {
    Log.v("public void writeAui(events='", events, "', isUserActivity='", isUserActivity, "')");
    write(DvmChunk.Type.AUI, events, isUserActivity);
  }

  public void writeClientMeta(HashMap<String, Object> meta)
  {
    Log.v("public void writeClientMeta(meta='", meta, "')");
    StringBuilder text = new StringBuilder("meta Client {{name \"GMA\"}");
    for (Map.Entry<String, Object> entry : meta.entrySet())
    {
      text.append(" {").append(entry.getKey()).append(" \"").append(StringHelper.escape(String.valueOf(entry.getValue()))).append("\"}");
    }
    write(DvmChunk.Type.RAW, text.append("}\n").toString(), true);
  }

  /**
   * @return the DVM's file of that name (only a stream connection's DVM sends files).
   */
  public InputStream askForResource(String name) throws IOException
  {
    throw new FileNotFoundException("No file transfer on this connection: " + name);
  }

  public void interrupt()
  {
    Log.v("public void interrupt()");
    write(DvmChunk.Type.INTERRUPT, null, true);
  }

  /**
   * Can be called from any thread; the message is handled on the main thread.
   */
  public void postMessage(Message message)
  {
    mHandler.sendMessage(message);
  }

  @Override
  public boolean handleMessage(Message msg)
  {
    Log.v("public boolean handleMessage(msg='", msg, "')");
    if (msg.what == DvmChunk.Type.AUI.getByte() && mVMMeta == null && ((String) msg.obj).startsWith("meta "))
    {
      onVMMeta((String) msg.obj);
      return true;
    }
    if (msg.what == DvmChunk.Type.CLOSE.getByte())
    {
      onClosed();
    }
    if (mActivity != null)
    {
      mActivity.getCurrentApplication().getDvmInputHandler().sendMessage(Message.obtain(msg));
    }
    else
    {
      mPendingMessages.add(Message.obtain(msg));
    }
    return true;
  }

  /**
   * Reads the DVM's meta ({key "value"} pairs), then opens the activity that renders it.
   */
  private void onVMMeta(String meta)
  {
    Log.v("private void onVMMeta(meta='", meta, "')");
    mVMMeta = new JSONObject();
    Matcher matcher = META_PAIR.matcher(meta);
    while (matcher.find())
    {
      try
      {
        mVMMeta.put(matcher.group(1), matcher.group(2).replaceAll("\\\\(.)", "$1"));
      }
      catch (JSONException e)
      {
        Log.e(e);
      }
    }
    sEncoding = mVMMeta.optString("encoding", sEncoding);
    mRendering = new Rendering(mVMMeta.optString("rendering", null), mVMMeta.optString("url", null));
    Log.d("[VM] Connection #", mId, " meta ", mVMMeta);

    Intent intent = new Intent(mService, mRendering.isUniversal() ? GeneroURActivity.class : MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra(AbstractClientActivity.CONNECTION_ID, mId);
    mService.startActivity(intent);
  }

  /**
   * The client activity shows this connection: the messages kept so far go to its application.
   */
  public void setActivity(AbstractClientActivity activity)
  {
    Log.v("public void setActivity(activity='", activity, "')");
    mActivity = activity;
    if (activity != null)
    {
      for (Message message : mPendingMessages)
      {
        activity.getCurrentApplication().getDvmInputHandler().sendMessage(message);
      }
      mPendingMessages.clear();
    }
  }

  public void onClosed()
  {
    Log.v("public void onClosed()");
    mClosed = true;
    mService.removeConnection(this);
  }
}
