/*
 * Exposes Google Sign-In to scripts as jsmethod_ calls on a module tied to a web view. The
 * constructor makes a GoogleApiClient builder that is kept for later use. Most calls add the
 * sign-in API to that builder again with new options and replace mGoogleApiClient with the built
 * client, while getTokens, refreshTokens, signOut and disconnect use whatever client is current.
 * Interactive sign-in starts an activity whose result comes back in onActivityResult and is
 * answered on signInModuleContext. Silent calls answer at once on their own context, with JSON
 * built by the private *Ret helpers and sent through Utill.
 */
package com.dorrobex.google;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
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

public class UzGoogleSignIn extends UZModule {
    public static final boolean DEBUG = true;
    private UZModuleContext mUzModuleContext;//showalert的回调
    /**
     * Context that receives the "show" event and the interactive sign-in result; showSignInButton
     * and signIn both overwrite it, so the result goes to whichever called last.
     */
    private UZModuleContext signInModuleContext;
    Utill utill = new Utill(this);
    /**
     * Kept for the module's life; each rebuild adds the sign-in API to this same builder before
     * building.
     */
    private GoogleApiClient.Builder mGoogleApiClientBuilder;
    private GoogleApiClient mGoogleApiClient;
    private String serverAuthCode;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to pick out
     * the sign-in result.
     */
    public static final int RC_SIGN_IN = 9001;

    public UzGoogleSignIn(UZWebView webView) {
        super(webView);
        // The first client asks only for email, with no id token or server auth code.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleApiClientBuilder = new GoogleApiClient.Builder(context());
        mGoogleApiClient = mGoogleApiClientBuilder
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    public void jsmethod_showAlert(UZModuleContext moduleContext) {
        this.mUzModuleContext=moduleContext;
    }

    /**
     * Shows a sign-in button placed by the script's rect, fixedOn and fixed parameters. It then
     * answers at once with eventType "show" on the same context that later receives the sign-in
     * result.
     */
    public void jsmethod_showSignInButton(UZModuleContext moduleContext) {
        this.signInModuleContext=moduleContext;
        Button button=new Button(context());
        button.setText("登录");
        button.setBackgroundResource(UZResourcesIDFinder.getResDrawableID("mo_google_signin_btn"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleSignInOptions.Builder builder=new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
                // When no client id was configured, the click does nothing and the script gets no
                // reply.
                if(!TextUtils.isEmpty(EasDelegate.clientID)){
                    GoogleSignInOptions gso = builder
                            .requestIdToken(EasDelegate.clientID)
                            .requestServerAuthCode(EasDelegate.clientID,true)
                            .requestEmail()
                            .build();
                    mGoogleApiClient = mGoogleApiClientBuilder
                            .addApi(Auth.GOOGLE_SIGN_IN_API, gso).
                                    build();
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                    // The outcome comes back through onActivityResult with RC_SIGN_IN.
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            }
        });
        utill.insertView(button,moduleContext);
        addSignInBtnRet();
    }


    /**
     * Sends the same request as the button's click, but starts it directly and without the
     * empty-id check; the reply goes to this context from onActivityResult.
     */
    public void jsmethod_signIn(UZModuleContext moduleContext) {
         this.signInModuleContext=moduleContext;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(EasDelegate.clientID)
                .requestServerAuthCode(EasDelegate.clientID,true)
                .requestEmail()
                .build();
        mGoogleApiClient = mGoogleApiClientBuilder.
                addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Asks for a silent sign-in and replies with the account's photo URL under "imageUrl".
     */
    public void jsmethod_getProfileImage(final UZModuleContext moduleContext) {
        if(mGoogleApiClient==null){
            return ;
        }
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleApiClient = mGoogleApiClientBuilder
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        OptionalPendingResult<GoogleSignInResult> opr =Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        // isDone is true only when the result is ready at once. Otherwise the pending result is
        // not awaited, and the script gets the not-signed-in error with code -1.
        if (opr.isDone()) {
            GoogleSignInResult result = opr.get();
            if(!result.isSuccess()){
                loginErrRet(result, moduleContext);
                return;
            }
            try {
                JSONObject rest=new JSONObject();
                // getPhotoUrl returns null for an account without a photo, and org.json's put
                // removes the key for a null value, so "imageUrl" is then absent.
                rest.put("imageUrl",result.getSignInAccount().getPhotoUrl());
                utill.UzResponse(moduleContext,rest,null,true,false);
            } catch (Exception e) {
            }
        } else {
            unloginErrRet(moduleContext);
        }
    }

    /**
     * Always answers through success. status is true only when a silent sign-in finishes at once
     * and succeeds; a failed or still-pending sign-in both give status false.
     */
    public void jsmethod_hasAuth(final UZModuleContext moduleContext){
        if(mGoogleApiClient==null){
            return ;
        }
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleApiClient = mGoogleApiClientBuilder
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

        OptionalPendingResult<GoogleSignInResult> opr =Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            GoogleSignInResult result = opr.get();
            try{
            if(result.isSuccess()){
                JSONObject rest=new JSONObject();
                rest.put("status",true);
                moduleContext.success(rest, false);
            }else{
                JSONObject rest=new JSONObject();
                rest.put("status",false);
                moduleContext.success(rest, false);
             }
            } catch (Exception e) {

            }
        } else {
            try{
            JSONObject rest=new JSONObject();
            rest.put("status",false);
            moduleContext.success(rest, false);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Rebuilds the client to ask for email and an id token for the configured client id. It then
     * reports a silent sign-in like the interactive one: "didSignIn" on success, "err" with the
     * status code on failure, and code -1 when the result is not ready at once.
     */
    public void jsmethod_signInSilently(final UZModuleContext moduleContext) {
        if(mGoogleApiClient==null){
            return ;
        }
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().requestIdToken(EasDelegate.clientID)
                .build();
        mGoogleApiClient = mGoogleApiClientBuilder
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        OptionalPendingResult<GoogleSignInResult> opr =Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            GoogleSignInResult result = opr.get();
            handleSignInResult(result,moduleContext);
        } else {
            unloginErrRet(moduleContext);
        }
    }

    /**
     * Replies with the scopes granted to the silently signed-in account, as URI strings under
     * "scopes".
     */
    public void jsmethod_getScopes(final UZModuleContext moduleContext) {
        if(mGoogleApiClient==null){
            return ;
        }
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleApiClient = mGoogleApiClientBuilder
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        OptionalPendingResult<GoogleSignInResult> opr =Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            GoogleSignInResult result = opr.get();
            if(!result.isSuccess()){
                loginErrRet(result, moduleContext);
                return;
            }
            try {
                JSONObject rest=new JSONObject();
                rest.put("scopes",utill.ScopesToJSONArray(result.getSignInAccount().getGrantedScopes()));
                utill.UzResponse(moduleContext,rest,null,true,false);
            } catch (Exception e) {
            }
        } else {
            unloginErrRet(moduleContext);
        }
    }

    /**
     * Builds options that request each string in the "scopes" array plus email, and replaces the
     * client without sending any reply. The scopes apply to later calls that use the client
     * without rebuilding it, such as getTokens or signOut.
     */
    public void jsmethod_setScopes(final UZModuleContext moduleContext) {
        if(mGoogleApiClient==null){
            return ;
        }
        JSONArray jsarray=moduleContext.optJSONArray("scopes");
        GoogleSignInOptions.Builder builder=new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // A missing "scopes" key gives a null array, which throws here, and a non-string entry
        // throws at the cast. Either is caught, and the options then hold only the scopes added
        // before it plus email.
        try{
            if(jsarray.length()>0){
                for(int i=0;i<jsarray.length();i++){
                    String scopes=(String)jsarray.get(i);
                    builder.requestScopes(new Scope(scopes));
                }
            }
        }catch (Exception e){

        }
        GoogleSignInOptions gso = builder
                .requestEmail()
                .build();
        mGoogleApiClient = mGoogleApiClientBuilder
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
    }
	/**
	 * Signs out through the current client without waiting for or reporting the result.
	 */
	public void jsmethod_signOut(final UZModuleContext moduleContext){
		if(mGoogleApiClient==null){
            return ;
        }
		try {
			Auth.GoogleSignInApi.signOut(mGoogleApiClient);
		} catch (Exception e) {
		}
	}

    public void jsmethod_disconnect(final UZModuleContext moduleContext){
        if(mGoogleApiClient==null){
            return ;
        }
        try {
            // Access is revoked for the current client, but the result callback is empty, so the
            // script is not told the outcome.
            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {

                        }
                    });
        } catch (Exception e) {
        }
    }
    /**
     * Uses the current client as it is, so the tokens reflect the options of the last rebuild.
     * Success gives status true and an authentication object, failure gives the status error, and
     * a result not ready at once gives code -1.
     */
    public void jsmethod_getTokens(final UZModuleContext moduleContext) {
        if(mGoogleApiClient==null){
            return ;
        }
        OptionalPendingResult<GoogleSignInResult> opr =Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            GoogleSignInResult result = opr.get();
            if(result.isSuccess()){
                authenticationRet(result, moduleContext);
            }else{
                loginErrRet(result, moduleContext);
            }
        } else {
            unloginErrRet(moduleContext);
        }
    }

    /**
     * Works exactly as getTokens: the silent sign-in is the only step, so it returns whatever the
     * current client yields.
     */
    public void jsmethod_refreshTokens(final UZModuleContext moduleContext) {
        if(mGoogleApiClient==null){
            return ;
        }
        OptionalPendingResult<GoogleSignInResult> opr =Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            GoogleSignInResult result = opr.get();
            if(result.isSuccess()){
                authenticationRet(result, moduleContext);
            }else{
                loginErrRet(result, moduleContext);
            }
        } else {
            unloginErrRet(moduleContext);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes are passed to the base class and then ignored here.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result,signInModuleContext);
        }
    }


    /**
     * Chooses the didSignIn reply or the error reply by result.isSuccess(); both interactive and
     * silent sign-in use it.
     */
    private void handleSignInResult(GoogleSignInResult result, UZModuleContext moduleContext) {
        Log.d("GoogleSignIn", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            loginSuccessRet(result, moduleContext);
        } else {
            loginErrRet(result, moduleContext);
        }
    }
    private void loginSuccessRet(GoogleSignInResult result, UZModuleContext moduleContext) {
        GoogleSignInAccount acct = result.getSignInAccount();
        try {
            JSONObject ret = new JSONObject();
            ret.put("eventType", "didSignIn");
            JSONObject userInfo = new JSONObject();
            // The "" + prefix turns a null value into the text "null", so a missing id token is
            // sent as "null" rather than left out.
            userInfo.put("userID", "" + acct.getId());
            JSONObject authentication = new JSONObject();
            authentication.put("idToken", "" + acct.getIdToken());
            authentication.put("clientID", ""+EasDelegate.clientID);
            // The server auth code is kept in a field and also sent to the script under the key
            // "refreshToken".
            serverAuthCode=acct.getServerAuthCode();
            authentication.put("refreshToken", ""+acct.getServerAuthCode());
            JSONObject profile = new JSONObject();
            profile.put("name", ""+acct.getDisplayName());
            profile.put("givenName", ""+acct.getGivenName());
            profile.put("familyName", ""+acct.getFamilyName());
            profile.put("email", ""+acct.getEmail());
            // hasImage is true whenever the account has a photo URI.
            profile.put("hasImage", utill.CheckUriIsNotEmpty(acct.getPhotoUrl()));
            userInfo.put("profile",profile);
            userInfo.put("authentication", authentication);
            userInfo.put("accessibleScopes", utill.ScopesToJSONArray(acct.getGrantedScopes()));
            ret.put("userInfo", userInfo);
            utill.UzResponse(moduleContext,ret,null,true,false);
        } catch (Exception e) {

        }
    }

    /**
     * Sends eventType "show" on signInModuleContext, which showSignInButton sets just before
     * calling this.
     */
    private void addSignInBtnRet() {
        try {
            JSONObject ret = new JSONObject();
            ret.put("eventType", "show");
            utill.UzResponse(signInModuleContext,ret,null,true,false);
        } catch (Exception e) {

        }
    }

    /**
     * Error reply for a finished sign-in: the data object carries eventType "err", and the error
     * object carries the status code and message.
     */
    private void loginErrRet(GoogleSignInResult result, UZModuleContext moduleContext) {
        try {
            JSONObject ret = new JSONObject();
            ret.put("eventType", "err");
            JSONObject errorObject=new JSONObject();
            errorObject.put(Utill.ERR_CODE,result.getStatus().getStatusCode());
            errorObject.put(Utill.ERR_MSG,result.getStatus().getStatusMessage());
            utill.UzResponse(moduleContext,ret,errorObject,false,false);
        } catch (Exception e) {

        }
    }

    private void authenticationRet(GoogleSignInResult result, UZModuleContext moduleContext) {
        try {
            JSONObject ret = new JSONObject();
            ret.put("status", true);
            JSONObject authentication = new JSONObject();
            authentication.put("idToken", "" + result.getSignInAccount().getIdToken());
            authentication.put("clientID", ""+EasDelegate.clientID);
            // Unlike the idToken line, there is no "" prefix here, so a null server auth code
            // makes org.json's put drop the refreshToken key.
            authentication.put("refreshToken", result.getSignInAccount().getServerAuthCode());
            ret.put("authentication", authentication);
            utill.UzResponse(moduleContext,ret,null,true,false);
        } catch (Exception e) {

        }
    }

    /**
     * Error reply when no sign-in result is ready: code -1 with the text of the
     * "mo_common_unsignin_toast" string resource.
     */
    private void unloginErrRet(UZModuleContext moduleContext) {
        try {
            JSONObject ret = new JSONObject();
            ret.put("eventType", "err");
            JSONObject errorObject = new JSONObject();
            errorObject.put(Utill.ERR_CODE, -1);
            errorObject.put(Utill.ERR_MSG, mContext.getResources().getString(UZResourcesIDFinder.getResStringID("mo_common_unsignin_toast")));
            utill.UzResponse(moduleContext, ret, errorObject, false, false);
        } catch (Exception e) {

        }
    }

}
