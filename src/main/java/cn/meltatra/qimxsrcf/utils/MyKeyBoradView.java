/*
 * Adds no behaviour to RelativeLayout: the three constructors only forward to the parent, and
 * KeyboardUtil searches it for every key view by id.
 */
package cn.meltatra.qimxsrcf.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MyKeyBoradView extends RelativeLayout {

	
	public MyKeyBoradView(Context context) {
		super(context);
	}
	
	public MyKeyBoradView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyKeyBoradView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
