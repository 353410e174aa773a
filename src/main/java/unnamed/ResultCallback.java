/*
 * Callback that receives a result string and a message.
 */
package unnamed;

public interface ResultCallback {
    void onResult(String result, String message);
}
