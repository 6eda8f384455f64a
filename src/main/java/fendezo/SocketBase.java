/*
 * Contract that the three socket classes share, letting main call Send uniformly.
 */
package fendezo;

public interface SocketBase {
    void Send(String message);
}
