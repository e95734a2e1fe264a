package debug;

public abstract class PacketDump {

    /**
     * The first length bytes of data as lowercase hex, two digits a byte.
     */
    public static String dump(byte[] data, int length) {
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = 0; i < length; i++) {
            sb.append(Character.forDigit((data[i] >> 4) & 0xF, 16)).append(Character.forDigit(data[i] & 0xF, 16));
        }
        return sb.toString();
    }
}
