package com.dorrobex.ui.widget.control.common;

import com.dorrobex.ui.widget.form.FormValue;

/**
 * 表单控件
 */
public interface FormControl {

	int getControlType();

	/**
	 * @return the field this control submits, or null when it submits nothing
	 */
	FormValue getFormValue();

	void reset();
}
