/*
 * Shows the client's service appointments in a list and lets them start a new one. onCreate reads
 * the module type and client ids from the intent extras and builds two Aplicacao instances, one of
 * them bound to LOCAL_DMS. It wires the top refresh button and the swipe gesture to the loader,
 * then loads once. BuscaAgendamentos fetches on a background thread and posts the result to the
 * main looper. There it toggles the empty panel, the include button and the list, and installs an
 * adpAgendamentos whose listener calls back into BuscaAgendamentos. The buscando flag is shared by
 * every trigger so that overlapping fetches are dropped.
 */
package movi.componentes.agenda;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.objetos.PanelTopo;
import movi.componentes.veiculo.actVeiculo;

public class actAgendamentos extends ExtendedActivity{

    /**
     * Chassis handed in by the caller; when non-empty, the first successful load opens the
     * inclusion screen with it, and it is then cleared.
     */
    private String chassiSel = "";
    private double idCliente;
    private double idClienteDMS;
    private int idEmpresaGrupo;
    private Aplicacao app;
    private Aplicacao appDMS;
    private ListView lstAgendamentos;
    private RelativeLayout rlSemRegistros;
    private ERPDataTable dtAgendamentos;
    private Geral.TResposta repPosition;
    private RelativeLayout content;
    private View progress;
    /**
     * Set during creation so the onResume that follows onCreate does not start a second load on
     * top of the one onCreate already started.
     */
    private boolean criandoTela = true;
    /**
     * True from the moment a fetch starts until its result is handled on the main thread;
     * BuscaAgendamentos returns at once while it is set.
     */
    private boolean buscando = false;
    private Handler updateBarHandler;
    private View slBotao;
    /**
     * Allows the automatic opening of the inclusion screen only on the first successful load,
     * never on later refreshes.
     */
    private boolean incluiAutomatico;
    private RelativeLayout gridParent;
    private SwipeRefreshLayout swipeRefresh;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.lay_agendamentos);
        Bundle extras = getIntent().getExtras();
        int tipoModulo = extras.getInt("TIPO_MODULO");
        // The TIPO_MODULO extra is an ordinal of TModuloApp and indexes values() directly, so it
        // must be within range of that enum.
        app = new Aplicacao(this, Geral.TModuloApp.values()[tipoModulo]);
        // Second instance for the DMS service; it validates the include click, supplies the module
        // passed on to the next screens, and is handed to the adapter.
        appDMS = new Aplicacao(this, Geral.TModuloApp.values()[tipoModulo], Geral.TTipoLocalServicos.LOCAL_DMS);

        PanelTopo topo = new PanelTopo(actAgendamentos.this, "Agendar Serviço", app);
        topo.closeListener = new Constantes.OnBtnCancel() {
            @Override
            public void onSelected(Object obj, String resultado) {
                finish();
            }
        };
        topo.btnSettings.setVisibility(View.VISIBLE);
        topo.btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!app.ValidClick("btnsettings"))
                    return;
                app.ut.ToqueFeedback();
                BuscaAgendamentos();
            }
        });
        topo.imgSettings.setImageResource(R.drawable.ic_update_2);

        swipeRefresh = findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                app.ut.ToqueFeedback();
                BuscaAgendamentos();
            }
        });

        gridParent  = (RelativeLayout) findViewById(R.id.gridParent);

        repPosition = new Geral.TResposta();
        // For concessionaire type "M", the background is swapped and the description text has "no
        // seu Veículo" replaced by "em sua Moto".
        if (app.ut.IsEqual(app.Configuracoes.TipoConcessionaria, "M")){
            ((ImageView) findViewById(R.id.imgFundo)).setImageResource(R.drawable.fundo_city_bike);
            TextView lblDescricao = (TextView) findViewById(R.id.lblDescricao1);
            lblDescricao.setText(lblDescricao.getText().toString().replace("no seu Veículo", "em sua Moto"));
        }
        if(extras != null){
            chassiSel = extras.getString("chassi","");
            idCliente = extras.getDouble("ID_CLIENTE");
            idClienteDMS = extras.getDouble("ID_CLIENTE_DMS");
            idEmpresaGrupo = extras.getInt("ID_EMPRESA_GRUPO");
        }
        incluiAutomatico = true;
        content = (RelativeLayout) findViewById(R.id.content);
        progress = findViewById(R.id.layProgressOverlay);
        lstAgendamentos = (ListView) findViewById(R.id.layAgendamentoslstAgendamentos);
        slBotao =  findViewById(R.id.slBotao);
        rlSemRegistros = (RelativeLayout) findViewById(R.id.rlSemRegistros);
        BuscaAgendamentos();
    }

    public void BuscaAgendamentos(){
        // Guard against re-entry: a swipe or button press during a running fetch is ignored rather
        // than queued.
        if (buscando)
            return;
        buscando = true;
        progress.setVisibility(View.VISIBLE);
        rlSemRegistros.setVisibility(View.GONE);
        slBotao.setVisibility(View.GONE);
        lstAgendamentos.setVisibility(View.GONE);
        // Handler bound to the main looper so that the view changes below run on the UI thread,
        // not on the worker thread.
        updateBarHandler =new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                // A fresh table is built on each fetch and is filled only when the call reports no
                // error, so after an error it stays empty.
                dtAgendamentos = new ERPDataTable(app.ctx, app.Modulo);
                final Geral.TBuscaMeusAgendamentosDMSResultado resultado = app.BuscaMeusAgendamentosDMS(idClienteDMS);
                if (!resultado.Erro) {
                    ERPDataTable[] tables = new ERPDataTable[]{dtAgendamentos};
                    app.BuscaDadosFinaliza(resultado.DataTable.GrupoCampos, tables, resultado.DataTable.ListaDados);
                }
                updateBarHandler.post(new Runnable() {
                    public void run() {
                        // Skips all UI work if the activity is finishing by the time the result
                        // arrives.
                        if(app.ut.IsFinishing())
                            return;
                        progress.setVisibility(View.GONE);
                        buscando = false;
                        swipeRefresh.setRefreshing(false);
                        if(resultado.Erro){
                            rlSemRegistros.setVisibility(View.VISIBLE);
                            app.ut.MensagemAviso(resultado.MensagemErro);
                        }
                        else{
                            // The include button is visible only when the server reports that a
                            // new appointment may be created.
                            if (resultado.InclusaoLiberada == true)
                                slBotao.setVisibility(View.VISIBLE);
                            else
                                slBotao.setVisibility(View.GONE);
                            if (dtAgendamentos.Count() == 0){
                                rlSemRegistros.setVisibility(View.VISIBLE);
                                lstAgendamentos.setVisibility(View.GONE);
                            }
                            else {
                                rlSemRegistros.setVisibility(View.GONE);
                                lstAgendamentos.setVisibility(View.VISIBLE);
                            }
                            // A new adapter over the freshly loaded rows replaces the old one on
                            // every load; its onAtualiza callback triggers a full reload here.
                            adpAgendamentos adpAgendamentos = new adpAgendamentos(dtAgendamentos.Rows, app, repPosition, content, progress, appDMS, gridParent);
                            adpAgendamentos.listener = new adpAgendamentos.OnAtualizaListener() {
                                @Override
                                public void onAtualiza() {
                                    BuscaAgendamentos();
                                }
                            };
                            lstAgendamentos.setAdapter(adpAgendamentos);
                            // Example: opened with extra chassi "X", the first successful load
                            // calls the include handler with a null view; chassiSel and
                            // incluiAutomatico are reset right after, so refreshes don't repeat
                            // it.
                            if (incluiAutomatico && !Utils.StringEmpty(chassiSel))
                                btnIncluiAgendamentoClick(null);
                            chassiSel = "";
                            incluiAutomatico = false;
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Opens actVeiculo in scheduling mode with the group company and both client ids. The view
     * argument is not read, so code can call it with null.
     */
    public void btnIncluiAgendamentoClick(View view) {
        if(!appDMS.ValidClick("btnincluiagendamento"))
            return;
        Intent intent = new Intent(actAgendamentos.this, actVeiculo.class);
        intent.putExtra("ID_EMPRESA_GRUPO", idEmpresaGrupo);
        intent.putExtra("ID_CLIENTE_DMS", idClienteDMS);
        intent.putExtra("ID_CLIENTE", idCliente);
        intent.putExtra("TIPO_AGENDAMENTO", true);
        intent.putExtra("TIPO_MODULO", appDMS.Modulo.ordinal());
        if(!Utils.StringEmpty(chassiSel))
            intent.putExtra("chassi", chassiSel);
        // Started for result under TELA_AGENDAMENTO; when this activity resumes afterwards,
        // onResume reloads the list.
        startActivityForResult(intent, Constantes.TELA_AGENDAMENTO);
    }

    /**
     * Reloads on every resume except the first one, which criandoTela consumes.
     */
    protected void onResume() {
        super.onResume();
        if (criandoTela){
            criandoTela = false;
            return;
        }
        BuscaAgendamentos();
    }
}
