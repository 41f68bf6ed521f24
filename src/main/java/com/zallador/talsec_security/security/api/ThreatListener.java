package com.zallador.talsec_security.security.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import stringmatch.StringMatcher;
import app.textcodec.TextDecoder;

/**
 * To be able to listen and react to all potential threats you need to implement
 * the ThreatCallback interface which has a method for every type of threat. This callback
 * is then provided to ThreatListener instance and then you should register it in your activity.
 *
 * <pre>
 * <code>
 * class YourMainActivity extends AppCompatActivity implements ThreatListener.ThreatCallback, ThreatListener.StateCallback {
 *
 *      // CALLBACK REGISTRATION
 *      private ThreatListener threatListener = new ThreatListener(this, this);
 *      @Override
 *      protected void onStart() {
 *          super.onStart();
 *          threatListener.register(this);
 *      }
 *
 *      @Override
 *      protected void onStop() {
 *          super.onStop();
 *          threatListener.unregister(this);
 *      }
 *
 *      // THREAT CALLBACK
 *      // TODO implement your threat handling here
 *      @Override
 *      public void onPrivilegedAccess() { }
 *
 *      @Override
 *      public void onDebugModeDetected() { }
 *
 *      @Override
 *      public void onSimulatorDetected() { }
 *
 *      @Override
 *      public void onTamperDetected() { }
 *
 *      @Override
 *      public void onHookDetected() { }
 *
 *      @Override
 *      public void onAppIntegrityThreat() { }
 *
 *      @Override
 *      public void onObfuscationThreat() { }
 *
 *      @Override
 *      public void onDeviceBindingThreat() { }
 *
 *      // STATE CALLBACK
 *      // TODO implement how you to react for no threats and threats detected
 *      @Override
 *      public void onCompromised() { }
 *
 *      @Override
 *      public void onSecured() { }
 *
 * }
 * </code>
 * <pre/>
 */

public class ThreatListener extends BroadcastReceiver {

    /**
     * Threat detected for given parameter.
     */
    public static final String EXTRA_THREAT_EVENT = TextDecoder.decode("10DD83C66C84E78132");
    /**
     * Public so senders can build intents with the same action the receiver is meant to listen
     * for.
     */
    public static final String ACTION_THREAT_EVENT = TextDecoder.decode(TextDecoder.prepare("0DD289DA7683F99C3DC876"));

    public final ThreatCallback threatCallback;
    public final StateCallback stateCallback;

    public ThreatListener(ThreatCallback threatCallback, StateCallback stateCallback) {
        // Only threatCallback is required. A null stateCallback is accepted and just disables the
        // state events.
        if (threatCallback == null) {
            throw new IllegalArgumentException(TextDecoder.decode("1AF2A9E551A1C5BE00AE5A0CDAE257791E7127CBF2008B10D4"));
        }
        this.threatCallback = threatCallback;
        this.stateCallback = stateCallback;
    }

    /**
     * Takes the detection callbacks of {@link b} and the device-state callbacks of {@link a_2}.
     * Each broadcast threat reaches the b callback of the same threat; the broadcasts carry no
     * device-state names, so deviceState is not called and no state events are given.
     */
    public ThreatListener(final b threatDetected, a_2 deviceState) {
        this(threatDetected == null ? null : new ThreatCallback() {
            @Override
            public void onPrivilegedAccess() {
                threatDetected.h();
            }

            @Override
            public void onDebugModeDetected() {
                threatDetected.c();
            }

            @Override
            public void onSimulatorDetected() {
                threatDetected.i();
            }

            @Override
            public void onTamperDetected() {
                threatDetected.f();
            }

            @Override
            public void onHookDetected() {
                threatDetected.d();
            }

            @Override
            public void onAppIntegrityThreat() {
                threatDetected.e();
            }

            @Override
            public void onObfuscationThreat() {
                threatDetected.g();
            }

            @Override
            public void onDeviceBindingThreat() {
                threatDetected.j();
            }
        }, null);
    }

    /**
     * Call register and unregister in pairs on the same instance, as in the onStart and onStop
     * example above.
     */
    public void register(Context context) {
        if (context == null) {
            throw new IllegalArgumentException(TextDecoder.decode("1AFCABFD56B8D2F510EF5703DBF8186F5B332C9EF019C9"));
        }
        // LocalBroadcastManager delivers only broadcasts sent inside this process. Senders must
        // use the action this filter decodes to, or nothing is received.
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(this, new IntentFilter(TextDecoder.decode("0DD289DA7683F99C3DC876")));
    }

    /**
     * Unlike register, a null context is tolerated here and nothing happens.
     */
    public void unregister(Context context) {
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Intents without the threat extra are ignored entirely.
        if (intent != null && intent.hasExtra(EXTRA_THREAT_EVENT)) {
            String threat = intent.getStringExtra(TextDecoder.decode(TextDecoder.prepare("10DD83C66C84E78132")));

            // A null context suppresses every callback, even when the threat name matched.
            if (context != null) {
                // Find the threat by its hash, then confirm it against the encoded name
                int threatIndex = -1;
                // Two-stage lookup. The hash switch narrows the candidates and StringMatcher
                // confirms the full name, since different strings can share a hash code. An
                // unknown name or a hash collision leaves threatIndex at -1.
                switch (threat.hashCode()) {
                    case -1367123171:
                        if (StringMatcher.matches("36F1A3FC40A3C7A11AE15724C7FF4D684D", threat)) {
                            threatIndex = 7;
                        }
                        break;
                    case -1226736817:
                        if (StringMatcher.matches("3DF6B3E050A5E4BC1DEA5003D3", threat)) {
                            threatIndex = 6;
                        }
                        break;
                    case -881046147:
                        if (StringMatcher.matches("2DF2A8F956B2", threat)) {
                            threatIndex = 3;
                        }
                        break;
                    case -328950239:
                        if (StringMatcher.matches("29F2B6FA50AFC2B02CFD5C19", threat)) {
                            threatIndex = 8;
                        }
                        break;
                    case 3506402:
                        if (StringMatcher.matches("2BFCAAFD", threat)) {
                            threatIndex = 0;
                        }
                        break;
                    case 95458899:
                        if (StringMatcher.matches("3DF6A7FC54", threat)) {
                            threatIndex = 1;
                        }
                        break;
                    case 99463088:
                        if (StringMatcher.matches("31FCAAE240", threat)) {
                            threatIndex = 5;
                        }
                        break;
                    case 639597323:
                        if (StringMatcher.matches("11C49AEB52A3CDB017D15208CDFF4C624C76", threat)) {
                            threatIndex = 9;
                        }
                        break;
                    case 1336193813:
                        if (StringMatcher.matches("3CFEB0E552B4C9A7", threat)) {
                            threatIndex = 2;
                        }
                        break;
                    case 1556684755:
                        if (StringMatcher.matches("2CFDB1FB46B3D2B017C7571EC0ED54615F672B84F2268809882D7B", threat)) {
                            threatIndex = 4;
                        }
                        break;
                    default:
                        break;
                }
                // Indices 0 to 7 go to ThreatCallback and 8 and 9 to StateCallback. The numbers
                // exist only inside this method, so both switches must change together when a
                // threat is added. An index of -1 falls to default and the event is dropped
                // silently.
                switch (threatIndex) {
                    case 0:
                        threatCallback.onPrivilegedAccess();
                        break;
                    case 1:
                        threatCallback.onDebugModeDetected();
                        break;
                    case 2:
                        threatCallback.onTamperDetected();
                        break;
                    case 3:
                        threatCallback.onSimulatorDetected();
                        break;
                    case 4:
                        threatCallback.onHookDetected();
                        break;
                    case 5:
                        threatCallback.onAppIntegrityThreat();
                        break;
                    case 6:
                        threatCallback.onObfuscationThreat();
                        break;
                    case 7:
                        threatCallback.onDeviceBindingThreat();
                        break;
                    case 8:
                        // StateCallback is optional, so state events are skipped when none was
                        // given.
                        if (stateCallback != null) {
                            stateCallback.onCompromised();
                        }
                        break;
                    case 9:
                        if (stateCallback != null) {
                            stateCallback.onSecured();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Threat callback interface.
     * All of the methods implemented for every suspicious behaviour detected
     */
    public interface ThreatCallback {
        void onPrivilegedAccess();

        void onDebugModeDetected();

        void onSimulatorDetected();

        void onTamperDetected();

        void onHookDetected();

        void onAppIntegrityThreat();

        void onObfuscationThreat();

        void onDeviceBindingThreat();
    }

    /**
     * Detection callbacks: h root, c debugger, i emulator, f tamper, d hook, e untrusted
     * installation source, g obfuscation issues, j device binding.
     */
    public interface b {
        void h();

        void c();

        void i();

        void f();

        void d();

        void e();

        void g();

        void j();
    }

    /**
     * Device-state callbacks: b unlocked device, a hardware-backed key store not available.
     */
    public interface a_2 {
        void b();

        void a();
    }

    /**
     * Summary state, reported only when an instance was passed to the ThreatListener constructor.
     */
    public interface StateCallback {
        void onSecured();

        void onCompromised();
    }

}
