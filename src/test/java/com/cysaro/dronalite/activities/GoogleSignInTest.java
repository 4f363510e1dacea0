/*
 * Tests sign in with a Google account added to the shadow AccountManager. The Google button on the
 * login screen and the one on the sign-up screen each start a request for a result. answerSignIn
 * answers that request by building the sign-in service activity and passing its result back, then
 * waits for the screen that follows. Each test starts a fresh backend, and signedInUser reads the
 * user id the database holds for this device, showing who ended up signed in.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;

import backend.BackendServer;
import testsupport.FreshProcess;
import testsupport.TestBackend;

import com.cysaro.wipro.R;
import com.google.android.gms.auth.api.signin.SignInServiceActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;

/** The device's Google account signs in on the login screen, and signs up a new account on the sign-up screen. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {
    BackendServer server;

    @Before
    public void start() {
        FreshProcess.reset();
        server = TestBackend.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Answers the screen's sign-in request as the sign-in service does, then waits for the landing screen. */
    static Intent answerSignIn(Activity screen) throws InterruptedException {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // A request for a result also shows up in the plain started queue; taking it from there
        // keeps nextScreen from returning it later.
        assertEquals(request.intent, shadowOf(screen).getNextStartedActivity());
        // The request must resolve to the library's sign-in service activity, so the test answers
        // it with that same activity.
        ResolveInfo service = screen.getPackageManager().resolveActivity(request.intent, 0);
        assertEquals(SignInServiceActivity.class.getName(), service.activityInfo.targetActivity);
        Activity answer = Robolectric.buildActivity(SignInServiceActivity.class, request.intent).setup().get();
        // The service's result code and intent are passed back to the screen as its activity
        // result.
        shadowOf(screen).receiveResult(request.intent, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
        // The screen acts on the result asynchronously, so the test waits until the screen starts
        // its next screen.
        DronaLoginActivityTest.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return DronaLoginActivityTest.nextScreen(screen);
    }

    static String signedInUser() {
        return DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void theGoogleAccountOfAMemberSignsIn() throws Exception {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ravi@drona.example", "com.google"));
        DronaLoginActivity login = DronaLoginActivityTest.launch();
        login.mTermsChkbox.setChecked(true);
        ((ViewGroup) login.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        Intent landing = answerSignIn(login);
        // The device's stored user id must be ravi's backend uid, 102.
        assertEquals("102", signedInUser());
        // The landing intent is marked as coming from sign-in.
        assertEquals(true, landing.getBooleanExtra("fromSignIn", false));
    }

    @Test
    public void theSignUpScreenRegistersANewGoogleAccount() throws Exception {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("dev@drona.example", "com.google"));
        DronaLoginActivity login = DronaLoginActivityTest.launch();
        login.findViewById(R.id.tv_signup).performClick();
        DronaSignupOpen signUp = Robolectric.buildActivity(DronaSignupOpen.class, DronaLoginActivityTest.nextScreen(login)).setup().get();
        // The account is not on the backend before signing up.
        assertNull(server.find("users", "email", "dev@drona.example"));
        ((ViewGroup) signUp.findViewById(R.id.sign_up_button)).getChildAt(0).performClick();
        assertNotNull(answerSignIn(signUp));
        JSONObject user = server.find("users", "email", "dev@drona.example");
        assertNotNull(user);
        // The new account's uid becomes the device's signed-in user.
        assertEquals(user.optString("uid"), signedInUser());
    }
}
