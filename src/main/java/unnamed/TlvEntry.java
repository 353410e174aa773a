/*
 * Builds a BER-TLV element from data, or parses one from a byte array at an offset. Parsing reads
 * the tag, then a short or long-form length. It checks every read against the array bounds and
 * copies the value out, throwing IllegalArgumentException on truncated or oversized data.
 */
package unnamed;

/** A BER-TLV element: tag bytes, encoded length bytes and value bytes. */
public final class TlvEntry {
    public byte[] tag;
    public byte[] length;
    public byte[] value;

    public TlvEntry() {
    }

    /** Builds an element with tag 0xAB around the given data. */
    public TlvEntry(byte tagByte, byte[] data) {
        tag = new byte[]{(byte) 0xab};
        // Null data gives a zero length byte and leaves value null.
        if (data == null) {
            length = new byte[1];
            length[0] = 0;
        } else {
            byte[] encodedLength;
            int dataLen = data.length;
            if (dataLen < 0) {
                encodedLength = null;
            } else if (dataLen <= 127) {
                byte[] shortForm = new byte[1];
                shortForm[0] = (byte) dataLen;
                encodedLength = shortForm;
            } else if (dataLen < 255) {
                encodedLength = new byte[2];
                encodedLength[0] = (byte) -127;
                encodedLength[1] = (byte) (dataLen & 255);
            } else if (dataLen < 65535) {
                encodedLength = new byte[3];
                encodedLength[0] = (byte) -126;
                encodedLength[1] = (byte) ((dataLen & 65280) >> 8);
                encodedLength[2] = (byte) (dataLen & 255);
            } else {
                encodedLength = null;
            }
            length = encodedLength;
            value = data;
        }
    }

    /** Parses an element from src starting at pos. */
    public TlvEntry(byte[] src, int pos) {
        requireAvailable(src, pos, 1);
        int parsePos = parseTag(src, pos);
        requireAvailable(src, parsePos, 1);
        // A first byte of exactly 0x80 takes the short path, decodes to -128 and is rejected by
        // the bounds check.
        if ((src[parsePos] & 0xff) > 128) {
            // long form: the low bits give the number of following length bytes
            int lengthBytes = src[parsePos] & 127;
            // Four length bytes can exceed int range. 0x84 FF FF FF FF decodes to -1 and is
            // rejected below.
            if (lengthBytes > 4) {
                throw new IllegalArgumentException("Unsupported TLV length size: " + lengthBytes);
            }
            requireAvailable(src, parsePos, lengthBytes + 1);
            byte[] longForm = new byte[(lengthBytes + 1)];
            length = longForm;
            System.arraycopy(src, parsePos, longForm, 0, longForm.length);
        } else {
            byte[] shortForm = new byte[1];
            shortForm[0] = src[parsePos];
            length = shortForm;
        }
        pos = parsePos + length.length;
        int dataLen = decodeLength();
        // The value must fit in the bytes left after the length, so a short array throws instead
        // of copying past its end.
        if (dataLen < 0 || dataLen > src.length - pos) {
            throw new IllegalArgumentException("TLV length exceeds data: " + dataLen);
        }
        value = new byte[dataLen];
        System.arraycopy(src, pos, value, 0, dataLen);
    }

    private int parseTag(byte[] pdu, int parsePos) {
        int pos;
        // Low five bits all set mean more tag bytes follow. For 0x9F 0x70 the scan stops at 0x70,
        // whose high bit is clear, giving a 2-byte tag.
        if ((pdu[parsePos] & 31) != 31) {
            tag = new byte[1];
            tag[0] = pdu[parsePos];
            pos = parsePos + 1;
        } else {
            // multi-byte tag: continuation bytes have the high bit set
            pos = parsePos + 1;
            requireAvailable(pdu, pos, 1);
            while ((pdu[pos] & 128) != 0) {
                pos++;
                requireAvailable(pdu, pos, 1);
            }
            tag = new byte[((pos - parsePos) + 1)];
            System.arraycopy(pdu, parsePos, tag, 0, tag.length);
            pos = tag.length + parsePos;
        }
        return pos;
    }

    private static void requireAvailable(byte[] src, int pos, int count) {
        // Checks that count bytes are available from pos on. Writing it as src.length - count
        // avoids overflowing pos + count.
        if (pos < 0 || pos > src.length - count) {
            throw new IllegalArgumentException("TLV data truncated at " + pos);
        }
    }

    /**
     * Long form adds up the bytes after the first, big-endian: {0x82,0x01,0x2C} gives 0x01<<8 plus
     * 0x2C, which is 300. Short form returns the single byte, sign-extended.
     */
    private int decodeLength() {
        int i = 1;
        int ret = 0;
        if (length.length > 1) {
            for (; i < length.length; i++) {
                ret += (length[i] & 0xff) << (length.length - (i + 1)) * 8;
            }
            return ret;
        }
        ret = length[0];
        return ret;
    }
}
