package com.zallador.idport.base.viewmodel;

import app.view2.ActivationView;

import app.sdk.CmSdkCallbacks;

public abstract class MaskedValueViewModel<T extends ActivationView> extends ErrorHandlingViewModel<T> {

	protected CmSdkCallbacks formatter = new CmSdkCallbacks();

	protected String value, label, description;

	private String buildMask() {
		String mask = "";
		for (int i = 0; i < value.length() - 2; i++) {
			mask += "*";
		}
		return mask;
	}

	/**
	 * Keeps the first and last characters and stars the rest: "abcde" becomes "a***e". value must
	 * be non-null and non-empty.
	 */
	protected String mask() {
		return value.substring(0, 1)
				+ buildMask()
				+ value.substring(value.length() - 1);
	}
}
