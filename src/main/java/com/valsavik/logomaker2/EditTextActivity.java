/*
 * Runs the screen for styling one text element: a row of buttons picks which effect editor the
 * EditEffectFragment shows, and the fragment reports each change back through the
 * EditEffectListener callbacks, which write the value onto mElement and redraw ElementPreviewView.
 * The element comes from saved state on restore, otherwise from the launching intent, and from
 * injection when neither holds one. A result intent carrying that element and its starting
 * position is set once in onCreate and also serves as the saved-state payload, so onCreate must
 * run before onSaveInstanceState.
 */
package com.valsavik.logomaker2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.inject.Inject;
import com.valsavik.logomaker2.fragments.EditEffectFragment;
import com.valsavik.logomaker2.fragments.EditEffectListener;
import com.valsavik.logomaker2.fragments.TextEffectsFragment;
import com.valsavik.logomaker2.model.Font;
import com.valsavik.logomaker2.model.TextEffect;
import com.valsavik.logomaker2.model.TextElement;
import com.valsavik.logomaker2.views.ElementPreviewView;

import org.apache.commons.lang.StringUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.edit_text_activity)
public class EditTextActivity extends LogoMakerActivity implements EditEffectListener {
    
    /**
     * Editor that shows the controls for one effect at a time, with this activity as its listener.
     */
    private EditEffectFragment mEffectFragment;
    private TextEffectsFragment mEffectsFragment;

    @InjectView(R.id.text_preview)
    private ElementPreviewView mPreviewView;
    
    /**
     * Default element from injection, replaced in onCreate when an element is passed in or
     * restored. Every callback below changes this one object, which the preview draws.
     */
    @Inject
    private TextElement mElement;
    
    @InjectView(R.id.back_btn)
    private ImageButton mBackButton;

    /**
     * Kept so onSaveInstanceState can save the same extras that onCreate built.
     */
    private Intent mResultIntent;
    
    /**
     * Key for the element in the incoming intent, the result intent and the saved state;
     * EnterTextActivity uses the same string.
     */
    public static final String EXTRA_TEXT_ELEMENT = "text_element";
    /**
     * Extras holding the element's x and y as they were when the screen first opened; a restored
     * screen carries these over from saved state rather than reading them again from the edited
     * element.
     */
    public static final String OLD_X = "old_x";
    public static final String OLD_Y = "old_y";
    
    /**
     * A custom code, not Activity.RESULT_OK (-1), so callers must compare against this constant,
     * as EnterTextActivity does.
     */
    public static final int RESULT_OK = 52;
    public static final int RESULT_CANCELLED = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        FragmentManager manager = getSupportFragmentManager();
        // Add the fragments only on a fresh start. On restore the fragment manager re-attaches the
        // saved ones, so adding again would stack second copies.
        if (savedInstanceState == null) {
            mEffectsFragment = TextEffectsFragment.newInstance();
            mEffectFragment = EditEffectFragment.newInstance();

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.text_effects_fragment, mEffectsFragment);
            transaction.add(R.id.effect_edit_fragment, mEffectFragment);
            transaction.commit();
        } else {
            mEffectsFragment = (TextEffectsFragment) manager.findFragmentById(R.id.text_effects_fragment);
            mEffectFragment = (EditEffectFragment) manager.findFragmentById(R.id.effect_edit_fragment);
        }
        mEffectFragment.setListener(this);
        
        // The passed element replaces the injected one only when the extra is present. Without it,
        // editing starts from the injected default. A restored screen goes on with the element
        // as it was edited.
        TextElement extraElement = (TextElement) getIntent().getSerializableExtra(EXTRA_TEXT_ELEMENT);
        if (savedInstanceState != null) {
            extraElement = (TextElement) savedInstanceState.getSerializable(EXTRA_TEXT_ELEMENT);
        }
        if(extraElement != null){
            mElement = extraElement;
        }
        
        // The preview draws whatever element it is given, so it is set only after the element has
        // been chosen above.
        mPreviewView.setElement(mElement);
        mPreviewView.invalidate();
        
        mBackButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // The result is set before any edit, so every way of leaving (back button or system back)
        // reports RESULT_OK with this same element. OLD_X/OLD_Y keep the position it had when the
        // screen first opened, which a restored screen takes from its saved state.
        Intent resultIntent = new Intent();
        resultIntent.putExtra(EXTRA_TEXT_ELEMENT, mElement);
        resultIntent.putExtra(OLD_X, mElement.getX());
        resultIntent.putExtra(OLD_Y, mElement.getY());
        if (savedInstanceState != null) {
            resultIntent.putExtra(OLD_X, savedInstanceState.getInt(OLD_X));
            resultIntent.putExtra(OLD_Y, savedInstanceState.getInt(OLD_Y));
        }
        setResult(RESULT_OK, resultIntent);
        mResultIntent = resultIntent;
        
        //TODO this is ugly, but we'll find out a better solution
        mPreviewView.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                // Opens the size and color editor as the first one shown. The call is posted 200
                // ms later rather than made here, since fragments added by commit() are attached
                // later, not during this method.
                mEffectFragment.changeEffect(mElement, TextEffect.SizeAndColor);
            }
        }, 200);
        
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the element and the two original positions under the keys that onCreate reads back
        // on restore.
        outState.putAll(mResultIntent.getExtras());
    }

    /**
     * Stores the chosen image on the element as a URI string and redraws; bitmapUri must not be
     * null.
     */
    @Override
    protected void onImageSelected(Uri bitmapUri) {
        mElement.setImageUri(bitmapUri.toString());
        mPreviewView.invalidate();
    }

    /**
     * Each listener callback below follows one pattern: write the new values onto mElement, then
     * invalidate the preview so it redraws from the element.
     */
    @Override
    public void onColorSizeChanged(int color, int size) {
        mElement.setTextColor(color);
        mElement.setTextSize(size);
        mPreviewView.invalidate();
    }

    @Override
    public void onGradientChanged(int leftColor, int rightColor) {
        mElement.setGradientStartColor(leftColor);
        mElement.setGradientEndColor(rightColor);
        mPreviewView.invalidate();
    }

    @Override
    public void onFontChanged(Font value) {
        mElement.setFont(value);
        mPreviewView.invalidate();
    }

    @Override
    public void onArcValueChanged(int newArc) {
        mElement.setTextArc(newArc);
        mPreviewView.invalidate();
    }

    @Override
    public void onGlowChanged(int glowRadius, int glowColor) {
        mElement.setGlowColor(glowColor);
        mElement.setGlowRadius(glowRadius);
        mPreviewView.invalidate();
    }

    @Override
    public void onShadowChanged(float dx, float dy, int opacity) {
        mElement.setShadowDx(dx);
        mElement.setShadowDy(dy);
        mElement.setShadowOpacity(opacity);
        mPreviewView.invalidate();
    }

    @Override
    public void onInnerBorderChanged(int width, int color) {
        mElement.setInnerBorderWidth(width);
        mElement.setInnerBorderColor(color);
        mPreviewView.invalidate();
    }

    @Override
    public void onOuterBorderChanged(int width, int color) {
        mElement.setOuterBorderWidth(width);
        mElement.setOuterBorderColor(color);
        mPreviewView.invalidate();
    }

    @Override
    public void onLetterSpacingChanged(int spacing) {
        mElement.setLetterSpacing(spacing);
        mPreviewView.invalidate();
    }

    /**
     * Routes buttons by view id. Most open the matching editor in the effect fragment for
     * mElement, while the content, clear-format and image buttons act directly; an id not listed
     * does nothing.
     */
    public void onButtonClick(View sender){
        switch (sender.getId()) {

            case R.id.edit_size_color_btn:
                mEffectFragment.changeEffect(mElement, TextEffect.SizeAndColor);
                break;
            case R.id.edit_font_btn:
                mEffectFragment.changeEffect(mElement, TextEffect.Font);
                break;
            case R.id.edit_content_btn:
                editElementText();
                break;
            case R.id.clear_format_btn:
                // Resets the element's formatting in place without touching the effect fragment,
                // so only the preview is redrawn here.
                mElement.restoreDefaults();
                mPreviewView.invalidate();
                break;
            case R.id.edit_shadow_btn:
                mEffectFragment.changeEffect(mElement, TextEffect.Shadow);
                break;
            case R.id.edit_glow_btn:
                mEffectFragment.changeEffect(mElement, TextEffect.Glow);
                break;
            case R.id.edit_outline_btn:
                mEffectFragment.changeEffect(mElement, TextEffect.Outline);
                break;
            case R.id.edit_dbl_outline_btn:
                mEffectFragment.changeEffect(mElement, TextEffect.DoubleOutline);
                break;
            case R.id.join_letters_btn:
                mEffectFragment.changeEffect(mElement, TextEffect.LetterSpacing);
                break;
            case R.id.arc_letters_btn:
                mEffectFragment.changeEffect(mElement, TextEffect.TextPath);
                break;
            case R.id.image_in_text_btn:
                pickImage();
                break;
            case R.id.edit_gradient_btn:
                mEffectFragment.changeEffect(mElement, TextEffect.Gradient);
                break;
            default:
                break;
        }
    }
    
    private void editElementText(){
        
        // Prefills a plain EditText with the current content inside an AlertDialog; only the OK
        // button changes the element.
        final EditText editText = new EditText(this);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setText(mElement.getContent());
        
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(editText);
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newText = editText.getText().toString();
                // An empty entry is ignored, so the element keeps its old text while the dialog
                // still closes.
                if(StringUtils.isEmpty(newText) == false){
                    mElement.setContent(newText);
                    mPreviewView.invalidate();
                }
            }
        });
        // A null listener makes Cancel simply dismiss the dialog.
        alert.setNegativeButton(android.R.string.cancel, null);
        
        alert.show();
        
    }
}
