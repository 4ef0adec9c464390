/*
 * Text field with a tap-to-clear button. init loads the button drawable and adds a text watcher.
 * After every text change, showClearButton puts the button in or takes it out as the right-hand
 * compound drawable. onTouchEvent empties the text when a release lands in the area that button
 * occupies.
 */
package com.telsario.tct.guiObjects;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.telsario.tct.R;

/**
 * EditText with a clear button at its right end, shown while it holds text. A tap on the button
 * empties the text.
 */
public class EditTextClearable extends EditText
{
    private Drawable clearButton;

    public EditTextClearable(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        // The drawable is sized to a square one line high, because setCompoundDrawables draws with
        // the bounds already set rather than the intrinsic size.
        clearButton = getResources().getDrawable(R.drawable.deletelr);
        clearButton.setBounds(0, 0, getLineHeight(), getLineHeight());
        addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                showClearButton();
            }
        });
        // Runs once at construction, so a field that already holds text starts with the button
        // shown.
        showClearButton();
    }

    private void showClearButton()
    {
        Drawable[] drawables = getCompoundDrawables();
        // Index 2 is the right drawable; the left, top and bottom ones are passed back unchanged.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearButton : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Clears only on release, only while the button is shown, and only when x falls in the
        // right padding that holds it. The event still goes to super, so normal cursor and focus
        // handling carries on.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight())
        {
            setText("");
        }
        return super.onTouchEvent(event);
    }
}
