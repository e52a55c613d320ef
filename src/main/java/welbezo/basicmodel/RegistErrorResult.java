package welbezo.basicmodel;

import java.util.List;

/**
 * Error body of a failed login, registration or binding, e.g.
 * {"message":"...","errors":{"email":["..."],"password":["..."]}}. A field without messages is null.
 */
public class RegistErrorResult {
    private String message;
    private Errors errors;

    public String getMessage() {
        return message;
    }

    public Errors getErrors() {
        return errors;
    }

    public static class Errors {
        private List<String> email;
        private List<String> password;

        public List<String> getEmail() {
            return email;
        }

        public List<String> getPassword() {
            return password;
        }
    }
}
