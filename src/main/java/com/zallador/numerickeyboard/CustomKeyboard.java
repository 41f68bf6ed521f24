/*
 * Builds a numeric keypad from an inflated layout of ten digit keys, a delete key and a
 * configurable own key, laid out in four rows. The constructor reads style attributes into fields;
 * setupViews, run from the base class's onFinishInflate hook, looks the views up, applies those
 * styles and binds click listeners. One shared click listener maps each digit key to its character
 * and the delete key to a delete event, and forwards them to the pressed-actions listener and any
 * extra listener; the own key has its own listener. Public setters restyle or re-enable keys
 * afterwards and return this for chaining.
 */
package com.zallador.numerickeyboard;

import com.zallador.idport.R;

import listeners.CharButtonPressListener;
import listeners.CustomKeyboardPressedActions;
import listeners.DeleteButtonPressedListener;
import listeners.OwnKeyPressedListener;

import utils.KeyboardUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomKeyboard extends BaseCompoundView {
    private static final String TAG = CustomKeyboard.class.getSimpleName();
    private CustomKeyboardPressedActions pressedActionsListener;
    private DeleteButtonPressedListener pressedActionsAdapter;
    private CharButtonPressListener charListener;
    private OwnKeyPressedListener ownKeyListener;

    /**
     * Listed in digit order, so after setupViews numberKeys.get(i) is the key for digit i; for
     * example index 7 holds btnKey7.
     */
    private static final List<Integer> numberKeyIds = Arrays.asList(
            R.id.btnKey0,
            R.id.btnKey1,
            R.id.btnKey2,
            R.id.btnKey3,
            R.id.btnKey4,
            R.id.btnKey5,
            R.id.btnKey6,
            R.id.btnKey7,
            R.id.btnKey8,
            R.id.btnKey9
    );
    /**
     * Filled by setupViews and null before it runs, which the style setters, enable and disable
     * all rely on.
     */
    private List<ImageView> numberKeys;
    private ImageView deleteKey;
    private ImageView ownKey;
    private LinearLayout firstRow;
    private LinearLayout secondRow;
    private LinearLayout thirdRow;
    private LinearLayout fourthRow;
    private LinearLayout rootView;

    private final Context context;
    private long vibrationDuration;
    private boolean vibrateOnPress;
    private final boolean hapticFeedbackEnabled;

    private String contentDescription;

    /*****************************
     * Custom Keyboard styleable
     *****************************/
    private int rowHeight;
    private int buttonPadding;
    private int backgroundColor;
    private int pressedColor;
    private Drawable pressedDrawable;
    private int numberTintColor;
    private int deleteTintColor;
    private int ownKeyColor;
    /**
     * Decides whether setupClickListeners binds the own key; it is false when no attributes were
     * given, and enableOwnKey sets it to true.
     */
    private boolean ownKeyClickable;
    private Drawable ownKeyDrawable;
    private int ownKeyPadding;
    private int buttonMinWidth;

    public CustomKeyboard(Context context) {
        this(context, (AttributeSet) null);
    }

    public CustomKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        // The base constructor inflates custom_keyboard into this view before any field below is
        // set.
        super(context, attrs, defStyleAttr, R.layout.custom_keyboard);

        this.context = context;
        // Read once at construction: a missing setting counts as 0, meaning disabled, and later
        // changes to the system setting are not seen.
        hapticFeedbackEnabled = Settings.System.getInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;

        // Without attributes, the numeric style fields are set to the -1 that applyAttributes
        // treats as unset.
        if (attrs == null) {
            rowHeight = buttonPadding = backgroundColor = pressedColor = -1;
            numberTintColor = deleteTintColor = ownKeyColor = ownKeyPadding = buttonMinWidth = -1;
            // Returning here leaves pressedDrawable and ownKeyDrawable null and ownKeyClickable
            // false, so the own key gets no click binding and keeps the image from the layout.
            return;
        }

        // Each remaining value comes from the CustomKeyboard styleable through KeyboardUtils;
        // applyAttributes later skips any numeric one equal to -1.
        rowHeight = KeyboardUtils.getDimension(context, attrs, R.styleable.CustomKeyboard_rowHeight);
        buttonPadding = KeyboardUtils.getDimension(context, attrs, R.styleable.CustomKeyboard_btnPadding);
        backgroundColor = KeyboardUtils.getColor(context, attrs, R.styleable.CustomKeyboard_backgroundColor);
        pressedColor = KeyboardUtils.getColor(context, attrs, R.styleable.CustomKeyboard_btnPressedColor);
        pressedDrawable = KeyboardUtils.getDrawable(context, attrs, R.styleable.CustomKeyboard_btnPressedColor);
        numberTintColor = KeyboardUtils.getColor(context, attrs, R.styleable.CustomKeyboard_numberTintColor);
        deleteTintColor = KeyboardUtils.getColor(context, attrs, R.styleable.CustomKeyboard_deleteTintColor);
        ownKeyColor = KeyboardUtils.getColor(context, attrs, R.styleable.CustomKeyboard_ownKeyColor);
        ownKeyClickable = KeyboardUtils.getBoolean(context, attrs, R.styleable.CustomKeyboard_ownKeyClickable);
        ownKeyDrawable = KeyboardUtils.getDrawable(context, attrs, R.styleable.CustomKeyboard_ownKeyDrawable);
        ownKeyPadding = KeyboardUtils.getDimension(context, attrs, R.styleable.CustomKeyboard_ownKeyPadding);
        buttonMinWidth = KeyboardUtils.getDimension(context, attrs, R.styleable.CustomKeyboard_btnMinWidth);
    }

    /**
     * Needs the row, key and root views found by setupViews. Each numeric style is applied only
     * when it is not -1 and each drawable only when it is non-null, so unset attributes keep the
     * layout's values. All four rows get the same height and the full parent width.
     */
    private void applyAttributes() {
        if (rowHeight != -1) {
            firstRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
            secondRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
            thirdRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
            fourthRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        }

        // Styles all twelve keys through applyKeyStyle, which picks the tint for each key by
        // comparing it with deleteKey and ownKey.
        applyNumberKeyStyles();
        applyKeyStyle(deleteKey);
        applyKeyStyle(ownKey);

        if (backgroundColor != -1) {
            rootView.setBackgroundColor(backgroundColor);
        }

        if (deleteTintColor != -1) {
            tintView(deleteKey, deleteTintColor);
        }

        if (ownKeyDrawable != null) {
            ownKey.setImageDrawable(ownKeyDrawable);
        }

        if (ownKeyPadding != -1) {
            setPaddingAll(ownKey, ownKeyPadding);
        }
    }

    /**
     * Apply styles to each key in key pad
     * @param v View to apply style
     */
    private void applyKeyStyle(ImageView v) {
        if (buttonPadding != -1) {
            setPaddingAll(v, buttonPadding);
        }

        // A pressed-state background is rebuilt only when the layout gave the key a
        // StateListDrawable and a pressed drawable was configured; its default state is
        // transparent.
        if (v.getBackground() instanceof StateListDrawable && pressedDrawable != null) {
            Drawable defaultBackground = ResourcesCompat.getDrawable(getResources(), android.R.color.transparent, null);

            if (defaultBackground != null) {
                v.setBackground(KeyboardUtils.createStateListDrawable(pressedDrawable, defaultBackground));
            } else {
                Log.e(TAG, "Error while getting transparent background.");
            }
        }

        // Runs after the swap above, so it acts only when the key's current background is a
        // RippleDrawable.
        applyRipple(v, pressedColor);

        // Tint is chosen by identity: deleteKey uses deleteTintColor, ownKey uses ownKeyColor and
        // every other key uses numberTintColor.
        if (v.equals(deleteKey)) {
            if (deleteTintColor != -1) {
                tintView(v, deleteTintColor);
            }
        } else if (v.equals(ownKey)) {
            if (ownKeyColor != -1) {
                tintView(v, ownKeyColor);
            }
        } else {
            if (numberTintColor != -1) {
                tintView(v, numberTintColor);
            }
        }

        if (buttonMinWidth != -1) {
            v.setMinimumWidth(buttonMinWidth);
        }
    }

    /**
     * Replaces the background instead of recolouring it, passing the same color as both arguments;
     * keys without a ripple background are left untouched.
     */
    private void applyRipple(ImageView v, @ColorInt int rippleColor) {
        if (v.getBackground() instanceof RippleDrawable) {
            v.setBackground(KeyboardUtils.createRippleDrawable(rippleColor, rippleColor));
        }
    }

    private void setupClickListeners() {
        // One listener instance is shared by the digit and delete keys and dispatches on the
        // clicked view's id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without this listener the click is dropped before dispatch, so charListener and
                // pressedActionsAdapter never hear digit or delete presses either.
                if (pressedActionsListener == null) {
                    Log.w(TAG, "You must set CustomKeyboardPressedActions listener or CustomKeyboardPressedActionsAdapter adapter!");
                    return;
                }

                // Vibration needs both the per-keyboard flag and the system haptic setting
                // captured in the constructor.
                if (vibrateOnPress && hapticFeedbackEnabled) {
                    vibrate();
                }

                int viewId = view.getId();

                // For example, a click on btnKey5 calls onCharPressed('5'); an id that matches
                // none of these branches does nothing.
                if (viewId == R.id.btnKey0) { onCharPressed('0'); }
                else if (viewId == R.id.btnKey1) { onCharPressed('1'); }
                else if (viewId == R.id.btnKey2) { onCharPressed('2'); }
                else if (viewId == R.id.btnKey3) { onCharPressed('3'); }
                else if (viewId == R.id.btnKey4) { onCharPressed('4'); }
                else if (viewId == R.id.btnKey5) { onCharPressed('5'); }
                else if (viewId == R.id.btnKey6) { onCharPressed('6'); }
                else if (viewId == R.id.btnKey7) { onCharPressed('7'); }
                else if (viewId == R.id.btnKey8) { onCharPressed('8'); }
                else if (viewId == R.id.btnKey9) { onCharPressed('9'); }
                else if (viewId == R.id.btnKeyDel) { onDeletePressed(); }
            }
        };

        for (ImageView v : numberKeys) {
            v.setOnClickListener(listener);
        }
        deleteKey.setOnClickListener(listener);

        // The own key is bound separately, so its clicks do not depend on pressedActionsListener
        // being set.
        if (ownKeyClickable) {
            bindOwnKeyClick();
        }
    }

    /**
     * Toggles clickability only and does not rebind or unbind listeners, so enable also makes the
     * own key clickable even when ownKeyClickable is false.
     */
    private void setAllClickable(boolean clickable) {
        for (ImageView v : numberKeys) {
            v.setClickable(clickable);
        }
        deleteKey.setClickable(clickable);
        ownKey.setClickable(clickable);
    }

    private void applyNumberKeyStyles() {
        for (ImageView v : numberKeys) {
            applyKeyStyle(v);
        }
    }

    /**
     * Vibrates for vibrationDuration milliseconds; a missing vibrator service is logged and
     * skipped.
     */
    private void vibrate() {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v == null) {
            Log.e(TAG, "Cannot get vibrator service.");
            return;
        }
        v.vibrate(vibrationDuration);
    }

    private void setPaddingAll(ImageView v, int padding) {
        v.setPadding(padding, padding, padding, padding);
    }

    /**
     * Tints the key's current image drawable in place; a key with no image is skipped silently.
     */
    private void tintView(ImageView v, int color) {
        Drawable drawable = v.getDrawable();
        if (drawable == null) {
            return;
        }
        DrawableCompat.setTint(drawable, color);
    }

    private void tintNumberKeys(int color) {
        for (ImageView v : numberKeys) {
            tintView(v, color);
        }
    }

    /**
     * Call DeleteButtonPressedListener#onPressed() on pressed DELETE button
     */
    private void onDeletePressed() {
        // Both the full listener and the delete-only listener are called when set, the full
        // listener first.
        if (pressedActionsListener != null) {
            pressedActionsListener.onPressed();
        }
        if (pressedActionsAdapter != null) {
            pressedActionsAdapter.onPressed();
        }
    }

    /**
     * Call CharButtonPressListener#onCharPressed()
     */
    private void onCharPressed(char c) {
        // Same order as for delete: pressedActionsListener first, then charListener.
        if (pressedActionsListener != null) {
            pressedActionsListener.onCharPressed(c);
        }
        if (charListener != null) {
            charListener.onCharPressed(c);
        }
    }

    /**
     * Call OwnKeyPressedListener#onKeyPressed()
     * @param v View representing pressed Own button
     */
    private void onOwnKeyPressed(View v) {
        // Unlike the digit and delete keys, this can run with pressedActionsListener unset, and
        // then only ownKeyListener hears the press.
        if (pressedActionsListener != null) {
            pressedActionsListener.onKeyPressed(v);
        }
        if (ownKeyListener != null) {
            ownKeyListener.onKeyPressed(v);
        }
    }


    // Setter methods for overriding styles

    public CustomKeyboard setRippleColor(@ColorInt int rippleColor) {
        // Affects only keys whose background is currently a RippleDrawable.
        for (ImageView v : numberKeys) {
            applyRipple(v, rippleColor);
        }
        applyRipple(ownKey, rippleColor);
        applyRipple(deleteKey, rippleColor);

        return this;
    }

    public CustomKeyboard setRootBackground(@ColorInt int backgroundColor) {
        rootView.setBackgroundColor(backgroundColor);

        return this;
    }

    public CustomKeyboard setNumberTint(@ColorInt int tintColor) {
        tintNumberKeys(tintColor);

        return this;
    }

    public CustomKeyboard setDeleteTint(@ColorInt int tintColor) {
        tintView(deleteKey, tintColor);

        return this;
    }

    public CustomKeyboard setOwnKeyTint(@ColorInt int tintColor) {
        tintView(ownKey, tintColor);

        return this;
    }

    /**
     * Replaces the own key image at once and, unlike the XML attribute path, also sets its content
     * description.
     */
    public CustomKeyboard setOwnKey(Drawable ownKeyDrawable, String contentDescription) {
        this.ownKeyDrawable = ownKeyDrawable;
        this.contentDescription = contentDescription;

        ownKey.setImageDrawable(this.ownKeyDrawable);
        ownKey.setContentDescription(contentDescription);

        return this;
    }

    public CustomKeyboard setPressedActionsListener(CustomKeyboardPressedActions pressedActionsListener) {
        this.pressedActionsListener = pressedActionsListener;

        return this;
    }

    public CustomKeyboard setOwnKeyListener(OwnKeyPressedListener ownKeyListener) {
        this.ownKeyListener = ownKeyListener;

        return this;
    }

    /**
     * Binds a fresh click listener on each call, replacing any earlier one, so repeated calls do
     * not stack callbacks.
     */
    public CustomKeyboard enableOwnKey() {
        ownKeyClickable = true;
        ownKey.setClickable(true);

        bindOwnKeyClick();
        return this;
    }

    public CustomKeyboard disable() {
        setAllClickable(false);

        return this;
    }

    public CustomKeyboard enable() {
        setAllClickable(true);

        return this;
    }

    @Override
    protected void setupViews() {
        // Populate views
        this.numberKeys = new ArrayList<>();
        for (int id : numberKeyIds) {
            this.numberKeys.add((ImageView) findViewById(id));
        }
        this.deleteKey = findViewById(R.id.btnKeyDel);
        this.ownKey = findViewById(R.id.btnKeyOwn);
        this.firstRow = findViewById(R.id.linearFirstRow);
        this.secondRow = findViewById(R.id.linearSecondRow);
        this.thirdRow = findViewById(R.id.linearThirdRow);
        this.fourthRow = findViewById(R.id.linearFourthRow);
        this.rootView = findViewById(R.id.linearRootView);

        // Styles come first, then listeners; both need the lookups above, and running either
        // before them would dereference null fields.
        applyAttributes();
        setupClickListeners();
    }

    private void bindOwnKeyClick() {
        ownKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOwnKeyPressed(v);
            }
        });
    }
}
