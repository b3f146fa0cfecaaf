/*
 * Drives the two APICloud sign-in modules, UzGoogleSignIn and UzGoogleSignIn3, under Robolectric,
 * calling their jsmethod_ entries by reflection and checking their answers against a sign-in kept
 * in the library's Storage. Each test starts from a new activity and UZWebView, a cleared library
 * cache and no client id. configure reruns EasDelegate.onApplicationCreate with the id a test
 * wants, and storeSignIn plants an account for the silent calls to find. Answers are collected as
 * {ok, ret, err} objects in the order the module called back, so a list index stands for that
 * order.
 */
package com.dorrobex.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** Both sign-in modules, called as the APICloud engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInModulesTest {

    /**
     * Client id used both in the app config and in the id-token request of the stored sign-in;
     * tests compare it with the clientID the modules report.
     */
    private static final String CLIENT = "client-1.apps.googleusercontent.com";
    /**
     * Message that assertNotSignedIn expects in err.msg, together with code -1.
     */
    private static final String NOT_SIGNED_IN = "用户未登陆过或者登陆已过期，请重新登陆";

    private Activity activity;
    private UZWebView window;

    @Before
    public void startApp() throws Exception {
        // Cleared before anything else so that a sign-in saved by an earlier test in the same JVM
        // is not seen.
        forgetCachedSignIn();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        window = new UZWebView(activity);
        // Every test starts with no client id, so a button click starts nothing until the test
        // configures CLIENT.
        configure(null);
    }

    private void configure(String clientID) throws Exception {
        // For a null id, JSONObject.put removes the key instead of storing null, so the google
        // object ends up empty.
        JSONObject google = new JSONObject().put("android_clientID", clientID);
        new EasDelegate().onApplicationCreate(activity.getApplication(), new AppInfo(new JSONObject().put("google", google)));
    }

    /** The library's sign-in cache and Storage are static: a new sign-in is seen once they are dropped. */
    private static void forgetCachedSignIn() throws Exception {
        // For each of the two classes, clears every static field whose type is that class itself;
        // static fields of any other type are left alone.
        for (Class<?> type : new Class<?>[] { Storage.class, zbn.class }) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    // setAccessible lets set work even when the field is not public.
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    private static GoogleSignInAccount account() throws Exception {
        // expirationTime is in seconds since the epoch, set 3600 s past now, so it lies in the
        // future for the whole test.
        return GoogleSignInAccount.zab("{id: '42', tokenId: 'token-42', email: 'ada@example.com', displayName: 'Ada',"
                + " photoUrl: 'https://example.com/ada.png', serverAuthCode: 'code-42', obfuscatedIdentifier: 'ada',"
                + " expirationTime: " + (System.currentTimeMillis() / 1000 + 3600) + ", grantedScopes: ['email']}");
    }

    /** What Google Play services keeps after a sign-in that asked for an id token, email and app folder. */
    private void storeSignIn() throws Exception {
        // Clears cached instances first, as startApp does, so the save does not go through an
        // instance kept from before.
        forgetCachedSignIn();
        // The options ask for an id token for CLIENT, email and the app-folder Drive scope, while
        // the account itself grants only email.
        Storage.getInstance(activity).saveDefaultGoogleSignInAccount(account(),
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(CLIENT)
                        .requestEmail().requestScopes(new Scope(Scopes.DRIVE_APPFOLDER)).build());
    }

    /** Calls jsmethod_name as the engine does and gives each answer as {ok, ret, err}. */
    private static List<JSONObject> js(UZModule module, String name, String params) throws Exception {
        List<JSONObject> answers = new ArrayList<>();
        // The callback appends every answer, so one call that answers more than once, as
        // showSignInButton does, gives several entries.
        UZModuleContext call = new UZModuleContext(new JSONObject(params),
                (ok, ret, err) -> answers.add(answer(ok, ret, err)));
        // invoke wraps any exception thrown by the module method in InvocationTargetException,
        // which fails the test.
        module.getClass().getMethod("jsmethod_" + name, UZModuleContext.class).invoke(module, call);
        return answers;
    }

    private static JSONObject answer(boolean ok, JSONObject ret, JSONObject err) {
        try {
            // put with a null ret or err removes that key, so an answer without err has no err
            // field and getJSONObject("err") on it throws.
            return new JSONObject().put("ok", ok).put("ret", ret).put("err", err);
        } catch (Exception e) {
            // put throws the checked JSONException only for a null key or a non-finite number,
            // neither possible here; wrapping it lets the lambda call this.
            throw new AssertionError(e);
        }
    }

    private UZModule[] modules() {
        // Builds new instances on each call, so scopes or callbacks set during one loop do not
        // carry into the next.
        return new UZModule[] { new UzGoogleSignIn(window), new UzGoogleSignIn3(window) };
    }

    private static void assertNotSignedIn(JSONObject answer) throws Exception {
        assertFalse(answer.getBoolean("ok"));
        assertEquals(-1, answer.getJSONObject("err").getInt("code"));
        assertEquals(NOT_SIGNED_IN, answer.getJSONObject("err").getString("msg"));
    }

    @Test
    public void showSignInButtonShowsTheButtonWhoseClickStartsGoogleSignIn() throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // rect places the button at x 5, y 7 with size 120 by 40; the test reads these back as
        // left and top margins and layout width and height.
        List<JSONObject> answers = js(new UzGoogleSignIn(window), "showSignInButton", "{rect: {x: 5, y: 7, w: 120, h: 40}}");
        // The button is the window's first child because nothing was added to the window before.
        Button button = (Button) window.getChildAt(0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
        assertEquals("登录", button.getText().toString());
        assertNotNull(button.getBackground());
        assertEquals(List.of(5, 7, 120, 40), List.of(params.leftMargin, params.topMargin, params.width, params.height));
        assertEquals("show", answers.get(0).getJSONObject("ret").getString("eventType"));
        button.performClick();
        // With no client id configured the click must queue no activity request.
        assertNull("no client id, no sign-in", shadow.getNextStartedActivityForResult());

        configure(CLIENT);
        // The same button now starts sign-in, so the test relies on the client id being read at
        // click time rather than when the button was shown.
        button.performClick();
        js(new UzGoogleSignIn3(window), "showSignInButton", "{}");
        // UzGoogleSignIn3's button is the window's second child, after the first module's button.
        window.getChildAt(1).performClick();
        // One request per click with an id configured, each a GOOGLE_SIGN_IN intent with
        // UzGoogleSignIn.RC_SIGN_IN as its request code, including the one from UzGoogleSignIn3.
        for (int i = 0; i < 2; i++) {
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", started.intent.getAction());
            assertEquals(UzGoogleSignIn.RC_SIGN_IN, started.requestCode);
        }
    }

    @Test
    public void theSignInResultGoesToTheLastSignInCallback() throws Exception {
        configure(CLIENT);
        UzGoogleSignIn module = new UzGoogleSignIn(window);
        List<JSONObject> answers = js(module, "signIn", "{}");
        // signIn starts the sign-in activity directly, without a button.
        assertEquals(UzGoogleSignIn.RC_SIGN_IN, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // A success and then a cancellation both answer the same signIn context, as entries 0 and
        // 1.
        module.onActivityResult(UzGoogleSignIn.RC_SIGN_IN, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account()));
        // The status goes under googleSignInStatus; its code is expected back in err.code, with
        // eventType err in ret.
        module.onActivityResult(UzGoogleSignIn.RC_SIGN_IN, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(12501)));

        JSONObject userInfo = answers.get(0).getJSONObject("ret").getJSONObject("userInfo");
        assertEquals("42", userInfo.getString("userID"));
        assertEquals(CLIENT, userInfo.getJSONObject("authentication").getString("clientID"));
        // refreshToken is filled from the account's serverAuthCode, while clientID comes from the
        // configured id.
        assertEquals("code-42", userInfo.getJSONObject("authentication").getString("refreshToken"));
        assertEquals("ada@example.com", userInfo.getJSONObject("profile").getString("email"));
        // hasImage is true because the account has a photoUrl.
        assertTrue(userInfo.getJSONObject("profile").getBoolean("hasImage"));
        assertEquals("err", answers.get(1).getJSONObject("ret").getString("eventType"));
        assertEquals(12501, answers.get(1).getJSONObject("err").getInt("code"));

        UzGoogleSignIn3 module3 = new UzGoogleSignIn3(window);
        List<JSONObject> answers3 = js(module3, "showSignInButton", "{}");
        // The button's show answer takes index 0, so the sign-in result lands at index 1 as
        // didSignIn.
        module3.onActivityResult(UzGoogleSignIn3.RC_SIGN_IN, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account()));
        assertEquals("didSignIn", answers3.get(1).getJSONObject("ret").getString("eventType"));
    }

    @Test
    public void signInSilentlyHasAuthProfileImageAndScopesFollowTheStoredSignIn() throws Exception {
        configure(CLIENT);
        for (UZModule module : modules()) {
            // With nothing stored, each call reports not signed in, except hasAuth, which answers
            // with a ret whose status is false.
            assertNotSignedIn(js(module, "signInSilently", "{}").get(0));
            assertFalse(js(module, "hasAuth", "{}").get(0).getJSONObject("ret").getBoolean("status"));
            assertNotSignedIn(js(module, "getProfileImage", "{}").get(0));
            assertNotSignedIn(js(module, "getScopes", "{}").get(0));
        }
        storeSignIn();
        for (UZModule module : modules()) {
            JSONObject signedIn = js(module, "signInSilently", "{}").get(0).getJSONObject("ret");
            assertEquals("42", signedIn.getJSONObject("userInfo").getString("userID"));
            assertTrue(js(module, "hasAuth", "{}").get(0).getJSONObject("ret").getBoolean("status"));
            // get().toString() accepts any object whose text is the URL, not only a String.
            assertEquals("https://example.com/ada.png", js(module, "getProfileImage", "{}").get(0).getJSONObject("ret").get("imageUrl").toString());
            // The account was granted only email, so email is the first scope even though the
            // options also asked for the app folder.
            assertEquals(Scopes.EMAIL, js(module, "getScopes", "{}").get(0).getJSONObject("ret").getJSONArray("scopes").getString(0));
        }
    }

    @Test
    public void setScopesMakesLaterCallsRequestThem() throws Exception {
        // No configure call here: the stored sign-in alone decides these answers.
        storeSignIn();
        String drive = "{scopes: ['" + Scopes.DRIVE_FILE + "']}";
        UzGoogleSignIn module = new UzGoogleSignIn(window);
        assertTrue(js(module, "getTokens", "{}").get(0).getBoolean("ok"));
        js(module, "setScopes", drive);
        // Once Drive file access is added to the requested scopes, the stored sign-in no longer
        // satisfies getTokens, so it reports not signed in.
        assertNotSignedIn(js(module, "getTokens", "{}").get(0));

        UzGoogleSignIn3 module3 = new UzGoogleSignIn3(window);
        assertTrue(js(module3, "hasAuth", "{}").get(0).getJSONObject("ret").getBoolean("status"));
        // UzGoogleSignIn3's setScopes gives no answer at all, yet its later hasAuth takes the new
        // scope into account.
        assertTrue(js(module3, "setScopes", drive).isEmpty());
        assertFalse(js(module3, "hasAuth", "{}").get(0).getJSONObject("ret").getBoolean("status"));
    }

    @Test
    public void getTokensAndRefreshTokensGiveTheStoredAuthentication() throws Exception {
        configure(CLIENT);
        for (UZModule module : modules()) {
            // With nothing stored, refreshTokens fails the same way in both modules.
            assertNotSignedIn(js(module, "refreshTokens", "{}").get(0));
        }
        storeSignIn();
        UzGoogleSignIn module = new UzGoogleSignIn(window);
        // In UzGoogleSignIn both methods give status true, the stored id token and the configured
        // client id.
        for (String method : new String[] { "getTokens", "refreshTokens" }) {
            JSONObject ret = js(module, method, "{}").get(0).getJSONObject("ret");
            assertTrue(ret.getBoolean("status"));
            assertEquals("token-42", ret.getJSONObject("authentication").getString("idToken"));
            assertEquals(CLIENT, ret.getJSONObject("authentication").getString("clientID"));
        }
        UzGoogleSignIn3 module3 = new UzGoogleSignIn3(window);
        JSONObject refreshed = js(module3, "refreshTokens", "{}").get(0).getJSONObject("ret");
        assertEquals("token-42", refreshed.getJSONObject("authentication").getString("idToken"));
        // getTokens adds a server auth code to the request, which a silent sign-in never gives.
        JSONObject refused = js(module3, "getTokens", "{}").get(0);
        assertNotSignedIn(refused);
        // Even this failed answer carries a ret, with status false.
        assertFalse(refused.getJSONObject("ret").getBoolean("status"));
    }

    @Test
    public void signOutAndDisconnectEndTheSignInWithoutACallback() throws Exception {
        for (String method : new String[] { "signOut", "disconnect" }) {
            for (UZModule module : modules()) {
                // A sign-in is stored again before each module and method, since each pass ends
                // it.
                storeSignIn();
                assertTrue(js(module, "hasAuth", "{}").get(0).getJSONObject("ret").getBoolean("status"));
                // Neither method calls back; the following hasAuth shows the sign-in is gone.
                assertTrue(js(module, method, "{}").isEmpty());
                assertFalse(js(module, "hasAuth", "{}").get(0).getJSONObject("ret").getBoolean("status"));
            }
        }
    }
}
