/*
 * An EditText whose left padding is set to 4dp and right padding to a dimension resource, keeping
 * the padding it already has at the top and bottom.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class YPEditTextView extends EditText{
	
	public YPEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		int paddingRight = (int) getResources().getDimension(R.dimen.edit_text_padding);
		int paddingTop = this.getPaddingTop();
		int paddingBottom = this.getPaddingBottom();
		
		this.setPadding(ViewUtil.convertDp(4, context), paddingTop, paddingRight,
				paddingBottom);
	}

}
