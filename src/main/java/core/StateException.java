/*
 * An unchecked exception offering the three usual RuntimeException constructors, each passing its
 * message and cause straight to the superclass.
 */
package core;

public final class StateException extends RuntimeException {
    public StateException() {
    }

    public StateException(String message) {
        super(message);
    }

    public StateException(String message, Throwable cause) {
        super(message, cause);
    }
}
