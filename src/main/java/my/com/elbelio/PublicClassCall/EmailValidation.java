/*
 * Checks whether the trimmed string matches Android's email address pattern; null is invalid.
 */
package my.com.elbelio.PublicClassCall;

import android.util.Patterns;

public class EmailValidation {

    public boolean onCheckEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
