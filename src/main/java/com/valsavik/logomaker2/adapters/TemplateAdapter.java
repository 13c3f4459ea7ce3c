/*
 * Pages through the logo templates bundled under the templates asset folder. The constructor lists
 * the folder's file names once; each page reads its file as UTF-8 JSON, turns the array into a
 * Logo and wraps it in a LogoFragment.
 */
package com.valsavik.logomaker2.adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valsavik.logomaker2.LogoMaker;
import com.valsavik.logomaker2.fragments.LogoFragment;
import com.valsavik.logomaker2.model.Logo;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class TemplateAdapter extends FragmentPagerAdapter {

	private String[] mTemplates;
	private AssetManager mAssets;

	public TemplateAdapter(FragmentManager fm) {
		super(fm);

		Context context = LogoMaker.getContext();
		mAssets = context.getAssets();

		try {
			// The array's order fixes the page order and the names getTemplateName returns; on an
			// IOException it stays null.
			mTemplates = mAssets.list("templates");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Fragment getItem(int position) {

		// FragmentPagerAdapter calls this only when the page's fragment does not exist yet, so a
		// file is parsed once for each fragment created.
		String path = "templates/" + mTemplates[position];

		InputStream inputStream = null;
		StringWriter writer = null;

		JSONArray elements = null;

		try {
			writer = new StringWriter();

			inputStream = mAssets.open(path);
			IOUtils.copy(inputStream, writer, "utf-8");

			String string = writer.toString();

			elements = new JSONArray(string);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Both are closed whether or not reading succeeded; closeQuietly accepts null when
			// open failed before the stream was assigned.
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(writer);
		}

		LogoFragment fragment = null;

		// A read or parse failure leaves elements null, and the method then returns null instead
		// of a fragment.
		if (elements != null) {
			Logo logo = Logo.fromJson(elements);
			fragment = LogoFragment.newInstance(logo, false);
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return mTemplates.length;
	}

	public String getTemplateName(int position) {
		return mTemplates[position];
	}

}
