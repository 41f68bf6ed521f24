package com.zallador.sensitiveuserinputview;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * {@link CharSequence} backed by a {@code char[]} whose content can be wiped from memory. Unlike
 * {@link String}, whose data cannot be overwritten, the encapsulated char[] can be cleared once it is
 * no longer needed. This class can also be parcelled.
 */
public class SecureString implements CharSequence, Parcelable {
    private char[] chars;

    /**
     * Creates new empty {@link SecureString}.
     */
    public SecureString() {
        this(0);
    }

    /**
     * Creates only empty {@link SecureString} of given size.
     * @param length size of {@link SecureString} to create
     * @throws IllegalArgumentException in case {@code length < 0}
     */
    public SecureString(final int length) {
        // A length of 0 is allowed and yields an empty instance.
        if (length < 0) {
            throw new IllegalArgumentException("Length must be a positive value!");
        }

        this.chars = new char[length];
    }

    /**
     * Creates {@link SecureString} from {@code char[]}
     *
     * @param value to be used
     * @throws IllegalArgumentException in case {@code value == null}
     */
    public SecureString(final char[] value) {
        if (value == null) {
            throw new IllegalArgumentException("Value must not be null!");
        }
        // The caller's array is kept, not copied. Later changes by the caller show here, and
        // clear() also wipes the caller's array.
        this.chars = value;
    }

    /**
     * Creates {@link SecureString} based on existing (internal) one by choosing particular sub-sequence
     * ({@code char[]} from {@code fromIndex} to {@code toIndex}).
     * @param value from which new {@link SecureString} is chosen
     * @param fromIndex index (inclusive) from which substring of {@code value} is taken
     * @param toIndex index (exclusive) until which substring of {@code value} is taken
     */
    private SecureString(final char[] value, final int fromIndex, final int toIndex) {
        if (value == null) {
            throw new IllegalArgumentException("Value must not be null!");
        }

        // A reversed range gives a negative array size, and an out-of-range index makes arraycopy
        // throw. The copy is independent of the source.
        this.chars = new char[toIndex - fromIndex];
        System.arraycopy(value, fromIndex, this.chars, 0, this.chars.length);
    }

    /**
     * Parcel containing char[] to {@link SecureString}.
     * @param in parcel of chars to be used as source of {@link SecureString}.
     */
    private SecureString(Parcel in) {
        this.chars = in.createCharArray();
    }

    @Override
    public SecureString clone() {
        // This is a deep copy, so clearing one instance leaves the other intact.
        return new SecureString(this.toCharArray());
    }

    @Override
    public char charAt(int index) {
        return chars[index];
    }

    /**
     * Clears {@link SecureString}'s content by overwriting every character with {@code '\0'}.
     */
    public void clear() {
        // The length is unchanged. For example, three characters become three '\0' characters.
        Arrays.fill(chars, (char) 0x0);
    }

    @Override
    public SecureString subSequence(int start, int end) {
        return new SecureString(this.chars, start, end);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Throwing keeps the content out of String objects, which cannot be wiped. Anything that
        // calls toString, such as string concatenation, gets this exception.
        throw new UnsupportedOperationException("This method is not supported.");
    }

    /**
     * Creates copy of internal {@code char[]}.
     * @return copy of internal {@code char[]}.
     */
    public char[] toCharArray() {
        return Arrays.copyOf(this.chars, this.chars.length);
    }

    /**
     * Encode {@link SecureString} according to given {@link Charset}.
     * @param charset {@link Charset} according to which {@link SecureString} will be encoded.
     * @return copied {@code byte[]} according to {@link Charset}
     * @throws IllegalArgumentException in case {@code charset == null}
     */
    public byte[] encode(final Charset charset) {
        if (charset == null) {
            throw new IllegalArgumentException("Charset must not be null!");
        }

        CharBuffer charBuffer = CharBuffer.wrap(this.chars);
        ByteBuffer byteBuffer = charset.encode(charBuffer);
        //Copy only the encoded bytes - the backing array may be larger
        byte[] result = Arrays.copyOfRange(byteBuffer.array(), byteBuffer.position(), byteBuffer.limit());
        Arrays.fill(byteBuffer.array(), (byte) 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SecureString that = (SecureString) o;

        // Equality compares content, so two cleared instances of the same length are equal.
        return Arrays.equals(chars, that.chars);
    }

    @Override
    public int hashCode() {
        // The hash follows the mutable content, so an instance must not change while it is a key
        // in a hash-based collection.
        return Arrays.hashCode(chars);
    }

    @Override
    public int length() {
        return chars.length;
    }

    /**
     * Appends single character to this {@link SecureString} instance. Consequently {@link SecureString} is recreated.
     */
    public void append(final char c) {
        final int size = this.length();
        // The content is copied into a larger array, the old array is zeroed, and the new one is
        // swapped in. For example, length 3 becomes 4 with c at index 3.
        char[] result = java.util.Arrays.copyOf(this.chars, size + 1);
        this.clear();
        this.chars = result;
        this.chars[size] = c;
    }

    /**
     * Removes/deletes last character of this instance. Consequently {@link SecureString} is recreated.
     */
    public void deleteLast() {
        final int size = this.length();
        // Deleting from an empty instance does nothing.
        if (size > 0) {
            char[] result = java.util.Arrays.copyOfRange(this.chars, 0, size - 1);
            this.clear();
            this.chars = result;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeCharArray(this.chars);
    }

    public static final Creator<SecureString> CREATOR = new Creator<SecureString>() {
        @Override
        public SecureString createFromParcel(Parcel in) {
            return new SecureString(in);
        }

        @Override
        public SecureString[] newArray(int size) {
            return new SecureString[size];
        }
    };
}
