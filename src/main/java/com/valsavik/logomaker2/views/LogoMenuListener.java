/*
 * Callback that receives the view id of whichever logo menu button was clicked.
 */
package com.valsavik.logomaker2.views;

public interface LogoMenuListener {
	public void onMenuButtonClicked(int buttonId);
}
