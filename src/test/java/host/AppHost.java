package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's host for the README's start command: starts the stand-in servers on 127.0.0.1, launches
 * LauncherActivity as the launcher would, follows every activity the app starts and prints each
 * screen reached (its class and visible texts).
 * Then, with -Dhost.start=CLASS, a job's first screen, started with the intent its getStartIntent
 * builds where it has one.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        HostSetup.start();
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        follow(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, com.zallador.idport.LauncherActivity.class), 12);
        String start = System.getProperty("host.start");
        if (start == null) return;
        // The launcher stops before it routes: the chosen screen starts with the intent the app builds for it.
        HostSetup.continueStart();
        Class<?> cls = Class.forName(start);
        Intent intent;
        try {
            intent = (Intent) cls.getMethod("getStartIntent", android.content.Context.class).invoke(null, app);
        } catch (NoSuchMethodException e) {
            intent = new Intent(app, cls);
        }
        follow(intent, 12);
    }

    /** Starts the intent's activity, prints its screen, then follows what it starts, up to max screens. */
    static void follow(Intent intent, int max) throws Exception {
        for (int i = 0; i < max && intent != null; i++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            Activity activity = controller.get();
            Intent next = settle(activity);
            System.out.println(describe(activity));
            intent = next;
        }
    }

    /** Lets the main looper and the app's background work run until the activity starts another or stops changing. */
    public static Intent settle(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            if (activity.isFinishing() && i > 20) return null;
            Thread.sleep(50);
        }
        return null;
    }

    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder("== screen: " + activity.getClass().getName());
        if (activity.isFinishing()) sb.append(" (finished)");
        List<String> texts = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        collect(root, texts);
        for (String t : texts) sb.append("\n   ").append(t);
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) sb.append("\n   [toast] ").append(toast);
        return sb.toString();
    }

    static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
