/*
 * Pumps packets between a tun descriptor and the native core. run starts a tun-writer thread that
 * takes buffers from the outgoing queue and writes them to the tun, then reads the tun on the
 * calling thread. Each read packet is counted in the shared static uploadBytes, and each packet
 * the matcher does not take goes to NativeCall.JNIReadPacket. The writer counts into
 * downloadBytes. When reading stops for any reason, run interrupts the writer, so run's thread
 * decides how long the writer lives.
 */
package app.tun;

import com.valratia.main.NativeCall;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;

import app.net.PrefixMatcher;

/**
 * Moves packets between the tun device and the native core. run reads the tun: a packet the
 * matcher takes stays with the engine, every other one goes to NativeCall.JNIReadPacket. A writer
 * thread writes each queued buffer to the tun. Both end when the reading thread is interrupted
 * or the descriptor is closed or fails.
 */
public class TunnelReader implements Runnable {

    /**
     * Bytes read from and written to the tun; MainActivity zeroes them every second.
     */
    public static volatile long uploadBytes = 0;
    public static volatile long downloadBytes = 0;

    public final FileDescriptor tun;
    public final BlockingQueue<ByteBuffer> outgoing;
    public final PrefixMatcher matcher;

    public TunnelReader(FileDescriptor tun, BlockingQueue<ByteBuffer> outgoing, PrefixMatcher matcher) {
        this.tun = tun;
        this.outgoing = outgoing;
        this.matcher = matcher;
    }

    @Override
    public void run() {
        // Channels rather than streams: interrupting a thread blocked on one, or closing the
        // descriptor, wakes it.
        final FileChannel in = new FileInputStream(tun).getChannel();
        final FileChannel out = new FileOutputStream(tun).getChannel();
        Thread writer = new Thread(() -> {
            try {
                while (true) {
                    ByteBuffer packet = outgoing.take();
                    // The length is taken before the write, because write moves the buffer's
                    // position up to its limit.
                    int length = packet.remaining();
                    out.write(packet);
                    downloadBytes += length;
                }
            } catch (Exception ignored) {
            }
        }, "tun-writer");
        writer.start();

        // 65535 is the largest IPv4 total length, so any single packet fits in one read.
        byte[] buf = new byte[65535];
        ByteBuffer buffer = ByteBuffer.wrap(buf);
        try {
            while (!Thread.currentThread().isInterrupted()) {
                // clear resets the position and the limit, so that each read fills the array from
                // index 0.
                buffer.clear();
                int n = in.read(buffer);
                if (n < 0) {
                    break;
                }
                if (n == 0) {
                    continue;
                }
                uploadBytes += n;
                if (!matcher.matches(buf, n)) {
                    // The array is copied because buf is overwritten by the next read.
                    NativeCall.JNIReadPacket(Arrays.copyOf(buf, n), n, 4, 0);
                }
            }
        } catch (Exception ignored) {
        } finally {
            // Without this the writer would stay blocked in take after reading has ended.
            writer.interrupt();
        }
    }
}
