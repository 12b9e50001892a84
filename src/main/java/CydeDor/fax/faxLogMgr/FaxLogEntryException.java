package CydeDor.fax.faxLogMgr;

/**
 * Thrown when a fax log entry cannot be found or stored in the fax log.
 */
public class FaxLogEntryException extends Exception {

	private static final long serialVersionUID = 1L;

	public FaxLogEntryException(String message) {
		super(message);
	}
}
