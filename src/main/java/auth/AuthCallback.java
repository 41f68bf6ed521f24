package auth;

import app.security2.AuthenticationMethod;

/**
 * Authentication handed to the SDK with a request. The flows pick the signing path by its type:
 * {@link CmPinAuthentication}, {@link FingerprintAuthentication} (such as {@link NoAuth}) or
 * {@link CertificateProvider} (a {@link MacAuthentication}).
 */
public interface AuthCallback {

    /**
     * The method the user authenticated with.
     */
    AuthenticationMethod getMethod();
}
