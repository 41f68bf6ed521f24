/*
 * Checks how the view model of a live InstanceBlockedActivity routes errors, first driving it
 * through a table of server error codes and then through a network failure. Each row of the table
 * gives a code, optional JSON error data and the activity class that processing should start. The
 * screen's two buttons are then clicked, the top one through its confirmation dialog, and each
 * must start the launcher. Every check reads the next started intent from the same activity
 * shadow, so the steps rely on running in this order.
 */
package com.zallador.idport.base.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zallador.idport.LauncherActivity;
import com.zallador.idport.R;
import com.zallador.idport.error.InstanceBlockedActivity;
import com.zallador.idport.error.InstanceDeactivatedActivity;
import com.zallador.idport.error.InstanceNotFoundActivity;
import com.zallador.idport.error.MethodDeactivatedActivity;
import com.zallador.idport.error.MethodPermanentlyBlockedActivity;
import com.zallador.idport.error.MethodTemporarilyBlockedActivity;
import com.zallador.idport.error.MobileAppMethodBlockedActivity;
import com.zallador.idport.error.NetworkErrorActivity;
import com.zallador.idport.error.UnsupportedAppOsVersionActivity;
import com.zallador.idport.error.UnsupportedAppVersionActivity;
import com.zallador.idport.error.UnsupportedOsVersionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import api.client.ApiErrorException;
import api.response.ApiException2;
import api.response.ApiResponse;
import app.deactivation.DeactivationViewModel;
import host.HostSetup;

/**
 * Server codes, each landing on its error screen through ErrorHandlingViewModel (here the
 * DeactivationViewModel of the InstanceBlocked screen), and that screen's two buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorHandlingViewModelTest {

    @Test
    public void serverCodesLandOnTheirScreensAndButtonsAct() throws Exception {
        HostSetup.start();
        InstanceBlockedActivity screen = HostSetup.open(InstanceBlockedActivity.class,
                InstanceBlockedActivity.createIntent(RuntimeEnvironment.getApplication()));
        // The view model comes from the opened screen, and processErrorResponse is given that same
        // screen, so the activities it starts are recorded by that screen's shadow.
        DeactivationViewModel vm = screen.getViewModel();
        assertNotNull(vm);

        // Each row holds a code, error data as a JSON string or null, and the expected class. Code
        // 310 is decided by its data: methodState 6 with blockedUntil leads to the temporary
        // screen, while methodState 2, data with no methodState, and no data at all all lead to
        // the permanent screen. Codes 303 and 305 share one screen.
        Object[][] routes = {
                {303, null, UnsupportedAppVersionActivity.class},
                {305, null, UnsupportedAppVersionActivity.class},
                {304, null, MobileAppMethodBlockedActivity.class},
                {306, null, InstanceNotFoundActivity.class},
                {307, null, InstanceDeactivatedActivity.class},
                {308, null, InstanceBlockedActivity.class},
                {309, null, MethodDeactivatedActivity.class},
                {310, "{\"methodType\":1,\"methodState\":6,\"blockedUntil\":1700000000000}", MethodTemporarilyBlockedActivity.class},
                {310, "{\"methodType\":1,\"methodState\":2}", MethodPermanentlyBlockedActivity.class},
                {310, "{\"methodType\":1}", MethodPermanentlyBlockedActivity.class},
                {310, null, MethodPermanentlyBlockedActivity.class},
                {311, null, UnsupportedOsVersionActivity.class},
                {312, null, UnsupportedAppOsVersionActivity.class},
                // methodType 5 and unknown codes go to the view model's own handler: here, the network error screen.
                {310, "{\"methodType\":5}", NetworkErrorActivity.class},
                {999, null, NetworkErrorActivity.class},
        };
        for (Object[] route : routes) {
            // The casts depend on the row layout: an Integer, a String or null, then a Class.
            vm.processErrorResponse(screen, new ApiErrorException(response((Integer) route[0], (String) route[1])));
            // getNextStartedActivity removes the intent it returns, so each iteration sees only
            // what its own call started. A row that starts nothing fails the null check instead of
            // reading an earlier intent.
            Intent next = shadowOf(screen).getNextStartedActivity();
            // The message names the failing row, for example "code 310 null".
            assertNotNull("code " + route[0] + " " + route[1], next);
            assertEquals("code " + route[0] + " " + route[1], ((Class<?>) route[2]).getName(), next.getComponent().getClassName());
        }
        // This failure carries no server response, only a number and a text, and it must still
        // lead to the network error screen.
        vm.processErrorResponse(screen, new ApiException2(0, "offline"));
        assertEquals(NetworkErrorActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Bottom button: back to the launcher. Top button: deactivation after a confirmation; with
        // no account stored there is nothing to deactivate, and the launcher follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The main looper is advanced one second before each button click. This keeps each click a
        // second of looper time after the previous step.
        screen.findViewById(R.id.btn_bottom).performClick();
        assertEquals(LauncherActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.btn_top).performClick();
        // getLatestDialog returns the most recently shown dialog. The cast assumes that the top
        // button's confirmation is a MaterialDialog.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The expected title is read by raw resource id from the screen's own resources.
        assertEquals(screen.getString(2131951716), confirm.getTitleView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // Idling runs the work posted by the positive button, so the launcher start is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LauncherActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds a stub response. When data is null, getErrorData returns null; otherwise it returns
     * the parsed object, and malformed JSON throws here before any routing.
     */
    private static ApiResponse response(int code, String data) throws Exception {
        JSONObject json = data == null ? null : new JSONObject(data);
        return new ApiResponse() {
            @Override
            public int getHttpCode() {
                // The HTTP status is the same for every row, so rows differ only in code and error
                // data.
                return 400;
            }

            @Override
            public JSONObject getErrorData() {
                return json;
            }

            @Override
            public String getMessage() {
                // The message carries only the code, for example "error 309".
                return "error " + code;
            }

            @Override
            public int getCode() {
                return code;
            }
        };
    }
}
