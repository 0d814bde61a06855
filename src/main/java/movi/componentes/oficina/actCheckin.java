/*
 * Shows a single check-in record as a header of six tabs over a ViewPager. It also lets the user
 * add a customer request, send the check-in or delete it. onCreate reads the intent extras, wires
 * each tab to a pager position and starts BuscaCheckin. BuscaCheckin loads the record on a worker
 * thread, then on the main thread builds the page objects that the record's status and model
 * allow, installs adpCheckin and clears carregandoDados. Every server call follows the same
 * pattern: show the progress overlay, run on a new thread, and post the result back through a
 * main-looper Handler that returns early if the screen is finishing. Because some pages may be
 * absent, tab indexes (0 to 5) and pager positions can differ. The tab click handlers map a tab to
 * a position, and the page-change listener maps a position back to a tab.
 */
package movi.componentes.oficina;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.objetos.NavigationInput;
import movi.componentes.objetos.PanelTopo;
import movi.componentes.objetos.SelRegistro;
import movi.componentes.objetos.SelRegistroAdapter;
import movi.componentes.telas.TelaPergunta;

public class actCheckin extends ExtendedActivity {

    private PanelTopo pnlTopo;
    private ViewPager mViewPager;
    private adpCheckin adapter;
    /**
     * Read from the ID_CHECKIN extra as a double and passed to BuscaDadosCheckin to select the
     * record.
     */
    private double idCheckin;
    private String chassi;
    /**
     * Comes from the EXIBIR_CHECKIN_ANTERIOR extra and defaults to false. An instance opened from
     * the "previous checklist" prompt never sets it, so that instance does not offer the prompt
     * again.
     */
    private boolean exibirDadosCheckinAnterior;
    private int empresa;
    private ResumoCheckin resumo;
    private RelativeLayout gridContent, gridParent;
    private View progress, panelHorizontal;
    /**
     * operacaook is written by each worker thread and read inside the posted Runnable, so it holds
     * the outcome of the most recent background call. carregandoDados stays true until
     * BuscaCheckin has built the pages; while it is true, new requests are refused and the bottom
     * panel stays hidden.
     */
    private boolean operacaook = false, carregandoDados = true;
    private LinearLayout page0, page1, page2, page3, page4, page5;
    private FichaSeguimentoHistorico historico;
    private Periodicos periodicos;
    private Checklist checklist, recomendacoes;
    private Solicitacoes solicitacoes;
    private HorizontalScrollView scrollTop;
    /**
     * Set by BuscaCheckin. Its Status drives read-only mode, tab visibility and the
     * tab-to-position mapping used throughout.
     */
    private Geral.TBuscaDadosCheckinResultado resultadoCheckin;
    /**
     * Both wrap the same module. appDMS is built with LOCAL_DMS and is used for service types and
     * requests, while app loads, updates and deletes the check-in itself.
     */
    private Aplicacao app, appDMS;
    /**
     * Filled by BuscaTipoServico. SelecionaTipoServico later indexes its Rows by the key the user
     * picks.
     */
    private ERPDataTable dtTipoServico;
    private int revenda;
    private NavigationInput nav01Solicitacao;
    /**
     * Holds the complaint text from the input box until the service type is chosen and the request
     * is sent.
     */
    private String textoSelecionado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_checkin);

        Bundle ex = getIntent().getExtras();
        // The extra holds an ordinal of TModuloApp. The same ordinal is put back when this
        // activity reopens itself for the previous check-in.
        int index = ex.getInt("TIPO_MODULO");
        app = new Aplicacao(this, Geral.TModuloApp.values()[index]);
        appDMS = new Aplicacao(this, Geral.TModuloApp.values()[index], Geral.TTipoLocalServicos.LOCAL_DMS);

        pnlTopo = new PanelTopo(this, "Checkin", appDMS);
        pnlTopo.closeListener = new Constantes.OnBtnCancel() {
            @Override
            public void onSelected(Object objSender, String tag) {handle_voltar();}
        };

        // The top-panel settings button is repurposed as an "add" button (its icon is replaced
        // below). Its visibility is decided only after loading, and it is shown only for status
        // "A".
        pnlTopo.btnSettings.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            if (!app.ValidClick("btnsettings"))
                return;
            IncluiNovaSolicitacao();
        }});
        pnlTopo.imgSettings.setImageResource(R.drawable.ic_add_3);

        idCheckin = ex.getDouble("ID_CHECKIN");
        chassi = ex.getString("CHASSI");
        exibirDadosCheckinAnterior = ex.getBoolean("EXIBIR_CHECKIN_ANTERIOR", false);

        gridContent =  findViewById(R.id.gridContent);
        gridParent = findViewById(R.id.gridParent);
        scrollTop = findViewById(R.id.scrollTop);
        panelHorizontal = findViewById(R.id.panelHorizontal);

        progress = findViewById(R.id.layProgressOverlay);
        // The overlay stays hidden until a background call starts.
        progress.setVisibility(View.GONE);

        page0 = findViewById(R.id.page0);
        page0.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            if(!app.ValidClick("page0"))
                return;
            mViewPager.setCurrentItem(0);
        }});

        page1 = findViewById(R.id.page1);
        page1.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            if(!app.ValidClick("page1"))
                return;
            mViewPager.setCurrentItem(1);
        }});

        page2 = findViewById(R.id.page2);
        // The checklist tab is hidden until BuscaCheckin finds check categories in the model.
        page2.setVisibility(View.GONE);
        page2.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
            if(!app.ValidClick("page2"))
                return;

            // With status "E" tab 1 is not counted before the checklist, so the checklist becomes
            // pager position 1 instead of 2.
            int p = 2;
            if (resultadoCheckin.Status.equals("E"))
                p = 1;

            mViewPager.setCurrentItem(p);
        }});

        page3 = findViewById(R.id.page3);
        // The recommendations tab is shown only if the model has replenishment categories.
        page3.setVisibility(View.GONE);
        page3.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
            if(!app.ValidClick("page3"))
                return;

            // Start from 3, use 2 under status "E", then subtract one if the checklist page was
            // not created. Example: status "E" with no checklist gives 2 - 1 = 1.
            int p = 3;
            if (resultadoCheckin.Status.equals("E"))
                p = 2;
            if (checklist == null)
                p = p - 1;

            mViewPager.setCurrentItem(p);
        }});

        page4 = findViewById(R.id.page4);
        page4.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            if(!app.ValidClick("page4"))
                return;
            // Each missing checklist or recommendations page shifts this tab one position left.
            // Example: both missing gives 4 - 2 = 2.
            int p = 4;
            if (checklist == null)
                p = p - 1;
            if (recomendacoes == null)
                p = p - 1;
            mViewPager.setCurrentItem(p);
        }});

        page5 = findViewById(R.id.page5);
        page5.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            if(!app.ValidClick("page5"))
                return;
            // Under status "E" the base position is 3 rather than 5, and then the same left shifts
            // for missing pages apply. Example: not "E" and only the checklist missing gives 5 - 1
            // = 4.
            int p = 5;
            if (resultadoCheckin.Status.equals("E"))
                p = 3;
            if (checklist == null)
                p = p - 1;
            if (recomendacoes == null)
                p = p - 1;
            mViewPager.setCurrentItem(p);
        }});

        // The bottom tab strip stays hidden until BuscaCheckin decides whether to show it.
        panelHorizontal.setVisibility(View.GONE);

        app.RemoveNotificacao(new String[] {idCheckin + ""});

        // Starts the asynchronous load. All other screen state is filled in once its result is
        // posted.
        BuscaCheckin();
    }

    @Override
    public void onBackPressed() {
        handle_voltar();
    }

    /**
     * Asks for confirmation before closing when the record has a non-empty status other than "E".
     * Otherwise it closes at once, including when nothing has loaded yet.
     */
    private void handle_voltar() {
        if (resultadoCheckin != null && !Utils.StringEmpty(resultadoCheckin.Status) && !resultadoCheckin.Status.equals("E")) {
            TelaPergunta tela = new TelaPergunta(app, "O orçamento/checklist está em andamento.\n\nDeseja continuar?");
            tela.btnOklistener = new Constantes.OnBtnOk() { public void onSelected(Object objSender, String tag) {
                finish();
            }};
            tela.Show();
        } else
            finish();
    }

    private void IncluiNovaSolicitacao() {
        // Ignored until BuscaCheckin has finished, because the request needs empresa, revenda, the
        // contact and the Solicitacoes page.
        if (carregandoDados)
            return;

        Geral.TMobInputBox dados = new Geral.TMobInputBox();
        dados.Titulo = "Inclusão de Solicitação";
        dados.Mensagem = "Informe o reclame do cliente";
        dados.TipoLargeString = true;
        // The input box does not accept an empty complaint.
        dados.PermiteNulo = false;
        nav01Solicitacao = new NavigationInput(appDMS, dados, gridParent);
        nav01Solicitacao.onBtnCancel = new Constantes.OnBtnCancel() { @Override public void onSelected(Object objSender, String tag) {
            nav01Solicitacao.RemoverTela();
        }};
        nav01Solicitacao.onBtnOk = new Constantes.OnBtnOk() { @Override public void onSelected(Object objSender, String tag) {
            // The accepted text arrives as the sender object. The dialog is removed before the
            // service-type lookup starts, so only one overlay is on screen.
            textoSelecionado = objSender.toString();
            nav01Solicitacao.RemoverTela();
            BuscaTipoServico();
        }};
        nav01Solicitacao.Show();
    }

    private void BuscaTipoServico() {
        progress.setVisibility(View.VISIBLE);
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // A new table is created on every call, so a repeated request does not reuse rows
                // from an earlier lookup.
                dtTipoServico = new ERPDataTable(appDMS.ctx, appDMS.Modulo);
                // empresa and revenda were taken from the loaded agenda by BuscaCheckin.
                operacaook = appDMS.BuscaTipoServico(dtTipoServico, empresa, revenda);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have been closed while the thread ran, so its views are
                        // left alone in that case.
                        if (appDMS.ut.IsFinishing())
                            return;
                        progress.setVisibility(View.GONE);
                        if (!operacaook)
                            appDMS.ut.MensagemAviso(appDMS.getMensagemErro());
                        else
                            SelecionaTipoServico();
                    }
                });
            }
        });
        t.start();
    }

    private void SelecionaTipoServico() {
        // The list shows the DES_TIPO_SERVICO column of dtTipoServico.
        SelRegistro dialog = new SelRegistro(appDMS, gridParent, "Selecione o tipo de serviço", null, dtTipoServico.ToStringArray("DES_TIPO_SERVICO", false), null, null, null, null, null, false, "", null, false);
        dialog.listener = new SelRegistroAdapter.SelRegistroListener() {
            @Override
            public void onSelected(String key) {
                // The selected key is parsed as an integer row index into dtTipoServico, and that
                // row's TIPO_SERVICO code is sent.
                ERPDataTable.ERPDataRow r = dtTipoServico.Rows.get(Integer.valueOf(key));
                // "SOL" and "I" are passed as the type and operation, with request number 0,
                // together with the saved complaint text.
                OperacaoPecaServico("SOL", "I", r.AsString("TIPO_SERVICO"), textoSelecionado, 0);
            }
        };
        dialog.Show();
    }

    private void OperacaoPecaServico(final String tipo, final String operacao, final String tipoServico, final String desSolicitacao, final int nroSolicitacao) {
        progress.setVisibility(View.VISIBLE);
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Uses the contact of the loaded check-in; most numeric arguments are passed as
                // zero or false.
                operacaook = appDMS.OperacaoPecaServico(operacao, tipo, empresa, revenda, resultadoCheckin.Contato, nroSolicitacao, 0, 0, 0, 0, tipoServico, desSolicitacao, 0, 0, false, 0, 0, 0, 0);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (appDMS.ut.IsFinishing())
                            return;
                        progress.setVisibility(View.GONE);
                        if (!operacaook)
                            appDMS.ut.MensagemAviso(appDMS.getMensagemErro());
                        else {
                            // On success the request list is reloaded with its currently selected
                            // installment count, and the pager returns to the first page.
                            solicitacoes.AtualizaParcelas(solicitacoes.qtdParcelasSelecionada, true);
                            mViewPager.setCurrentItem(0);
                        }
                    }
                });
            }
        }
        );
        t.start();
    }

    private void EnviarCheckin() {
        progress.setVisibility(View.VISIBLE);
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts from an empty array so the update still gets a non-null list when neither
                // checklist page exists. When both exist, the recommendation items are appended
                // after the checklist items.
                Geral.TModeloCheckinValor[] itens = new Geral.TModeloCheckinValor[0];
                if (checklist != null && recomendacoes != null)
                    itens = app.ut.AppendToArray(checklist.getItensCheck(), recomendacoes.getItensCheck());
                else if (checklist != null)
                    itens = checklist.getItensCheck();
                else if (recomendacoes != null)
                    itens = recomendacoes.getItensCheck();

                Geral.TSketch[] sketches = new Geral.TSketch[0];
                // Sketches come only from the checklist page, not from the recommendations page.
                if (checklist != null)
                    sketches = checklist.GetSketches();

                // The mileage, prism, fuel level and signature all come from the summary page,
                // which BuscaCheckin creates only for status "A".
                operacaook = app.AtualizaCheckin(resultadoCheckin.IdCheckin, itens, sketches, resumo.resultado, resumo.KmAtual, resumo.BuscaNroPrisma(), resumo.BuscaCorPrisma(), resumo.BuscaNivelCombustivel(), resumo.idArquivoAssinatura, false);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (app.ut.IsFinishing())
                            return;
                        progress.setVisibility(View.GONE);
                        if (!operacaook)
                            app.ut.MensagemAviso(app.getMensagemErro());
                        else {
                            // The activity closes only after the user confirms the success
                            // message.
                            Constantes.OnBtnOk ok = new Constantes.OnBtnOk() { @Override public void onSelected(Object objSender, String tag) {
                                finish();
                            }};
                            app.ut.MensagemConfirmacao("Checkin realizado com sucesso!", ok);
                        }
                    }
                });
            }
        }
        );
        t.start();
    }

    private void BuscaCheckin() {
        progress.setVisibility(View.VISIBLE);
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the check-in id is set; the other filter arguments are left as zeros and
                // empty strings.
                resultadoCheckin = app.BuscaDadosCheckin(0, idCheckin, 0, "V", "", 0, "", "", 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (app.ut.IsFinishing())
                            return;
                        progress.setVisibility(View.GONE);

                        boolean exibirPainelBaixo = true;
                        // A load error shows the message as a toast and closes the screen, so none
                        // of the state below is built.
                        if (resultadoCheckin.Erro) {
                            app.ut.MensagemToast(resultadoCheckin.MensagemErro, false);
                            finish();
                            return;
                        } else {
                            // A record with id 0 or less builds nothing. carregandoDados then
                            // stays true and the bottom panel stays hidden.
                            if (resultadoCheckin.IdCheckin > 0) {

                                empresa = resultadoCheckin.DadosAgenda.Dados.Empresa;
                                revenda = resultadoCheckin.DadosAgenda.Dados.Revenda;

                                if (resultadoCheckin.Modelo.CategoriasCheck != null && resultadoCheckin.Modelo.CategoriasCheck.length > 0) {
                                    // Status "E" opens the checklist pages read-only; the same
                                    // flag is later passed to Solicitacoes and the adapter.
                                    boolean readOnly = resultadoCheckin.Status.equals("E");

                                    checklist = new Checklist(app, resultadoCheckin, gridParent, "C", readOnly);
                                    page2.setVisibility(View.VISIBLE);
                                }

                                if (resultadoCheckin.Modelo.CategoriasReposicao != null && resultadoCheckin.Modelo.CategoriasReposicao.length > 0) {
                                    boolean readOnly = resultadoCheckin.Status.equals("E");

                                    recomendacoes = new Checklist(app, resultadoCheckin, gridParent, "R",  readOnly);
                                    page3.setVisibility(View.VISIBLE);
                                }

                                // exibe as demais abas somente se o status for "A"
                                if (resultadoCheckin.Status.equals("A")) {
                                    pnlTopo.btnSettings.setVisibility(View.VISIBLE);
                                    page1.setVisibility(View.VISIBLE);
                                    page4.setVisibility(View.VISIBLE);
                                    page5.setVisibility(View.VISIBLE);

                                    // History, periodic services and the summary are created only
                                    // here. For any status other than "A" they stay null and are
                                    // passed to the adapter as null.
                                    historico = new FichaSeguimentoHistorico(app, appDMS, chassi, 0, 2, true);
                                    periodicos = new Periodicos(app, resultadoCheckin.IdFicha, chassi, false);
                                    resumo = new ResumoCheckin(app, appDMS, gridParent, resultadoCheckin, empresa, revenda, resultadoCheckin.Contato, resultadoCheckin.IdEmpresaGrupo);

                                    // Sending and deleting are started from buttons on the summary
                                    // page through these callbacks.
                                    resumo.OnEnviaClick = new Constantes.OnBtnOk() {
                                        @Override
                                        public void onSelected(Object objsender, String tag) {
                                            EnviarCheckin();
                                        }
                                    };

                                    resumo.OnExcluiClick = new Constantes.OnBtnOk() {
                                        @Override
                                        public void onSelected(Object objsender, String tag) {
                                            btnExcluirCheckin();
                                        }
                                    };
                                } else{
                                    pnlTopo.btnSettings.setVisibility(View.GONE);
                                    page1.setVisibility(View.GONE);
                                    page4.setVisibility(View.GONE);
                                    page5.setVisibility(View.GONE);

                                    // Outside status "A" the tab strip is shown only if at least
                                    // one checklist page exists.
                                    exibirPainelBaixo = checklist != null || recomendacoes != null;
                                }

                                String titulo = "Checklist";
                                if (resultadoCheckin.TipoOrcamento)
                                    titulo = "Orçamento";

                                // Type "I" adds a suffix to the title and switches the top panel
                                // to white on red.
                                if (resultadoCheckin.Tipo.equals("I")) {
                                    titulo = titulo + " (Interno)";
                                    pnlTopo.AlterarCores(Color.WHITE, Color.RED);
                                }

                                pnlTopo.lblTitulo.setText(titulo);

                                solicitacoes = new Solicitacoes(app, gridParent, empresa, revenda, resultadoCheckin.Contato, resultadoCheckin.Status.equals("E"), resultadoCheckin.IdCheckin);
                                adapter = new adpCheckin(appDMS, periodicos, checklist, recomendacoes, solicitacoes, historico, resumo, resultadoCheckin.Status.equals("E"));
                                mViewPager = findViewById(R.id.visualizadorPaginas);
                                // A limit of 5 keeps up to five pages on each side alive, so no
                                // page is rebuilt while the user swipes.
                                mViewPager.setOffscreenPageLimit(5);
                                mViewPager.setAdapter(adapter);
                                mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
                                    @Override public void onPageScrollStateChanged(int state) {}
                                    @Override public void onPageSelected(int position) {
                                        // This reverses the mapping used by the tab click
                                        // handlers. Under status "E", positions from 1 skip tab 1
                                        // and positions from 3 also skip one more tab. A missing
                                        // checklist skips tab 2, and a missing recommendations
                                        // page then skips tab 3. Example: not "E" with both pages
                                        // missing, position 2 becomes 3 and then 4.
                                        int p = position;
                                        if (resultadoCheckin.Status.equals("E")) {
                                            if (position >= 1)
                                                p = p + 1;
                                            if (position >= 3)
                                                p = p + 1;
                                        }
                                        if (checklist == null && p >= 2)
                                            p = p + 1;
                                        if (recomendacoes == null && p > 2)
                                            p = p + 1;
                                        AtualizaCores(p);
                                    }
                                });

                                // Highlights the first tab at start, because no page-change event
                                // fires for the initial page.
                                AtualizaCores(0);
                                // Cleared only after the adapter and the listener exist, so the
                                // add button and the tab handlers can rely on them from here on.
                                carregandoDados = false;

                                // The prompt is offered only for status "A", when an earlier
                                // check-in has pending items and the caller asked for it.
                                if (resultadoCheckin.Status.equals("A") && resultadoCheckin.IdCheckinPendenciasAnterior > 0 && exibirDadosCheckinAnterior) {
                                    TelaPergunta tela = new TelaPergunta(app, "Existem itens não executados na última passagem do cliente.\n\nDeseja visualizar o checklist anterior?");
                                    tela.btnOklistener = new Constantes.OnBtnOk() { public void onSelected(Object objSender, String tag) {
                                        // Opens a new instance of this activity for the earlier
                                        // check-in. That instance uses the same module and chassis
                                        // but does not carry the prompt flag.
                                        Intent intent = new Intent(app.ctx, actCheckin.class);
                                        intent.putExtra("TIPO_MODULO", app.Modulo.ordinal());
                                        intent.putExtra("CHASSI", resultadoCheckin.DadosAgenda.Dados.Chassi);
                                        intent.putExtra("ID_CHECKIN", resultadoCheckin.IdCheckinPendenciasAnterior);
                                        startActivityForResult(intent, Constantes.DEMAIS_TELAS);
                                    }};
                                    tela.Show();
                                }
                            }
                        }

                        // carregandoDados is still true when no record was built, so the strip
                        // stays hidden even when exibirPainelBaixo is true.
                        if (exibirPainelBaixo && !carregandoDados)
                            panelHorizontal.setVisibility(View.VISIBLE);
                        else
                            panelHorizontal.setVisibility(View.GONE);
                    }
                });
            }
        });
        t.start();
    }


    private void btnExcluirCheckin() {
        progress.setVisibility(View.VISIBLE);
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() { operacaook = app.AtualizaCheckin(resultadoCheckin.IdCheckin, null, null, null, 0, "", "", "", 0, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (app.ut.IsFinishing())
                            return;
                        progress.setVisibility(View.GONE);
                        if (!operacaook)
                            app.ut.MensagemAviso(app.getMensagemErro());
                        else {
                            Constantes.OnBtnOk ok = new Constantes.OnBtnOk() { @Override public void onSelected(Object objSender, String tag) {
                                finish();
                            }};
                            // As with sending, the screen closes only after the success message is
                            // confirmed.
                            app.ut.MensagemConfirmacao("Checkin excluído com sucesso!", ok);
                        }
                    }
                });
            }
        }
        );
        t.start();
    }

    /**
     * Highlights the tab at the given tab index (0 to 5, not pager position) and scrolls the
     * header so that tab sits near the centre.
     */
    private void AtualizaCores(int position) {
        // Half the space left beside one tab, using page0's width for all tabs. Example: a scroll
        // width of 1000 and a tab width of 200 give 400, so a tab whose left edge is at 600
        // scrolls to 200 and appears at 400 to 600, the middle of the strip.
        int meio = (scrollTop.getWidth() - page0.getWidth()) / 2;

        if (position == 0) {
            page0.setBackgroundColor(Color.parseColor("#f9f9f9"));
            page1.setBackgroundColor(Color.parseColor("#c7c7c7"));
            page2.setBackgroundColor(Color.parseColor("#c7c7c7"));
            page3.setBackgroundColor(Color.parseColor("#c7c7c7"));
            page4.setBackgroundColor(Color.parseColor("#c7c7c7"));
            page5.setBackgroundColor(Color.parseColor("#c7c7c7"));

            // The first tab scrolls to its own left edge without the centring offset.
            scrollTop.smoothScrollTo(page0.getLeft(), 0);
        }
        if (position == 1){
            page0.setBackgroundColor(Color.parseColor("#c7c7c7"));
            page1.setBackgroundColor(Color.parseColor("#f9f9f9"));
            page2.setBackgroundColor(Color.parseColor("#c7c7c7"));
            page3.setBackgroundColor(Color.parseColor("#c7c7c7"));
            page4.setBackgroundColor(Color.parseColor("#c7c7c7"));
            page5.setBackgroundColor(Color.parseColor("#c7c7c7"));

            scrollTop.smoothScrollTo(page1.getLeft() - meio, 0);
        }
        if (position == 2){
            page0.setBackgroundColor(Color.parseColor("#c7c7c7"));
            page1.setBackgroundColor(Color.parseColor("#c7c7c7"));
            page2.setBackgroundColor(Color.parseColor("#f9f9f9"));
            page3.setBackgroundColor(Color.parseColor("#c7c7c7"));
            page4.setBackgroundColor(Color.parseColor("#c7c7c7"));
            page5.setBackgroundColor(Color.parseColor("#c7c7c7"));

            scrollTop.smoothScrollTo(page2.getLeft() - meio, 0);
        }
        if (position == 3){
            page0.setBackgroundColor(Color.parseColor("#c7c7c7"));
            page1.setBackgroundColor(Color.parseColor("#c7c7c7"));
            page2.setBackgroundColor(Color.parseColor("#c7c7c7"));
            page3.setBackgroundColor(Color.parseColor("#f9f9f9"));
            page4.setBackgroundColor(Color.parseColor("#c7c7c7"));
            page5.setBackgroundColor(Color.parseColor("#c7c7c7"));

            scrollTop.smoothScrollTo(page3.getLeft() - meio, 0);
        }
        if (position == 4){
            page0.setBackgroundColor(Color.parseColor("#c7c7c7"));
            page1.setBackgroundColor(Color.parseColor("#c7c7c7"));
            page2.setBackgroundColor(Color.parseColor("#c7c7c7"));
            page3.setBackgroundColor(Color.parseColor("#c7c7c7"));
            page4.setBackgroundColor(Color.parseColor("#f9f9f9"));
            page5.setBackgroundColor(Color.parseColor("#c7c7c7"));

            scrollTop.smoothScrollTo(page4.getLeft() - meio, 0);
        }
        if (position == 5){
            page0.setBackgroundColor(Color.parseColor("#c7c7c7"));
            page1.setBackgroundColor(Color.parseColor("#c7c7c7"));
            page2.setBackgroundColor(Color.parseColor("#c7c7c7"));
            page3.setBackgroundColor(Color.parseColor("#c7c7c7"));
            page4.setBackgroundColor(Color.parseColor("#c7c7c7"));
            page5.setBackgroundColor(Color.parseColor("#f9f9f9"));

            scrollTop.smoothScrollTo(page5.getLeft() - meio, 0);

            // Selecting the last tab also asks the summary page to load its data. That page is
            // created only when the status is "A".
            resumo.BuscaDados();
        }
    }

}
