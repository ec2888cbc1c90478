package com.torberex.gma.monitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.torberex.gma.core.Path;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.vm.FglRun;

import java.io.File;
import java.util.Arrays;

/**
 * Launcher: a URL in the intent data opens that server application; otherwise the first program
 * found in the apps folders runs in the embedded DVM. ConnectivityService then opens the client
 * activity once the DVM has answered. With no program, ConnectivityService still starts, so that a
 * remote DVM can connect.
 */
public class Startup extends Activity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    Log.v("protected void onCreate(savedInstanceState='", savedInstanceState, "')");
    super.onCreate(savedInstanceState);

    Path.createStaticFolders(this);
    Path.createStaticCacheFolders(this);

    Intent service = new Intent(this, ConnectivityService.class);
    if (getIntent().getData() != null)
    {
      Log.d("[MONITOR] Starting the server application ", getIntent().getData());
      service.setData(getIntent().getData());
    }
    else
    {
      File program = findProgram(Path.getPrivateAppsPath(this), Path.getPublicAppsPath());
      if (program == null)
      {
        TextView text = new TextView(this);
        text.setText(getString(R.string.no_program_found, Path.getPrivateAppsPath(this), Path.getPublicAppsPath()));
        setContentView(text);
        startService(service);
        return;
      }
      Log.d("[MONITOR] Starting the program ", program);
      service.putExtra(FglRun.APPLICATION_PATH, program.getParent());
      service.putExtra(FglRun.APPLICATION_NAME, program.getName());
    }
    startService(service);
    finish();
  }

  /**
   * @return the first non-empty file, by name, of the first folder holding one.
   */
  private static File findProgram(String... folders)
  {
    for (String folder : folders)
    {
      File[] files = new File(folder).listFiles();
      if (files != null)
      {
        Arrays.sort(files);
        for (File file : files)
        {
          if (file.isFile() && file.length() > 0)
            return file;
        }
      }
    }
    return null;
  }
}
