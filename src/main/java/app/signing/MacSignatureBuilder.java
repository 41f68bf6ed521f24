/*
 * Signs a payload with a caller-supplied Mac instead of the parent's OCRA path, reusing the
 * parent's device ID and time tag to build the input.
 */
package app.signing;

import app.security2.SdkUtils;

import javax.crypto.Mac;

import app.crypto2.AlgorithmUtils;

public class MacSignatureBuilder extends SignatureBuilder {

    private final Mac mac;

    public MacSignatureBuilder(String deviceId, Mac keyHash2) {
        super(deviceId);

        this.mac = keyHash2;
    }

    private byte[] buildMacInput(byte[] payload, long timestamp) {
        String tagFromTimestamp = buildTag(timestamp);

        return AlgorithmUtils.buildMessage(getDeviceId(), null,
                (payload == null) ? "" : SdkUtils.bytesToHex(payload), null, null, tagFromTimestamp);
    }

    public byte[] signMac(byte[] payload, long timestamp) {
        return finalizeMac(buildMacInput(payload, timestamp));
    }

    private byte[] finalizeMac(byte[] data) {
        // The Mac must already be initialised; doFinal also resets it, so the same instance can
        // sign again.
        return mac.doFinal(data);
    }
}
