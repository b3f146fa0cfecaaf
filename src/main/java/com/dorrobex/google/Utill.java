/*
 * Helpers for the sign-in module. They place a view in the module's current window at a rect taken
 * from the script's parameters, and send a success or error callback through a module context.
 * They also turn a URI or a set of granted scopes into values for the JSON replies. Window size is
 * read from the default display and used as the default width and height.
 */
package com.dorrobex.google;

import android.app.Activity;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.common.api.Scope;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Set;

public class Utill{
	/**
	 * Module whose window receives inserted views and whose context supplies the Activity for
	 * display metrics.
	 */
	private UZModule mUzModule;
	/**
	 * Keys of the error object passed to error callbacks.
	 */
	protected static final String ERR_CODE="code";
	protected static final String ERR_MSG="msg";
	public Utill(UZModule module){
		this.mUzModule=module;
	}
	/**
	 * "fixed" defaults to true when the script leaves it out; fixedOn is passed on as given,
	 * possibly empty.
	 */
	public void insertView(View view,UZModuleContext moduleContext){
		String fixedOn=moduleContext.optString("fixedOn");
		RelativeLayout.LayoutParams layoutParams=createLayoutParams(moduleContext);
		boolean fixed=moduleContext.optBoolean("fixed",true);
		mUzModule.insertViewToCurWindow(view,layoutParams,fixedOn,fixed);
	}

	private RelativeLayout.LayoutParams createLayoutParams(UZModuleContext moduleContext) {
		JSONObject rect=moduleContext.optJSONObject("rect");
		int x=0;
		int y=0;
        // The module's context must be an Activity, or this cast throws ClassCastException.
        Activity act = (Activity)mUzModule.context();
        int windowWidth=this.getWindowWidth(act);
        int windowHeight=this.getWindowHeight(act);

		// Without a rect the view fills the window from the top-left corner. Each key missing from
		// a rect keeps its default, so {"x":10,"w":200} gives x 10, y 0, width 200 and the window
		// height.
		int width=windowWidth;
		int height=windowHeight;
		if(rect!=null){
		    x=rect.optInt("x", x);
	        y=rect.optInt("y",y);
	        width=rect.optInt("w",width);
	        height=rect.optInt("h",height);
		}
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(width,height);
        lp.setMargins(x, y, 0, 0);
		return lp;
	}
	/**
	 * Display width in pixels, passed through UZCoreUtil.pixToDip before it is used as the default
	 * width.
	 */
	private int getWindowWidth(Activity act){
        DisplayMetrics metrics=new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return UZCoreUtil.pixToDip(metrics.widthPixels);
    }
    private int getWindowHeight(Activity act){
        DisplayMetrics metrics=new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return UZCoreUtil.pixToDip(metrics.heightPixels);
    }

    /**
     * delete is passed straight to the context's success or error call; errorObject is used only
     * on failure, and jsonObject is sent in both cases.
     */
    public void UzResponse(UZModuleContext moduleContext,JSONObject jsonObject,
            JSONObject errorObject,boolean isSuccess,boolean delete){
        if(isSuccess){
            moduleContext.success(jsonObject,delete);
        }else{
            moduleContext.error(jsonObject,errorObject,delete);
        }
    }

    public boolean CheckUriIsNotEmpty(Uri uri){
        if(uri!=null){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Gives the scopes as a JSON array of their URIs, so scripts receive a list.
     */
    public JSONArray ScopesToJSONArray(Set<Scope> scopes){
        // An empty set gives an empty array; a null set throws NullPointerException in the loop.
        JSONArray array=new JSONArray();
        for(Scope scope:scopes){
            array.put(scope.getScopeUri());
        }
        return array;
    }

}
