/*
 * Decides whether a view holds sensitive input. It must be a TextView, and then any one of six
 * checks on its input type, transformation method or text must pass. isSensitiveField is the only
 * public method; it runs the checks through the shared INSTANCE, password first and email last,
 * and stops at the first match. Each check returns false when CrashGuard reports it disabled. Any
 * Throwable is passed to CrashGuard.handleThrowable and also answers false, so a failure never
 * marks a field as sensitive.
 */
package unnamed;

import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

public final class SensitiveFieldDetector {
    public static final SensitiveFieldDetector INSTANCE = new SensitiveFieldDetector();

    private SensitiveFieldDetector() {
    }

    /**
     * Takes the string built from the text by the Regex call and requires 12 to 19 characters, all
     * digits, with a Luhn sum divisible by 10; a length of 20 is rejected.
     */
    private final boolean isCreditCardNumber(TextView textView) {
        if (CrashGuard.isDisabled(this)) {
            return false;
        }
        try {
            CharSequence text = TextUtils2.getText(textView);
            String digits = new Regex("\\s").j(text, "");
            int length = digits.length();
            if (12 <= length && length < 20) {
                int index = digits.length() - 1;
                int sum = 0;
                boolean doubleDigit = false;
                // Luhn checksum, walking from the last digit
                while (-1 < index) {
                    char charAt = digits.charAt(index);
                    // A non-digit such as a dash ends the check with false, even if the length
                    // fits.
                    if (!Character.isDigit(charAt)) {
                        return false;
                    }
                    int digit = DigitUtils.digitValue(charAt);
                    // Every second digit from the right is doubled, and a doubled value above 9
                    // becomes its digit sum: 7 gives 14, which becomes 4 + 1 = 5.
                    if (doubleDigit && (digit = digit * 2) > 9) {
                        digit = (digit % 10) + 1;
                    }
                    sum += digit;
                    doubleDigit = !doubleDigit;
                    index--;
                }
                // For 4111111111111111, the eight undoubled ones give 8, the seven doubled ones
                // give 14 and the doubled 4 gives 8. The total of 30 passes.
                if (sum % 10 == 0) {
                    return true;
                }
            }
            return false;
        } catch (Throwable e) {
            CrashGuard.handleThrowable(e, this);
            return false;
        }
    }

    private final boolean isEmailAddress(TextView textView) {
        boolean isEmail = false;
        if (CrashGuard.isDisabled(this)) {
            return false;
        }
        try {
            // The input type's class and variation bits (0xFFF) must be text (1) and email (32);
            // flags ORed in above them do not matter. After that the text is matched against the
            // email pattern; empty or null text gives false.
            if ((textView.getInputType() & 0xFFF) == 33) {
                return true;
            }
            CharSequence text = TextUtils2.getText(textView);
            if (text != null && text.length() != 0) {
                isEmail = Patterns.EMAIL_ADDRESS.matcher(text).matches();
            }
            return isEmail;
        } catch (Throwable e) {
            CrashGuard.handleThrowable(e, this);
            return false;
        }
    }

    private final boolean isPasswordInput(TextView textView) {
        if (CrashGuard.isDisabled(this)) {
            return false;
        }
        try {
            // A text class (1) password (128) field, whatever flags are ORed in.
            if ((textView.getInputType() & 0xFFF) == 129) {
                return true;
            }
            // Catches fields masked by a PasswordTransformationMethod even when their input type
            // says otherwise.
            return textView.getTransformationMethod() instanceof PasswordTransformationMethod;
        } catch (Throwable e) {
            CrashGuard.handleThrowable(e, this);
            return false;
        }
    }

    private final boolean isNumberInput(TextView textView) {
        if (CrashGuard.isDisabled(this)) {
            return false;
        }
        try {
            // A text class (1) field for a person's name (96).
            return (textView.getInputType() & 0xFFF) == 97;
        } catch (Throwable e) {
            CrashGuard.handleThrowable(e, this);
            return false;
        }
    }

    private final boolean isPhoneInput(TextView textView) {
        if (CrashGuard.isDisabled(this)) {
            return false;
        }
        try {
            // Compares the whole input type, so only the bare phone class (3) matches; a phone
            // field with any variation or flag bits does not.
            return textView.getInputType() == 3;
        } catch (Throwable e) {
            CrashGuard.handleThrowable(e, this);
            return false;
        }
    }

    private final boolean isDecimalInput(TextView textView) {
        if (CrashGuard.isDisabled(this)) {
            return false;
        }
        try {
            // A text class (1) field for a postal address (112).
            return (textView.getInputType() & 0xFFF) == 113;
        } catch (Throwable e) {
            CrashGuard.handleThrowable(e, this);
            return false;
        }
    }

    public static final boolean isSensitiveField(View view) {
        TextView textView;
        if (CrashGuard.isDisabled(SensitiveFieldDetector.class)) {
            return false;
        }
        try {
            // A view that is not a TextView, including null, is never sensitive.
            if (!(view instanceof TextView)) {
                return false;
            }
            SensitiveFieldDetector sensitiveFieldDetector = INSTANCE;
            textView = (TextView) view;
            // The || chain stops at the first true, so a password field never reaches the card or
            // email checks that read its text.
            return sensitiveFieldDetector.isPasswordInput(textView) || sensitiveFieldDetector.isCreditCardNumber(textView) || sensitiveFieldDetector.isNumberInput(textView) || sensitiveFieldDetector.isDecimalInput(textView) || sensitiveFieldDetector.isPhoneInput(textView) || sensitiveFieldDetector.isEmailAddress(textView);
        } catch (Throwable e) {
            CrashGuard.handleThrowable(e, SensitiveFieldDetector.class);
            return false;
        }
    }
}
