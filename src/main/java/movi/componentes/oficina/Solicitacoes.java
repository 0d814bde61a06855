/*
 * Shows a contact's workshop service requests, read from a local SQLite table, as a scrollable
 * list with a summary of the total, the installments and any discount. The constructor inflates
 * the layout, wires the click and refresh listeners, and renders once through AtualizaParcelas.
 * AtualizaParcelas rebuilds the list and recomputes totalAtendimento and totalDesconto, which
 * Handle_selecionaParcelas later reads. Slow work (BuscaDados, the PDF lookup, the delayed scroll
 * and the panel hide) runs on a plain thread and posts its UI changes back through a main-looper
 * Handler. Each posted runnable first checks app.ut.IsFinishing(). qtdParcelasSelecionada carries
 * the chosen installment count across every re-render.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import componentes.R;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.TFiltro;
import movi.componentes.objetos.SelRegistro;
import movi.componentes.objetos.SelRegistroAdapter;

public class Solicitacoes {
    private RelativeLayout gridParent;
    private int empresa;
    private int revenda;
    private long contato;
    public View content;
    private ScrollView scroll;
    private Aplicacao app;
    private TextView lblParcela;
    private TextView lblDesconto;
    private TextView lblValorOriginal;
    private RelativeLayout opcoesFiltro;
    private View semRegistros;
    private View progress;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout slSolicitacoes;
    private LinearLayout panelDesconto;
    private Geral.TParcela par;
    private Geral.TBuscaDadosAtendimentoResultado resultado;
    private Geral.TBuscaPdfCheckinResultado resultadoPdf;
    /**
     * Zero means no count has been chosen yet; AtualizaParcelas then falls back to
     * app.Configuracoes.QtdParcelasOficina.
     */
    public int qtdParcelasSelecionada = 0;
    /**
     * Reset and re-summed on every AtualizaParcelas call, so the installment selector always
     * divides the total from the last render.
     */
    private double totalAtendimento = 0;
    private double totalDesconto = 0;
    /**
     * Rebuilt each time the selector opens; index i holds the option for i + 1 installments,
     * matching the selector's zero-based position.
     */
    private ArrayList<movi.componentes.classes.TFiltro> opcoesParcelamento = new ArrayList<movi.componentes.classes.TFiltro>();
    private View slAbrirPdf;
    /**
     * True from the start of BuscaDados until its result is posted back; while set, further swipe
     * refreshes are ignored so fetches don't overlap.
     */
    private boolean buscando = false;
    /**
     * Read-only mode: it hides the options icon, disables swipe refresh, blocks the options panel
     * and shows only the plain total in lblParcela.
     */
    private boolean bloquearEdicao;
    /**
     * Passed to app.BuscaPdfCheckin; the PDF button is shown only when this is positive and
     * editing is blocked.
     */
    private double idCheckin;

    public Solicitacoes(final Aplicacao appBase,
                        RelativeLayout layButtons,
                        int empresaBase,
                        int revendaBase,
                        long codigoContato,
                        boolean ocultaEdicao,
                        double ID_CHECKIN)
    {
        app = appBase;
        gridParent = layButtons;
        empresa = empresaBase;
        revenda = revendaBase;
        contato = codigoContato;
        bloquearEdicao = ocultaEdicao;
        idCheckin = ID_CHECKIN;

        // app.ctx must be an Activity, or this cast throws ClassCastException.
        LayoutInflater inflater = ((Activity)app.ctx).getLayoutInflater();
        // Inflated with no parent, so the caller is expected to attach content to its own
        // hierarchy.
        content = inflater.inflate(R.layout.lay_solicitacoes_tela, null);

        scroll = content.findViewById(R.id.scroll);
        lblParcela = content.findViewById(R.id.lblParcela);
        lblValorOriginal= content.findViewById(R.id.lblValorOriginal);
        slAbrirPdf = content.findViewById(R.id.slAbrirPdf);
        slAbrirPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("slpdf")) return;
                Handle_abrirPDFTapped();
            }
        });

        opcoesFiltro = content.findViewById(R.id.opcoesFiltro);
        opcoesFiltro.setVisibility(View.GONE);

        semRegistros = content.findViewById(R.id.rlSemRegistros);
        semRegistros.setVisibility(View.GONE);
        progress = content.findViewById(R.id.layProgressOverlay);
        progress.setVisibility(View.GONE);
        swipeRefresh = content.findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // Ignoring the gesture here leaves the spinner to be cleared by the running fetch,
                // which calls setRefreshing(false) when it finishes.
                if (buscando) return;
                app.ut.ToqueFeedback();
                BuscaDados();
            }});


        slSolicitacoes = content.findViewById(R.id.slSolicitacoes);
        panelDesconto = content.findViewById(R.id.panelDesconto);
        lblDesconto = content.findViewById(R.id.lblDesconto);

        content.findViewById(R.id.slDadosTotal).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (!app.ValidClick("btnsettings")) return;
                if (bloquearEdicao) return;
                // Starts fully transparent and then fades in over 250 ms; EscondeParametros
                // reverses this.
                opcoesFiltro.setAlpha(0f);
                opcoesFiltro.setVisibility(View.VISIBLE);
                opcoesFiltro.animate().alpha(1f).setDuration(250);
            }});

        content.findViewById(R.id.pnlFundo).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (!app.ValidClick("pnlFundo")) return;
                EscondeParametros();
            }});
        content.findViewById(R.id.pnlCancel).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (!app.ValidClick("pnlCancel")) return;
                EscondeParametros();
            }});

        content.findViewById(R.id.llOpcoesParcelamento).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (!app.ValidClick("llOpcoesParcelamento")) return;
                Handle_selecionaParcelas();
            }});

        content.findViewById(R.id.llOpcoesDesconto).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (!app.ValidClick("llOpcoesDesconto")) return;
                Handle_aplicaDesconto();
            }});

        // Hidden by default; the read-only branch below re-shows it only when ID_CHECKIN > 0.
        slAbrirPdf.setVisibility(View.GONE);
        View imgCircleOptions = content.findViewById(R.id.imgCircleOptions);

        if (bloquearEdicao) {
            imgCircleOptions.setVisibility(View.GONE);
            swipeRefresh.setEnabled(false);
            if (ID_CHECKIN > 0)
                slAbrirPdf.setVisibility(View.VISIBLE);
        } else {
            imgCircleOptions.setVisibility(View.VISIBLE);
            swipeRefresh.setEnabled(true);
        }

        // The first render uses only local data, with no network fetch; qtdParcelasSelecionada is
        // still 0 here, so the configured default count is used.
        AtualizaParcelas(qtdParcelasSelecionada, false);
        ScrollToBegining();
    }


    /**
     * Shows the overlay, looks up the check-in PDF off the main thread, then hides the overlay and
     * either warns with the server message or opens the returned URL.
     */
    private void Handle_abrirPDFTapped() {
        progress.setVisibility(View.VISIBLE);

        final Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            public void run() {
                resultadoPdf = app.BuscaPdfCheckin(idCheckin);

                handler.post(new Runnable() {
                    public void run() {
                        if (app.ut.IsFinishing()) return;
                        progress.setVisibility(View.GONE);
                        if (resultadoPdf.Erro == true) {
                            app.ut.MensagemAviso(resultadoPdf.MensagemErro);
                        }
                        else {
                            app.ut.OpenUrl(resultadoPdf.Url);
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Waits 100 ms on a worker thread, then scrolls to the top from the main thread, so the scroll
     * runs after the main-thread work already queued, such as laying out rows just added.
     */
    private void ScrollToBegining() {
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            public void run() {
                SystemClock.sleep(100);

                handler.post(new Runnable() {
                    public void run() {
                        if (app.ut.IsFinishing()) return;
                        scroll.scrollTo(0,0);
                    }});
            }
        });
        thread.start();
    }


    /**
     * Refreshes the request data through app.BuscaDadosAtendimento off the main thread, keeping
     * the result in the field resultado for the posted runnable.
     */
    private void BuscaDados() {
        progress.setVisibility(View.VISIBLE);
        buscando = true;

        final Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            public void run() {
                resultado = app.BuscaDadosAtendimento(0, empresa, revenda, contato, 0, 0, false, false, false, null);

                handler.post(new Runnable() {
                    public void run() {
                        if (app.ut.IsFinishing()) return;
                        progress.setVisibility(View.GONE);
                        buscando = false;
                        swipeRefresh.setRefreshing(false);
                        // On error it only shows a toast and the list keeps its previous
                        // rendering; on success the list is rebuilt from the local table with the
                        // current installment choice.
                        if (resultado.Erro) {
                            app.ut.MensagemToast(resultado.MensagemErro, false);
                        }
                        else {
                            AtualizaParcelas(qtdParcelasSelecionada, false);
                            ScrollToBegining();
                        }
                    }
                });
            }
        });
        thread.start();
    }


    /**
     * A discount is offered if either the parts or the service percentage is positive; only when
     * both are zero or below is the user told it is not authorized.
     */
    private void Handle_aplicaDesconto() {
        if (app.Configuracoes.PctDescontoPeca <= 0 && app.Configuracoes.PctDescontoServico <= 0) {
            app.ut.MensagemAviso("Desconto não autorizado.");
            return;
        }
        DescontoPecaServico desconto = new DescontoPecaServico(app, empresa, revenda, contato, 0);
        desconto.OnConfirma = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object view, String param) {
                onConfirmaDesconto();
            } };
        desconto.Show();
    }

    /**
     * Closes the options panel and re-renders so the new per-request discounts flow into
     * totalDesconto and the summary labels.
     */
    private void onConfirmaDesconto() {
        EscondeParametros();
        AtualizaParcelas(qtdParcelasSelecionada, false);
    }

    /**
     * Offers one option per installment count from 1 up to par.Quantidade, each showing
     * totalAtendimento / i; for example, a total of 300 with Quantidade 3 gives options priced at
     * 300, 150 and 100.
     */
    private void Handle_selecionaParcelas() {
        // This local par shadows the field of the same name, so opening the selector does not
        // change the field that AtualizaParcelas sets.
        Geral.TParcela par = app.ut.BuscaDadosParcela(app.Configuracoes.QtdParcelasOficina, totalAtendimento, app.Configuracoes.ValorParcelaMinima, 0);
        opcoesParcelamento.clear();
        String[] modelos = new String[par.Quantidade];
        for (int i = 1; i <= par.Quantidade; i++) {
            double valorParcela = (totalAtendimento / i);
            String qtdParcelas = i + " x R$ " + app.ut.FormatCurrency(valorParcela);
            modelos[i - 1] = qtdParcelas;
            TFiltro tr = new TFiltro(qtdParcelas, i);
            opcoesParcelamento.add(tr);
        }

        SelRegistro seletor = new SelRegistro(app, gridParent, "Selecione as Parcelas", null, modelos, null, null, "","","",false,"","",false);
        seletor.listener = new SelRegistroAdapter.SelRegistroListener() { @Override public void onSelected(final String idItem) {
            // idItem is the zero-based position of the chosen option
            int position = Integer.valueOf(idItem);
            EscondeParametros();
            TFiltro tr = opcoesParcelamento.get(position);
            // Position 0 means a single installment, so the stored count is position + 1.
            qtdParcelasSelecionada = (position + 1);

            AtualizaParcelas(qtdParcelasSelecionada, false);
        }};
        seletor.Show();
    }



    /**
     * Renders every OFI_SOLICITACAO row for this empresa/revenda/contato in ID order as a
     * SolicitacaoDados view, sums their totals, then fills the installment and discount summary; a
     * parcelas of 0 means the configured default.
     */
    public void AtualizaParcelas(int parcelas, boolean expandeFinal) {
        if (parcelas == 0) parcelas = app.Configuracoes.QtdParcelasOficina;

        String sql = "select * from OFI_SOLICITACAO  where EMPRESA = "+empresa+"  and REVENDA = "+revenda+"  and CONTATO = "+contato+" order by ID";

        SQLiteDatabase db = DataBase.getInstance(app.ctx,app.configApp.DominioLogin,app.Modulo).getWritableDatabase();
        DBLocalOperacoes localOp = new DBLocalOperacoes(db);
        ERPDataTable ds = localOp.BuscaDados(app.ctx, sql);
        int n = 0;
        // Totals are zeroed before summing so that repeated renders don't add onto the previous
        // run.
        totalAtendimento = 0;
        totalDesconto = 0;
        // Old row views are dropped because the whole list is rebuilt from the query on every
        // call.
        slSolicitacoes.removeAllViews();

        for (ERPDataTable.ERPDataRow row : ds.Rows) {
            n++;
            SolicitacaoDados mecanico = new SolicitacaoDados(app, gridParent, empresa, revenda, contato, row, false, parcelas, false, bloquearEdicao, true, false);
            totalAtendimento += mecanico.TotalSolicitacao;
            totalDesconto += mecanico.TotalDesconto;
            // When a row reports a change, the whole list is re-rendered after a 150 ms pause,
            // using qtdParcelasSelecionada rather than this call's parcelas argument, and then
            // scrolled to the top.
            mecanico.listener = new Constantes.OnBtnOk() {
                @Override
                public void onSelected(Object param, String itemId) {
                    progress.setVisibility(View.VISIBLE);

                    final Handler handler = new Handler(Looper.getMainLooper());
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            SystemClock.sleep(150);

                            handler.post(new Runnable() {
                                public void run() {
                                    if (app.ut.IsFinishing()) return;

                                    AtualizaParcelas(qtdParcelasSelecionada, false);
                                    ScrollToBegining();
                                    progress.setVisibility(View.GONE);
                                }});
                        }
                    });
                    thread.start();
                }
            };
            slSolicitacoes.addView(mecanico.content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // With expandeFinal set, only the last row (n equal to the row count) is opened, and
            // the view scrolls toward the end of the list.
            if (expandeFinal && n == ds.Count()) {
                mecanico.Handle_itemTapped(true);
                scroll.scrollTo(0, slSolicitacoes.getHeight());
            }
        }

        // n counts the rendered rows, so an empty query shows the no-records view.
        if (n == 0) {
            semRegistros.setVisibility(View.VISIBLE);
        } else {
            semRegistros.setVisibility(View.GONE);
        }

        // The field par keeps the installment breakdown for the summary; in read-only mode only
        // the plain total is shown.
        par = app.ut.BuscaDadosParcela(parcelas, totalAtendimento, app.Configuracoes.ValorParcelaMinima, 0);
        if (bloquearEdicao)
            lblParcela.setText("R$ " + app.ut.FormatCurrency(totalAtendimento));
        else
            lblParcela.setText(par.Quantidade + " x " + app.ut.FormatCurrency(par.ValorParcela) + " = R$ " + app.ut.FormatCurrency(totalAtendimento));

        if (totalDesconto > 0) {
            panelDesconto.setVisibility(View.VISIBLE);
            lblValorOriginal.setVisibility(View.VISIBLE);
            // Percent of the original price that was discounted; for example, total 90 and
            // discount 10 give 100 - (90 / 100) * 100 = 10, shown as "10% (R$ 10)" with an
            // original value of 100.
            double pctDesconto = 100 - ((totalAtendimento)/(totalDesconto+totalAtendimento)) * 100;
            lblDesconto.setText(String.format("%.0f", pctDesconto)+"% (R$ "+app.ut.FormatCurrency(totalDesconto) +")");
            lblValorOriginal.setText("R$ "+app.ut.FormatCurrency((totalAtendimento+totalDesconto)));
        } else {
            panelDesconto.setVisibility(View.GONE);
            lblValorOriginal.setVisibility(View.GONE);
        }
    }


    /**
     * Does nothing if the panel is already hidden. Otherwise it fades the panel out over 250 ms
     * and sets it to GONE after a matching 250 ms wait, so the panel stays in the layout until the
     * fade ends.
     */
    private void EscondeParametros() {
        if (opcoesFiltro.getVisibility() == View.GONE) return;

        final Handler handler = new Handler(Looper.getMainLooper());
        opcoesFiltro.animate().alpha(0.0f).setDuration(250);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                SystemClock.sleep(250);
                handler.post(new Runnable() { public void run() {
                    if (app.ut.IsFinishing()) return;
                    opcoesFiltro.setVisibility(View.GONE);
                }});
            }
        });
        thread.start();
    }

}
