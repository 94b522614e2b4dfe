package com.xy.common.xysdk.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.ui.BaseControlActivity;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.ViewStyles;

/**
 * A six-cell verification-code input; its children are the cells, one EditText each, as wide as
 * BaseControlActivity.cvEditWidth (dp). A typed digit moves on to the next cell, Delete on an
 * empty cell goes back, and text put into one cell (a paste) is spread over the cells that
 * follow. When the last cell is filled the listener gets the whole code.
 */
public class XY_CodeView extends LinearLayout {

    private static final int CELLS = 6;
    private CodeFinishListener listener;

    public interface CodeFinishListener {
        void onCodeFinish(String code);
    }

    public XY_CodeView(Context context) {
        super(context);
        init(context);
    }

    public XY_CodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XY_CodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Cells are square, cvEditWidth dp on each side, with 4 dp of margin on each side.
        int size = DensityUtils.dpToPx(context, BaseControlActivity.cvEditWidth);
        int gap = DensityUtils.dpToPx(context, 4);
        for (int i = 0; i < CELLS; i++) {
            final int index = i;
            final EditText cell = new EditText(context);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(gap, 0, gap, 0);
            cell.setLayoutParams(params);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, 0, 0, 0);
            cell.setInputType(InputType.TYPE_CLASS_NUMBER);
            ViewStyles.setTextStyle(cell, XYTheme.loginTipSize, XYTheme.primaryColor, XYTheme.supportColor);
            cell.setBackground(ViewStyles.createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, XYTheme.inputRadius));
            cell.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    onCellChanged(index, s);
                }
            });
            cell.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Delete on an empty cell clears the previous cell and moves there, so one
                    // press removes the previous digit. Key events from a soft keyboard may not
                    // reach this listener.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                            && cell.length() == 0 && index > 0) {
                        cell(index - 1).setText("");
                        cell(index - 1).requestFocus();
                        return true;
                    }
                    return false;
                }
            });
            addView(cell);
        }
    }

    /**
     * Child index equals cell index. Any other child added to this layout would shift the cells.
     */
    private EditText cell(int index) {
        return (EditText) getChildAt(index);
    }

    private void onCellChanged(int index, Editable s) {
        // Paste handling: this cell keeps the first character and the rest goes to the next cell,
        // whose watcher repeats the step. For example, "123456" pasted into cell 0 fills all six.
        // Characters past the last cell are dropped.
        if (s.length() > 1) {
            String rest = s.subSequence(1, s.length()).toString();
            // This delete runs this watcher again with length 1, which moves focus on and may
            // report the code before the rest reaches the next cell.
            s.delete(1, s.length());
            if (index + 1 < CELLS) {
                cell(index + 1).setText(rest);
            }
            return;
        }
        // The listener fires whenever a cell takes one character while all six are full, not only
        // on the last cell. Retyping a middle digit fires it again.
        if (s.length() == 1) {
            if (index + 1 < CELLS) {
                cell(index + 1).requestFocus();
            }
            String code = getCodeText();
            if (code.length() == CELLS && listener != null) {
                listener.onCodeFinish(code);
            }
        }
    }

    public void setOnCodeFinishListener(CodeFinishListener listener) {
        this.listener = listener;
    }

    public String getCodeText() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < CELLS; i++) {
            code.append(cell(i).getText());
        }
        return code.toString();
    }

    public void clearCode() {
        for (int i = 0; i < CELLS; i++) {
            cell(i).setText("");
        }
    }

    /**
     * Focuses the cell at index and opens the keyboard for it.
     */
    public void setFocus(int index) {
        // index must be 0..5; any other index finds no child here.
        EditText cell = cell(index);
        cell.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(cell, 0);
        }
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
