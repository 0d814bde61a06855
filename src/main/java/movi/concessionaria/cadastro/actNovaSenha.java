/*
 * Sets a new password from a reset link. The PARAMETROS extra holds text that contains novasenha/
 * followed by two values separated by &. The first value is the login and the second is kept in
 * temp1. The first onResume splits these values and opens the keyboard after 300 ms. The button or
 * the keyboard's Done action validates the field and calls ResetarSenhaConfirmacao on a worker
 * thread.
 */
package movi.concessionaria.cadastro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import concessionaria.R;

import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.classes.ExtendedActivity;

public class actNovaSenha extends ExtendedActivity {

    // region [Variaveis]
    private Aplicacao app;
    private EditText edtSenha;
    private View progress;
    /**
     * login and temp1 are filled on the first onResume, before the user can submit.
     */
    private String parametros, login, temp1;
    /**
     * Makes the parsing and the delayed keyboard in onResume run only on the first resume.
     */
    private boolean criandoTela = true;
    // endregion

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_nova_senha);

        app = new Aplicacao(this, Geral.TModuloApp.Concessionaria);

        Bundle bundle = getIntent().getExtras();
        // A missing PARAMETROS key yields an empty string.
        parametros = bundle.getString("PARAMETROS", "");

        edtSenha = findViewById(R.id.edtSenha);
        edtSenha.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                // Done takes the same path as the button but does not go through ValidClick.
                if (keyCode == EditorInfo.IME_ACTION_DONE) {
                    btnAtualizar_Clicked();
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Progress
        progress = findViewById(R.id.layProgressOverlay);
        progress.setVisibility(View.GONE);

        // Skips past the marker, since 10 is the length of novasenha/. For example,
        // ".../novasenha/user&xyz" becomes "user&xyz".
        parametros = this.parametros.substring(this.parametros.indexOf("novasenha/") + 10);

        findViewById(R.id.btnAtualizar).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!app.ValidClick("btnAtualizar"))
                {
                    return;
                }

                btnAtualizar_Clicked();
            }
        });
    }

    /**
     * Refuses an empty password by marking the field and focusing it. Otherwise it hides the
     * keyboard, shows the overlay and sends login, the new password and temp1.
     */
    private void btnAtualizar_Clicked()
    {
        if (Utils.StringEmpty(edtSenha.getText().toString()))
        {
            edtSenha.setError("Preencha uma senha");
            edtSenha.requestFocus();
            return;
        }

        // Esconde o teclado
        app.ut.HideSoftKeyBoard();

        progress.setVisibility(View.VISIBLE);
        final Handler handler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable()
        {
            @Override
            public void run() {

                // Executa a ação
                final boolean operacaook = app.ResetarSenhaConfirmacao(login, edtSenha.getText().toString(), temp1);

                // Atualiza na UI
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Once the activity is finishing, the views are left untouched.
                        if (app.ut.IsFinishing())
                        {
                            return;
                        }

                        progress.setVisibility(View.GONE);

                        if (operacaook)
                        {
                            // The toast is shown right after finish; it is not tied to this
                            // activity's window.
                            finish();
                            app.ut.MensagemToast("Senha alterada com sucesso!",true);
                        }
                        else{
                            app.ut.MensagemAviso(app.getMensagemErro());
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (criandoTela)
        {
            criandoTela = false;

            final Handler handler = new Handler(Looper.getMainLooper());
            // Waits 300 ms off the main thread before opening the keyboard, which gives the screen
            // time to settle.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    SystemClock.sleep(300);
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (app.ut.IsFinishing())
                            {
                                return;
                            }
                            app.ut.ShowKeyboardFromView(edtSenha);
                        }
                    });
                }
            }).start();

            String[] splParams = parametros.split("&");

            // With fewer than two &-separated parts the screen closes; any parts beyond the second
            // are ignored.
            if (splParams.length < 2)
            {
                finish();
                return;
            }

            login = splParams[0];
            temp1 = splParams[1];

        }
    }
}
