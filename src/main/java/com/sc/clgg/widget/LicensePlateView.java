/*
 * Wraps a single EditText that upper-cases input, stops it at eight characters, and checks it
 * against one regular expression after every edit. A TextWatcher keeps the complete flag in step
 * with that check and reports to the InputListener: inputComplete with the text while it matches,
 * and deleteContent when a match is lost.
 */
package com.sc.clgg.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * Plate number input: a province character, a letter, then 5 (6 for new-energy plates) letters or digits. Reports a
 * complete plate through {@link InputListener#inputComplete}, and deleting from a complete plate through deleteContent.
 */
public class LicensePlateView extends LinearLayout {

    public interface InputListener {
        void inputComplete(String content);

        void deleteContent();
    }

    /**
     * One character from the CJK range given, one capital letter, then five or six capitals or
     * digits, so a match is seven or eight characters long; the LengthFilter below keeps a ninth
     * from being typed.
     */
    private static final Pattern PLATE = Pattern.compile("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}");
    private final EditText plate;
    private InputListener inputListener;
    private boolean complete;

    public LicensePlateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        plate = new EditText(context);
        plate.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        // AllCaps turns typed lower-case letters into capitals before the pattern sees them, so
        // lower-case typing still matches.
        plate.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(8)});
        addView(plate, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        plate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // was keeps the previous state so that losing a match can be detected; complete is
                // updated even when no listener is set, so a listener added later does not see a
                // stale state.
                boolean was = complete;
                complete = isInputComplete();
                if (inputListener == null) return;
                // Each edit that leaves a match calls inputComplete again: seven matching
                // characters followed by an eighth give two calls. deleteContent fires once, on
                // the first edit that breaks the match.
                if (complete) inputListener.inputComplete(s.toString());
                else if (was) inputListener.deleteContent();
            }
        });
    }

    public TextView getPlateTextView() {
        return plate;
    }

    /** Opens the keyboard for the plate; the system keyboard shows under the given container's window. */
    public void setKeyboardContainerLayout(ViewGroup container) {
        // Focus comes first because showSoftInput acts on the focused view; getSystemService may
        // return null, hence the check below.
        plate.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(plate, InputMethodManager.SHOW_IMPLICIT);
    }

    public boolean isInputComplete() {
        return PLATE.matcher(plate.getText().toString()).matches();
    }

    public void setInputListener(InputListener listener) {
        this.inputListener = listener;
    }
}
