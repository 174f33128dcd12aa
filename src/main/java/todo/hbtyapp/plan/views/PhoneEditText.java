/*
 * Reformats the text into 3-4-4 digit groups after every edit by stripping the spaces and putting
 * them back, and rewrites the field only when the result differs.
 */
package todo.hbtyapp.plan.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatEditText;

/** Phone number field that shows the number as "138 0013 8000"; {@link #getNonSeparatorText} is it without spaces. */
public class PhoneEditText extends AppCompatEditText {
    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                String digits = getNonSeparatorText();
                StringBuilder shown = new StringBuilder();
                // A space goes before the 4th and 8th characters: 13800138000 becomes 138 0013
                // 8000. Any extra characters stay in the last group.
                for (int i = 0; i < digits.length(); i++) shown.append(i == 3 || i == 7 ? " " : "").append(digits.charAt(i));
                // Without this check, setText would trigger afterTextChanged again and again; once
                // the text matches, the cycle stops and the caret is moved to the end.
                if (!shown.toString().equals(s.toString())) {
                    setText(shown);
                    setSelection(shown.length());
                }
            }
        });
    }

    public String getNonSeparatorText() {
        return String.valueOf(getText()).replace(" ", "");
    }
}
