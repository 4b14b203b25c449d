package com.pelnonix.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.pelnonix.androidtablet.ypmobile.R;

/**
 * Static helpers for sizes in pixels, the screen, bitmaps of views and drawables, and walks over a
 * view tree.
 */
public class ViewUtil
{
	public static int convertDp(int dp, Context context)
	{
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}

	public static float convertSp(int sp, Context context)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics());
	}

	public static int getScreenWidth()
	{
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight()
	{
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	/**
	 * 0 when the system does not say.
	 */
	public static int getStatusBarHeight(Activity activity)
	{
		Resources res = activity.getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	/**
	 * The theme's actionBarSize, 0 when it has none.
	 */
	public static int getActionBarHeight(Activity activity)
	{
		TypedValue tv = new TypedValue();
		if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
			return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
		return 0;
	}

	/**
	 * Looks up a resource by its full name after formatting, e.g. "pkg:id/photo_%d" with 2 gives
	 * the id of "pkg:id/photo_2"; 0 when there is none.
	 */
	public static int getResId(Context context, String format, int index)
	{
		return context.getResources().getIdentifier(String.format(format, index), null, null);
	}

	/**
	 * Sets listener on every clickable view in the tree (adapter views take no click listener); a
	 * subtree tagged tag_deny_onclick keeps its own listeners.
	 */
	public static void addOnClickListeners(View view, View.OnClickListener listener)
	{
		if (view.getTag(R.id.tag_deny_onclick) != null)
			return;
		if (view.isClickable() && !(view instanceof AdapterView))
			view.setOnClickListener(listener);

		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				addOnClickListeners(group.getChildAt(i), listener);
		}
	}

	/**
	 * Takes the font's extra space above the ascent and below the descent off the top and bottom
	 * margins of every text view in the tree, so the text itself sits at the margins the layout
	 * gives.
	 */
	public static void adjustTextViewMargins(View view)
	{
		if (view instanceof TextView && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			Paint.FontMetricsInt fm = ((TextView) view).getPaint().getFontMetricsInt();
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			lp.topMargin -= fm.ascent - fm.top;
			lp.bottomMargin -= fm.bottom - fm.descent;
			view.setLayoutParams(lp);
		}

		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				adjustTextViewMargins(group.getChildAt(i));
		}
	}

	/**
	 * Measures the view at its wanted size and lays it out there, so getWidth/getHeight answer
	 * before its parent has laid it out.
	 */
	public static void measureAndLayout(View view)
	{
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	public static Bitmap createBitmapFromView(View view)
	{
		measureAndLayout(view);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
				Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * A map marker icon drawn from a drawable resource (bitmap or vector).
	 */
	public static BitmapDescriptor getBitmapDescriptor(Context context, int resId)
	{
		Drawable drawable = ContextCompat.getDrawable(context, resId);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return BitmapDescriptorFactory.fromBitmap(bitmap);
	}

	/**
	 * Drops the images and backgrounds of the views in the tree, so their bitmaps can be freed
	 * while the views themselves are still referenced.
	 */
	public static void recycleBitmaps(View view)
	{
		if (view instanceof ImageView)
			((ImageView) view).setImageDrawable(null);
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
			view.setBackground(null);
		}

		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				recycleBitmaps(group.getChildAt(i));
		}
	}
}
