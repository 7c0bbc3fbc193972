/*
 * Shows or hides the soft keyboard through InputMethodManager, logging any failure instead of
 * throwing. The one-argument closeKeyboard uses the activity's decor view when given an Activity
 * and passes null otherwise. A null view makes the two-argument form fall back to toggling the
 * keyboard.
 */
package pl.veltanex.mobile.tools;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardOpener {

    public static void openKeyboard(Context context, View view){

        try {
            InputMethodManager imm = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                // SHOW_IMPLICIT marks the request as not made explicitly by the user.
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        } catch (Exception e) {
            Log.e("KEyboardShow", "?", e);
        }
    }

    public static void closeKeyboard(Context context){
        closeKeyboard(context, context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : null);
    }

    // The view must lie in the window that holds the focused field, e.g. a dialog's own field.
    public static void closeKeyboard(Context context, View view){

        try {
            InputMethodManager imm = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null && view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } else if (imm != null) {
                // Without a view there is no window token, so the keyboard state is toggled
                // instead; a toggle flips the current state rather than only hiding.
                imm.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            Log.e("KEyboardShow", "?", e);
        }
    }
}
