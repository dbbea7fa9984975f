/*
 * Builds a horizontal form row by inflating a layout into itself and picking out a label, an edit
 * field, a message line and a dimension label by child position. Setters fill these views and skip
 * null input. reflectErrorFromApi focuses the field and gives it the error look, and losing focus
 * restores the normal look through resetError. The password, email and required flags are only
 * stored and returned here.
 */
package com.cydeza.cydeza.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydeza.cydeza.AppUtils;
import com.cydeza.cydeza.R;

public class CustomLinearLayout extends LinearLayout implements View.OnFocusChangeListener {

    private EditText editText;
    private TextView tvLabel, tvMessage, tvDimension;
    private boolean isPassword,isEmail,isRequired;

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Like the constructor used when inflating, this one gets the child views from initViews,
     * which every other method uses.
     */
    public CustomLinearLayout(Context context) {
        this(context, null);
    }

    private void initViews(Context context) {
        this.setOrientation(HORIZONTAL);
        this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.custom_linear_layout, this, true);
        // These indexes expect the inflated views to become this row's own children in order:
        // label at 0, a group holding the edit field and the message at 1, and the dimension label
        // at 2. Reordering the layout breaks these casts.
        tvLabel = (TextView) getChildAt(0);
        editText = (EditText) ((ViewGroup) getChildAt(1)).getChildAt(0);
        tvMessage = (TextView) ((ViewGroup) getChildAt(1)).getChildAt(1);
        tvDimension = (TextView) getChildAt(2);
        // Registering the listener here is what makes any error look clear once the user leaves
        // the field.
        editText.setOnFocusChangeListener(this);
    }

    public void setLabelText(String label) {
        if (label!=null) {
            tvLabel.setText(label);
        }
    }

    public void setDimensionText(String dimension) {
        // An empty string is ignored like null, so the dimension label only becomes visible once
        // real text arrives, and nothing here hides it again.
        if (dimension!=null && !dimension.isEmpty()) {
            tvDimension.setText(dimension);
            tvDimension.setVisibility(View.VISIBLE);
        }
    }

    public void setValidationText(String message) {
        if (message!=null) {
            // Only the text changes; the message stays hidden until reflectErrorFromApi makes it
            // visible.
            tvMessage.setText(message);
        }
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Shows whatever text setValidationText stored earlier, because this method takes no message
     * of its own.
     */
    public void reflectErrorFromApi() {
        gainFocus();
        editText.setBackgroundResource(R.drawable.ic_form_line_error);
        tvLabel.setTextColor(getResources().getColor(R.color.cerise_pink));
        tvMessage.setVisibility(View.VISIBLE);
    }

    public void resetError() {
        // INVISIBLE rather than GONE keeps the message's space reserved, so the row height does
        // not jump between states.
        tvMessage.setVisibility(View.INVISIBLE);
        editText.setBackgroundResource(R.drawable.ic_form_line);
        tvLabel.setTextColor(getResources().getColor(R.color.grey));
    }

    private void gainFocus() {
        editText.requestFocus();
        reflectChanges();
    }

    private void reflectChanges() {
        // invalidate redraws the row and requestLayout remeasures it, so colour and visibility
        // changes take effect.
        this.invalidate();
        this.requestLayout();
    }



    public boolean isPassword  () {
        return isPassword;
    }

    public void setPassword(boolean password) {
        this.isPassword = password;
    }

    public boolean isEmail() {
        return isEmail;
    }

    public void setEmail(boolean email) {
        this.isEmail = email;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean required) {
        this.isRequired = required;
    }

    public void setEditTextTag(String value){
        if (value!= null){
            editText.setTag(value);
        }
    }

    public void setInputType(String inputType) {
        if (inputType != null){
            editText.setInputType(AppUtils.getInputType(inputType));
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            // Only focus loss is handled, so focusing the field in gainFocus does not wipe the
            // error it is about to show.
            resetError();
            reflectChanges();
        }
    }
}
