package de.bravorix.kielkopf.andreas.exceptions;

/**
 * Gemeinsame geprüfte Ausnahme des Programms.
 */
public class MyException extends Exception {
	private static final long serialVersionUID = 4390263176405181342L;

	public MyException() {
		super();
	}

	public MyException(String message, Throwable cause) {
		super(message, cause);
	}

	public MyException(String message) {
		super(message);
	}

	public MyException(Throwable cause) {
		super(cause);
	}
}
