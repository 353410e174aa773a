package unnamed;

/**
 * Bytes as upper-case hex pairs separated by spaces, for the SE log; null gives "null".
 */
public final class ByteFormat {
	public static String format(byte[] bytes) {
		if (bytes == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02X", b));
		}
		return sb.toString();
	}
}
