/**
 * Thrown when a DVF of a DVC cannot be evaluated against the value list of an element's
 * datalog files
 */
public class DVFDeciferingException extends Exception {

	public DVFDeciferingException(String message) {

		super(message);
	}
}
