package com.dorrobex.ui.widget;

import android.view.View;

public class FormFields {

	/**
	 * @return the control's form name: its tag when that is a String, else null
	 */
	public static String nameOf(View view) {
		Object tag = view.getTag();
		return tag instanceof String ? (String) tag : null;
	}
}
