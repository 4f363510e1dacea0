/*
 * Shows the sign-up landing screen, with a Google sign-up button and a link to the login screen.
 * onCreate builds a Google sign-in client that requests the email. Tapping the button starts that
 * client's sign-in intent with request code 1011, and onActivityResult passes the matching result
 * to handleSignInResult. handleSignInResult puts the account's email and given name, plus fixed
 * issuer, type and action claims, into an HS256-signed JWT. It hands the token to showMessage,
 * which builds user JSON from it and runs Utils.runBackgroundTask. The login link opens
 * DronaLoginActivity and closes this screen.
 */
package com.cysaro.dronalite.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.wipro.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import app.ui.ViewBinder;

import io.jsonwebtoken.SignatureAlgorithm;

public class DronaSignupOpen extends AbstractAppPauseActivity {

    public Context context;
    public ImageThumbLayout appLogo;
    public RelativeLayout statusBarGradient;
    public TextView appNameText;
    public Typeface typeface;


    public GoogleSignInClient signInClient;
    /**
     * This code identifies the sign-in result in onActivityResult. Results with any other request
     * code are not handled here.
     */
    public int signInRequestCode = 1011;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drona_signup_open);

        context = this;

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        signInClient = GoogleSignIn.getClient(this, gso);

        statusBarGradient = findViewById(R.id.status_bar_gradient_view);

        setupFonts();

        appLogo =  findViewById(R.id.appLogo);
        appLogo.setAdjustViewBounds(true);
        appLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);

        TextView loginText = findViewById(R.id.tv_login);
        // Html.fromHtml turns the tags into an underline span, so the link text shows underlined.
        loginText.setText(Html.fromHtml("<u>Sign In</u>"));


        RelativeLayout rlCustom = findViewById(R.id.rl_custom);
        RelativeLayout rlGoogle = findViewById(R.id.rl_google);

        // The custom sign-up layout is always shown and the Google layout always hidden on this
        // screen.
        rlCustom.setVisibility(View.VISIBLE);
        rlGoogle.setVisibility(View.GONE);

        SignInButton googleButton = findViewById(R.id.sign_up_button);
            setButtonText(googleButton, "Or Sign Up with Google");

            ViewBinder.setOnClickListener(googleButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSignInIntent();
            }
        });

        ViewBinder.setOnClickListener(loginText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DronaSignupOpen.this, DronaLoginActivity.class));
                finish();
            }
        });
    }

    /**
     * Walks the button's direct children and sets the text of the first TextView found, then
     * stops. If no child is a TextView, the button keeps its default text.
     */
    public void setButtonText(SignInButton button, String text) {
        for (int i = 0; i < button.getChildCount(); i++) {
            View v = button.getChildAt(i);

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(text);
                return;
            }
        }
    }

    public final void startSignInIntent() {
        startActivityForResult(signInClient.getSignInIntent(), signInRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == signInRequestCode) {
            // The sign-in result is read from the returned intent as a Task, and success or
            // failure is decided in handleSignInResult.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    public final void setupFonts() {
        Typeface.createFromAsset(getAssets(),"roboto_light.ttf");
        Typeface.createFromAsset(getAssets(),"roboto_regular.ttf");
        // Only this typeface is kept; it is applied to the app name below.
        typeface = Typeface.createFromAsset(getAssets(),"robotocondensedbold.ttf");
        Typeface.createFromAsset(getAssets(),"roboto_condensed_light.ttf");
        Typeface.createFromAsset(getAssets(),"roboto_condensed_regular.ttf");

        int statusBarHeight = Utils.getStatusBarHeight(this);
        // A height of 0 leaves the gradient view as laid out. Otherwise the view is made
        // INVISIBLE, which keeps its space, and resized to the status bar height.
        if (statusBarHeight != 0) {
            statusBarGradient.setVisibility(View.INVISIBLE);
            Utils.adjustLayoutHeight(context, statusBarGradient, statusBarHeight);
        }

        appNameText = findViewById(R.id.appNameText);
        appNameText.setTypeface(typeface);
    }

    public void showMessage(String token) {
        // The token goes through Utils.buildUserJson, and the resulting JSON is passed to the
        // background task with an empty second argument.
        Utils.runBackgroundTask(context, "", Utils.buildUserJson(this, token));
    }

    public final void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try
        {
            // getResult rethrows the task's ApiException, so a cancelled or failed sign-in goes to
            // the catch below instead of reading an account.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            String email = account.getEmail();
            String name = account.getGivenName();

            JwtBuilder jwtBuilder = Jwts.builder();
            jwtBuilder.setHeaderParam("typ", "JWT");
            jwtBuilder.setHeaderParam("alg","HS256");
            jwtBuilder.claim("iss", "YOUR_ISSUER_ID");
            jwtBuilder.claim("user_email", email);
            jwtBuilder.claim("user_name", name);
            jwtBuilder.claim("type", "google");
            jwtBuilder.claim("action", "signup");
            // The token is signed with HS256 using the fixed key string's bytes, and compact then
            // joins header, claims and signature into the dotted JWT string.
            jwtBuilder.signWith(SignatureAlgorithm.HS256, "YOUR_SIGNING_KEY".getBytes());

            showMessage(jwtBuilder.compact());
        } catch (ApiException e)
        {
            // A failed sign-in only logs the status code and shows a short toast. No token is
            // built and no background task runs.
            Log.w("ddd", "signInResult:failed code=" + e.getStatusCode());
            Toast.makeText(context, "Google sign up did not complete. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }
}
