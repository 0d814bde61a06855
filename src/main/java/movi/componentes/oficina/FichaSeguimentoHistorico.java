/*
 * Shows the service-order history for one chassis and client as a list, fetched on a worker thread
 * as soon as the object is built and again on each call to BuscaHistoricoServicos. The worker
 * picks a situation filter from tipoSituacaoOs and loads rows through app.BuscaVeiculosDMS. It
 * then posts to the main thread, where each row gets display-only columns before the table is
 * bound to the adapter. Data access and formatting go through app, while inflation, the adapter,
 * click checks and navigation use appDMS. Tapping a row opens actDadosAtendimento with that row's
 * EMPRESA, REVENDA and CONTATO. The optional listener receives the row count, or -1 when the query
 * fails.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Utils;
import movi.componentes.bdutils.ERPDataTable;

public class FichaSeguimentoHistorico {

    public View content;
    private Aplicacao app;
    private Aplicacao appDMS;
    private LinearLayoutManager layoutManager;
    private ERPDataTable dtHistorico;
    private RecyclerView recycler;
    private adpHistoricoServico adapter;
    private boolean operacaook;
    private String chassi;
    private int cliente;
    private int tipoSituacaoOs;
    private boolean mostrarSolicitacoes;
    private View progress;
    private View semRegistros;
    /**
     * Blocks overlapping fetches; it is cleared only inside the posted runnable, after the
     * finishing check.
     */
    private boolean buscando = false;
    /**
     * May be null; it receives the row count after a successful fetch or -1 after a failed one.
     */
    public Constantes.DataRefreshedListener listener;

    public FichaSeguimentoHistorico(Aplicacao app, Aplicacao appDMS,
                                    String chassi, int cliente, int tipoSituacaoOs, boolean mostrarSolicitacoes) {

        this.app = app;
        this.appDMS = appDMS;
        this.chassi = chassi;
        this.cliente = cliente;
        this.tipoSituacaoOs = tipoSituacaoOs;
        this.mostrarSolicitacoes = mostrarSolicitacoes;
        content = ((Activity) appDMS.ctx).getLayoutInflater().inflate(R.layout.lay_ficha_seguimento_historico, null);

        progress = content.findViewById(R.id.layProgressOverlay);
        semRegistros = content.findViewById(R.id.semRegistros);
        recycler = content.findViewById(R.id.recycler);
        recycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(appDMS.ctx);
        recycler.setLayoutManager(layoutManager);

        // The first fetch starts inside the constructor, so the overlay is already showing when
        // the caller gets content.
        BuscaHistoricoServicos();
    }

    public void BuscaHistoricoServicos() {

        if (buscando)
            return;

        buscando = true;
        final Handler handler = new Handler(Looper.getMainLooper());
        progress.setVisibility(View.VISIBLE);
        // The empty-state label is hidden at the start of every fetch and shown again only if the
        // new result has no rows.
        semRegistros.setVisibility(View.GONE);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // tipoSituacaoOs 1 gives "9" and 2 gives "0,1,9"; any other value, such as 0,
                // keeps "0,1".
                String situacoes = "0,1";
                if (tipoSituacaoOs == 1) {
                    situacoes = "9";
                }

                if (tipoSituacaoOs == 2) {
                    situacoes = "0,1,9";
                }

                dtHistorico = new ERPDataTable(app.ctx, app.Modulo);
                dtHistorico.LimitedColumnSize = false;

                // The method fills dtHistorico and returns its success flag; the other arguments
                // are passed through unchanged.
                operacaook = app.BuscaVeiculosDMS(cliente, dtHistorico, true, chassi, situacoes, mostrarSolicitacoes);

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Returning here skips the reset of buscando, so later calls on this
                        // instance return immediately.
                        if (app.ut.IsFinishing())
                            return;

                        buscando = false;
                        progress.setVisibility(View.GONE);

                        // On failure only the error message and the -1 notification happen; the
                        // adapter keeps whatever table it had.
                        if (!operacaook) {
                            app.ut.MensagemAviso(app.getMensagemErro());

                            if (listener != null)
                                listener.onDataRefreshed(-1, "");

                        } else {

                            if (dtHistorico.Count() > 0) {
                                for (ERPDataTable.ERPDataRow row : dtHistorico.Rows) {

                                    // Edit and Post bracket the changes to each row, so every
                                    // derived column below is written between them.
                                    row.Edit();

                                    // NRO_OS_STR holds the order number passed through
                                    // app.ut.FormatThousandSeparator.
                                    row.SetValue("NRO_OS_STR", app.ut.FormatThousandSeparator(row.AsInteger("NRO_OS")));

                                    // A non-empty plate is reformatted in place; an empty one is
                                    // replaced by the text "Sem Placa".
                                    if (!Utils.StringEmpty(row.AsString("PLACA"))) {
                                        row.SetValue("PLACA", app.ut.FormataPlaca(row.AsString("PLACA")));
                                    } else {
                                        row.SetValue("PLACA", "Sem Placa");
                                    }

                                    // Only a positive mileage is formatted, with " Km" appended;
                                    // zero or negative values show "0 Km".
                                    if (row.AsInteger("KILOMETRAGEM") > 0) {
                                        row.SetValue("KM_STR", app.ut.FormatThousandSeparator(row.AsInteger("KILOMETRAGEM")) + " Km");
                                    } else {
                                        row.SetValue("KM_STR", "0 Km");
                                    }

                                    // A SITUACAO_OS of "9" is labelled "Encerrado" and any other
                                    // value "Andamento".
                                    if (row.AsString("SITUACAO_OS").equals("9")) {
                                        row.SetValue("SITUACAO_OS_STR", "Encerrado");
                                    } else {
                                        row.SetValue("SITUACAO_OS_STR", "Andamento");
                                    }

                                    // An empty value becomes a placeholder text; otherwise each
                                    // "@#@#" becomes a line break, so "A@#@#B" displays as two
                                    // lines.
                                    if (Utils.StringEmpty(row.AsString("SOLICITACOES"))) {
                                        row.SetValue("SOLICITACOES", "Mais informa\u00e7\u00f5es");
                                    } else {
                                        row.SetValue("SOLICITACOES", row.AsString("SOLICITACOES").replace("@#@#", "\n"));
                                    }

                                    // DATA_STR is written only when DTA_EMISSAO is non-empty,
                                    // using the dd/MM/yyyy pattern.
                                    if (!Utils.StringEmpty(row.AsString("DTA_EMISSAO")))
                                        row.SetValue("DATA_STR", app.ut.dateToString(row.AsDate("DTA_EMISSAO"), "dd/MM/yyyy"));

                                    row.Post();
                                }
                            }

                            // The adapter and its click listener are created once; later fetches
                            // swap in the new table and refresh the list.
                            if (adapter == null) {
                                adapter = new adpHistoricoServico(dtHistorico, appDMS);
                                recycler.setAdapter(adapter);
                                adapter.listener = new Constantes.RowSelectedListener() {
                                    @Override
                                    public void onRowSelected(ERPDataTable.ERPDataRow row, String operacao) {

                                        // The click is acted on only when appDMS.ValidClick
                                        // accepts the "listitem" key.
                                        if (!appDMS.ValidClick("listitem"))
                                            return;

                                        Intent it = new Intent(appDMS.ctx, actDadosAtendimento.class);
                                        // The module travels as its enum ordinal, so the receiving
                                        // screen must map it back by position.
                                        it.putExtra("TIPO_MODULO", appDMS.Modulo.ordinal());
                                        it.putExtra("EMPRESA", row.AsInteger("EMPRESA"));
                                        it.putExtra("REVENDA", row.AsInteger("REVENDA"));
                                        it.putExtra("CONTATO", row.AsLong("CONTATO"));
                                        appDMS.ctx.startActivity(it);
                                    }
                                };
                            } else {
                                adapter.dt = dtHistorico;
                                adapter.notifyDataSetChanged();
                            }

                            // Scrolling to the top applies when the refreshed list has rows;
                            // otherwise the empty-state label is shown instead.
                            if (dtHistorico.Count() > 0) {
                                layoutManager.scrollToPosition(0);
                            } else {
                                semRegistros.setVisibility(View.VISIBLE);
                            }

                            if (listener != null)
                                listener.onDataRefreshed(dtHistorico.Count(), "");
                        }
                    }
                });
            }
        });
        thread.start();
    }

}
