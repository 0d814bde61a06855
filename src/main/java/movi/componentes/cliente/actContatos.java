/*
 * Shows a list of contacts fetched through app.BuscaContatos, narrows it by the words typed in the
 * search box, and offers a parameter panel with the EMP_REV value and an "Apenas Meus Contatos"
 * option. BuscaDados runs the fetch on a worker thread and then posts back to the main thread,
 * which hands the new table to AtualizaFiltro. AtualizaFiltro refills dtFiltro from dt by the
 * search terms, and AplicaRefresh binds dtFiltro to the adapter and updates the empty-list view
 * and the title. The fields dt, dtFiltro, adapter and buscando are shared across these steps, and
 * buscando keeps a second fetch from starting while one is in progress.
 */
package movi.componentes.cliente;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;

import componentes.R;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes.OnBtnCancel;
import movi.componentes.Constantes.OnBtnOk;
import movi.componentes.Geral.TBuscaContatosResultado;
import movi.componentes.Geral.TDicFuncao;
import movi.componentes.Geral.TModuloApp;
import movi.componentes.Geral.TParametroTela;
import movi.componentes.Geral.TParametroTelaTipo;
import movi.componentes.Utils;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.bdutils.ERPDataTable.ERPDataRow;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.objetos.PanelTopo;
import movi.componentes.telas.ParametrosTela;

public class actContatos extends ExtendedActivity {
    private Aplicacao app;
    private PanelTopo pnlTopo;
    private View progress, semRegistros;
    private RecyclerView listView;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayoutManager layoutManager;
    private TBuscaContatosResultado resultado;
    private EditText edtSearch;
    private LinearLayout llCancel;
    /**
     * dt holds the full result of the latest fetch. dtFiltro is cloned from it once and then
     * cleared and refilled on each filter pass with the same row objects taken from dt.
     */
    private ERPDataTable dt, dtFiltro;
    private adpContatos adapter;
    private ParametrosTela parametros;
    /**
     * Set to true when a fetch starts and set back to false on the main thread when it ends, so
     * refresh requests from the swipe gesture, the top button or the parameter panel do not start
     * overlapping fetches.
     */
    private boolean buscando = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.lay_contatos);

        // The extras must be present and TIPO_MODULO must be a valid TModuloApp ordinal, or the
        // values() lookup throws. adpContatos sends app.Modulo.ordinal() under the same key to the
        // screen it opens, so the module value passes from screen to screen.
        int TIPO_MODULO = getIntent().getExtras().getInt("TIPO_MODULO");
        app = new Aplicacao(this, TModuloApp.values()[TIPO_MODULO]);

        pnlTopo = new PanelTopo(this, "Contatos", app);
        pnlTopo.closeListener = new OnBtnCancel() {
            @Override
            public void onSelected(Object sender, String texto) {
                finish();
            }
        };
        // The top panel's settings button is reused here as a reload button with an update icon.
        // The separate btnSettings view in the layout opens the parameters instead.
        pnlTopo.btnSettings.setVisibility(View.VISIBLE);
        pnlTopo.btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("btnsettings")) return;

                app.ut.ToqueFeedback();
                BuscaDados(true);
            }
        });
        pnlTopo.imgSettings.setImageResource(R.drawable.ic_update_2);

        progress = findViewById(R.id.layProgressOverlay);
        progress.setVisibility(View.GONE);

        semRegistros = findViewById(R.id.semRegistros);
        semRegistros.setVisibility(View.GONE);

        listView = (RecyclerView) findViewById(R.id.listView);
        listView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(app.ctx);
        listView.setLayoutManager(layoutManager);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                app.ut.ToqueFeedback();
                BuscaDados(true);
            }
        });


        edtSearch = (EditText) findViewById(R.id.edtSearch);
        edtSearch.addTextChangedListener(searchWatcher);
        // IME_ACTION_DONE only hides the keyboard, because searchWatcher already filters the list
        // on every keystroke.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    app.ut.HideKeyboardFromView(v);
                    handled = true;
                }
                return handled;
            }
        });

        llCancel = (LinearLayout) findViewById(R.id.llCancel);
        llCancel.setVisibility(View.GONE);
        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("llcancel")) return;
                edtSearch.setText("");
                app.ut.HideKeyboardFromView(edtSearch);
            }
        });

        // The order of the entries matters: BuscaDados reads index 0 as the EMP_REV value and
        // index 1 as the MEUS_CONTATOS checkbox.
        final ArrayList<TParametroTela> parametrosTela = new ArrayList<>();
        parametrosTela.add(new TParametroTela() {{
            Tipo = TParametroTelaTipo.EMP_REV;
        }});
        parametrosTela.add(new TParametroTela() {{
            Tipo = TParametroTelaTipo.CHECKBOX;
            Descricao = "Apenas Meus Contatos";
            NomeParametro = "MEUS_CONTATOS";
            ValorPadrao = true;
            Titulo = "Opções";
            Funcao = TDicFuncao.FuncaoVisualizaTodosAgendamentosOficina;
        }});

        parametros = new ParametrosTela(app, app, parametrosTela, "actContatos");
        parametros.OnAtualiza = new OnBtnOk() {
            @Override
            public void onSelected(Object obj, String data) {
                app.ut.ToqueFeedback();
                BuscaDados(true);
            }
        };

        RelativeLayout pnlGrid = (RelativeLayout) findViewById(R.id.gridParent);
        pnlGrid.addView(parametros.content, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        View btnSettings = findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("btnSettings")) return;
                parametros.Mostrar();
            }
        });

        // The first load scrolls to the top once the data arrives.
        BuscaDados(true);
    }

    /**
     * If a fetch is already running, the call returns at once and the request is dropped rather
     * than queued. posicionaPrimeiro is passed on to AtualizaFiltro and decides whether the list
     * scrolls back to the top.
     */
    private void BuscaDados(final boolean posicionaPrimeiro) {
        if (buscando) return;

        progress.setVisibility(View.VISIBLE);
        buscando = true;

        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A new table is built on each fetch. AtualizaFiltro then stores it in the field,
                // replacing the previous one.
                final ERPDataTable dt = new ERPDataTable(app.ctx, app.Modulo);
                ArrayList<TParametroTela> parametrosTela = parametros.getParametros();

                // Without the "my contacts" option (and with permission to see all), no seller filter is sent
                String MEUS_CONTATOS = "" + app.Configuracoes.CodigoDMS;
                // Checkbox unchecked with the permission granted gives an empty filter. Checkbox
                // checked, or no permission, keeps CodigoDMS, so a user without the permission
                // always gets only their own contacts.
                if (!((Boolean) parametrosTela.get(1).Valor || !app.PermissaoFuncao(TDicFuncao.FuncaoVisualizaTodosAgendamentosOficina, false))) {
                    MEUS_CONTATOS = "";
                }

                // resultado is a field written on this worker thread and read later by the
                // runnable posted to the main thread.
                resultado = app.BuscaContatos(parametrosTela.get(0).Valor.toString(), MEUS_CONTATOS);

                if (!resultado.Erro) {
                    // Only the first field group and the first data list of the result are loaded
                    // into the table.
                    app.ut.AlimentaDataTable(dt, resultado.Contatos.GrupoCampos[0], resultado.Contatos.ListaDados[0]);
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the activity is finishing, this returns before buscando is reset or
                        // any view is touched.
                        if (app.ut.IsFinishing()) return;

                        buscando = false;
                        swipeRefresh.setRefreshing(false);

                        // On error, the message is shown and the screen closes once it is
                        // confirmed.
                        if (resultado.Erro) {
                            OnBtnOk ok = new OnBtnOk() {
                                @Override
                                public void onSelected(Object sender, String texto) {
                                    finish();
                                }
                            };
                            app.ut.MensagemAviso(resultado.MensagemErro, ok);
                        } else {
                            AtualizaFiltro(dt, posicionaPrimeiro);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Each text change re-filters the current dt. Before the first fetch completes, dt is null and
     * AtualizaFiltro returns at once.
     */
    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                llCancel.setVisibility(View.VISIBLE);
            } else {
                llCancel.setVisibility(View.GONE);
            }

            AtualizaFiltro(dt, true);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * The worker thread only posts straight back to the main looper, so the filtering itself runs
     * on the main thread. posicionaInicio is passed through to AplicaRefresh.
     */
    private void AtualizaFiltro(ERPDataTable dt, final boolean posicionaInicio) {
        if (dt == null) return;

        this.dt = dt;

        if (dtFiltro == null) {
            // The clone is made only on the first call, and later calls reuse the same dtFiltro
            // object.
            dtFiltro = dt.Clone();
        }

        progress.setVisibility(View.VISIBLE);

        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        if (app.ut.IsFinishing()) return;

                        boolean filtrar;
                        int cont;
                        dtFiltro.Clear();
                        filtrar = false;
                        String[] filtros = new String[0];
                        // The search text is lowercased, has its accents removed by
                        // RemoveAcentos2, and is split on single spaces. For example, "João Silva"
                        // becomes the terms "joao" and "silva". Two consecutive spaces produce an
                        // empty term, which every row contains.
                        if (!Utils.StringEmpty(edtSearch.getText().toString())) {
                            String s = app.ut.RemoveAcentos2(edtSearch.getText().toString().toLowerCase());
                            filtros = s.trim().split(" ");
                            filtrar = true;
                        }

                        for (ERPDataRow r : actContatos.this.dt.Rows) {
                            boolean e = false;
                            if (filtrar) {
                                // The fields are joined with no separator, so a term can match
                                // text that spans the end of one field and the start of the next.
                                String pesquisar = r.AsString("NOME_USUARIO_ENCAMINHADO") + r.AsString("DESCRICAO") + r.AsString("CODIGO_DMS") + r.AsString("DES_PROVIDENCIA_TIPO") + r.AsString("NOME_CLIENTE") + r.AsString("ORIGEM_STR") + r.AsString("NOME_EMPRESA");
                                pesquisar = app.ut.RemoveAcentos2(pesquisar.toLowerCase());

                                cont = 0;
                                for (String filtro : filtros) {
                                    if (pesquisar.contains(filtro.trim())) {
                                        cont++;
                                    }
                                }

                                // A row is kept only when every term was found in it. For example,
                                // with the terms "joao" and "silva", a row containing only "joao"
                                // gets cont 1 against a length of 2 and is dropped.
                                e = (cont == filtros.length);
                            } else {
                                e = true;
                            }

                            if (e) {
                                dtFiltro.Rows.add(r);
                            }
                        }

                        AplicaRefresh(posicionaInicio);
                    }
                });
            }
        }).start();
    }

    /**
     * The first call creates the adapter. Later calls reassign dtFiltro, which is the same object,
     * and notify the adapter so it rebinds the refilled rows.
     */
    private void AplicaRefresh(boolean posicionaInicio) {

        if (adapter == null) {
            adapter = new adpContatos(dtFiltro, app, Glide.with(app.ctx));
            listView.setAdapter(adapter);
        } else {
            adapter.dt = dtFiltro;
            adapter.notifyDataSetChanged();
        }

        if (dtFiltro.Count() > 0) {
            semRegistros.setVisibility(View.GONE);
        } else {
            semRegistros.setVisibility(View.VISIBLE);
        }

        // The title shows the filtered count, not the total count.
        pnlTopo.lblTitulo.setText("Contatos (" + dtFiltro.Count() + ")");

        if (dtFiltro.Count() > 0 && posicionaInicio) {
            layoutManager.scrollToPosition(0);
        }

        // Hides the overlay that BuscaDados and AtualizaFiltro made visible.
        progress.setVisibility(View.GONE);
    }
}
