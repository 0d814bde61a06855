/*
 * Shows a list of checklist rows for a client inside an inflated view that has a loading overlay
 * and an empty-state label. BuscaDados runs the query on a worker thread through app.BuscaCheckin
 * into a new ERPDataTable. It then posts back to the main looper, where AlimentaDados binds the
 * table to the RecyclerView. The atualizado flag, shared between the caller's thread and the
 * posted callback, decides whether a later call queries again.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.componentes.bdutils.ERPDataTable;

public class FichaSeguimentoChecklist {

    public View content;
    private Aplicacao app;
    private LinearLayoutManager layoutManager;
    private ERPDataTable dt;
    private RecyclerView lista;
    private adpFichaSeguimentoChecklist adapter;
    /**
     * Set before the worker starts, so a second call made while a query is still running also
     * returns early; only the failure branch clears it.
     */
    private boolean atualizado = false;
    /**
     * Written on the worker thread and read in the posted runnable; handler.post runs that
     * runnable after the assignment.
     */
    private boolean operacaook = false;
    private int cliente;
    private View progress;
    private View semRegistros;

    public FichaSeguimentoChecklist(Aplicacao app) {
        this.app = app;
        content = ((Activity)app.ctx).getLayoutInflater().inflate(R.layout.lay_ficha_seguimento_checklist, null);
        progress = content.findViewById(R.id.layProgressOverlay);
        // The overlay stays visible from construction until a posted result hides it.
        progress.setVisibility(View.VISIBLE);
        semRegistros = content.findViewById(R.id.semRegistros);
        semRegistros.setVisibility(View.GONE);

        lista = content.findViewById(R.id.lista);
        lista.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this.app.ctx);
        lista.setLayoutManager(layoutManager);
    }

    /**
     * Loads the checklist rows only once per instance unless the query fails; later calls just
     * record the client and return without touching the list.
     */
    public void BuscaDados(final int cliente, final double idFicha) {

        this.cliente = cliente;

        if (atualizado)
            return;

        // Raised before the thread is created, so overlapping calls cannot start two queries.
        atualizado = true;
        progress.setVisibility(View.VISIBLE);

        final Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each run builds a fresh table; the adapter only sees it once AlimentaDados runs.
                dt = new ERPDataTable(app.ctx, app.Modulo);
                int idEmpresaGrupo = app.Configuracoes.IdEmpresaGrupo;

                String moduloFicha = "'A'";
                // In the Geral module the module filter is empty and client and group company
                // become 0; this also overwrites the stored cliente field.
                if (app.Modulo == Geral.TModuloApp.Geral) {
                    moduloFicha = "";
                    FichaSeguimentoChecklist.this.cliente = 0;
                    idEmpresaGrupo = 0;
                }

                // BuscaCheckin fills dt and returns whether it succeeded; "'E'" and moduloFicha
                // are passed through unchanged.
                operacaook = app.BuscaCheckin(dt, FichaSeguimentoChecklist.this.cliente, idFicha, "'E'", moduloFicha, idEmpresaGrupo);

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // When the activity is finishing nothing is updated, so the overlay stays
                        // up and atualizado stays true.
                        if (app.ut.IsFinishing())
                            return;

                        progress.setVisibility(View.GONE);
                        if (!operacaook) {
                            atualizado = false;
                            app.ut.MensagemAviso(app.getMensagemErro());
                        } else {
                            AlimentaDados();
                        }
                    }
                });
            }});
        thread.start();
    }

    private void AlimentaDados() {
        // The adapter is created on the first successful load and attached to the list at that
        // point.
        if (adapter == null) {
            adapter = new adpFichaSeguimentoChecklist(app, dt);
            lista.setAdapter(adapter);
        } else {
            adapter.dt = dt;
            adapter.notifyDataSetChanged();
        }

        // The empty-state label is driven only by the row count of the loaded table.
        if (dt.Count() == 0) {
            semRegistros.setVisibility(View.VISIBLE);
        } else {
            semRegistros.setVisibility(View.GONE);
        }
    }

}
