/*
 * Lists style packets from the StylesManager manifest with buy and view buttons, and reports
 * loading and clicks to a Listener. loadPackets fetches the manifest on a background thread and
 * posts the result as a message to mHandler, which swaps in the new list and calls the listener on
 * the handler's thread. Each row shows title, description, either a purchased label or a buy
 * button, and an icon decoded from the expansion file through ObbManager. Button clicks find their
 * packet from the position stored in the button's tag.
 */
package com.valsavik.logomaker2.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsavik.logomaker2.LogoMaker;
import com.valsavik.logomaker2.R;
import com.valsavik.logomaker2.obb.ObbManager;
import com.valsavik.logomaker2.packets.Packet;
import com.valsavik.logomaker2.packets.StylesException;
import com.valsavik.logomaker2.packets.StylesManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;

public class ExternalStylesAdapter extends BaseAdapter implements
		View.OnClickListener {

	/*
	 * Constants
	 */

	private static final int MSG_PACKETS_LOADED = 67;
	private static final int MSG_PACKETS_FAILED = 68;

	/*
	 * View Holder
	 */

	private static class ViewHolder {
		public TextView headerTextView;
		public TextView descTextView;
		public TextView purchasedTextView;
		public Button buyButton;
		public Button viewButton;
		public ImageView imageView;
	}

	/**
	 * Callbacks for load progress and row button presses; each one is skipped while no listener is
	 * set.
	 */
	public interface Listener {

		public void onPacketsLoading();

		public void onPacketsSuccess();

		public void onPacketsError(StylesException error);

		public void onPacketViewed(Packet packet);

		public void onPacketBought(Packet packet);
	}

	/*
	 * Fields
	 */

	private LayoutInflater mInflater = null;

	/**
	 * Starts empty so getCount works before the first load, and is replaced as a whole by the
	 * handler when a load succeeds.
	 */
	private List<Packet> mPackets;

	private StylesManager mStylesManager;
	private ObbManager mObbManager;

	private Listener mListener;

	/*
	 * Handler
	 */

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// The no-argument Handler is bound to the looper of the thread that builds the
			// adapter, so this runs there. The two message codes tell whether msg.obj is the
			// packet list or a StylesException. The list is stored before the listener check, so a
			// successful load replaces the data even with no listener, though notifyDataSetChanged
			// then does not run.
			if (msg.what == MSG_PACKETS_LOADED) {
				mPackets = (List<Packet>) msg.obj;
			}

			if (mListener == null) {
				return;
			}

			switch (msg.what) {
			case MSG_PACKETS_LOADED:

				mListener.onPacketsSuccess();
				notifyDataSetChanged();

				break;

			case MSG_PACKETS_FAILED:

				StylesException error = (StylesException) msg.obj;
				mListener.onPacketsError(error);

				break;

			}
		}

	};

	/*
	 * Constructors
	 */

	public ExternalStylesAdapter() {
		Context context = LogoMaker.getContext();

		this.mPackets = new ArrayList<Packet>();

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mStylesManager = StylesManager.getInstance();
		mObbManager = ObbManager.getInstance();
	}

	public void loadPackets() {

		// Reported on the calling thread before the worker starts.
		if (mListener != null) {
			mListener.onPacketsLoading();
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Starts as the failure code so that only a fetch that returns normally flips it
				// to loaded.
				int result = MSG_PACKETS_FAILED;
				StylesException error = null;
				List<Packet> packets = null;

				try {
					// mPackets is replaced only on success, by the handler on the UI thread. After a
					// failed load the previous list stays in place.
					packets = mStylesManager.fetchPacketsFromManifest();

					result = MSG_PACKETS_LOADED;

				} catch (JSONException e) {

					// Only JSONException is caught here and turned into an error message for the
					// handler.
					error = new StylesException("Invalid manifest file!", 0);
				}

				// obtainMessage takes a pooled Message, and sendMessage hands it to the handler's
				// thread, where mPackets is written, so the worker only touches its local
				// variables.
				Message msg = mHandler.obtainMessage();

				msg.what = result;
				// The packets on success. The failure case reads it back as a StylesException.
				msg.obj = error != null ? error : packets;

				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/*
	 * Getters and Setters
	 */

	// Callback
	public Listener getListener() {
		return mListener;
	}

	public void setListener(Listener listener) {
		this.mListener = listener;
	}

	/*
	 * BaseAdapter implementation
	 */

	@Override
	public int getCount() {
		return mPackets.size();
	}

	@Override
	public Packet getItem(int position) {
		return mPackets.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the packet's own id rather than its position.
		return getItem(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		// Both buttons use this adapter as their click listener, set once per inflated cell; the
		// position they act on is refreshed in their tags on every bind.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.external_style_cell,
					parent, false);

			holder.viewButton = (Button) convertView.findViewById(R.id.view_btn);

			holder.imageView = (ImageView) convertView
					.findViewById(R.id.image_view);
			holder.headerTextView = (TextView) convertView
					.findViewById(R.id.header_text_view);
			holder.descTextView = (TextView) convertView
					.findViewById(R.id.desc_text_view);

			holder.buyButton = (Button) convertView.findViewById(R.id.buy_btn);
			holder.purchasedTextView = (TextView) convertView
					.findViewById(R.id.purchased_text_view);

			holder.viewButton.setOnClickListener(this);

			holder.buyButton.setOnClickListener(this);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Recycled rows must point at the packet they currently show
		holder.viewButton.setTag(Integer.valueOf(position));
		holder.buyButton.setTag(Integer.valueOf(position));

		Packet packet = getItem(position);

		holder.headerTextView.setText(packet.getTitle());
		holder.descTextView.setText(packet.getDescription());

		// Exactly one of the buy button and the purchased label is visible; INVISIBLE keeps the
		// row layout the same in both states.
		if (mStylesManager.isPacketPurchased(packet)) {
			holder.buyButton.setVisibility(View.INVISIBLE);
			holder.purchasedTextView.setVisibility(View.VISIBLE);
		} else {
			holder.buyButton.setVisibility(View.VISIBLE);
			holder.purchasedTextView.setVisibility(View.INVISIBLE);
		}

		// The icon is read and decoded synchronously here, on the thread binding the row, on every
		// bind.
		loadIcon(packet, holder.imageView);

		return convertView;
	}

	/*
	 * OnClickListener implementation
	 */

	@Override
	public void onClick(View v) {

		if (mListener == null) {
			return;
		}

		// The tag is the position set in getView, so the click resolves to the packet that row
		// shows now.
		Integer position = (Integer) v.getTag();
		Packet packet = this.getItem(position);

		// Buttons are told apart by view id; clicks from any other id fall through with no
		// callback.
		switch (v.getId()) {
		case R.id.buy_btn:
			mListener.onPacketBought(packet);
			break;
		case R.id.view_btn:
			mListener.onPacketViewed(packet);
			break;
		}
	}

	private void loadIcon(Packet packet, ImageView imageView) {
		Context context = LogoMaker.getContext();
		// The expansion version comes from an integer resource and selects which expansion file
		// ObbManager reads the icon path from.
		int version = context.getResources().getInteger(
				R.integer.main_expansion_version);

		String path = packet.getIcon();
		InputStream iconStream = mObbManager.loadFileFromExpansion(version, path);

		// The stream is closed right after decoding; if decoding yields no bitmap,
		// setImageBitmap(null) leaves the view empty.
		Bitmap bmp = BitmapFactory.decodeStream(iconStream);
		IOUtils.closeQuietly(iconStream);
		imageView.setImageBitmap(bmp);
	}
}
