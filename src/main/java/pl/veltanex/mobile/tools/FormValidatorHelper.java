/*
 * Checks EditText input, marking a failing field with the warn drawable at its right end and
 * clearing the drawable when the field passes. isValidRegExp first runs isEmpty with the icon
 * enabled, so an empty field is flagged before any pattern match.
 */
package pl.veltanex.mobile.tools;

import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.veltanex.mobile.R;

public class FormValidatorHelper {

    /**
     * Returns true when the field is null, has no text or holds only whitespace, so "  " counts as
     * empty; here, valid means empty.
     */
    public static boolean isEmpty(EditText etText, boolean changeIcon) {
        boolean valid;
        valid = etText == null
                || etText.getText() == null
                || etText.getText().toString().trim().length() == 0;

        if (changeIcon && valid) {
            etText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.warn, 0);
        } else if (changeIcon && !valid) {
            etText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        return valid;
    }

    public static boolean isValidRegExp(EditText etText, String regExpr) {

        if (isEmpty(etText, true)) {
            return false;
        } else {
            String inputStr = etText.getText().toString();
            Pattern pattern = Pattern.compile(regExpr);
            Matcher matcher = pattern.matcher(inputStr);
            boolean valid;
            // matches needs the whole untrimmed text to fit the pattern, so "12 " fails a
            // digits-only pattern even though it passed the empty check.
            valid = matcher.matches();

            if (valid) {
                etText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                etText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.warn, 0);
            }
            return valid;
        }
    }
}
