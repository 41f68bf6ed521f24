/*
 * The three push providers a token can be registered with through Account.registerPushToken.
 */
package app.account;

public enum PushProvider {
    VENDOR,
    FIREBASE,
    HUAWEI;
}
