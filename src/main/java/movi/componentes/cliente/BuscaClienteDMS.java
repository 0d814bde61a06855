/*
 * Shows a full-screen overlay that asks for a CPF or CNPJ, validates it, looks up the client on a
 * background thread and passes the chosen client's ID to listener. The constructor inflates the
 * layout and wires the back key, close, clear, search and keyboard actions. Show attaches the view
 * to a parent and fades it in, and RemoverTela fades it out and detaches it, so Show must run
 * before any path that closes the screen. TipoBusca sets the title, field label, input mask, the
 * person types searched and the not-found message. A search either shows a warning or asks the
 * user to confirm the first result's name before calling listener.
 */
package movi.componentes.cliente;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Utils;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.mascaras.Mascara;
import movi.componentes.objetos.PanelTopo;
import movi.componentes.telas.TelaPergunta;

public class BuscaClienteDMS {

    private RelativeLayout rlParent;
    private View content, progress;
    private EditText edtCPF;
    private TextView lblNomeCliente;

    /**
     * Called with the first result's CLIENTE value and an empty string when the user confirms; it
     * is called without a null check, so it must be assigned before a result can be confirmed.
     */
    public Constantes.DataSelectedListener listener;

    private Aplicacao app;

    /**
     * operacaook is written by the search thread and read by the runnable posted back to the main
     * thread; animando is cleared when the fade-in of Show ends.
     */
    private boolean animando = true, operacaook;

    /**
     * Replaced on each search by the worker thread, then read by the posted UI runnable and again
     * later by the confirmation listener.
     */
    private ERPDataTable dtBusca;

    /**
     * Compared against "CONDUTOR", "CPF" and "CPFCNPJ"; any other value gets the "Busca Cliente"
     * title, the "CPF" label, no mask and only the "F" type.
     */
    private String TipoBusca;

    public BuscaClienteDMS(Aplicacao app, String TipoBusca) {
        this.app = app;
        this.TipoBusca = TipoBusca;

        // infla container do painel
        content = ((Activity) app.ctx).getLayoutInflater().inflate(R.layout.lay_busca_cliente_dms, null);
        // Starts invisible so that Show can fade it in from alpha 0.
        content.setAlpha(0);

        // evento para eventos do BACK
        content.setFocusableInTouchMode(true);
        // The view must be focusable and focused to receive key events, otherwise its back-key
        // listener never runs.
        content.requestFocus();
        content.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ){
                if( keyCode == KeyEvent.KEYCODE_BACK){
                    // Only the key-up of BACK closes the screen and consumes the event; the
                    // key-down returns false and passes through, so one press closes once.
                    if (event.getAction() == KeyEvent.ACTION_UP ){
                        RemoverTela();
                        return true;
                    }
                }
                return false;
            }
        });

        String titulo = TipoBusca.equals("CONDUTOR") ? "Adicionar Condutor" : "Busca Cliente";
        String CPFLabel = TipoBusca.equals("CPFCNPJ") ? "CPF/CNPJ" : "CPF";

        ((TextView) content.findViewById(R.id.lblColuna)).setText(CPFLabel);

        // adiciona painel de Titulo
        PanelTopo pnlTopo = new PanelTopo(content, titulo, this.app);
        pnlTopo.closeListener = new Constantes.OnBtnCancel() {
            @Override
            public void onSelected(Object sender, String value) {
                RemoverTela();
            }
        };

        edtCPF = (EditText) content.findViewById(R.id.edtCPF);

        if(TipoBusca.equals("CONDUTOR") || TipoBusca.equals("CPF")) {
            // Only "CONDUTOR" and "CPF" get the CPF mask; "CPFCNPJ" input stays unmasked. The mask
            // is stripped again before the query in BuscaDados.
            edtCPF.addTextChangedListener(Mascara.create("###.###.###-##", edtCPF, false));
        }
        edtCPF.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action hides the keyboard and searches; other actions return false
                // so the default editor handling still applies.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    app.ut.HideKeyboardFromView(v);
                    handled = true;
                    ExecutaBusca();
                }
                return handled;
            }
        });

        // evento para eventos do BACK
        edtCPF.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ){
                if( keyCode == KeyEvent.KEYCODE_BACK){
                    if (event.getAction() == KeyEvent.ACTION_UP ){
                        RemoverTela();
                        return true;
                    }
                }
                return false;
            }
        });

        // Progress overlay stays hidden until BuscaDados shows it for the duration of a search.
        progress = content.findViewById(R.id.layProgressOverlay);
        progress.setVisibility(View.GONE);

        lblNomeCliente = (TextView) content.findViewById(R.id.lblNomeCliente);

        // area do cpf mostra o teclado
        content.findViewById(R.id.slCPF).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Each click goes through app.ValidClick with its own key and is ignored when that
                // returns false.
                if(!app.ValidClick("slemail")) return;
                app.ut.ShowKeyboardFromView(edtCPF);

            }
        });

        // botao para limpar cpf
        content.findViewById(R.id.slCancelCPF).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if(!app.ValidClick("cancelcpf")) return;
                edtCPF.setText("");
                app.ut.ShowKeyboardFromView(edtCPF);
            }
        });

        // botao para executar a busca
        content.findViewById(R.id.btnBuscar).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if(!app.ValidClick("btnbuscar")) return;
                ExecutaBusca();
            }
        });

        // botao para fechar a tela
        content.findViewById(R.id.btnCancelar).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if(!app.ValidClick("btncancelar")) return;
                RemoverTela();
            }
        });

        // A worker thread sleeps 250 ms and then posts to the main thread to show the keyboard,
        // which gives the caller time to attach the view with Show first; the IsFinishing check
        // skips this if the activity is closing.
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(250);
                handler.post( new Runnable(){
                    @Override
                    public void run(){
                        if(app.ut.IsFinishing()) return;
                        app.ut.ShowKeyboardFromView(edtCPF);
                    }
                } );
            }
        };
        new Thread(r).start();
    }

    private void BuscaDados(){
        // Progress is shown on the calling main thread before the worker starts, and it is hidden
        // only in the posted result runnable.
        progress.setVisibility(View.VISIBLE);
        final Handler handler = new Handler(Looper.getMainLooper());

        final Runnable r = new Runnable() {
            @Override
            public void run() {

                String[] tipos = new  String[] { "F" };
                // "F" alone is searched by default; "CPFCNPJ" widens the search to both "F" and
                // "J".
                if(TipoBusca.equals("CPFCNPJ")) tipos = new  String[] { "F", "J" };

                dtBusca = new ERPDataTable(app.ctx, app.Modulo);

                // The field text is read on the worker thread with its mask removed, and the
                // success flag is kept in operacaook for the UI runnable.
                operacaook = app.BuscaCadastroCliente(dtBusca, app.ut.RemoveMascara(edtCPF.getText().toString()), 0, tipos);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the activity is finishing the result is dropped and the progress
                        // overlay is left as it is.
                        if (app.ut.IsFinishing()) return;
                        progress.setVisibility(View.GONE);

                        if(!operacaook)
                            app.ut.MensagemAviso(app.getMensagemErro());
                        else {
                            // With no rows a warning is shown; "CONDUTOR" gets a message telling
                            // the user to have the driver register and try again.
                            if(dtBusca.Count() == 0){
                                String aviso = "Nenhum cliente encontrado.";
                                if(TipoBusca.equals("CONDUTOR"))
                                    aviso = "CPF não localizado no sistema.\n\nSolicite ao condutor o cadastro no aplicativo, e tente novamente.";
                                app.ut.MensagemAviso(aviso);
                            }
                            else if(dtBusca.Count() >= 1){
                                // When there are several rows only the first is used: its NOME is
                                // shown for confirmation, and its CLIENTE is sent on OK.
                                TelaPergunta telaPergunta = new TelaPergunta(app,
                                        dtBusca.get(0).AsString("NOME"),
                                        "Resultado da Busca");
                                telaPergunta.btnOklistener = new Constantes.OnBtnOk() {
                                    @Override
                                    public void onSelected(Object sender, String value) {
                                        listener.onSelected(dtBusca.get(0).AsInteger("CLIENTE"), "");
                                        RemoverTela();
                                    }
                                };
                                telaPergunta.Show();
                            }
                        }
                    }
                });
            }
        };
        new Thread(r).start();
    }

    private void ExecutaBusca(){
        String CPFLabel = TipoBusca.equals("CPFCNPJ") ? "CPF/CNPJ" : "CPF";
        // Validation runs on the masked text. An empty field or a value that is neither a valid
        // CPF nor a valid CNPJ sets an error on the field, refocuses it and stops before any
        // search. A CNPJ therefore passes even in CPF mode.
        if(Utils.StringEmpty(edtCPF.getText().toString())) {
            edtCPF.setError("Preencha o " + CPFLabel);
            edtCPF.requestFocus(); return;
        }
        if(!app.ut.CPFValido(edtCPF.getText().toString()) && !app.ut.CNPJValido(edtCPF.getText().toString())){
            edtCPF.setError(CPFLabel + " não é válido");
            edtCPF.requestFocus(); return;
        }

        BuscaDados();
    }

    private void RemoverTela(){
        // Hides the keyboard, fades the view out over 100 ms and removes it from rlParent only
        // when the animation ends; rlParent comes from Show.
        app.ut.HideSoftKeyBoard();
        content.animate()
                .alpha(0.0f)
                .setDuration(100)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        rlParent.removeView(content);
                    }
                });
    }

    public void Show(RelativeLayout rlParent){
        // Stores the parent for RemoverTela, adds the view to fill it, then fades it in over 100
        // ms and clears animando when the fade ends.
        this.rlParent = rlParent;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.rlParent.addView(content, lp);
        content.animate()
                .alpha(1.0f)
                .setDuration(100)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animando = false;
                    }
                });
    }
}
