/*
 * Wraps the PIN-control DeviceBridge for one account, built once by ActivationFactory in the
 * constructor. updatePin forwards to removeDevice, and registerPin forwards to blockDevice. Each
 * call passes on the caller's PIN authentication and listener.
 */
package app.account;

import android.content.Context;

import auth.CmPinAuthentication;

import app.bridge.DeviceBridge;

import app.security.StorageException;

import transaction.flow.ActivationFactory;

public class AccountSession {

    private final DeviceBridge service;

    public AccountSession(Context context, Account account) throws StorageException {
        service = ActivationFactory.createPinControl(context, account);
    }

    public void updatePin(CmPinAuthentication auth, SessionCallback listener) {
        this.service.removeDevice(auth, listener);
    }

    public void registerPin(CmPinAuthentication auth, ConfirmCallback listener) {
        this.service.blockDevice(auth, listener);
    }
}
