package app.secure.storage;

import app.crypto2.AesGcm;
import app.crypto.CryptoException;
import app.log.Log2;
import app.security2.SdkUtils;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.crypto.SecretKey;

/**
 * AES-GCM cipher under one key, authenticating SUFFIX as additional data. Output is Base64 of one
 * result, or "#" plus Base64 of a chunked layout when EMUI 4 is detected and input exceeds 2048
 * bytes.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
class AesGcmAlgorithm implements EncryptionAlgorithm {

    // additional authenticated data passed to every AES-GCM operation
    private static final String SUFFIX = "85a16e837c6c91f7abbc31adffa247c95fa8f278f386221914d1215d947929b8";

    private SecretKey key;
    private final String[] protectedKeys;
    private boolean emui;

    public AesGcmAlgorithm(SecretKey sk, String[] protected_keys) {
        key = sk;
        protectedKeys = protected_keys;
        // Detected once per instance. Only encrypt's choice of format depends on it.
        emui = detectEmui();
    }

    /**
     * Encrypts given data with the AES-GCM algorithm using the storage key.
     *
     * @param data Data in bytes to be encrypted.
     * @return Base64 encoded encrypted data.
     */
    private String encryptBlock(byte[] data) throws CryptoException {
        data = AesGcm.encrypt(data, key, SUFFIX.getBytes());
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Reflection based EMUI version detector.
     *
     * @return Returns true if running on EMUI SystemVersion4,
     * false otherwise.
     */
    private boolean detectEmui() {
        String emui = "";
        try {
            Class deviceInfo = Class.forName("android.os.SystemProperties");
            Method getEmui = deviceInfo.getMethod("get", String.class);
            // If reflection fails, emui keeps its initial value and the method returns false.
            emui = (String) getEmui.invoke(null, "ro.build.version.emui");
        } catch (Exception ignored) {
            Log2.debug("STG:AesGcmAlgHelper", "Getting EMUI property via reflection error.");
        }
        return emui.startsWith("EmotionUI_4.");
    }

    /**
     * Decrypts given data with the AES-GCM algorithm using the storage key.
     *
     * @param data Base64 encoded data to be decrypted.
     * @return Decrypted data in bytes.
     */
    private byte[] decryptBlock(String data) throws CryptoException {
        byte[] decoded = Base64.decode(data, Base64.NO_WRAP);
        return AesGcm.decrypt(decoded, key, SUFFIX.getBytes());
    }

    /**
     * Encrypts given data in 2048-byte chunks with the AES-GCM algorithm using the storage key.
     * The output holds the chunk count followed by each encrypted chunk prefixed with its length.
     *
     * @param data Data in bytes to be encrypted.
     * @return "#" followed by the Base64 encoded chunked output.
     */
    private String encryptChunked(byte[] data) throws CryptoException {
        byte[] buf;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // number of 2048-byte chunks
        int total = (data.length % 2048) == 0 ? (data.length / 2048) : (data.length / 2048) + 1;

        //write total
        byte[] size = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).putInt(total).array();
        // Layout is a 4-byte big-endian chunk count, then for each chunk a 4-byte big-endian
        // length followed by its AES-GCM output.
        bos.write(size, 0, size.length);


        for (int i = 0; i < total; i++) {
            // chunk offsets
            int begin = i * 2048;
            // The last chunk takes the remainder. For example, 5000 bytes give total 3, with
            // chunks [0,2048), [2048,4096) and [4096,5000).
            int end = (i != total - 1) ? ((i + 1) * 2048) : data.length;

            //chunk data
            byte[] block = Arrays.copyOfRange(data, begin, end);

            //preform encryption
            byte[] encrypted_block = AesGcm.encrypt(block, key, SUFFIX.getBytes());
            size = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).putInt(encrypted_block.length).array();
            bos.write(size, 0, size.length);
            bos.write(encrypted_block, 0, encrypted_block.length);
        }

        buf = bos.toByteArray();
        // Base64 never produces "#", so this prefix cannot collide with single-block output.
        return "#" + Base64.encodeToString(buf, Base64.NO_WRAP);
    }

    /**
     * Decrypts chunked data produced by {@link #encryptChunked(byte[])}.
     *
     * @param input Base64 encoded chunked data, without the leading "#".
     * @return Decrypted data in bytes.
     */
    private byte[] decryptChunked(String input) throws CryptoException {
        byte[] decoded;
        byte[] dec;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // decrypt as several chunks
        decoded = Base64.decode(input, Base64.NO_WRAP);

        //get total
        int offset = 0;
        // Header width and byte order must match encryptChunked. Truncated input raises runtime
        // index or buffer exceptions, not CryptoException.
        int total = ByteBuffer.wrap(decoded, offset, Integer.SIZE / Byte.SIZE).getInt();
        offset += Integer.SIZE / Byte.SIZE;

        for (int i = 0; i < total; i++) {
            //get size of block
            int size = ByteBuffer.wrap(decoded, offset, Integer.SIZE / Byte.SIZE).getInt();
            offset += Integer.SIZE / Byte.SIZE;
            //get block
            byte[] encrypted_block = Arrays.copyOfRange(decoded, offset, offset + size);
            offset += size;
            //decrypt
            dec = AesGcm.decrypt(encrypted_block, key, SUFFIX.getBytes());
            bos.write(dec, 0, dec.length);
        }

        return bos.toByteArray();
    }

    @Override
    public synchronized String encrypt(String data) throws CryptoException {
        byte[] dataToEncrypt = SdkUtils.stringToUtf8(data);
        if (dataToEncrypt == null) {
            // Thrown unchecked, so callers catching only CryptoException do not handle it.
            throw new IllegalArgumentException("Data to encrypt are null.");
        }

        String retval;

        // on EMUI 4 data longer than 2048 bytes is encrypted in chunks
        if (dataToEncrypt.length > 2048 && emui) {
            retval = encryptChunked(dataToEncrypt);
        } else {
            retval = encryptBlock(dataToEncrypt);
        }

        return retval;
    }

    @Override
    public boolean isProtectedKey(String command) {
        if (protectedKeys == null) {
            return false;
        }

        for (String s : protectedKeys) {
            if (s.equals(command)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized String decrypt(String input) throws CryptoException {
        byte[] decrypted;

        try {
            // The format is chosen from the prefix, not from the emui flag, so either format
            // decrypts on any device.
            if (input.startsWith("#")) {
                decrypted = decryptChunked(input.substring(1));
            } else {
                decrypted = decryptBlock(input);
            }

            return new String(decrypted, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log2.error("STG:AesGcmAlgHelper", e);
            throw new CryptoException(-8884, "UTF-8 encoding not supported on device", e);
        }
    }
}
