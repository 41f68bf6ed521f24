/*
 * Holds a password value with the time its step ends; equality compares both.
 */
package app.otp

import java.util.Date

data class OneTimePassword(val value: String, private val timeStepEnd: Date)
