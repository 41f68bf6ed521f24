/*
 * Contract for producing a key pair under an alias and for reporting whether the producer keeps it
 * in hardware-backed storage.
 */
package app.secure;

import java.security.KeyPair;

import app.security.StorageException;

public interface KeyPairSource {

    public KeyPair generateKeyPair(String alias) throws StorageException;

    public boolean isHardwareBacked();
}
