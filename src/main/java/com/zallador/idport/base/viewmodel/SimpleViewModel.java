/*
 * ErrorHandlingViewModel with nothing added, for screens that need only its error handling.
 */
package com.zallador.idport.base.viewmodel;

import app.view2.BaseView;

public abstract class SimpleViewModel<T extends BaseView> extends ErrorHandlingViewModel<T> {
}
