package com.zallador.pininput;

import app.listener.ResultListener;
import com.zallador.idport.R;
import util.AttributeReader;
import util.DrawableTinter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import androidx.appcompat.content.res.AppCompatResources;

import com.zallador.core.BaseCompoundView;

/**
 * View which is used to enter PIN code - amount of entered characters are depicted by filled dots.
 * Visual elements are created programmatically therefore each call of method {@link #configure
 * (PinInputViewBuilder) configure} recreates whole view.
 */
public class PinInputView extends BaseCompoundView {
    private static final String TAG = PinInputView.class.getSimpleName();

    /** Amount of filled dots. */
    private int filledCount;
    /** Amount of digits which can be added to set (amount of visible dots).*/
    private int digits;
    /** Color which is used to "color" dots. */
    private int dotColor;
    /** Space between individual dots which are to be shown. */
    private int spacing;
    /** Duration in milliseconds of animation for filling/clearing dot.*/
    private int animDuration;
    /** Listener which is to be called once complete PIN code is entered. */
    private ResultListener completionListener;

    public PinInputView(Context context) {
        this(context, null);
    }

    /**
     * Manually re-draw of all dots - used after restoring from {@link Parcelable}.
     */
    private void refreshDots(){
        // Filled dots are redrawn without animation. Empty dots only need their tint reapplied,
        // since their image is already the empty one.
        for (int i = 0; i < digits; i++) {
            if (i < filledCount) {
                fillDot(i, false);
            } else {
                ImageSwitcher dot = (ImageSwitcher) super.getChildAt(i);
                if( dotColor != 0 ) {
                    applyDotTint(getContext(), (ImageView) dot.getCurrentView(), dotColor);
                }
            }
        }
    }

    /**
     * This method sets inAnimations and outAnimation for particular {@link ImageSwitcher}
     * indicator-dot.
     * @param index at this index of ImageSwitcher array new animation will be applied - must
     *              be less then {@link #digits}
     */
    private void setDotAnimations(int index) {
        ImageSwitcher dot = (ImageSwitcher) super.getChildAt(index);
        // Without this, the first image set on a freshly created dot would fade in as well.
        dot.setAnimateFirstView(false);

        //Only the last dot's in-animation notifies about completion
        final Animation out = new AlphaAnimation(1.0f, 0.0f);
        out.setDuration(animDuration);
        final Animation in = new AlphaAnimation(0.0f, 1.0f);
        in.setDuration(animDuration);

        dot.setInAnimation(in);
        dot.setOutAnimation(out);
        // Only the last dot gets a completion listener, so completion is reported once per full
        // PIN.
        if (index == digits - 1) {
            observeCompletion(dot);
        }
    }

    /**
     * (Re-)create particular amount of dots ({@link ImageSwitcher}) dependent on length
     * required
     */
    private void createDots(final Context context) {
        final ViewSwitcher.ViewFactory viewFactory = createViewFactory(context);
        for (int i = 0; i < digits; i++) {
            final ImageSwitcher dot = (ImageSwitcher) inflateAndAddView(context, R.layout.dot_layout);
            // setDotAnimations looks the dot up by child index, so it must run after the dot has
            // been added. Child index i matches only while the dots are the only children.
            setDotAnimations(i);
            // The first dot gets no left padding, so spacing appears only between dots.
            if (i != 0) {
                dot.setPadding(spacing, 0, 0, 0);
            }
            // The factory must be set before setImageDrawable, which draws on the switcher's
            // factory-made ImageViews. One factory is shared by all dots.
            dot.setFactory(viewFactory);

            if (i < filledCount) {
                dot.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_pin_full));
            } else {
                dot.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_pin_empty));
            }
            // A dotColor of 0 means no tint, and the drawable keeps its own color. The tint goes
            // on the current view, which is the one just switched in.
            if( dotColor != 0 ) {
                applyDotTint(context, (ImageView) dot.getCurrentView(), dotColor);
            }
        }
    }

    @Override
    protected void onViewsInflated() {
        if (digits == 0) {
            // in case all necessary values for inflating are not available - better wait with
            // inflating/creating rest of content
            return;
        }
        createDots(getContext());
    }

    /**
     * Configures (or re-configures (but view is recreated once {@link #configure
     * (PinInputViewBuilder)} is called))
     * size and color of dots as well as spaces between them.
     * @param builder {@link PinInputViewBuilder} instance of builder whose values should be set;
     *                                           a value of {@code 0} keeps the current value.
     */
    public void configure(PinInputViewBuilder builder) {
        // A builder value of 0 means "keep the current value", so no field can be reset to 0 this
        // way. PinInputViewBuilder has setters only for digits and dotColor, so spacing and
        // animDuration always keep their values here.
        digits = builder.digits == 0 ? digits : builder.digits;
        dotColor = builder.dotColor == 0 ? dotColor : builder.dotColor;
        spacing = builder.spacing == 0 ? spacing : builder.spacing;
        animDuration = builder.animDuration == 0 ? animDuration : builder.animDuration;
        filledCount = Math.min(filledCount, digits);

        // Old dots must go before createDots appends new ones. filledCount is kept, capped at
        // digits, so the first filledCount dots of the new set are drawn full.
        if (getChildCount() > 0) {
            removeAllViews();
        }
        createDots(getContext());
    }

    /**
     * Clears last filled dot together with animation.
     */
    public void removeDigit() {
        if (filledCount <= 0) {
            return;
        }
        // Decrementing first points the index at the last filled dot. For example, a count of 3
        // clears dot 2. The switch animates with the dot's current animations.
        filledCount--;
        ImageSwitcher dot = (ImageSwitcher) getChildAt(filledCount);
        dot.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_pin_empty));

        if( dotColor != 0 ) {
            applyDotTint(getContext(), (ImageView) dot.getCurrentView(), dotColor);
        }
    }

    /**
     * Fills (and animates) next dot indicator.
     * @throws IllegalArgumentException in case {@link #digits} length is equal to {@code 0}
     */
    public void addDigit() {
        // Dots exist only once digits is non-zero and they have been created.
        if (digits == 0 || getChildCount() == 0) {
            throw new IllegalArgumentException("PIN length must be greater than 0. PIN length = "
                    + digits);
        }
        // Calls after all dots are filled are ignored. The dot is filled before the count is
        // raised, so the zero-based index equals the old count.
        if (filledCount < digits) {
            fillDot(filledCount, true);
            filledCount++;
        }
    }

    /**
     * Fills particular dot at given (zero-indexed) position with colored circle.
     *
     * @param isAnimated dot indicator shall/shall not be animated
     */
    private void fillDot(int index, boolean isAnimated) {
        final ImageSwitcher dot = (ImageSwitcher) getChildAt(index);
        // A restored or non-animated fill swaps the image instantly. Because the last dot's
        // animations are removed here, its completion listener does not fire for this fill.
        if (!isAnimated) {
            dot.setInAnimation(null);
            dot.setOutAnimation(null);
        }
        dot.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_pin_full));
        if( dotColor != 0 ) {
            applyDotTint(getContext(), (ImageView) dot.getCurrentView(), dotColor);
        }
        if (!isAnimated) {
            // Fresh animations are created so later addDigit calls animate again. For the last dot
            // this also re-attaches the completion listener.
            setDotAnimations(index);
        }
    }

    /**
     * Applies final color to particular indicator's dot.
     * @param dotImage {@link ImageView} to which the tint is applied
     * @param tint color to be applied
     */
    private void applyDotTint(final Context context, final ImageView dotImage, int tint) {
        DrawableTinter.with(context).color(tint).drawable(dotImage.getDrawable()).build().into(dotImage);
    }

    /**
     * Clears all dots.
     */
    public void clearDots() {
        // The count resets first. Every dot then switches to empty with its fade animations.
        filledCount = 0;
        for (int i = 0; i < digits; i++) {
            ImageSwitcher dot = (ImageSwitcher) getChildAt(i);
            dot.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_pin_empty));

            if( dotColor != 0 ) {
                applyDotTint(getContext(), (ImageView) dot.getCurrentView(), dotColor);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        // animDuration is not saved, so it keeps the value read in the constructor.
        filledCount = savedState.filledCount;
        digits = savedState.digits;
        dotColor = savedState.dotColor;
        spacing = savedState.spacing;

        refreshDots();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState savedState = new SavedState(parcelable);
        savedState.filledCount = filledCount;
        savedState.digits = digits;
        savedState.dotColor = dotColor;
        savedState.spacing = spacing;
        return savedState;
    }

    /**
     * Shake (animate) whole {@link PinInputView}.
     *
     * @param listener optional {@link Animator.AnimatorListener} added to the animation
     */
    public void shake(Animator.AnimatorListener listener) {
        // Ten keyframes in pixels with shrinking amplitude, spread over 700 ms, give nine segments
        // of about 78 ms each. "translationX" is resolved to setTranslationX by name.
        ObjectAnimator animator = ObjectAnimator
                .ofFloat(this, "translationX", 0, 30, -30, 30, -30, 20, -20, 9, -9, 0)
                .setDuration(700);
        AnimatorSet animatorSet = new AnimatorSet();
        if( listener != null ) {
            animatorSet.addListener(listener);
        }
        animatorSet.play(animator);
        animatorSet.start();
    }

    public PinInputView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinInputView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Spacing and animation duration fall back to resource defaults. digits may stay 0, which
        // postpones dot creation.
        digits = AttributeReader.getInt(context, attrs, R.styleable.PinInputView, R.styleable.PinInputView_digits);
        dotColor = AttributeReader.getColor(context, attrs, R.styleable.PinInputView, R.styleable.PinInputView_pinDotColor);
        spacing = AttributeReader.getDimensionPixelSize(context, attrs, R.styleable.PinInputView, R.styleable.PinInputView_spacingBetweenDots, R.dimen.pin_input_pin_switcher_margin_horizontal);
        animDuration = AttributeReader.getIntOrDefault(context, attrs, R.styleable.PinInputView, R.styleable.PinInputView_animDuration, getResources().getInteger(R.integer.pin_input_pin_switcher_anim_duration));
    }

    /**
     * Creates {@link android.widget.ViewSwitcher.ViewFactory} required for creating
     * {@link ImageSwitcher} - this View is used for animating exchange of various drawables by using
     * a couple of {@link AlphaAnimation}s
     */
    private ViewSwitcher.ViewFactory createViewFactory(final Context context) {
        return new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return new ImageView(context);
            }
        };
    }

    /**
     * By setting {@link Animation.AnimationListener} to inAnimation method from {@link ImageSwitcher}
     * it checks whether required amount is fulfilled and {@link #completionListener} is notified.
     */
    private void observeCompletion(final ImageSwitcher dot) {
        // The in-animation must already be set, so this is called only after setInAnimation.
        dot.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This runs after the fade-in ends, by which time addDigit has already raised
                // filledCount. Here filledCount equals digits when the last dot completes.
                if (filledCount >= digits) {
                    if (completionListener != null) {
                        completionListener.onComplete();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Sets listener which is notified once all dots are filled.
     * @return this view
     */
    public PinInputView setCompletionListener(ResultListener listener) {
        completionListener = listener;
        return this;
    }

    /**
     * Builder holding parameters used for customisation of {@link PinInputView}.
     */
    public static final class PinInputViewBuilder {
        /** Required length of PIN code. */
        private int digits = 0;
        /** Color which shall be applied to dots. */
        private int dotColor = 0;
        /** Space between individual (PIN) digits. */
        private int spacing = 0;
        /** Animation length in milliseconds for each dot animation */
        private int animDuration = 0;

        /**
         * Sets length of PIN code.
         * @param digits length (of PIN code) which shall be used for creation of balls (indicators).
         * @return {@link PinInputViewBuilder} it self (pattern builder).
         */
        public final PinInputViewBuilder setDigits(int digits) {
            this.digits = digits;
            return this;
        }

        /**
         * Sets color of balls (indicators).
         * @param dotColor of dots to apply.
         * @return {@link PinInputViewBuilder} it self (pattern builder).
         */
        public final PinInputViewBuilder setDotColor(int dotColor) {
            this.dotColor = dotColor;
            return this;
        }
    }

    /**
     * Required for {@link PinInputView} to persist its state.
     */
    private static class SavedState extends BaseSavedState {
        private int filledCount;
        private int digits;
        private int dotColor;
        private int spacing;

        private SavedState(Parcelable p) {
            super(p);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // The write order must match the read order in the Parcel constructor.
            out.writeInt(filledCount);
            out.writeInt(digits);
            out.writeInt(dotColor);
            out.writeInt(spacing);
        }

        private SavedState(Parcel in) {
            super(in);
            filledCount = in.readInt();
            digits = in.readInt();
            dotColor = in.readInt();
            spacing = in.readInt();
        }

        /**
         * A CREATOR field is needed by the platform to rebuild this state from a Parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
