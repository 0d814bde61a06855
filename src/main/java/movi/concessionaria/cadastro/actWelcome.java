/*
 * Shows the welcome screen where the user picks sign-up or login, asks them to accept terms on an
 * overlay, and then opens the matching flow. onCreate builds the Aplicacao and starts its server
 * handshake on a background thread. It then wires the overlay and buttons and calls MontaTelaNova,
 * whose two choice handlers set telaSelecionada and call SolicitaAceite to fade the terms overlay
 * in. Confirming reads telaSelecionada to open either category selection or the Cadastro form,
 * then hides the overlay. Cancelling or pressing back hides it and restores the white status bar.
 */
package movi.concessionaria.cadastro;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import concessionaria.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.classes.StatusBarColorStack;
import movi.componentes.inicializacao;

public class actWelcome extends ExtendedActivity {

    private Aplicacao app;
    private RelativeLayout gridParent;

    private View telaTermos;
    /**
     * Set by the two choice handlers in MontaTelaNova before the overlay opens. It stays 0 until a
     * choice is made, and in that case confirming opens nothing and only hides the overlay.
     */
    private int telaSelecionada = 0; //1 - Cadastro / 2 - Login

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.lay_welcome);
        setStatusBarColor(StatusBarColorStack.WhiteTitle);

        app = new Aplicacao(this, Geral.TModuloApp.Concessionaria);

        // Runs the handshake on its own thread so onCreate does not wait for it; nothing in this
        // class waits for or checks its result.
        new Thread(new Runnable() {
            @Override
            public void run() {

                app.ServerHandshake();

            }
        }).start();

        gridParent = (RelativeLayout) findViewById(R.id.gridParent);

        telaTermos = findViewById(R.id.telaTermos);
        telaTermos.setVisibility(View.GONE);
        // Focusable in touch mode so the requestFocus in SolicitaAceite can give it focus, which
        // is what lets this key listener receive the back key while the overlay is shown.
        telaTermos.setFocusableInTouchMode(true);
        telaTermos.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key release, so one back press hides the overlay once; returning
                // true stops the activity from also handling that back press.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                    EsconderAceite(true);
                    return true;
                }

                return false;
            }
        });


        int statusBarHeight = app.ut.getStatusBarHeight();
        // Only when a status bar height is known, the content gets top padding equal to it and the
        // top image gets a top margin of that height plus UnitDPtoInt(20). For example, a height
        // of 60 and a converted 40 give a margin of 100.
        if (statusBarHeight > 0) {

            LinearLayout layCadastroTelaNova = (LinearLayout) findViewById(R.id.layCadastroTelaNova);
            RelativeLayout.LayoutParams layCadastroTelaNovaParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layCadastroTelaNova.setLayoutParams(layCadastroTelaNovaParams);
            layCadastroTelaNova.setPadding(0, statusBarHeight, 0, 0);
            layCadastroTelaNova.setGravity(Gravity.CENTER_VERTICAL);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(app.ut.UnitDPtoInt(90), app.ut.UnitDPtoInt(90));
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.setMargins(0, statusBarHeight + app.ut.UnitDPtoInt(20), 0, 0);

            ImageView imgTop = (ImageView) findViewById(R.id.imgTop);
            imgTop.setLayoutParams(params);

        }

        RelativeLayout rlFundo = findViewById(componentes.R.id.rlFundo);

        TextView lblPolitica = findViewById(R.id.lblPolitica);
        lblPolitica.setPaintFlags(lblPolitica.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        findViewById(R.id.btnConfirmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every click handler here first passes its own key to app.ValidClick and does
                // nothing when that returns false.
                if (!app.ValidClick("confirmar")) return;

                // Choice 1 goes straight to category selection. Choice 2 first shows Cadastro with
                // true and 0, and only its categoriaListener callback then opens category
                // selection.
                if (telaSelecionada == 1) {
                    AbreSelecaoCategoria();
                }
                
                if (telaSelecionada == 2) {

                    Cadastro cad = new Cadastro(app, true, 0, gridParent);
                    cad.categoriaListener = new Constantes.OnBtnOk() {
                        @Override
                        public void onSelected(Object obj, String flags) {
                            AbreSelecaoCategoria();
                        }
                    };
                    cad.Show();

                }

                // Hides the overlay 300 ms later on the main thread through the handler, passing
                // false so the status bar color set by SolicitaAceite is kept.
                final Handler handler = new Handler(actWelcome.this.getMainLooper());
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        SystemClock.sleep(300);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // Skips touching views if the screen is already finishing when the
                                // delay ends.
                                if (app.ut.IsFinishing()) return;

                                EsconderAceite(false);
                            }

                        });
                    }
                }).start();
            }
        });

        findViewById(R.id.llPolitica).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!app.ValidClick("lblpolitica")) return;

                app.ut.OpenUrl("https://empresa.example/privacy.html");
            }
        });

        findViewById(R.id.btnCancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!app.ValidClick("cancelar")) return;

                EsconderAceite(true);
            }
        });

        MontaTelaNova();

    }

    /**
     * Shows category selection; the chosen id arrives as a long and is cast to int for a new
     * Cadastro in its false mode.
     */
    private void AbreSelecaoCategoria() {

        SelecaoCategoria selec = new SelecaoCategoria(app, gridParent);
        selec.listener = new Constantes.DataSelectedListener() {
            @Override
            public void onSelected(long data, String flags) {

                Cadastro cad = new Cadastro(app, false, (int) data, gridParent);
                cad.Show();
            }
        };
        selec.Show();

    }

    /**
     * Starts fully transparent before becoming visible so the 250 ms fade runs from 0 to 1.
     * requestFocus routes the back key to the overlay's key listener.
     */
    private void SolicitaAceite() {

        telaTermos.setAlpha(0);
        telaTermos.setVisibility(View.VISIBLE);
        telaTermos.requestFocus();
        telaTermos.animate().alpha(1f).setDuration(250);

        Utils.AlteraCorStatusDefault(actWelcome.this, actWelcome.this.getWindow());

    }

    /**
     * Fades the overlay out over 250 ms, then sets it GONE after a matching 250 ms sleep on a
     * background thread posted to the main looper, so the invisible overlay stops taking touches.
     * Only a reset (cancel or back) restores the white status bar; confirming passes false and
     * leaves the default color.
     */
    private void EsconderAceite(boolean bResetaSelecao) {

        if (bResetaSelecao) {
            Utils.AlteraCorStatusWhite(actWelcome.this, actWelcome.this.getWindow());
        }

        telaTermos.animate().alpha(0f).setDuration(250);

        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {

                SystemClock.sleep(250);

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (app.ut.IsFinishing()) return;

                        telaTermos.setVisibility(View.GONE);
                    }
                });
            }
        }).start();


    }

    private void MontaTelaNova() {

        // SAUDACAO needs at least one comma: the part before it becomes the title and the next
        // part the subtitle, e.g. "Hello,Welcome" gives "Hello" and "Welcome". Without a comma,
        // saudacao[1] throws.
        String[] saudacao = app.ctx.getString(componentes.R.string.SAUDACAO).split(",");
        
        TextView lblTitulo = (TextView) findViewById(R.id.layWelcomelblTitulo);
        lblTitulo.setText(saudacao[0]);

        TextView lblSubTitulo = (TextView) findViewById(R.id.lblSubTitulo);
        lblSubTitulo.setText(saudacao[1]);

        LinearLayout layoutTexto = (LinearLayout) findViewById(R.id.layoutTexto);
        // Slides the text block down by the title's current height plus 30 over two seconds.
        layoutTexto.animate().translationY(lblTitulo.getHeight() + 30).setDuration(2000);

        findViewById(R.id.layWelcomerlCadastro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!app.ValidClick("rlcadastro")) return;

                telaSelecionada = 1;
                SolicitaAceite();
            }
        });

        findViewById(R.id.layWelcomerlLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!app.ValidClick("rllogin")) return;

                telaSelecionada = 2;
                SolicitaAceite();
            }
        });
    }

    @Override
    protected void onDestroy() {

        // Before the base cleanup, closes every popup through the application object and sets the
        // shared status color back to the default theme, undoing the white title color set in
        // onCreate.
        inicializacao componentes = (inicializacao) app.ctx.getApplicationContext();
        componentes.DismissAllPopups();
        componentes.setStatusColor(StatusBarColorStack.DefaultTheme);

        super.onDestroy();
    }

}
