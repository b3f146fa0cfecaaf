/*
 * Exposes Google Sign-In to the pages of a hosting web view through the jsmethod_ entry points,
 * answering each call through its UZModuleContext. Every entry point shares one
 * GoogleSignInOptions.Builder and one GoogleApiClient.Builder, and rebuilds the options and client
 * from them before use. Scopes, ID token and server auth code requests added by setScopes,
 * showSignInButton, getTokens or disconnect therefore stay on the builder for every later call.
 * Interactive sign-in runs in order: showSignInButton stores its context and inserts a button, the
 * button launches the sign-in intent, and onActivityResult hands the result back to that stored
 * context. The silent queries only report a result that silentSignIn already has ready; otherwise
 * they report the user as not signed in.
 */
package com.dorrobex.google;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class UzGoogleSignIn3 extends UZModule {

    /**
     * onActivityResult compares incoming request codes with this value so that it only handles
     * results from the sign-in intent this module launched.
     */
    public static final int RC_SIGN_IN = 9001;

    /**
     * signInModuleContext receives both the "show" event and the interactive sign-in result that
     * arrives later in onActivityResult, so it must outlive the showSignInButton call;
     * mUzModuleContext is written only by showAlert.
     */
    private UZModuleContext signInModuleContext, mUzModuleContext;

    /**
     * Replaced by a freshly built client in most entry points just before it is used.
     */
    private GoogleApiClient mGoogleApiClient;
    private GoogleSignInOptions mGoogleSignInOptions;
    /**
     * One builder is kept for the module's lifetime, and each entry point calls addApi on it again
     * before build.
     */
    private GoogleApiClient.Builder mGoogleApiClientBuilder;

    /**
     * Handles view insertion and the response calls for this module.
     */
    Utill utill = new Utill(this);

    /**
     * Base options are the default sign-in plus the Drive app-folder scope and the email address.
     * The builder is mutable and shared, so later additions are never undone.
     */
    private GoogleSignInOptions.Builder mGoogleSignInOptionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestScopes(
                    new Scope(Scopes.DRIVE_APPFOLDER))
            .requestEmail();

    {
        // Instance initializers run after super(webView) returns, so mContext holds whatever the
        // UZModule constructor set. This gives an options object before any script call arrives.
        mGoogleSignInOptions = mGoogleSignInOptionsBuilder.build();
        mGoogleApiClientBuilder = new GoogleApiClient.Builder(mContext);
    }


    public UzGoogleSignIn3(UZWebView webView) {
        super(webView);
    }


    /**功能详述：保存回调上下文
     */
    public void jsmethod_showAlert(final UZModuleContext moduleContext) {
        // The context is only stored, and this call sends no response.
        mUzModuleContext = moduleContext;
    }

    public void jsmethod_showSignInButton(UZModuleContext moduleContext) {
        // Stored before the button exists so that the later click result and the immediate "show"
        // event both reach this context.
        signInModuleContext = moduleContext;

        // Token requests are added only for a non-empty client ID, and the same ID is used for
        // both the ID token and the server auth code. Because the builder is shared, these
        // requests then apply to every later build as well.
        if (EasDelegate.clientID != null && !EasDelegate.clientID.equals("")) {
            mGoogleSignInOptionsBuilder
                    .requestIdToken(EasDelegate.clientID)
                    .requestServerAuthCode(EasDelegate.clientID);
        }

        // Options must be rebuilt after the builder changes, because the client takes a snapshot
        // of the options at build time.
        mGoogleSignInOptions = mGoogleSignInOptionsBuilder.build();
        mGoogleApiClient = mGoogleApiClientBuilder
                .addApi(Auth.GOOGLE_SIGN_IN_API, mGoogleSignInOptions)
                .build();

        Button signInButton = new Button(mContext);
        signInButton.setText("登录");
        signInButton.setBackgroundResource(UZResourcesIDFinder.getResDrawableID("mo_google_signin_btn"));
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read when the click happens, so a client rebuilt by a later entry
                // point is the one used here.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                // The outcome arrives asynchronously in onActivityResult under RC_SIGN_IN, not in
                // this listener.
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });
        utill.insertView(signInButton, moduleContext);
        // Fires right after the button is inserted. The same stored context will also receive the
        // sign-in result.
        addSignInBtnRet();
    }

    /**功能详述：获取当前用户头像的Url 用于自定义设置
     */
    public void jsmethod_getProfileImage(UZModuleContext moduleContext) {
        mGoogleSignInOptions = mGoogleSignInOptionsBuilder.build();
        mGoogleApiClient = mGoogleApiClientBuilder
                .addApi(Auth.GOOGLE_SIGN_IN_API, mGoogleSignInOptions)
                .build();
        // OptionalPendingResult.isDone is true only when a sign-in result is already available. A
        // pending result is never awaited here, so a slow check reports through oprErr as not
        // signed in.
        OptionalPendingResult<GoogleSignInResult> opr =
                Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            GoogleSignInResult result = opr.get();
            if (!result.isSuccess()) {
                loginErrRet(result, moduleContext);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject();
                // getPhotoUrl returns a Uri that can be null. org.json's put removes the key for a
                // null value, so an account without a photo gets a reply with no imageUrl.
                jsonObject.put("imageUrl", result.getSignInAccount().getPhotoUrl());
                utill.UzResponse(moduleContext, jsonObject, null, true, true);
            } catch (Exception e) {
            }
        } else {
            oprErr(moduleContext);
        }
    }

    /**
     * Sends error code -1 with the localized text from the mo_common_unsignin_toast string
     * resource. Entry points use it when the silent result is not ready.
     */
    private void oprErr(UZModuleContext moduleContext) {
        try {
            JSONObject retJO = new JSONObject();
            retJO.put("eventType", "err");

            JSONObject errJO = new JSONObject();
            errJO.put("code", -1);
            errJO.put("msg", mContext.getResources().getString(
                    UZResourcesIDFinder.getResStringID("mo_common_unsignin_toast")));

            utill.UzResponse(moduleContext, retJO, errJO, false, true);

        } catch (Exception e) {
        }
    }

    /**功能详述：查询是否授权
     */
    public void jsmethod_hasAuth(UZModuleContext moduleContext) {
        // The reply always has a status field. The status is true only when the silent result is
        // ready and successful; a failure and a result still pending both give false.
        mGoogleSignInOptions = mGoogleSignInOptionsBuilder.build();
        mGoogleApiClient = mGoogleApiClientBuilder
                .addApi(Auth.GOOGLE_SIGN_IN_API, mGoogleSignInOptions)
                .build();
        OptionalPendingResult<GoogleSignInResult> opr =
                Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            boolean isSuccess = opr.get().isSuccess();
            try {
                if (isSuccess) {
                    JSONObject retJo = new JSONObject();
                    retJo.put("status", true);
                    moduleContext.success(retJo, true);
                } else {
                    JSONObject retJo = new JSONObject();
                    retJo.put("status", false);
                    moduleContext.success(retJo, true);
                }
            } catch (Exception e) {
            }
        } else {
            try {
                JSONObject retJo = new JSONObject();
                retJo.put("status", false);
                moduleContext.success(retJo, true);
            } catch (Exception e) {
            }
        }
    }

    /**功能详述：静默登录，获取用户信息、令牌等信息
     */
    public void jsmethod_signInSilently(UZModuleContext moduleContext) {
        // A ready result goes through handleSignInResult, so a successful silent sign-in produces
        // the same didSignIn payload as the button flow.
        mGoogleSignInOptions = mGoogleSignInOptionsBuilder.build();
        mGoogleApiClient = mGoogleApiClientBuilder
                .addApi(Auth.GOOGLE_SIGN_IN_API, mGoogleSignInOptions)
                .build();
        OptionalPendingResult<GoogleSignInResult> opr =
                Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            handleSignInResult(opr.get(), moduleContext);
        } else {
            try {
                JSONObject retJO = new JSONObject();
                retJO.put("eventType", "err");

                JSONObject errJO = new JSONObject();
                errJO.put("code", -1);
                // Code -1 here marks "result not ready", which keeps it apart from real failures,
                // whose status code comes from Google in loginErrRet.
                errJO.put("msg", "用户未登陆过或者登陆已过期，请重新登陆");

                utill.UzResponse(moduleContext, retJO, errJO, false, true);
            } catch (Exception e) {
            }
        }
    }

    /**功能详述：用于获取当前用户的授权范围
     */
    public void jsmethod_getScopes(UZModuleContext moduleContext) {
        mGoogleSignInOptions = mGoogleSignInOptionsBuilder.build();
        mGoogleApiClient = mGoogleApiClientBuilder
                .addApi(Auth.GOOGLE_SIGN_IN_API, mGoogleSignInOptions)
                .build();
        OptionalPendingResult<GoogleSignInResult> opr =
                Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            GoogleSignInResult result = opr.get();
            if (!result.isSuccess()) {
                loginErrRet(result, moduleContext);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject();
                // Lists the scopes actually granted to the account, not those requested on the
                // builder.
                jsonObject.put("scopes", utill.ScopesToJSONArray(result.getSignInAccount().getGrantedScopes()));
                utill.UzResponse(moduleContext, jsonObject, null, true, true);
            } catch (Exception e) {
            }
        } else {
            try {
                JSONObject retJO = new JSONObject();
                retJO.put("eventType", "err");

                JSONObject errJO = new JSONObject();
                errJO.put("code", -1);
                errJO.put("msg", "用户未登陆过或者登陆已过期，请重新登陆");

                utill.UzResponse(moduleContext, retJO, errJO, false, true);
            } catch (Exception e) {
            }
        }
    }

    /**功能详述：用于设置权限
     */
    public void jsmethod_setScopes(UZModuleContext moduleContext) {
        // optJSONArray returns null when "scopes" is missing or not an array. Then length() throws
        // and the catch skips all additions, but the options and client below are still rebuilt.
        JSONArray scopes = moduleContext.optJSONArray("scopes");
        try {
            if (scopes.length() > 0) {
                for (int i = 0; i < scopes.length(); i++) {
                    // A non-string element throws ClassCastException, which ends the loop. Scopes
                    // added before it stay on the builder. No response is ever sent to the caller.
                    String scope = (String)scopes.get(i);
                    mGoogleSignInOptionsBuilder
                            .requestScopes(
                            new Scope(scope));
                }
            }
        } catch (Exception e) {
        }
        mGoogleSignInOptions = mGoogleSignInOptionsBuilder.build();
        mGoogleApiClient = mGoogleApiClientBuilder
                .addApi(Auth.GOOGLE_SIGN_IN_API, mGoogleSignInOptions)
                .build();
    }

    /**功能详述：清除登录认证信息
     */
    public void jsmethod_signOut(UZModuleContext moduleContext) {
        // The result of signOut is not observed, and the caller gets no reply.
        mGoogleSignInOptions = mGoogleSignInOptionsBuilder.build();
        mGoogleApiClient = mGoogleApiClientBuilder
                .addApi(Auth.GOOGLE_SIGN_IN_API, mGoogleSignInOptions)
                .build();
        try {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
        } catch (Exception e) {
        }
    }

    /**功能详述：撤销该App所授予的权限
     */
    public void jsmethod_disconnect(UZModuleContext moduleContext) {
        // Re-adds the app-folder scope before building. The revokeAccess callback is empty, so
        // nothing is reported back to the script.
        mGoogleSignInOptionsBuilder.requestScopes(new Scope(Scopes.DRIVE_APPFOLDER));
        mGoogleSignInOptions = mGoogleSignInOptionsBuilder.build();
        mGoogleApiClient = mGoogleApiClientBuilder
                .addApi(Auth.GOOGLE_SIGN_IN_API, mGoogleSignInOptions)
                .build();
        try {
            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                        }
                    });
        } catch (Exception e) {
        }

    }

    /**功能详述：获取 tokens
     */
    public void jsmethod_getTokens(UZModuleContext moduleContext) {
        // Uses the same client-ID condition as showSignInButton, so the returned ID token can be
        // present even if the button flow never ran.
        if (EasDelegate.clientID != null && !EasDelegate.clientID.equals("")) {
            mGoogleSignInOptionsBuilder
                    .requestIdToken(EasDelegate.clientID)
                    .requestServerAuthCode(EasDelegate.clientID);
        }
        mGoogleSignInOptionsBuilder.requestScopes(new Scope(Scopes.DRIVE_APPFOLDER));
        mGoogleSignInOptions = mGoogleSignInOptionsBuilder.build();
        mGoogleApiClient = mGoogleApiClientBuilder
                .addApi(Auth.GOOGLE_SIGN_IN_API, mGoogleSignInOptions)
                .build();
        OptionalPendingResult<GoogleSignInResult> opr =
                Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            // A successful reply carries only the ID token. Both failure and a pending result
            // reply with status false and error code -1.
            GoogleSignInResult result = opr.get();
            try {
                if (result.isSuccess()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", true);
                    JSONObject authentication = new JSONObject();
                    authentication.put("idToken", result.getSignInAccount().getIdToken());
                    jsonObject.put("authentication", authentication);
                    utill.UzResponse(moduleContext, jsonObject, null, true, true);
                } else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", false);

                    JSONObject errJO = new JSONObject();
                    errJO.put("code", -1);
                    errJO.put("msg", "用户未登陆过或者登陆已过期，请重新登陆");

                    utill.UzResponse(moduleContext, jsonObject, errJO, false, true);
                }
            } catch (Exception e) {
            }
        } else {
            try {
                JSONObject retJo = new JSONObject();
                retJo.put("status", false);

                JSONObject errJO = new JSONObject();
                errJO.put("code", -1);
                errJO.put("msg", "用户未登陆过或者登陆已过期，请重新登陆");

                utill.UzResponse(moduleContext, retJo, errJO, false, true);
            } catch (Exception e) {
            }
        }
    }

    /**功能详述：刷新令牌
     */
    public void jsmethod_refreshTokens(UZModuleContext moduleContext) {
        // Adds no token requests itself. The ID token is present only if an earlier call put
        // requestIdToken on the shared builder; otherwise getIdToken is null and put drops the
        // key.
        mGoogleSignInOptions = mGoogleSignInOptionsBuilder.build();
        mGoogleApiClient = mGoogleApiClientBuilder
                .addApi(Auth.GOOGLE_SIGN_IN_API, mGoogleSignInOptions)
                .build();
        OptionalPendingResult<GoogleSignInResult> opr =
                Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            GoogleSignInResult result = opr.get();
            try {
                if (result.isSuccess()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", true);
                    JSONObject authentication = new JSONObject();
                    authentication.put("idToken", result.getSignInAccount().getIdToken());
                    jsonObject.put("authentication", authentication);
                    utill.UzResponse(moduleContext, jsonObject, null, true, true);
                } else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", false);

                    JSONObject errJO = new JSONObject();
                    errJO.put("code", -1);
                    errJO.put("msg", "用户未登陆过或者登陆已过期，请重新登陆");

                    utill.UzResponse(moduleContext, jsonObject, errJO, false, true);
                }
            } catch (Exception e) {
            }
        } else {
            try {
                JSONObject retJo = new JSONObject();
                retJo.put("status", false);

                JSONObject errJO = new JSONObject();
                errJO.put("code", -1);
                errJO.put("msg", "用户未登陆过或者登陆已过期，请重新登陆");

                utill.UzResponse(moduleContext, retJo, errJO, false, true);
            } catch (Exception e) {
            }
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base module handles the result first; only RC_SIGN_IN results are decoded here.
        super.onActivityResult(requestCode, resultCode, data);
        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // The result goes to the context stored by the most recent showSignInButton call.
            handleSignInResult(result, signInModuleContext);
        }
    }

    /**
     * Both interactive results and ready silent results pass through here, so both produce
     * identical payloads.
     */
    private void handleSignInResult(GoogleSignInResult result, UZModuleContext callbackContext) {
        Log.d("GoogleSignIn", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            loginSuccessRet(result, callbackContext);
        } else {
            loginErrRet(result, callbackContext);
        }
    }

    private void loginSuccessRet(GoogleSignInResult result, UZModuleContext callbackContext) {
        // Each value below is prefixed with "", so a null getter yields the string "null" and the
        // key stays present. For example, an account with no given name sends givenName "null".
        GoogleSignInAccount acct = result.getSignInAccount();
        try {
            JSONObject retJo = new JSONObject();
            retJo.put("eventType", "didSignIn");

            JSONObject userInfo = new JSONObject();
            userInfo.put("userID", "" + acct.getId());

            JSONObject authentication = new JSONObject();
            authentication.put("idToken", "" + acct.getIdToken());
            authentication.put("clientID", "" + EasDelegate.clientID);
            // The refreshToken field carries the server auth code, which is set only when
            // requestServerAuthCode was added to the builder.
            authentication.put("refreshToken", "" + acct.getServerAuthCode());

            JSONObject profile = new JSONObject();
            profile.put("name", "" + acct.getDisplayName());
            profile.put("givenName", "" + acct.getGivenName());
            profile.put("familyName", "" + acct.getFamilyName());
            profile.put("email", "" + acct.getEmail());
            profile.put("hasImage", utill.CheckUriIsNotEmpty(acct.getPhotoUrl()));
            userInfo.put("profile", profile);
            userInfo.put("authentication", authentication);
            userInfo.put("accessibleScopes", utill.ScopesToJSONArray(acct.getGrantedScopes()));

            retJo.put("userInfo", userInfo);

            utill.UzResponse(callbackContext, retJo, null, true, false);
        } catch (Exception e) {
        }
    }

    private void addSignInBtnRet() {
        try {
            JSONObject retJo = new JSONObject();
            retJo.put("eventType", "show");
            // Uses the stored field rather than a parameter, so it reports to whichever context
            // showSignInButton saved last.
            utill.UzResponse(signInModuleContext, retJo, null, true, false);
        } catch (Exception e) {
        }
    }

    /**
     * The code and message come from the Status of the failed result. A null status message makes
     * put drop the msg key.
     */
    private void loginErrRet(GoogleSignInResult result, UZModuleContext callbackContext) {
        try {
            JSONObject retJO = new JSONObject();
            retJO.put("eventType", "err");

            JSONObject errJO = new JSONObject();
            errJO.put("code", result.getStatus().getStatusCode());
            errJO.put("msg", result.getStatus().getStatusMessage());

            utill.UzResponse(callbackContext, retJO, errJO, false, false);
        } catch (Exception e) {
        }
    }

}
