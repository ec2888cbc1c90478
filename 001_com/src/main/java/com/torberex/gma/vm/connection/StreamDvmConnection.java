/*
 * Exchanges DvmChunks with a DVM over a socket. The constructor starts a reader thread (run) that
 * posts AUI chunks to the handler and puts RAW chunks in mFileAnswers for askForResource. On
 * CLOSE, at stream end or on a read error, the reader closes the socket and posts a CLOSE message.
 * write wraps AUI data as an "event _om" command and hands every chunk to a single-thread
 * executor, so chunks go out in call order. onClosed closes the socket and shuts the writer down.
 */
package com.torberex.gma.vm.connection;

import android.os.Message;

import com.torberex.gma.core.android.Log;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.vm.DvmChunk;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A DVM on a socket, each message framed as a DvmChunk. A reader thread posts the DVM's chunks as
 * Messages (what = the chunk type byte, obj = its text); writes go out in order on one thread.
 */
public class StreamDvmConnection extends AbstractDvmConnection implements Runnable
{
  private final Socket          mSocket;
  /**
   * A single thread keeps chunks in the order write was called and keeps callers off blocking
   * socket writes.
   */
  private final ExecutorService mWriter = Executors.newSingleThreadExecutor();
  /**
   * Carries RAW answers from the reader thread to askForResource.
   */
  private final BlockingQueue<String> mFileAnswers = new LinkedBlockingQueue<>();

  public StreamDvmConnection(ConnectivityService service, long id, Socket socket)
  {
    super(service, id);
    Log.v("public StreamDvmConnection(service='", service, "', socket='", socket, "')");
    mSocket = socket;
    // Reading begins as soon as the object is built.
    new Thread(this, "DvmConnection #" + mId).start();
  }

  @Override
  public void run()
  {
    try
    {
      InputStream in = new BufferedInputStream(mSocket.getInputStream());
      DvmChunk chunk;
      // The loop stops at end of stream (null) or at a CLOSE chunk; chunk types other than AUI and
      // RAW are read and dropped.
      while ((chunk = DvmChunk.read(in, getEncoding())) != null && chunk.mType != DvmChunk.Type.CLOSE)
      {
        Log.d("[VM] Connection #", mId, " got ", chunk.mType, " ", chunk.mData);
        if (chunk.mType == DvmChunk.Type.AUI)
        {
          postMessage(Message.obtain(null, DvmChunk.Type.AUI.getByte(), chunk.mData));
        }
        else if (chunk.mType == DvmChunk.Type.RAW)
        {
          mFileAnswers.add(chunk.mData);
        }
      }
    }
    catch (IOException e)
    {
      // Closing the socket makes a blocked read throw, so a failure after close is not logged.
      if (!mClosed)
        Log.e("[VM] Connection #", mId, " read failed ", e);
    }
    closeSocket();
    // Posted in every case, so the handler learns the DVM is gone whether it closed, disconnected
    // or failed.
    postMessage(Message.obtain(null, DvmChunk.Type.CLOSE.getByte()));
  }

  @Override
  protected void write(final DvmChunk.Type type, final String data, boolean isUserActivity)
  {
    Log.v("protected void write(type='", type, "', data='", data, "', isUserActivity='", isUserActivity, "')");
    if (mClosed)
      return;
    // Built on the caller's thread so ids follow call order. Example: mCommandId 7 and data "x"
    // give "event _om 7{}{x}\n", and mCommandId becomes 8; other types go as given.
    final String text = type == DvmChunk.Type.AUI ? "event _om " + mCommandId++ + "{}{" + data + "}\n" : data;
    mWriter.execute(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          OutputStream out = mSocket.getOutputStream();
          new DvmChunk(type, text).write(out, getEncoding());
          // Closing after sending CLOSE ends the reader's blocking read as well.
          if (type == DvmChunk.Type.CLOSE)
            closeSocket();
        }
        catch (IOException e)
        {
          Log.e("[VM] Connection #", mId, " write failed ", e);
        }
      }
    });
  }

  /**
   * Asks the DVM for a file with the RAW chunk "file NAME"; it answers with a RAW chunk "ok BASE64"
   * or "error".
   */
  @Override
  public synchronized InputStream askForResource(String name) throws IOException
  {
    Log.v("public InputStream askForResource(name='", name, "')");
    write(DvmChunk.Type.RAW, "file " + name + "\n", false);
    String answer;
    try
    {
      // The wait is at most 30 seconds; a timeout returns null, which becomes
      // FileNotFoundException below.
      answer = mFileAnswers.poll(30, TimeUnit.SECONDS);
    }
    catch (InterruptedException e)
    {
      throw new IOException(e);
    }
    if (answer == null || !answer.startsWith("ok "))
      throw new FileNotFoundException("The DVM has no file " + name);
    // Drops the "ok " prefix; the MIME decoder accepts line breaks inside the Base64 text.
    return new ByteArrayInputStream(Base64.getMimeDecoder().decode(answer.substring(3).trim()));
  }

  private void closeSocket()
  {
    try
    {
      mSocket.close();
    }
    catch (IOException e)
    {
      Log.e(e);
    }
  }

  @Override
  public void onClosed()
  {
    super.onClosed();
    closeSocket();
    // Queued writes still run, but no new task can be submitted.
    mWriter.shutdown();
  }
}
