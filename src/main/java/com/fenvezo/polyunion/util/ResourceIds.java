/*
 * Looks up Android resource ids by name in the calling app's own package through
 * Resources.getIdentifier, so styles, layouts and views can be found without a generated R class;
 * an unknown name yields 0.
 */
package com.fenvezo.polyunion.util;

import android.content.Context;

public class ResourceIds {

    public static int getStyleId(Context context, String stylename) {
        return context.getResources().getIdentifier(stylename, "style", context.getPackageName());
    }

	public static int getLayoutId(Context context, String layoutName){
	    return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
	}
	
	public static int getViewId(Context context, String viewName){
	    return context.getResources().getIdentifier(viewName, "id", context.getPackageName());
	}
}
