/*
 * Runs one sign-in from start to end through UzGoogleSignIn, printing each answer rather than
 * asserting. It configures a client id, shows the module's button in a UZWebView, clicks it and
 * reads the request the click queued. It then does the sign-in activity's part, storing the
 * account with its options and handing it back through onActivityResult, and ends with hasAuth and
 * signInSilently, which both read the stored sign-in.
 */
package com.dorrobex.google;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the APICloud engine, and Google's sign-in activity where it answers, for one sign-in
 * through UzGoogleSignIn. Run: mvn -B test -Dtest=SignInExample
 */
@RunWith(RobolectricTestRunner.class)
public class SignInExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String clientID = "example.apps.googleusercontent.com";
        // The client id must be configured before the click, because a click without one starts no
        // sign-in.
        new EasDelegate().onApplicationCreate(activity.getApplication(),
                new AppInfo(new JSONObject().put("google", new JSONObject().put("android_clientID", clientID))));
        UZWebView window = new UZWebView(activity);
        UzGoogleSignIn module = new UzGoogleSignIn(window);

        module.jsmethod_showSignInButton(call("showSignInButton", "{rect: {x: 10, y: 20, w: 300, h: 60}}"));
        Button button = (Button) window.getChildAt(0);
        System.out.println("window shows: " + button.getText());
        button.performClick();
        // This is null if the click started nothing, in which case the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("started: " + started.intent.getAction() + " for request " + started.requestCode);

        // Google's sign-in activity signs the user in, keeps the sign-in and answers with the account.
        long inAnHour = System.currentTimeMillis() / 1000 + 3600;
        // expirationTime is in seconds since the epoch, one hour ahead; grantedScopes lists what
        // the account holds.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{id: '1001', tokenId: 'id-token', email: 'ada@example.com',"
                + " displayName: 'Ada Lovelace', givenName: 'Ada', familyName: 'Lovelace', serverAuthCode: 'auth-code',"
                + " expirationTime: " + inAnHour + ", obfuscatedIdentifier: 'ada', grantedScopes: ['email', 'profile', 'openid']}");
        // Saved before the result is delivered, so the hasAuth and signInSilently calls below have
        // a sign-in to read; the options request an id token and a server auth code for the same
        // id, plus email.
        Storage.getInstance(activity).saveDefaultGoogleSignInAccount(account,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(clientID).requestServerAuthCode(clientID, true).requestEmail().build());
        // Passes back the request code read from the started intent, so the module can match the
        // result to its own request.
        module.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));

        module.jsmethod_hasAuth(call("hasAuth", "{}"));
        module.jsmethod_signInSilently(call("signInSilently", "{}"));
    }

    private static UZModuleContext call(final String name, String params) throws Exception {
        return new UZModuleContext(new JSONObject(params), new UZModuleContext.Callback() {
            @Override
            public void onAnswer(boolean success, JSONObject ret, JSONObject err) {
                // On failure both ret and err are printed, because an error answer may still carry
                // a ret.
                System.out.println(name + (success ? " -> " + ret : " -> error " + ret + " " + err));
            }
        });
    }
}
