/*
 * Converts between bytes and text. Base64Coder.create returns an implementation that uses Android
 * Base64 without line breaks.
 */
package app.secure;

import android.util.Base64;

public interface ByteCodec {
    String encode(byte[] data);

    byte[] decode(String data);

    public static class Base64Coder {
        public static ByteCodec create() {
            return new Base64Impl();
        }

        private static class Base64Impl implements ByteCodec {
            private Base64Impl() {
            }

            @Override
            public String encode(byte[] data) {
                // NO_WRAP keeps the output on one line, so it fits a single preference string.
                return Base64.encodeToString(data, Base64.DEFAULT | Base64.NO_WRAP);
            }

            @Override
            public byte[] decode(String data) {
                return Base64.decode(data, Base64.DEFAULT | Base64.NO_WRAP);
            }
        }
    }
}
