/*
 * Builds the app's home screen. onCreate wires the layout, a MainView that renders the menu
 * panels, a one-second blink timer and a recurring background refresh, and sends a user with no
 * saved login to a welcome or new-password screen. Each onResume reloads saved settings through
 * PadraoRecarregaControles. That method either asks for a preferred store or runs local chat and
 * profile reads plus background threads for service history, store version and promotions, each
 * posting its result back to the main looper. Broadcast receivers for notifications, chat lists
 * and lead refreshes trigger the same updates. On the first resume, boolean intent extras open a
 * detail screen.
 */
package movi.concessionaria;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import componentes.R;

import java.util.Date;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.classes.PowerManagement;
import movi.componentes.correio.actMensagem;
import movi.componentes.inicializacao;
import movi.componentes.oficina.actCheckin;
import movi.componentes.oficina.actDadosAtendimento;
import movi.componentes.telas.UpdateDisponivel;
import movi.concessionaria.alertasepromocoes.Ofertas;
import movi.concessionaria.cadastro.actLojaPreferencia;
import movi.concessionaria.cadastro.actMeusDados;
import movi.concessionaria.cadastro.actNovaSenha;
import movi.concessionaria.cadastro.actWelcome;
import movi.concessionaria.chat.actChatConversa;
import movi.concessionaria.chat.actChatPrincipal;
import movi.concessionaria.entrega.actAcompanhaEntregaDetalhe;

public class actMain extends ExtendedActivity {
    // region Variaveis

    private boolean criandoTela = true;
    /**
     * Lets only one promotion search thread run at a time; it is set before the thread starts and
     * cleared in the main-thread callback.
     */
    private boolean buscandoPromo = false;
    /**
     * Holds the most recent offers screen opened by AbreOfertas; CarregaPromocoes checks its
     * Exibindo state before searching again.
     */
    private Ofertas ofertas;
    /**
     * Written by the BuscaHistoricoDMS worker thread and read only in the callback that thread
     * posts to the main looper.
     */
    private Geral.TMobBuscaUltimoServicoResultado historico;
    /**
     * Written by the CarregaPromocoes worker thread and read in its posted callback, which decides
     * which menu panels are visible.
     */
    private Geral.TBuscaPromocaoResultado retornoPromo;
    /**
     * Store version read by the BuscaVersaoAtualizada worker; when null or empty, the version
     * comparison is skipped.
     */
    private String appVersion;
    private TextView lblCodigo, lblNome;
    private ImageView imgPerfil;

    private MainView mainView;
    private RelativeLayout gridParent;

    /**
     * Both start as empty tables so early reads find no rows; AtualizaChatENotificacaoPendente
     * replaces them, and AtualizaPerfil reads dtClienteLocal afterwards.
     */
    private ERPDataTable dtChat, dtClienteLocal;
    /**
     * A second Aplicacao on the same module, created with the LOCAL_DMS service location; it
     * serves service-history lookups and supplies the module ordinal for the workshop screen.
     */
    private Aplicacao appDMS;
    /**
     * timerHandler drives the badge blink; timerLeadsHandler drives the periodic data refresh.
     * Both post to the main looper.
     */
    private Handler timerHandler, timerLeadsHandler;
    private Runnable timerRunnable;
    private Handler handlerDados;
    /**
     * executando is true while an AtualizaDados thread is running; atualizouLeads carries that
     * thread's result to its main-thread callback.
     */
    private boolean executando = false, atualizouLeads;
    /**
     * Refresh interval in milliseconds, so 10000 means every 10 seconds; it is read on every
     * repost, so a new value applies from the next cycle.
     */
    private int tempoBusca = 10000;
    /**
     * False between onPause and onResume; it suppresses chat badge updates and the novelties
     * popup.
     */
    private boolean telaAtiva = true;
    /**
     * Null until this activity shows its first novelties popup; BuscaPromocao's third argument is
     * true only while it stays null.
     */
    private Date dtUltimoPopup = null;
    private Aplicacao app;
    /**
     * Toggled between 0 and 1 on each blink tick to alternate fade-in and fade-out.
     */
    private int lastAlpha = 0;
    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before setContentView inflates the layout so the inflated views
        // pick it up.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(concessionaria.R.layout.lay_main);

        app = new Aplicacao(this, Geral.TModuloApp.Concessionaria);
        appDMS = new Aplicacao(this, Geral.TModuloApp.Concessionaria, Geral.TTipoLocalServicos.LOCAL_DMS);

        // Requesting the writable database once here opens the local store before any of the table
        // reads below.
        DataBase BD = DataBase.getInstance(this, app.configApp.DominioLogin, app.Modulo);
        BD.getWritableDatabase();
        dtChat = new ERPDataTable(app.ctx, app.Modulo);
        dtClienteLocal = new ERPDataTable(app.ctx, app.Modulo);

        lblCodigo = (TextView) findViewById(concessionaria.R.id.layMainlblCodigo);
        lblNome = (TextView) findViewById(concessionaria.R.id.layMainlblNome);

        gridParent = (RelativeLayout) this.findViewById(concessionaria.R.id.gridParent);

        // ajusta o layout superior para ficar abaixo da barra de status
        int statusBarHeight = app.ut.getStatusBarHeight();
        // With a 72 px status bar and 50 dp converting to 150 px, the top panel becomes 222 px
        // tall with 72 px of top padding, so its content sits in the 150 px below the bar. At
        // height 0 the layout's own sizes are kept.
        if( statusBarHeight>0 ){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    statusBarHeight + app.ut.UnitDPtoInt(50));
            RelativeLayout layout = (RelativeLayout) this.findViewById(concessionaria.R.id.painelSuperior);
            layout.setLayoutParams(params);
            layout.setPadding(0, statusBarHeight, 0, 0);
            layout.setGravity(Gravity.CENTER_VERTICAL);
        }

        mainView = new MainView(app, gridParent);
        // When MainView reports a registration change, the whole screen reloads from the saved
        // settings.
        mainView.OnCadastroAtualizado = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String returnValue) {
                PadraoRecarregaControles();
            }
        };
        // Tapping a promotion opens the offers for that id with novelties mode off.
        mainView.OnPromoTapped = new Constantes.DataSelectedInteger() {
            @Override
            public void onSelected(int idPromo, String detalhes) {
                AbreOfertas(idPromo, detalhes, false);
            }
        };

        RelativeLayout gridContent = (RelativeLayout)this.findViewById(concessionaria.R.id.gridContent);
        // MainView's root layout fills gridContent; all menu panels live inside it.
        gridContent.addView(mainView.layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        imgPerfil = (ImageView)findViewById(concessionaria.R.id.layMainimgPerfil);
        imgPerfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ValidClick, keyed by "imgperfil", filters rapid repeat taps; when the profile
                // screen returns, onActivityResult reloads the settings.
                if(!app.ValidClick("imgperfil")) return;

                Intent intent = new Intent(app.ctx, actMeusDados.class);
                ((Activity) app.ctx).startActivityForResult(intent, Constantes.TELA_MEUS_DADOS);
            }
        });

        timerHandler = new Handler(Looper.getMainLooper());
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // Each tick flips lastAlpha. From 0 it fades the badges in and shifts the chat
                // panel to +5; from 1 it fades them out and shifts it to -5, each over 250 ms.
                // With the 1000 ms repost, a full blink cycle takes two seconds.
                if(lastAlpha==0) {
                    lastAlpha = 1;
                    if (mainView.lblChatqtdAlertas != null ) {
                        mainView.lblChatqtdAlertas.animate().alpha(1.0f).setDuration(250);
                        mainView.lblQtdUpdate.animate().alpha(1.0f).setDuration(250);
                        mainView.slDadosChat.animate().translationX(5).setDuration(250);
                        mainView.slQtdMensagens.animate().alpha(1.0f).setDuration(250);
                    }
                }else{
                    lastAlpha = 0;
                    if (mainView.lblChatqtdAlertas != null ) {
                        mainView.lblChatqtdAlertas.animate().alpha(0.0f).setDuration(250);
                        mainView.lblQtdUpdate.animate().alpha(0.0f).setDuration(250);
                        mainView.slDadosChat.animate().translationX(-5).setDuration(250);
                        mainView.slQtdMensagens.animate().alpha(0.0f).setDuration(250);
                    }
                }

                // The music name is refreshed on the same one-second tick.
                mainView.AtualizaNomeMusica();
                // The runnable reposts itself; onPause removes it and onResume restarts it with no
                // delay.
                timerHandler.postDelayed(this, 1000);
            }
        };

        timerLeadsHandler = new Handler(Looper.getMainLooper());
        // The first run happens after tempoBusca. The worker always reposts itself, but it calls
        // AtualizaDados unforced only while the application reports it is awake; onDestroy clears
        // the loop.
        Runnable worker = new Runnable() {
            @Override
            public void run() {
                inicializacao is = (inicializacao) getApplicationContext();
                if(is.getAppAwake()){
                    AtualizaDados(false);
                }

                timerLeadsHandler.postDelayed(this, tempoBusca);
            }
        };
        timerLeadsHandler.postDelayed(worker, tempoBusca);


        // Only a data URI containing the DEEP_LINK_2 scheme plus "://" and the path "novasenha/",
        // while no login is saved, opens actNovaSenha; the full URI string is passed as
        // PARAMETROS.
        Intent intent = getIntent();
        Uri intentData = intent.getData();
        boolean abriuNovaSenha = false;
        if(intentData!=null) {
            String parametros = intentData.toString();

            if(!Utils.StringEmpty(parametros) && parametros.contains(app.ctx.getString(R.string.DEEP_LINK_2)+"://")){
                if(parametros.contains("novasenha/") && Utils.StringEmpty(app.Configuracoes.Login)) {
                    abriuNovaSenha = true;
                    Intent i = new Intent(this, actNovaSenha.class);
                    i.putExtra("PARAMETROS", parametros);
                    startActivityForResult(i, Constantes.DEMAIS_TELAS);
                }
            }
        }

        // With no login and no new-password screen opened, the welcome screen starts with request
        // code 1002; onActivityResult then finishes this screen if a login is still missing.
        if(!abriuNovaSenha && Utils.StringEmpty(app.Configuracoes.Login)) {
            Intent i = new Intent(this, actWelcome.class);
            startActivityForResult(i, 1002);
        }

        // This receiver stays registered for the activity's whole lifetime, unlike the two
        // registered in onResume, and is unregistered only in onDestroy. Its broadcast forces a
        // refresh.
        registerReceiver(mLeadRefreshReceiver, new IntentFilter(Aplicacao.getAppSignature(this)+ "LEADS_REFRESH"));
    }

    // region Rotinas e subrotinas
    private void AtualizaDados(boolean force){
        // Unless forced, the refresh runs only when the active activity name tracked by
        // inicializacao is this screen or the main chat screen.
        String telaPrincipal = getClass().getSimpleName();
        String telaChat = actChatPrincipal.class.getSimpleName();

        inicializacao is = (inicializacao) getApplicationContext();

        if(force || app.ut.IsEqual(telaPrincipal, is.getActiveActivity()) || app.ut.IsEqual(telaChat, is.getActiveActivity())) {
            // A call made while a refresh thread is in flight returns at once; nothing is queued.
            if(executando) return;
            executando = true;

            atualizouLeads = false;

            // The handler is created here on the main looper so the worker can post its UI work
            // back.
            handlerDados = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Settings are reloaded on the worker thread. AtualizaChatCapa runs only when
                    // a login is saved, so without a login atualizouLeads stays false and nothing
                    // is broadcast.
                    app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
                    if(!Utils.StringEmpty(app.Configuracoes.Login)) {
                        atualizouLeads = app.AtualizaChatCapa();
                    }

                    handlerDados.post(new Runnable() {
                        @Override
                        public void run() {
                            // Skips UI work once the activity is finishing.
                            if(app.ut.IsFinishing()) return;

                            // The CHAT_LIST broadcast carries an empty data extra. mChatReceiver
                            // listens on the same action while this screen is resumed, so a
                            // successful update also refreshes this screen's badges.
                            if (atualizouLeads) {
                                Intent intent = new Intent(Aplicacao.getAppSignature(app.ctx) + "CHAT_LIST");
                                intent.putExtra("data", "");
                                app.ctx.sendBroadcast(intent);
                            }
                            // The guard is cleared on the main thread, where it is also checked,
                            // so the next timer tick can start a new refresh.
                            executando = false;
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For any request code, if no login is saved after a child screen returns, this screen
        // finishes.
        app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        if(Utils.StringEmpty(app.Configuracoes.Login))
            finish();
    }

    /**
     * Notification broadcasts and chat-list broadcasts both run the same local badge refresh.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AtualizaChatENotificacaoPendente();
        }
    };

    private BroadcastReceiver mChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AtualizaChatENotificacaoPendente();
        }
    };

    /**
     * A lead refresh broadcast forces AtualizaDados, bypassing the active-screen check.
     */
    private BroadcastReceiver mLeadRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AtualizaDados(true);
        }
    };

    private void AtualizaChatENotificacaoPendente(){
        // Returns while the screen is paused, so badges are only touched between onResume and
        // onPause.
        if(!telaAtiva) return;
        // Chat Principal
        DataBase BD = DataBase.getInstance(this, app.configApp.DominioLogin, app.Modulo);
        SQLiteDatabase writableDb = BD.getWritableDatabase();

        DBLocalOperacoes opsLocal = new DBLocalOperacoes(writableDb);
        // The customer row read here is what AtualizaPerfil shows later.
        dtClienteLocal = opsLocal.BuscaDados(this, "FAT_CLIENTE", null);

        // The pending count comes only from the first row by ORDEM, not from a sum. Rows with 3
        // and then 5 pending give a badge value of 3; no rows give 0.
        dtChat = opsLocal.BuscaDados(app.ctx, "select * from CHAT_CAPA where QTD_PENDENTE > 0 order by ORDEM");
        int qtdPendente = 0;
        if(dtChat.Count() > 0)
            qtdPendente = dtChat.get(0).AsInteger("QTD_PENDENTE");

        mainView.AtualizaChatPrincipal(dtChat, qtdPendente);

        // The alert badge follows the saved QtdAlertaPendente; zero or a negative value hides it.
        if(app.Configuracoes.QtdAlertaPendente > 0){
            mainView.slQtdMensagens.setVisibility(View.VISIBLE);
            mainView.lblQtdMensagens.setText("" + app.Configuracoes.QtdAlertaPendente);
        }else{
            mainView.slQtdMensagens.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the last service for IdClienteDMS, honouring MostraHistoricoGarantia, on a worker
     * thread; the history panel updates only when the result has no error.
     */
    private void BuscaHistoricoDMS(){
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                historico = appDMS.BuscaUltimoServico(app.Configuracoes.IdClienteDMS, true, app.Configuracoes.MostraHistoricoGarantia);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the history update once the activity is finishing.
                        if(app.ut.IsFinishing()) return;

                        // historio DMS
                        if(!historico.Erro) {
                            mainView.AtualizaHistorico(historico);
                        }
                    }
                });
            }
        }).start();
    }

    private void BuscaVersaoAtualizada(){
        Handler handlerVersion = new Handler(Looper.getMainLooper());
        // The store page URL is built from URL_BASE plus this package name; the version read from
        // it is compared on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // verifica versao atualizada
                appVersion = app.ut.GetStoreAppVersion(Constantes.URL_BASE + "store/apps/details?id=" + app.ctx.getPackageName());

                handlerVersion.post(new Runnable() {
                    @Override
                    public void run() {
                        if(app.ut.IsFinishing()) return;

                        if(!Utils.StringEmpty(appVersion)) {
                            String version = "";
                            try {
                                // The installed versionName is read; if the package is not found,
                                // version stays "".
                                PackageInfo pInfo = app.ctx.getPackageManager().getPackageInfo(app.ctx.getPackageName(), 0);
                                version = pInfo.versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                            }

                            // Uses plain string inequality, so any difference between store and
                            // installed versions shows the update panel.
                            if (!appVersion.equals(version)) {

                                mainView.MostraPanelAtualizacao();

                                // The dialog opens only if DataHoraUltimoUpdate is empty or at
                                // least 1440 minutes old. For example, a last check at 10:00
                                // yesterday and 09:30 now gives 1410 minutes, so the dialog is
                                // skipped while the panel still shows.
                                boolean passouUma24horas = true;
                                if (!Utils.StringEmpty(app.Configuracoes.DataHoraUltimoUpdate)) {
                                    Date dateUltimoCheck = app.ut.StringToDate(app.Configuracoes.DataHoraUltimoUpdate, "dd/MM/yyyy HH:mm:ss");
                                    Date dataHoraAtual = app.ut.DataHoraAtual();
                                    int minutos = app.ut.MinutosEntreDatas(dateUltimoCheck, dataHoraAtual);
                                    if (minutos < (60 * 24)) {
                                        passouUma24horas = false;
                                    }
                                }

                                if (passouUma24horas) {
                                    new UpdateDisponivel(app).Show();
                                }
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private void CarregaPromocoes(){
        // Promotions are skipped without a login or with no preferred store selected.
        if(Utils.StringEmpty(app.Configuracoes.Login))
            return;

        if(app.Configuracoes.IdEmpresaPreferencia<=0) return;

        // An offers screen filtered to a category or a parent promotion is left open and the
        // search is skipped; any other showing offers screen is removed first.
        if(ofertas!=null && ofertas.Exibindo){
            if(ofertas.idCategoria > 0 || !Utils.StringEmpty(ofertas.idPromoPai)) return;
            ofertas.RemoverTela(true);
        }

        if(buscandoPromo) return;
        buscandoPromo = true;
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The category id list is passed as is; the third argument is true until this
                // activity has shown its first popup.
                retornoPromo = app.BuscaPromocao("2,7,8,9,10,11,12,13,14", true, dtUltimoPopup==null);

                // verifica se existe registros de promoções
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(app.ut.IsFinishing()) return;

                        // Clears the search guard so a later reload can search again.
                        buscandoPromo = false;
                        if (!retornoPromo.Erro) {
                            // Each category found shows its panel and a missing one hides it: 8
                            // the consorcio panel, 2 direct sale, 10 slSeguro, 14 slAcessorios, 12
                            // partners and 9 PCD.
                            if (app.PossuiCategoriaPromo(retornoPromo, 8)) {
                                mainView.menuPanelConsorcio.setVisibility(View.VISIBLE);
                            } else {
                                mainView.menuPanelConsorcio.setVisibility(View.GONE);
                            }

                            if (app.PossuiCategoriaPromo(retornoPromo, 2)) {
                                mainView.menuPanelVendaDireta.setVisibility(View.VISIBLE);
                            } else {
                                mainView.menuPanelVendaDireta.setVisibility(View.GONE);
                            }

                            if (app.PossuiCategoriaPromo(retornoPromo, 10)) {
                                mainView.slSeguro.setVisibility(View.VISIBLE);
                            } else {
                                mainView.slSeguro.setVisibility(View.GONE);
                            }

                            if (app.PossuiCategoriaPromo(retornoPromo, 14)) {
                                mainView.slAcessorios.setVisibility(View.VISIBLE);
                            } else {
                                mainView.slAcessorios.setVisibility(View.GONE);
                            }

                            if (app.PossuiCategoriaPromo(retornoPromo, 12)) {
                                mainView.menuPanelParceiros.setVisibility(View.VISIBLE);
                            } else {
                                mainView.menuPanelParceiros.setVisibility(View.GONE);
                            }

                            if (app.PossuiCategoriaPromo(retornoPromo, 9)) {
                                mainView.menuPanelPCD.setVisibility(View.VISIBLE);
                            } else {
                                mainView.menuPanelPCD.setVisibility(View.GONE);
                            }

                            // The delivery badge shows QuantidadeEntregas when it is positive and
                            // hides otherwise.
                            if (retornoPromo.QuantidadeEntregas > 0) {
                                mainView.lblQtdEntrega.setVisibility(View.VISIBLE);
                                mainView.lblQtdEntrega.setText("" + retornoPromo.QuantidadeEntregas);
                            } else {
                                mainView.lblQtdEntrega.setVisibility(View.GONE);
                            }

                            // configura popup de novidades
                            if (retornoPromo.PossuiNovos && telaAtiva) {
                                // The popup needs new items, an active screen, and at least 30
                                // minutes since DataHoraUltimoPromocao. A last popup at 14:00 and
                                // 14:29 now gives 29 minutes, so no popup.
                                boolean passou30Minutos = true;
                                if (!Utils.StringEmpty(app.Configuracoes.DataHoraUltimoPromocao)) {
                                    Date dateUltimoCheck = app.ut.StringToDate(app.Configuracoes.DataHoraUltimoPromocao, "dd/MM/yyyy HH:mm:ss");
                                    Date dataHoraAtual = app.ut.DataHoraAtual();
                                    int minutos = app.ut.MinutosEntreDatas(dateUltimoCheck, dataHoraAtual);
                                    if (minutos < 30) {
                                        passou30Minutos = false;
                                    }
                                }

                                if (passou30Minutos) {
                                    // Settings are reloaded just before saving, so the write holds
                                    // the latest stored values plus the new timestamp.
                                    app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
                                    app.Configuracoes.DataHoraUltimoPromocao = app.ut.dateToString(app.ut.DataHoraAtual(), "dd/MM/yyyy HH:mm:ss");
                                    app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.GRAVAR);

                                    // Once set, later searches pass false as BuscaPromocao's third
                                    // argument.
                                    dtUltimoPopup = app.ut.DataHoraAtual();
                                    AbreOfertas(0, "Novidades", true);
                                }
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private void AbreOfertas(int idPromocao, String titulo, boolean mostrarNovidades){
        // Each call replaces the ofertas reference, so CarregaPromocoes only checks the most
        // recently opened screen.
        ofertas = new Ofertas(app, idPromocao, titulo, "", mostrarNovidades);
        ofertas.Show();
    }

    private void AtualizaPerfil(){
        // Needs at least one customer row and uses only the first; with no rows, the photo and
        // labels stay as they are.
        if(dtClienteLocal.Count() >= 1){
            if (dtClienteLocal.Rows.get(0).GetValue("ID_ARQUIVO_FOTO") != null) {
                // The photo URL is built from the file id and S3ExternalFolder; the loading
                // drawable shows as a thumbnail until it arrives, both cropped to 300x300.
                String foto = Utils.MontaUrl(dtClienteLocal.Rows.get(0).AsString("ID_ARQUIVO_FOTO"), app.Configuracoes.S3ExternalFolder, Geral.TMontaUrlTipo.PERFIL, Geral.TTipoRecurso.IMAGEM);

                RequestOptions requestOptions = new RequestOptions()
                        .centerCrop()
                        .override(300, 300);

                Glide.with(app.ctx)
                        .load(foto)
                        .thumbnail(Glide.with(app.ctx).load(concessionaria.R.drawable.loading).override(300, 300).centerCrop())
                        .apply(requestOptions)
                        .into(imgPerfil);
            }

            // The greeting is built from NOME through PrimeiraPalavra and PrimeiraLetraMaiuscula.
            String nome = app.ut.PrimeiraPalavra(dtClienteLocal.Rows.get(0).AsString("NOME"));
            nome = app.ut.PrimeiraLetraMaiuscula(nome);
            lblNome.setText("Olá, " + nome);

            // If the id renders as "1234.0", removing ".0" makes the label read "Código: 1234".
            String codCliente = app.Configuracoes.IdClienteDMS + "";
            codCliente = codCliente.replace(".0", "");
            lblCodigo.setText("Código: " + codCliente);
        }
    }

    /**
     * Both Aplicacao instances reload settings first. Without a login nothing else runs, and with
     * no preferred store only the store picker opens; the next onResume reruns this method.
     */
    private void PadraoRecarregaControles(){
        app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        appDMS.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        if(Utils.StringEmpty(app.Configuracoes.Login))
            return;

        if(app.Configuracoes.IdEmpresaPreferencia<=0) {
            Intent intent = new Intent(app.ctx, actLojaPreferencia.class);
            startActivityForResult(intent, Constantes.TELA_LOJA_PREFERENCIA);
        }
        else{
            // The chat read must come before AtualizaPerfil because it fills dtClienteLocal, which
            // the profile reads.
            AtualizaChatENotificacaoPendente();
            AtualizaPerfil();
            BuscaHistoricoDMS();
            BuscaVersaoAtualizada();
            CarregaPromocoes();
            mainView.AtualizaPecasVisibility();
            mainView.AtualizaRadioVisibility();
            mainView.AtualizaEntregaVisibility();
            mainView.AtualizaSeminovosVisibility();
            mainView.AtualizaServicoAndamentoVisibility();

            // MainView settings are applied last, after the visibility updates above.
            mainView.AtualizaConfiguracoes();
        }
    }
    // endregion

    @Override
    public void onResume(){
        super.onResume();
        // telaAtiva is set before the refresh and receivers so the chat badge update is not
        // skipped.
        telaAtiva = true;

        // A forced refresh runs on every resume, whichever activity the tracker reports as active.
        AtualizaDados(true);

        // These two receivers are registered on every resume and unregistered in onPause, so the
        // two calls must stay paired.
        registerReceiver(mMessageReceiver,
                new IntentFilter(Aplicacao.getAppSignature(this)+ "BROADCAST_NOTIFICACAO"));

        registerReceiver(mChatReceiver,
                new IntentFilter(Aplicacao.getAppSignature(this) + "CHAT_LIST"));

        // Restarts the blink immediately; onPause stopped it.
        timerHandler.postDelayed(timerRunnable, 0);

        // recarrega os controles de acordo com a configuracao
        PadraoRecarregaControles();


        // Runs only on the first resume of this activity instance.
        if(criandoTela){
            criandoTela = false;

            // Any exception from the power saver request is ignored so startup continues.
            try {
                PowerManagement pm = new PowerManagement();
                pm.startPowerSaverIntent(this, app);
            } catch(Exception ex){
            }

            // The version-change analysis runs on its own thread; nothing waits for its result.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    app.AnalisaMudancaVersaoApp();
                }
            }).start();

            // The flags are checked in order, so several true flags start several screens. Each
            // branch reloads settings and returns from onResume if there is no login, which also
            // skips the later flags.
            if(getIntent().getExtras()!=null) {
                Bundle bundle = getIntent().getExtras();

                if(bundle.getBoolean("AGENDA_ENTREGA", false)){
                    app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
                    if(Utils.StringEmpty(app.Configuracoes.Login)) return;
                    Intent intent = new Intent(app.ctx, actAcompanhaEntregaDetalhe.class);
                    // ID is read as a double here and for CHAT, but as a long for CORREIO.
                    intent.putExtra("ID_AGENDAMENTO", bundle.getDouble("ID"));
                    startActivityForResult(intent, Constantes.DEMAIS_TELAS);
                }

                if(bundle.getBoolean("AGENDA_OFICINA", false)){
                    app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
                    if(Utils.StringEmpty(app.Configuracoes.Login)) return;
                    // EMP_REV_CONTATO is comma separated; "1,2,345" gives EMPRESA 1, REVENDA 2 and
                    // CONTATO 345L. This branch passes appDMS's module ordinal, unlike the
                    // CHECKLIST and CORREIO branches.
                    String atendimento = bundle.getString("EMP_REV_CONTATO");
                    String[] parte = atendimento.split(",");

                    Intent intent = new Intent(app.ctx, actDadosAtendimento.class);
                    intent.putExtra("TIPO_MODULO", appDMS.Modulo.ordinal());
                    intent.putExtra("EMPRESA", Integer.valueOf(parte[0]));
                    intent.putExtra("REVENDA", Integer.valueOf(parte[1]));
                    intent.putExtra("CONTATO", Long.valueOf(parte[2]));
                    startActivityForResult(intent, Constantes.DEMAIS_TELAS);
                }

                if(bundle.getBoolean("CHECKLIST", false)){
                    app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
                    if(Utils.StringEmpty(app.Configuracoes.Login)) return;
                    Intent intent = new Intent(app.ctx, actCheckin.class);
                    intent.putExtra("TIPO_MODULO", app.Modulo.ordinal());
                    intent.putExtra("ID_CHECKIN", bundle.getDouble("ID_CHECKIN"));
                    startActivityForResult(intent, Constantes.DEMAIS_TELAS);
                }

                if(bundle.getBoolean("CHAT", false)){
                    app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
                    if(Utils.StringEmpty(app.Configuracoes.Login)) return;
                    Intent intent = new Intent(app.ctx, actChatConversa.class);
                    intent.putExtra("ID_CHAT", bundle.getDouble("ID"));
                    startActivityForResult(intent, Constantes.DEMAIS_TELAS);
                }

                if(bundle.getBoolean("CORREIO", false)){
                    app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
                    if(Utils.StringEmpty(app.Configuracoes.Login)) return;
                    Intent intent = new Intent(app.ctx, actMensagem.class);
                    intent.putExtra("TIPO_MODULO", app.Modulo.ordinal());
                    intent.putExtra("ID_MENSAGEM", bundle.getLong("ID"));
                    startActivityForResult(intent, Constantes.DEMAIS_TELAS);
                }
            }
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Pausing stops the badge updates, broadcasts and blink; the periodic refresh keeps
        // running until onDestroy.
        telaAtiva = false;
        unregisterReceiver(mMessageReceiver);
        unregisterReceiver(mChatReceiver);
        timerHandler.removeCallbacks(timerRunnable);
    }

    @Override
    protected void onDestroy() {
        // Closes MainView and removes every pending periodic refresh before the activity is
        // destroyed, then drops the lead refresh receiver registered in onCreate.
        if(mainView!=null) mainView.onClose();
        timerLeadsHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        unregisterReceiver(mLeadRefreshReceiver);
    }
}
