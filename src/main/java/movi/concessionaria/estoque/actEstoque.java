/*
 * Shows the dealer's vehicle stock as a scrolling list under a filter panel, and lets the user
 * mark vehicles in a local interest table. onCreate wires the views, builds the EstoqueFiltro
 * panel and calls BuscaEstoque. BuscaEstoque fetches the stock on a worker thread. Back on the
 * main thread it computes price, mileage and year ranges for the panel and calls AtualizaFiltro.
 * That method sorts the full table, copies matching rows into dtEstoqueFiltro and hands off to
 * AplicaRefresh, which creates or updates the adapter. The flags primeiraVez, buscando and
 * criandoTela decide whether each of these steps runs.
 */
package movi.concessionaria.estoque;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.facebook.shimmer.ShimmerFrameLayout;

import concessionaria.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.classes.PreLoadingLinearLayoutManager;
import movi.componentes.classes.StatusBarColorStack;
import movi.componentes.objetos.ExtendedImageView;
import movi.componentes.veiculo.EstoqueFiltro;

public class actEstoque extends ExtendedActivity {
    /**
     * Shared by every step; it supplies the context, the module, the user settings, the remote
     * calls and the UI helpers in ut.
     */
    private Aplicacao app;
    /**
     * Stays true until AplicaRefresh first runs; it selects shimmer over the progress overlay in
     * BuscaEstoque and makes AplicaRefresh create the adapter.
     */
    private boolean primeiraVez = true;
    private SwipeRefreshLayout swipeRefresh;
    private View progress;
    private RecyclerView mRecyclerView;
    private PreLoadingLinearLayoutManager mLayoutManager;
    private adpEstoque adpEst;
    private EstoqueFiltro tela;
    /**
     * Lets onResume skip the resume that directly follows onCreate, because onCreate has already
     * started the first search.
     */
    private boolean criandoTela = true;
    private LinearLayout panelCancel;
    /**
     * Full result of the last successful search; AtualizaFiltro sorts it in place and reads it,
     * but never removes rows from it.
     */
    private ERPDataTable dtEstoqueBusca;
    /**
     * Rebuilt on every AtualizaFiltro call; it holds references to the rows of dtEstoqueBusca that
     * passed the current filter.
     */
    private ERPDataTable dtEstoqueFiltro;
    private ERPDataTable dtRevendas;
    /**
     * Written on the worker thread in BuscaEstoque and read only inside the runnable that thread
     * posts afterwards.
     */
    private boolean OperacaoOk;
    private LinearLayout rlSemRegistros;
    /**
     * Replaced, not updated, by each AtualizaInteresse call, so the adapter must be handed the new
     * reference each time.
     */
    private ERPDataTable dtInteresse;
    /**
     * Guards BuscaEstoque against a second concurrent search; it is cleared only when the result
     * reaches the main thread.
     */
    private boolean buscando = false;
    private LinearLayout pnlCancel;
    private RelativeLayout gridContent;
    private RequestManager glide;
    private ShimmerFrameLayout shimmer;
    private ExtendedImageView imgCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_estoque);
        setStatusBarColor(StatusBarColorStack.BlackTitle);
        app = new Aplicacao(this, Geral.TModuloApp.Concessionaria);
        glide = Glide.with(app.ctx);
        swipeRefresh = findViewById(R.id.swiperefresh);
        // The refresh gesture starts disabled; if it fires, BuscaEstoque's buscando guard drops it
        // while a search is already running.
        swipeRefresh.setEnabled(false);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                app.ut.ToqueFeedback();
                BuscaEstoque();
            }
        });
        panelCancel = findViewById(R.id.panelCancel);
        panelCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!app.ValidClick("voltar")) return;
                finish();
            }
        });
        // Visible only while the first search runs, so the user can leave the screen during
        // loading; the search result hides it again.
        panelCancel.setVisibility(View.VISIBLE);
        progress = findViewById(R.id.layProgressOverlay);
        progress.setVisibility(View.GONE);
        rlSemRegistros = findViewById(R.id.layEstoqueRlSemRegistros);
        rlSemRegistros.setVisibility(View.GONE);
        pnlCancel = findViewById(R.id.pnlCancel);
        pnlCancel.setVisibility(View.GONE);
        // Starting at alpha 0 lets the panel's show callback fade this overlay up to 0.4 from
        // fully clear.
        pnlCancel.setAlpha(0f);
        pnlCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!app.ValidClick("pnlCancel")) return;
                // Tapping the dim overlay toggles the filter panel, which closes it.
                tela.EscondeMostraFiltro();
            }
        });

        mRecyclerView = findViewById(R.id.recyclerListaEstoque);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new PreLoadingLinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mLayoutManager.setPages(5);

        shimmer = findViewById(R.id.shimmer);
        gridContent = findViewById(R.id.gridContent);
        imgCancel = findViewById(R.id.imgCancel);

        // The status bar height pushes the shimmer and the cancel icon below the bar. For example,
        // a 24px bar gives the icon a top margin of 24px plus 10dp.
        int heightStatusBar = app.ut.getStatusBarHeight();

        shimmer.setPadding(app.ut.UnitDPtoInt(10), heightStatusBar, app.ut.UnitDPtoInt(10), app.ut.UnitDPtoInt(50));

        LinearLayout.LayoutParams paramsCancel = (LinearLayout.LayoutParams)imgCancel.getLayoutParams();
        paramsCancel.setMargins(0, heightStatusBar + app.ut.UnitDPtoInt(10), app.ut.UnitDPtoInt(20), 0);

        SQLiteDatabase db = DataBase.getInstance(this, app.configApp.DominioLogin, app.Modulo).getWritableDatabase();
        DBLocalOperacoes operacoes = new DBLocalOperacoes(db);
        // Loads the companies with VISIVEL_CLIENTE = 1 from the local database into dtRevendas.
        dtRevendas = operacoes.BuscaDados(app.ctx, "select * from GER_EMPRESA where VISIVEL_CLIENTE = 1");

        tela = new EstoqueFiltro(app);
        tela.listener = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object objeto, String param) {
                // Filter confirmations are ignored while tela.atualizando is set; otherwise the
                // list is refiltered and scrolled to the top.
                if (tela.atualizando) return;
                AtualizaFiltro(true);
            }
        };
        tela.showListener = new Constantes.DataSelectedInteger() {
            @Override
            public void onSelected(int param, String param2) {
                // A value of 1 fades the overlay in. Any other value fades it out, hides it at the
                // end, and removes the end listener so later animate() calls on the same view do
                // not run it again.
                if (param == 1) {
                    pnlCancel.setVisibility(View.VISIBLE);
                    pnlCancel.animate().alpha(0.4f).setDuration(200);
                } else {
                    pnlCancel.animate().alpha(0.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            pnlCancel.animate().setListener(null);
                            pnlCancel.setVisibility(View.GONE);
                        }
                    });
                }
            }
        };

        // The recycler's top padding equals the measured height of the panel plus 10dp, so the
        // first card starts below the panel, which sits over the list in gridContent. A 180px
        // panel at density 2 gives 200px.
        tela.content.measure(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int margin = tela.content.getMeasuredHeight() + app.ut.UnitDPtoInt(10);

        mRecyclerView.setPadding(app.ut.UnitDPtoInt(10), margin, app.ut.UnitDPtoInt(10), app.ut.UnitDPtoInt(10));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        gridContent.addView(tela.content, params);

        // The empty-list message uses the same offset so it also appears below the panel.
        rlSemRegistros.setPadding(0, margin, 0, 0);

        BuscaEstoque();

    }

    /**
     * Shows the empty-state view when no row passed the filter and gives the filtered count to the
     * panel; it must run after dtEstoqueFiltro is rebuilt.
     */
    private void AtualizaQuantidade() {
        if (dtEstoqueFiltro.Count() > 0) {
            rlSemRegistros.setVisibility(View.GONE);
        } else {
            rlSemRegistros.setVisibility(View.VISIBLE);
        }

        tela.AtualizaQtdFiltrado(dtEstoqueFiltro.Count());
    }

    private void BuscaEstoque() {
        if (buscando) return;
        buscando = true;
        // The first load hides the whole grid behind the shimmer; later loads keep the list
        // visible under the progress overlay.
        if (primeiraVez) {
            shimmer.setVisibility(View.VISIBLE);
            gridContent.setVisibility(View.GONE);
        } else {
            progress.setVisibility(View.VISIBLE);
        }

        final Handler handler = new Handler(Looper.getMainLooper());
        (new Thread(new Runnable() {
            public void run() {
                final ERPDataTable dtBusca = new ERPDataTable(app.ctx, app.Modulo);
                // Fills dtBusca for the preferred company and brand; the worker touches no views
                // and passes the result back through the handler.
                OperacaoOk = app.BuscaEstoqueModelo(dtBusca, true, false, app.Configuracoes.IdEmpresaPreferencia, app.Configuracoes.Marca);
                handler.post(new Runnable() {
                    public void run() {
                        // If the activity is finishing, the posted result is dropped and no view
                        // is touched.
                        if (app.ut.IsFinishing()) return;
                        buscando = false;
                        dtEstoqueBusca = dtBusca;
                        swipeRefresh.setRefreshing(false);
                        panelCancel.setVisibility(View.GONE);

                        // On failure the error message is shown and the screen closes, so
                        // dtEstoqueBusca is never used in that case.
                        if (!OperacaoOk) {
                            app.ut.MensagemToast(app.getMensagemErro(), false);
                            finish();
                        } else {
                            double maiorPreco = 0;
                            long maiorKm = 0;
                            // menorAno starts at the current year plus 1, so any row with an
                            // earlier model year lowers it. An empty table leaves that start
                            // value, with price 0 and mileage 0.
                            int anoAtual = app.ut.YearOf(app.ut.DataAtual()) + 1;
                            int menorAno = anoAtual;
                            for (ERPDataTable.ERPDataRow row : dtEstoqueBusca.Rows) {
                                if (row.AsFloat("PRECO_VENDA") > maiorPreco) {
                                    maiorPreco = row.AsFloat("PRECO_VENDA");
                                }
                                if (row.AsLong("QUILOMETRAGEM") > maiorKm) {
                                    maiorKm = row.AsLong("QUILOMETRAGEM");
                                }
                                if (row.AsInteger("ANO_MODELO") < menorAno) {
                                    menorAno = row.AsInteger("ANO_MODELO");
                                }
                            }

                            // AtualizaInteresse must run before the next line reads
                            // dtInteresse.Count().
                            AtualizaInteresse();

                            tela.qtdFavorito = dtInteresse.Count();
                            tela.MaiorPreco = maiorPreco;
                            tela.MaiorKm = maiorKm;
                            tela.MenorAno = menorAno;
                            tela.Atualiza();

                            // Passing true scrolls the list to the first vehicle once the fresh
                            // data is shown.
                            AtualizaFiltro(true);
                        }
                    }
                });
            }
        })).start();
    }

    private void AtualizaFiltro(final boolean posicionaPrimeiro) {
        // Nothing happens until a search has succeeded; for example, an early filter confirmation
        // or the first onResume reload returns here.
        if (dtEstoqueBusca == null) return;

        // The worker thread only posts back, so the sorting and filtering below run on the main
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        (new Thread(new Runnable() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        if (app.ut.IsFinishing()) return;

                        // Clone then Clear gives an empty table with the same columns; matching
                        // rows are then added from dtEstoqueBusca as the same row objects.
                        dtEstoqueFiltro = dtEstoqueBusca.Clone();
                        dtEstoqueFiltro.Clear();

                        if (dtEstoqueBusca.Count() > 0) {

                            // The sort codes are: 0 for ORDENACAO ascending, 1 for price
                            // ascending, 2 for price descending, 3 for brand, model, version and
                            // mileage, 4 for model year descending, and 5 for mileage ascending.
                            // Any other code keeps the current order. The full table is sorted,
                            // and the filtered rows follow that order.
                            if (!Utils.StringEmpty(tela.parametros.Ordenacao)) {
                                if (tela.parametros.Ordenacao.equals("0")) {
                                    Geral.TColuna coluna = new Geral.TColuna();
                                    coluna.Nome = "ORDENACAO";
                                    coluna.OrdenacaoAscendente = true;
                                    dtEstoqueBusca.SortColumnName(new Geral.TColuna[]{coluna});
                                }
                                if (tela.parametros.Ordenacao.equals("1")) {
                                    Geral.TColuna coluna = new Geral.TColuna();
                                    coluna.Nome = "PRECO_VENDA";
                                    coluna.OrdenacaoAscendente = true;
                                    dtEstoqueBusca.SortColumnName(new Geral.TColuna[]{coluna});
                                }
                                if (tela.parametros.Ordenacao.equals("2")) {
                                    Geral.TColuna coluna = new Geral.TColuna();
                                    coluna.Nome = "PRECO_VENDA";
                                    coluna.OrdenacaoAscendente = false;
                                    dtEstoqueBusca.SortColumnName(new Geral.TColuna[]{coluna});
                                }
                                if (tela.parametros.Ordenacao.equals("3")) {
                                    Geral.TColuna coluna1 = new Geral.TColuna();
                                    coluna1.Nome = "NOME_MARCA";
                                    coluna1.OrdenacaoAscendente = true;
                                    Geral.TColuna coluna2 = new Geral.TColuna();
                                    coluna2.Nome = "DES_MODELO_2";
                                    coluna2.OrdenacaoAscendente = true;
                                    Geral.TColuna coluna3 = new Geral.TColuna();
                                    coluna3.Nome = "VERSAO";
                                    coluna3.OrdenacaoAscendente = true;
                                    Geral.TColuna coluna4 = new Geral.TColuna();
                                    coluna4.Nome = "QUILOMETRAGEM";
                                    coluna4.OrdenacaoAscendente = true;
                                    dtEstoqueBusca.SortColumnName(new Geral.TColuna[]{coluna1, coluna2, coluna3, coluna4});
                                }
                                if (tela.parametros.Ordenacao.equals("4")) {
                                    Geral.TColuna coluna = new Geral.TColuna();
                                    coluna.Nome = "ANO_MODELO";
                                    coluna.OrdenacaoAscendente = false;
                                    dtEstoqueBusca.SortColumnName(new Geral.TColuna[]{coluna});
                                }
                                if (tela.parametros.Ordenacao.equals("5")) {
                                    Geral.TColuna coluna = new Geral.TColuna();
                                    coluna.Nome = "QUILOMETRAGEM";
                                    coluna.OrdenacaoAscendente = true;
                                    dtEstoqueBusca.SortColumnName(new Geral.TColuna[]{coluna});
                                }
                            }

                            // All the filters are combined with AND; each later check runs only
                            // while mostra is still true.
                            for (ERPDataTable.ERPDataRow row : dtEstoqueBusca.Rows) {
                                boolean mostra = true;

                                // every search term must appear in the vehicle's combined text
                                if (!Utils.StringEmpty(tela.parametros.Descricao)) {
                                    // Both the terms and the vehicle text are lowercased and
                                    // stripped of accents. For example, "gol 1.6" splits into
                                    // "gol" and "1.6", and a row passes only when both are found.
                                    String[] descricaoSplit = app.ut.RemoveAcentos2(tela.parametros.Descricao.toLowerCase()).trim().split(" ");
                                    String placaStr = row.AsString("PLACA");
                                    if (!Utils.StringEmpty(placaStr)) {
                                        // Dashes are removed from the plate, so a term typed
                                        // without a dash matches a plate stored with one.
                                        placaStr = placaStr.replace("-", "");
                                    }

                                    // The fields are joined with no separator, so a term can also
                                    // match text that spans the boundary between two adjacent
                                    // fields.
                                    String cadeiaStr = row.AsString("VEICULO") + row.AsString("DES_MODELO_2") + row.AsString("VERSAO") + row.AsString("ANO_FABRICACAO") + row.AsString("ANO_MODELO") + row.AsString("DES_COR") +
                                            row.AsString("CHASSI") + row.AsString("OPCIONAIS") + row.AsString("DES_COMBUSTIVEL") + row.AsString("CAMBIO") + row.AsString("DES_FAMILIA") + row.AsString("NOME_MARCA") + row.AsString("MODELO") + placaStr;
                                    cadeiaStr = app.ut.RemoveAcentos2(cadeiaStr.toLowerCase());

                                    int total = 0;
                                    for (String str : descricaoSplit) {
                                        if (cadeiaStr.contains(str.trim())) {
                                            total++;
                                        }
                                    }
                                    if (total != descricaoSplit.length) {
                                        mostra = false;
                                    }
                                }

                                // A bound of 0 or less is ignored. For example, PrecoMax 50000
                                // excludes a vehicle priced 60000, while PrecoMax 0 excludes
                                // nothing.
                                if (mostra && tela.parametros.AnoMin > 0) {
                                    mostra = row.AsInteger("ANO_MODELO") >= tela.parametros.AnoMin;
                                }
                                if (mostra && tela.parametros.AnoMax > 0) {
                                    mostra = row.AsInteger("ANO_MODELO") <= tela.parametros.AnoMax;
                                }
                                if (mostra && tela.parametros.PrecoMin > 0) {
                                    mostra = row.AsInteger("PRECO_VENDA") >= tela.parametros.PrecoMin;
                                }
                                if (mostra && tela.parametros.PrecoMax > 0) {
                                    mostra = row.AsInteger("PRECO_VENDA") <= tela.parametros.PrecoMax;
                                }
                                if (mostra && tela.parametros.KmMin > 0) {
                                    mostra = row.AsInteger("QUILOMETRAGEM") >= tela.parametros.KmMin;
                                }
                                if (mostra && tela.parametros.KmMax > 0) {
                                    mostra = row.AsInteger("QUILOMETRAGEM") <= tela.parametros.KmMax;
                                }
                                if (mostra && tela.parametros.Favoritos == true) {
                                    // With the favorites filter on, a vehicle stays only when its
                                    // ID appears as ID_ESTOQUE in the interest table.
                                    mostra = dtInteresse.ContainsLong(new String[]{"ID_ESTOQUE"}, new Long[]{row.AsLong("ID")});
                                }

                                if (mostra) {
                                    dtEstoqueFiltro.Rows.add(row);
                                }
                            }
                        }

                        // This runs even when the search returned no rows, so the empty-state view
                        // is still shown.
                        AplicaRefresh(posicionaPrimeiro);
                    }
                });
            }
        })).start();
    }

    private void AtualizaInteresse() {
        SQLiteDatabase db = DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase();
        DBLocalOperacoes operacoes = new DBLocalOperacoes(db);
        // Reloads every row of VEI_INTERESSE from the local database.
        dtInteresse = operacoes.BuscaDados(app.ctx, "select * from VEI_INTERESSE");
    }

    private void GravaInteresse(final long id, final String data) {
        // The change is first written locally and reloaded, so the icons and count update right
        // away while the remote call runs.
        app.OperacaoInteresseTemp(id, data);
        AtualizaInteresse();

        final Handler handler = new Handler(Looper.getMainLooper());
        (new Thread(new Runnable() {
            public void run() {
                // The remote result only decides whether a toast is shown; this method does not
                // undo the local write on failure.
                final boolean operacaoOk = app.OperacaoInteresse(data, (long) app.Configuracoes.IdClienteUsuario, id);
                handler.post(new Runnable() {
                    public void run() {
                        if (!operacaoOk) {
                            if (app.ut.IsFinishing()) return;
                            app.ut.MensagemToast("Não foi possível atualizar o interesse do veículo", false);
                        }
                    }
                });
            }
        })).start();

        tela.AtualizaQtdFavorito(dtInteresse.Count());
        adpEst.dtInteresse = dtInteresse;
        adpEst.notifyDataSetChanged();

        // When data is "E" and the favorites filter is active, the list is refiltered without
        // scrolling so the affected vehicle disappears.
        if (data.equals("E") && tela.parametros.Favoritos == true) {
            AtualizaFiltro(false);
        }
    }

    private void AplicaRefresh(boolean posicionaPrimeiro) {
        // Hides whichever loading indicator BuscaEstoque showed.
        if (shimmer.getVisibility() == View.VISIBLE) {
            shimmer.setVisibility(View.GONE);
        }

        if (progress.getVisibility() == View.VISIBLE) {
            progress.setVisibility(View.GONE);
        }

        // On the first pass the adapter is created and given the interest callback, and the grid
        // hidden during the shimmer is shown. Later passes swap the adapter's tables and redraw
        // it.
        if (primeiraVez) {
            primeiraVez = false;
            adpEst = new adpEstoque(Glide.with(app.ctx), dtEstoqueFiltro, app, dtInteresse);
            adpEst.listener = new Constantes.DataSelectedListener() {
                @Override
                public void onSelected(long param, String param2) {
                    GravaInteresse(param, param2);
                }
            };
            mRecyclerView.setAdapter(adpEst);

            gridContent.setVisibility(View.VISIBLE);
        } else {
            adpEst.dataTable = dtEstoqueFiltro;
            adpEst.dtInteresse = dtInteresse;
            adpEst.notifyDataSetChanged();
        }

        // The list scrolls to the top only when asked and when there is a row to show.
        if (posicionaPrimeiro && dtEstoqueFiltro.Count() > 0) {
            mLayoutManager.scrollToPosition(0);
        }

        AtualizaQuantidade();
        // Runs after every refresh, with the filter already applied.
        tela.GravaConfiguracoes();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Later resumes reload the interest marks and refilter without moving the list;
        // AtualizaFiltro does nothing if no search has finished yet.
        if (criandoTela) {
            criandoTela = false;
        } else {
            AtualizaInteresse();
            tela.AtualizaQtdFavorito(dtInteresse.Count());
            AtualizaFiltro(false);
        }
    }
}
