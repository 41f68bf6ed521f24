package app.otp;

import java.util.EnumSet;

import app.security2.AuthenticationMethod;

/**
 * Parameters of one decryption of a server response: the wrapped response data and the
 * authentication methods whose secrets it carries.
 */
public class DecryptParams {

    private final byte[] algorithm;
    private final EnumSet<AuthenticationMethod> methods;

    /**
     * @param algorithm wrapped response data to unwrap
     * @param methods   authentication methods of the response; null counts as none
     */
    public DecryptParams(byte[] algorithm, EnumSet<AuthenticationMethod> methods) {
        this.algorithm = algorithm;
        this.methods = methods == null ? EnumSet.noneOf(AuthenticationMethod.class) : EnumSet.copyOf(methods);
    }

    public byte[] getAlgorithm() {
        return algorithm;
    }

    public boolean hasMethod(AuthenticationMethod method) {
        return methods.contains(method);
    }

    /**
     * A biometric (inherence) method carries its own signing secret.
     */
    public boolean hasSignature() {
        for (AuthenticationMethod method : methods) {
            if (method.isInherence()) {
                return true;
            }
        }
        return false;
    }
}
