package transaction.ui;

/**
 * Shares its simple name with its parent, so the parent has to stay fully qualified here.
 */
public interface PinEntryView extends app.view2.PinEntryView
{
    void showPinError();

    void clearPin();

    void hideProgress4();

    void showPinPrompt();
}
