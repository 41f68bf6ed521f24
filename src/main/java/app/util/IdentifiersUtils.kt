/*
 * Context extensions that read the app's version name from the package manager and read the
 * device's ANDROID_ID secure setting.
 */
package app.util

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import app.spoc.settings.ConfigException
import Outcomes.Either

internal fun Context.getAppVersionName(): Either<ConfigException, String> {
    return try {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        // The !! makes a null versionName throw, so the catch below turns it into Left just like a
        // missing package.
        val versionName = packageInfo.versionName!!
        Either.Right(versionName)
    } catch (e: Exception) {
        val message = "Could not get app version when searching for package name: $packageName."
        Logger.log("NETWORK:IdentifiersUtils", message)
        Logger.logException("NETWORK:IdentifiersUtils", e)
        Either.Left(ConfigException.InternalErrorException(message, e))
    }
}

@SuppressLint("HardwareIds")
internal fun Context.getAndroidId(): String {
    return Settings.Secure.getString(
        contentResolver,
        Settings.Secure.ANDROID_ID
    )
}
