package com.valsavik.logomaker2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;

import com.valsavik.logomaker2.R;

/**
 * A TableLayout that passes clicks on its eight menu buttons to a LogoMenuListener, identifying
 * each click by the button's view id.
 */
public class LogoMenuView extends TableLayout implements View.OnClickListener {
	private LogoMenuListener mListener;

	public LogoMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * This is not called by the constructor, so it must run once the children exist; any missing
	 * id makes findViewById return null, and the call then throws.
	 */
	public void findButtons() {
		findViewById(R.id.add_text_btn).setOnClickListener(this);
		findViewById(R.id.add_objects_btn).setOnClickListener(this);
		findViewById(R.id.clear_canvas_btn).setOnClickListener(this);
		findViewById(R.id.place_logo_btn).setOnClickListener(this);
		findViewById(R.id.text_attrs_btn).setOnClickListener(this);
		findViewById(R.id.remove_obj_btn).setOnClickListener(this);
		findViewById(R.id.item_to_front_btn).setOnClickListener(this);
		findViewById(R.id.item_to_back_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The listener is optional, and with none set clicks are dropped; the id passed is the
		// view id of the pressed button.
		if (mListener != null)
			mListener.onMenuButtonClicked(v.getId());
	}

	public LogoMenuListener getListener() {
		return mListener;
	}

	public void setListener(LogoMenuListener listener) {
		this.mListener = listener;
	}
	
}
