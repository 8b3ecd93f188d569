/*
 * Checked exception with only a message, declared by ApiManager.execute.
 */
package galnofen.android.core.api.exception;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
