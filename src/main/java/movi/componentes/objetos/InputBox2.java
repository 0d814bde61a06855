package movi.componentes.objetos;

import android.app.Activity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import componentes.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.classes.PopupFadeSpeed;
import movi.componentes.classes.StatusBarColorStack;
import movi.componentes.inicializacao;
import movi.componentes.mascaras.Mascara;
import movi.componentes.mascaras.MascaraSepMilhar;

/**
 * Popup asking for one value described by a Geral.TMobInputBox: text, long text, password, integer,
 * decimal or date, with optional mask, length and upper case. OK validates the value, closes the
 * popup and hands listener the text and, for the numeric kinds, its value.
 */
public class InputBox2 {
    /**
     * Must be set before OK can be pressed, because Confirmar calls it without a check.
     */
    public InputBoxOkListener listener;
    private Aplicacao app;
    private Geral.TMobInputBox param;
    private View content;
    private EditText edtTexto;
    private ExtendedPopupWindow popupWindow;

    public interface InputBoxOkListener {
        void onBtnOk(String texto, double valor);
    }

    public InputBox2(Aplicacao app, Geral.TMobInputBox param) {
        this.app = app;
        this.param = param;

        content = ((Activity) app.ctx).getLayoutInflater().inflate(R.layout.lay_input_box2, null, false);
        content.setFocusableInTouchMode(true);
        content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    RemoverTela();
                    return true;
                }
                return false;
            }
        });

        ((TextView) content.findViewById(R.id.lblTitulo)).setText(param.Titulo);
        ((TextView) content.findViewById(R.id.lblMensagem)).setText(param.Mensagem);

        edtTexto = content.findViewById(R.id.edtTexto);
        ConfiguraCampo(app, param, edtTexto);
        edtTexto.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done confirms. Long text gets no Done action, so Enter there adds a line.
                if (actionId != EditorInfo.IME_ACTION_DONE) return false;
                Confirmar();
                return true;
            }
        });

        content.findViewById(R.id.btnConfirmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!InputBox2.this.app.ValidClick("btnConfirmar")) return;
                Confirmar();
            }
        });

        content.findViewById(R.id.btnCancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!InputBox2.this.app.ValidClick("btnCancelar")) return;
                RemoverTela();
            }
        });

        // A tap outside the card cancels, like the cancel button and the back key.
        content.findViewById(R.id.slFundo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same ValidClick key as the cancel button.
                if (!InputBox2.this.app.ValidClick("btnCancelar")) return;
                RemoverTela();
            }
        });
    }

    /**
     * Sets the keyboard, filters, mask and first text of the field from the parameters. Shared
     * with NavigationInput, which asks for the same kinds of value.
     */
    static void ConfiguraCampo(Aplicacao app, Geral.TMobInputBox param, EditText edt) {
        ArrayList<InputFilter> filtros = new ArrayList<>();
        int tipo;
        // The order decides between flags: a date wins over decimal, decimal over integer, integer
        // over password, password over long text.
        if (param.TipoData) {
            tipo = InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE;
        } else if (param.TipoFloat) {
            tipo = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        } else if (param.TipoNumerico) {
            tipo = InputType.TYPE_CLASS_NUMBER;
        } else if (param.TipoSenha) {
            tipo = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        } else if (param.TipoLargeString) {
            tipo = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        } else {
            tipo = InputType.TYPE_CLASS_TEXT;
        }
        // Upper case and no-suggestion apply only to text, password and long text. Numbers and
        // dates ignore ApenasMaiusculas and IgnorarSugestaoTexto.
        if ((tipo & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            if (param.ApenasMaiusculas) {
                tipo |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                filtros.add(new InputFilter.AllCaps());
            }
            if (param.IgnorarSugestaoTexto) {
                tipo |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            }
        }
        edt.setInputType(tipo);
        // Long text shows 3 to 8 lines and keeps Enter for new lines. Every other kind gets a Done
        // action.
        if (param.TipoLargeString) {
            edt.setMinLines(3);
            edt.setMaxLines(8);
        } else {
            edt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        // A mask limits the length by itself, and Length then counts the unmasked characters on OK
        // ("###-####" with Length 7). Without a mask, Length or MaxLength cap the typing.
        if (!Utils.StringEmpty(param.Mascara)) {
            edt.addTextChangedListener(Mascara.create(param.Mascara, edt, false));
        } else if (param.TipoData) {
            edt.addTextChangedListener(Mascara.create("##/##/####", edt, false));
        } else if (param.ComSeparadorMilhar) {
            // The thousands mask takes MaxLength digits, or 12 when MaxLength is not set.
            edt.addTextChangedListener(MascaraSepMilhar.create(param.MaxLength > 0 ? param.MaxLength : 12, edt));
        } else if (param.Length > 0) {
            filtros.add(new InputFilter.LengthFilter(param.Length));
        } else if (param.MaxLength > 0) {
            filtros.add(new InputFilter.LengthFilter(param.MaxLength));
        }
        // This replaces every filter the field had, even with an empty list. The AllCaps and
        // length filters above are then the only ones.
        edt.setFilters(filtros.toArray(new InputFilter[0]));

        // A date field without DataEdicao falls back to TextoOriginal like the other kinds.
        if (param.TipoData && param.DataEdicao != null) {
            edt.setText(app.ut.dateToString(param.DataEdicao, "dd/MM/yyyy"));
        } else if (!Utils.StringEmpty(param.TextoOriginal)) {
            edt.setText(param.TextoOriginal);
        }
        // Puts the cursor after any first text.
        edt.setSelection(edt.getText().length());
    }

    /**
     * The text handed back: as typed, except that a custom mask is removed ("ABC-1234" gives
     * "ABC1234"). Dates keep their slashes and thousands keep their dots.
     */
    static String Texto(Geral.TMobInputBox param, EditText edt) {
        String texto = edt.getText().toString();
        if (!Utils.StringEmpty(param.Mascara)) {
            texto = Mascara.unmask(texto);
        }
        return texto;
    }

    /**
     * Returns the message to show when the text is not acceptable, or "" when it is.
     */
    static String Valida(Geral.TMobInputBox param, String texto) {
        // A blank answer, spaces included, passes only with PermiteNulo, and Valor then gives 0.
        if (Utils.StringEmpty(texto.trim())) {
            return param.PermiteNulo ? "" : "Informe um valor para continuar.";
        }
        // Counted after the mask is removed and without trimming, so "###-####" needs exactly 7
        // characters.
        if (param.Length > 0 && texto.length() != param.Length) {
            return "O valor informado deve ter " + param.Length + " caracteres.";
        }
        if (param.TipoData) {
            Date data = null;
            try {
                SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
                formato.setLenient(false);
                // Only exactly 10 characters are parsed, and non-lenient parsing rejects day 31 of
                // a 30-day month. "1/1/" with a four-digit year stays null.
                if (texto.length() == 10) data = formato.parse(texto);
            } catch (Exception e) {
            }
            if (data == null) return "Data inválida.";
            // Compared with the current instant, so today's date at midnight passes.
            if (param.BloquearDataFutura && data.after(new Date())) return "A data não pode ser maior que a data atual.";
        }
        return "";
    }

    /**
     * The numeric value of the text for integer and decimal input, 0 otherwise or when the text is
     * empty. "12.500" with thousands separator gives 12500; "12,5" gives 12.5.
     */
    static double Valor(Geral.TMobInputBox param, String texto) {
        if (!param.TipoNumerico && !param.TipoFloat) return 0;
        // With the thousands separator, dots are removed: "12.500" gives 12500. Otherwise a comma
        // becomes the decimal point: "12,5" gives 12.5, and "1.5" stays 1.5.
        String numero = param.ComSeparadorMilhar ? texto.replace(".", "") : texto.replace(",", ".");
        try {
            return Double.parseDouble(numero.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private void Confirmar() {
        String texto = Texto(param, edtTexto);
        String erro = Valida(param, texto);
        if (!Utils.StringEmpty(erro)) {
            app.ut.MensagemAviso(erro);
            return;
        }
        // The popup is dismissed before the listener runs.
        RemoverTela();
        listener.onBtnOk(texto, Valor(param, texto));
    }

    private void RemoverTela() {
        // The keyboard is hidden while the field is still in the popup.
        app.ut.HideKeyboardFromView(edtTexto);
        popupWindow.Dismiss();
    }

    /**
     * Opens the popup once the calling screen is active; the keyboard is raised on the field after
     * the fade-in.
     */
    public void Show() {
        inicializacao appInicializacao = (inicializacao) app.ctx.getApplicationContext();
        popupWindow = new ExtendedPopupWindow(app.ctx, app.ut, content, StatusBarColorStack.WhiteTitle, appInicializacao.getStatusColor(), false, PopupFadeSpeed.Fade200, "InputBox2", new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object selectedItem, String texto) {
                edtTexto.requestFocus();
                app.ut.ShowKeyboardFromView(edtTexto);
            }
        });
    }
}
