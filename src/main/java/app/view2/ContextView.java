/*
 * Lets a view model ask its view for the application Context.
 */
package app.view2;

import android.content.Context;

import eu.inloop.viewmodel.IView;

public interface ContextView extends IView {
    Context provideAppContext();
}
