/*
 * Unchecked exception with an optional message, so callers need no throws clause.
 */
package unnamed;

public class AppException extends RuntimeException {

    public AppException() {
        super();
    }

    public AppException(String message) {
        super(message);
    }
}
