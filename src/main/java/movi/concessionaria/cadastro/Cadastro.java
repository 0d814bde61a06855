/*
 * Builds a sign-in and sign-up panel that is laid over a RelativeLayout and switches between the
 * two modes on the same set of fields. The constructor inflates the layout, wires the masks and
 * click handlers, and picks the starting mode through AtualizaTela. Show then fades the panel in.
 * btnOkClick validates the fields in order and runs the account calls on a worker thread. Each
 * outcome is posted back to the main thread through updateBarHandler, which finishes the Activity
 * on success or shows the error. The worker and the posted runnable share operacaoOK, so each
 * operation must set it before its post.
 */
package movi.concessionaria.cadastro;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import concessionaria.R;

import java.util.Date;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Utils;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.mascaras.Mascara;

public class Cadastro {

    /**
     * The two modes of the panel; ConfigTela keeps the current one and decides which branch of
     * btnOkClick runs.
     */
    private enum TipoTela {
        CADASTRAR,
        LOGAR
    }

    /**
     * Category sent with a new account; a value of zero or less makes the sign-up mode close the
     * panel instead of opening.
     */
    private int IdCategoria = 0;
    private Aplicacao app = null;
    private RelativeLayout gridParent = null;
    /**
     * Result of the current background operation, written on the worker thread and read by the
     * runnable it posts to the main thread.
     */
    private boolean operacaoOK;
    /**
     * Recreated on the main looper before each background operation so the posted result can touch
     * views.
     */
    private Handler updateBarHandler;
    private TextView lblSenha;
    private TextView lblTitulo;
    private TextView lblConta;
    private TextView lblCamposOpcionais;
    private LinearLayout pnlCadastro;
    private Button lnBotao;
    private TipoTela ConfigTela;
    private View progress;
    private EditText edtNome;
    private EditText edtEmail;
    private EditText edtTelefone;
    private EditText edtCPF;
    private EditText edtDataNascimento;
    private EditText edtSenha;
    public View content;

    /**
     * Called with two empty strings when sign-up is asked for without a category; it is still null
     * while the constructor runs, so only a later mode switch can reach it.
     */
    public Constantes.OnBtnOk categoriaListener;
    /**
     * Set once by RemoverTela so repeated calls do not remove the view or hide the keyboard twice.
     */
    private boolean removido = false;

    public Cadastro(Aplicacao provider, boolean mostrarLogin, int IdCategoria, RelativeLayout grid) {
        app = provider;
        this.IdCategoria = IdCategoria;
        gridParent = grid;

        // app.ctx must be an Activity, because the inflater comes from it and the success paths
        // later call finish on it.
        LayoutInflater inflater = ((Activity) app.ctx).getLayoutInflater();
        content = inflater.inflate(R.layout.lay_cadastro, null);

        // Starts invisible; Show animates alpha to 1.
        content.setAlpha(0F);
        content.setFocusableInTouchMode(true);
        content.requestFocus();

        // Only when a status bar height is reported, the top bar grows by it and is padded down by
        // it. For example, if 50dp converts to 150 px and the status bar is 72 px, the bar is 222
        // px tall with 72 px top padding.
        int statusBarHeight = app.ut.getStatusBarHeight();
        if (statusBarHeight > 0) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, app.ut.UnitDPtoInt(50) + statusBarHeight);
            RelativeLayout layAppbar = content.findViewById(R.id.layCadastrollSuperior);
            layAppbar.setLayoutParams(lp);
            layAppbar.setPadding(0, statusBarHeight, 0, 0);
            layAppbar.setGravity(Gravity.CENTER_VERTICAL);
        }

        lblTitulo = content.findViewById(R.id.layCadastrolblTitulo);
        lblCamposOpcionais = content.findViewById(R.id.lblCamposOpcionais);
        progress = content.findViewById(R.id.layProgressOverlay);
        progress.setVisibility(View.GONE);
        edtEmail = content.findViewById(R.id.edtEmail);
        edtSenha = content.findViewById(R.id.edtSenha);
        // The keyboard's Done action on the password field hides the keyboard and submits, just
        // like the button.
        edtSenha.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    app.ut.HideKeyboardFromView(edtSenha);
                    btnOkClick();
                    handled = true;
                }
                return handled;
            }
        });
        edtCPF = content.findViewById(R.id.edtCPF);
        // Masks format input as it is typed; a complete phone mask yields 15 characters, which
        // btnOkClick relies on.
        edtCPF.addTextChangedListener(Mascara.create("###.###.###-##", edtCPF, false));
        edtTelefone = content.findViewById(R.id.edtTelefone);
        edtTelefone.addTextChangedListener(Mascara.create("(##) #####-####", edtTelefone, false));
        edtDataNascimento = content.findViewById(R.id.edtDataNascimento);
        edtDataNascimento.addTextChangedListener(Mascara.create("##/##/####", edtDataNascimento, false));

        lblConta = content.findViewById(R.id.lblConta);
        lblConta.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!app.ValidClick("lblconta"))
                    return;
                lblContaClick(view);
            }
        });
        lblSenha = content.findViewById(R.id.lblSenha);
        lblSenha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!app.ValidClick("lblsenha"))
                    return;
                lblSenhaClick(view);
            }
        });
        pnlCadastro = content.findViewById(R.id.pnlCadastro);
        edtNome = content.findViewById(R.id.edtNome);
        lnBotao = content.findViewById(R.id.layCadastrolnBotao);
        lnBotao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnOkClick();
            }
        });

        // Hides the text cursor on the e-mail, name and password fields for one device
        // manufacturer on API level Q only.
        if (Build.MANUFACTURER.toLowerCase().contains("xiaomi") && (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)){
            edtEmail.setCursorVisible(false);
            edtNome.setCursorVisible(false);
            edtSenha.setCursorVisible(false);
        }

        if (mostrarLogin) {
            AtualizaTela(TipoTela.LOGAR);
        } else {
            AtualizaTela(TipoTela.CADASTRAR);
        }
    }

    /**
     * Sets every label, hint and panel visibility for the chosen mode; the password-reset label is
     * hidden first and shown again only for sign-in.
     */
    private void AtualizaTela(TipoTela tela){
        lblSenha.setVisibility(View.GONE);

        if (tela == TipoTela.LOGAR){
            lblConta.setText("Não possui conta?\nClique aqui para cadastrar-se.");
            pnlCadastro.setVisibility(View.GONE);
            lblTitulo.setText("Conecte-se");
            lnBotao.setText("Entrar");
            lblSenha.setVisibility(View.VISIBLE);
            lblCamposOpcionais.setVisibility(View.GONE);
            edtSenha.setHint("Informe sua senha");

            // Waits 200 ms on a helper thread, then focuses the e-mail field and shows the
            // keyboard on the main thread, unless the screen is finishing.
            final Handler handler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                public void run() {
                    SystemClock.sleep(200);
                    handler.post(new Runnable() {
                        public void run() {
                            if (app.ut.IsFinishing())
                                return;
                            app.ut.ShowKeyboardFromView(edtEmail);
                        }
                    });
                }
            }
            ).start();
        }
        if (tela == TipoTela.CADASTRAR){
            // Returns before ConfigTela is assigned, so the previous mode, or null during
            // construction, stays in effect.
            if (IdCategoria <= 0){
                RemoverTela();
                if (categoriaListener != null)
                    categoriaListener.onSelected("","");
                return;
            }
            lblCamposOpcionais.setVisibility(View.VISIBLE);
            edtSenha.setHint("Crie uma senha");
            lblConta.setText("Já possui uma conta?\nClique aqui para realizar login.");
            pnlCadastro.setVisibility(View.VISIBLE);
            lblTitulo.setText("Cadastre-se");
            lnBotao.setText("Cadastrar");

            // Same delayed keyboard display as sign-in, but on the name field.
            final Handler handler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                public void run() {
                    SystemClock.sleep(200);
                    handler.post(new Runnable() {
                        public void run() {
                            if (app.ut.IsFinishing())
                                return;
                            app.ut.ShowKeyboardFromView(edtNome);
                        }
                    });
                }
            }
            ).start();
        }
        ConfigTela = tela;
    }

    /**
     * Checks the e-mail first, then requests a password reset in the background and reports the
     * outcome as a message.
     */
    public void lblSenhaClick(View v){

        if (!app.ut.EmailValido(edtEmail.getText().toString())){
            edtEmail.setError("Endereço de e-mail não é válido");
            edtEmail.requestFocus();
            return;
        }

        // Reset before the worker starts so that a stale true from an earlier operation cannot
        // show the success message.
        operacaoOK = false;
        updateBarHandler = new Handler(Looper.getMainLooper());
        progress.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            public void run() {
                // Sends the e-mail lower-cased and trimmed.
                operacaoOK = app.ResetarSenha(edtEmail.getText().toString().toLowerCase().trim());
                updateBarHandler.post(new Runnable() {
                    public void run() {
                        if (app.ut.IsFinishing())
                            return;
                        progress.setVisibility(View.GONE);
                        if (operacaoOK)
                            app.ut.MensagemAviso("Enviamos e-mail com instruções para recuperar o acesso ao sistema.");
                        else
                            app.ut.MensagemAviso(app.getMensagemErro());
                    }
                }
                );
            }
        }
        ).start();
    }

    /**
     * Toggles between the two modes; when ConfigTela is still null, nothing happens.
     */
    public void lblContaClick(View v){

        if (ConfigTela == TipoTela.LOGAR){
            AtualizaTela(TipoTela.CADASTRAR);
        }else if (ConfigTela == TipoTela.CADASTRAR) {
            AtualizaTela(TipoTela.LOGAR);
        }
    }

    /**
     * Shared by the button and the password field's Done action, both throttled under the same
     * click key.
     */
    private void btnOkClick(){
        if (!app.ValidClick("lnbotao"))
            return;

        if (ConfigTela == TipoTela.CADASTRAR){
            // Checks run in order, and the first failure marks its field, focuses it and stops.
            // Name, phone, CPF and birth date are checked only in sign-up mode.
            if (Utils.StringEmpty(edtNome.getText().toString())){
                edtNome.setError("Preencha seu nome");
                edtNome.requestFocus();
                return;
            }
            // A full name needs an inner space after trimming: "Ana" fails, while "Ana Souza"
            // passes.
            if (!edtNome.getText().toString().trim().contains(" ")) {
                edtNome.setError("Preencha seu nome completo");
                edtNome.requestFocus();
                return;
            }
            // Optional fields are checked only when filled in.
            if (! Utils.StringEmpty(edtTelefone.getText().toString())) {
                // "(11) 98765-4321" has 15 characters and passes, while an eight-digit number such
                // as "(11) 8765-4321" has 14 and is rejected.
                if (edtTelefone.getText().toString().length() < 15) {
                    edtTelefone.setError("Informe um telefone válido");
                    edtTelefone.requestFocus();
                    return;
                }
            }
            if (! Utils.StringEmpty(edtCPF.getText().toString())) {
                if (! app.ut.CPFValido(edtCPF.getText().toString())) {
                    edtCPF.setError("CPF não é válido");
                    edtCPF.requestFocus();
                    return;
                }
            }
            if (! Utils.StringEmpty(edtDataNascimento.getText().toString())) {
                // The date must parse as dd/MM/yyyy, and the resulting age in years must be
                // between 10 and 200 inclusive.
                Date dtNascimento = app.ut.StringToDate(edtDataNascimento.getText().toString(), "dd/MM/yyyy");
                if (dtNascimento == null){
                    edtDataNascimento.setError("Informe uma data válida");
                    edtDataNascimento.requestFocus();
                    return;
                }
                int idade = app.ut.AnosEntreDatas(dtNascimento, app.ut.DataAtual());
                if (idade<10 || idade>200)
                {
                    edtDataNascimento.setError("Informe uma data válida");
                    edtDataNascimento.requestFocus();
                    return;
                }
            }
        }

        // The e-mail and password checks apply to both modes; only the password message differs.
        if (Utils.StringEmpty(edtEmail.getText().toString())){
            edtEmail.setError("Informe seu endereço de e-mail");
            edtEmail.requestFocus();
            return;
        }
        if (!app.ut.EmailValido(edtEmail.getText().toString())){
            edtEmail.setError("Endereço de e-mail não é válido");
            edtEmail.requestFocus();
            return;
        }
        if ((ConfigTela == TipoTela.CADASTRAR) && Utils.StringEmpty(edtSenha.getText().toString())){
            edtSenha.setError("Preencha uma senha");
            edtSenha.requestFocus();
            return;
        }
        if ((ConfigTela == TipoTela.LOGAR) && Utils.StringEmpty(edtSenha.getText().toString())){
            edtSenha.setError("Preencha sua senha");
            edtSenha.requestFocus();
            return;
        }

        // Cleared before either worker starts; updateBarHandler is replaced here on the main
        // thread.
        operacaoOK = false;
        updateBarHandler = new Handler(Looper.getMainLooper());
        app.ut.HideSoftKeyBoard();

        // Sign-up chain, where each step runs only if the previous one succeeded. It creates the
        // account, then logs in with empty arguments, then looks up the companies marked visible
        // to clients.
        if (ConfigTela == TipoTela.CADASTRAR){
            progress.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                public void run() {
                    app.LimpaDefault();
                    // The name is trimmed and upper-cased, the e-mail is trimmed and lower-cased,
                    // and the password is sent as typed. Sign-in, by contrast, passes it through
                    // CriptografaSenha.
                    operacaoOK = app.IncluiUsuarioConcessionaria(app.configApp.DominioIdEmpresaGrupo, edtNome.getText().toString().trim().toUpperCase(),
                            edtEmail.getText().toString().trim().toLowerCase(), edtSenha.getText().toString(), IdCategoria,
                            edtCPF.getText().toString(),
                            app.ut.StringToDate(edtDataNascimento.getText().toString(), "dd/MM/yyyy"), edtTelefone.getText().toString());
                    if (operacaoOK){
                        operacaoOK = app.EfetuaLogin("","","");
                        if (operacaoOK){
                            SQLiteDatabase db = DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase();
                            DBLocalOperacoes ocoLocal = new DBLocalOperacoes(db);
                            ERPDataTable dt = ocoLocal.BuscaDados(app.ctx, "select * from GER_EMPRESA where VISIVEL_CLIENTE = 1");
                            // Only when exactly one company is visible does it become the
                            // preferred store. After that the session is closed and the user logs
                            // in again, and the result of that last login does not change
                            // operacaoOK. With zero or several companies the step is skipped and
                            // operacaoOK stays true.
                            if (dt.Count()== 1){
                                operacaoOK = app.AtualizaLojaPreferencia(dt.get(0).AsInteger("ID_ARQUIVO"));
                                if (operacaoOK){
                                    app.FecharSessao(true);
                                    app.LimpaLogin();
                                    app.EfetuaLogin("","","");
                                }
                            }
                        }
                    }
                    updateBarHandler.post(new Runnable() {
                        public void run() {
                            if (app.ut.IsFinishing())
                                return;
                            progress.setVisibility(View.GONE);
                            // Success closes the whole Activity rather than just removing this
                            // panel.
                            if (operacaoOK)
                                ((Activity)app.ctx).finish();
                            else{
                                String mensagem = app.getMensagemErro();
                                app.ut.MensagemAviso(mensagem);
                                // An error message containing "já cadastrado" switches the panel
                                // to sign-in mode so the user can log in with the existing
                                // account.
                                if (mensagem.contains("já cadastrado"))
                                    AtualizaTela(TipoTela.LOGAR);
                            }
                        }
                    }
                    );
                }
            }
            ).start();
        }

        if (ConfigTela == TipoTela.LOGAR){
            progress.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                public void run() {
                    // Waits two seconds on the worker thread before the login call, while the
                    // progress overlay is already visible.
                    SystemClock.sleep(2000);
                    app.LimpaDefault();
                    // The e-mail is lower-cased and trimmed, and the password is passed through
                    // CriptografaSenha.
                    operacaoOK = app.EfetuaLogin(edtEmail.getText().toString().toLowerCase().trim(),
                            app.ut.CriptografaSenha(edtSenha.getText().toString()), "");
                    updateBarHandler.post(new Runnable() {
                        public void run() {
                            if (app.ut.IsFinishing())
                                return;
                            progress.setVisibility(View.GONE);
                            if (operacaoOK)
                                ((Activity)app.ctx).finish();
                            else{
                                String mensagem = app.getMensagemErro();
                                app.ut.MensagemAviso(mensagem);
                            }
                        }
                    }
                    );
                }
            }
            ).start();
        }
    }

    /**
     * The fade to full opacity over 200 ms is started before the view is added at full width and
     * height to the parent layout.
     */
    public void Show(){
        content.animate().alpha(1).setDuration(200);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        gridParent.addView(content, lp);
    }

    /**
     * Idempotent through removido; hides the keyboard before taking the panel off the parent.
     */
    private void RemoverTela(){
        if (removido)
            return;
        removido = true;
        app.ut.HideSoftKeyBoard();
        gridParent.removeView(content);
    }
}
