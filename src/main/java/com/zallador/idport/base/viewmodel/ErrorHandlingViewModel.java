/*
 * Base view model that turns failures into view calls. processErrorResponse maps ApiErrorException
 * codes 303 to 312 to specific screens. For 306, 307 and 309 it first deregisters the account and
 * clears the cache. ApiException2 and ConfigException go to handleNetworkException, and every
 * other case goes to the subclass's handleCustomErrorCode. startProgress and stopProgress keep a
 * progress flag that onBindView replays, so a newly bound view shows the spinner again.
 */
package com.zallador.idport.base.viewmodel;

import app.auth.ManagerCache;

import api.client.ApiErrorException;

import api.response.ApiException2;

import app.security2.SdkException;

import app.spoc.settings.ConfigException;

import app.view2.BaseView;

import android.content.Context;

import eu.inloop.viewmodel.AbstractViewModel;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public abstract class ErrorHandlingViewModel<T extends BaseView> extends AbstractViewModel<T> {

	public abstract void handleCustomErrorCode(SdkException e);

	public abstract void handleNetworkException();

	private boolean progress;

	/**
	 * Failures while deregistering are only logged, so the caller still goes on to show its error
	 * screen.
	 */
	private void deactivate(Context context) {
		try {
			ManagerCache.getAccount(context)
					.deregister(context);
			ManagerCache.clearCache();
		} catch (Exception ex) {
			Timber.e(ex);
		}
	}

	@Override
	public void clearView() {
		getViewOptional().hideProgress();
		super.clearView();
	}

	public void processErrorResponse(Context context, Exception e) {
		if (e instanceof ApiErrorException) {
			ApiErrorException err = ((ApiErrorException) e);
			switch (err.getCode()) {
			case 303:
			case 305:
				getViewOptional().showUnsupportedAppVersion();
				break;
			case 304:
				getViewOptional().showMobileAppMethodBlocked();
				break;
			case 306:
				deactivate(context);
				getViewOptional().showInstanceNotFound();
				break;
			case 307:
				deactivate(context);
				getViewOptional().showInstanceDeactivated();
				break;
			case 308:
				getViewOptional().showInstanceBlocked();
				break;
			case 309:
				deactivate(context);
				getViewOptional().showMethodDeactivated();
				break;
			case 310:
				// For 310, methodType 5 is handled by the subclass. Otherwise methodState 6 shows
				// the time read from blockedUntil. Missing data, a missing key or any other state
				// shows the empty state.
				JSONObject data = err.getData();
				if (data != null) {
					try {
						int methodType = data.getInt("methodType");
						if (methodType == 5) {
							// method type 5 is left to the subclass
							handleCustomErrorCode(err);
						} else {
							int methodState = data.getInt("methodState");
							if (methodState == 6) {
								getViewOptional().showMethodTemporarilyBlocked(data.getLong("blockedUntil"));
							} else {
								getViewOptional().showEmptyState();
							}
						}
					} catch (JSONException e1) {
						Timber.e(e1);
						getViewOptional().showEmptyState();
					}
				} else {
					getViewOptional().showEmptyState();
				}
				break;
			case 311:
				getViewOptional().showInfo();
				break;
			case 312:
				getViewOptional().showSuccess();
				break;
			default:
				handleCustomErrorCode(err);
			}
		} else if (e instanceof ApiException2
				|| e instanceof ConfigException) {
			handleNetworkException();
		} else {
			// Any other exception is cast to SdkException, so callers may pass only SdkException
			// subtypes here.
			handleCustomErrorCode((SdkException) e);
		}
	}

	protected void startProgress() {
		getViewOptional().showProgress();
		progress = true;
	}

	public void stopProgress() {
		getViewOptional().hideProgress();
		progress = false;
	}

	@Override
	public void onBindView(T view) {
		super.onBindView(view);
		// Restores the spinner on the newly bound view if work was still running when the previous
		// view went away.
		if (progress) {
			startProgress();
		}
	}
}
