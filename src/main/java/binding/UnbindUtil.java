package binding;

import butterknife.Unbinder;

public final class UnbindUtil {
    // Touching Unbinder forces its class to be loaded.
    static {
        Unbinder unbinder = Unbinder.EMPTY;
    }

    /**
     * Calling this runs the static block above, which loads Unbinder.
     */
    public static void noOp() {
    }
}
