/*
 * A LinearLayout whose constructor sets vertical orientation, so added children stack top to
 * bottom.
 */
package com.dorrobex.ui.widget.control.layout;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 布局容器: children are stacked vertically.
 */
public class LayoutContainer extends LinearLayout {

	public LayoutContainer(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}
}
