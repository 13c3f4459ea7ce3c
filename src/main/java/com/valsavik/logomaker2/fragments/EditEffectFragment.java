package com.valsavik.logomaker2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.valsavik.logomaker2.R;
import com.valsavik.logomaker2.adapters.ColorAdapter;
import com.valsavik.logomaker2.adapters.EffectAdapter;
import com.valsavik.logomaker2.adapters.FontAdapter;
import com.valsavik.logomaker2.adapters.SizeAdapter;
import com.valsavik.logomaker2.model.Font;
import com.valsavik.logomaker2.model.TextEffect;
import com.valsavik.logomaker2.model.TextElement;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * Editing panel for one text effect at a time. changeEffect loads the element's current values
 * into two lists, a seek bar or the shadow panel. Each later change is reported to the
 * EditEffectListener, and nothing is reported while no listener is set.
 */
public class EditEffectFragment extends RoboFragment implements
        AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener,
        View.OnClickListener {

    private static final String COLORS_ASSET_NAME = "colors.csv";

    /**
     * The shadow shift is SHADOW_BASE_OFFSET plus the offset taken from the offset bar, whose
     * progress p maps to p + SHADOW_MIN_OFFSET.
     */
    private static final float SHADOW_BASE_OFFSET = 10f;
    private static final int SHADOW_OFFSET_CHANGE = 2;
    private static final int SHADOW_MIN_OPACITY = 0;
    private static final int SHADOW_MAX_OPACITY = 255;
    private static final int SHADOW_MAX_OFFSET = 30;
    private static final int SHADOW_MIN_OFFSET = -10;
    private static final int SHADOW_BASE_OPACITY = 127;
    private static final int GLOW_MAX_RADIUS = 50;
    /**
     * Direction of the shadow shift. The sign of dx and dy follows the name, and NoShadow sends a
     * zero shift.
     */
    public static enum ShadowPosition {
        NoShadow, TopLeft, BottomLeft, TopRight, BottomRight
    }

    /**
     * No arguments are stored. The listener is a plain field, so a fragment recreated by the
     * system has none until setListener is called again.
     */
    public static EditEffectFragment newInstance() {
        return new EditEffectFragment();
    }

    // Callback interface for listening the events.
    private EditEffectListener mListener;

    // Views.
    @InjectView(R.id.left_list_view)
    private ListView mLeftListView;
    @InjectView(R.id.right_list_view)
    private ListView mRightListView;
    @InjectView(R.id.stand_image_view)
    private ImageView mBackground;
    @InjectView(R.id.effect_seek_bar)
    private SeekBar mEffectSeekBar;

    // Shadow pannel view.
    @InjectView(R.id.shadow_panel)
    private RelativeLayout mShadowPanel;
    @InjectView(R.id.shadow_darkness_seek_bar)
    private SeekBar mShadowOpacityBar;
    @InjectView(R.id.shadow_offset_seek_bar)
    private SeekBar mShadowOffsetBar;
    @InjectView(R.id.no_shadow_btn)
    private ImageButton mNoShadowBtn;
    @InjectView(R.id.top_left_shadow_btn)
    private ImageButton mTopLeftShadowBtn;
    @InjectView(R.id.bottom_left_shadow_btn)
    private ImageButton mBottomLeftShadowBtn;
    @InjectView(R.id.top_right_shadow_btn)
    private ImageButton mTopRightShadowBtn;
    @InjectView(R.id.bottom_right_shadow_btn)
    private ImageButton mBottomRightShadowBtn;

    /**
     * The opacity is the raw progress of the opacity bar. The offset lies in -10..20 and is
     * derived from the offset bar.
     */
    private int mShadowOpacity;
    private int mShadowOffset;


    // Selected values. By default application will have initial values.
    private int mSelectedColor;
    private int mSelectedSize;
    private Font mSelectedFont;

    private int mGlowRadius;
    private int mGlowColor;

    private int mBorderWidth;
    private int mBorderColor;
    private int mDoubleBorderColor;
    private int mDoubleBorderWidth;
    private int mGradientStart;
    private int mGradientEnd;
    private int mTextArc;
    /**
     * This stays null until onViewCreated or changeEffect sets it.
     */
    private ShadowPosition mShadowPosition;
    /**
     * The last shift computed by recalculateShadow and sent to the listener.
     */
    private float mShadowDx;
    private float mShadowDy;

    // Space size for the letters.
    private int mLetterSpacing;

    // Current selected effect.
    private TextEffect mCurrentEffect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.edit_effects_fragment, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super must run first, because RoboFragment fills the @InjectView fields there. Before
        // it, every view field below is null.
        super.onViewCreated(view, savedInstanceState);
        // Set listener for list view.
        mLeftListView.setOnItemClickListener(this);
        // Hide list view.
        mLeftListView.setVisibility(View.GONE);
        mRightListView.setOnItemClickListener(this);
        // Hide list view.
        mRightListView.setVisibility(View.GONE);
        // Hide shadow bar.
        mShadowPanel.setVisibility(View.GONE);
        // Initialize seek bars with initital values.
        mShadowOpacityBar.setMax(SHADOW_MAX_OPACITY);
        mShadowOpacityBar.setProgress(SHADOW_BASE_OPACITY);
        // Initialize seek bars with initital values.
        mShadowOffsetBar.setMax(SHADOW_MAX_OFFSET);
        mShadowOffsetBar.setProgress((int)(SHADOW_BASE_OFFSET + Math.abs(SHADOW_MIN_OFFSET)));
        // Listen for shadow changes.
        mNoShadowBtn.setOnClickListener(this);
        mTopLeftShadowBtn.setOnClickListener(this);
        mTopRightShadowBtn.setOnClickListener(this);
        mBottomLeftShadowBtn.setOnClickListener(this);
        mBottomRightShadowBtn.setOnClickListener(this);
        // Set listener on seek bars.
        mShadowOpacityBar.setOnSeekBarChangeListener(this);
        // The bar listeners are attached after the initial setMax and setProgress calls, so those
        // calls trigger no onProgressChanged.
        mShadowOffsetBar.setOnSeekBarChangeListener(this);
        mEffectSeekBar.setOnSeekBarChangeListener(this);
        // Initial configuration.
        mShadowPosition = ShadowPosition.NoShadow;
        // These match the bars' initial progress, so the first shadow change sends opacity 127
        // and a shift of 20 even if the bars were never moved.
        mShadowOpacity = SHADOW_BASE_OPACITY;
        mShadowOffset = mShadowOffsetBar.getProgress() + SHADOW_MIN_OFFSET;
    }

    /**
     * Every list adapter must extend EffectAdapter, because the click first marks the row selected
     * through that type. The row is marked even with no listener, but the fields below are only
     * updated when a listener is set. mCurrentEffect must already be set by changeEffect, since a
     * switch on a null enum throws NullPointerException.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Algorithm for updating selected size/color item.
        // Get actual adapter.
        EffectAdapter adapter = (EffectAdapter) parent.getAdapter();
        // Update selected element.
        adapter.selectElement(position);
        // Notify listeners.
        if (mListener != null) {
            switch (mCurrentEffect) {
                case SizeAndColor:
                    // In the two-list effects, the right list holds sizes or widths and the left
                    // list holds colors. The listener always gets both values. The one not clicked
                    // is the value changeEffect loaded from the element.
                    if (parent.equals(mRightListView)) {
                        mSelectedSize = ((SizeAdapter) parent.getAdapter())
                                .getItem(position);
                    } else {
                        mSelectedColor = ((ColorAdapter) parent.getAdapter())
                                .getItem(position);
                    }
                    // Notify the change.
                    mListener.onColorSizeChanged(mSelectedColor, mSelectedSize);
                    break;
                case Font:
                    // Get new font.
                    mSelectedFont = ((FontAdapter) parent.getAdapter()).getItem(position);
                    // Call the callback.
                    mListener.onFontChanged(mSelectedFont);
                    break;
                // Only the right list is shown for Glow. The radius comes from the seek bar and is
                // kept in mGlowRadius, so a color click sends the current radius with it.
                case Glow:
                    // Get new color
                    mGlowColor = ((ColorAdapter)parent.getAdapter()).getItem(position);
                    // Notify the change.
                    mListener.onGlowChanged(mGlowRadius, mGlowColor);
                    break;
                // Outline edits the inner border and DoubleOutline the outer one. Each has its own
                // width and color fields, so switching between them keeps both pairs apart.
                case Outline:
                    if (parent.equals(mRightListView)) {
                        mBorderWidth = ((SizeAdapter)parent.getAdapter()).getItem(position);
                    } else {
                        mBorderColor = ((ColorAdapter)parent.getAdapter()).getItem(position);
                    }
                    // Notify the change.
                    mListener.onInnerBorderChanged(mBorderWidth, mBorderColor);
                    break;
                case DoubleOutline:
                    if (parent.equals(mRightListView)) {
                        mDoubleBorderWidth = ((SizeAdapter)parent.getAdapter()).getItem(position);
                    } else {
                        mDoubleBorderColor = ((ColorAdapter)parent.getAdapter()).getItem(position);
                    }
                    // Notify the change.
                    mListener.onOuterBorderChanged(mDoubleBorderWidth, mDoubleBorderColor);
                    break;
                case LetterSpacing:
                    mLetterSpacing = ((SizeAdapter)parent.getAdapter()).getItem(position);
                    // Notify the change.
                    mListener.onLetterSpacingChanged(mLetterSpacing);
                    break;
                case TextPath:
                    mTextArc = ((SizeAdapter)parent.getAdapter()).getItem(position);
                    // Notify the change.
                    mListener.onArcValueChanged(mTextArc);
                    break;
                case Gradient:
                    // Get the selected color.
                    int selectedColor = ((ColorAdapter)parent.getAdapter()).getItem(position);
                    // The right list holds the end color, the left one the start color.
                    if (parent.equals(mRightListView)) {
                        mGradientEnd = selectedColor;
                    } else {
                        mGradientStart = selectedColor;
                    }
                    // Notify the change.
                    mListener.onGradientChanged(mGradientStart, mGradientEnd);
                default:
                    break;

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each shadow button only sets the direction. The shift is then recomputed from the
        // current offset and opacity.
        switch (v.getId()) {
            case R.id.no_shadow_btn:
                mShadowPosition = ShadowPosition.NoShadow;
                recalculateShadow();
                break;
            case R.id.bottom_right_shadow_btn:
                mShadowPosition = ShadowPosition.BottomRight;
                recalculateShadow();
                break;
            case R.id.top_right_shadow_btn:
                mShadowPosition = ShadowPosition.TopRight;
                recalculateShadow();
                break;
            case R.id.top_left_shadow_btn:
                mShadowPosition = ShadowPosition.TopLeft;
                recalculateShadow();
                break;
            case R.id.bottom_left_shadow_btn:
                mShadowPosition = ShadowPosition.BottomLeft;
                recalculateShadow();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Shadow offset change.
        if (seekBar.equals(mShadowOffsetBar)) {
            // The bar runs from 0 to SHADOW_MAX_OFFSET (30), and adding SHADOW_MIN_OFFSET maps it
            // to -10..20. Example: progress 20 gives an offset of 10.
            mShadowOffset = progress + SHADOW_MIN_OFFSET;
            // Recalculate the values of shadow.
            recalculateShadow();
        } else if (seekBar.equals(mShadowOpacityBar)) {
            // Opacity change.
            mShadowOpacity = progress;
            // Recalculate the values of shadow.
            recalculateShadow();
        } else if (seekBar.equals(mEffectSeekBar)) {
            // Set new radius value.
            mGlowRadius = progress;
            // Notify changes.
            if (mListener != null) {
                // Only Glow shows this seek bar, so its progress is always treated as the glow
                // radius.
                mListener.onGlowChanged(mGlowRadius, mGlowColor);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Change the effect.
     *
     * @param element   element to be edited.
     * @param newEffect new effect.
     */
    public void changeEffect(TextElement element, TextEffect newEffect) {
        // Prepare the state: show various controls depending on the new effect.
        BaseAdapter leftAdapter = null;
        // Every control starts visible, and each case hides what it does not use. Adapters left
        // null clear their list. A backgroundParams left null keeps the background's current
        // layout.
        BaseAdapter rightAdapter = null;
        int leftListVisibility = View.VISIBLE;
        int rightListVisibility = View.VISIBLE;
        int seekVisibility = View.VISIBLE;
        int shadowVisibility = View.VISIBLE;
        int backgroundVisibility = View.VISIBLE;
        RelativeLayout.LayoutParams backgroundParams = null;
        // A null newEffect throws NullPointerException here. A TextEffect value with no case
        // leaves every control visible and both lists empty.
        switch (newEffect) {
            case SizeAndColor:
                // Effects that use both lists stretch the background over the whole fragment.
                backgroundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // We don't need seek bar nor shadow panel.
                seekVisibility = View.GONE;
                shadowVisibility = View.GONE;
                // Configure text adapters.
                leftAdapter = new ColorAdapter(COLORS_ASSET_NAME, getActivity());
                rightAdapter = new SizeAdapter(getActivity(), 10, 201);
                // Update adapters with current values.
                // Get selected color and size.
                mSelectedColor = element.getTextColor();
                mSelectedSize = element.getTextSize();
                // Update adapters state.
                ((ColorAdapter) leftAdapter).setColorSelected(mSelectedColor);
                ((SizeAdapter) rightAdapter).setSizeSelected(mSelectedSize);
                break;
            case Font:
                // Effects that use one list shrink the background to the right list's column: its
                // left edge is aligned with that list and its right edge with the parent.
                backgroundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                backgroundParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.right_list_view);
                backgroundParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // Hide left list view.
                leftListVisibility = View.GONE;
                // We don't need seek bar nor shadow panel.
                seekVisibility = View.GONE;
                shadowVisibility = View.GONE;
                // Configure text adapters.
                rightAdapter = new FontAdapter(getActivity());
                // Update adapters with current values.
                mSelectedFont = element.getFont();
                // Update adapters state.
                ((FontAdapter) rightAdapter).setFontSelected(mSelectedFont);
                break;
            case Shadow:
                // backgroundParams stays null here, so the hidden background keeps its previous
                // layout.
                backgroundVisibility = View.GONE;
                // We don't need adapters.
                leftListVisibility = View.GONE;
                rightListVisibility = View.GONE;
                // Hide seek bar.
                seekVisibility = View.GONE;
                // Show shadow panel.
                shadowVisibility = View.VISIBLE;
                // recalculateShadow switches on this field, so it must not be null once a shadow
                // button or bar fires.
                if (mShadowPosition == null) {
                    // Initial shadow position.
                    mShadowPosition = ShadowPosition.NoShadow;
                }
                break;
            case Glow:
                // Configure position of layout for background.
                backgroundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                backgroundParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.right_list_view);
                backgroundParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // Get the values to be edited.
                mGlowRadius = (int)(element.getGlowRadius());
                mGlowColor = element.getGlowColor();
                // Hide left list view.
                leftListVisibility = View.GONE;
                // We don't need shadow panel.
                seekVisibility = View.VISIBLE;
                shadowVisibility = View.GONE;
                // Configure seek bar.
                mEffectSeekBar.setMax(GLOW_MAX_RADIUS);
                // setMax must come before setProgress, because SeekBar clamps progress to 0..max.
                // A radius above GLOW_MAX_RADIUS therefore shows as 50. If the progress changes,
                // onProgressChanged runs at once and sends onGlowChanged, which is why mGlowColor
                // is loaded above first.
                mEffectSeekBar.setProgress((int)(element.getGlowRadius()));
                // Configure panel adapter.
                rightAdapter = new ColorAdapter(COLORS_ASSET_NAME, getActivity());
                // Update adapters state.
                ((ColorAdapter) rightAdapter).setColorSelected(mGlowColor);
                break;
            case Outline:
                // Configure position of layout for background.
                backgroundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // Get values to be edited.
                mBorderWidth = element.getInnerBorderWidth();
                mBorderColor = element.getInnerBorderColor();
                // We don't need seek bar nor shadow panel.
                seekVisibility = View.GONE;
                shadowVisibility = View.GONE;
                // Configure adapter.
                leftAdapter = new ColorAdapter(COLORS_ASSET_NAME, getActivity());
                rightAdapter = new SizeAdapter(getActivity(), 0, 10);
                // Update adapters state.
                ((ColorAdapter) leftAdapter).setColorSelected(mBorderColor);
                ((SizeAdapter) rightAdapter).setSizeSelected(mBorderWidth);
                break;
            case DoubleOutline:
                // Configure position of layout for background.
                backgroundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // Get values to be edited.
                mDoubleBorderWidth = element.getOuterBorderWidth();
                mDoubleBorderColor = element.getOuterBorderColor();
                // We don't need seek bar nor shadow panel.
                seekVisibility = View.GONE;
                shadowVisibility = View.GONE;
                // Configure adapter.
                leftAdapter = new ColorAdapter(COLORS_ASSET_NAME, getActivity());
                rightAdapter = new SizeAdapter(getActivity(), 0, 10);
                // Update adapters state.
                ((ColorAdapter) leftAdapter).setColorSelected(mDoubleBorderColor);
                ((SizeAdapter) rightAdapter).setSizeSelected(mDoubleBorderWidth);
                break;
            case LetterSpacing:
                // Configure position of layout for background.
                backgroundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                backgroundParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.right_list_view);
                backgroundParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // Get values to be edited.
                mLetterSpacing = element.getLetterSpacing();
                // Hide left list view.
                leftListVisibility = View.GONE;
                // We don't need shadow panel nor seek bar.
                seekVisibility = View.GONE;
                shadowVisibility = View.GONE;
                // Configure panel adapter.
                rightAdapter = new SizeAdapter(getActivity(), 0, 101);
                // Update adapters state.
                ((SizeAdapter) rightAdapter).setSizeSelected(mLetterSpacing);
                break;
            case TextPath:
                // Configure position of layout for background.
                backgroundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                backgroundParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.right_list_view);
                backgroundParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // Get values to be edited.
                mTextArc = element.getTextArc();
                // Hide left list view.
                leftListVisibility = View.GONE;
                // We don't need shadow panel nor seek bar.
                seekVisibility = View.GONE;
                shadowVisibility = View.GONE;
                // Configure panel adapter.
                rightAdapter = new SizeAdapter(getActivity(), 0, 101);
                // Update adapters state.
                ((SizeAdapter) rightAdapter).setSizeSelected(mTextArc);
                break;
            case Gradient:
                // Configure position of layout for background.
                backgroundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // Get values to be edited.
                mGradientStart = element.getGradientStartColor();
                mGradientEnd = element.getGradientEndColor();
                // We don't need seek bar nor shadow panel.
                seekVisibility = View.GONE;
                shadowVisibility = View.GONE;
                // Configure adapter.
                leftAdapter = new ColorAdapter(COLORS_ASSET_NAME, getActivity());
                // Two separate adapters are used so that each list keeps its own selected color.
                rightAdapter = new ColorAdapter(COLORS_ASSET_NAME, getActivity());
                // Update adapters state.
                ((ColorAdapter) leftAdapter).setColorSelected(mGradientStart);
                ((ColorAdapter) rightAdapter).setColorSelected(mGradientEnd);
                break;
        }
        // Now let's update views.
        mLeftListView.setAdapter(leftAdapter);
        mLeftListView.setVisibility(leftListVisibility);
        mRightListView.setAdapter(rightAdapter);
        mRightListView.setVisibility(rightListVisibility);
        mEffectSeekBar.setVisibility(seekVisibility);
        mShadowPanel.setVisibility(shadowVisibility);
        mBackground.setVisibility(backgroundVisibility);
        // Update current effect.
        mCurrentEffect = newEffect;
        // Update the size of background if needed.
        if (backgroundParams != null) {
            // Here we change the size of background, to fill all the size if it needed or just wrap the lists.
            mBackground.setLayoutParams(backgroundParams);
        }
    }

    private void recalculateShadow() {
        // First calculate the shadow delta.
        switch (mShadowPosition) {
            // NoShadow still sends the current opacity, with a zero shift.
            case NoShadow:
                // No shadow case.
                mShadowDx = 0f;
                mShadowDy = 0f;
                break;
            case TopLeft:
                // Each axis moves by SHADOW_BASE_OFFSET plus mShadowOffset, and mShadowOffset runs
                // from -10 to 20, so the shift runs from 0 to 30. Example: offset bar at 25 gives
                // mShadowOffset 15 and a shift of 25, so TopLeft sends (-25, -25) and BottomRight
                // sends (25, 25). With the bar at 0 the shift is 0 even when a direction is
                // chosen.
                mShadowDx = - SHADOW_BASE_OFFSET - mShadowOffset;
                mShadowDy = - SHADOW_BASE_OFFSET - mShadowOffset;
                break;
            case BottomLeft:
                mShadowDx = - SHADOW_BASE_OFFSET - mShadowOffset;
                mShadowDy = SHADOW_BASE_OFFSET + mShadowOffset;
                break;
            case TopRight:
                mShadowDx = SHADOW_BASE_OFFSET + mShadowOffset;
                mShadowDy = - SHADOW_BASE_OFFSET - mShadowOffset;
                break;
            case BottomRight:
                mShadowDx = SHADOW_BASE_OFFSET + mShadowOffset;
                mShadowDy = SHADOW_BASE_OFFSET + mShadowOffset;
                break;
        }
        // Ok, now notify about shadow change.
        if (mListener != null) {
            // Without a listener, the shift is still computed and stored, but nothing is sent.
            mListener.onShadowChanged(mShadowDx, mShadowDy, mShadowOpacity);
        }
    }

    /**
     * @return the current listener.
     */
    public EditEffectListener getListener() {
        return mListener;
    }

    /**
     * Set a listener.
     *
     * @param listener listener to be nitified.
     */
    public void setListener(EditEffectListener listener) {
        // Passing null is allowed, and it stops all notifications, since every call is guarded by
        // a null check.
        this.mListener = listener;
    }

}
