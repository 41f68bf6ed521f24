/*
 * Shows a row of PIN slots, one inflated child per digit, each holding a text view with the
 * entered character, a dot image and a line image. addDigit, deleteDigit, clearAll and setupInput
 * move the shared enteredCount and animate the slots, and the line of the slot at index
 * enteredCount pulses as a cursor. showPinText and showPinDots switch the filled slots between
 * visible characters and dots. The characters live only in the slot text views, so getPin reads
 * them back from there, and saved instance state replays them through setupInput. The cursor and
 * digit-entry animation sets carry an end listener that settles alphas and, once every slot is
 * filled after addDigit, hands the PIN to the listener as a SecureString.
 */
package com.zallador.sensitiveuserinputview;

import util.AttributeReader;
import util.DrawableTinter;

import app.input.SecureInputListener;

import com.zallador.idport.R;
import app.resource.ViewIds;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallador.core.BaseCompoundView;

/**
 * The code treats child index i as digit slot i, so the order in which addDigitViews inflates the
 * slots is the order of the PIN.
 */
public class SensitiveUserInputView extends BaseCompoundView
{
    private static final String TAG = SensitiveUserInputView.class.getSimpleName();

    /**
     * Display mode values, also stored in SavedState and accepted by setupInput; most display
     * paths treat any value other than MODE_TEXT like dots.
     */
    private static final int MODE_TEXT = 4;
    private static final int MODE_DOT = 5;
    
    /**
     * Animation listeners read this field when they fire, not when they are built, so a mode
     * switch during a running reveal changes what the listener makes visible.
     */
    private int displayMode = MODE_DOT;

    /**
     * Set by addDigit and cleared by the end listener just before submitting, so one completed
     * entry produces one submission until another digit is added.
     */
    private boolean callbackPending;
    /**
     * All colour fields use 0 as "not set": tinting is skipped for them, so a colour whose int
     * value is 0 cannot be applied.
     */
    private int textColor;
    private int remainingColor;
    /**
     * Alpha given to line images of slots past the cursor, and the target alpha for lines faded
     * out by clearAll.
     */
    private float remainingAlpha;
    /**
     * Number of digit slots; 0 when the view is built without attributes, in which case addDigit
     * throws until a length is set and refresh() rebuilds the children.
     */
    private int pinLength;
    /**
     * Count of filled slots, from 0 to pinLength; it is also the index of the slot whose line
     * pulses as the cursor.
     */
    private int enteredCount;
    private int focusColor;
    /**
     * Current cursor pulse or digit-entry set; cancelAnimations ends it, which also runs its end
     * listener.
     */
    private AnimatorSet inputAnimator;
    private int dotColor;
    /**
     * Set built by showPinText or showPinDots; it is ended only by the next mode switch, not by
     * cancelAnimations.
     */
    private AnimatorSet feedbackViewInAnimator;
    /**
     * Fade set started by clearAll; it has no end listener of its own.
     */
    private AnimatorSet pinClearAnimator;
    private SecureInputListener listener;
    
    public SensitiveUserInputView(Context context)
    {
        this(context, null, 0);
    }

    public SensitiveUserInputView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SensitiveUserInputView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        // Without attributes nothing is read and no slots are inflated, leaving pinLength at 0.
        super(context, attrs, defStyleAttr);

        if ( attrs == null )
        {
            return;
        }

        int[] styleAttributes = R.styleable.SensitiveUserInputView;

        // Attributes are read before addDigitViews because the slot count comes from the digits
        // attribute.
        pinLength = AttributeReader.getInteger(context, attrs, styleAttributes, R.styleable.SensitiveUserInputView_digits);
        focusColor = AttributeReader.getColorOrDefault(context, attrs, styleAttributes, R.styleable.SensitiveUserInputView_pinFocusColor, android.R.color.white);
        dotColor = AttributeReader.getColor(context, attrs, styleAttributes, R.styleable.SensitiveUserInputView_pinDotColor);
        textColor = AttributeReader.getColor(context, attrs, styleAttributes, R.styleable.SensitiveUserInputView_pinTextColor);
        remainingColor = AttributeReader.getColor(context, attrs, styleAttributes, R.styleable.SensitiveUserInputView_remainingDigitsColor);
        remainingAlpha = AttributeReader.getFloat(context, attrs, styleAttributes, R.styleable.SensitiveUserInputView_remainingDigitsAlpha);

        addDigitViews(context);
    }

    /**
     * Requires enteredCount to be below the child count: at a full PIN getChildAt returns null and
     * the lookup fails, so callers check enteredCount < pinLength first (clearAll resets the count
     * to 0 beforehand).
     */
    private void startCursorPulse()
    {
        cancelAnimations();
        inputAnimator = createPulseAnimator((ImageView) getChildAt(enteredCount).findViewById(ViewIds.imgPinInput));
    }

    /**
     * Undoes one digit: pinInput is the line of the slot that was the cursor (null when the
     * deleted digit was the last slot), and the other three views belong to the slot being
     * emptied, which becomes the new cursor.
     */
    private void resetDigitViews(ImageView pinInput, TextView pinText, ImageView pinLineView, ImageView pinDot)
    {
        if ( pinInput == null )
        {
            clearDigitViewAnimations(pinText, pinLineView, pinDot);
        }
        else
        {
            clearDigitAnimations(pinInput, pinText, pinLineView, pinDot);

            // Set alpha so next pin appears dim
            pinInput.setAlpha(remainingAlpha);
            // The old cursor slot is dimmed and, when a remaining colour is set, tinted like the
            // other empty slots.
            if ( remainingColor != 0 )
            {
                loadTintedImage(getContext(), pinInput, remainingColor);
            }
        }

        // A space keeps a one-character text in the slot, and both views are hidden so nothing of
        // the deleted digit remains visible.
        setDigitText(' ', pinText);
        pinText.setVisibility(View.INVISIBLE);
        pinDot.setVisibility(View.INVISIBLE);

        // Set focused pin line view
        inputAnimator = createPulseAnimator(pinLineView);
    }

    /**
     * Only a change of slot count rebuilds; in that case the entered digits are discarded along
     * with the old children.
     */
    private void rebuildChildren(Context context)
    {
        if ( getChildCount() == pinLength )
        {
            return;
        }

        enteredCount = 0;
        if ( getChildCount() > 0 )
        {
            removeAllViews();
        }

        addDigitViews(context);
    }

    /**
     * Recolours every slot from the fields, skipping the whole loop when no colour is set.
     */
    private void refreshDigitColors()
    {
        boolean noFocusColor = focusColor == 0;
        boolean noTextColor = textColor == 0;
        boolean noDotColor = dotColor == 0;
        boolean noRemainingColor = remainingColor == 0;
        
        if ( noFocusColor && noTextColor && noRemainingColor && noDotColor )
        {
            return;
        }

        int childCount = getChildCount();
        Context context = getContext();

        for ( int index = 0; index < childCount; index++ )
        {
            View childView = getChildAt(index);
            ImageView pinLineView = (ImageView) childView.findViewById(ViewIds.imgPinInput);

            // Slots after the cursor slot are treated as remaining; with pinLength 4 and
            // enteredCount 1, slots 2 and 3 get the remaining tint (or focus tint as fallback) and
            // remainingAlpha, while slots 0 and 1 get the focus tint.
            if ( index > enteredCount )
            {
                if ( !noRemainingColor )
                {
                    loadTintedImage(context, pinLineView, remainingColor);
                }
                else if ( !noFocusColor )
                {
                    loadTintedImage(context, pinLineView, focusColor);
                }
                pinLineView.setAlpha(remainingAlpha);
            }
            else if ( !noFocusColor )
            {
                loadTintedImage(context, pinLineView, focusColor);
            }

            if ( !noTextColor )
            {
                TextView pinText = (TextView) childView.findViewById(ViewIds.txtPinInput);
                pinText.setTextColor(textColor);
            }

            if ( !noDotColor )
            {
                ImageView pinDot = (ImageView) childView.findViewById(ViewIds.imgPinDot);
                loadTintedImage(context, pinDot, dotColor);
            }
        }
    }

    /**
     * Passes the view's current drawable and the colour to DrawableTinter and puts the built
     * result back into the same view.
     */
    private void loadTintedImage(Context context, ImageView pinLineView, int drawableColor)
    {
        DrawableTinter.with(context)
                .color(drawableColor)
                .drawable(pinLineView.getDrawable())
                .build()
                .into(pinLineView);
    }

    /**
     * The five alpha keyframes are spread evenly over 500 ms, so the line stays at 1 for about 125
     * ms, drops to 0.5 by 250 ms and holds; REVERSE with INFINITE makes it swing back and forth
     * without end.
     */
    private AnimatorSet createPulseAnimator(ImageView target)
    {
        ValueAnimator secondCursor = ObjectAnimator.ofFloat(target, View.ALPHA, 1, 1, 0.5f, 0.5f, 0.5f).setDuration(500);
        secondCursor.setRepeatMode(ValueAnimator.REVERSE);
        secondCursor.setRepeatCount(ValueAnimator.INFINITE);

        AnimatorSet sensitiveInputAnimator = new AnimatorSet();
        // after(400) delays the first pulse by 400 ms; because the pulse repeats forever, the set
        // only finishes when ended through cancelAnimations.
        sensitiveInputAnimator.play(secondCursor).after(400);
        addEndListener(sensitiveInputAnimator);
        sensitiveInputAnimator.start();

        return sensitiveInputAnimator;
    }

    /**
     * Chooses the reveal by the current mode; every mode other than MODE_TEXT gets the dot reveal.
     */
    private AnimatorSet createEntryAnimator(TextView pinText, ImageView pinDot, ImageView pinLineView)
    {
        if ( displayMode == MODE_TEXT )
        {
            return createMaskedRevealAnimator(pinText, pinLineView);
        }

        return createDigitRevealAnimator(pinText, pinDot, pinLineView);
    }

    /**
     * Shows the typed character, then replaces it with a dot: after a 400 ms delay the text fades
     * out over 200 ms while the dot fades in over 400 ms.
     */
    private AnimatorSet createDigitRevealAnimator(TextView pinText, ImageView pinDot, ImageView pinLineView)
    {
        pinText.setVisibility(View.VISIBLE);
        pinText.setAlpha(1.0f);
        int size = 200;
        ObjectAnimator entry = ObjectAnimator.ofFloat(pinText, View.ALPHA, 1f, 0.0f).setDuration(size);
        Animator showDot = ObjectAnimator.ofFloat(pinDot, View.ALPHA, 0f, 1f).setDuration(400);

        AnimatorSet revealAnimatorSet = new AnimatorSet();
        revealAnimatorSet.play(entry).after(400);
        revealAnimatorSet.play(showDot).after(400);
        // pinLineView is the next slot's line; when given, its pulse starts after the text fade
        // ends at 600 ms and after a 750 ms delay, so at 750 ms, and the set never ends on its
        // own.
        if ( pinLineView != null )
        {
            ValueAnimator pinLineAnimation = ObjectAnimator.ofFloat(pinLineView, View.ALPHA, 1, 1, 0.5f, 0.5f, 0.5f).setDuration(500);
            pinLineAnimation.setRepeatMode(ValueAnimator.REVERSE);
            pinLineAnimation.setRepeatCount(ValueAnimator.INFINITE);
            revealAnimatorSet.play(entry).before(pinLineAnimation);
            revealAnimatorSet.play(pinLineAnimation).after(750);
        }

        final ImageView finalPinDot = pinDot;
        showDot.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                super.onAnimationStart(animation);

                // The dot is made visible only if dot mode still holds when its fade starts, so
                // switching to text mode during the 400 ms delay keeps it hidden.
                if ( displayMode == MODE_DOT )
                {
                    finalPinDot.setVisibility(View.VISIBLE);
                }
            }
        });
        // For the last slot no pulse is added, so the set ends at 800 ms and its end listener can
        // submit the completed PIN.
        addEndListener(revealAnimatorSet);
        revealAnimatorSet.start();

        return revealAnimatorSet;
    }

    /**
     * Fades the character in over 400 ms; without a next line (last slot) the set ends after those
     * 400 ms, which triggers submission through the end listener.
     */
    private AnimatorSet createMaskedRevealAnimator(TextView pinText, ImageView pinLineView)
    {
        AnimatorSet secondAnimatorSet = new AnimatorSet();
        ObjectAnimator showText = ObjectAnimator.ofFloat(pinText, View.ALPHA, 0, 1).setDuration(400);
        secondAnimatorSet.play(showText);

        if ( pinLineView != null )
        {
            ValueAnimator secondCursor = ObjectAnimator.ofFloat(pinLineView, View.ALPHA, 1, 1, 0.5f, 0.5f, 0.5f).setDuration(500);
            secondCursor.setRepeatMode(ValueAnimator.REVERSE);
            secondCursor.setRepeatCount(ValueAnimator.INFINITE);
            secondAnimatorSet.play(secondCursor).after(750);
        }

        final TextView finalPinText = pinText;
        showText.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                super.onAnimationStart(animation);

                if ( displayMode == MODE_TEXT )
                {
                    // Show text as the fade-in starts
                    finalPinText.setVisibility(View.VISIBLE);
                }
            }
        });
        addEndListener(secondAnimatorSet);
        secondAnimatorSet.start();

        return secondAnimatorSet;
    }

    /**
     * Inflates one slot layout per digit, so the child count equals pinLength.
     */
    private void addDigitViews(Context context)
    {
        for ( int i = 0; i < pinLength; i++ )
        {
            inflateAndAddView(context, R.layout.pin_layout);
        }
    }

    /**
     * Clears View animations on the old cursor line as well as on the three views of the emptied
     * slot.
     */
    private void clearDigitAnimations(ImageView pinLineView, TextView pinText, ImageView pinLineView2, ImageView pinDot)
    {
        clearDigitViewAnimations(pinText, pinLineView2, pinDot);
        pinLineView.clearAnimation();
    }

    private void clearDigitViewAnimations(TextView pinText, ImageView pinLineView, ImageView pinDot)
    {
        pinDot.clearAnimation();
        pinText.clearAnimation();
        pinLineView.clearAnimation();
    }

    /**
     * end() jumps each running animation to its final values and runs end listeners; ending
     * inputAnimator at a full PIN with a pending callback therefore submits the PIN.
     */
    private void cancelAnimations()
    {
        if ( inputAnimator != null )
        {
            inputAnimator.end();
            inputAnimator = null;
        }

        if ( pinClearAnimator != null )
        {
            pinClearAnimator.end();
            pinClearAnimator = null;
        }
    }

    /**
     * Called from end listeners to settle final alphas: slots after the cursor are dimmed, while
     * filled slots and the cursor slot get a full line and the text or dot shown according to the
     * mode.
     */
    private void updateDigitAlphas()
    {
        for ( int index = 0; index < getChildCount(); index++ )
        {
            View childView = getChildAt(index);
            ImageView child = (ImageView) childView.findViewById(ViewIds.imgPinInput);
            if ( index > enteredCount )
            {
                child.setAlpha(remainingAlpha);
            }
            else
            {
                child.setAlpha(1f);

                TextView pinText = (TextView) childView.findViewById(ViewIds.txtPinInput);
                ImageView pinDot = (ImageView) childView.findViewById(ViewIds.imgPinDot);
                if ( displayMode == MODE_DOT )
                {
                    pinText.setAlpha(0f);
                    pinDot.setAlpha(1f);
                }
                else if ( displayMode == MODE_TEXT )
                {
                    pinText.setAlpha(1f);
                    pinDot.setAlpha(0f);
                }
            }
        }
    }

    /**
     * Skipped when there are no slots, because startCursorPulse needs a child at enteredCount.
     */
    @Override
    protected void onViewsInflated()
    {
        if ( pinLength == 0 )
        {
            return;
        }

        refreshColors();
        startCursorPulse();
    }

    /**
     * Sets text from a one-element char array instead of a String.
     */
    private void setDigitText(char data, TextView digit)
    {
        digit.setText(new char[]{data}, 0, 1);
    }

    /**
     * Attached to every cursor and digit-entry set; it fires both on natural completion and when
     * cancelAnimations ends the set.
     */
    private void addEndListener(AnimatorSet animatorSet)
    {
        animatorSet.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);

                updateDigitAlphas();

               /*
                * Code, that notifies listener on completed input.
                */
                if ( enteredCount >= pinLength )
                {
                    if ( listener != null && callbackPending )
                    {
                        // The flag is cleared before the call so that a set ending later, or ended
                        // from inside the listener, does not submit a second time.
                        callbackPending = false;
                        listener.submitSecureInput(getSecurePin());
                    }
                }
            }
        });
    }

    private void refreshColors()
    {
        refreshDigitColors();
    }

    /**
     * Applies changes made through the setters: rebuilds slots if the length changed, recolours
     * all slots and restarts the cursor unless the PIN is full.
     */
    public void refresh()
    {
        rebuildChildren(getContext());
        refreshColors();

        if ( enteredCount < pinLength )
        {
            startCursorPulse();
        }
    }

    /**
     * Returns this so setters can be chained.
     */
    public SensitiveUserInputView setListener(SecureInputListener sensitiveInputListener)
    {
        listener = sensitiveInputListener;

        return this;
    }

    /**
     * Saves the mode and the entered characters read from the slot text views.
     */
    @Override
    protected Parcelable onSaveInstanceState()
    {
        Parcelable parcelable = super.onSaveInstanceState();

        SavedState savedState = new SavedState(parcelable);
        savedState.mode = displayMode;
        savedState.pin = getPin();

        return savedState;
    }

    /**
     * Expects the state produced by onSaveInstanceState; setupInput throws if the saved PIN is
     * longer than the current pinLength.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        SavedState savedState = (SavedState) state;

        super.onRestoreInstanceState(savedState.getSuperState());
        setupInput(savedState.pin, savedState.mode);
    }

    /**
     * Ignores the call on an empty PIN; otherwise running animations are ended before the slot
     * views are changed.
     */
    public void deleteDigit()
    {
        if ( enteredCount <= 0 )
        {
            return;
        }

        cancelAnimations();

        if ( enteredCount <= 0 )
        {
            return;
        }

        // Line of the current cursor slot, taken before the decrement; with pinLength 4 and
        // enteredCount 2 it is slot 2's line, the count becomes 1 and slot 1 is emptied.
        ImageView emptyLineView = enteredCount < pinLength
                ? (ImageView) getChildAt(enteredCount).findViewById(ViewIds.imgPinInput)
                : null;

        enteredCount--;

        View pinView = getChildAt(enteredCount);
        TextView pinText = (TextView) pinView.findViewById(ViewIds.txtPinInput);
        ImageView pinDot = (ImageView) pinView.findViewById(ViewIds.imgPinDot);
        ImageView pinLineView = (ImageView) pinView.findViewById(ViewIds.imgPinInput);

        // Dims the old cursor line and moves the cursor pulse onto the emptied slot.
        resetDigitViews(emptyLineView, pinText, pinLineView, pinDot);
    }

    /**
     * Stored only; addDigit, setupInput and clearAll use it at once, while slots already drawn
     * change on the next refresh().
     */
    public SensitiveUserInputView setFocusColor(int color)
    {
        focusColor = color;

        return this;
    }

    /**
     * Stored only; the slot views are rebuilt to this length by refresh().
     */
    public SensitiveUserInputView setPinLength(int length)
    {
        pinLength = length;

        return this;
    }

    /**
     * Stored only; applied to the slots by refresh().
     */
    public SensitiveUserInputView setPinTextColor(int color)
    {
        textColor = color;

        return this;
    }

    /**
     * Wraps the array returned by getPin, so its length equals enteredCount.
     */
    public SecureString getSecurePin()
    {
        char[] pin = getPin();
        SecureString securePin = new SecureString(pin);

        return securePin;
    }

    /**
     * Stored only; applied to the dot images by refresh().
     */
    public SensitiveUserInputView setDotColor(int color)
    {
        dotColor = color;

        return this;
    }

    /**
     * The mode changes even with nothing entered, so later digits are revealed as text.
     */
    public void showPinText()
    {
        displayMode = MODE_TEXT;

        if ( enteredCount <= 0 )
        {
            return;
        }

        // Ending the previous mode-switch set first jumps its alphas to their final values before
        // the new fades start.
        cancelAnimations();
        if ( feedbackViewInAnimator != null )
        {
            feedbackViewInAnimator.end();
        }

        ObjectAnimator[] hideDot = new ObjectAnimator[enteredCount];
        ObjectAnimator[] showText = new ObjectAnimator[enteredCount];
        for ( int index = 0; index < enteredCount; index++ )
        {
            View pinView = getChildAt(index);
            ImageView pinDot = (ImageView) pinView.findViewById(ViewIds.imgPinDot);

            hideDot[index] = ObjectAnimator.ofFloat(pinDot, View.ALPHA, 1, 0).setDuration(300);

            final TextView pinText = (TextView) pinView.findViewById(ViewIds.txtPinInput);
            showText[index] = ObjectAnimator.ofFloat(pinText, View.ALPHA, 0, 1).setDuration(800);
            showText[index].addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    super.onAnimationStart(animation);

                    pinText.setVisibility(View.VISIBLE);
                }
            });
        }

        AnimatorSet visibilityAnimatorSet = new AnimatorSet();
        // Both calls register animators to start at the same moment, so dots fade out over 300 ms
        // while characters fade in over 800 ms.
        visibilityAnimatorSet.playTogether(hideDot);
        visibilityAnimatorSet.playTogether(showText);

        // startCursorPulse ends the running animations, so the cursor is restarted here, after the
        // earlier cancel.
        if ( enteredCount < pinLength )
        {
            startCursorPulse();
        }

        feedbackViewInAnimator = visibilityAnimatorSet;

        feedbackViewInAnimator.start();
    }

    /**
     * Defaults to dot mode.
     */
    public void setupInput(char[] pin)
    {
        setupInput(pin, MODE_DOT);
    }

    /**
     * Fills the first pin.length slots directly, without the entry animations; an empty array
     * clears the input instead.
     */
    public void setupInput(char[] pin, int mode)
    {
        // Check if pin length is lower than max length
        int inputLength = pin.length;
        // Longer input is rejected before any state changes.
        if ( inputLength > pinLength )
        {
            throw new IllegalArgumentException("Input length is out of bounds! Maximum is " + pinLength);
        }

        displayMode = mode;

        cancelAnimations();

        boolean noFocusColor = focusColor == 0;

        // For each input element at index, set it to pin field symbol at index
        for ( int index = 0; index < inputLength; index++ )
        {
            View pinView = getChildAt(index);
            TextView pinText = (TextView) pinView.findViewById(ViewIds.txtPinInput);
            ImageView pinDot = (ImageView) pinView.findViewById(ViewIds.imgPinDot);
            ImageView pinLineView = (ImageView) pinView.findViewById(ViewIds.imgPinInput);

            setDigitText(pin[index], pinText);

            // Set pin line after last entered digit
            if ( index == inputLength - 1 )
            {
                // enteredCount is updated here at the last char; an empty pin is handled after
                // the loop.
                enteredCount = inputLength;

                // startCursorPulse reads enteredCount, so it must run after the assignment above;
                // a full PIN gets no cursor.
                if ( inputLength < pinLength )
                {
                    startCursorPulse();
                }
            }

            // Each filled slot's line gets the focus tint, if set, and full alpha.
            if ( !noFocusColor )
            {
                loadTintedImage(getContext(), pinLineView, focusColor);
            }
            pinLineView.setAlpha(1f);

            // Show appropriate uiFeedbackMode
            if ( mode == MODE_TEXT )
            {
                // Only the visibility is set here; the text and dot alphas keep their current
                // values.
                pinText.setVisibility(View.VISIBLE);
            }
            else
            {
                pinDot.setVisibility(View.VISIBLE);
            }
        }

        // An empty array clears existing digits with the clearAll animation (which starts the
        // cursor itself) or, if nothing was entered, only starts the cursor.
        if ( inputLength == 0 )
        {
            if ( enteredCount > 0 )
            {
                clearAll();
            }
            else
            {
                startCursorPulse();
            }
        }
    }

    /**
     * Returns a new array of enteredCount characters, empty when nothing is entered.
     */
    public char[] getPin()
    {
        char[] array = new char[enteredCount];
        for ( int index = 0; index < enteredCount; index++ )
        {
            View pinView = getChildAt(index);
            TextView pinText = (TextView) pinView.findViewById(ViewIds.txtPinInput);
            // Each filled slot holds exactly one character, set by setDigitText.
            array[index] = pinText.getText().charAt(0);
        }

        return array;
    }

    /**
     * Mirror of showPinText: dots fade in over 500 ms, becoming visible as they start, while the
     * characters fade out over 300 ms.
     */
    public void showPinDots()
    {
        displayMode = MODE_DOT;

        if ( enteredCount <= 0 )
        {
            return;
        }

        cancelAnimations();
        if ( feedbackViewInAnimator != null )
        {
            feedbackViewInAnimator.end();
        }

        ObjectAnimator[] showDot = new ObjectAnimator[enteredCount];
        ObjectAnimator[] hideText = new ObjectAnimator[enteredCount];
        for ( int index = 0; index < enteredCount; index++ )
        {
            View pinView = getChildAt(index);
            final ImageView pinDot = (ImageView) pinView.findViewById(ViewIds.imgPinDot);

            showDot[index] = ObjectAnimator.ofFloat(pinDot, View.ALPHA, 0, 1).setDuration(500);
            showDot[index].addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    super.onAnimationStart(animation);

                    pinDot.setVisibility(View.VISIBLE);
                }
            });

            TextView pinText = (TextView) pinView.findViewById(ViewIds.txtPinInput);
            hideText[index] = ObjectAnimator.ofFloat(pinText, View.ALPHA, 1, 0).setDuration(300);
        }

        AnimatorSet visibilityAnimatorSet = new AnimatorSet();
        visibilityAnimatorSet.playTogether(showDot);
        visibilityAnimatorSet.playTogether(hideText);

        if ( enteredCount < pinLength )
        {
            startCursorPulse();
        }

        feedbackViewInAnimator = visibilityAnimatorSet;

        feedbackViewInAnimator.start();
    }

    /**
     * Throws when there are no slots, either because pinLength is 0 or because the slots were not
     * inflated.
     */
    public void addDigit(char data)
    {
        if ( pinLength == 0 || getChildCount() == 0 )
        {
            throw new IllegalArgumentException("PIN length must be greater than 0. PIN length = " + pinLength);
        }

        // Extra digits beyond a full PIN are ignored silently.
        if ( enteredCount >= pinLength )
        {
            return;
        }

        // Marks that the next end listener seeing a full PIN should submit it.
        callbackPending = true;

        cancelAnimations();

        View pinView = getChildAt(enteredCount);

        TextView pinText = (TextView) pinView.findViewById(ViewIds.txtPinInput);
        ImageView pinDot = (ImageView) pinView.findViewById(ViewIds.imgPinDot);
        ImageView pinLineView = (ImageView) pinView.findViewById(ViewIds.imgPinInput);

        if ( focusColor != 0 )
        {
            loadTintedImage(getContext(), pinLineView, focusColor);
        }

        // After the increment, enteredCount points at the next cursor slot; on the last slot it
        // equals pinLength and nextLineView is null.
        ++enteredCount;

        ImageView nextLineView = enteredCount < pinLength
                ? (ImageView) getChildAt(enteredCount).findViewById(ViewIds.imgPinInput)
                : null;

        setDigitText(data, pinText);

        // The reveal also starts the pulse on the next slot, so a separate startCursorPulse is not
        // needed; with pinLength 4 and enteredCount 3, slot 3 is filled and the dot-mode set ends
        // at 800 ms, when its end listener submits.
        inputAnimator = createEntryAnimator(pinText, pinDot, nextLineView);
    }

    /**
     * Fades out every filled slot, then empties them, and moves the cursor back to slot 0.
     */
    public void clearAll()
    {
        if ( enteredCount <= 0 )
        {
            return;
        }

        cancelAnimations();

        if ( enteredCount <= 0 )
        {
            return;
        }

        final int maxChildIndex = enteredCount;

        boolean noColor = focusColor == 0;
        boolean noRemainingColor = remainingColor == 0;
        // The cursor slot also needs its line faded when the PIN is not full; with pinLength 4 and
        // enteredCount 2 the loop visits slots 0 to 2, hide has 2 entries and showRemaining 3.
        int cursorPulse = enteredCount < pinLength ? 1 : 0;

        ObjectAnimator[] hide = new ObjectAnimator[maxChildIndex];
        ObjectAnimator[] showRemaining = new ObjectAnimator[maxChildIndex + cursorPulse];

        final Context context = getContext();

        // The bound is inclusive to reach the cursor slot; at a full PIN the index reaches
        // pinLength and the break stops it there.
        for ( int index = 0; index <= maxChildIndex; index++ )
        {
            if ( index == pinLength )
            {
                break;
            }

            View childView = getChildAt(index);

            final TextView pinText = (TextView) childView.findViewById(ViewIds.txtPinInput);
            final ImageView pinDot = (ImageView) childView.findViewById(ViewIds.imgPinDot);
            final ImageView pinLineView = (ImageView) childView.findViewById(ViewIds.imgPinInput);

            if ( index < enteredCount )
            {
                if ( displayMode == MODE_TEXT )
                {
                    hide[index] = ObjectAnimator.ofFloat(pinText, View.ALPHA, 1, 0).setDuration(300);
                }
                else
                {
                    hide[index] = ObjectAnimator.ofFloat(pinDot, View.ALPHA, 1, 0).setDuration(300);
                }
                // The text is blanked and both views hidden only after the fade, so the digit
                // stays visible while fading.
                hide[index].addListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);

                        setDigitText(' ', pinText);
                        pinText.setVisibility(View.INVISIBLE);
                        pinDot.setVisibility(View.INVISIBLE);
                    }
                });
            }

            // Slot 0 becomes the cursor, so it gets the focus tint while the others get the
            // remaining tint when one is set.
            if ( !noRemainingColor && index != 0 )
            {
                loadTintedImage(context, pinLineView, remainingColor);
            }
            else if ( !noColor )
            {
                loadTintedImage(context, pinLineView, focusColor);
            }
            // With a single alpha value the fade starts from the line's current alpha.
            showRemaining[index] = ObjectAnimator.ofFloat(pinLineView, View.ALPHA, remainingAlpha).setDuration(300);
        }

        enteredCount = 0;
        // The cursor starts before pinClearAnimator is assigned because startCursorPulse calls
        // cancelAnimations, which would otherwise end the clear fade at once.
        startCursorPulse();

        pinClearAnimator = new AnimatorSet();
        pinClearAnimator.playTogether(hide);
        pinClearAnimator.playTogether(showRemaining);
        pinClearAnimator.start();
    }

    /**
     * Holds the display mode and the entered characters across view state saving.
     */
    private static class SavedState extends BaseSavedState
    {
        /**
         * Parcel creator used to rebuild SavedState objects from a parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>()
        {
            public SavedState createFromParcel(Parcel in)
            {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size)
            {
                return new SavedState[size];
            }
        };
        private int mode;
        private char[] pin;

        private SavedState(Parcelable superState)
        {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            super.writeToParcel(dest, flags);

            // Fields are written in the order the Parcel constructor reads them; changing one side
            // requires the same change on the other.
            dest.writeInt(mode);
            dest.writeCharArray(pin);
        }

        private SavedState(Parcel in)
        {
            super(in);

            mode = in.readInt();
            pin = in.createCharArray();
        }
    }
}
