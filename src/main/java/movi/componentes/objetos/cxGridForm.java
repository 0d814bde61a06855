/*
 * Shows a full-screen grid of an ERPDataTable, either fetched on a worker thread by running a SQL
 * command from the Intent or taken ready-made from the application object, which also supplies the
 * columns. Optional radio-button filters, built from JSON parameters, keep only rows whose filter
 * column equals the chosen value, and the chosen filter is saved and restored under NOME_DEFAULT.
 * Each data change rebuilds a cxGrid over a filtered clone. In row-select mode tapping a cell
 * broadcasts its column index and row values under the given broadcast name; otherwise the OK
 * button broadcasts or closes. A broadcast of the app-signature-prefixed finish action closes the
 * screen.
 */
package movi.componentes.objetos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.android.material.radiobutton.MaterialRadioButton;

import componentes.R;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Geral.TBuscaDados;
import movi.componentes.Geral.TColunaGrid;
import movi.componentes.Geral.TParametroSQL;
import movi.componentes.Utils;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.bdutils.ERPDataTable.ERPDataRow;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.inicializacao;
import movi.componentes.objetos.cxGrid.cxGridTouchListener;

public class cxGridForm extends ExtendedActivity {

    /**
     * Built in onCreate from the module and service-location ordinals in the Intent.
     */
    private Aplicacao app;
    /**
     * Full data set; filtering always starts from it, never from dtFiltro.
     */
    private ERPDataTable dt;
    /**
     * Filtered copy actually shown in the grid.
     */
    private ERPDataTable dtFiltro;
    private ArrayList<TColunaGrid> colunas;
    private cxGrid grid;
    /**
     * Written by the worker thread and read back in the main-thread callback.
     */
    private boolean operacaook;
    /**
     * Suffix appended to the app signature to form the action of the OK and row-select broadcasts.
     */
    private String broadcastName;
    private String comandoSQL;
    /**
     * When true, the OK button is hidden and tapping a cell broadcasts that row instead.
     */
    private boolean rowSelect;
    // Filtro
    private RadioGroup rgFiltro;
    private LinearLayout pnlFiltro;
    /**
     * Each FiltroParametros entry gives a radio label NomeParametro and the value ValorStr
     * compared against colunaFiltro.
     */
    private TBuscaDados parametrosFiltro;
    private String colunaFiltro;
    // Progresso
    private View progress;
    // GridContent
    private RelativeLayout gridContent;
    // Handler da busca
    private Handler handlerBusca;
    // Variáveis de controle do formulário
    private ArrayList<Object> listaParametros = new ArrayList<>();
    /**
     * Position of the last applied filter, so the change listener can ignore events that leave it
     * the same.
     */
    private int ultimoIndex = -1;
    /**
     * Key for saved filter settings, also passed to the grid for saving its grouping.
     */
    private String nomeDefault = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_cxgrid_form);

        // BroadCast para finalizar a tela em caso de necessidade
        registerReceiver(mMessageReceiver, new IntentFilter(Aplicacao.getAppSignature(this) + "actGridFormFinish"));

        // Pega as classes globais principais; sai se o app não está mais ativo
        inicializacao inicial = ((inicializacao) getApplicationContext());
        if (!inicial.getAppAtivo()) {
            finish();
            return;
        }

        // Pega os parâmetros da tela
        Bundle extras = getIntent().getExtras();
        // Module and service location arrive as enum ordinals and are turned back by values()[n],
        // so sender and receiver must share the same enum order.
        int Modulo = extras.getInt("TIPO_MODULO");
        // Recebe o local das chamadas de serviço
        int LocalServicos = extras.getInt("LOCAL_SERVICOS", -1);
        app = new Aplicacao(this, Geral.TModuloApp.values()[Modulo], Geral.TTipoLocalServicos.values()[LocalServicos]);

        String titulo = extras.getString("TITULO");
        comandoSQL = extras.getString("COMANDO", "");
        broadcastName = extras.getString("BROADCAST_NAME", "");
        rowSelect = extras.getBoolean("ROW_SELECT", false);
        String paramFiltro = extras.getString("PARAMETROS_FILTRO");
        colunaFiltro = extras.getString("COLUNA_FILTRO", "");
        nomeDefault = extras.getString("NOME_DEFAULT", "");

        if (!Utils.StringEmpty(paramFiltro)) {
            parametrosFiltro = app.ut.FromJson(paramFiltro, TBuscaDados.class);
        }

        // Puxa as colunas
        colunas = inicial.getColunasGrid();

        // -----------------------------------------------------------------------------------------
        // TOPO
        // -----------------------------------------------------------------------------------------
        PanelTopo topo = new PanelTopo(this, titulo, app);
        topo.closeListener = new Constantes.OnBtnCancel() {
            @Override
            public void onSelected(Object sender, String texto) {
                finish();
            }
        };

        // -----------------------------------------------------------------------------------------
        // FILTRO
        // -----------------------------------------------------------------------------------------
        pnlFiltro = findViewById(R.id.pnlFiltro);
        // The panel stays hidden unless there is at least one filter parameter; AlimentaDados uses
        // this visibility to decide whether to filter.
        pnlFiltro.setVisibility(View.GONE);
        rgFiltro = findViewById(R.id.rgFiltro);
        rgFiltro.removeAllViews();
        int idx = -1;
        if (  (parametrosFiltro != null) &&
              (parametrosFiltro.FiltroParametros != null)
           ) {
            if (parametrosFiltro.FiltroParametros.length > 0) {
                pnlFiltro.setVisibility(View.VISIBLE);
                for (TParametroSQL p : parametrosFiltro.FiltroParametros) {
                    idx++;
                    MaterialRadioButton rb = new MaterialRadioButton(app.ctx);
                    rb.setMinimumHeight(0);
                    int relleno = app.ut.UnitDPtoInt(10);
                    rb.setPadding(relleno, relleno, relleno, relleno);
                    app.FonteBold(rb, 16);
                    rb.setText(p.NomeParametro);
                    // Button ids equal their indexes, but lookups below go through indexOfChild of
                    // the checked button.
                    rb.setId(idx);
                    rgFiltro.addView(rb);
                }
                // Componentes cuja configuração é carregada e gravada
                listaParametros.clear();
                // rgFiltro is the only component whose state CarregaConfiguracoes and
                // GravaConfiguracoes restore and store under nomeDefault.
                listaParametros.add(rgFiltro);
                // Carrega as configurações do programa
                app.CarregaConfiguracoes(nomeDefault, listaParametros);
                // Se não for selecionado algum, então seleciona o primeiro
                if (rgFiltro.indexOfChild(findViewById(rgFiltro.getCheckedRadioButtonId())) < 0) {
                    ((MaterialRadioButton) rgFiltro.getChildAt(0)).setChecked(true);
                }

                // Stored after restoring, so restoring the saved option does not count as a
                // change.
                ultimoIndex = rgFiltro.indexOfChild(findViewById(rgFiltro.getCheckedRadioButtonId()));
            }
        }
        // Se mudar o filtro, atualiza a lista
        rgFiltro.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int indice) {
                // Pega o selecionado
                int posSelec = rgFiltro.indexOfChild(findViewById(rgFiltro.getCheckedRadioButtonId()));
                // Only a change of position reloads and saves; e.g. with option 1 applied, an
                // event that still leaves option 1 checked does nothing.
                if (posSelec != ultimoIndex) {
                    ultimoIndex = posSelec;
                    // Atualiza a lista e grava as configurações do formulário
                    AlimentaDados();
                    app.GravaConfiguracoes(nomeDefault, listaParametros);
                }
            }
        });

        // -----------------------------------------------------------------------------------------
        // PROGRESS, SE abrir a tela com o comandoSQL
        // -----------------------------------------------------------------------------------------
        progress = findViewById(R.id.layProgressOverlay);
        progress.setVisibility(View.GONE);

        // -----------------------------------------------------------------------------------------
        // BTN OK
        // -----------------------------------------------------------------------------------------
        LinearLayout btnOk = findViewById(R.id.layCxgridFormbtnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When ValidClick rejects the "btnok" key, the click is ignored.
                if (!app.ValidClick("btnok")) {
                    return;
                }
                // Dispara o broadcast se houver um nome, senão fecha a tela
                if (!Utils.StringEmpty(broadcastName)) {
                    // Manda broadcast para tratar a volta
                    Intent intent = new Intent(Aplicacao.getAppSignature(app.ctx) + broadcastName);
                    app.ctx.sendBroadcast(intent);
                } else {
                    finish();
                }
            }
        });
        if (rowSelect) {
            btnOk.setVisibility(View.GONE);
        }

        // -----------------------------------------------------------------------------------------
        // DADOS
        // -----------------------------------------------------------------------------------------
        gridContent = findViewById(R.id.gridContent);
        // A SQL command means fetching in the background; otherwise the application object's table
        // is shown at once.
        if (!Utils.StringEmpty(comandoSQL)) {
            BuscaDados();
        } else {
            dt = inicial.getDataTable();
            AlimentaDados();
        }
    }

    /**
     * Shows the overlay, fills a fresh table on a worker thread and posts the result back to the
     * main looper.
     */
    private void BuscaDados() {
        progress.setVisibility(View.VISIBLE);
        // Faz a busca
        operacaook = false;
        dt = new ERPDataTable(app.ctx, app.Modulo);
        handlerBusca = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // dt was replaced before the thread started, so the worker fills the same object
                // AlimentaDados later reads.
                operacaook = app.BuscaDados(new String[] {comandoSQL}, new ERPDataTable[] {dt}, null, null);
                handlerBusca.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is dropped if the screen closed during the fetch.
                        if (isFinishing()) {
                            return;
                        }
                        // On failure only the overlay is hidden and the error shown; no grid is
                        // built.
                        if (!operacaook) {
                            progress.setVisibility(View.GONE);
                            app.ut.MensagemAviso(app.getMensagemErro());
                        } else {
                            // Alimenta os dados e aplica o filtro
                            AlimentaDados();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Rebuilds dtFiltro from a clone of dt, removes rows that fail the selected filter, hides the
     * overlay and creates a new cxGrid in gridContent.
     */
    private void AlimentaDados() {
        // Tenta aplicar filtros, se houver
        dtFiltro = dt.Clone();
        // Aplica o filtro selecionado
        if (pnlFiltro.getVisibility() == View.VISIBLE) {
            // Pega o índice do radiogroup selecionado
            int posSelec = rgFiltro.indexOfChild(findViewById(rgFiltro.getCheckedRadioButtonId()));
            // -1 means no option is checked, so all rows stay.
            if (posSelec >= 0) {
                // Pega o valor
                String valor = parametrosFiltro.FiltroParametros[posSelec].ValorStr;
                // An empty ValorStr means the option shows every row; e.g. with colunaFiltro
                // STATUS and value "A", rows whose STATUS text is "B" or "C" are removed.
                if (!Utils.StringEmpty(valor)) {
                    // Remove as linhas cuja coluna de filtro é diferente do valor
                    for (ERPDataRow row : dt.Rows) {
                        if (!row.AsString(colunaFiltro).equals(valor)) {
                            dtFiltro.Rows.remove(row);
                        }
                    }
                }
            }
        }
        // Esconde o progress
        progress.setVisibility(View.GONE);
        // Aloca os dados na grid
        grid = new cxGrid(gridContent, dtFiltro, colunas, app, null, null, null, "", nomeDefault, true, 0.0);
        // Without row-select mode no touch listener is set on the grid.
        if (rowSelect) {
            grid.TouchListener = new cxGridTouchListener() {
                @Override
                public void onTouched(int colIdx, ERPDataRow row) {
                    // Pega os dados da linha e insere no array como parâmetro
                    Intent intent = new Intent(Aplicacao.getAppSignature(app.ctx) + broadcastName);
                    // The receiver gets the tapped column index and the row's values; setPackage
                    // limits delivery to this app's package.
                    intent.putExtra("COL_IDX", colIdx);
                    intent.putExtra("VALUES", row.toRowValues());
                    intent.setPackage(app.ctx.getPackageName());
                    app.ctx.sendBroadcast(intent);
                }
            };
        }
    }

    // -----------------------------------------------------------------------------------------
    // ROTINA DO BROADCAST
    // -----------------------------------------------------------------------------------------
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast matching the registered finish action closes the screen.
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the registration at the top of onCreate.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

}
