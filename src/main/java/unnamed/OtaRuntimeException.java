/*
 * Unchecked exception caught by JobManager.run, whose error code is always 0.
 */
package unnamed;

public final class OtaRuntimeException extends RuntimeException {
    public final int getErrorCode() {
        return 0;
    }
}
