package welbezo.basicmodel;

/**
 * Outcome of a registration call: the account fields of a login result. registerErrorResult holds
 * the parsed error body of a failure.
 */
public class RegisterResult extends LoginResult {
    private RegistErrorResult registerErrorResult;

    public RegistErrorResult getRegisterErrorResult() {
        return registerErrorResult;
    }

    public void setRegisterErrorResult(RegistErrorResult registerErrorResult) {
        this.registerErrorResult = registerErrorResult;
    }
}
