package com.dorrobex.ui.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewTreeWalker {

	/**
	 * Calls the visitor for each view of its class inside the group, nested groups included.
	 */
	public static void walk(ViewGroup group, Visitor visitor) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (visitor.type.isInstance(child)) {
				visitor.onView(child);
			}
			if (child instanceof ViewGroup) {
				walk((ViewGroup) child, visitor);
			}
		}
	}

	public static abstract class Visitor {

		private final Class<?> type;

		public Visitor(Class<?> type) {
			this.type = type;
		}

		public abstract void onView(View view);
	}
}
