/*
 * Asks for a CPF in a popup, validates it, then synchronises the client on a background thread and
 * redoes the login. The constructor inflates and wires the view, Show creates the popup and
 * RemoverTela dismisses it, so Show must run before anything closes the screen. Continuar and the
 * keyboard's Done action both lead to GravarCPF; the back key and Cancelar both lead to
 * RemoverTela. OnConfirma, when set, is told about a successful sync before the popup closes.
 */
package movi.componentes.telas;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import componentes.R;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.PopupFadeSpeed;
import movi.componentes.classes.StatusBarColorStack;
import movi.componentes.inicializacao;
import movi.componentes.mascaras.Mascara;
import movi.componentes.objetos.ExtendedPopupWindow;

public class AtivarCadastro {

    public Constantes.OnBtnOk OnConfirma;
    public View content;
    private Aplicacao app;
    private View progress;
    private EditText edtCPF;
    private ExtendedPopupWindow popupWindow;
    /**
     * Written by the worker thread and read in the main-thread callback posted after it, carrying
     * the sync result between them.
     */
    private boolean operacaook;

    public AtivarCadastro(Aplicacao app) {

        this.app = app;

        // Shared by the root view and the CPF field, so back closes the popup whichever one has
        // focus; only the key release acts.
        View.OnKeyListener onKeyListener = new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        RemoverTela();
                        return true;
                    }
                }
                return false;
            }
        };

        //	1. Inflate Layout
        LayoutInflater inflater = ((Activity) this.app.ctx).getLayoutInflater();
        content = inflater.inflate(R.layout.lay_ativar_cadastro, null);

        //	6. hook up popup gestures
        content.setFocusableInTouchMode(true);
        content.requestFocus();
        content.setOnKeyListener(onKeyListener);

        TextView lblDescricao = content.findViewById(R.id.lblDescricao);
        lblDescricao.setText(Html.fromHtml("Utilizaremos o CPF para buscar sua <b>movimentação, veículos e as melhores ofertas.</b>"));

        edtCPF = content.findViewById(R.id.edtCPF);
        edtCPF.setOnKeyListener(onKeyListener);
        // Input is formatted with the ###.###.###-## pattern as it is typed; the text read later
        // includes whatever the mask has added.
        edtCPF.addTextChangedListener(Mascara.create("###.###.###-##", edtCPF, false));

        edtCPF.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;

                // Only the Done action is handled and consumed; other editor actions return false
                // and keep their default behaviour.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    app.ut.HideSoftKeyBoard();
                    ret = true;
                    GravarCPF();
                }
                return ret;
            }
        });

        //Progress bar
        progress = content.findViewById(R.id.layProgressOverlay);
        progress.setVisibility(View.GONE);

        View btnCancelar = content.findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!app.ValidClick("btncancelar"))
                    return;

                RemoverTela();
            }
        });


        View btnContinuar = content.findViewById(R.id.btnContinuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!app.ValidClick("btncontinuar"))
                    return;

                GravarCPF();

            }
        });
    }

    private void GravarCPF() {

        // Empty input, or input that fails CPFValido, puts an error on the field and returns
        // before the overlay shows or any thread starts.
        if (Utils.StringEmpty(edtCPF.getText().toString())) {
            edtCPF.setError("Preencha seu CPF");
            edtCPF.requestFocus();
            return;
        }

        if (!app.ut.CPFValido(edtCPF.getText().toString())) {
            edtCPF.setError("CPF não é válido");
            edtCPF.requestFocus();
            return;
        }

        progress.setVisibility(View.VISIBLE);
        // Reset before the thread starts so a result from an earlier attempt cannot be read as
        // success.
        operacaook = false;

        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {

            @Override
            public void run() {

                // The sync receives the field text as CPF_CNPJ and PESSOA_JURIDICA fixed at "0".
                ArrayList<Geral.TParametro> lista = new ArrayList<Geral.TParametro>();

                Geral.TParametro tParametro = new Geral.TParametro();
                tParametro.Nome = "CPF_CNPJ";
                tParametro.Valor = edtCPF.getText().toString();
                lista.add(tParametro);

                Geral.TParametro tParametro2 = new Geral.TParametro();
                tParametro2.Nome = "PESSOA_JURIDICA";
                tParametro2.Valor = "0";
                lista.add(tParametro2);

                ERPDataTable dt = new ERPDataTable(app.ctx, app.Modulo);

                operacaook = app.SincronizaClienteDMS(dt, app.Configuracoes.IdEmpresaGrupo, (long) app.Configuracoes.IdClienteDMS, lista.toArray(new Geral.TParametro[0]), false);

                // After a successful sync the session is closed, the stored login cleared and a
                // login run with empty arguments. All of this happens on the worker thread before
                // any UI update.
                if (operacaook) {
                    app.FecharSessao(false);
                    app.LimpaLogin();
                    app.EfetuaLogin("", "", "");
                }

                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        // UI work is posted to the main looper and skipped if the activity is
                        // finishing, leaving the overlay as it is.
                        if (app.ut.IsFinishing())
                            return;

                        progress.setVisibility(View.GONE);

                        if (!operacaook) {
                            app.ut.MensagemAviso(app.getMensagemErro());
                        } else {

                            // On success the caller is notified, then the popup closes and the
                            // confirmation shows. On failure the popup stays open with the overlay
                            // hidden so the CPF can be corrected.
                            if (OnConfirma != null)
                                OnConfirma.onSelected(null, null);

                            RemoverTela();

                            app.ut.MensagemConfirmacao("Dados atualizados com sucesso!");
                        }

                    }
                });
            }
        }).start();
    }

    public void Show() {

        // Handed to the popup as its callback; when invoked it opens the soft keyboard on the CPF
        // field.
        Constantes.OnBtnOk act = new Constantes.OnBtnOk() {

            @Override
            public void onSelected(Object object, String tag) {

                app.ut.ShowKeyboardFromView(edtCPF);

            }
        };

        inicializacao app = ((inicializacao) this.app.ctx.getApplicationContext());
        popupWindow = new ExtendedPopupWindow(this.app.ctx, this.app.ut, content, StatusBarColorStack.WhiteTitle, app.getStatusColor(), false, PopupFadeSpeed.Fade200, "AtivarCadastro", act);
    }

    public void RemoverTela() {
        // The keyboard is hidden from the CPF field before dismissing so it does not stay open
        // over the screen underneath.
        app.ut.HideKeyboardFromView(edtCPF);
        popupWindow.Dismiss();
    }
}
