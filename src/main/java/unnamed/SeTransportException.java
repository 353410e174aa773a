/*
 * Checked exception whose message is fixed at construction as "Error Reason : <kind> : <detail>",
 * taken from the wrapped exception's class name and message, or from a fixed kind name and the
 * given text.
 */
package unnamed;

public final class SeTransportException extends SeException {	
	
	private String reason;

	public SeTransportException(Exception e) {
		StringBuilder builder = new StringBuilder();
		
		builder.append("Error Reason : ")
			   .append(e.getClass().getName()).append(" : ")
			   .append(e.getMessage());

		this.reason = builder.toString();
	}
	
	public SeTransportException(String message) {
		StringBuilder builder = new StringBuilder();
		
		builder.append("Error Reason : ")
			   .append("SeUICCSimAllianceException").append(" : ")
			   .append(message);

		this.reason = builder.toString();
	}
	
	@Override	
	public String getMessage(){
		return reason;
	}
	
}
