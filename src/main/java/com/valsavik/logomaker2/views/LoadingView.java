/*
 * Inflates its own layout and switches between a busy state, with a message and a spinner, and a
 * finished state, with a message and an action button. Presses on the button are passed to an
 * optional Listener, which usually restarts or dismisses the work.
 */
package com.valsavik.logomaker2.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsavik.logomaker2.R;

public class LoadingView extends RelativeLayout implements View.OnClickListener {
	protected TextView infoTextView;
	protected ProgressBar progressBar;
	protected Button actionButton;
	private Listener mListener;

	public LoadingView(Context context) {
		super(context);
		// Attaching to this layout puts the inflated children under it, so the findViewById calls
		// below can find them; any of the three ids missing from the layout gives null and makes
		// setOnClickListener throw.
		LayoutInflater.from(context).inflate(R.layout.loading_view, this, true);
		
		infoTextView = (TextView) findViewById(R.id.title_text_view);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		actionButton = (Button) findViewById(R.id.loading_action_button);
		
		actionButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// With no listener set, presses are ignored.
		if (mListener != null)
			mListener.onLoadingAction();
	}

	/**
	 * msgId is a string resource id; hiding the button means nothing can be pressed while work
	 * runs.
	 */
	public void startLoading(int msgId) {
		infoTextView.setText(msgId);
		actionButton.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Both arguments are string resource ids, and the button shows the second one.
	 */
	public void stopLoading(int infoMsgId, int actionMsgId) {
		infoTextView.setText(infoMsgId);
		actionButton.setText(actionMsgId);
		
		actionButton.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}
	
	public interface Listener {
		public void onLoadingAction();
	}

	public Listener getListener() {
		return mListener;
	}

	public void setListener(Listener listener) {
		this.mListener = listener;
	}
}
