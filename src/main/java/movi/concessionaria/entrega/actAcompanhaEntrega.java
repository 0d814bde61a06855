/*
 * Lists delivery schedules fetched through app.BuscaAgendaEntrega for the configured group
 * company. BuscaEntregas shows a progress overlay, runs the query on a background thread and posts
 * the result to a main-looper Handler, which hides the overlay and either reports the error or
 * passes the items to AlimentaDados for the adapter. The buscando flag is set while a query is in
 * flight so that a BROADCAST_AGENDA_ENTREGA broadcast, heard only between onResume and onPause,
 * does not start a second one. On the first visit to the screen a showcase banner opens while the
 * list loads.
 */
package movi.concessionaria.entrega;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import concessionaria.R;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.objetos.PanelTopo;
import movi.concessionaria.alertasepromocoes.actShowcase;

public class actAcompanhaEntrega extends ExtendedActivity {
    private Aplicacao app;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private adpAcompanhaEntrega adapter;
    private Handler handler;
    /**
     * True from the start of a query until its posted result is handled; it is only written and
     * read on the main thread.
     */
    private boolean buscando=false;
    /**
     * Written by the worker thread and read in the posted runnable; null means the query gave no
     * result.
     */
    private Geral.TBuscaAgendaEntregaResultado agendamentos;
    private View progress;
    private View semRegistros;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_acompanha_entrega);
        app = new Aplicacao(this, Geral.TModuloApp.Concessionaria);

        PanelTopo topo = new PanelTopo(this,"Acompanhar Entrega", app);
        topo.closeListener = new Constantes.OnBtnCancel() {
            public void onSelected(Object o, String tag) {
                actAcompanhaEntrega.this.finish();
            }
        };

        progress = findViewById(R.id.layProgressOverlay);
        progress.setVisibility(View.GONE);

        semRegistros = findViewById(R.id.rlSemRegistros);
        semRegistros.setVisibility(View.GONE);

        //--- INFRAESTRUTURA DAS LISTAS ---
        mRecyclerView = findViewById(R.id.layAcompanhaEntregarecycler);
        // The list stays hidden until AlimentaDados finds at least one item.
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setVisibility(View.GONE);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        //verifica se já foi iniciado
        if (!app.ContemHistorico("acompanha_entrega")) {
            ArrayList<String> showcaseList = new ArrayList();
            showcaseList.add("banner_entrega");

            //abrindo tela de showcase
            Intent it = new Intent(this, actShowcase.class);
            it.putExtra("LISTA", showcaseList);
            it.putExtra("INDICATORS", true);
            it.putExtra("TITULO_BOTAO", "Ok, Continuar");
            startActivityForResult(it, Constantes.DEMAIS_TELAS);
        }

        BuscaEntregas();
    }
    private void BuscaEntregas() {
        progress.setVisibility(View.VISIBLE);
        // Results touch views, so they are applied through a Handler on the main looper.
        handler = new Handler(Looper.getMainLooper());
        buscando=true;

        new Thread(new Runnable() {
            public void run() {
                // Only the group company ID is passed; every other filter is empty, null or zero.
                agendamentos = app.BuscaAgendaEntrega("",null,null,"","","",0,0.0,app.Configuracoes.IdEmpresaGrupo,"","","","","");
                // Refresh Activity
                handler.post(new Runnable() {
                    public void run() {
                        // If the activity is closing or destroyed when the result arrives, the
                        // result is dropped and no view is touched.
                        if (isFinishing())
                            return;
                        if(isDestroyed())
                            return;
                        progress.setVisibility(View.GONE);
                        // An error result shows its message and the empty-state panel; a null
                        // result goes to AlimentaDados, which shows a toast and closes the screen.
                        if (agendamentos != null && agendamentos.Erro) {
                            app.ut.MensagemAviso(agendamentos.MensagemErro);
                            semRegistros.setVisibility(View.VISIBLE);
                        } else
                                AlimentaDados();
                        buscando=false;
                    }
                });
            }
        }).start();
    }
    private void AlimentaDados() {
        if (agendamentos==null) {
            app.ut.MensagemToast("Não foi possível concluir a operação",false);
            finish();
            return;
        }

        // Items are copied into a new ArrayList, which becomes the list the adapter binds from.
        ArrayList<Geral.TBuscaAgendaEntregaResultadoItem>Dados=new ArrayList<Geral.TBuscaAgendaEntregaResultadoItem>();
        for (Geral.TBuscaAgendaEntregaResultadoItem i : agendamentos.Itens) {
            Dados.add(i);
        }
        if (adapter==null) {
            adapter = new adpAcompanhaEntrega(Dados,app);
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.itens=Dados;
            adapter.notifyDataSetChanged();
        }
        // An empty result shows the empty-state panel and hides the list; otherwise the reverse.
        if (Dados.size()==0) {
            semRegistros.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            semRegistros.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            // A broadcast that arrives during a query is dropped, not queued, so a change made
            // mid-query shows only after a later broadcast or reopening.
            if (buscando)
                return;
            BuscaEntregas();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Register mMessageReceiver to receive messages.
        registerReceiver(mMessageReceiver, new IntentFilter(Aplicacao.getAppSignature(this) + "BROADCAST_AGENDA_ENTREGA"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregister since the activity is not visible
        unregisterReceiver(mMessageReceiver);
    }
}
