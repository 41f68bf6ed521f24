/*
 * Operations that callers use on one stored key: create, delete or fetch it, and report whether it
 * is usable and whether it sits in secure hardware.
 */
package keystore.wrapper2;

import java.security.Key;

import keystore.error.KeyOperationException;

public interface SecureKeyHandle {

    void deleteKey() throws KeyOperationException;

    void createKey() throws KeyOperationException;

    Key getKey() throws KeyOperationException;

    boolean isInsideSecureHardware() throws KeyOperationException;

    boolean isUsable() throws KeyOperationException;

}
