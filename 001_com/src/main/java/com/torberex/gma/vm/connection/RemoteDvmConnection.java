package com.torberex.gma.vm.connection;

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
}
