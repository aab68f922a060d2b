/*
 * Adapts a three-argument function into a dialog key listener that passes dialog, key code and
 * event through and returns the function's result as the handled flag.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import kotlin.jvm.functions.Function3;

public final class KeyListenerAdapter implements DialogInterface.OnKeyListener {
    public final Function3 handler;

    public KeyListenerAdapter(Function3 handler) {
        this.handler = handler;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        Object result = this.handler.invoke(dialog, keyCode, event);
        Checks.checkExpressionValueIsNotNull(result, "invoke(...)");
        // Unboxing needs a Boolean result, so any other type ends in a ClassCastException.
        return (Boolean)result;
    }
}
