/*
 * Abstract checked exception that SecureElement.transmit declares; it has no state.
 */
package unnamed;

public abstract class SeException extends Exception {	
	
	public SeException() {
	}
	
}
