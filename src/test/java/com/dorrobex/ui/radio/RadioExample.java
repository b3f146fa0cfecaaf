/*
 * Builds a RadioGroup named size holding three RadioItems, each with a form value. It checks the
 * first item and then the third, and after each step prints what the listener heard and what the
 * group and every item submit. The group's value follows whichever item is checked.
 */
package com.dorrobex.ui.radio;

import android.content.Context;
import android.widget.CompoundButton;

import com.dorrobex.security.R;
import com.dorrobex.ui.widget.control.common.FormControl;
import com.dorrobex.ui.widget.form.FormValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A form with one radio group: checks one item and then another, printing the form values.
 * Run: mvn -B test -Dtest=RadioExample
 */
@RunWith(RobolectricTestRunner.class)
public class RadioExample {

	@Test
	public void run() {
		Context context = RuntimeEnvironment.getApplication();
		RadioGroup group = new RadioGroup(context);
		// The group's String tag is its form name.
		group.setTag("size");
		group.setOnCheckedListener(new RadioGroup.OnCheckedListener() {
			@Override
			public void onChecked(RadioGroup group, CompoundButton button) {
				System.out.println("checked: " + button.getText());
			}
		});
		RadioItem[] items = new RadioItem[3];
		String[] sizes = { "small", "medium", "large" };
		for (int i = 0; i < items.length; i++) {
			items[i] = new RadioItem(context);
			items[i].setText(sizes[i]);
			// The plain tag is the item's own form name; the tag under R.id.form_value is its
			// value, which the group submits while this item is checked.
			items[i].setTag("size-" + sizes[i]);
			items[i].setTag(R.id.form_value, sizes[i]);
			group.addView(items[i]);
		}

		items[0].setChecked(true);
		print(group, items);
		// Checking the third item unchecks the first, so the listener prints again and the group's
		// value changes to large.
		items[2].setChecked(true);
		print(group, items);
	}

	private static void print(RadioGroup group, RadioItem[] items) {
		System.out.println("  group " + text(group));
		for (RadioItem item : items) {
			System.out.println("  item " + text(item));
		}
	}

	private static String text(FormControl control) {
		FormValue value = control.getFormValue();
		// A null value is printed as submitting nothing instead of being dereferenced.
		return value == null ? "submits nothing" : value.name + "=" + value.value;
	}
}
