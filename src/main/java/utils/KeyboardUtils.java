package utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.StyleableRes;

import com.zallador.idport.R;

import util.AttributeReader;

/**
 * Helpers of the CustomKeyboard: its styleable attributes (an attribute that is not set gives -1,
 * which the keyboard reads as "keep the layout's value") and its key backgrounds.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    public static int getDimension(Context context, AttributeSet attrs, @StyleableRes int index) {
        return AttributeReader.read(context, attrs, R.styleable.CustomKeyboard, a -> a.getDimensionPixelSize(index, -1));
    }

    public static int getColor(Context context, AttributeSet attrs, @StyleableRes int index) {
        return AttributeReader.read(context, attrs, R.styleable.CustomKeyboard, a -> a.getColor(index, -1));
    }

    public static boolean getBoolean(Context context, AttributeSet attrs, @StyleableRes int index) {
        return AttributeReader.read(context, attrs, R.styleable.CustomKeyboard, a -> a.getBoolean(index, false));
    }

    @Nullable
    public static Drawable getDrawable(Context context, AttributeSet attrs, @StyleableRes int index) {
        return AttributeReader.read(context, attrs, R.styleable.CustomKeyboard, a -> a.getDrawable(index));
    }

    /** Shows {@code pressed} while the key is pressed and {@code normal} otherwise. */
    public static StateListDrawable createStateListDrawable(Drawable pressed, Drawable normal) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{}, normal);
        return states;
    }

    /** A ripple of {@code rippleColor} over no content, bounded by a mask of {@code maskColor}. */
    public static RippleDrawable createRippleDrawable(@ColorInt int rippleColor, @ColorInt int maskColor) {
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), null, new ColorDrawable(maskColor));
    }
}
