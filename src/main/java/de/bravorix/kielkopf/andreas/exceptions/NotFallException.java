/*
 * Exception type that adds nothing to MyException; each of its four constructors passes its
 * message and cause to the matching superclass constructor.
 */
package de.bravorix.kielkopf.andreas.exceptions;

public class NotFallException extends MyException {
	private static final long serialVersionUID = -1443315179796065334L;

	public NotFallException() {
		super();
	}

	public NotFallException(String message, Throwable cause) {
		super(message, cause);
	}

	public NotFallException(String message) {
		super(message);
	}

	public NotFallException(Throwable cause) {
		super(cause);
	}
}
