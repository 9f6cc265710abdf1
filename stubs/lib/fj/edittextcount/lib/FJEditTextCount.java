// Stands in for FJEditTextCount (fj.edittextcount.lib): an EditText with a character counter, only the members the app calls.
package fj.edittextcount.lib;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FJEditTextCount extends LinearLayout {
    /** "Percentage" shows "count/length"; any other type shows the characters left. */
    private static final String PERCENTAGE = "Percentage";

    private final EditText editText;
    private final TextView countView;
    private final View line;
    private String type = PERCENTAGE;
    private int length = 100;

    public FJEditTextCount(Context context) {
        this(context, null);
    }

    public FJEditTextCount(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        editText = new EditText(context);
        editText.setGravity(Gravity.TOP | Gravity.START);
        editText.setBackground(null);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        line = new View(context);
        line.setBackgroundColor(Color.LTGRAY);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        countView = new TextView(context);
        countView.setGravity(Gravity.END);
        countView.setTextColor(Color.GRAY);
        addView(countView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) { updateCount(); }
        });
    }

    public FJEditTextCount setEtHint(String hint) {
        editText.setHint(hint);
        return this;
    }

    /** In dp. */
    public FJEditTextCount setEtMinHeight(int minHeight) {
        editText.setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minHeight,
                getResources().getDisplayMetrics()));
        return this;
    }

    public FJEditTextCount setLength(int length) {
        this.length = length;
        return this;
    }

    public FJEditTextCount setType(String type) {
        this.type = type;
        return this;
    }

    public FJEditTextCount setLineColor(String color) {
        line.setBackgroundColor(Color.parseColor(color));
        return this;
    }

    /** Applies the settings: the length limit and the counter. */
    public void show() {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        updateCount();
    }

    public String getText() {
        return editText.getText().toString();
    }

    private void updateCount() {
        int count = editText.getText().length();
        countView.setText(PERCENTAGE.equals(type) ? count + "/" + length : String.valueOf(length - count));
    }
}
