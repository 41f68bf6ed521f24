package app.security2;

import java.nio.ByteBuffer;
import java.util.Arrays;

import app.core.CmsdkCore;
import app.input2.InputBuffers;
import storage.SettingsStorage;

/**
 * Holds the threat flags reported by the SDK together with the status bits
 * derived from them, and persists the flags on every refresh.
 */
public class ThreatFlags {

    /**
     * Describes which derived status bits are maintained for this application.
     */
    public static class Config {
        /** Whether the root status bit is maintained. */
        private final boolean rootCheckEnabled;
        /** Whether the inherence lock status bit is maintained. */
        private final boolean lockEnabled;

        private Config(boolean rootCheckEnabled, boolean lockEnabled) {
            this.rootCheckEnabled = rootCheckEnabled;
            this.lockEnabled = lockEnabled;
        }

        /** Configuration for an ordinary application; only the root status is maintained. */
        public static Config standard() {
            return new Config(true, false);
        }

        /** Configuration for the strict application; root and lock statuses are maintained. */
        public static Config strict() {
            return new Config(true, true);
        }
    }

    /**
     * All the threats the SDK is able to report.
     * <p>
     * Each value describes a flag position (byte and bit index) inside the
     * threat flag array.
     */
    public enum Threat {
        //Talsec
        Root(5, 0),
        Debug(5, 1),
        Emulator(5, 2),
        OfficialStore(5, 3),
        UnknownSources(5, 4),
        ApkSignature(5, 5),
        Hooks(5, 6),
        HwAks(5, 7),
        //Device lock status
        DeviceLock(4, 0),
        DeviceLockChange(4, 1);

        /**
         * Refresh overwrites only bytes 5 and 4 from the native buffer, so every threat position
         * here must stay within those two bytes.
         */
        final int byteIndex;
        final int bitIndex;

        Threat(int byteIndex, int bitIndex) {
            this.byteIndex = byteIndex;
            this.bitIndex = bitIndex;
        }
    }

    /** Source of fresh values of the native talsec threat flags. */
    interface FlagSource {
        ByteBuffer getFlags();
    }

    /** Status bits maintained for this application, see {@link Config}. */
    private final Config config;
    /** Current values of the threat flags. */
    private final byte[] flagBytes;
    /** Source of the native talsec threat flags. */
    private final FlagSource flagSource;
    /** Storage used to persist the threat flags. */
    private final SettingsStorage storage;

    public ThreatFlags(Config config, byte[] threatFlags) {
        this(config, threatFlags, InputBuffers::getBuffer, CmsdkCore.getSecureStore());
    }

    /** Constructor with explicit dependencies. */
    ThreatFlags(Config config, byte[] threatFlags, FlagSource flagSource, SettingsStorage storage) {
        this.config = config;
        // The array is copied so refreshes never change the caller's array. It needs at least 8
        // bytes, because positions up to byte 7 are read and written.
        this.flagBytes = Arrays.copyOf(threatFlags, threatFlags.length);
        this.flagSource = flagSource;
        this.storage = storage;
    }

    /**
     * Fetches the latest threat flags from the native talsec library,
     * updates the derived root status and persists the flags.
     */
    private void refreshFlags() {
        ByteBuffer byteBuffer = flagSource.getFlags();
        // Exactly two bytes are expected. The absolute get calls below need no rewinding and leave
        // the buffer position unchanged.
        if (byteBuffer == null || byteBuffer.limit() != 2 || byteBuffer.capacity() != 2) {
            throw new IllegalStateException("Talsec is not running.");
        }

        // The byte order is crossed: native byte 0 holds the Talsec threats and goes to byte 5,
        // and native byte 1 holds the device lock status and goes to byte 4.
        flagBytes[5] = byteBuffer.get(0);
        flagBytes[4] = byteBuffer.get(1);

        //Synchronize the root status with the root threat bit
        updateRootStatus(isBitSet(Threat.Root.byteIndex, Threat.Root.bitIndex));

        // This is persisted after the root bit is derived, so the stored copy already has byte 7
        // updated. Changes made by setLockType are stored only by the next refresh.
        storage.setThreatFlags(flagBytes);
    }

    /** Sets bit 0 of byte 7 to the given root status if the root check is enabled. */
    private void updateRootStatus(boolean rooted) {
        // When the root check is disabled, bit 0 of byte 7 keeps whatever value the initial array
        // had.
        if (config.rootCheckEnabled) {
            updateBit(7, 0, rooted);
        }
    }

    /**
     * Returns a deep copy of the current threat flag array.
     */
    public byte[] getFlagBytes() {
        // Every call refreshes, so it throws IllegalStateException when the native flags are
        // unavailable and writes to storage each time.
        refreshFlags();
        return Arrays.copyOf(flagBytes, flagBytes.length);
    }

    /** Returns the talsec status byte based on the status bits. */
    public byte[] getStatus() {
        refreshFlags();
        // The returned value is always 0 to 3, since only the two low bits of byte 7 are kept.
        return (new byte[]{getLevel()});
    }

    /** Returns the talsec status level based on the status bits. */
    private byte getLevel() {
        //Bit 0 of byte 7 is the root status,
        //Bit 1 of byte 7 is the inherence lock status.
        return (byte) (flagBytes[7] & 0b11);
    }

    /**
     * Sets the bit at the given position to the given value.
     */
    private void updateBit(int byteIndex, int bitIndex, boolean value) {
        if (value) {
            setBit(byteIndex, bitIndex);
        } else {
            clearBit(byteIndex, bitIndex);
        }
    }

    /**
     * Returns {@code true} if and only if bit {@code bitIndex} is set
     * in the byte {@code byteIndex}.
     */
    private boolean isBitSet(int byteIndex, int bitIndex) {
        //e.g. bitIndex = 6, bitMask = 0b01000000
        final int bitMask = 1 << bitIndex;
        // This compares against the mask rather than zero, which stays correct for bit 7: byte
        // 0x80 widens to 0xFFFFFF80, and 0xFFFFFF80 & 0x80 equals the mask 0x80.
        return (bitMask == (flagBytes[byteIndex] & bitMask));
    }

    /** Sets bit {@code bitIndex} in the byte {@code byteIndex} to 1. */
    private void setBit(int byteIndex, int bitIndex) {
        //e.g. bitIndex = 6, bitMask = 0b01000000
        final byte bitMask = (byte) (1 << bitIndex);
        // For bit 7 the mask is (byte) 0x80 = -128, and the OR still sets only that bit.
        flagBytes[byteIndex] = (byte) (flagBytes[byteIndex] | bitMask);
    }

    /** Sets bit {@code bitIndex} in the byte {@code byteIndex} to 0. */
    private void clearBit(int byteIndex, int bitIndex) {
        //e.g. bitIndex = 6, bitMask = 0b01000000
        final byte bitMask = (byte) (1 << bitIndex);
        // The inverted mask clears only the chosen bit. For example, bitIndex 6 gives ~0x40 =
        // 0b10111111.
        flagBytes[byteIndex] = (byte) (flagBytes[byteIndex] & ~bitMask);
    }


    /** Records the device lock type in byte 6: bit 0 for biometric locks, bit 1 for no PIN.
     * If lock checks are enabled, bit 1 of byte 7 tells whether the method is inherence based.
     * @param authenticationMethod Authentication method that is currently set on this device.
     */
    public void setLockType(AuthenticationMethod authenticationMethod) {
        // A null method throws NullPointerException here, before any bit is changed.
        switch (authenticationMethod) {
            case FINGERPRINT:
            case FACE:
            case BIOMETRICS:
                updateBit(6, 0, true);
                updateBit(6, 1, false);
                // Bit 2 of byte 6 is cleared in every branch.
                updateBit(6, 2, false);
                break;
            case NO_PIN:
                updateBit(6, 0, false);
                updateBit(6, 1, true);
                updateBit(6, 2, false);
                break;
            default:
                updateBit(6, 0, false);
                updateBit(6, 1, false);
                updateBit(6, 2, false);
                break;
        }
        // When lock checks are disabled, bit 1 of byte 7 is left unchanged, yet getLevel still
        // reports it.
        if (config.lockEnabled) {
            updateBit(7, 1, authenticationMethod.isInherence());
        }
    }
}
