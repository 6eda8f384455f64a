/*
 * Implements SocketBase by printing the message, tagged EncrypedSocket, to standard output.
 */
package fendezo;

public class EncrypedSocket implements SocketBase {
    public void Send(String message)    {
        System.out.println("Send '"+message+"' using EncrypedSocket");
    }
}
