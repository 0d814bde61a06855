/*
 * Applies the same mask-driven formatting as Mascara's watcher, with two differences. The keyboard
 * is hidden once the stripped text reaches 7 characters, checked before formatting, and the
 * rebuilt text is upper-cased before being written back.
 */
package movi.componentes.mascaras;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public abstract class MascaraPlaca {
    public static String unmask(String s) {
        return s.replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[)]", "").replaceAll("[ ]", "");
    }

    public static TextWatcher create(final String mask, final EditText ediTxt, final boolean HideKeyboardOnFinish) {
        TextWatcher tw = new TextWatcher() {
            boolean isUpdating;
            String old = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stripping goes through Mascara.unmask, so the same six separator characters are
                // removed.
                String str = Mascara.unmask(s.toString());
                String mascara = "";
                // The flag swallows the callback raised by this watcher's own setText call below.
                if (isUpdating) {
                    old = str;
                    isUpdating = false;
                    return;
                }

                int len = str.length();

                if(HideKeyboardOnFinish) {
                    // This counts stripped characters, not mask positions. With mask "###-####",
                    // typing the seventh character hides the keyboard even though the formatted
                    // text is 8 long.
                    if(len == 7) {
                        InputMethodManager imm = (InputMethodManager) ediTxt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(ediTxt.getWindowToken(), 0);
                    }
                }

                int i = -1;
                char[] nums = str.toCharArray();

                // With mask "###-####" and input "abc1234", a, b and c fill the first three slots,
                // '-' is copied, then 1234 fill the rest. This gives "abc-1234", written as
                // "ABC-1234".
                for (char c : nums) {
                    boolean Temmais = true;
                    char m;
                    i++;
                    if(i < mask.length()) {
                        m = mask.charAt(i);
                    }else{
                        // Characters arriving after i has passed the end of the mask are dropped.
                        continue;
                    }

                    if (m != '#') {
                        while(Temmais) {
                            mascara += m;
                            i++;
                            if(i < mask.length()) {
                                m = mask.charAt(i);
                                if (m == '#') {
                                    Temmais = false;
                                }
                            }else {
                                Temmais = false;
                            }
                        }
                    }
                    mascara += c;
                }

                isUpdating = true;
                ediTxt.setText(mascara.toUpperCase());
                ediTxt.setSelection(mascara.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        return tw;
    }
}
