/*
 * Shows a six-cell verification code entry: a hidden-cursor EditText receives the typing and six
 * TextViews display it. After every text change the watcher copies the text into content, tells
 * the listener whether the code is complete, and repaints each cell. clearContent empties the
 * field, and that change runs through the same watcher.
 */
package com.sc.clgg.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sc.clgg.R;

public class VerifyCodeView extends RelativeLayout {
    public TextView[] codeViews;
    public EditText editText;
    /**
     * Mirrors the EditText after each change and stays empty until the first edit; getEditContent
     * returns this copy, not the live field.
     */
    public String content = "";
    //输入长度
    public static int codeLength = 6;

    public String getEditContent() {
        return content;
    }

    public interface InputCompleteListener {
        void onInputComplete();

        void onInputIncomplete();
    }

    public InputCompleteListener inputListener;

    public void setInputCompleteListener(InputCompleteListener inputListener) {
        this.inputListener = inputListener;
    }

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.view_verify_code, this);
        // Six cells are looked up by fixed ids, so the array is only full when codeLength is 6,
        // and the watcher loop indexes all codeLength cells.
        codeViews = new TextView[codeLength];
        codeViews[0] = findViewById(R.id.tv_0);
        codeViews[1] = findViewById(R.id.tv_1);
        codeViews[2] = findViewById(R.id.tv_2);
        codeViews[3] = findViewById(R.id.tv_3);
        codeViews[4] = findViewById(R.id.tv_4);
        codeViews[5] = findViewById(R.id.tv_5);
        editText = findViewById(R.id.edit_text_view);
        //设置光标不可见
        editText.setCursorVisible(false);
        initTextWatcher();
    }

    private void initTextWatcher() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher reads the field rather than the Editable argument, so content always
                // matches what the EditText holds after the change.
                content = editText.getText().toString();
                if (inputListener != null) {
                    // Using >= means text longer than codeLength still counts as complete, while
                    // the loop below shows only its first codeLength characters.
                    if (content.length() >= codeLength) {
                        inputListener.onInputComplete();
                    } else {
                        inputListener.onInputIncomplete();
                    }
                }

                // For example, with content "123", cells 0 to 2 get the selected background and
                // show 1, 2 and 3, and cells 3 to 5 get the unselected background and are blanked.
                for (int i = 0; i < codeLength; i++) {
                    if (i < content.length()) {
                        codeViews[i].setBackgroundResource(R.drawable.shape_verify_code_selected);
                        codeViews[i].setText(String.valueOf(content.charAt(i)));
                    } else {
                        codeViews[i].setBackgroundResource(R.drawable.shape_verify_code_unselected);
                        codeViews[i].setText("");
                    }
                }
            }
        });
    }

    public void clearContent() {
        // Setting empty text fires afterTextChanged, which resets every cell and calls
        // onInputIncomplete if a listener is set.
        editText.setText("");
    }

}
