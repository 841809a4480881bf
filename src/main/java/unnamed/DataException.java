/*
 * Checked exception that can carry a detail message or none.
 */
package unnamed;

public class DataException extends Exception {
    public DataException() {
    }
    
    public DataException(final String msg) {
        super(msg);
    }
}
