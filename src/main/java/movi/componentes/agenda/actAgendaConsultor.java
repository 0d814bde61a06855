/*
 * Shows one day's service schedule as a grid, with one column per consultant and one row per time
 * slot, and books a free slot for a customer. onCreate reads the intent extras and, when a
 * customer is given, sums the service time. It then starts IniciaBuscaAgendamento, which fetches
 * the schedule on a worker thread and posts back to the main thread. PreparaLayoutAgenda then
 * rebuilds four panes: a date corner, a consultant header, a time column and the slot grid; paired
 * scroll views keep the panes aligned. Tapping a free cell confirms the choice and books it in the
 * background, then returns RESULT_OK. The fetch result in retornoAgendamentos drives all the grid
 * builders.
 */
package movi.componentes.agenda;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import componentes.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.objetos.PanelTopo;
import movi.componentes.oficina.actDadosAtendimento;
import movi.componentes.telas.ActionSheet;
import movi.componentes.telas.TelaPergunta;

public class actAgendaConsultor extends ExtendedActivity {
    private HorizontalScrollView horizontalScrollNomeConsultor;
    private HorizontalScrollView horizontalScrollAgendamento;
    private ScrollView verticalScrollHorarios;
    private ScrollView verticalScrollAgendamento;
    private TableLayout tableAgendamentos;
    private TableLayout tableHorarios;
    private TableLayout tableNomeConsultor;
    private TableLayout tableTopLeft;

    private Aplicacao app;
    private Aplicacao appDMS;
    /**
     * Request code checked in onActivityResult; only a RESULT_OK answer under this code closes the
     * screen with RESULT_OK.
     */
    private final int INCLUI_AGENDAMENTO_INTENT = 1;
    private final String TAG_AGENDAMENTOS = "TAG_AGENDAMENTOS";
    private final String TAG_NOME_CONSULTOR = "TAG_NOME_CONSULTOR";
    private final String TAG_HORARIOS = "TAG_HORARIOS";
    private final String TAG_AGENDAMENTO = "TAG_AGENDAMENTO";
    /**
     * Cell sizes that every row and header builder passes through appDMS.ut.UnitDPtoInt. Header
     * cells and grid cells share LARGURA_AGENDAMENTO, and the corner and time column share
     * LARGURA_HORARIO, so the columns line up.
     */
    private final int LARGURA_AGENDAMENTO = 100;
    private final int ALTURA_AGENDAMENTO = 60;
    private final int ALTURA_TITULO = 100;
    private final int LARGURA_HORARIO = 50;
    private int EmpresaDMS;
    private int RevendaDMS;
    private int idEmpresa;
    private int idEmpresaGrupo;
    private String chassi;
    private int cliente;
    private double idCliente;
    private double idFicha;

    private RelativeLayout rlAgenda;
    private RelativeLayout gridParent;
    private View progress;
    private Date DataAgendamento;
    /**
     * Free slot chosen in AgendamentoClick and read later by the booking thread in
     * TelaConfirmaAgenda_btnOkClick; the confirm dialog sits between the two.
     */
    private Geral.TBlocoInfo infoSelecionado;
    private String lcMensagemErro = "";
    private boolean operacaoOK;
    private boolean operacaoOKFotos;
    /**
     * Service length used to end the booked slot; it stays 0.0 unless a customer is passed in.
     */
    private double tempoServico = 0.0;
    /**
     * Filter sent with each fetch; it is changed only by the settings action sheet.
     */
    private boolean mostrarTodosConsultores = false;
    /**
     * Last fetch result; written on the worker thread and read only after the main-thread post, by
     * every grid builder.
     */
    private Geral.TMobBuscaAgendamentosResultado retornoAgendamentos;

    /**
     * Built with the header row so the photo query can later put each photo into the right header
     * image.
     */
    private TVendedorFoto[] listaVendedores;
    private ERPDataTable dtFotosVendedores;

    /**
     * Main-looper handlers that carry worker-thread results back to the UI thread.
     */
    private Handler updateBarHandler;
    private Handler updateBarHandlerFotos;


    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_agenda_consultor);

        Bundle extras = getIntent().getExtras();
        // TIPO_MODULO is an ordinal that indexes Geral.TModuloApp.values(), so the caller must
        // send a value within that enum's range.
        int tipoModulo = extras.getInt("TIPO_MODULO");
        app = new Aplicacao(this, Geral.TModuloApp.values()[tipoModulo]);
        // appDMS is built with TTipoLocalServicos.LOCAL_DMS and app without it; both are used
        // below, with appDMS for date helpers, DMS queries and the local database.
        appDMS = new Aplicacao(this, Geral.TModuloApp.values()[tipoModulo], Geral.TTipoLocalServicos.LOCAL_DMS);

        PanelTopo topo = new PanelTopo(this, "Seleção de Horário", app);
        topo.closeListener = new Constantes.OnBtnCancel() {
            public void onSelected(Object Sender, String Value) {
                finish();
            }
        };
        topo.btnSettings.setVisibility(View.VISIBLE);
        topo.imgSettings.setImageResource(R.drawable.ic_settings_2);
        topo.btnSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!app.ValidClick("btnsettings")) return;
                ParametrosAgendamento();
            }
        });

        rlAgenda = findViewById(R.id.layAgendaConsultorRlConteudo);
        gridParent = findViewById(R.id.gridParent);
        progress = findViewById(R.id.layProgressOverlay);
        progress.setVisibility(View.GONE);

        chassi = extras.getString("CHASSI", "");
        idEmpresa = extras.getInt("ID_EMPRESA");
        EmpresaDMS = extras.getInt("EMPRESA_DMS");
        RevendaDMS = extras.getInt("REVENDA_DMS");
        // DATA_STR must be in dd/MM/yyyy form; this date is the day shown and the base for every
        // slot time.
        DataAgendamento = appDMS.ut.StringToDate(extras.getString("DATA_STR"), "dd/MM/yyyy");
        idCliente = extras.getDouble("ID_CLIENTE", 0);
        cliente = extras.getInt("CLIENTE", 0);
        idEmpresaGrupo = extras.getInt("ID_EMPRESA_GRUPO");
        idFicha = extras.getDouble("ID_FICHA", 0);


        // A positive CLIENTE turns on booking mode: free cells become bookable and booked cells
        // only show a toast.
        if (cliente > 0)
        {
            SQLiteDatabase db;
            db = DataBase.getInstance(appDMS.ctx, appDMS.configApp.DominioLogin, appDMS.Modulo).getWritableDatabase();

            DBLocalOperacoes dbTemp = new DBLocalOperacoes(db);

            String lcSql = "select sum(NUMERO_1) from GER_TEMP where TIPO = 'AGENDA'";

            // The sum of NUMERO_1 over the AGENDA rows is taken as hours, because the booking step
            // multiplies it by 60 before AddMinutes.
            tempoServico = dbTemp.ExecutaSQLDouble(lcSql);
        }

        // The first fetch happens here; the settings sheet reuses the same entry point to reload.
        IniciaBuscaAgendamento();
    }

    // Método chamado quando usuário clica no botão de parâmetros da agenda.
    private void ParametrosAgendamento()
    {
        ArrayList<Geral.TBotao> listaBtns = new ArrayList<Geral.TBotao>();

        Geral.TBotao botao = new Geral.TBotao() {{
            Texto = "Apenas Consultores do App";
            CorTexto = "#000000";
            CorFundo = "#ffffff";
            CorBorda = "";
            IconeInt = 0;
            CornerRadious = 5;
        }};
        listaBtns.add(botao);

        botao = new Geral.TBotao() {{
            Texto = "Todos os Consultores";
            CorTexto = "#000000";
            CorFundo = "#ffffff";
            CorBorda = "";
            IconeInt = 0;
            CornerRadious = 5;
        }};
        listaBtns.add(botao);

        ActionSheet s = new ActionSheet(app, "Filtro de Consultores", listaBtns, "Cancelar", false);

        s.listener = new Constantes.DataSelectedInteger() {
            @Override
            public void onSelected (int Index, String Value) {
                // Index 0 limits the list to the app's consultants and index 1 shows all of them;
                // any other index leaves the flag unchanged but still reloads.
                if (Index == 0)
                {
                    mostrarTodosConsultores = false;
                }

                if (Index == 1)
                {
                    mostrarTodosConsultores = true;
                }

                IniciaBuscaAgendamento();
            }
        };

        s.Show();
    }

    // Chamado toda vez que precisamos buscar Agendamentos de Consultores via DMS
    private void IniciaBuscaAgendamento()
    {
        // Hides the grid behind the progress overlay until the new data has been laid out.
        progress.setVisibility(View.VISIBLE);
        rlAgenda.setVisibility(View.GONE);

        // Clears the old panes, because PreparaLayoutAgenda builds new tables and scroll views on
        // each fetch instead of reusing them.
        rlAgenda.removeAllViews();

        operacaoOK = false;

        updateBarHandler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable() {
            public void run() {
                // Blocking call made off the main thread; the result is kept in the shared field
                // for the posted runnable.
                retornoAgendamentos = app.BuscaAgendamentosDMS(idEmpresa, EmpresaDMS, RevendaDMS, DataAgendamento, tempoServico, false, 0, mostrarTodosConsultores);

                updateBarHandler.post(new Runnable() {
                    public void run() {
                        // Skips UI work if the activity closed while the fetch ran.
                        if (isFinishing()) { return; }

                        // On error only the overlay is hidden, so rlAgenda stays gone and the grid
                        // stays empty.
                        if (retornoAgendamentos.Erro)
                        {
                            progress.setVisibility(View.GONE);
                            app.ut.MensagemAviso(retornoAgendamentos.MensagemErro);
                        }
                        else
                        {
                            PreparaLayoutAgenda();
                        }
                    }
                });
            }
        }).start();
    }

    // Método que prepara layout da agenda.
    public void PreparaLayoutAgenda()
    {
        // The order matters: the views must exist and be nested before
        // AdicionaComponentesAoLayoutPrincipal places them, and the tables are filled only after
        // that.
        InicializaComponentes();

        // The grid table sits inside a horizontal scroll, which sits inside a vertical scroll, so
        // it scrolls both ways while the header and time column each scroll on one axis only.
        horizontalScrollNomeConsultor.addView(tableNomeConsultor);
        verticalScrollHorarios.addView(tableHorarios);
        verticalScrollAgendamento.addView(horizontalScrollAgendamento);
        horizontalScrollAgendamento.addView(tableAgendamentos);

        // The corner pane has no layout rules, so it anchors the top-left and the other three
        // panes are placed relative to it.
        AdicionaComponentesAoLayoutPrincipal();

        rlAgenda.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackground));

        // The header is filled before the grid; AlimentaNomeConsultores also starts the photo
        // download for the header images.
        AlimentaTopLeftRow();
        AlimentaNomeConsultores();
        AlimentaAgendamentos();

        progress.setVisibility(View.GONE);
        rlAgenda.setVisibility(View.VISIBLE);
    }

    // Método chamado para inicializar os componentes da tela da agenda.
    private void InicializaComponentes()
    {
        tableTopLeft = new TableLayout(this);
        tableNomeConsultor = new TableLayout(this);
        tableHorarios = new TableLayout(this);
        tableAgendamentos = new TableLayout(this);

        horizontalScrollNomeConsultor = new CustomHorizontalScrollView(this);
        horizontalScrollNomeConsultor.setHorizontalScrollBarEnabled(false);

        horizontalScrollAgendamento = new CustomHorizontalScrollView(this);
        horizontalScrollAgendamento.setHorizontalScrollBarEnabled(false);

        verticalScrollHorarios = new CustomVerticalScrollView(this);
        verticalScrollHorarios.setVerticalScrollBarEnabled(false);

        verticalScrollAgendamento = new CustomVerticalScrollView(this);
        verticalScrollAgendamento.setVerticalScrollBarEnabled(false);

        // IDs are set only on views that RelativeLayout rules refer to; the inner horizontal grid
        // scroll has none because no rule points at it.
        tableTopLeft.setId(R.id.tableTopLeft);
        horizontalScrollNomeConsultor.setId(R.id.horizontalScrollNomeConsultor);
        verticalScrollHorarios.setId(R.id.verticalScrollHorarios);
        verticalScrollAgendamento.setId(R.id.verticalScrollAgendamento);

        // These tags are what the custom scroll views read to choose the partner they mirror.
        horizontalScrollNomeConsultor.setTag(TAG_NOME_CONSULTOR);
        horizontalScrollAgendamento.setTag(TAG_AGENDAMENTO);
        verticalScrollHorarios.setTag(TAG_HORARIOS);
        verticalScrollAgendamento.setTag(TAG_AGENDAMENTOS);


    }

    // Prepara layout para ser adicionado na tela
    private void AdicionaComponentesAoLayoutPrincipal()
    {
        // Header goes right of the corner, and the time column goes below it.
        RelativeLayout.LayoutParams paramsNomeConsultor = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsNomeConsultor.addRule(RelativeLayout.RIGHT_OF, tableTopLeft.getId());

        RelativeLayout.LayoutParams paramsHorarios = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsHorarios.addRule(RelativeLayout.BELOW, tableTopLeft.getId());

        // Grid goes right of the time column and below the header, which completes the four-pane
        // layout.
        RelativeLayout.LayoutParams paramsAgendamento = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsAgendamento.addRule(RelativeLayout.RIGHT_OF, verticalScrollHorarios.getId());
        paramsAgendamento.addRule(RelativeLayout.BELOW, horizontalScrollNomeConsultor.getId());

        // The corner is added without params, so RelativeLayout gives it default wrap-content
        // params at the top-left.
        rlAgenda.addView(tableTopLeft);
        rlAgenda.addView(horizontalScrollNomeConsultor, paramsNomeConsultor);
        rlAgenda.addView(verticalScrollHorarios, paramsHorarios);
        rlAgenda.addView(verticalScrollAgendamento, paramsAgendamento);
    }

    // Canto superior esquerdo da Agenda - Data
    private void AlimentaTopLeftRow()
    {
        tableTopLeft.addView(getTopLeftTableRow());
    }

    // Linha de cabeçalho da Agenda - Nomes dos Consultores
    private void AlimentaNomeConsultores()
    {
        tableNomeConsultor.addView(getNomeConsultoresTableRow());
    }

    /**
     * Puts a dash after the third character of seven-character plates, for example ABC1234 becomes
     * ABC-1234; any other length comes back unchanged.
     */
    private String formataPlaca(String placa)
    {
        if (placa.length() == 7)
        {
            return placa.substring(0,3) + "-" + placa.substring(3,7);
        }
        else
        {
            return placa;
        }
    }

    private void AgendamentoClick(View view)
    {
        // Without a customer there is nothing to book, so taps on free cells do nothing.
        if (cliente <= 0)
        {
            return;
        }

        Geral.TBlocoInfo info = (Geral.TBlocoInfo)view.getTag();
        infoSelecionado = info;

        // The slot is refused when CompareDateTime of the current time against the slot time is
        // positive, which keeps past slots on today's grid from being booked.
        if (appDMS.ut.CompareDateTime(appDMS.ut.DataHoraAtual(), info.DataHora) > 0)
        {
            appDMS.ut.MensagemAviso("O horário selecionado não está mais disponível.");
            return;
        }

        // Confirmation text shows the consultant name, then the date as dd/MM with the weekday,
        // then the time as HH:mm.
        String msg = info.NomeVendedor + "\n" +
                     "Data: " +appDMS.ut.dateToString(info.DataHora, "dd/MM")+" - "+ appDMS.ut.DataParaDiaSemanaString(info.DataHora) + "\n" +
                     "Hora: " +appDMS.ut.dateToString(info.DataHora, "HH:mm") + "\n\n" +
                     "Confirma o agendamento?";

        TelaPergunta tela = new TelaPergunta(appDMS, msg);

        tela.btnOklistener = new Constantes.OnBtnOk() {
            @Override
            public void onSelected (Object Sender, String Value) {
                TelaConfirmaAgenda_btnOkClick();
            }
        };

        tela.Show();

    }

    /* Tela, Confirma Dados da Agenda - btnOkClick */
    private void TelaConfirmaAgenda_btnOkClick()
    {
        // The overlay stays visible until one of the posted runnables below hides it.
        progress.setVisibility(View.VISIBLE);

        Handler updateBarHandler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable() {
            public void run()
            {
                SQLiteDatabase db;
                db = DataBase.getInstance(appDMS.ctx, appDMS.configApp.DominioLogin, appDMS.Modulo).getWritableDatabase();

                DBLocalOperacoes dbEmpresa = new DBLocalOperacoes(db);

                // Values are joined straight into the SQL; they are all ints taken from the
                // intent.
                String sql = "select * from GER_EMPRESA where EMPRESA_DMS = "+EmpresaDMS + " and " +
                             "REVENDA_DMS = "+RevendaDMS + " and "+
                             "ID_EMPRESA_GRUPO = "+idEmpresaGrupo;
                ERPDataTable dt = dbEmpresa.BuscaDados(app.ctx, sql);

                // Reports a missing company on the UI thread, then returns so nothing is booked.
                if (dt.Count() == 0)
                {
                    updateBarHandler.post(new Runnable() {
                        public void run()
                        {
                            if (app.ut.IsFinishing()) { return; }

                            progress.setVisibility(View.GONE);
                            app.ut.MensagemAviso("Empresa não encontrada.");
                        }
                    });
                    return;
                }

                // Converts hours to minutes for the end time; for example tempoServico 1.5 gives
                // 90, so a 10:00 slot ends at 11:30.
                Date dataHoraFim = app.ut.AddMinutes(infoSelecionado.DataHora, (int)(tempoServico * 60));
                // dt.get(0) needs GER_EMPRESA to have a row for this company, dealership and group.
                // With no match, the check above reports it and stops before booking.
                final Geral.TResposta resposta = app.IncluiAgendamentoDMS(infoSelecionado.Empresa, infoSelecionado.Revenda, infoSelecionado.Vendedor, 0, infoSelecionado.Departamento, infoSelecionado.DataHora, dataHoraFim, "ABC", cliente, chassi, idCliente, dt.get(0).AsInteger("ID_ARQUIVO"), idFicha);

                // Runs on the main thread and hides the overlay whatever the outcome.
                updateBarHandler.post(new Runnable() {
                    public void run()
                    {
                        if (app.ut.IsFinishing()) { return; }

                        progress.setVisibility(View.GONE);
                        // On failure the grid is left as it is, so the user can pick another slot.
                        if (resposta.Erro)
                        {
                            app.ut.MensagemAviso(resposta.MensagemErro);
                        }
                        else
                        {
                            // The screen closes with RESULT_OK only after the user dismisses the
                            // success message.
                            Constantes.OnBtnOk r = new Constantes.OnBtnOk() {
                                public void onSelected (Object Sender, String Value) {
                                        Intent intent = new Intent();
                                        setResult(RESULT_OK, intent);
                                        finish();
                                }
                            };

                            app.ut.MensagemConfirmacao("Agendamento realizado com sucesso.\n\nVocê será notificado próximo do horário agendado.\n\nPara consultar os dados do agendamento, acesse o menu <Agendar Serviço>.", r);

                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            // There is no break, but this is the only case, so control falls out of the switch.
            case INCLUI_AGENDAMENTO_INTENT:
            {

                if (resultCode == RESULT_OK)
                {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    private TableRow getTopLeftTableRow()
    {
        TableRow row = new TableRow(this);

        // The corner is LARGURA_HORARIO wide, like the time column below it, and ALTURA_TITULO
        // tall, like the header beside it.
        TableRow.LayoutParams param = new TableRow.LayoutParams(appDMS.ut.UnitDPtoInt(LARGURA_HORARIO), appDMS.ut.UnitDPtoInt(ALTURA_TITULO));
        param.setMargins(0,2,0,0);

        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundColor(ContextCompat.getColor(this, R.color.blueFacebook));

        TextView txt = new TextView(this);
        // Shows the label DATA and the schedule date as dd/MM on two lines.
        txt.setText("DATA" + "\n"+ appDMS.ut.dateToString(DataAgendamento, "dd/MM"));
        txt.setTextColor(Color.WHITE);
        app.FonteBold(txt, 14);
        txt.setGravity(Gravity.CENTER);
        txt.setPadding(0, appDMS.ut.UnitDPtoInt(5), 0, appDMS.ut.UnitDPtoInt(5));
        txt.setMaxLines(2);
        txt.setEllipsize(TextUtils.TruncateAt.END);

        layout.addView(txt,param);
        row.addView(layout);

        return row;
    }

    private TableRow getNomeConsultoresTableRow()
    {
        TableRow row = new TableRow(this);
        row.setBackgroundColor(getResources().getColor(R.color.blueFacebook));

        // With no consultants the header row is returned empty and no photo query starts.
        if (retornoAgendamentos.Consultores == null) return row;

        // One TVendedorFoto per consultant, in the same order as the header cells and grid
        // columns.
        listaVendedores = new TVendedorFoto[retornoAgendamentos.Consultores.length];

        for(int i = 0; i < retornoAgendamentos.Consultores.length; i++)
        {
            listaVendedores[i] = new TVendedorFoto();

            listaVendedores[i].Empresa = retornoAgendamentos.Consultores[i].Empresa;
            listaVendedores[i].Revenda = retornoAgendamentos.Consultores[i].Revenda;
            listaVendedores[i].Vendedor = retornoAgendamentos.Consultores[i].Vendedor;
            // The image view starts empty and is filled later by the photo thread through this
            // same reference.
            listaVendedores[i].Imagem = new CircleImageView(this);

            CircleImageView img = listaVendedores[i].Imagem;

            final TableRow.LayoutParams param = new TableRow.LayoutParams(appDMS.ut.UnitDPtoInt(LARGURA_AGENDAMENTO), appDMS.ut.UnitDPtoInt(ALTURA_TITULO));
            param.setMargins(0,2,2,0);

            LinearLayout layout = new LinearLayout(this);
            layout.setBackgroundColor(ContextCompat.getColor(this, R.color.blueFacebook));
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(param);

            LinearLayout.LayoutParams paramImage = new LinearLayout.LayoutParams(appDMS.ut.UnitDPtoInt(60), appDMS.ut.UnitDPtoInt(60));
            paramImage.gravity = Gravity.CENTER_HORIZONTAL;
            paramImage.setMargins(0, appDMS.ut.UnitDPtoInt(2), 0, 0);

            LinearLayout.LayoutParams paramLabel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            paramLabel.setMargins(0, 0, 0, appDMS.ut.UnitDPtoInt(1));

            // Each " - " in the name becomes a line break, so a two-part name fills the two
            // allowed lines.
            String nome = retornoAgendamentos.Consultores[i].Nome.replace(" - ", "\n");

            TextView txt = new TextView(this);
            txt.setText(nome);
            txt.setTextColor(Color.WHITE);
            app.FonteNormal(txt, 14);
            txt.setGravity(Gravity.CENTER);
            txt.setMaxLines(2);
            txt.setEllipsize(TextUtils.TruncateAt.END);

            layout.addView(img, paramImage);
            layout.addView(txt, paramLabel);

            row.addView(layout);
        }

        // The guard ensures ids below is never empty, so cutting its last character is valid.
        if (listaVendedores.length > 0) {

            dtFotosVendedores = new ERPDataTable(this, appDMS.Modulo);

            updateBarHandlerFotos = new Handler(Looper.getMainLooper());

            new Thread(new Runnable() {

                public void run()
                {
                    // Builds a comma list of consultant codes; for example codes 12 and 7 give
                    // "12,7," and then "12,7" once the trailing comma is cut.
                    String ids = "";
                    for(TVendedorFoto v: listaVendedores)
                    {
                        ids = ids + v.Vendedor+",";
                    }

                    ids = ids.substring(0, ids.length()-1);

                    String sql = "select EMPRESA, REVENDA, VENDEDOR, FOTO_VENDEDOR " +
                            "  from FAT_VENDEDOR " +
                            " where EMPRESA = "+EmpresaDMS +
                            "   and REVENDA = "+RevendaDMS +
                            "   and VENDEDOR in ("+ids+")";

                    // BuscaDados fills dtFotosVendedores and returns success; the flag is read
                    // after the post to the main thread.
                    operacaoOKFotos = appDMS.BuscaDados(new String[]{sql}, new ERPDataTable[]{dtFotosVendedores}, null, null);

                    updateBarHandlerFotos.post(new Runnable() {
                        public void run() {

                            // Photos are optional: if the activity is closing or the query failed,
                            // the header keeps its empty images.
                            if (isFinishing()) { return; }
                            if (!operacaoOKFotos) { return; }

                            if (dtFotosVendedores.Count() > 0)
                            {
                                // Each returned row is matched against every consultant, so the
                                // cost is rows times consultants.
                                for (ERPDataTable.ERPDataRow row: dtFotosVendedores.Rows)
                                {
                                    for (TVendedorFoto v: listaVendedores)
                                    {
                                        // A match needs all three keys; a row with no
                                        // FOTO_VENDEDOR leaves that image unchanged.
                                        if (row.AsInteger("EMPRESA").intValue() == v.Empresa && row.AsInteger("REVENDA").intValue() == v.Revenda && row.AsInteger("VENDEDOR").intValue() == v.Vendedor)
                                        {
                                            if (! Utils.StringEmpty(row.AsString("FOTO_VENDEDOR")))
                                            {
                                                // The photo column holds a Base64 image.
                                                byte[] b = Base64.decode(row.AsString("FOTO_VENDEDOR"), Base64.DEFAULT);
                                                Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);

                                                BitmapDrawable d = new BitmapDrawable(getResources(), bmp);

                                                v.Imagem.setImageDrawable(d);
                                                v.Imagem.setBorderWidth(appDMS.ut.UnitDPtoInt(1));
                                                v.Imagem.setBorderColor(getResources().getColor(R.color.colorWhite));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }).start();
        }

        return row;
    }

    // Chama método responsável por adicionar os horários e agendamentos.
    private void AlimentaAgendamentos()
    {
        // HoraInicio is added to the schedule date and parsed as dd/MM/yyyy HH:mm:ss, so it must
        // carry seconds.
        String hora = appDMS.ut.dateToString(DataAgendamento, "dd/MM/yyyy") + " " + retornoAgendamentos.HoraInicio;

        /* Convertendo a primeira hora exibida em string para Date */
        Date horaDate = appDMS.ut.StringToDate(hora, "dd/MM/yyyy HH:mm:ss");

        String horarioString;
        TableRow horarioTableRow;
        TableRow agendamentoTableRow;

        // With no slots, the time column and grid stay empty while the header is still shown.
        if (retornoAgendamentos.QuantidadeBlocos <= 0) return;

        // Each pass adds one time label and one grid row with the same index, so the two tables
        // stay row-aligned.
        for (int i = 0; i < retornoAgendamentos.QuantidadeBlocos; i++) {

            horarioString = appDMS.ut.dateToString(horaDate, "HH:mm");

            horarioTableRow = getHorarioTableRow(horarioString, i);

            horarioTableRow.setBackgroundColor(Color.LTGRAY);
            tableHorarios.addView(horarioTableRow);

            agendamentoTableRow = getAgendamentoTableRow(horaDate, i);
            agendamentoTableRow.setBackgroundColor(Color.LTGRAY);

            tableAgendamentos.addView(agendamentoTableRow);

            // Moves forward one slot length; for example HoraInicio 08:00:00 with TempoAtendimento
            // 30 and 4 slots gives 08:00, 08:30, 09:00 and 09:30.
            horaDate = appDMS.ut.AddMinutes(horaDate, retornoAgendamentos.TempoAtendimento);
        }
    }

    private TableRow getHorarioTableRow(String horario, int index)
    {
        TableRow.LayoutParams param = new TableRow.LayoutParams(appDMS.ut.UnitDPtoInt(LARGURA_HORARIO), appDMS.ut.UnitDPtoInt(ALTURA_AGENDAMENTO));

        // The first row has no top margin and later rows get 2; this matches the grid rows so the
        // labels line up with the slots.
        if (index == 0)
        {
            param.setMargins(0,0,0,0);
        }
        else
        {
            param.setMargins(0,2,0,0);
        }

        TableRow row = new TableRow(this);

        TextView horarioTextView = new TextView(this);
        horarioTextView.setBackgroundColor(Color.GRAY);
        horarioTextView.setText(horario);
        horarioTextView.setTextColor(Color.WHITE);
        horarioTextView.setGravity(Gravity.CENTER);
        app.FonteNormal(horarioTextView, 14);
        row.addView( horarioTextView, param);

        return row;
    }

    private TableRow getAgendamentoTableRow(Date horaData, int index)
    {
        TableRow row = new TableRow(this);

        // No consultants leaves the row empty; the grid then shows only the gray time rows.
        if (retornoAgendamentos.Consultores == null) return row;

        for (int i = 0; i < retornoAgendamentos.Consultores.length; i++)  {
            Geral.TMobItemConsultor vendedor = retornoAgendamentos.Consultores[i];


            final TableRow.LayoutParams param = new TableRow.LayoutParams(appDMS.ut.UnitDPtoInt(LARGURA_AGENDAMENTO), appDMS.ut.UnitDPtoInt(ALTURA_AGENDAMENTO));

            // A 2 right margin, plus a 2 top margin after the first row, leaves gaps where the
            // LTGRAY row background shows as grid lines.
            if (index == 0)
                param.setMargins(0,0,2,0);
            else
                param.setMargins(0,2,2,0);

            // A non-null entry is an occupied or special slot; null means the consultant is free
            // at this index.
            Geral.TMobBlocoHorario horarioVendedor = getHorarioAtPosition(vendedor, index);

            if (horarioVendedor != null)
            {
                TextView txt = new TextView(this);
                txt.setGravity(Gravity.CENTER);
                app.FonteBold(txt, 14);

                // Checks run in order, and the first true flag wins: break (dark gray, no text),
                // then absence (Bloqueado), then no-show (N/C), and otherwise a booking showing
                // the plate or S/P.
                if (horarioVendedor.Intervalo)
                {
                    txt.setBackgroundColor(Color.DKGRAY);
                }
                else if (horarioVendedor.Ausencia){
                    txt.setText("Bloqueado");
                    txt.setTextColor(Color.BLACK);
                    txt.setBackgroundColor(ContextCompat.getColor(this, R.color.orange));

                }
                else if (horarioVendedor.NaoCompareceu){
                    txt.setText("N/C");
                    txt.setTextColor(Color.WHITE);
                    txt.setBackgroundColor(Color.RED);
                }
                else {
                    txt.setTextColor(Color.BLACK);
                    txt.setBackgroundColor(Color.YELLOW);

                    if (Utils.StringEmpty(horarioVendedor.Placa))
                    {
                        txt.setText("S/P");
                    }
                    else
                    {
                        txt.setText(formataPlaca(horarioVendedor.Placa));
                    }
                }

                // Cores definidas pelo servidor substituem as padrões.
                if (!Utils.StringEmpty(horarioVendedor.CorFundo))
                {
                    txt.setBackgroundColor(Color.parseColor(horarioVendedor.CorFundo));
                    txt.setTextColor(Color.parseColor(horarioVendedor.CorTexto));
                }

                // The click handler reads the slot back from the tag to find the contact.
                txt.setTag(horarioVendedor);

                txt.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v)
                    {
                        // In booking mode an occupied cell only shows a toast.
                        if (cliente > 0)
                        {
                            appDMS.ut.MensagemToast("Horário selecionado não disponível", true);
                        }
                        else
                        {
                            // In the Concessionaria module, taps on occupied cells do nothing.
                            if (appDMS.Modulo == Geral.TModuloApp.Concessionaria) return;

                            Geral.TMobBlocoHorario infoHorario = (Geral.TMobBlocoHorario)v.getTag();

                            // The contact number is the click key passed to ValidClick.
                            if (!appDMS.ValidClick(""+infoHorario.Contato)) return;

                            // Only slots with a positive contact open the attendance details,
                            // which get the module ordinal, the DMS company, the revenda and the
                            // contact.
                            if (infoHorario.Contato > 0)
                            {
                                Intent intent = new Intent(app.ctx, actDadosAtendimento.class);

                                intent.putExtra("TIPO_MODULO", appDMS.Modulo.ordinal());
                                intent.putExtra("EMPRESA", EmpresaDMS);
                                intent.putExtra("REVENDA", RevendaDMS);
                                intent.putExtra("CONTATO", infoHorario.Contato);

                                startActivityForResult(intent, Constantes.DEMAIS_TELAS);
                            }
                        }
                    }
                });

                row.addView( txt, param);
            }
            else
            {
                // A free slot is a clickable layout that uses the selector background, with no
                // text.
                LinearLayout layout = new LinearLayout(this);
                layout.setBackgroundResource(R.drawable.list_selector_white_yellow);
                layout.setClickable(true);

                // Holds everything the booking needs; the time is this row's horaData and the
                // consultant comes from the column.
                Geral.TBlocoInfo info = new Geral.TBlocoInfo();
                info.Empresa = EmpresaDMS;
                info.Revenda = RevendaDMS;
                info.Vendedor = vendedor.Vendedor;
                info.DataHora = horaData;
                info.Departamento = vendedor.Departamento;
                info.NomeVendedor = vendedor.Nome;
                info.TempoAtendimento = retornoAgendamentos.TempoAtendimento;
                info.Horario = vendedor.DadosHorario;

                layout.setTag(info);

                // ValidClick runs before AgendamentoClick, which itself ignores the tap when there
                // is no customer.
                layout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v)
                    {
                        if (!appDMS.ValidClick("lnagendamentodisponivel")) return;

                        AgendamentoClick(v);
                    }
                });
                row.addView( layout, param);

            }
        }

        return row;
    }

    // Obtém registro de horário livre / agendado do consultor.
    // Retorna nulo caso consultor tenha liberdade do horário.
    private Geral.TMobBlocoHorario getHorarioAtPosition(Geral.TMobItemConsultor vendedor, int index)
    {
        // Matches on the slot's Index field, not on its array position; the first entry with that
        // Index wins and no match returns null.
        if (vendedor.Horarios.length == 0) return null;

        for(int i=0; i < vendedor.Horarios.length; i++)
        {
            Geral.TMobBlocoHorario atual = vendedor.Horarios[i];

            if (atual.Index == index)
            {
                return atual;
            }
        }

        return null;
    }

    // Sincroniza a rolagem horizontal entre nomes dos consultores e agendamentos.
    private class CustomHorizontalScrollView extends HorizontalScrollView {

        public CustomHorizontalScrollView(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int xOffset, int yOffset, int oldXOffSet, int oldYOffSet) {
            // The tag set in InicializaComponentes picks the partner: the header mirrors its x
            // offset to the grid, and any other tag mirrors it to the header. Both directions
            // fire, which keeps the two panes aligned.
            String tag = (String) getTag();
            if (tag.equalsIgnoreCase(TAG_NOME_CONSULTOR)) {
                horizontalScrollAgendamento.scrollTo(xOffset, 0);

            } else {
                horizontalScrollNomeConsultor.scrollTo(xOffset, 0);
            }
        }


    }
    // Sincroniza a rolagem vertical entre horários e agendamentos.
    private class CustomVerticalScrollView extends ScrollView {

        public CustomVerticalScrollView(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int xOffset, int yOffset, int oldXOffSet, int oldYOffSet)
        {
            // Same pairing on the vertical axis: the time column drives the grid, and any other
            // tag drives the time column.
            String tag = (String) getTag();
            if (tag.equalsIgnoreCase(TAG_HORARIOS)) {
                verticalScrollAgendamento.scrollTo(0, yOffset);

            } else {
                verticalScrollHorarios.scrollTo(0, yOffset);
            }
        }
    }

    /**
     * Links a consultant's company, revenda and code to the header image made for them, so the
     * photo query can find the view to update.
     */
    private static class TVendedorFoto
    {
        public int Empresa;
        public int Revenda;
        public int Vendedor;

        public CircleImageView Imagem;
    }
}
