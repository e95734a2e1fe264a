/*
 * Marks a socket before it is used, so that its traffic does not go into the tunnel. The callers
 * abort the flow when either method returns false.
 */
package app.engine2;

import java.net.DatagramSocket;
import java.net.Socket;

public interface SocketProtector {

    boolean protectSocket(Socket socket);

    boolean protectDatagram(DatagramSocket socket);
}
