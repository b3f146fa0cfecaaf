package com.dorrobex.ui.widget.drawable;

import com.dorrobex.ui.widget.drawable.shape.ControlDrawable;

public class Backgrounds {

	/**
	 * @return the drawable that draws a control of that type, or null for a type drawn otherwise
	 */
	public static ControlDrawable create(int type) {
		return type == 5 ? new ControlDrawable() : null;
	}
}
