package util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Tints a drawable with one colour and applies it to an ImageView:
 * {@code ImageTint.with(context).color(c).drawable(d).build().applyTo(imageView)}.
 * The drawable is mutated first, so other users of the same resource keep their colour.
 */
public final class ImageTint {

    private final Drawable drawable;

    private ImageTint(Drawable drawable) {
        this.drawable = drawable;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** Shows the tinted drawable in {@code view}; a null drawable leaves the view as it is. */
    public void applyTo(ImageView view) {
        if (drawable != null) {
            view.setImageDrawable(drawable);
        }
    }

    public static final class Builder {
        private final Context context;
        private int color;
        private Drawable drawable;

        Builder(Context context) {
            this.context = context;
        }

        public Builder color(@ColorInt int color) {
            this.color = color;
            return this;
        }

        public Builder drawable(Drawable drawable) {
            this.drawable = drawable;
            return this;
        }

        public ImageTint build() {
            if (drawable == null) {
                return new ImageTint(null);
            }
            Drawable tinted = DrawableCompat.wrap(drawable.mutate());
            DrawableCompat.setTint(tinted, color);
            return new ImageTint(tinted);
        }
    }
}
