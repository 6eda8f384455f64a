/*
 * Overrides Send, so even NormalSocket-typed references print the NormalSocketEx tag.
 */
package fendezo;

public class NormalSocketEx extends NormalSocket {
    public void Send(String message)
    {
        System.out.println("Send '"+message+"' using NormalSocketEx");
    }
}
