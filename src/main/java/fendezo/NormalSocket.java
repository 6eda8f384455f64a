/*
 * Implements SocketBase by printing the message, tagged NormalSocket, to standard output.
 */
package fendezo;

public class NormalSocket implements SocketBase {
    public void Send(String message)    {
        System.out.println("Send '"+message+"' using NormalSocket");
    }
}
