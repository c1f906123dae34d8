package unnamed;

import retrofit2.Response;

/**
 * Tells whether a reply of the appointment APIs can be read: a successful HTTP status with a body.
 */
public class ResponseValidator {

    private static final ResponseValidator INSTANCE = new ResponseValidator();

    public static ResponseValidator getInstance() {
        return INSTANCE;
    }

    public boolean isValid(Response<?> response, Object body) {
        return response != null && response.isSuccessful() && body != null;
    }

    public boolean isValidResponse(Response<?> response, Object body) {
        return isValid(response, body);
    }

    public boolean validate(Response<?> response, Object body) {
        return isValid(response, body);
    }
}
