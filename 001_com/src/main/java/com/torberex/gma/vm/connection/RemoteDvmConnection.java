package com.torberex.gma.vm.connection;

import com.torberex.gma.core.Path;
import com.torberex.gma.monitor.ConnectivityService;

import java.net.Socket;

/**
 * A DVM started elsewhere that connected to the app's TCP port.
 */
public class RemoteDvmConnection extends StreamDvmConnection
{
  public RemoteDvmConnection(ConnectivityService service, long id, Socket socket)
  {
    super(service, id, socket);
  }

  /**
   * The UR runtime files come from the DVM (through the FGL resources cache).
   */
  @Override
  public String getApplicationURBaseUri()
  {
    return "file://" + Path.getPrivateFglURPath(mService);
  }

  /**
   * The name of the UR runtime folder relative to the runtime folder (FGLDIR), which the DVM
   * resolves on its side: the files are asked for as "web_utilities/gbc/gbc/index.html".
   */
  @Override
  public String getRenderingBaseUri()
  {
    return Path.getPrivateFglURPath(mService).substring(Path.getPrivateFglDirPath(mService).length() + 1);
  }
}
