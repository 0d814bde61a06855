package movi.componentes.mascaras;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Turns the typed text into upper case, keeping the cursor where the user was typing.
 */
public abstract class MascaraMaiusculo {
    public static TextWatcher create(final EditText ediTxt) {
        TextWatcher tw = new TextWatcher() {
            boolean isUpdating;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The setText below re-fires this callback; the flag makes that echo return early.
                if (isUpdating) {
                    isUpdating = false;
                    return;
                }

                String texto = s.toString();
                String maiusculo = texto.toUpperCase();
                // Text already in upper case gets no setText, so the flag is not set and the next
                // real edit is not swallowed.
                if (maiusculo.equals(texto)) {
                    return;
                }

                isUpdating = true;
                ediTxt.setText(maiusculo);
                // The cursor goes to the end of the changed span, e.g. "c" typed at index 2 gives
                // start 2 and count 1, so the cursor lands at 3. Math.min keeps it inside the new
                // text.
                ediTxt.setSelection(Math.min(start + count, maiusculo.length()));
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
