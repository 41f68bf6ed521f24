/*
 * Publishes a boolean to observers: true when accessibility is off or every enabled service's app
 * carries FLAG_SYSTEM, false otherwise. A single lazily created instance listens to two sources,
 * accessibility being toggled and the enabled-services setting changing. Each event triggers
 * publish, which re-evaluates isSafe and notifies all observers. addObserver also pushes the
 * current value to the new observer straight away.
 */
package app.accessibility;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Tells its observers whether the screen may be exposed to accessibility services: true when every
 * enabled service belongs to a system app, false when a service from an installed app is on. A new
 * observer is told the current answer at once, and all of them again whenever the services change.
 */
public final class AccessibilityMonitor extends Observable {

    /**
     * Created once and guarded by the class lock in getInstance.
     */
    private static AccessibilityMonitor instance;

    /**
     * May be null; then no listener is registered and isSafe always answers true.
     */
    private final AccessibilityManager accessibilityManager;

    private AccessibilityMonitor(AccessibilityManager accessibilityManager) {
        this.accessibilityManager = accessibilityManager;
        if (accessibilityManager != null) {
            // Fires only when accessibility as a whole is turned on or off.
            accessibilityManager.addAccessibilityStateChangeListener(enabled -> publish());
        }
    }

    /**
     * Only the first call's arguments take effect; later arguments are ignored. A null context on
     * that first call means no settings observer is ever registered.
     */
    public static synchronized AccessibilityMonitor getInstance(AccessibilityManager accessibilityManager, Context context) {
        if (instance == null) {
            instance = new AccessibilityMonitor(accessibilityManager);
            if (context != null) {
                final AccessibilityMonitor monitor = instance;
                // Passing false watches only this exact settings URI, not descendant URIs. The
                // main-looper Handler makes onChange run on the main thread.
                context.getContentResolver().registerContentObserver(
                        Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES), false,
                        new ContentObserver(new Handler(Looper.getMainLooper())) {
                            @Override
                            public void onChange(boolean selfChange) {
                                monitor.publish();
                            }
                        });
            }
        }
        return instance;
    }

    @Override
    public synchronized void addObserver(Observer observer) {
        super.addObserver(observer);
        // update is called directly, without setChanged, so only the new observer hears the
        // current value.
        observer.update(this, isSafe());
    }

    public void removeObserver(Observer observer) {
        deleteObserver(observer);
    }

    private void publish() {
        // notifyObservers does nothing unless the changed flag is set, and it clears the flag
        // afterwards.
        setChanged();
        notifyObservers(isSafe());
    }

    private boolean isSafe() {
        // For example, one enabled service whose app lacks FLAG_SYSTEM gives false. An enabled
        // manager with an empty list gives true.
        if (accessibilityManager == null || !accessibilityManager.isEnabled()) {
            return true;
        }
        List<AccessibilityServiceInfo> services =
                accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
        if (services == null) {
            return true;
        }
        for (AccessibilityServiceInfo service : services) {
            // A service whose resolve or service info is missing has no app here, and counts as
            // non-system.
            ApplicationInfo app = service.getResolveInfo() != null && service.getResolveInfo().serviceInfo != null
                    ? service.getResolveInfo().serviceInfo.applicationInfo : null;
            if (app == null || (app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                return false;
            }
        }
        return true;
    }
}
