/*
 * A radio button with no button drawable, drawn on a ControlDrawable background from
 * Backgrounds.create(5), that takes part in forms as control type 5.
 */
package com.dorrobex.ui.radio;

import android.content.Context;
import android.widget.RadioButton;

import com.dorrobex.security.R;
import com.dorrobex.ui.view.ViewSetup;
import com.dorrobex.ui.widget.FormFields;
import com.dorrobex.ui.widget.control.common.FormControl;
import com.dorrobex.ui.widget.control.common.StyledControl;
import com.dorrobex.ui.widget.drawable.Backgrounds;
import com.dorrobex.ui.widget.drawable.shape.ControlDrawable;
import com.dorrobex.ui.widget.form.FormValue;

/**
 * 单选按钮控件
 */
public class RadioItem extends RadioButton implements FormControl, StyledControl {

	private ControlDrawable background;

	public RadioItem(Context context) {
		super(context);
		ViewSetup.apply(this);
		setButtonDrawable(null);
		background = Backgrounds.create(5);
		setBackground(background);
	}

	@Override
	public int getControlType() {
		return 5;
	}

	/**
	 * A form_value tag is returned even when the item is unchecked. Without a tag, a checked item
	 * gives "on" and an unchecked one gives null, as does a missing form name.
	 */
	@Override
	public FormValue getFormValue() {
		String id = FormFields.nameOf(this);
		if (id == null) {
			return null;
		}

		String tag = (String) getTag(R.id.form_value);
		if (tag == null) {
			if (!isChecked()) {
				return null;
			}
			tag = "on";
		}

		return new FormValue(id, tag);
	}

	@Override
	public void reset() {
		setChecked(false);
	}

	@Override
	public String toString() {
		return "[radio]";
	}

}
