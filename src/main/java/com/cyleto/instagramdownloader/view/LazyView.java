/*
 * Base for pages whose View is built only on the first getView call. That call runs createView,
 * which must assign the view field. Later calls return the cached view. If createView leaves the
 * field null, getView returns null and builds again on the next call.
 */
package com.cyleto.instagramdownloader.view;

import android.app.Activity;
import android.view.View;

public abstract class LazyView {
	
	protected Activity activity;
	
	protected View view;
	
	public LazyView(Activity activity) {
		this.activity = activity;
	}
	
	public View getView(){
		if (view == null) {
			createView(activity);
		}
		return view;
	}
	
	protected abstract void createView(Activity activity);
}
