/*
 * Overlay screen that loads a customer record through the DMS sync call, shows name, mobile phone
 * and e-mail for editing, and sends the edits back through the same call. The constructor inflates
 * and wires the view, then starts the load on a worker thread. Show adds it to a parent layout
 * with a fade-in, and RemoverTela fades it out and removes it from that parent. Worker threads
 * fill dtBusca and operacaook, and a Handler on the main looper applies each result to the views.
 */
package movi.componentes.cliente;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import componentes.R;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.mascaras.Mascara;
import movi.componentes.objetos.PanelTopo;

public class AtualizaCadastroCliente {
    /**
     * Result of the latest sync call; it is written on a worker thread and read in the main-thread
     * post that follows it.
     */
    private boolean operacaook = false;
    private boolean animando = true;
    private Aplicacao app;
    private View content;
    private int idEmpresaGrupo;
    private long cliente;
    private View progress;
    private View lblClienteCadastrado;
    private EditText edtTelefone;
    private EditText edtEmail;
    private TextView lblNomeCliente;
    private View slEmail;
    /**
     * Customer table filled by the initial load and passed again on update. Its first row's
     * ID_USUARIO decides whether e-mail may change.
     */
    private ERPDataTable dtBusca;
    /**
     * Set by the caller before an update can succeed; it is called directly on success.
     */
    public Constantes.DataUpdatedListener listener;
    /**
     * Set by Show, and used by RemoverTela to detach the overlay.
     */
    private RelativeLayout rlParent;

    public AtualizaCadastroCliente(Aplicacao aplicacao, int idGrupo, long cliente, boolean isConfirmarDados) {
        app = aplicacao;
        idEmpresaGrupo = idGrupo;
        this.cliente = cliente;

        // Inflated without a parent, so Show supplies the layout params. The view starts fully
        // transparent so that Show can fade it in.
        content = ((Activity) app.ctx).getLayoutInflater().inflate(R.layout.lay_atualiza_cadastro_cliente, null);
        content.setAlpha(0.f);
        // The focused root gets the back key. Each edit text installs the same handler because key
        // events go to whichever view has focus.
        content.setFocusableInTouchMode(true);
        content.requestFocus();
        content.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on key up and consuming the event closes the overlay once per back
                // press, and the activity does not handle it.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==
                        KeyEvent.ACTION_UP) {
                    RemoverTela();
                    return true;
                }
                return false;
            }
        } );

        PanelTopo panelTopo = new PanelTopo(content, "Atualizar Cadastro", app);
        panelTopo.closeListener = new Constantes.OnBtnCancel() {
            @Override
            public void onSelected(Object sender, String acao) {
                RemoverTela();
            }
        };

        Button btnAtualizar = content.findViewById(R.id.btnAtualizar);
        // Confirm mode changes only the title and button text; the save flow is identical.
        if (isConfirmarDados) {
            panelTopo.lblTitulo.setText("Confirmar Dados");
            btnAtualizar.setText("Enviar");
        }

        progress = content.findViewById(R.id.layProgressOverlay);
        progress.setVisibility(View.GONE);

        lblClienteCadastrado = content.findViewById(R.id.lblClienteCadastrado);
        lblClienteCadastrado.setVisibility(View.GONE);

        edtTelefone = content.findViewById(R.id.edtTelefone);
        //Seta a máscara de telefone
        edtTelefone.addTextChangedListener(Mascara.create("(##) #####-####", edtTelefone, false));
        edtTelefone.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==
                        KeyEvent.ACTION_UP) {
                    RemoverTela();
                    return true;
                }
                return false;
            }
        });

        lblNomeCliente = content.findViewById(R.id.lblNomeCliente);

        TextView lblCodigo = content.findViewById(R.id.lblCodigoCliente);
        // Shows the customer code passed to the constructor, before any data is loaded.
        lblCodigo.setText("Código DMS: " + this.cliente);

        edtEmail = content.findViewById(R.id.edtEmail);
        edtEmail.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    RemoverTela();
                    return true;
                }
                return false;
            }
        });

        slEmail = content.findViewById(R.id.slEmail);
        slEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("slemail")) return;

                // Tapping the e-mail row focuses the field and opens the keyboard.
                app.ut.ShowKeyboardFromView(edtEmail);
            }
        });

        View slCancelEmail = content.findViewById(R.id.slCancelEmail);
        slCancelEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("cancelemail")) return;
                // Clearing a field also reopens the keyboard on it so the user can type at once.
                edtEmail.setText("");
                app.ut.ShowKeyboardFromView(edtEmail);
            }
        });

        View slCancelTelefone = content.findViewById(R.id.slCancelTelefone);
        slCancelTelefone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("canceltelefone")) return;
                edtTelefone.setText("");
                app.ut.ShowKeyboardFromView(edtTelefone);
            }
        });

        btnAtualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("atualizar")) return;

                // Validation order: the logged-in user needs a positive DMS code, then the phone
                // must be non-empty, then it must be complete.
                if (app.Configuracoes.CodigoDMS <= 0) {
                    app.ut.MensagemAviso("Usuário não possui correspondência no DMS.");
                    return;
                }
                if (Utils.StringEmpty(edtTelefone.getText().toString())) {
                    edtTelefone.setError("Informe o celular");
                    edtTelefone.requestFocus();
                    return;
                }
                // The mask "(##) #####-####" produces exactly 15 characters when filled, so a
                // shorter text is an incomplete number.
                if (edtTelefone.getText().toString().length() < 15) {
                    edtTelefone.setError("Informe um telefone válido");
                    edtTelefone.requestFocus();
                    return;
                }

                // The overlay stays visible until the worker posts back, covering the form during
                // the sync.
                progress.setVisibility(View.VISIBLE);

                // Reset before the worker starts so an earlier success cannot carry into this
                // result.
                operacaook = false;

                final Handler handler = new Handler(Looper.getMainLooper());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The edit texts are read on the worker thread. A non-empty e-mail is
                        // lowercased before sending.
                        String email = edtEmail.getText().toString();
                        if (!Utils.StringEmpty(email))
                            email = email.toLowerCase();

                        ArrayList<Geral.TParametro> parametros = new ArrayList<Geral.TParametro>();

                        //Atualiza o e-mail somente se o cliente não tem um login ativo
                        if (dtBusca.get(0).IsNull("ID_USUARIO")) {
                            Geral.TParametro parametro = new Geral.TParametro();
                            parametro.Nome = "E_MAIL";
                            parametro.Valor = email;
                            parametros.add(parametro);
                        }

                        // The phone is always sent with its mask characters. E-mail is added only
                        // when ID_USUARIO is null, so a customer with an app login keeps their
                        // address.
                        Geral.TParametro parametro = new Geral.TParametro();
                        parametro.Nome = "TEL_CELULAR";
                        parametro.Valor = edtTelefone.getText().toString();
                        parametros.add(parametro);

                        // This is the same sync call the load uses with null parameters; here the
                        // edited fields go as an array, and the table is passed again.
                        operacaook = app.SincronizaClienteDMS(dtBusca, idEmpresaGrupo, cliente, parametros.toArray(new Geral.TParametro[0]), false);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // When IsFinishing reports true, no views are touched and the
                                // overlay is left as is.
                                if (app.ut.IsFinishing()) return;

                                progress.setVisibility(View.GONE);

                                // On failure the overlay stays open with the user's edits so they
                                // can retry; on success the listener runs, a toast shows and the
                                // overlay fades out.
                                if (!operacaook) {
                                    app.ut.MensagemAviso(app.getMensagemErro());
                                } else {
                                    listener.onUpdated();

                                    app.ut.MensagemToast("Dados atualizados.", true);
                                    RemoverTela();
                                }
                            }
                        });
                    }
                }).start();
            }
        });
        content.findViewById(R.id.btnCancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("cancelar")) return;
                RemoverTela();
            }
        });

        BuscaDadosCliente();
    }

    /**
     * Loads the customer by calling the sync with no parameters on a worker thread, then fills the
     * fields on the main thread. On a failed call or an empty table it warns and closes the
     * overlay.
     */
    private void BuscaDadosCliente() {
        progress.setVisibility(View.VISIBLE);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh table is created on every load, so dtBusca holds data only after this
                // worker has run the sync.
                dtBusca = new ERPDataTable(app.ctx, app.Modulo);
                operacaook = app.SincronizaClienteDMS(dtBusca, idEmpresaGrupo, cliente, null, false);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (app.ut.IsFinishing()) return;

                        progress.setVisibility(View.GONE);

                        if (!operacaook) {
                            app.ut.MensagemAviso(app.getMensagemErro());
                            RemoverTela();
                        } else {
                            // Closing on an empty result is what keeps the row 0 reads below and
                            // in the update flow within range.
                            if (dtBusca.Count() == 0) {
                                app.ut.MensagemAviso("Nenhum cliente encontrado.");
                                RemoverTela();
                                return;
                            }
                            // Fills name, phone and e-mail from the first row, which is the only
                            // row the screen uses.
                            lblNomeCliente.setText(dtBusca.get(0).AsString("NOME"));
                            edtTelefone.setText(dtBusca.get(0).AsString("TEL_CELULAR"));
                            edtEmail.setText(dtBusca.get(0).AsString("E_MAIL"));

                            //Se o login estiver ativo no App, não pode atualizar os dados
                            if (!dtBusca.get(0).IsNull("ID_USUARIO")) {
                                // With an active app login, the e-mail row is hidden and the
                                // already-registered label is shown.
                                slEmail.setVisibility(View.GONE);
                                lblClienteCadastrado.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        }).start();
    }
    private void RemoverTela() {
        app.ut.HideSoftKeyBoard();
        // Removal waits for the 100 ms fade, and then the listener detaches the view from the
        // parent saved by Show.
        content.animate().alpha(0.f).setDuration(100).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rlParent.removeView(content);
            }
        });
    }
    /**
     * Adds the overlay full-size over the parent and fades it in over 100 ms. The parent is kept
     * for later removal.
     */
    public void Show(RelativeLayout parent) {
        rlParent = parent;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        rlParent.addView(content, layoutParams);
        content.animate().alpha(1.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animando = false;
            }
        });
    }
}
