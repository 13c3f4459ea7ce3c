/*
 * Pages through saved logos, one LogoFragment per logo, using a list fetched from
 * PersistenceManager.
 */
package com.valsavik.logomaker2.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valsavik.logomaker2.fragments.LogoFragment;
import com.valsavik.logomaker2.model.Logo;
import com.valsavik.logomaker2.utils.PersistenceManager;

import java.util.List;

public class SavedLogosAdapter extends FragmentStatePagerAdapter {

	/**
	 * Null until reloadLogos runs; getCount treats that as zero pages.
	 */
	List<Logo> mLogos;

	public SavedLogosAdapter(FragmentManager fm) {
		super(fm);
	}

	public void reloadLogos() {
		// Does not call notifyDataSetChanged, so the pager shows the new list only once that is
		// called.
		mLogos = PersistenceManager.getInstance().fetchSavedLogos();
	}

	@Override
	public Fragment getItem(int position) {
		return LogoFragment.newInstance(mLogos.get(position), false);
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the pager rebuild all pages on each data change, so
		// pages after a removed logo show the right logo.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return mLogos != null ? mLogos.size() : 0;
	}
	
	public Logo getLogo(int position) {
		return mLogos.get(position);
	}
	
	public void removeLogo(int position) {
		
		mLogos.remove(position);
		notifyDataSetChanged();
	}
}
