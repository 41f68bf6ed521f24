/*
 * Shows the online home screen: a list of transactions and a list of messages, or a status panel
 * (loading, pending, offline) in their place, colored from keys read through the view model's
 * config reader. The view model drives the screen through the OnlineTransactionView callbacks.
 * fetchTransactions runs on every resume and on swipe-to-refresh, showProgress and hideProgress
 * drive the spinner and update bar, and mergeTransactions rebuilds both lists. The status panel
 * and the scroll view holding the lists swap by cross-fading. Item taps, the scan button and
 * mark-as-read share one 800 ms guard through lastClickTime, and the host context must implement
 * PinCallback, which onAttach checks.
 */
package com.zallador.idport.fragments;

import app.auth.AppPreferences;

import app.base.PlainErrorRoutingFragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallador.idport.error.UnsupportedAppVersionActivity;
import com.zallador.idport.main.HomeActivity;
import com.zallador.idport.transaction.TransactionDetailActivity;
import com.zallador.idport.transaction.TransactionQrCodeScannerActivity;
import com.zallador.idport.transaction.adapters.TransactionsAdapter;
import com.zallador.idport.transaction.models.JsonTransaction;
import com.zallador.idport.transaction.models.OnlineTransaction;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.online.OnlineViewModel;

import transaction.ui.OnlineTransactionView;

import callback.PinCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.state.ServiceAvailability;

import app.spoc.settings.ConfigAssetReader;

import timber.log.Timber;
import com.zallador.idport.R;

/**
 * The generic parameters tie the base fragment to this view interface and OnlineViewModel, which
 * getViewModel() returns. Implementing OnRefreshListener lets the swipe gesture call onRefresh.
 */
public class MainOnlineFragment extends PlainErrorRoutingFragment<OnlineTransactionView, OnlineViewModel> implements OnlineTransactionView, SwipeRefreshLayout.OnRefreshListener {

    /**
     * ButterKnife fills these fields when onCreateView calls ButterKnife.bind, and the generated
     * unbind sets them back to null, so they can only be used between those two points.
     */
    @BindView(R.id.nestedScrollViewTransactions)
    NestedScrollView nestedScrollViewTransactions;
    @BindView(R.id.fabScanQr)
    FloatingActionButton fabScanQr;
    @BindView(R.id.constraintLayoutStatusInfo)
    ConstraintLayout constraintLayoutStatusInfo;
    @BindView(R.id.imgStatusInfo)
    ImageView imgStatusInfo;
    @BindView(R.id.txtStatusInfoTitle)
    TextView textSwitcherStatusInfoTitle;
    @BindView(R.id.txtStatusInfoDesc)
    TextView textSwitcherStatusInfoDesc;
    @BindView(R.id.appCompatImageButtonMarkAsRead)
    AppCompatImageButton appCompatImageButtonMarkAsRead;
    @BindView(R.id.recyclerViewTransactions)
    RecyclerView recyclerViewTransactions;
    @BindView(R.id.recyclerViewMessages)
    RecyclerView recyclerViewMessages;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.txtUpdateBar)
    TextView txtUpdateBar;
    @BindView(R.id.txtTransactions)
    TextView txtTransactions;
    @BindView(R.id.txtMessages)
    TextView txtMessages;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 51;
    /**
     * The host context, cast in onAttach. showDetails forwards the app status to it, so it must be
     * set before the view model calls showDetails.
     */
    private PinCallback networkStateListener;
    /** Time of the last accepted tap (SystemClock.elapsedRealtime), for the 800 ms guard. */
    private long lastClickTime = 0L;

    // --------------- UI setup

    public void refreshThemeColors() {
        // Any exception thrown while reading or applying colors is logged with Timber and
        // swallowed, so the screen keeps whatever colors it already had instead of crashing.
        try {
            applyThemeColors();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Chooses the dark or light key set from the dark-mode preference, then pushes each color onto
     * its views. Both branches assign all ten colors. For example, with dark mode allowed the
     * toolbar background comes from "dark.main.navbar.bg", and without it from "main.navbar.bg".
     */
    private void applyThemeColors() {
        ConfigAssetReader spocClient;
        spocClient = getViewModel().getSpocClient(getContext().getApplicationContext());

        int bgColor, textColor, navBarBgColor, navBarTextColor, fabBgColor, fabIconColor, illustrationColor, updateBarBgColor, updateBarTextColor, queueHeaderColor;

        if (AppPreferences.getInstance(getContext2()).isAllowDarkMode()) {
            bgColor = spocClient.getColor("dark.awaiting.bg");
            navBarTextColor = spocClient.getColor("dark.main.navbar.text");
            navBarBgColor = spocClient.getColor("dark.main.navbar.bg");
            fabBgColor = spocClient.getColor("dark.main.fab.bg");
            fabIconColor = spocClient.getColor("dark.main.fab.icon");
            updateBarBgColor = spocClient.getColor("dark.awaiting.update.bg");
            updateBarTextColor = spocClient.getColor("dark.awaiting.update.text");
            queueHeaderColor = spocClient.getColor("dark.awaiting.queue.header");
            textColor = spocClient.getColor("dark.awaiting.text");
            illustrationColor = spocClient.getColor("dark.awaiting.illustration");
        } else {
            bgColor = spocClient.getColor("awaiting.bg");
            navBarTextColor = spocClient.getColor("main.navbar.text");
            navBarBgColor = spocClient.getColor("main.navbar.bg");
            fabBgColor = spocClient.getColor("main.fab.bg");
            fabIconColor = spocClient.getColor("main.fab.icon");
            updateBarBgColor = spocClient.getColor("awaiting.update.bg");
            updateBarTextColor = spocClient.getColor("awaiting.update.text");
            queueHeaderColor = spocClient.getColor("awaiting.queue.header");
            textColor = spocClient.getColor("awaiting.text");
            illustrationColor = spocClient.getColor("awaiting.illustration");
        }

        imgStatusInfo.setColorFilter(illustrationColor);
        textSwitcherStatusInfoTitle.setTextColor(textColor);
        textSwitcherStatusInfoDesc.setTextColor(textColor);
        toolbar.setTitleTextColor(navBarTextColor);
        toolbar.setBackgroundColor(navBarBgColor);
        swipeRefreshLayout.setBackgroundColor(bgColor);
        // The refresh spinner reuses the navbar background color.
        swipeRefreshLayout.setColorSchemeColors(navBarBgColor);
        fabScanQr.setBackgroundTintList(ColorStateList.valueOf(fabBgColor));
        // SRC_IN paints the icon in fabIconColor while keeping the icon's shape.
        fabScanQr.getDrawable().setColorFilter(fabIconColor, PorterDuff.Mode.SRC_IN);
        txtUpdateBar.setBackgroundColor(updateBarBgColor);
        txtUpdateBar.setTextColor(updateBarTextColor);
        txtTransactions.setTextColor(queueHeaderColor);
        txtMessages.setTextColor(queueHeaderColor);
    }

    /**
     * Fades 'to' in and 'from' out together over 200 ms. 'to' becomes VISIBLE when its fade
     * starts, because a GONE view would not show the alpha change. 'from' is set GONE only when
     * its fade ends, so it stays drawn while fading and then stops taking layout space.
     */
    private void crossFadeViews(View to, View from) {
        int duration = 200;

        ObjectAnimator objectAnimatorFadeIn = ObjectAnimator.ofFloat(to, View.ALPHA, 0f, 1f);
        objectAnimatorFadeIn.setDuration(duration);

        ObjectAnimator objectAnimatorFadeOut = ObjectAnimator.ofFloat(from, View.ALPHA, 1f, 0f);
        objectAnimatorFadeOut.setDuration(duration);

        AnimatorSet set = new AnimatorSet();
        // play().with() starts both animators at the same moment.
        set.play(objectAnimatorFadeIn).with(objectAnimatorFadeOut);

        objectAnimatorFadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                to.setVisibility(View.VISIBLE);
            }
        });
        objectAnimatorFadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                from.setVisibility(View.GONE);
            }
        });
        set.start();
    }

    private void onTransactionClicked(JsonTransaction transaction, View transactionView) {
        // All guarded controls share lastClickTime. For example, after a tap accepted at 10000 ms,
        // a tap at 10500 gives 500 < 800 and is dropped. A tap at 10900 passes and becomes the new
        // mark.
        if (SystemClock.elapsedRealtime() - lastClickTime < 800){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        getViewModel().onTransactionClicked(transaction);
    }

    /**
     * Uses the same 800 ms guard as onTransactionClicked, then hands the message to the view
     * model.
     */
    private void onMessageClicked(JsonTransaction transaction, View transactionView) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 800){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        getViewModel().onMessageClicked(transaction);
    }

    public MainOnlineFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments set here survive re-creation by the framework, which rebuilds the fragment through
     * the empty public constructor.
     */
    public static MainOnlineFragment newInstance(ServiceAvailability appStatus) {
        Bundle args = new Bundle();
        args.putSerializable("MainOnlineViewModel.APP_STATUS_KEY", appStatus);
        MainOnlineFragment fragment = new MainOnlineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reached only once camera permission is granted. The transition override must follow
     * startActivity to apply to that launch.
     */
    private void openQrScanner() {
        startActivity(TransactionQrCodeScannerActivity.createIntent(getContext().getApplicationContext()));
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Sets the illustration and both texts before showing the status panel, so the panel never
     * fades in with old text. If the list is visible it is cross-faded away; otherwise the panel
     * is shown at once.
     */
    private void showStatus(int statusTitle, int statusDesc, int imgStatusInfoResId) {
        imgStatusInfo.setImageDrawable(AppCompatResources.getDrawable(getContext(), imgStatusInfoResId));
        if (nestedScrollViewTransactions.getVisibility() == View.VISIBLE) {
            textSwitcherStatusInfoTitle.setText(getString(statusTitle));
            textSwitcherStatusInfoDesc.setText(getString(statusDesc));
            crossFadeViews(constraintLayoutStatusInfo, nestedScrollViewTransactions);
        } else {
            constraintLayoutStatusInfo.setVisibility(View.VISIBLE);
            textSwitcherStatusInfoTitle.setText(getString(statusTitle));
            textSwitcherStatusInfoDesc.setText(getString(statusDesc));
        }
    }

    /**
     * A new adapter is built on each call, so each refresh replaces the list contents as a whole.
     * setHasFixedSize tells RecyclerView that item changes won't alter its own size.
     */
    private void setupRecycler(RecyclerView listView, List<JsonTransaction> transactions, ConfigAssetReader spocClient, TransactionsAdapter.OnTransactionClickListener clickListener) {
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setAdapter(new TransactionsAdapter(transactions, spocClient, clickListener));
    }

    /**
     * Each list is hidden together with its header when empty, so a section never appears with no
     * items. The mark-as-read button follows the message list.
     */
    private void updateLists(List<JsonTransaction> jsonVisibleTransactions, List<JsonTransaction> jsonMessages, ConfigAssetReader spocClient){
        if (jsonVisibleTransactions.isEmpty()) {
            txtTransactions.setVisibility(View.GONE);
            recyclerViewTransactions.setVisibility(View.GONE);
        } else {
            txtTransactions.setVisibility(View.VISIBLE);
            recyclerViewTransactions.setVisibility(View.VISIBLE);
            setupRecycler(recyclerViewTransactions, jsonVisibleTransactions, spocClient,
                    (transaction, view) -> MainOnlineFragment.this.onTransactionClicked(transaction, view));
        }
        if (jsonMessages.isEmpty()) {
            txtMessages.setVisibility(View.GONE);
            recyclerViewMessages.setVisibility(View.GONE);
            appCompatImageButtonMarkAsRead.setVisibility(View.GONE);
        } else {
            txtMessages.setVisibility(View.VISIBLE);
            recyclerViewMessages.setVisibility(View.VISIBLE);
            appCompatImageButtonMarkAsRead.setVisibility(View.VISIBLE);
            setupRecycler(recyclerViewMessages, jsonMessages, spocClient,
                    (transaction, view) -> MainOnlineFragment.this.onMessageClicked(transaction, view));
        }
    }

    // ----------- OnlineTransactionView impl

    @Override
    public void showProgress() {
        // The update bar shows the updating text until hideProgress writes the time of the last
        // update.
        swipeRefreshLayout.setRefreshing(true);
        txtUpdateBar.setText(R.string.main_updating);
    }

    @Override
    public void hideLoading() {
        startActivity(UnsupportedAppVersionActivity.createIntent(getContext()));
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public void mergeTransactions(List<JsonTransaction> jsonVisibleTransactions, List<JsonTransaction> jsonMessages, ConfigAssetReader spocClient) {
        // Brings the list container back, cross-fading away the status panel if it is showing,
        // before both lists are rebuilt.
        if (constraintLayoutStatusInfo.getVisibility() == View.VISIBLE) {
            crossFadeViews(nestedScrollViewTransactions, constraintLayoutStatusInfo);
        } else {
            nestedScrollViewTransactions.setVisibility(View.VISIBLE);
        }
        updateLists(jsonVisibleTransactions, jsonMessages, spocClient);
    }

    @Override
    public void showOnlineTransaction(OnlineTransaction onlineTransaction) {
        // Opens the detail screen only when the host HomeActivity allows dialogs; otherwise
        // nothing is shown. The cast throws ClassCastException if the host is another activity
        // type.
        if (((HomeActivity)getActivity()).canShowDialogs()) {
            startActivity(TransactionDetailActivity.createOnlineIntent(getContext(), onlineTransaction));
            getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }
    }

    @Override
    public void hideProgress() {
        swipeRefreshLayout.setRefreshing(false);
        // The pattern gives the day and month without leading zeros, followed by 24-hour time with
        // seconds.
        @SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("d. M. y HH:mm:ss", Locale.getDefault());
        txtUpdateBar.setText(getString(R.string.main_last_update, df.format(new Date())));
    }

    @Override
    public void showNoNetwork() {
        showStatus(R.string.main_status_offline_title, R.string.main_status_offline_description, R.drawable.ic_status_warning);
    }

    /** The list stays; the status line tells the network is unreachable. */
    @Override
    public void showNetworkError() {
        showNoNetwork();
    }

    @Override
    public Context getContext2() {
        return getContext();
    }

    @Override
    public void showMessageRemoved(int position) {
        RecyclerView.Adapter adapter = recyclerViewMessages.getAdapter();
        // Only notifies the adapter. The adapter's list must already have dropped the item at
        // position, or RecyclerView's positions fall out of step with the data.
        adapter.notifyItemRemoved(position);
    }

    @Override
    public void showFilter() {
        toolbar.setTitle(R.string.main_online_filter_title);
    }

    @Override
    public void showPending() {
        showStatus(R.string.main_status_pending_title, R.string.main_status_pending_description, R.drawable.ic_status_warning);
    }

    @Override
    public void refresh() {
        getActivity().finish();
    }

    @Override
    public boolean isEmpty() {
        return getUserVisibleHint();
    }

    @Override
    public void showLoading() {
        showStatus(R.string.main_status_loading_title, R.string.main_status_loading_description, R.drawable.ic_status_loading);
    }

    @Override
    public void showDetails(ServiceAvailability appStatus) {
        // Forwards the status to the host activity captured in onAttach.
        networkStateListener.onPinResult(appStatus);
    }

    // ------------ Android

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast if the host does not implement PinCallback, and the exception message names
        // the context.
        try {
            networkStateListener = (PinCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnNetworkStateListener!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_main_online, container, false);
        // Binding must come before the listener and theme calls below, because both touch bound
        // views. The returned unbinder is kept in the base class field viewUnbinder.
        viewUnbinder = ButterKnife.bind(this, view);

        swipeRefreshLayout.setOnRefreshListener(this);
        refreshThemeColors();
        return view;
    }


    @OnClick(R.id.fabScanQr)
    void onFabClicked() {
        // The guard time is taken before the permission check, so a tap that only raises the
        // permission request still blocks further taps for 800 ms.
        if (SystemClock.elapsedRealtime() - lastClickTime < 800){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        // When the permission is missing, the scanner opens later from onRequestPermissionsResult
        // if the user grants it; otherwise it opens directly.
        if (ContextCompat.checkSelfPermission(getContext().getApplicationContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
        } else {
            openQrScanner();
        }
    }

    @OnClick(R.id.appCompatImageButtonMarkAsRead)
    void markAsRead() {
        // Uses the same shared 800 ms guard, then asks the view model to mark every message as
        // read.
        if (SystemClock.elapsedRealtime() - lastClickTime < 800){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        getViewModel().markAllMessagesAsRead(getContext().getApplicationContext());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request code is handled; any other code does nothing. Index 0 is checked
        // because exactly one permission is requested.
        switch (requestCode) {
            case PERMISSION_REQUEST_CAMERA: {
                // The result arrays are empty when the request was interrupted
                if (permissions.length > 0 && grantResults.length > 0
                        && permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openQrScanner();
                } else {
                    Toast.makeText(getContext(), R.string.camera_permission_required, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume reloads the lists after returning from the scanner or the
        // detail screen.
        getViewModel().fetchTransactions(getContext().getApplicationContext());
    }

    @Override
    public void onRefresh() {
        // Swipe-to-refresh runs the same fetch as onResume.
        getViewModel().fetchTransactions(getContext().getApplicationContext());
    }
}
