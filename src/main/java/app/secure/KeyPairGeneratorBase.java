/*
 * Template for key pair sources. generateKeyPair builds fixed parameters from the alias, has the
 * subclass turn them into an AlgorithmParameterSpec, then initializes the subclass's
 * KeyPairGenerator with that spec and generates the pair. Subclasses supply the spec and the
 * generator, and may override generateKeyPairFromSpec to initialize the generator differently.
 * Provider and parameter failures are wrapped in StorageException with code -7780.
 */
package app.secure;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import app.security.StorageException;

abstract class KeyPairGeneratorBase implements KeyPairSource {

    /**
     * Receives the parameters built by buildSpecParams and returns the spec that is passed on to
     * generateKeyPairFromSpec.
     */
    abstract AlgorithmParameterSpec createAlgorithmSpec(KeySpecParams params);

    abstract KeyPairGenerator createKeyPairGenerator() throws NoSuchAlgorithmException, NoSuchProviderException;

    private KeyPair buildKeyPair(String alias) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException, ProviderException {
        KeySpecParams params = buildSpecParams(alias);
        AlgorithmParameterSpec algorithmParameterSpec = createAlgorithmSpec(params);
        return generateKeyPairFromSpec(algorithmParameterSpec);
    }

    private KeySpecParams buildSpecParams(String alias) {
        // The certificate subject is the alias as a common name; for example, the alias "auth"
        // gives CN=auth.
        X500Principal dn = new X500Principal("CN=" + alias);
        // Every generated certificate uses serial number 1.
        BigInteger sn = BigInteger.valueOf(1);
        // Validity runs from now until ten calendar years later, in the default time zone. A pair
        // created at noon on 1 March of year Y is valid until noon on 1 March of year Y+10.
        Calendar calendar = Calendar.getInstance();
        Date from = calendar.getTime();
        calendar.add(Calendar.YEAR, 10);
        Date to = calendar.getTime();
        // The key size is fixed at 2048 bits.
        int size = 2048;
        return new KeySpecParams(alias, size, dn, sn, from, to);
    }

    @Override
    public KeyPair generateKeyPair(String alias) throws StorageException {
        try {
            return buildKeyPair(alias);
        } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException | ProviderException ex) {
            throw new StorageException(-7780, "Error while generating keypair.", ex);
        }
    }

    /**
     * Package-private and overridable. RsaKeyPairGenerator overrides it to initialize with a key
     * size and a SecureRandom instead of the full spec.
     */
    KeyPair generateKeyPairFromSpec(AlgorithmParameterSpec spec) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException, ProviderException {
        KeyPairGenerator generator = createKeyPairGenerator();
        generator.initialize(spec);
        return generator.generateKeyPair();
    }

    /**
     * An immutable bundle of the key and certificate settings. The dates are held as milliseconds
     * and each getter returns a new Date, so callers cannot change the stored times.
     */
    static class KeySpecParams {

        private final String alias;
        private final int keySize;
        private final BigInteger serialNumber;
        private final X500Principal subject;
        private final long notBeforeMillis;
        private final long notAfterMillis;

        /**
         * The constructor is private, so only code inside KeyPairGeneratorBase can create
         * instances.
         */
        private KeySpecParams(String alias, int keySize, X500Principal subject, BigInteger serialNumber, Date notBefore, Date notAfter) {
            this.alias = alias;
            this.keySize = keySize;
            this.subject = subject;
            this.serialNumber = serialNumber;
            this.notBeforeMillis = notBefore.getTime();
            this.notAfterMillis = notAfter.getTime();
        }

        public String getAlias() {
            return alias;
        }

        public BigInteger getSerialNumber() {
            return serialNumber;
        }

        public X500Principal getSubject() {
            return subject;
        }

        public Date getNotAfter() {
            return new Date(notAfterMillis);
        }

        public Date getNotBefore() {
            return new Date(notBeforeMillis);
        }

        public int getKeySize() {
            return keySize;
        }
    }
}
