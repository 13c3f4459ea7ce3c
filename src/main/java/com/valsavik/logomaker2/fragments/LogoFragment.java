/*
 * Hosts an editable logo canvas: it shows a Logo in a LogoView, adds or changes elements through
 * child activities whose results come back in onActivityResult, and exports the logo as a PNG to
 * share or to the gallery. The Logo comes from the arguments or the saved state, and it is saved
 * again after each added element, on the home button and before export. Export runs on a worker
 * thread that reports through mHandler; the handler closes the progress dialog and then broadcasts
 * a media scan or opens a share chooser. The slide-up menu exists only while mBottomMenu is
 * non-null, and its button presses arrive in onMenuButtonClicked.
 */
package com.valsavik.logomaker2.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.inject.Inject;
import com.valsavik.logomaker2.EditTextActivity;
import com.valsavik.logomaker2.EnterTextActivity;
import com.valsavik.logomaker2.LogoMaker;
import com.valsavik.logomaker2.NewImageActivity;
import com.valsavik.logomaker2.PlaceLogoActivity;
import com.valsavik.logomaker2.R;
import com.valsavik.logomaker2.model.Logo;
import com.valsavik.logomaker2.model.LogoElement;
import com.valsavik.logomaker2.model.TextElement;
import com.valsavik.logomaker2.utils.PersistenceManager;
import com.valsavik.logomaker2.views.LogoMenuListener;
import com.valsavik.logomaker2.views.LogoMenuView;
import com.valsavik.logomaker2.views.LogoView;

import java.io.File;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectResource;

public class LogoFragment extends RoboFragment implements View.OnClickListener,
		LogoMenuListener {

	private static final String ARG_EDITABLE = "editable";
	private static final String ARG_LOGO = "logo";
	/**
	 * Message codes for mHandler: the two export codes are passed through saveLogoToFile as the
	 * message's what, and MSG_EXPORT_FAILED is sent with no file attached.
	 */
	private static final int MSG_EXPORT_GALLERY = 52;
	private static final int MSG_SHARE = 53;
	private static final int MSG_EXPORT_FAILED = 0;
	private static final String SAVED_LOGO = "saved_logo";
	private static final String SAVED_HEIGHT = "saved_height";
	private static final String SAVED_WIDTH = "saved_width";
	/**
	 * Request codes for startActivityForResult; onActivityResult matches each one with its own
	 * result code and extra.
	 */
	public static final int REQUEST_NEW_TEXT_ITEM = 88;
	public static final int REQUEST_EDIT_TEXT_ITEM = 89;
	public static final int REQUEST_NEW_OBJECT_ITEM = 96;
	/**
	 * Positions in R.array.export_options, as passed to the export dialog's click listener.
	 */
	private static final int EXPORT_OPTION_FILE = 0;
	private static final int EXPORT_OPTION_SHARE = 1;

	@InjectResource(R.anim.push_up_in)
	private Animation mPushInAnimation;
	@InjectResource(R.anim.push_up_out)
	private Animation mPushOutAnimation;
	@Inject
	private LayoutInflater mInflater;

	private LogoView mLogoView;
	@Inject
	private Logo mLogo;
	private LogoElement mSelectedElement;
	private LogoMenuView mBottomMenu;
	/**
	 * Defaults to true when the arguments or saved state omit it; false hides the toolbar buttons
	 * and is also passed on to the LogoView.
	 */
	private boolean mEditable;
	private ProgressDialog mDialog;
	/**
	 * Logo view size from before recreation; onActivityResult uses it once and then resets both
	 * fields to zero.
	 */
	private int mTempWidth;
	private int mTempHeight;

	/**
	 * Created without a Looper, so it runs on the thread that constructed the fragment; the export
	 * thread posts here so that dialogs, toasts and intents happen back on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Context context = LogoMaker.getContext();

			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}

			File file = (File) msg.obj;

			// Failures sent with sendEmptyMessage carry no file, so they are reported here.
			if (file == null) {
				Toast.makeText(context, R.string.image_file_failed, Toast.LENGTH_SHORT).show();
			} else {
				switch (msg.what) {
				case MSG_EXPORT_FAILED:
					Toast.makeText(context, R.string.image_file_failed, Toast.LENGTH_SHORT).show();
					break;

				case MSG_SHARE:
					String shareStr = context.getResources().getString(R.string.share_image);
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/png");
					
					Uri pngUri = Uri.fromFile(file);
					shareIntent.putExtra(Intent.EXTRA_STREAM, pngUri);
					Intent chooser = Intent.createChooser(shareIntent, shareStr);
					// Once the fragment has left its activity, as after a rotation, the chooser
					// starts from the application in a task of its own.
					if (getActivity() != null) {
						getActivity().startActivity(chooser);
					} else {
						context.startActivity(chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
					break;

				// The media scan broadcast asks the system to index the new PNG so that it appears
				// in gallery apps.
				case MSG_EXPORT_GALLERY:
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					pngUri = Uri.fromFile(file);
					mediaScanIntent.setData(pngUri);
					context.sendBroadcast(mediaScanIntent);
					Toast.makeText(LogoMaker.getContext(), R.string.logo_exported, Toast.LENGTH_LONG).show();
					break;
				}
			}
		}

	};

	/**
	 * Leaves ARG_EDITABLE unset, so onCreate treats the fragment as editable.
	 */
	public static LogoFragment newInstance(Logo logo) {
		Bundle args = new Bundle();
		args.putSerializable(ARG_LOGO, logo);

		LogoFragment fragment = new LogoFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public static LogoFragment newInstance(Logo logo, boolean editable) {
		Bundle args = new Bundle();
		args.putSerializable(ARG_LOGO, logo);
		args.putBoolean(ARG_EDITABLE, editable);

		LogoFragment fragment = new LogoFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(SAVED_LOGO, mLogo);
		outState.putBoolean(ARG_EDITABLE, mEditable);
		// The view's current size is kept so that onActivityResult can centre new elements even if
		// it runs before the recreated view has been laid out.
		outState.putInt(SAVED_WIDTH, mLogoView.getWidth());
		outState.putInt(SAVED_HEIGHT, mLogoView.getHeight());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On a fresh start with no arguments, mLogo keeps the injected instance and mEditable
		// stays false.
		if (savedInstanceState == null) {
			Bundle args = this.getArguments();

			if (args != null) {
				mLogo = (Logo) args.get(ARG_LOGO);
				mEditable = args.getBoolean(ARG_EDITABLE, true);

				// A missing logo argument starts a blank Logo.
				if (mLogo == null) {
					mLogo = new Logo();
				}
			}
		} else {
			mTempWidth = savedInstanceState.getInt(SAVED_WIDTH);
			mTempHeight = savedInstanceState.getInt(SAVED_HEIGHT);
			mEditable = savedInstanceState.getBoolean(ARG_EDITABLE, true);
			mLogo = (Logo) savedInstanceState.get(SAVED_LOGO);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.logo_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mLogoView = (LogoView) view.findViewById(R.id.logo_view);
		ImageButton menuBtn = (ImageButton) view
				.findViewById(R.id.text_effects_btn);
		ImageButton exportBtn = (ImageButton) view
				.findViewById(R.id.export_logo_btn);
		ImageButton homeBtn = (ImageButton) view.findViewById(R.id.home_btn);
		Button jsonBtn = (Button) view.findViewById(R.id.export_json_btn);

		exportBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(this);
		menuBtn.setOnClickListener(this);
		jsonBtn.setVisibility(View.GONE);

		if (!mEditable) {
			menuBtn.setVisibility(View.GONE);
			exportBtn.setVisibility(View.GONE);
			homeBtn.setVisibility(View.GONE);
		}

		// Reads the logo from saved state again, as onCreate does, before handing it to the view.
		if (savedInstanceState != null) {
			mLogo = (Logo) savedInstanceState.getSerializable(SAVED_LOGO);
		}

		mLogoView.setEditable(mEditable);
		mLogoView.setLogo(mLogo);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		LogoElement element = null;
		int x = 0;
		int y = 0;
		int width = mLogoView.getWidth();
		int height = mLogoView.getHeight();

		// Both saved dimensions must be non-zero to replace the live size; they are then cleared
		// so that later results use the view's size again.
		if (mTempHeight != 0 && mTempWidth != 0) {
			width = mTempWidth;
			height = mTempHeight;
			mTempHeight = 0;
			mTempWidth = 0;
		}

		if (requestCode == REQUEST_NEW_TEXT_ITEM
				&& resultCode == EnterTextActivity.RESULT_OK) {
			element = (TextElement) data.getSerializableExtra(EnterTextActivity.EXTRA_TEXT_ELEMENT);
			// Centres the new element using integer division: a 400x300 view and a 100x40 element
			// give x = 200 - 50 = 150 and y = 150 - 20 = 130.
			x = width / 2 - element.getWidth() / 2;
			y = height / 2 - element.getHeight() / 2;
		} else if (requestCode == REQUEST_EDIT_TEXT_ITEM
				&& resultCode == EditTextActivity.RESULT_OK) {
			element = (TextElement) data.getSerializableExtra(EditTextActivity.EXTRA_TEXT_ELEMENT);
			// The edited text goes back at the position it had when it was taken out for editing.
			x = data.getIntExtra(EditTextActivity.OLD_X, 0);
			y = data.getIntExtra(EditTextActivity.OLD_Y, 0);
		} else if (requestCode == REQUEST_NEW_OBJECT_ITEM
				&& resultCode == Activity.RESULT_OK) {
			element = (LogoElement) data.getSerializableExtra(NewImageActivity.EXTRA_IMAGE_ELEMENT);
			x = width / 2 - element.getWidth() / 2;
			y = height / 2 - element.getHeight() / 2;
		}

		// Cancelled or unmatched results leave element null, so nothing is added, redrawn or
		// saved.
		if (element != null) {
			element.setX(x);
			element.setY(y);
			mLogo.addElement(element);
			mLogoView.invalidate();
			mLogo.save();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.text_effects_btn:

			// mBottomMenu doubles as the open/closed flag for the slide-up menu.
			if (mBottomMenu == null) {
				showMenu();
			} else {
				hideMenu();
			}

			break;
		case R.id.export_json_btn:
			exportToJson();
			break;
		case R.id.export_logo_btn:

			if (mLogo.elementCount() == 0) {
				Toast.makeText(getActivity(), R.string.empty_logo,
						Toast.LENGTH_SHORT).show();
			} else {
				exportLogo();
			}

			break;
		case R.id.home_btn:
			// Saves before finishing the activity so that the current elements are kept.
			mLogo.save();
			getActivity().finish();
			break;
		}
	}

	@Override
	public void onMenuButtonClicked(int buttonId) {
		Context context = LogoMaker.getContext();
		// The selection is read from the view; buttons that act on one item show no_item_selected
		// when none is chosen.
		LogoElement element = mLogoView.getSelectedElement();

		switch (buttonId) {
		case R.id.item_to_front_btn:
			if (element != null) {
				mLogo.moveItemToFront(element);
				mLogoView.invalidate();
			} else {
				Toast.makeText(context, R.string.no_item_selected, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.item_to_back_btn:
			if (element != null) {
				mLogo.moveItemToBack(element);
				mLogoView.invalidate();
			} else {
				Toast.makeText(context, R.string.no_item_selected, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.place_logo_btn:
			if (mLogo.elementCount() > 0) {
				Intent intent = new Intent(getActivity(), PlaceLogoActivity.class);
				// The whole Logo is passed to the placing activity as a Serializable extra.
				intent.putExtra(PlaceLogoActivity.EXTRA_LOGO, mLogo);
				this.startActivity(intent);
			} else {
				Toast.makeText(context, R.string.empty_logo, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.add_objects_btn:
			Intent intent = new Intent(getActivity(), NewImageActivity.class);
			startActivityForResult(intent, REQUEST_NEW_OBJECT_ITEM);
			break;
		case R.id.remove_obj_btn:
			if (element != null) {
				mLogo.removeElement(element);
				mLogoView.invalidate();
			} else {
				Toast.makeText(context, R.string.no_item_selected, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.add_text_btn:
			newTextElement();
			break;
		case R.id.text_attrs_btn:
			if (element != null) {
				if (element instanceof TextElement) {
					// The element is taken out now. The edited copy returned under
					// REQUEST_EDIT_TEXT_ITEM is re-added at OLD_X/OLD_Y in onActivityResult.
					mLogo.removeElement(element);
					intent = new Intent(getActivity(), EditTextActivity.class);
					intent.putExtra(EditTextActivity.EXTRA_TEXT_ELEMENT, element);
					startActivityForResult(intent, REQUEST_EDIT_TEXT_ITEM);
				} else {
					Toast.makeText(context, R.string.no_text_selected, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, R.string.no_item_selected, Toast.LENGTH_SHORT).show();
			}
			break;
		// Clearing does not save; the empty logo is stored only by a later save, such as the one
		// on the home button.
		case R.id.clear_canvas_btn:
			mLogo.removeAllObjects();
			mLogoView.invalidate();
			break;

		}
	}

	/**
	 * Returns the result of Logo.removeElement, or false with no redraw when nothing is selected.
	 */
	public boolean removeSelectedElement() {
		boolean removed = false;
		mSelectedElement = mLogoView.getSelectedElement();

		if (mSelectedElement != null) {
			removed = mLogo.removeElement(mSelectedElement);
			mSelectedElement = null;
			mLogoView.invalidate();
		}

		return removed;
	}

	public Logo getLogo() {
		return mLogo;
	}

	/**
	 * Shows the logo menu above the menu button.
	 */
	private void showMenu() {
		ViewGroup parent = (ViewGroup) getView();
		// Takes the fragment root's first child as a RelativeLayout, which must also contain the
		// menu button that the ABOVE rule refers to.
		RelativeLayout mainView = (RelativeLayout) parent.getChildAt(0);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ABOVE, R.id.text_effects_btn);

		// Inflated without a parent, so the layout params are set by hand before the view is
		// added.
		mBottomMenu = (LogoMenuView) mInflater.inflate(R.layout.bottom_logo_menu, null);
		mBottomMenu.setListener(this);
		mBottomMenu.setLayoutParams(layoutParams);
		mBottomMenu.findButtons();

		mainView.addView(mBottomMenu);
		mBottomMenu.setAnimation(mPushInAnimation);
		mPushInAnimation.start();
	}

	private void hideMenu() {
		if (mBottomMenu != null) {
			ViewGroup parent = (ViewGroup) getView();
			RelativeLayout mainView = (RelativeLayout) parent.getChildAt(0);

			mBottomMenu.setAnimation(mPushOutAnimation);
			// Clearing the listener stops presses from reaching onMenuButtonClicked; the view is
			// removed right after the exit animation is started.
			mBottomMenu.setListener(null);
			mPushOutAnimation.startNow();

			mainView.removeView(mBottomMenu);
			mBottomMenu = null;
		}
	}

	private void newTextElement() {
		Intent intent = new Intent(getActivity(), EnterTextActivity.class);
		startActivityForResult(intent, REQUEST_NEW_TEXT_ITEM);
	}

	private void exportToJson() {
		final EditText input = new EditText(getActivity());
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setView(input);

		alert.setPositiveButton(android.R.string.ok, new
		DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The typed text is passed to Logo.exportToJson; a null file means nothing is
				// shared.
				File file = mLogo.exportToJson(input.getText().toString());

				if (file != null) {
					Intent share = new Intent(Intent.ACTION_SEND);
					Uri uri = Uri.fromFile(file);
					share.setType("text/plain");
					share.putExtra(Intent.EXTRA_STREAM, uri);
					startActivity(share);
				}
			}
		});
		alert.setNegativeButton(android.R.string.cancel, null);

		alert.show();
	}

	public void exportLogo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setItems(R.array.export_options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case EXPORT_OPTION_SHARE:
					saveLogoToFile(MSG_SHARE);
					break;
				case EXPORT_OPTION_FILE:
					saveLogoToFile(MSG_EXPORT_GALLERY);
					break;
				}

			}
		});

		builder.show();
	}

	private void saveLogoToFile(final int msgAction) {
		// The progress dialog is shown here on the calling thread and closed in mHandler when the
		// worker reports back.
		String saving = getActivity().getResources().getString(R.string.saving_image);

		mDialog = ProgressDialog.show(getActivity(), null, saving);

		Thread exportThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Saves the logo on the worker thread before writing the PNG.
				mLogo.save();

				// newLogoFile makes the public Pictures/<app name> folder the file goes in.
				File logoFile = PersistenceManager.getInstance().newLogoFile(mLogo);

				// On success, the file and the chosen action travel together in one Message.
				if (mLogo.exportToFile(logoFile)) {
					Message msg = mHandler.obtainMessage();
					msg.obj = logoFile;
					msg.what = msgAction;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(MSG_EXPORT_FAILED);
				}
			}

		});
		exportThread.start();
	}
}
