/*
 * Takes the text for a new element, hands it to EditTextActivity for styling, and passes the
 * styled element back to its own caller. The result starts as RESULT_CANCELLED and becomes
 * RESULT_OK (152) only when the editor returns its own RESULT_OK with an element. This screen
 * finishes once the editor returns, whatever the outcome.
 */
package com.valsavik.logomaker2;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.inject.Inject;
import com.valsavik.logomaker2.model.TextElement;
import com.valsavik.logomaker2.utils.Logger;

import org.apache.commons.lang.StringUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.enter_text_activity)
public class EnterTextActivity extends LogoMakerActivity{
    
    @InjectView(R.id.element_edit_text)
    private EditText mEditText;
    
    @InjectView(R.id.back_btn)
    private ImageButton mBackButton;
    
    @Inject
    private TextElement mTextElement;
    
    public static final String EXTRA_TEXT_ELEMENT = "text_element";
    public static final int REQUEST_EDIT_ITEM = 120;
    public static final int RESULT_OK = 152;
    public static final int RESULT_CANCELLED = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Set first so that leaving by the back button or system back reports a cancel.
        setResult(RESULT_CANCELLED);
        
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                Logger.log(String.valueOf(actionId));
                // Only the Done action submits, and blank text starts nothing. The listener
                // returns true for every action, so none falls through to the default handling.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    String enteredText = mEditText.getText().toString();
                    if(StringUtils.isEmpty(enteredText) == false){
                        mTextElement.setContent(enteredText);
                        Intent intent = new Intent(EnterTextActivity.this, EditTextActivity.class);
                        // Same key string as EditTextActivity.EXTRA_TEXT_ELEMENT, so the editor
                        // reads this element as its starting one.
                        intent.putExtra(EXTRA_TEXT_ELEMENT, mTextElement);
                        startActivityForResult(intent, REQUEST_EDIT_ITEM);
                    }
                }
                
                return true;
            }
        });
        
        mBackButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
                
            }
        });
        
        handleSoftInput();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if(requestCode == REQUEST_EDIT_ITEM && resultCode == EditTextActivity.RESULT_OK && data != null){
            TextElement element = (TextElement) data.getSerializableExtra(EditTextActivity.EXTRA_TEXT_ELEMENT);
            if(element != null){
                // The styled element goes back inside this screen's own launching intent, under
                // this class's key.
                Intent intent = getIntent();
                intent.putExtra(EXTRA_TEXT_ELEMENT, element);
                setResult(RESULT_OK, intent);
            }
        }
        // Finishes after any result, so a cancel from the editor also closes this screen with
        // RESULT_CANCELLED.
        finish();
    }
    
    private void handleSoftInput(){
        // On API 10 and below, the soft keyboard is toggled once here for the text field; newer
        // versions skip this step.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1){
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, 0);
        }
    }
}
