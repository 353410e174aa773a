/*
 * Checked exception that takes a code and a message. Only the message is kept, through Exception.
 */
package unnamed;

public final class OtaException extends Exception {
    public OtaException(int errorCode, String msg) {
        super(msg);
    }
}
