/*
 * Receives each outbound IP packet that EgressReader reads from the stack, together with its
 * length.
 */
package app.engine2;

public interface PacketSink {

    void deliver(byte[] ip, int length);
}
