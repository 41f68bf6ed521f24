/*
 * Sets up the application process. It plants an error-only log tree and initializes Fresco, then
 * watches the lifecycle of the whole process rather than of single activities. Each time the app
 * comes to the foreground it registers the threat listener and initializes InputDispatcher, and
 * each time it goes to the background it unregisters the listener. The companion holds a
 * process-wide paused flag and the one threat handler that the listener and callers share.
 */
package com.zallador.idport

import android.annotation.SuppressLint
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import app.input2.InputDispatcher
import app.security.threat.ThreatEventHandler
import com.zallador.talsec_security.security.api.ThreatListener
import com.facebook.drawee.backends.pipeline.Fresco
import timber.log.Timber

class IDportApplication : MultiDexApplication(), DefaultLifecycleObserver {

    override fun onCreate() {
        super<MultiDexApplication>.onCreate()

        Timber.plant(ErrorLogTree())
        // Observing ProcessLifecycleOwner makes onStart fire when the first activity becomes
        // visible and onStop when the last one stops, not once per activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        Fresco.initialize(this)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // Registration is paired with the unregister in onStop, so the listener is attached only
        // while the app is in the foreground. InputDispatcher.init runs again on every foreground
        // transition.
        threatListener.register(this)
        InputDispatcher.init(this)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        threatListener.unregister(this)
    }

    // Logs only error-level messages
    private class ErrorLogTree : Timber.Tree() {
        @SuppressLint("LogNotTimber")
        override fun log(
            priority: Int,
            tag: String?,
            message: String,
            t: Throwable?
        ) {
            // Lower priorities are dropped; a throwable is printed separately to the standard
            // error stream, not passed to Log.e.
            if (priority == Log.ERROR) {
                Log.e(tag, message)
                t?.printStackTrace()
            }
        }
    }

    /**
     * The same handler object fills both constructor parameters.
     */
    private val threatListener = ThreatListener(threatConfig, threatConfig)

    companion object {
        private val threatConfig = ThreatEventHandler

        // The flag lives in the companion, so it is shared by the whole process and is lost when
        // the process dies.
        private var paused = false

        @JvmStatic
        fun resume() {
            paused = false
        }

        @JvmStatic
        fun pause() {
            paused = true
        }

        fun isPaused(): Boolean {
            return paused
        }

        fun getThreatConfig() = threatConfig
    }
}
