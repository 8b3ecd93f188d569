/*
 * Logs a throwable at debug level under its class's simple name; String.valueOf turns a null
 * message into the text "null".
 */
package galnofen.android.util;

import android.util.Log;

public class Logger {
    private final String tag;

    public Logger(Class<?> cls) {
        this.tag = cls.getSimpleName();
    }

    public void d(Throwable throwable) {
        Log.d(tag, String.valueOf(throwable.getMessage()), throwable);
    }
}
