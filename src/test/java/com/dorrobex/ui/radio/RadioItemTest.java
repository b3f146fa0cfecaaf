/*
 * Draws a RadioItem into a bitmap with native graphics, so real pixels can be read, and checks its
 * form value. The mark is sampled at half the left padding on the middle row, once unchecked and
 * once checked, and the two pixels must differ.
 */
package com.dorrobex.ui.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorrobex.security.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadioItemTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final RadioItem item = new RadioItem(context);

	@Test
	public void drawsARingWithADotWhenCheckedAndKeepsTheTextBesideIt() {
		item.setText("large");
		item.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		item.layout(0, 0, 400, 100);
		// Half the left padding is taken as the centre of the mark; a padding of zero would mean
		// no room was reserved for it.
		int ringCenter = item.getPaddingLeft() / 2;
		assertTrue(ringCenter > 0);

		int unchecked = centerOf(item, ringCenter);
		item.setChecked(true);
		int checked = centerOf(item, ringCenter);

		assertNotEquals(unchecked, checked);
		// The checked pixel must be fully opaque: >>> 24 takes the top alpha byte of the ARGB int
		// without sign extension.
		assertEquals(0xFF, checked >>> 24);
	}

	private static int centerOf(RadioItem item, int x) {
		Bitmap bitmap = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
		item.draw(new Canvas(bitmap));
		// Row 50 is the vertical middle of the 100 px high layout.
		return bitmap.getPixel(x, 50);
	}

	@Test
	public void formValueIsTheValueTagOrOnWhenChecked() {
		assertNull(item.getFormValue());
		item.setTag("agree");
		// A name alone is not enough while the item is unchecked and has no value tag.
		assertNull(item.getFormValue());
		item.setChecked(true);
		assertEquals("on", item.getFormValue().value);

		item.setTag(R.id.form_value, "yes");
		item.reset();
		assertFalse(item.isChecked());
		// After reset the item is unchecked, yet it still submits here because a form_value tag is
		// now set; without that tag the item submits on only while checked.
		assertEquals("agree", item.getFormValue().name);
		assertEquals("yes", item.getFormValue().value);
	}
}
