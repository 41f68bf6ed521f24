package util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.Nullable;
import androidx.annotation.StyleableRes;
import androidx.core.content.ContextCompat;

import java.util.function.Function;

/**
 * Reads one attribute of a custom view's styleable from its XML attributes. An attribute that is
 * not set gives 0 (a float gives 1, i.e. no dimming), or the default it names.
 */
public final class AttributeReader {

    private AttributeReader() {
    }

    public static int getInt(Context context, @Nullable AttributeSet attrs, int[] styleable, @StyleableRes int index) {
        return read(context, attrs, styleable, a -> a.getInt(index, 0));
    }

    public static int getInteger(Context context, @Nullable AttributeSet attrs, int[] styleable, @StyleableRes int index) {
        return read(context, attrs, styleable, a -> a.getInteger(index, 0));
    }

    /** The integer set, or {@code defaultValue}. */
    public static int getIntOrDefault(Context context, @Nullable AttributeSet attrs, int[] styleable,
                                      @StyleableRes int index, int defaultValue) {
        return read(context, attrs, styleable, a -> a.getInt(index, defaultValue));
    }

    /** The colour set, or 0 (unset). */
    public static int getColor(Context context, @Nullable AttributeSet attrs, int[] styleable, @StyleableRes int index) {
        return read(context, attrs, styleable, a -> a.getColor(index, 0));
    }

    /** The colour set, or the colour resource {@code defaultColorRes}. */
    public static int getColorOrDefault(Context context, @Nullable AttributeSet attrs, int[] styleable,
                                        @StyleableRes int index, @ColorRes int defaultColorRes) {
        return read(context, attrs, styleable,
                a -> a.getColor(index, ContextCompat.getColor(context, defaultColorRes)));
    }

    /** The fraction set, or 1 (fully opaque when read as an alpha). */
    public static float getFloat(Context context, @Nullable AttributeSet attrs, int[] styleable, @StyleableRes int index) {
        return read(context, attrs, styleable, a -> a.getFloat(index, 1f));
    }

    /** The dimension set in pixels, or the dimension resource {@code defaultDimenRes}. */
    public static int getDimensionPixelSize(Context context, @Nullable AttributeSet attrs, int[] styleable,
                                            @StyleableRes int index, @DimenRes int defaultDimenRes) {
        return read(context, attrs, styleable,
                a -> a.getDimensionPixelSize(index, context.getResources().getDimensionPixelSize(defaultDimenRes)));
    }

    /** Reads one value of the styleable's attributes and recycles them. */
    public static <T> T read(Context context, @Nullable AttributeSet attrs, int[] styleable, Function<TypedArray, T> reader) {
        TypedArray a = context.obtainStyledAttributes(attrs, styleable);
        try {
            return reader.apply(a);
        } finally {
            a.recycle();
        }
    }
}
