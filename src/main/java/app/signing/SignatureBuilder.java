/*
 * Produces a signature by feeding the device ID, a secret key, the hex-encoded transaction ID and
 * payload, and a timestamp-derived tag into AlgorithmUtils.computeOcra. sign is the public entry
 * point. getDeviceId and buildTag are package-visible so that MacSignatureBuilder can build its
 * own input the same way.
 */
package app.signing;

import app.security2.SdkUtils;

import javax.crypto.SecretKey;

import app.crypto.CryptoException;
import app.crypto2.AlgorithmUtils;

public class SignatureBuilder {
    private final String deviceId;

    public SignatureBuilder(String deviceId) {
        this.deviceId = deviceId;
    }

    private byte[] computeSignature(SecretKey privateKey, byte[] payload, byte[] transactionId,
                                    long timestamp) throws CryptoException {
        String tagFromTimestamp = buildTag(timestamp);
        // A null transaction ID or payload is passed as an empty string, not rejected.
        return AlgorithmUtils.computeOcra(deviceId, privateKey, null,
                (transactionId == null) ? "" : SdkUtils.bytesToHex(transactionId),
                (payload == null) ? "" : SdkUtils.bytesToHex(payload), null, tagFromTimestamp);
    }

    String getDeviceId() {
        return deviceId;
    }

    String buildTag(long timestamp) {
        return AlgorithmUtils.timeCounterHex(timestamp, deviceId);
    }

    public byte[] sign(SecretKey privateKey, byte[] payload, byte[] transactionId,
                       long timestamp) throws CryptoException {
        return computeSignature(privateKey, payload, transactionId, timestamp);
    }
}
