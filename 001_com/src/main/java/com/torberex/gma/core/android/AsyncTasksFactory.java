package com.torberex.gma.core.android;

import android.os.AsyncTask;

/**
 * Builds an AsyncTask whose background work and result handling are those of a Callback.
 */
public class AsyncTasksFactory
{
  public interface Callback<Params, Result>
  {
    /**
     * Runs on the background thread.
     */
    Result doInBackground(AsyncTask task, Params... params);

    /**
     * Runs on the UI thread with the result of doInBackground.
     */
    void onPostExecute(Result result);
  }

  public static <Params, Result> AsyncTask<Params, Void, Result> create(final Callback<Params, Result> callback)
  {
    return new AsyncTask<Params, Void, Result>()
    {
      @Override
      protected Result doInBackground(Params... params)
      {
        return callback.doInBackground(this, params);
      }

      @Override
      protected void onPostExecute(Result result)
      {
        callback.onPostExecute(result);
      }
    };
  }
}
