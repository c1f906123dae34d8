/*
 * Contract for starting a reCAPTCHA client for an application and site key. The result comes back
 * as an asynchronous Task, and setup failures can be thrown as ApiException or RecaptchaException.
 */
package unnamed;

import android.app.Application;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.recaptcha.RecaptchaException;

public interface RecaptchaExecutor {
    Task initClient(Application application, String recaptchaSiteKey) throws ApiException, RecaptchaException;
}
