/*
 * Draws a button whose text and one side drawable are centred together, by shifting the canvas
 * before the normal draw.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class ButtonDrawableAligned extends AppCompatButton {

	public ButtonDrawableAligned(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Center the text together with its left or right compound drawable
		Drawable[] drawables = getCompoundDrawables();
		if (drawables.length > 0) {

			Drawable left = drawables[0];
			Drawable right = drawables[2];

			if (left != null || right != null) {
				float textWidth = getPaint().measureText(getText().toString());
				int padding = getCompoundDrawablePadding();
				int drawableWidth = 0;

				// Uses the left drawable's width, or the right one only when there is no left one.
				// Example: button 300, text 100, icon 24, padding 8 gives a body of 132 and a
				// shift of 84.
				if (left != null) {
					drawableWidth = left.getIntrinsicWidth();
				} else if (right != null) {
					drawableWidth = right.getIntrinsicWidth();
				}
				float bodyWidth = textWidth + drawableWidth + padding;
				canvas.translate((getWidth() - bodyWidth) / 2, 0);
			}
		}
		super.onDraw(canvas);
	}
}
