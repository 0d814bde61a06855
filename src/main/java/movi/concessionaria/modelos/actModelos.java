/*
 * Lists new-vehicle models for one brand: a background thread loads them into dtModelos, and
 * adpModelos shows them in a RecyclerView. onCreate wires the views and calls BuscaModelos. If the
 * load succeeds, its posted main-thread callback calls AtualizaFiltro. Each change to edtSearch
 * reruns AtualizaFiltro, which rebuilds dtModelosFiltro from dtModelos, gives it to the adapter,
 * and updates the title count and the empty-state view.
 */
package movi.concessionaria.modelos;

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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;

import concessionaria.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.classes.PreLoadingLinearLayoutManager;
import movi.componentes.objetos.PanelTopo;

public class actModelos extends ExtendedActivity {

    private PanelTopo pnlTopo;

    private adpModelos adpMod;
    private Aplicacao app;
    /**
     * Brand passed to the stock query, read from the "MARCA" extra with "GM" as the fallback when
     * that key is absent.
     */
    private String marca;

    private RecyclerView mRecyclerView;

    private PreLoadingLinearLayoutManager layoutManager;

    private LinearLayout llCancel;

    private View laySearch;

    private ERPDataTable dtModelos;
    private ERPDataTable dtModelosFiltro;

    private ShimmerFrameLayout shimmer;
    /**
     * Written by the worker thread in BuscaModelos and read in the main-thread callback it posts,
     * to choose between the error message and showing the list.
     */
    private boolean OperacaoOk;

    private View semRegistros;

    private Handler updateBarHandler;

    private EditText edtSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lay_modelos);

        app = new Aplicacao(this, Geral.TModuloApp.Concessionaria);

        pnlTopo = new PanelTopo(this, "", app);
        pnlTopo.closeListener = new Constantes.OnBtnCancel() {
            @Override
            public void onSelected(Object sender, String key) {
                finish();
            }
        };

        // Shows a count of 0 until loading finishes; pnlTopo must already exist because
        // AtualizaQtd writes to its title label.
        AtualizaQtd(0);

        Bundle bd = getIntent().getExtras();
        marca = bd.getString("MARCA", "GM");

        shimmer = findViewById(R.id.shimmer);

        semRegistros = findViewById(R.id.semRegistros);
        semRegistros.setVisibility(View.GONE);

        laySearch = findViewById(componentes.R.id.laySearch);
        laySearch.setVisibility(View.GONE);

        edtSearch = findViewById(R.id.edtSearch);
        edtSearch.addTextChangedListener(searchWatcher);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    app.ut.HideKeyboardFromView(v);
                    return true;
                }
                return false;
            }
        });

        llCancel = findViewById(R.id.llCancel);
        llCancel.setVisibility(View.GONE);
        llCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!app.ValidClick("llcancel"))
                                                return;

                                            // Clearing the text fires searchWatcher, which hides
                                            // llCancel and reruns AtualizaFiltro with no terms, so
                                            // the full list comes back.
                                            edtSearch.setText("");
                                            app.ut.HideKeyboardFromView(edtSearch);
                                        }
                                    }
        );

        mRecyclerView = findViewById(R.id.recyclerListaModelos);

        mRecyclerView.setHasFixedSize(true);

        layoutManager = new PreLoadingLinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        layoutManager.setPages(5);

        BuscaModelos();
    }

    /**
     * Writes "<label> (<qtd>)" to the top panel title: with 12 rows shown it reads "Motos Novas
     * (12)" when TipoConcessionaria equals "M", otherwise "Veículos Novos (12)".
     */
    private void AtualizaQtd(int qtd) {

        String desc = "Veículos Novos";

        if (app.ut.IsEqual(app.Configuracoes.TipoConcessionaria, "M"))
            desc = "Motos Novas";

        pnlTopo.lblTitulo.setText(desc + " (" + qtd + ")");
    }

    private void BuscaModelos() {
        // The shimmer stays visible and the list hidden until the posted callback swaps them back,
        // whether or not the load succeeded.
        shimmer.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);

        OperacaoOk = false;

        updateBarHandler = new Handler(Looper.getMainLooper());

        Runnable background = new Runnable() {
            public void run() {

                dtModelos = new ERPDataTable(app.ctx, app.Modulo);
                OperacaoOk = app.BuscaEstoqueModelo(dtModelos, false, true, app.Configuracoes.IdEmpresaPreferencia, marca);
                // dtModelosFiltro stays null when the query fails, so every later AtualizaFiltro
                // call returns at once.
                if (OperacaoOk)
                    dtModelosFiltro = dtModelos.Clone();

                updateBarHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Skips all view updates if the activity is finishing by the time the
                        // worker is done.
                        if (app.ut.IsFinishing())
                            return;

                        shimmer.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);

                        if (!OperacaoOk)
                            app.ut.MensagemAviso(app.getMensagemErro());
                        else {
                            laySearch.setVisibility(View.VISIBLE);
                            AtualizaFiltro(true);
                        }

                    }
                });
            }
        };

        Thread thread = new Thread(background);
        thread.start();
    }

    /**
     * A row is kept only when the joined MODELO and DES_MODELO text contains every search term.
     * The terms come from the search text after lowercasing, RemoveAcentos2 and a split on single
     * spaces. For "onix plus", MODELO "ONIX" with DES_MODELO "Onix Plus LT" gives "onixonix plus
     * lt"; Found is 2, which equals the 2 terms, so the row is kept. An empty search keeps every
     * row.
     */
    private void AtualizaFiltro(boolean scrollTop) {
        if (dtModelosFiltro == null)
            return;

        // Emptied first so rows from the previous filter don't linger; the same row objects from
        // dtModelos are added back, not copies.
        dtModelosFiltro.Clear();

        boolean bAplicaFiltro = false;
        String[] NomeParaBuscar = new String[0];

        if (!Utils.StringEmpty(edtSearch.getText().toString())) {

            bAplicaFiltro = true;

            String nome = edtSearch.getText().toString().toLowerCase();
            nome = app.ut.RemoveAcentos2(nome);

            NomeParaBuscar = nome.trim().split(" ");
        }

        for (ERPDataTable.ERPDataRow row : dtModelos.Rows) {

            boolean AddItem = true;

            if (bAplicaFiltro) {

                AddItem = true;
                // The two fields are joined without a separator, so a term can also match text
                // that spans the end of MODELO and the start of DES_MODELO.
                String Item = row.AsString("MODELO") + row.AsString("DES_MODELO");
                Item = app.ut.RemoveAcentos2(Item.toLowerCase());

                int Found = 0;
                // Two spaces in a row yield an empty term, which every string contains, so it
                // still counts as found.
                for (String s : NomeParaBuscar) {
                    if (Item.contains(s.trim()))
                        Found++;
                }

                if (Found != NomeParaBuscar.length)
                    AddItem = false;
            }

            if (AddItem) {
                dtModelosFiltro.Rows.add(row);
            }
        }

        // The adapter is created on the first call; after that, only its table reference is
        // swapped and a full refresh is requested.
        if (adpMod == null) {
            adpMod = new adpModelos(Glide.with(app.ctx), dtModelosFiltro, app);
            mRecyclerView.setAdapter(adpMod);
        } else {
            adpMod.dataTable = dtModelosFiltro;
            adpMod.notifyDataSetChanged();
        }

        if (scrollTop && dtModelosFiltro.Count() > 0)
            layoutManager.scrollToPosition(0);

        AtualizaQtd(dtModelosFiltro.Count());

        if (dtModelosFiltro.Count() > 0)
            semRegistros.setVisibility(View.GONE);
        else
            semRegistros.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.ut.HideSoftKeyBoard();

    }

    /**
     * Reruns the filter on every keystroke and shows llCancel only while the field has text.
     */
    private final TextWatcher searchWatcher =
            new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (s.length() > 0)
                        llCancel.setVisibility(View.VISIBLE);
                    else
                        llCancel.setVisibility(View.GONE);

                    AtualizaFiltro(true);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
}
