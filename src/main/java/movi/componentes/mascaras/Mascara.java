/*
 * Formats an EditText while the user types by laying the typed characters over a mask in which
 * each '#' takes one character and any other character is a literal. create returns a TextWatcher
 * that strips the current text with unmask, rebuilds it against the mask, writes it back and puts
 * the cursor at the end.
 */
package movi.componentes.mascaras;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public abstract class Mascara {
    /**
     * Removes each '.', '-', '/', '(', ')' and space. Mask literals must come from this set, or
     * they would be read back as typed input on the next change.
     */
    public static String unmask(String s) {
        return s.replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[)]", "").replaceAll("[ ]", "");
    }

    public static TextWatcher create(final String mask, final EditText ediTxt, final boolean HideKeyboardOnFinish) {
        TextWatcher tw = new TextWatcher() {
            // Set just before setText, so the callback that setText itself triggers returns at
            // once instead of formatting again.
            boolean isUpdating;
            String old = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = unmask(s.toString());
                String mascara = "";
                if (isUpdating) {
                    old = str;
                    isUpdating = false;
                    return;
                }

                int i = -1;
                char[] nums = str.toCharArray();

                // With mask "###.###" and text "1234", the characters 1, 2 and 3 fill slots 0-2.
                // Slot 3 is '.', so it is copied and 4 goes into slot 4, giving "123.4".
                for (char c : nums) {
                    boolean Temmais = true;
                    char m;
                    i++;
                    // Once i has passed the end of the mask, the character is skipped rather than
                    // appended.
                    if(i < mask.length()) {
                        m = mask.charAt(i);
                    }else{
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

                if(HideKeyboardOnFinish) {
                    // Reached once every mask position has been filled.
                    if(mascara.length() == mask.length()) {
                        InputMethodManager imm = (InputMethodManager) ediTxt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(ediTxt.getWindowToken(), 0);
                    }
                }

                isUpdating = true;
                ediTxt.setText(mascara);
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
