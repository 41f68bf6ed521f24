package com.zallador.idport.base.viewmodel;

import app.view2.ActivationView;

import app.cmsdk.CmSdkCallbacks;

public abstract class MaskedValueViewModel<T extends ActivationView> extends ErrorHandlingViewModel<T> {

	protected CmSdkCallbacks formatter = new CmSdkCallbacks();

	/** The code shown masked, the username and the config id of the screen. */
	protected String pinCode, username, spocConfId;

	private String buildMask() {
		String mask = "";
		for (int i = 0; i < pinCode.length() - 2; i++) {
			mask += "*";
		}
		return mask;
	}

	/**
	 * Keeps the first and last characters and stars the rest: "abcde" becomes "a***e". pinCode must
	 * be non-null and non-empty.
	 */
	protected String mask() {
		return pinCode.substring(0, 1)
				+ buildMask()
				+ (pinCode.length() > 1 ? pinCode.substring(pinCode.length() - 1) : "");
	}
}
