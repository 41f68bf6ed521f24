/*
 * Shows one online or QR transaction for approval. Its header, colors and detail rows come from a
 * ConfigSnapshot, and it collects a PIN through the custom keyboard and dot view, a biometric
 * prompt or an NFC card activity. The screen interface methods let the view model drive it: they
 * switch the keyboard's own key, show dialogs, run header and approve-panel animations, and move
 * on to approved, failure, OTP or home screens. The order matters: onCreate binds the views, then
 * showTransaction applies the colors before binding content. A one-shot layout listener then
 * measures heights and calls onReturnFromBackground. App-bar offsets reach onScrollChanged only
 * between onResume and onPause.
 */
package com.zallador.idport.transaction;

import app.approval.TransactionDetailPresenter;

import app.approval.ui.TransactionScreen;

import app.auth.AppPreferences;
import app.auth.ManagerCache;
import app.auth.SpocUtils;

import app.security2.SdkException;

import app.listener.ResultListener;

import app.spoc.settings.ConfigAssetReader;
import app.spoc.settings.ConfigAssetReaderFactory;
import app.spoc.settings.ConfigSnapshot;

import app.ui.MainThreadExecutor;

import auth.CertificateProvider;

import app.state2.ExpansionState;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.biometric.BiometricPrompt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.zallador.idport.R;
import com.zallador.idport.R2;
import com.zallador.idport.base.BaseCustomKeyboardActivity;
import com.zallador.idport.error.NetworkErrorActivity;
import com.zallador.idport.error.TransactionFailureActivity;
import com.zallador.idport.main.HomeActivity;
import com.zallador.idport.main.otp.OtpGeneratedActivity;
import com.zallador.idport.transaction.adapters.TransactionDetailAdapter;
import com.zallador.idport.transaction.models.Detail;
import com.zallador.idport.transaction.models.Header;
import com.zallador.idport.transaction.models.OnlineTransaction;
import com.zallador.idport.transaction.models.QRTransaction;
import com.zallador.idport.transaction.models.Transaction;
import com.zallador.idport.transaction.nfc.AttachNfcCardActivity;
import com.zallador.pininput.PinInputView;
import com.zallador.sensitiveuserinputview.SecureString;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.List;

import timber.log.Timber;

public class TransactionDetailActivity extends BaseCustomKeyboardActivity<TransactionScreen, TransactionDetailPresenter> implements TransactionScreen, AppBarLayout.OnOffsetChangedListener, ResultListener {
    /**
     * Holds the insecure-keyboard dialog built by showAuthorization so that onStop can dismiss it.
     * Each call replaces the reference.
     */
    private MaterialDialog securityDialog;
    @BindView(R2.id.bttnApproveTransaction)
    Button btnApprove;
    @BindView(R2.id.bttnRejectTransaction)
    Button btnReject;
    @BindView(R2.id.txtDescription)
    TextView txtHeaderDescription;
    /**
     * Shared error line. setButtonsEnabled fills and shows it, and showPinEntry hides it again.
     */
    @BindView(R2.id.txtConformText)
    TextView txtErrorText;
    @BindView(R2.id.txtCollapsingToolbarTitle)
    TextView txtCustomToolbarTitle;
    @BindView(R2.id.txtHeaderSummary)
    TextView txtHeaderSummary;
    @BindView(R2.id.txtHeaderTitle)
    TextView txtHeaderTitle;
    @BindView(R2.id.recyclerTransactionDetail)
    RecyclerView recyclerTransactionDetail;
    /**
     * Progress row that takes the PIN dots' place. showProgress and hideProgress always toggle the
     * two views as a pair.
     */
    @BindView(R2.id.linearProgress)
    LinearLayout linearProgress;
    @BindView(R2.id.constraintFirstPart)
    ConstraintLayout constraintFirstPart;
    @BindView(R2.id.txtHeaderSummary2Label)
    TextView txtHeaderSummary2Label;
    @BindView(R2.id.txtHeaderSummary2Value)
    TextView txtHeaderSummary2Value;
    @BindView(R2.id.txtHeaderSummary2Alias)
    TextView txtHeaderSummary2Alias;
    @BindView(R2.id.constraintLayoutButtons)
    ConstraintLayout constraintLayoutButtons;
    /**
     * Panel that slides in from below. The first layout pass pushes it down and sets it GONE, and
     * showApproveLayout brings it back with translationY 0.
     */
    @BindView(R2.id.constraintLayoutApprove)
    ConstraintLayout constraintLayoutApprove;
    @BindView(R2.id.linearHeaderSummary2)
    LinearLayout linearHeaderSummary2;
    @BindView(R2.id.coordinatorTransactionDetailRoot)
    CoordinatorLayout coordinatorTransactionDetailRoot;
    @BindView(R2.id.constraintHeader)
    ConstraintLayout constraintHeader;
    @BindView(R2.id.imgHeaderLogo)
    SimpleDraweeView imgHeaderLogo;
    @BindView(R2.id.appBar)
    AppBarLayout appBar;
    @BindView(R2.id.collapsingToolbarLayout)
    CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R2.id.relativePinContainer)
    RelativeLayout relativePinContainer;
    @BindView(R2.id.pinInput)
    PinInputView pinInput;
    @BindView(R2.id.progressBar)
    ProgressBar progressBar;
    /**
     * The progress dialog and the success, rejected and signing dialogs all share this field. A
     * new result dialog overwrites the reference without dismissing the old one.
     */
    private MaterialDialog currentDialog;
    /**
     * Last title fade. showStep ends it before deciding on a new one, so the title's alpha is
     * exactly 0 or 1 when it is compared.
     */
    private AnimatorSet toolbarTitleAnimator;
    /**
     * This and the following color fields stay 0 until showTransaction reads them from the config
     * asset reader. The header, dialog and PIN views read them afterwards.
     */
    private int headerTextColor;
    private int subheaderTextColor;
    private int pinTextColor;
    private int dialogButtonColor;
    private int statusBarColor;
    private int navBarColor;
    private int headerBackgroundColor;
    /**
     * Copied from the dark-mode preference in showTransaction. It selects the "dark." key prefix
     * and is also passed to the detail adapter.
     */
    private boolean darkTheme;

    /**
     * Online transaction opened normally: the push flag and the open-keyboard flag are both false.
     */
    public static Intent createOnlineIntent(Context context, OnlineTransaction transaction) {
        return createOnlineTransactionIntent(context, transaction, false, false);
    }

    /**
     * Online transaction opened from a push: the push flag is true and the caller chooses whether
     * the keyboard opens.
     */
    public static Intent createOnlineIntentFromPush(Context context, OnlineTransaction transaction, boolean openKeyboard) {
        return createOnlineTransactionIntent(context, transaction, true, openKeyboard);
    }

    /**
     * A QR transaction gets only the offline extra. The push and keyboard extras are not set at
     * all.
     */
    public static Intent createQrTransactionIntent(Context context, QRTransaction qrTransaction) {
        Intent intent = new Intent(context, TransactionDetailActivity.class);
        intent.putExtra("TransactionDetailViewModel.INTENT_OFFLINE_TRANSACTION", qrTransaction);
        return intent;
    }

    /**
     * All three extras use these literal key strings, so any reader of the intent must use the
     * same strings.
     */
    private static Intent createOnlineTransactionIntent(Context context, OnlineTransaction transaction, boolean fromPush, boolean shouldOpenKeyboard) {
        Intent intent = new Intent(context, TransactionDetailActivity.class);
        intent.putExtra("TransactionDetailViewModel.INTENT_ONLINE_TRANSACTION", transaction);
        intent.putExtra("TransactionDetailViewModel.INTENT_FROM_PUSH", fromPush);
        intent.putExtra("TransactionDetailViewModel.INTENT_OPEN_KEYBOARD", shouldOpenKeyboard);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_detail);
        ButterKnife.bind(this, this);
        setupActionBar(1, "");
        setModelView(this);
    }

    /**
     * Starts biometric authentication rather than showing an error. It builds a secret store for
     * the cached account and shows a prompt tied to that store's crypto object. On success it
     * submits with the same provider. Errors and non-matching fingerprints are only logged, so the
     * screen stays as it was.
     */
    @Override
    public void showError() {
        try {
            CertificateProvider certificateProvider = ManagerCache.getAccount(context).createSecretStore(context);
            BiometricPrompt biometricPrompt = new BiometricPrompt(this, new MainThreadExecutor(), new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                    Timber.w("onAuthenticationError");
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    Timber.w("onAuthenticationFailed");
                }

                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    Timber.d("onAuthenticationSucceeded");
                    // Uses the same provider whose crypto object the prompt unlocked, captured
                    // from the enclosing try block.
                    getViewModel().submitWithAuthenticator(context, certificateProvider);
                }
            });

            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(getString(R.string.fingerprint_dialog_title))
                    .setNegativeButtonText(getString(R.string.cancel))
                    .build();

            // If building the store or starting the prompt throws, control falls into the catch
            // below and no prompt is shown.
            biometricPrompt.authenticate(promptInfo, certificateProvider.getCryptoObject());

        } catch (Exception e) {
            Timber.e(e);
            // Any failure puts the info icon back on the keyboard's own key, in place of the
            // biometric icon set by showNotice.
            showTransactionDetail();
            // Only a wrapped key invalidation goes further. It shows the insecure-keyboard dialog,
            // marks a PIN as pending and turns off the fingerprint preference, so the biometric
            // path is not offered again until the preference is re-enabled.
            if (e.getCause() instanceof KeyPermanentlyInvalidatedException) {
                showAuthorization();
                getViewModel().setPendingPinFlag();
                AppPreferences.getInstance(context).setAllowFingerprint(false);
            }
        }
    }

    /**
     * Handles only request 632, which is the NFC card activity started by showOnlineTransaction.
     * Request 0 from the security settings screen falls through untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 632) {
            // RESULT_OK leads to the approved screen. RESULT_CANCELED first finishes this activity
            // and is then still reported, and any other code is reported directly.
            if (resultCode != RESULT_OK) {
                if (resultCode == RESULT_CANCELED) {
                    clearInput();
                }
                // Wraps the result code in an SdkException with an empty message so the view
                // model's error-code handling can map it.
                getViewModel().handleCustomErrorCode(new SdkException(resultCode, ""));
            } else {
                dismiss();
            }
        }
    }

    /**
     * Registered as the PIN view's completion listener in setupPinInput. It hands the application
     * context to onNoAuthSelected.
     */
    @Override
    public void onComplete() {
        getViewModel().onNoAuthSelected(context.getApplicationContext());
    }

    @Override
    public void showPinEntry() {
        txtErrorText.setVisibility(View.GONE);
    }

    /**
     * Paired with closeKeyboard below: a PIN reset disables the base keyboard, and closeKeyboard
     * enables it.
     */
    @Override
    public void onPinReset() {
        disableKeyboard();
    }

    /**
     * Removes a single dot only. goBack is the method that clears every dot.
     */
    @Override
    public void clearPinInput() {
        pinInput.removeDigit();
    }

    /**
     * Despite its name, this only updates the error line. true shows the wrong-PIN text and false
     * shows the seals warning. When shouldShake is set, it also vibrates and shakes the dots with
     * no end callback.
     */
    @Override
    public void setButtonsEnabled(boolean isCancelBtnEnabled, boolean shouldShake) {
        txtErrorText.setVisibility(View.VISIBLE);
        if (isCancelBtnEnabled) {
            txtErrorText.setText(R.string.onlineTransactionDetail_msg_wrongPin);
        } else {
            txtErrorText.setText(R.string.onlineTransactionDetail_msg_sealsWarning);
        }
        if (shouldShake) {
            SpocUtils.vibrateError(context);
            pinInput.shake(null);
        }
    }

    @Override
    public void goBack() {
        pinInput.clearDots();
    }

    /**
     * Replaces this screen with the failure screen in its authorized variant, using the reverse
     * transition used for forward results.
     */
    @Override
    public void showConfirmation() {
        startActivity(TransactionFailureActivity.createAuthorizedIntent(context));
        overridePendingTransition(R.anim.part_active_reverse, R.anim.part_hidden_reverse);
        finish();
    }

    /**
     * Approve and reject share lastClickTime, so together they form one 800 ms debounce. A click
     * at 10,000 ms followed by one at 10,500 ms is dropped (500 < 800), while a click at 10,900 ms
     * is accepted.
     */
    @OnClick
    void approveTransaction() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 800L) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();
        // The approve button asks for pinless authentication.
        getViewModel().onPinlessAuthRequested(context.getApplicationContext());
    }

    @OnClick
    void rejectTransaction() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 800L) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();
        // The reject button forwards to onConfirmClicked.
        getViewModel().onConfirmClicked(context.getApplicationContext());
    }

    /**
     * The keyboard's own key is swapped in three steps here and in showNotice and
     * showTransactionDetail: clear the listener, set the icon and description, then attach the new
     * listener and enable the key. This variant shows the deny icon with the cancel help toast.
     */
    @Override
    public void showCancel() {
        customKeyboard.setOwnKeyListener(null);
        customKeyboard.setOwnKey(ContextCompat.getDrawable(context, R.drawable.ic_pin_deny), getString(R.string.biometric_key_description));
        customKeyboard.setOwnKeyListener(this::showSecondHelpToast).enableOwnKey();
    }

    /**
     * Slides the approve panel in with animations. finishFlow below applies the same layout
     * without animation.
     */
    @Override
    public void showRetry() {
        showApproveLayout(true);
    }

    @Override
    public void finishFlow() {
        showApproveLayout(false);
    }

    /**
     * Reverses showApproveLayout. The header shrinks to the collapsed dimension, the padding
     * returns to its default, the panel slides down by its own height and the scroll flags allow
     * collapsing again. The logo fades back only for transaction type code 0, the only type that
     * hides it.
     */
    @Override
    public void hideApproveLayoutAnimated() {
        animateHeaderHeight(getResources().getDimensionPixelSize(R.dimen.transaction_header_collapsed_height));
        animateCollapsePadding();
        animateApproveTranslation(constraintLayoutApprove.getHeight());
        setAppBarScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        if (getViewModel().getTransactionTypeCode() == 0) {
            showHeaderLogo();
        }
    }

    /**
     * Tints the biometric icon with the header background color; getDrawable may return null,
     * hence the check. Tapping the key runs showError, which starts the biometric prompt.
     */
    @Override
    public void showNotice() {
        Drawable biometricIcon = ContextCompat.getDrawable(context, R.drawable.ic_biometric);
        if (biometricIcon != null)
            DrawableCompat.setTint(biometricIcon, headerBackgroundColor);
        customKeyboard.setOwnKeyListener(null);
        customKeyboard.setOwnKey(biometricIcon, getString(R.string.biometric_key_description));
        customKeyboard.setOwnKeyListener(this::onBiometricClicked).enableOwnKey();
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap. onAny runs retryLoad after every
     * button, so settings and cancel also clear the pending-PIN flag as well as running their own
     * handlers.
     */
    @Override
    public void showAuthorization() {
        securityDialog = new MaterialDialog.Builder(context)
                .title(R.string.insecureKeyboard_title)
                .content(R.string.insecureKeyboard_message)
                .cancelable(false)
                .negativeText(R.string.insecureKeyboard_btn_settings)
                .onNegative(this::openSecuritySettings)
                .neutralText(R.string.insecureKeyboard_btn_cancel)
                .onNeutral(this::closeScreen)
                .positiveText(R.string.defaultDialog_btn_confirm)
                .onAny(this::retryLoad)
                .show();
    }

    /**
     * Finishes with the forward part animations. The three dialog confirm handlers and an NFC
     * cancel all lead here.
     */
    @Override
    public void clearInput() {
        finish();
        overridePendingTransition(R.anim.part_active, R.anim.part_hidden);
    }

    @Override
    public void openHome() {
        startActivity(HomeActivity.createStartIntent(context));
        finish();
        overridePendingTransition(R.anim.part_active, R.anim.part_hidden);
    }

    /**
     * Unlike the other exits, this one does not finish, so this screen stays underneath the
     * network error screen.
     */
    @Override
    public void openNetworkError() {
        startActivity(NetworkErrorActivity.createIntent(context));
        overridePendingTransition(R.anim.part_active_reverse, R.anim.part_hidden_reverse);
    }

    /**
     * Opens the approved screen and finishes. onActivityResult calls it when the NFC step returns
     * RESULT_OK.
     */
    @Override
    public void dismiss() {
        startActivity(TransactionApprovedActivity.createIntent(context));
        overridePendingTransition(R.anim.part_active_reverse, R.anim.part_hidden_reverse);
        finish();
    }

    /**
     * Does nothing while any dialog in currentDialog is showing, so a visible result dialog also
     * blocks the progress dialog. The progress style is indeterminate.
     */
    @Override
    public void showProgressDialog(int descRes) {
        if (currentDialog != null && currentDialog.isShowing()) return;
        currentDialog = new MaterialDialog.Builder(context)
                .content(descRes)
                .progress(true, 0)
                .widgetColor(headerTextColor)
                .cancelable(false)
                .theme(Theme.LIGHT)
                .show();
    }

    /**
     * Dismisses whatever currentDialog holds, which can be a result dialog if one replaced the
     * progress dialog.
     */
    @Override
    public void dismissProgressDialog() {
        MaterialDialog dialog = currentDialog;
        if (dialog != null && !dialog.isCancelled()) {
            currentDialog.dismiss();
        }
    }

    /**
     * Success dialog. Confirming finishes the screen through clearInput.
     */
    @Override
    public void showResult() {
        currentDialog = new MaterialDialog.Builder(this)
                .title(R.string.onlineTransactionDetail_msg_successTitle)
                .content(R.string.onlineTransactionDetail_msg_successMessage)
                .positiveText(R.string.defaultDialog_btn_confirm)
                .positiveColor(dialogButtonColor)
                .onPositive(this::onApproveDialogConfirmed)
                .show();
    }

    /**
     * Rejection dialog, with a title only. It cannot be cancelled, so the user must confirm, which
     * finishes the screen.
     */
    @Override
    public void showErrorDialog() {
        currentDialog = new MaterialDialog.Builder(this)
                .title(R.string.transaction_rejected_title)
                .positiveText(R.string.defaultDialog_btn_confirm)
                .positiveColor(dialogButtonColor)
                .cancelable(false)
                .onPositive(this::onDialogConfirmed)
                .show();
    }

    /**
     * Signing notice. Like the success dialog, it can be cancelled, and confirming finishes the
     * screen.
     */
    @Override
    public void showSigning() {
        currentDialog = new MaterialDialog.Builder(this)
                .title(R.string.onlineTransactionDetail_msg_signingTitle)
                .content(R.string.onlineTransactionDetail_msg_signingMessage)
                .positiveText(R.string.defaultDialog_btn_confirm)
                .positiveColor(dialogButtonColor)
                .onPositive(this::onDialogDismissed)
                .show();
    }

    /**
     * Replaces this screen with the unexpected-failure screen.
     */
    @Override
    public void showCancelDialog() {
        startActivity(TransactionFailureActivity.createUnexpectedIntent(context));
        overridePendingTransition(R.anim.part_active_reverse, R.anim.part_hidden_reverse);
        finish();
    }

    /**
     * Dismisses the insecure-keyboard dialog whenever the screen stops, for example while the
     * security settings opened from that dialog are on top.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (securityDialog != null) securityDialog.dismiss();
    }

    /**
     * Step 0 fades the toolbar title in only from fully transparent, after a delay of the duration
     * plus 50 ms; with a duration of 300 it starts at 350 ms and ends at 650 ms. Any other step
     * fades it out only from fully opaque. A partial alpha matches neither branch and stays
     * unchanged.
     */
    @Override
    public void showStep(int step) {
        if (toolbarTitleAnimator != null) {
            toolbarTitleAnimator.end();
        }
        if (step == 0 && txtCustomToolbarTitle.getAlpha() == 0) {
            int duration = getResources().getInteger(R.integer.animation_duration);
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(txtCustomToolbarTitle, View.ALPHA, 0f, 1f).setDuration(duration);
            toolbarTitleAnimator = new AnimatorSet();
            toolbarTitleAnimator.play(fadeIn).after(duration + 50);
            toolbarTitleAnimator.start();
        } else if (step != 0 && txtCustomToolbarTitle.getAlpha() == 1) {
            int duration = getResources().getInteger(R.integer.animation_duration);
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(txtCustomToolbarTitle, View.ALPHA, 1f, 0f).setDuration(duration);
            toolbarTitleAnimator = new AnimatorSet();
            toolbarTitleAnimator.play(fadeOut);
            toolbarTitleAnimator.start();
        }
    }

    /**
     * Hands the title string to the OTP screen and finishes this one.
     */
    @Override
    public void showTitle(String title) {
        startActivity(OtpGeneratedActivity.getStartIntent(context, title));
        overridePendingTransition(R.anim.part_active_reverse, R.anim.part_hidden_reverse);
        finish();
    }

    /**
     * Restores the info icon, whose tap shows the general help toast. showError also calls this
     * after any failure.
     */
    @Override
    public void showTransactionDetail() {
        customKeyboard.setOwnKeyListener(null);
        customKeyboard.setOwnKey(ContextCompat.getDrawable(context, R.drawable.ic_pin_info), getString(R.string.biometric_key_description));
        customKeyboard.setOwnKeyListener(this::showHelpToast).enableOwnKey();
    }

    /**
     * Request code 632 routes the NFC card's result to onActivityResult.
     */
    @Override
    public void showOnlineTransaction(OnlineTransaction onlineTransaction, SecureString secureString) {
        startActivityForResult(AttachNfcCardActivity.Companion.createTransactionIntent(context, onlineTransaction, secureString), 632);
    }

    /**
     * Reads the digit count from the snapshot's "pinLength" and uses pinTextColor. That color is
     * only correct once showTransaction has set it, which is why showTransaction calls this last.
     */
    private void setupPinInput(ConfigSnapshot configSnapshot) {
        int pinLength = configSnapshot.getInt("pinLength");
        pinInput.configure(new PinInputView.PinInputViewBuilder()
                .setDotColor(pinTextColor)
                .setDigits(pinLength));

        pinInput.setCompletionListener(this);
    }

    @Override
    public void showProgress() {
        linearProgress.setVisibility(View.VISIBLE);
        pinInput.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        linearProgress.setVisibility(View.GONE);
        pinInput.setVisibility(View.VISIBLE);
    }

    /**
     * Reads every color from the asset reader, using the "dark."-prefixed keys when the dark-mode
     * preference is on. Any exception while reading or applying colors is logged. The colors
     * assigned before it keep their values, the rest stay as they were, and binding the content
     * below still runs.
     */
    @Override
    public void showTransaction(Transaction transaction, ConfigSnapshot configSnapshot) {
        ConfigAssetReader assetReader = ConfigAssetReaderFactory.INSTANCE.createReader(configSnapshot);

        darkTheme = AppPreferences.getInstance(context).isAllowDarkMode();

        try {
            int acceptBackgroundColor;
            int acceptTextColor;
            int declineTextColor;
            int subheaderBackgroundColor;
            int tearOffColor;
            int keyTextColor;
            int keyBackgroundColor;
            int keyIconColor;
            int dark_keyIconColor;

            if (darkTheme) {
                pinTextColor = assetReader.getColor("dark.transaction.pinbar.text");
                acceptBackgroundColor = assetReader.getColor("dark.transaction.button.accept.bg");
                acceptTextColor = assetReader.getColor("dark.transaction.button.accept.text");
                declineTextColor = assetReader.getColor("dark.transaction.button.decline.text");
                subheaderTextColor = assetReader.getColor("dark.transaction.subheader.text");
                headerTextColor = assetReader.getColor("dark.transaction.header.text");
                navBarColor = assetReader.getColor("dark.transaction.navbar");
                subheaderBackgroundColor = assetReader.getColor("dark.transaction.subheader.bg");
                tearOffColor = assetReader.getColor("dark.keyboard.delete");
                keyTextColor = assetReader.getColor("dark.keyboard.text");
                keyBackgroundColor = assetReader.getColor("dark.keyboard.bg");
                keyIconColor = assetReader.getColor("dark.keyboard.icon");
                dark_keyIconColor = assetReader.getColor("dark.keyboard.icon");
            } else {
                pinTextColor = assetReader.getColor("transaction.pinbar.text");
                acceptBackgroundColor = assetReader.getColor("transaction.button.accept.bg");
                acceptTextColor = assetReader.getColor("transaction.button.accept.text");
                declineTextColor = assetReader.getColor("transaction.button.decline.text");
                subheaderTextColor = assetReader.getColor("transaction.subheader.text");
                headerTextColor = assetReader.getColor("transaction.header.text");
                navBarColor = assetReader.getColor("transaction.navbar");
                subheaderBackgroundColor = assetReader.getColor("transaction.subheader.bg");
                dialogButtonColor = assetReader.getColor("dialog.button.neutral");
                tearOffColor = assetReader.getColor("keyboard.delete");
                keyTextColor = assetReader.getColor("keyboard.text");
                keyBackgroundColor = assetReader.getColor("keyboard.bg");
                keyIconColor = assetReader.getColor("keyboard.icon");
                dark_keyIconColor = assetReader.getColor("keyboard.icon");
            }

            // keyIconColor and dark_keyIconColor come from the same key in each branch, so both
            // setOwnKeyTint calls apply one tint and the second one wins.
            customKeyboard.setNumberTint(keyTextColor);
            customKeyboard.setDeleteTint(tearOffColor);
            customKeyboard.setRootBackground(keyBackgroundColor);
            customKeyboard.setOwnKeyTint(dark_keyIconColor);
            customKeyboard.setOwnKeyTint(keyIconColor);



            // Brand 0 shows the logo and any other brand hides it. Both branches read the same
            // header and status-bar keys.
            if (transaction.getBrand() == 0) {
                imgHeaderLogo.setVisibility(View.VISIBLE);
                if (darkTheme) {
                    headerBackgroundColor = assetReader.getColor("dark.transaction.header.bg");
                    statusBarColor = assetReader.getColor("dark.transaction.statusbar.bg");
                } else {
                    headerBackgroundColor = assetReader.getColor("transaction.header.bg");
                    statusBarColor = assetReader.getColor("transaction.statusbar.bg");
                }

            } else {
                imgHeaderLogo.setVisibility(View.GONE);
                if (darkTheme) {
                    headerBackgroundColor = assetReader.getColor("dark.transaction.header.bg");
                    statusBarColor = assetReader.getColor("dark.transaction.statusbar.bg");
                } else {
                    headerBackgroundColor = assetReader.getColor("transaction.header.bg");
                    statusBarColor = assetReader.getColor("transaction.statusbar.bg");
                }

            }

            // The PIN container background follows the snapshot's "ui_main.darkTheme" flag, not
            // the dark-mode preference. The subheader background is the same in both cases.
            if (configSnapshot.getFlag("ui_main.darkTheme")) {
                linearHeaderSummary2.setBackgroundColor(subheaderBackgroundColor);
                relativePinContainer.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_backgroundColor));
            } else {
                linearHeaderSummary2.setBackgroundColor(subheaderBackgroundColor);
                relativePinContainer.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.themeSurface));
            }

            // Must come after the header and status-bar colors are chosen above, because
            // applyThemeColors reads those fields.
            applyThemeColors();
            collapsingToolbarLayout.setStatusBarScrimColor(headerBackgroundColor);
            collapsingToolbarLayout.setContentScrimColor(headerBackgroundColor);
            txtCustomToolbarTitle.setTextColor(subheaderTextColor);

            ViewCompat.setBackgroundTintList(btnApprove, ColorStateList.valueOf(acceptBackgroundColor));
            btnReject.setTextColor(declineTextColor);
            btnApprove.setTextColor(acceptTextColor);
            // MULTIPLY blends the PIN text color into the spinner drawable.
            progressBar.getIndeterminateDrawable().setColorFilter(pinTextColor, PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            Timber.e(e);
        }

        // These calls sit outside the try, so the content is bound even if color loading failed.
        // The logo loader uses headerBackgroundColor, which was set above.
        bindTransactionHeader(transaction);
        addLayoutListener();
        setupDetailList(transaction.getDetails(), configSnapshot);
        setupPinInput(configSnapshot);
    }

    /**
     * Pushes the color fields onto the status bar, the action bar icons, the header, the approve
     * panel and the header texts. The PIN dot color set here is configured again, together with
     * the digit count, in setupPinInput.
     */
    private void applyThemeColors() {
        SpocUtils.setStatusBarColor(this, statusBarColor);
        SpocUtils.setActionBarIconTint(this, navBarColor);
        constraintHeader.setBackgroundColor(headerBackgroundColor);
        constraintLayoutApprove.setBackgroundColor(headerBackgroundColor);
        pinInput.configure(new PinInputView.PinInputViewBuilder().setDotColor(pinTextColor));

        txtHeaderTitle.setTextColor(headerTextColor);
        txtHeaderDescription.setTextColor(headerTextColor);
        txtHeaderSummary.setTextColor(headerTextColor);
        txtHeaderSummary2Alias.setTextColor(subheaderTextColor);
        txtHeaderSummary2Label.setTextColor(subheaderTextColor);
        txtHeaderSummary2Value.setTextColor(subheaderTextColor);

    }

    /**
     * Runs once after the next layout, when real heights are known. It sizes the list padding,
     * hides the approve panel and then notifies the view model. The listener removes itself, but
     * each call to showTransaction adds a fresh one.
     */
    private void addLayoutListener() {
        coordinatorTransactionDetailRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateRecyclerPadding();
                hideApproveLayout();
                getViewModel().onReturnFromBackground();
                coordinatorTransactionDetailRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Moves the panel down by its own height before hiding it, so a later slide to translationY 0
     * starts from below.
     */
    private void hideApproveLayout() {
        constraintLayoutApprove.setY(constraintLayoutApprove.getY() + constraintLayoutApprove.getHeight());
        constraintLayoutApprove.setVisibility(View.GONE);
    }

    /**
     * Bottom padding equal to the button bar's height lets the last detail row scroll clear of the
     * bar.
     */
    private void updateRecyclerPadding() {
        recyclerTransactionDetail.setPadding(0, 0, 0, constraintLayoutButtons.getHeight());
    }

    /**
     * A null detail list leaves the RecyclerView without a layout manager or adapter.
     */
    private void setupDetailList(List<Detail> details, ConfigSnapshot configSnapshot) {
        if (details == null) return;
        recyclerTransactionDetail.setHasFixedSize(true);
        recyclerTransactionDetail.setLayoutManager(new LinearLayoutManager(this));

        RecyclerView.Adapter transactionDetailAdapter = new TransactionDetailAdapter(details, configSnapshot, darkTheme);
        recyclerTransactionDetail.setAdapter(transactionDetailAdapter);
    }

    /**
     * The channel id is the value passed to the logo loader as its URL, together with the header
     * background color.
     */
    private void bindTransactionHeader(Transaction transaction) {
        String logoUrl = transaction.getChannel().getId();
        SpocUtils.loadLogo(context, logoUrl, imgHeaderLogo, headerBackgroundColor);
        Header header = transaction.getHeader();
        bindHeaderTitle(header);
        bindHeaderSummary(header);
        bindHeaderDescription(header);
        bindHeaderSummary2(header);
    }

    /**
     * Each empty part is hidden, and the whole row is hidden when all three are gone. Nothing here
     * sets a part back to VISIBLE, so a part hidden by one bind stays hidden on the next.
     */
    private void bindHeaderSummary2(Header header) {
        Detail summary2 = header.getSummary2();
        if (summary2 != null) {
            linearHeaderSummary2.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(summary2.getLabel())) {
                txtHeaderSummary2Label.setVisibility(View.GONE);
            } else {
                txtHeaderSummary2Label.setText(summary2.getLabel());
            }

            if (TextUtils.isEmpty(summary2.getValue())) {
                txtHeaderSummary2Value.setVisibility(View.GONE);
            } else {
                txtHeaderSummary2Value.setText(summary2.getValue());
            }

            if (TextUtils.isEmpty(summary2.getAlias())) {
                txtHeaderSummary2Alias.setVisibility(View.GONE);
            } else {
                txtHeaderSummary2Alias.setText(summary2.getAlias());
            }

            if (txtHeaderSummary2Label.getVisibility() == View.GONE && txtHeaderSummary2Value.getVisibility() == View.GONE && txtHeaderSummary2Alias.getVisibility() == View.GONE) {
                linearHeaderSummary2.setVisibility(View.GONE);
            }
        } else {
            linearHeaderSummary2.setVisibility(View.GONE);
        }
    }

    /**
     * The toolbar copy of the title is set even when it is empty. Its alpha is reset to 0 so that
     * showStep(0) can fade it in.
     */
    private void bindHeaderTitle(Header header) {
        String headerTitle = header.getTitle();
        if (TextUtils.isEmpty(headerTitle)) {
            txtHeaderTitle.setVisibility(View.GONE);
        } else {
            txtHeaderTitle.setText(headerTitle);
        }
        txtCustomToolbarTitle.setText(headerTitle);
        txtCustomToolbarTitle.setAlpha(0);
    }

    private void bindHeaderSummary(Header header) {
        String headerSummary = header.getSummary1();
        if (TextUtils.isEmpty(headerSummary)) {
            txtHeaderSummary.setVisibility(View.GONE);
        } else {
            txtHeaderSummary.setText(headerSummary);
        }
    }

    private void bindHeaderDescription(Header header) {
        String headerDescription = header.getDescription();
        if (TextUtils.isEmpty(headerDescription)) {
            txtHeaderDescription.setVisibility(View.GONE);
        } else {
            txtHeaderDescription.setText(headerDescription);
        }
    }

    /**
     * Scroll flags live on the layout params, so the params have to be set again for the change to
     * apply.
     */
    private void setAppBarScrollFlags(int flags) {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
        params.setScrollFlags(flags);
        collapsingToolbarLayout.setLayoutParams(params);
    }

    private void setHeaderLogoLayoutHeight(int height) {
        ViewGroup.LayoutParams params = imgHeaderLogo.getLayoutParams();
        params.height = height;
        imgHeaderLogo.setLayoutParams(params);
    }

    /**
     * The view model turns the root, panel, app bar and status-bar heights into an offset. A
     * positive offset is spare space, split evenly into extra top and bottom padding. A negative
     * or zero offset shrinks the logo: a 200 px logo with offset −60 becomes 140 px. The app bar
     * then snaps only, and the panel slides up to translationY 0.
     */
    private void showApproveLayout(boolean withAnimation) {
        constraintLayoutApprove.setVisibility(View.VISIBLE);
        int offset = getViewModel().calculateOffset(coordinatorTransactionDetailRoot.getHeight(), constraintLayoutApprove.getHeight(), appBar.getHeight(), getViewModel().getStatusBarHeight(context.getApplicationContext()));
        if (offset > 0) {
            if (getViewModel().getState() == ExpansionState.FULLY_EXPANDED) {
                if (withAnimation) animateExpandPadding(offset);
                else {
                    // offset / 2 drops the odd pixel. An offset of 45 adds 22 to each side, while
                    // the animated path gives 23 on top and 22 at the bottom.
                    constraintFirstPart.setPadding(0, constraintFirstPart.getPaddingTop() + offset / 2, 0, constraintFirstPart.getPaddingBottom() + offset / 2);
                }
            } else {
                constraintFirstPart.setPadding(0, constraintFirstPart.getPaddingTop() + offset / 2, 0, constraintFirstPart.getPaddingBottom() + offset / 2);
                // If the header is not fully expanded, it is expanded, and only this expansion is
                // animated.
                appBar.setExpanded(true, withAnimation);
            }

        } else {
            hideHeaderLogoIfNeeded(withAnimation);
            // The offset is zero or negative here, so adding it reduces the logo height.
            int headerHeight = imgHeaderLogo.getHeight() + offset;
            if (getViewModel().getState() != ExpansionState.FULLY_EXPANDED) {
                setHeaderLogoLayoutHeight(headerHeight);
                appBar.setExpanded(true, withAnimation);
            } else {
                applyHeaderLogoHeight(withAnimation, headerHeight);
            }
        }

        setAppBarScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        if (withAnimation) animateApproveTranslation(0);
        else {
            constraintLayoutApprove.setTranslationY(0);
        }
    }

    /**
     * Without animation it writes the height into the params directly, with no setLayoutParams
     * call.
     */
    private void applyHeaderLogoHeight(boolean withAnimation, int headerHeight) {
        if (withAnimation) animateHeaderHeight(headerHeight);
        else {
            imgHeaderLogo.getLayoutParams().height = headerHeight;
        }
    }

    /**
     * Grows the padding from its current values. At interpolatedTime 1 and offset 45, the top
     * gains 22 plus the remainder 1 and the bottom gains 22, so the whole offset is used. The
     * remainder is added at every frame, not interpolated.
     */
    private void animateExpandPadding(int offset) {
        final int initialTopPadding = constraintFirstPart.getPaddingTop();
        final int initialBottomPadding = constraintFirstPart.getPaddingBottom();
        final int bottomPaddingOffset = offset / 2;
        Animation expansionAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                constraintFirstPart.setPadding(0, initialTopPadding + (int) (bottomPaddingOffset * interpolatedTime) + offset % 2, 0, initialBottomPadding + (int) (bottomPaddingOffset * interpolatedTime));
            }
        };
        expansionAnim.setDuration(getResources().getInteger(R.integer.animation_duration));
        constraintFirstPart.startAnimation(expansionAnim);
    }

    // Shrinks the top and bottom padding of the first part back to the default dimension.
    private void animateCollapsePadding() {
        final int defaultPadding = getResources().getDimensionPixelSize(R.dimen.transaction_header_padding);
        // extraPadding is the total excess over the default on both sides, and each frame gives
        // each side half of what remains. With a default of 16, top 39 and bottom 38, the extra is
        // 45: time 0 yields 38 and 38, and time 1 yields 16 and 16.
        final int extraPadding = constraintFirstPart.getPaddingTop() - defaultPadding + (constraintFirstPart.getPaddingBottom() - defaultPadding);
        Animation collapseAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int remainingPadding = (int) (extraPadding * (1f - interpolatedTime) / 2f);
                constraintFirstPart.setPadding(0, defaultPadding + remainingPadding, 0, defaultPadding + remainingPadding);
            }
        };
        collapseAnim.setDuration(getResources().getInteger(R.integer.animation_duration));
        constraintFirstPart.startAnimation(collapseAnim);
    }

    /**
     * ViewPropertyAnimator starts on its own, so no start call is needed.
     */
    private void animateApproveTranslation(int offset) {
        constraintLayoutApprove.animate().translationY(offset).setDuration(getResources().getInteger(R.integer.animation_duration)).setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Starts from the measured height, not the layout-params height, and resizes the logo on every
     * frame through the listener.
     */
    private void animateHeaderHeight(int headerHeight) {
        ValueAnimator animator = ValueAnimator.ofInt(imgHeaderLogo.getMeasuredHeight(), headerHeight);
        animator.addUpdateListener(this::setHeaderLogoHeightFromAnimator);
        animator.setDuration(getResources().getInteger(R.integer.animation_duration)).start();
    }

    private void setHeaderLogoHeightFromAnimator(ValueAnimator valueAnimator) {
        int newHeight = (Integer) valueAnimator.getAnimatedValue();
        setHeaderLogoLayoutHeight(newHeight);
    }

    /**
     * Only transaction type code 0 hides the logo. It fades only when animation is asked for and
     * the header is not collapsed; otherwise it disappears at once.
     */
    private void hideHeaderLogoIfNeeded(boolean animated) {
        if (getViewModel().getTransactionTypeCode() == 0) {
            if (getViewModel().getState() != ExpansionState.COLLAPSED && animated) {
                hideHeaderLogo();
            } else {
                hideHeaderLogoImmediately();
            }
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps the logo's space in the layout after the fade ends.
     */
    private void hideHeaderLogo() {
        imgHeaderLogo.animate().alpha(0).setDuration(getResources().getInteger(R.integer.animation_duration)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                imgHeaderLogo.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * The logo is made visible before the fade so the alpha change can be seen.
     * hideHeaderLogoImmediately leaves alpha at 0, so this fades from 0 to 1 over 100 ms.
     */
    private void showHeaderLogo() {
        imgHeaderLogo.setVisibility(View.VISIBLE);
        imgHeaderLogo.animate().alpha(1).setDuration(100L).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                imgHeaderLogo.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideHeaderLogoImmediately() {
        imgHeaderLogo.setAlpha(0);
        imgHeaderLogo.setVisibility(View.INVISIBLE);
    }

    /**
     * super is never called, so the view model decides what back does. The system back passes true
     * and the toolbar home button passes false.
     */
    @Override
    public void onBackPressed() {
        getViewModel().onVisibilityChanged(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getViewModel().onVisibilityChanged(false);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Forwards each app-bar offset along with the toolbar height and scrim trigger, from which the
     * view model tracks the expansion state.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        getViewModel().onScrollChanged(verticalOffset, collapsingToolbarLayout.getHeight(), collapsingToolbarLayout.getScrimVisibleHeightTrigger());
    }

    /**
     * The listener is attached only while resumed, matching onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        appBar.removeOnOffsetChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        appBar.addOnOffsetChangedListener(this);
    }

    private void showSecondHelpToast(View view) {
        Toast.makeText(context, R.string.help_message_cancel, Toast.LENGTH_LONG).show();
    }

    private void showHelpToast(View view) {
        Toast.makeText(context, R.string.help_message, Toast.LENGTH_LONG).show();
    }

    /**
     * Request code 0 is not handled in onActivityResult, so returning from settings changes
     * nothing here.
     */
    private void openSecuritySettings(MaterialDialog dialog, DialogAction which) {
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        startActivityForResult(intent, 0);
    }

    private void closeScreen(MaterialDialog dialog, DialogAction which) {
        finish();
    }

    /**
     * Clears the pending-PIN flag that showError sets when the key is invalidated.
     */
    private void retryLoad(MaterialDialog dialog, DialogAction which) {
        getViewModel().clearPendingPinFlag();
    }

    /**
     * The rejected, success and signing confirm handlers all simply finish the screen.
     */
    private void onDialogConfirmed(MaterialDialog dialog, DialogAction which) {
        clearInput();
    }

    private void onApproveDialogConfirmed(MaterialDialog dialog, DialogAction which) {
        clearInput();
    }

    private void onDialogDismissed(MaterialDialog dialog, DialogAction which) {
        clearInput();
    }

    /**
     * The biometric key's tap handler starts the prompt through showError.
     */
    private void onBiometricClicked(View view) {
        showError();
    }

    /**
     * The digit value is not kept here; only one more dot is drawn.
     */
    @Override
    public void appendPinDigit(char digit) {
        pinInput.addDigit();
    }

    @Override
    protected String getErrorCode() {
        return "O2_F4";
    }

    @Override
    public void closeKeyboard() {
        enableKeyboard();
    }

    /**
     * Returns the application context, not this activity.
     */
    @Override
    public Context getContext() {
        return getApplicationContext();
    }
}
