/*
 * Wraps a text field with a line beneath it that shows a hint or an error on the left and a
 * character counter on the right. The text mode attribute picks one of three layouts. In password
 * mode, tapping a right-side eye icon toggles between hidden and plain text. Typing updates the
 * counter, and lifting a finger or emptying the field turns an error back into the hint.
 */
package com.obrobex.aod.extensions;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrobex.aod.R;

import java.util.Objects;

public class exEditComp extends LinearLayout {
    public interface iEditFocusedChanged {
        void onEditFocusedChange(boolean hasFocus);
    }

    private EditText                    _editText;
    private TextView                    _errorText;
    private TextView                    _counterText;
    private String                      _inputHint;
    private int                         _maxLength;
    private int                         _tipColor;
    /**
     * Read once in the constructor, and checked again by the touch handler to decide whether the
     * eye icon is active.
     */
    private int                         _textMode;
    private Drawable                    _visibleDraw;
    private Drawable                    _invisibleDraw;
    private iEditFocusedChanged         _listener;

    public exEditComp(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(VERTICAL);

        TypedArray themedAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.exEditComp, 0, 0);
        // The max length defaults to 2000 and the mode to 2. Mode 0 is password, 1 is single line,
        // and any other value is multi line.
        _maxLength = themedAttributes.getInt(R.styleable.exEditComp_ec_maxLength, 2000);
        _textMode = themedAttributes.getInt(R.styleable.exEditComp_ec_textMode, 2);
        _inputHint = themedAttributes.getString(R.styleable.exEditComp_ec_hint);
        themedAttributes.recycle();

        switch(_textMode) {
            case 0: inflate(getContext(), R.layout.ex_edit_password, this); break;
            case 1: inflate(getContext(), R.layout.ex_edit_single, this); break;
            default: inflate(getContext(), R.layout.ex_edit_multi, this); break;
        }

        // Every mode's layout must have the field as child 0, and child 1 must be a row holding
        // the hint text and the counter.
        _editText = (EditText)this.getChildAt(0);
        LinearLayout bottomLayout = (LinearLayout)this.getChildAt(1);
        _errorText = (TextView)bottomLayout.getChildAt(0);
        _counterText = (TextView)bottomLayout.getChildAt(1);

        _visibleDraw = this.getContext().getDrawable(R.drawable.ic_eye_open);
        _invisibleDraw = this.getContext().getDrawable(R.drawable.ic_eye_close);

        _editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // Any finger lift on the field replaces a shown error with the hint again.
                    setHint(_inputHint);
                    if(_textMode == 0) {
                        // Index 2 of the compound drawables is the right-hand icon, which is set
                        // only in password mode.
                        Drawable draw = _editText.getCompoundDrawables()[2];
                        // Hit zone example: with width 1000 and an icon 48 wide, X of 942 or more
                        // from the field's left edge counts as hitting the icon.
                        if(event.getX() >= (_editText.getWidth() - draw.getBounds().width() - 10)) {
                            // The closed-eye icon means the text is hidden, so this branch reveals
                            // it and shows the open eye. The other branch masks the text again.
                            if(Objects.equals(draw, _invisibleDraw)) {
                                _editText.setTransformationMethod(new SingleLineTransformationMethod());
                                _editText.setCompoundDrawablesWithIntrinsicBounds(null, null, _visibleDraw, null);
                            } else {
                                _editText.setTransformationMethod(new PasswordTransformationMethod());
                                _editText.setCompoundDrawablesWithIntrinsicBounds(null, null, _invisibleDraw, null);
                            }
                            // Consuming the lift keeps a tap on the icon from also being handled
                            // as a tap on the text.
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        _editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: with the default maximum, typing five characters shows 5/2000.
                int length = _editText.getText().toString().length();
                _counterText.setText(length + "/" + _maxLength);
                if(length <= 0) setHint(_inputHint);
            }
        });

        // Turning off long click blocks the press-and-hold text menu on the field.
        _editText.setLongClickable(false);
        if(_textMode == 0) {
            _editText.setTransformationMethod(new PasswordTransformationMethod());
            _editText.setCompoundDrawablesWithIntrinsicBounds(null, null, _invisibleDraw, null);
        }
        // The length filter caps the text at _maxLength, so typing cannot push the counter past
        // its maximum.
        _editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(_maxLength) });

        _counterText.setText("0/" + _maxLength);
        // The tip color must be loaded before the setHint call below, because setHint paints the
        // text with it.
        _tipColor = getContext().getResources().getColor(R.color.text_light, null);
        setHint(_inputHint);
    }

    public void setText(String txt) {
        _editText.setText(txt);
    }

    public String getText() {
        return _editText.getText().toString();
    }

    public void setError(String error) {
        // A null or empty error clears the error by showing the hint. Otherwise the message
        // replaces the hint in red until the hint comes back.
        if(TextUtils.isEmpty(error) || error.length() <= 0) setHint(_inputHint);
        else {
            _errorText.setTextColor(Color.RED);
            _errorText.setText(error);
        }
    }

    /**
     * The hint shares the error line, so setting a hint also wipes any error shown.
     */
    public void setHint(String hint) {
        _errorText.setText(hint);
        _errorText.setTextColor(_tipColor);
    }

    /**
     * Each call installs a new focus listener on the field, and a null listener leaves focus
     * changes unreported.
     */
    public void setOnCustomEditFocusedChange(iEditFocusedChanged li) {
        _listener = li;
        _editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(_listener != null) _listener.onEditFocusedChange(hasFocus);
            }
        });
    }

    public void setSelection(int pos) {
        _editText.setSelection(pos);
    }
}
