package com.dorrobex.ui.widget.form;

/**
 * One submitted field of a form.
 */
public class FormValue {

	public final String name;
	public final String value;

	public FormValue(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
