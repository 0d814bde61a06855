/*
 * Shows a confirmation popup with a question and a title, "Confirmação" by default. The
 * constructor builds the view and wires confirm, cancel, background tap and back key; Show hides
 * the soft keyboard and opens the view in an ExtendedPopupWindow. Confirm calls btnOklistener and
 * then dismisses, while every cancel path calls btnCancellistener when it is set and then
 * dismisses.
 */
package movi.componentes.telas;

import android.app.Activity;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.classes.PopupFadeSpeed;
import movi.componentes.classes.StatusBarColorStack;
import movi.componentes.inicializacao;
import movi.componentes.objetos.ExtendedPopupWindow;

public class TelaPergunta {
    private Aplicacao app;
    private ExtendedPopupWindow popupWindow;
    private View content;
    /**
     * Called on confirm without a null check, so it must be assigned before the user can confirm.
     */
    public Constantes.OnBtnOk btnOklistener;
    /**
     * Optional; called on cancel, back key or background tap only when not null.
     */
    public Constantes.OnBtnCancel btnCancellistener;

    public TelaPergunta(Aplicacao app, String pergunta) {
        this(app, pergunta, "Confirmação");
    }

    public TelaPergunta(Aplicacao app, String pergunta, String titulo) {
        this.app = app;

        content = ((Activity)app.ctx).getLayoutInflater().inflate(R.layout.lay_tela_pergunta_02,null, false);
        content.setFocusableInTouchMode(true);
        content.requestFocus();
        content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    Cancelar();
                    return true;
                }
                return false;
            }
        });

        ((TextView)content.findViewById(R.id.layTelaPergunta02Mensagem)).setText(pergunta);
        ((TextView)content.findViewById(R.id.lblTitulo)).setText(titulo);

        this.app.ut.ToqueFeedback();
        Button btnConfirmar = (Button)content.findViewById(R.id.btnConfirmar);

        // When the theme's action button background string is white, the confirm button switches
        // to the black drawable, and if the text color string is black the text turns white to
        // stay readable; background #FFFFFF with text #000000 gives a black button with white
        // text.
        if(app.ctx.getResources().getString(R.string.botao_acao_background_colorS).equals("#FFFFFF")) {
            btnConfirmar.setBackgroundResource(R.drawable.botao_acao_black);

            if (app.ctx.getResources().getString(R.string.botao_acao_text_colorS).equals("#000000")) {
                btnConfirmar.setTextColor(Color.parseColor("#FFFFFF"));
            }
        }

        content.findViewById(R.id.btnConfirmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("btnok"))
                    return;
                // The listener runs before the popup is dismissed.
                btnOklistener.onSelected("", "");
                RemoverTela();
            }
        });

        content.findViewById(R.id.layTelaPergunta02RlCancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("cancelar"))
                    return;
                Cancelar();
            }
        });

        // Tapping the background counts as cancel.
        content.findViewById(R.id.slFundo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("cancelar"))
                    return;
                Cancelar();
            }
        });
    }

    private void Cancelar() {
        if (btnCancellistener != null) {
            btnCancellistener.onSelected("", "");
        }
        RemoverTela();
    }

    /**
     * Requires Show to have run first, since popupWindow is created there.
     */
    private void RemoverTela() {
        popupWindow.Dismiss();
    }

    public void Show() {
        this.app.ut.HideSoftKeyBoard();
        inicializacao appInicializacao = (inicializacao) app.ctx.getApplicationContext();


        popupWindow = new ExtendedPopupWindow(this.app.ctx, app.ut, content, StatusBarColorStack.WhiteTitle, appInicializacao.getStatusColor(), false, PopupFadeSpeed.Fade200, "TelaPergunta", null);
    }
}
