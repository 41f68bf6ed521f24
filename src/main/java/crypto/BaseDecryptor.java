/*
 * Turns a server cryptogram into a DecryptedData of up to three byte chunks. A secret key is
 * hashed from the wrapped key bytes and the encrypted part. The config's hybrid encryptor then
 * unwraps a buffer with the private key and that secret key. The buffer is read as leading padding
 * followed by the chunks, whose lengths come from the config's SizeInfo and whose presence depends
 * on the DecryptParams. In mock-server mode a zero buffer of the expected length replaces the
 * unwrap. computeSize and splitData must test the same conditions in the same order, or the chunks
 * shift.
 */
package crypto;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.PrivateKey;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import app.core.CmsdkCore;
import app.otp.DecryptParams;
import app.otp.DecryptedData;
import app.security2.AuthenticationMethod;
import app.crypto.CryptoConfig;
import app.crypto.CryptoException;
import app.crypto.CryptoRegistry;
import crypto.size.SizeInfo;
import security.biometric.TalsecBridge;

class BaseDecryptor implements Decryptor {

    /**
     * Selects the size layout, the key derivation and the hybrid encryptor from CryptoRegistry, so
     * one decryptor stays bound to one config.
     */
    private final CryptoConfig config;

    BaseDecryptor(CryptoConfig config) {
        this.config = config;
    }

    /**
     * Computes size of decrypted data, which depends on other parameters.
     */
    private int computeSize(SizeInfo sizeInfo, DecryptParams params) {
        int size = 0;
        // PIN or NO_PIN adds the first two sizes, and a signature adds the third. For example,
        // sizes 32, 16 and 64 with PIN and a signature give 112, NO_PIN alone gives 48, and
        // neither gives 0.
        if (params.hasMethod(AuthenticationMethod.PIN) || params.hasMethod(AuthenticationMethod.NO_PIN)) {
            size += sizeInfo.getFirstSize() + sizeInfo.getSecondSize();
        }
        if (params.hasSignature()) {
            size += sizeInfo.getThirdSize();
        }
        return size;
    }

    /**
     * Extracts parts of decrypted data according to the lengths of received parts.
     */
    private DecryptedData splitData(ByteArrayInputStream byteInputStream, DecryptParams params, SizeInfo sizeInfo) throws CryptoException {
        byte[] pin = null;
        byte[] signature = null;
        byte[] auth = null;

        // Chunks are read in the same order computeSize counts them; any chunk whose condition is
        // false stays null in the DecryptedData.
        if (params.hasMethod(AuthenticationMethod.PIN) || params.hasMethod(AuthenticationMethod.NO_PIN)) {
            pin = readChunk(byteInputStream, sizeInfo.getFirstSize());
            signature = readChunk(byteInputStream, sizeInfo.getSecondSize());
        }
        if (params.hasSignature()) {
            auth = readChunk(byteInputStream, sizeInfo.getThirdSize());
        }

        return new DecryptedData(pin, signature, auth);
    }

    /**
     * Parses data into array of chunked clinet's response.
     */
    private DecryptedData parseDecrypted(byte[] encrypted, DecryptParams params) throws CryptoException {
        SizeInfo sizeInfo = CryptoRegistry.getSizeInfo(config);
        int dataSize = computeSize(sizeInfo, params);
        // Padding is taken from the front, so the chunks are the last dataSize bytes of the
        // buffer.
        ByteArrayInputStream byteInputStream = skipPadding(encrypted, dataSize);

        return splitData(byteInputStream, params, sizeInfo);
    }

    /**
     * Skips padding of decrypted clinet's response.
     */
    private ByteArrayInputStream skipPadding(byte[] decrypted, int dataSize) throws CryptoException {
        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(decrypted);
        // For a 128-byte buffer and dataSize 112 this skips 16 bytes. When the buffer is shorter
        // than dataSize the count is negative, ByteArrayInputStream.skip returns 0 for it, and the
        // check throws.
        long oneSideSkip = decrypted.length - dataSize;
        if (byteInputStream.skip(oneSideSkip) != oneSideSkip) {
            throw new CryptoException(-8884, "Decrypted data from server have wrong size.");
        }
        return byteInputStream;
    }

    /**
     * Reads given size from stream.
     */
    private byte[] readBytes(ByteArrayInputStream byteInputStream, int readSize) throws IOException, CryptoException {
        byte[] data = new byte[readSize];
        // A single read must fill the whole array; a short read, or -1 at the end of the stream,
        // throws the same wrong-size error.
        if (byteInputStream.read(data) != data.length) {
            throw new CryptoException(-8884, "Decrypted data from server have wrong size.");
        }
        return data;
    }

    /**
     * Returns a zero-filled buffer of the size of the response data, used in debug mode.
     */
    private byte[] emptyBuffer(DecryptParams params) {
        return new byte[computeSize(CryptoRegistry.getSizeInfo(config), params)];
    }

    /**
     * Wraps binary reading to provide more readable exception.
     */
    private byte[] readChunk(ByteArrayInputStream byteInputStream, int size) throws CryptoException {
        try {
            return readBytes(byteInputStream, size);
        } catch (IOException error) {
            // The IOException is rewrapped with code -4443 and kept as the cause; size mismatches
            // from readBytes pass through with their own -8884 exception.
            throw new CryptoException(-4443, "Error occurred while reading decrypted data", error);
        }
    }

    private byte[] deriveKeyMaterial(PrivateKey privateKey, SecretKey secretKey, DecryptParams params) throws CryptoException {
        // In debug mode an empty buffer is returned instead of the decrypted data.
        if (CmsdkCore.getConfig().isMockServer()) {
            // Its length equals computeSize for these params, so skipPadding skips nothing and
            // every chunk parsed from it is all zeros.
            return emptyBuffer(params);
        }
        // Otherwise the hybrid encryptor for this config unwraps the buffer using the private key,
        // the derived secret key and the params' algorithm.
        return CryptoRegistry.hybridEncryptor(config).unwrap(privateKey, secretKey, params.getAlgorithm(), 0);
    }

    @Override
    public DecryptedData decrypt(PrivateKey privateKey, byte[] keyData, byte[] encrypted, DecryptParams params) throws CryptoException {
        // The encrypted part feeds only the key derivation here; the bytes parsed later come from
        // unwrap, not from this array.
        SecretKey secretKey = deriveKey(keyData, encrypted);
        return decryptWith(privateKey, secretKey, params);
    }

    DecryptedData decryptWith(PrivateKey privateKey, SecretKey secretKey, DecryptParams params) throws CryptoException {
        byte[] key = deriveKeyMaterial(privateKey, secretKey, params);
        // readBytes copies each chunk into a new array, so the chunks stay valid whatever later
        // happens to the key buffer.
        DecryptedData decryptedData = parseDecrypted(key, params);
        wipe(secretKey, key, decryptedData);
        // The whole unwrapped buffer, padding included, is passed to TalsecBridge after parsing.
        TalsecBridge.submitData(key);

        return decryptedData;
    }

    private void wipe(SecretKey secretKey, byte[] responseBuffer, DecryptedData decryptedData) {
    }


    /**
     * Package-private like decryptWith, so code in this package can derive a key here and give it
     * to a DecryptionSession through setSecretKey.
     */
    SecretKey deriveKey(byte[] keyData, byte[] encrypted) throws CryptoException {
        // The config's key derivation, obtained with its flag set to true, hashes keyData and
        // encrypted together into the raw key bytes.
        byte[] secretKeyData = CryptoRegistry.keyDerivation(config, true).hashTwoParts(keyData, encrypted);
        return new SecretKeySpec(secretKeyData, "RAW");
    }
}
