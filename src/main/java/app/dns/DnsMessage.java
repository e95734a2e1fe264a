/*
 * Reads the ID, the question count and the questions of a DNS message from a raw UDP payload.
 * parse reads the 12-byte header, then calls readName once per announced question, passing a
 * one-element offset array that readName moves past each name, and takes the 2-byte type and
 * 2-byte class that follow. questionCount keeps the header's number even when fewer questions
 * could be read, so it can exceed questions.size().
 */
package app.dns;

import java.util.ArrayList;
import java.util.List;

/**
 * The header and question section of a DNS message. parse never throws: any datagram, DNS or not,
 * gives a message whose questions are those read before the data ran out.
 */
public final class DnsMessage {

    public static final class Question {
        public final String name;
        public final int type;
        public final int qclass;

        public Question(String name, int type, int qclass) {
            this.name = name;
            this.type = type;
            this.qclass = qclass;
        }
    }

    public int id;
    public int questionCount;
    public final List<Question> questions = new ArrayList<>();

    public static DnsMessage parse(byte[] payload) {
        DnsMessage message = new DnsMessage();
        // Under 12 bytes there is no whole header, so the message keeps id 0, count 0 and no
        // questions.
        if (payload == null || payload.length < 12) {
            return message;
        }
        message.id = u16(payload, 0);
        message.questionCount = u16(payload, 4);
        // A one-element array, so that readName can move the shared position forward.
        int[] offset = {12};
        for (int i = 0; i < message.questionCount; i++) {
            String name = readName(payload, offset);
            // Parsing stops at the first name that cannot be read or the first name without room
            // for its type and class; the questions read before it are kept.
            if (name == null || offset[0] + 4 > payload.length) {
                break;
            }
            message.questions.add(new Question(name, u16(payload, offset[0]), u16(payload, offset[0] + 2)));
            offset[0] += 4;
        }
        return message;
    }

    /**
     * Reads a dotted name at offset[0], following compression pointers, and moves offset[0] past
     * it; null when the name runs past the data or its pointers loop.
     */
    public static String readName(byte[] data, int[] offset) {
        StringBuilder name = new StringBuilder();
        int pos = offset[0];
        int end = -1;
        // jumps counts the compression pointers followed; more than 16 is taken as a loop.
        for (int jumps = 0; pos < data.length; ) {
            int len = data[pos] & 0xFF;
            if (len == 0) {
                // After a pointer, the caller resumes two bytes past the first pointer, not where
                // the pointer led; without pointers it resumes just past the zero byte.
                offset[0] = end >= 0 ? end : pos + 1;
                return name.toString();
            }
            // Both top bits set mark a pointer whose 14-bit offset counts from the start of the
            // message, so C0 0C jumps to offset 12.
            if ((len & 0xC0) == 0xC0) {
                if (pos + 1 >= data.length || ++jumps > 16) {
                    return null;
                }
                if (end < 0) {
                    end = pos + 2;
                }
                pos = ((len & 0x3F) << 8) | (data[pos + 1] & 0xFF);
                continue;
            }
            // A length byte with only one top bit set is neither a label length nor a pointer, so
            // the name is refused.
            if ((len & 0xC0) != 0 || pos + 1 + len > data.length) {
                return null;
            }
            if (name.length() > 0) {
                name.append('.');
            }
            for (int i = pos + 1; i <= pos + len; i++) {
                name.append((char) (data[i] & 0xFF));
            }
            pos += len + 1;
        }
        // The data ended before a zero length byte closed the name.
        return null;
    }

    public static int u16(byte[] b, int offset) {
        return ((b[offset] & 0xFF) << 8) | (b[offset + 1] & 0xFF);
    }
}
