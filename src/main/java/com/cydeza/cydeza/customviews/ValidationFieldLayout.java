/*
 * Reads label, email, password and number settings from XML, inflates the row into itself and
 * picks out the label, edit field and message by child position. isInputValid checks the trimmed
 * text and, on failure, shows a message with the error look and focuses the field.
 * reflectErrorFromApi shows a caller's message the same way. Losing focus calls resetError, so the
 * error look lasts only while the field holds focus.
 */
package com.cydeza.cydeza.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydeza.cydeza.CydeZaApplication;
import com.cydeza.cydeza.R;

public class ValidationFieldLayout extends LinearLayout implements View.OnFocusChangeListener {

    TextView tvLabel, tvMessage;
    EditText editText;
    private boolean isPassword, isEmail, isNumber;

    public ValidationFieldLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ValidationFieldLayout,
                0, 0);

        String labelText;
        try {
            labelText = a.getString(R.styleable.ValidationFieldLayout_label);
            isEmail = a.getBoolean(R.styleable.ValidationFieldLayout_email, false);
            isPassword = a.getBoolean(R.styleable.ValidationFieldLayout_password, false);
            isNumber = a.getBoolean(R.styleable.ValidationFieldLayout_number, false);
        } finally {
            a.recycle();
        }
        this.setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        this.setLayoutParams(params);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.control_validation_edittext, this, true);
        // Child lookups must come after inflate: label at 0, then a group holding the edit field
        // at 0 and the message at 1.
        tvLabel = (TextView) getChildAt(0);
        editText = (EditText) ((ViewGroup) getChildAt(1)).getChildAt(0);
        editText.setOnFocusChangeListener(this);
        tvMessage = (TextView) ((ViewGroup) getChildAt(1)).getChildAt(1);
        tvLabel.setText(labelText);
        // Only the displayed characters are masked; the input type is left as the layout sets it.
        if (isPassword) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        if (isNumber) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            // setFilters replaces any existing filters, and the cap allows at most 4 characters,
            // e.g. typing 12345 stops at 1234.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        }
    }

    public ValidationFieldLayout(Context context) {
        this(context, null);
    }

    public EditText getEditText() {
        return editText;
    }

    public String getEditTextInput(){
        return editText.getText().toString().trim();
    }

    public boolean isInputValid() {
        String val = editText.getText().toString().trim();
        // The empty check runs before the email check, so an empty email field reports the generic
        // message.
        if (val.isEmpty()) {
            reflectError(R.string.validation_enter_value);
            return false;
        } else if (isEmail && !CydeZaApplication.isEmailValid(val)) {
            reflectError(R.string.error_invalid_email);
            return false;
        } else
            return true;
    }

    private void reflectError(int messageId) {
        // Because losing focus clears the error look, when several fields fail in turn, each
        // requestFocus clears the error shown on the field that held focus before it.
        gainFocus();
        editText.setBackgroundResource(R.drawable.ic_form_line_error);
        tvLabel.setTextColor(getResources().getColor(R.color.cerise_pink));
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText(messageId);
    }

    public void reflectErrorFromApi(String message) {
        gainFocus();
        editText.setBackgroundResource(R.drawable.ic_form_line_error);
        tvLabel.setTextColor(getResources().getColor(R.color.cerise_pink));
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText(message);
    }

    public void resetError() {
        // INVISIBLE keeps the message's space reserved, so the row height stays the same after an
        // error clears.
        tvMessage.setVisibility(View.INVISIBLE);
        editText.setBackgroundResource(R.drawable.ic_form_line);
        tvLabel.setTextColor(getResources().getColor(R.color.grey));
    }

    private void gainFocus() {
        editText.requestFocus();
        reflectChanges();
    }

    private void reflectChanges() {
        this.invalidate();
        this.requestLayout();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            resetError();
            reflectChanges();
        }
    }
}
