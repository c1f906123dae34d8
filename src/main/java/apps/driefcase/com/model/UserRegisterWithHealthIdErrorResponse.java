/*
 * Models an error reply to a health ID registration: a top-level code and message plus a list of
 * detail entries, each with its own code, message and an optional key/value attribute.
 * ErrorDetailInfo is an inner class of the response, and Parameter is an inner class of
 * ErrorDetailInfo. Both are non-static, so building them by hand needs the enclosing instances,
 * for example response.new ErrorDetailInfo() and then info.new Parameter(). Constructors set
 * String fields to empty strings, while the details list and each attribute stay null.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class UserRegisterWithHealthIdErrorResponse {
    public String code;
    /**
     * Null, not empty, until setDetails is called.
     */
    public ArrayList<ErrorDetailInfo> details;
    public String message;

    public UserRegisterWithHealthIdErrorResponse() {

        this.code = "";
        this.message = "";
    }

    public String getCode() {
        return this.code;
    }

    public ArrayList<ErrorDetailInfo> getDetails() {
        return this.details;
    }

    public String getMessage() {
        return this.message;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDetails(ArrayList<ErrorDetailInfo> details) {
        this.details = details;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public class ErrorDetailInfo {
        /**
         * Null when no attribute was set; check it before reading key or value.
         */
        public Parameter attribute;
        public String code;
        public String message;

        public ErrorDetailInfo() {

            this.code = "";
            this.message = "";
        }

        public class Parameter {
            public String key;
            public String value;

            public Parameter() {

                this.key = "";
                this.value = "";
            }

            public String getKey() {
                return this.key;
            }

            public String getValue() {
                return this.value;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }

        public Parameter getAttribute() {
            return this.attribute;
        }

        public String getCode() {
            return this.code;
        }

        public String getMessage() {
            return this.message;
        }

        public void setAttribute(Parameter attribute) {
            this.attribute = attribute;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
