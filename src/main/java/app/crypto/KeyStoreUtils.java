/*
 * Generates RSA key pairs inside the Android key store and builds certificates and certification
 * requests around them by hand-encoding DER through the private tag-length-value helpers at the
 * end. Each structure is assembled from nested byte arrays, signed with SHA256withRSA through
 * sign, then wrapped with the algorithm identifier and a bit string. Parsing of DER or PEM goes
 * through parseChain, which both parseCertificate and validateChain use. Every security or I/O
 * failure is rethrown as a CryptoException with code -8884.
 */
package app.crypto;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.security.auth.x500.X500Principal;

/**
 * Key pairs in the Android key store, and the X.509 pieces around them: self-signed
 * certificates, PKCS#10 certification requests, parsing and checking of issued certificates.
 */
public class KeyStoreUtils {

    /**
     * Provider name passed to KeyPairGenerator, so generated keys live in the Android key store.
     */
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    /** sha256WithRSAEncryption */
    private static final String SIGNATURE_OID = "1.2.840.113549.1.1.11";
    /** commonName */
    private static final String CN_OID = "2.5.4.3";
    /**
     * Thirty years of 365 days, 946,080,000,000 ms, with leap days ignored; the long literal 30L
     * keeps the product from overflowing int.
     */
    private static final long CERTIFICATE_VALIDITY_MILLIS = 30L * 365 * 24 * 3600 * 1000;

    private KeyStoreUtils() {
    }

    /**
     * A PKCS#10 request before encoding: the signed request info and its signature.
     */
    public static class Csr {
        /**
         * DER of the CertificationRequestInfo, kept apart from the raw signature so toDerBytes can
         * wrap the signature in a bit string.
         */
        private final byte[] requestInfo;
        private final byte[] signature;

        Csr(byte[] requestInfo, byte[] signature) {
            this.requestInfo = requestInfo;
            this.signature = signature;
        }
    }

    /**
     * Loads a key store of the given type from its bytes.
     */
    public static KeyStore loadKeyStore(byte[] data, String type, String password) throws CryptoException {
        try {
            KeyStore keyStore = KeyStore.getInstance(type);
            // A null password is passed on as a null char array, not an empty one.
            keyStore.load(new ByteArrayInputStream(data), password == null ? null : password.toCharArray());
            return keyStore;
        } catch (GeneralSecurityException | IOException e) {
            throw new CryptoException(-8884, "Error while loading key store.", e);
        }
    }

    /**
     * Generates a 2048-bit RSA key pair under the alias in the Android key store, for signing
     * (SHA-256, PKCS#1) and PKCS#1 encryption.
     */
    public static KeyPair generateKeyPair(Context context, String alias, boolean userAuthRequired) throws CryptoException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, ANDROID_KEY_STORE);
            // One key serves both signing and encryption; with userAuthRequired the key store only
            // lets the private key be used after the user authenticates.
            generator.initialize(new KeyGenParameterSpec.Builder(alias,
                    KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY
                            | KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setKeySize(2048)
                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                    .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setUserAuthenticationRequired(userAuthRequired)
                    .build());
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new CryptoException(-8884, "Error while generating key pair.", e);
        }
    }

    /**
     * Self-signed certificate of the key pair, valid from notBefore.
     */
    public static X509Certificate generateCertificate(KeyPair keyPair, Date notBefore) throws CryptoException {
        // The same principal is used as issuer and subject, which makes the certificate
        // self-signed.
        X500Principal subject = new X500Principal("CN=CMSDKCore");
        Date notAfter = new Date(notBefore.getTime() + CERTIFICATE_VALIDITY_MILLIS);
        // TBSCertificate fields in order: explicit [0] version 2 (meaning v3), serial, signature
        // algorithm, issuer, validity, subject and the public key's SubjectPublicKeyInfo. The
        // serial is a random 64-bit non-negative number plus one, so it is positive and never
        // zero.
        byte[] tbs = sequence(
                tagged(0xA0, integer(BigInteger.valueOf(2))),
                integer(new BigInteger(64, new SecureRandom()).abs().add(BigInteger.ONE)),
                algorithmIdentifier(),
                subject.getEncoded(),
                sequence(time(notBefore), time(notAfter)),
                subject.getEncoded(),
                keyPair.getPublic().getEncoded());
        // The exact tbs bytes that were signed are embedded, then parsed back so the caller gets a
        // platform X509Certificate.
        byte[] signature = sign(keyPair, tbs);
        return parseCertificate(sequence(tbs, algorithmIdentifier(), bitString(signature)));
    }

    /**
     * PKCS#10 request for the key pair with the instance id as common name.
     */
    public static Csr createCsr(String instanceId, KeyPair keyPair) throws CryptoException {
        // A Name holding one RDN with one attribute: commonName set to the instance id as a
        // UTF8String.
        byte[] subject = sequence(set(sequence(oid(CN_OID), utf8String(instanceId))));
        // CertificationRequestInfo: version 0, subject, public key info, then an empty [0]
        // attributes field encoded as A0 00.
        byte[] info = sequence(
                integer(BigInteger.ZERO),
                subject,
                keyPair.getPublic().getEncoded(),
                new byte[]{(byte) 0xA0, 0});
        return new Csr(info, sign(keyPair, info));
    }

    /**
     * DER encoding of the request.
     */
    public static byte[] toDerBytes(Csr csr) {
        // Same outer layout as a certificate: signed info, algorithm identifier, signature bit
        // string.
        return sequence(csr.requestInfo, algorithmIdentifier(), bitString(csr.signature));
    }

    /**
     * The first certificate of the data (DER or PEM).
     */
    public static X509Certificate parseCertificate(byte[] data) throws CryptoException {
        List<X509Certificate> chain = parseChain(data);
        if (chain.isEmpty()) {
            throw new CryptoException(-8884, "No certificate in the data.");
        }
        return chain.get(0);
    }

    /**
     * Checks the chain in the data: each certificate is in its validity period and signed by the
     * next one, and the first one names one of the given common names.
     */
    public static void validateChain(byte[] data, String[] commonNames) throws CryptoException {
        List<X509Certificate> chain = parseChain(data);
        if (chain.isEmpty()) {
            throw new CryptoException(-8884, "No certificate in the data.");
        }
        try {
            for (int i = 0; i < chain.size(); i++) {
                X509Certificate certificate = chain.get(i);
                certificate.checkValidity();
                // The last certificate has no issuer in the data, so only its validity period is
                // checked, not its signature.
                PublicKey issuerKey = i + 1 < chain.size() ? chain.get(i + 1).getPublicKey() : null;
                if (issuerKey != null) {
                    certificate.verify(issuerKey);
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CryptoException(-8884, "Certificate chain is not valid.", e);
        }
        // In RFC 2253 form the subject is comma-separated attributes, and a name matches only an
        // exact "CN=" part; for example "CN=abc,O=x" matches the name abc.
        String subject = chain.get(0).getSubjectX500Principal().getName(X500Principal.RFC2253);
        for (String name : commonNames) {
            for (String part : subject.split(",")) {
                if (part.equals("CN=" + name)) {
                    return;
                }
            }
        }
        // Reached when no part matched, including when commonNames is empty.
        throw new CryptoException(-8884, "Certificate is not issued for this device.");
    }

    private static List<X509Certificate> parseChain(byte[] data) throws CryptoException {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            Collection<? extends Certificate> certificates = factory.generateCertificates(new ByteArrayInputStream(data));
            List<X509Certificate> chain = new ArrayList<>();
            for (Certificate certificate : certificates) {
                // An X.509 certificate factory yields X509Certificate objects, so the cast holds.
                chain.add((X509Certificate) certificate);
            }
            return chain;
        } catch (GeneralSecurityException e) {
            throw new CryptoException(-8884, "Error while parsing certificate.", e);
        }
    }

    private static byte[] sign(KeyPair keyPair, byte[] data) throws CryptoException {
        try {
            // Matches SIGNATURE_OID and the SHA-256 digest and PKCS#1 padding the generated keys
            // allow.
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(keyPair.getPrivate());
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new CryptoException(-8884, "Error while signing data.", e);
        }
    }

    // DER encoding

    private static byte[] algorithmIdentifier() {
        // AlgorithmIdentifier for sha256WithRSAEncryption with explicit NULL parameters (05 00).
        return sequence(oid(SIGNATURE_OID), new byte[]{0x05, 0x00});
    }

    private static byte[] time(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String text = format.format(date);
        // The text starts with a four-digit year, so string comparison selects years 1950 to 2049;
        // those use UTCTime (tag 0x17) with the first two year digits dropped, all others
        // GeneralizedTime (tag 0x18).
        if (text.compareTo("1950") >= 0 && text.compareTo("2050") < 0) {
            return tlv(0x17, text.substring(2).getBytes(StandardCharsets.US_ASCII));
        }
        return tlv(0x18, text.getBytes(StandardCharsets.US_ASCII));
    }

    private static byte[] integer(BigInteger value) {
        // Two's-complement bytes are already a minimal DER integer, with a leading zero added when
        // a positive value's top bit is set.
        return tlv(0x02, value.toByteArray());
    }

    private static byte[] utf8String(String value) {
        return tlv(0x0C, value.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] bitString(byte[] value) {
        // The first content byte is left zero, the count of unused bits in the final byte.
        byte[] content = new byte[value.length + 1];
        System.arraycopy(value, 0, content, 1, value.length);
        return tlv(0x03, content);
    }

    private static byte[] oid(String dotted) {
        String[] parts = dotted.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first two arcs share one byte as 40 times the first plus the second; 1.2 gives 42
        // (0x2A).
        out.write(Integer.parseInt(parts[0]) * 40 + Integer.parseInt(parts[1]));
        for (int i = 2; i < parts.length; i++) {
            long value = Long.parseLong(parts[i]);
            // Base-128 encoding: shift is the index of the highest set bit, and shift / 7 leading
            // groups carry the 0x80 continuation bit. For 113549 the shift is 16, giving 86 F7 0D.
            // Math.max keeps a zero arc from producing a shift of -1.
            int shift = 63 - Long.numberOfLeadingZeros(Math.max(value, 1));
            for (int group = shift / 7; group > 0; group--) {
                out.write((int) (0x80 | ((value >> (7 * group)) & 0x7F)));
            }
            out.write((int) (value & 0x7F));
        }
        return tlv(0x06, out.toByteArray());
    }

    private static byte[] sequence(byte[]... items) {
        return tlv(0x30, concat(items));
    }

    private static byte[] set(byte[]... items) {
        return tlv(0x31, concat(items));
    }

    /**
     * The tag is written unchanged; 0xA0 is the context-specific constructed tag [0].
     */
    private static byte[] tagged(int tag, byte[] content) {
        return tlv(tag, content);
    }

    private static byte[] concat(byte[]... items) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] item : items) {
            out.write(item, 0, item.length);
        }
        return out.toByteArray();
    }

    private static byte[] tlv(int tag, byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int length = content.length;
        // Lengths under 128 take one byte; longer ones use 0x80 plus the byte count, then
        // big-endian bytes without the sign byte. A length of 300 becomes 82 01 2C, and 200
        // becomes 81 C8 once the 00 sign byte is skipped.
        if (length < 0x80) {
            out.write(length);
        } else {
            byte[] lengthBytes = BigInteger.valueOf(length).toByteArray();
            int offset = lengthBytes[0] == 0 ? 1 : 0;
            out.write(0x80 | (lengthBytes.length - offset));
            out.write(lengthBytes, offset, lengthBytes.length - offset);
        }
        out.write(content, 0, length);
        return out.toByteArray();
    }
}
