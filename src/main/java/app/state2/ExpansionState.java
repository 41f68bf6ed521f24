/*
 * Four expansion states; no transitions or ordering are defined here.
 */
package app.state2;

public enum ExpansionState {
    COLLAPSED,

    EXPANDED,

    FULLY_EXPANDED,

    IDLE
}
