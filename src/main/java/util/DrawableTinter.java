package util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Tints a drawable with one colour and shows it in an ImageView:
 * {@code DrawableTinter.with(context).color(c).drawable(d).build().into(imageView)}.
 * The drawable is mutated first, so other users of the same resource keep their colour.
 */
public final class DrawableTinter {

    private final Drawable drawable;

    private DrawableTinter(Drawable drawable) {
        this.drawable = drawable;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** Shows the tinted drawable in {@code view}; a null drawable leaves the view as it is. */
    public void into(ImageView view) {
        if (drawable != null) {
            view.setImageDrawable(drawable);
        }
    }

    public Drawable get() {
        return drawable;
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

        public DrawableTinter build() {
            if (drawable == null) {
                return new DrawableTinter(null);
            }
            Drawable tinted = DrawableCompat.wrap(drawable.mutate());
            DrawableCompat.setTint(tinted, color);
            return new DrawableTinter(tinted);
        }
    }
}
