/*
 * Opens the About screen through the host helpers and checks that its version line is visible and
 * equals the about_version string filled with the installed versionName and versionCode, written
 * as "name (code)".
 */
package com.zallador.idport.main;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.zallador.idport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;
import host.HostSetup;

/** About job: the screen shows the installed version name and code. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsVersionNameAndCode() throws Exception {
        HostSetup.start();
        AboutActivity about = HostSetup.open(AboutActivity.class, AboutActivity.createIntent(RuntimeEnvironment.getApplication()));
        // The expected text is built from the package manager's own values, so only the formatting
        // is under test here.
        PackageInfo info = about.getPackageManager().getPackageInfo(about.getPackageName(), 0);
        TextView version = about.findViewById(R.id.txt_app_version);
        assertEquals(View.VISIBLE, version.getVisibility());
        String text = version.getText().toString();
        // Prints the screen's description to the test output only; nothing is asserted on it.
        System.out.println(AppHost.describe(about));
        assertEquals(about.getString(R.string.about_version, info.versionName + " (" + info.versionCode + ")"), text);
        // With versionName 1.0 and versionCode 1 the filled value is "1.0 (1)", so this check
        // fails whenever the test build's version changes, even if the format is right.
        assertEquals(true, text.contains("1.0 (1)"));
    }
}
