package movi.componentes.mascaras;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps only the typed digits, at most maxDigitos of them, and groups them in thousands with '.',
 * e.g. "1234567" shows as "1.234.567".
 */
public abstract class MascaraSepMilhar {
    public static TextWatcher create(final int maxDigitos, final EditText ediTxt) {
        TextWatcher tw = new TextWatcher() {
            boolean isUpdating;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The setText below re-fires this callback; the flag makes that echo return early.
                if (isUpdating) {
                    isUpdating = false;
                    return;
                }

                // Separators and any non-digit are dropped, so the text is rebuilt from the digits
                // alone on every change.
                String str = s.toString().replaceAll("[^0-9]", "");
                if (str.length() > maxDigitos) {
                    // Extra digits are cut from the right, e.g. maxDigitos 3 turns "1234" into
                    // "123".
                    str = str.substring(0, maxDigitos);
                }

                String mascara = "";
                for (int i = 0; i < str.length(); i++) {
                    // A separator goes before every group of three digits counted from the right.
                    if (i > 0 && (str.length() - i) % 3 == 0) {
                        mascara += ".";
                    }
                    mascara += str.charAt(i);
                }

                // Unlike MascaraMaiusculo, setText runs on every change, so the flag always
                // consumes exactly one echo.
                isUpdating = true;
                ediTxt.setText(mascara);
                // The cursor always goes to the end, even after an edit in the middle.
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
