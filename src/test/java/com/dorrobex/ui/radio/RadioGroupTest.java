/*
 * Checks RadioGroup's single-selection rule for RadioItems and plain RadioButtons, including a
 * button nested in another layout and one added already checked, and checks what listeners hear.
 * Each test gets a new group, and heard records, in order, each button the group reports as
 * checked. The last test follows the group's form value through naming, checking, unchecking and
 * reset.
 */
package com.dorrobex.ui.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dorrobex.security.R;
import com.dorrobex.ui.widget.form.FormValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RadioGroupTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final RadioGroup group = new RadioGroup(context);
	private final List<CompoundButton> heard = new ArrayList<>();

	@Test
	public void keepsOneSelectionAmongDirectAndNestedButtons() {
		// Set before any child is added, so both checks are heard.
		group.setOnCheckedListener((g, button) -> heard.add(button));
		RadioItem first = new RadioItem(context);
		RadioButton nested = new RadioButton(context);
		LinearLayout row = new LinearLayout(context);
		row.addView(nested);
		group.addView(first);
		group.addView(row);

		first.setChecked(true);
		// nested sits inside row, not directly in the group, yet checking it must uncheck first.
		nested.setChecked(true);

		assertFalse(first.isChecked());
		assertSame(nested, group.getCheckedButton());
		assertEquals(nested.getId(), group.getCheckedId());
		assertEquals(List.of(first, nested), heard);
	}

	@Test
	public void aButtonAddedCheckedTakesTheSelection() {
		RadioItem first = new RadioItem(context);
		group.addView(first);
		first.setChecked(true);
		RadioButton added = new RadioButton(context);
		// Checked before joining the group; adding it must hand it the selection and uncheck
		// first.
		added.setChecked(true);
		group.addView(added);

		assertFalse(first.isChecked());
		assertSame(added, group.getCheckedButton());
	}

	@Test
	public void aRemovedButtonNoLongerChangesTheSelectionAndTheCallersListenerHearsIt() {
		List<String> events = new ArrayList<>();
		// A listener set by the caller, which must still hear every add and remove alongside
		// whatever the group does on those events.
		group.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				events.add("added");
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
				events.add("removed");
			}
		});
		RadioItem kept = new RadioItem(context);
		RadioItem removed = new RadioItem(context);
		group.addView(kept);
		group.addView(removed);
		kept.setChecked(true);
		group.removeView(removed);
		// Once removed, this button's check must leave kept checked.
		removed.setChecked(true);

		assertTrue(kept.isChecked());
		assertSame(kept, group.getCheckedButton());
		assertEquals(List.of("added", "added", "removed"), events);
	}

	@Test
	public void formValueIsTheCheckedButtonsValueUntilReset() {
		RadioItem plain = new RadioItem(context);
		RadioItem valued = new RadioItem(context);
		valued.setTag(R.id.form_value, "large");
		group.addView(plain);
		group.addView(valued);
		// No name tag and nothing checked, so no value.
		assertNull(group.getFormValue());

		group.setTag("size");
		// Named, but with nothing checked there is still no value.
		assertNull(group.getFormValue());
		plain.setChecked(true);
		FormValue on = group.getFormValue();
		assertEquals("size", on.name);
		// An item without a form_value tag submits on.
		assertEquals("on", on.value);
		valued.setChecked(true);
		assertEquals("large", group.getFormValue().value);
		valued.setChecked(false);
		// Unchecking the checked item leaves none checked, so the group submits nothing again.
		assertNull(group.getFormValue());

		valued.setChecked(true);
		// reset unchecks every item and clears the group's value.
		group.reset();
		assertFalse(plain.isChecked() || valued.isChecked());
		assertNull(group.getFormValue());
	}
}
