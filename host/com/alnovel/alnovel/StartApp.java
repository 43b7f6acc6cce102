package com.alnovel.alnovel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command's host part (README): Robolectric stands for the phone. A sample user signs in
 * through the auth stand-in, the activity that the manifest's launcher intent names starts, and
 * what the home screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        FirebaseAuth.getInstance().signIn(new FirebaseUser("sample-user", "Sample User", "sample@example.com", null));
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Home screen of " + launcher.getSimpleName() + ":");
        System.out.println("  user name: " + ((TextView) home.findViewById(R.id.userName)).getText());
        System.out.println("  balance:   " + ((TextView) home.findViewById(R.id.myTaka)).getText() + " taka");
        System.out.println("  message:   " + ShadowToast.getTextOfLatestToast());
    }
}
