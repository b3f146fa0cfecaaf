package com.dorrobex.ui.view;

import android.view.View;

public class ViewSetup {

	/**
	 * The setup each control gets when it is made: a generated id when it has none.
	 */
	public static void apply(View view) {
		if (view.getId() == View.NO_ID) {
			view.setId(View.generateViewId());
		}
	}
}
