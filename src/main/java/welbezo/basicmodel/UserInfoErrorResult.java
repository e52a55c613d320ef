package welbezo.basicmodel;

import java.util.List;

/**
 * Error body of a refused profile change, e.g. {"errors":{"auth":["..."]}}.
 */
public class UserInfoErrorResult {
    private Errors errors;

    public Errors getErrors() {
        return errors;
    }

    public static class Errors {
        private List<String> auth;

        public List<String> getAuth() {
            return auth;
        }
    }
}
