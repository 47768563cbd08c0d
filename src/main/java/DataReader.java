/**
 * Reads big-endian numbers from bytes.
 */
public final class DataReader {

    // Bytes to read.
    private final byte[] data;

    // Index of the next byte to read.
    private int position;

    public DataReader(byte[] data) {
        this.data = data;
    }

    public byte readByte() {
        // Reading past the end throws ArrayIndexOutOfBoundsException.
        return data[position++];
    }

    public short readShort() {
        // The low byte is masked so its sign does not spread: 0xFF 0xFE gives -2.
        return (short) ((readByte() << 8) | (readByte() & 0xff));
    }

    public int readInt() {
        return (readShort() << 16) | (readShort() & 0xffff);
    }
}
