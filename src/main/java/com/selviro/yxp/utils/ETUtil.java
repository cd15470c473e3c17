/*
 * Reads, checks and edits the contents of EditText and TextView fields used in forms. Every reader
 * trims the text first. Each check that takes several fields stops at the first field that decides
 * its result.
 */
package com.selviro.yxp.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Pattern;

public class ETUtil {
    public static String getString(EditText et) {
        return et.getText().toString().trim();
    }

    public static String getString(TextView et) {
        return et.getText().toString().trim();
    }

    public static String getStringText(TextView et) {
        return et.getText().toString().trim();
    }

    public static int getInt(EditText et) {
        // Every non-digit is removed, so "12.5元" gives 125 and "-3" gives 3; digits whose value
        // exceeds Integer.MAX_VALUE, such as 3000000000, make Integer.valueOf throw
        // NumberFormatException.
        String str = getString(et).replaceAll("[^\\d]", "");
        if (str == null || str.length() == 0) {
            return 0;
        }
        return Integer.valueOf(str);
    }

    public static String getHintString(EditText et) {
        return et.getHint().toString().trim();
    }

    /**
     * 判断et不为空，为空时提示必填
     */
    public static boolean isNotNull(EditText... ets) {
        // Only the first empty field gets the "必填" error and the focus; fields after it are not
        // checked.
        for (EditText et : ets) {
            String value = et.getText().toString().trim();
            if (value == null || value.length() == 0) {
                String s = "必填";
                et.setError(s);
                et.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * 判断et是否为空
     */
    public static boolean isEmpty(EditText... ets) {
        // Returns true as soon as any one field is blank after trimming, and false only when every
        // field has text.
        for (EditText et : ets) {
            String value = et.getText().toString().trim();
            if (value == null || value.length() == 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isZore(EditText... ets) {
        for (EditText et : ets) {
            // The "元" suffix is dropped, so "0.00元" parses to 0 and counts as zero; a blank field,
            // or text that is not a number, also counts, and any one such field makes the result
            // true.
            String value = et.getText().toString().trim().replace("元", "");
            try {
                if ((value.length() == 0 || Double.valueOf(value) == 0 || Double.valueOf(value) == 0.00) && (value.length() == 0 || Double.valueOf(value) == 0 || Double.valueOf(value) == 0.00 || Double.valueOf(value) == 0.000)) {
                    return true;
                }
            } catch (NumberFormatException e) {
                // Text that is no amount counts as no amount.
                return true;
            }
        }
        return false;
    }

    public static void setEmpty(EditText... ets) {
        for (EditText et : ets) {
            et.setText("");
        }
    }

    public static boolean isMobileNO(EditText et) {
        // Accepts any 11 digits that start with 1, for example 13812345678.
        String telRegex = "^1[0-9]{10}$";

        return Pattern.compile(telRegex).matcher(getString(et)).matches();
    }

    public static boolean isMobile(TextView et) {
        // This check is narrower than isMobileNO: it accepts prefixes such as 13x, 145, 147, 15x
        // other than 154, 17x and 18x, each followed by exactly eight digits.
        String telRegex = "^((13[0-9])|(14[5,7])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$";

        return Pattern.compile(telRegex).matcher(getStringText(et)).matches();
    }

    public static void hideSoftKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    public static boolean isEquals(EditText et1, EditText et2) {
        // Two blank fields are not treated as equal.
        if (isEmpty(et1) || isEmpty(et2)) {
            return false;
        }
        return getString(et1).equals(getString(et2));
    }

    public static void setEnd(EditText et) {
        if (!isEmpty(et)) {
            // The cursor goes to the length of the trimmed text, which is the true end only when
            // the text has no leading or trailing spaces.
            et.setSelection(getString(et).length());
        }
    }

    public static void setETFocus(boolean isFocus, EditText... ets) {
        for (EditText et : ets) {
            et.setFocusable(isFocus);
        }
    }

    public static void setEnable(boolean isEnble, Context context, EditText... ets) {
        for (EditText et : ets) {
            et.setEnabled(isEnble);
        }
    }

    public static boolean isIdentyNum(EditText et) {
        // Only the trimmed length is checked, so any 15 or 18 characters pass.
        if (getString(et).length() == 15 || getString(et).length() == 18) {
            return true;
        }
        return false;
    }

    public static boolean isCarNumber(EditText et) {
        // Matches exactly seven characters: one CJK character, one uppercase letter, four
        // uppercase letters, digits or underscores, and a last character of the same kind or a CJK
        // character; for example, 京A12345 matches.
        String telRegex = "^[\\u4e00-\\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{4}[A-Z_0-9_\\u4e00-\\u9fa5]$";
        return Pattern.compile(telRegex).matcher(getStringText(et)).matches();
    }
}
