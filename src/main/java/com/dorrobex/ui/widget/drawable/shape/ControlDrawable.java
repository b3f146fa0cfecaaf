/*
 * Draws a radio mark as a stateful drawable. The host view's drawable state reaches onStateChange,
 * which records whether state_checked is present and invalidates only when that changes. draw then
 * strokes a ring and, when checked, fills a dot, both centred vertically in a square of side size
 * at the left edge of the bounds. getPadding reserves that width on the left, so the host lays its
 * text out after the mark.
 */
package com.dorrobex.ui.widget.drawable.shape;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.StateSet;

/**
 * Draws a radio control at its left: a ring, with a filled dot when checked. The control's text
 * keeps to the right of it.
 */
public class ControlDrawable extends Drawable {

	private static final int[] CHECKED = { android.R.attr.state_checked };
	private static final int CHECKED_COLOR = 0xFF1E88E5;
	private static final int UNCHECKED_COLOR = 0xFF757575;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Side of the square holding the mark, 32 dp converted to pixels with the system density. At
	 * density 2.0 it is 64 px, which gives a ring radius of about 21.3 px, a dot radius of about
	 * 10.7 px and a stroke of 4 px.
	 */
	private final float size = 32 * Resources.getSystem().getDisplayMetrics().density;
	private boolean checked;
	private int alpha = 255;

	@Override
	public void draw(Canvas canvas) {
		float cx = getBounds().left + size / 2;
		float cy = getBounds().exactCenterY();
		paint.setColor(checked ? CHECKED_COLOR : UNCHECKED_COLOR);
		paint.setAlpha(alpha);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(size / 16);
		canvas.drawCircle(cx, cy, size / 3, paint);
		if (checked) {
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(cx, cy, size / 6, paint);
		}
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		boolean now = StateSet.stateSetMatches(CHECKED, state);
		// Returning false when nothing changed tells the caller that no redraw is needed.
		if (now == checked) {
			return false;
		}
		checked = now;
		invalidateSelf();
		return true;
	}

	@Override
	public boolean getPadding(Rect padding) {
		padding.set((int) size, 0, 0, 0);
		return true;
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
