/*
 * Defines a closed set of threat entries, each a singleton object that pairs a fixed ThreatGroup
 * of string resources with mutable status and display fields. Because every subclass is an object,
 * isSecure, expanded and usedNokResource act as process-wide shared state. ThreatEventHandler
 * writes isSecure to false, and any list built from ThreatEventHandler.threatGroups reads the same
 * instances.
 */
package app.security.threat

import com.zallador.idport.R

/**
 * usedNokResource is evaluated once per object at construction, so it starts equal to
 * group.negativeResourceId; only Miscellaneous has a second negative id it could later be set to.
 * isSecure starts true and expanded starts false.
 */
sealed class ThreatItem(
    val group: ThreatGroup,
    var isSecure: Boolean = true,
    var expanded: Boolean = false,
    var usedNokResource: Int = group.negativeResourceId,
) {

    object Root : ThreatItem(ThreatGroup(
        titleResourceId = R.string.title_privileged_access,
        positiveResourceId = R.string.dialog_positive_root,
        negativeResourceId = R.string.dialog_negative_root,
    ))

    object UnlockedDevice : ThreatItem(ThreatGroup(
        titleResourceId = R.string.title_device_compromised,
        positiveResourceId = R.string.dialog_positive_unlocked_device,
        negativeResourceId = R.string.dialog_negative_unlocked_device,
    ))

    object KeystoreUnavailable : ThreatItem(ThreatGroup(
        titleResourceId = R.string.title_no_secure_keystore,
        positiveResourceId = R.string.dialog_positive_keystore_unavailable,
        negativeResourceId = R.string.dialog_negative_keystore_unavailable,
    ))

    object Obfuscation : ThreatItem(ThreatGroup(
        titleResourceId = R.string.title_obfuscation,
        positiveResourceId = R.string.dialog_positive_obfuscation,
        negativeResourceId = R.string.dialog_negative_obfuscation,
    ))

    object DeviceBinding : ThreatItem(ThreatGroup(
        titleResourceId = R.string.title_device_binding,
        positiveResourceId = R.string.dialog_positive_device_binding,
        negativeResourceId = R.string.dialog_negative_device_binding,
    ))

    object Hook : ThreatItem(ThreatGroup(
        titleResourceId = R.string.title_hook,
        positiveResourceId = R.string.dialog_positive_hook,
        negativeResourceId = R.string.dialog_negative_hook,
    ))

    /**
     * Uses the same tamper dialog strings as Tamper, so only the title tells the two rows apart.
     * Because ThreatGroup is a data class, the two groups are still unequal: their titleResourceId
     * values differ.
     */
    object UntrustedSource : ThreatItem(ThreatGroup(
        titleResourceId = R.string.title_untrusted_source,
        positiveResourceId = R.string.dialog_positive_tamper,
        negativeResourceId = R.string.dialog_negative_tamper,
    ))

    object Tamper : ThreatItem(ThreatGroup(
        titleResourceId = R.string.title_tampered,
        positiveResourceId = R.string.dialog_positive_tamper,
        negativeResourceId = R.string.dialog_negative_tamper,
    ))

    object Emulator : ThreatItem(ThreatGroup(
        titleResourceId = R.string.title_emulator_detected,
        positiveResourceId = R.string.dialog_positive_emulator,
        negativeResourceId = R.string.dialog_negative_emulator,
    ))

    object Debugger : ThreatItem(ThreatGroup(
        titleResourceId = R.string.title_debugger_detected,
        positiveResourceId = R.string.dialog_positive_debugger,
        negativeResourceId = R.string.dialog_negative_debugger,
    ))

    /**
     * This is the only entry with negativeResourceIdOption2 set, and its empty body adds nothing
     * to the base class.
     */
    object Miscellaneous : ThreatItem(ThreatGroup(
        titleResourceId = R.string.title_miscellaneous,
        positiveResourceId = R.string.dialog_positive_miscellaneous,
        negativeResourceId = R.string.dialog_negative_miscellaneous,
        negativeResourceIdOption2 = R.string.dialog_negative_miscellaneous_option2)) {
    }
}
