/*
 * Shows a content item as a scrolling list inside a popup window, with an optional titled top
 * panel and an optional action button. The constructor inflates the layout, wires the back key and
 * close button when a title is given, prepares the list and calls BuscaDados. BuscaDados fetches
 * the result on a worker thread unless one was passed in, then on the main thread fills the list
 * and sets up the action button from the interactivity type. The button, and item taps when
 * enabled, go through BtnAcao_Clicked, which opens scheduling, asks to open a chat
 * (HandleGravaLead), or opens a link. Show creates the popup, and RemoverTela dismisses it only
 * once Show has run.
 */
package movi.componentes.telas;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.agenda.actAgendamentos;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.PopupFadeSpeed;
import movi.componentes.classes.PreLoadingLinearLayoutManager;
import movi.componentes.classes.StatusBarColorStack;
import movi.componentes.inicializacao;
import movi.componentes.objetos.ExtendedImageButton;
import movi.componentes.objetos.ExtendedPopupWindow;
import movi.componentes.objetos.PanelTopo;

/**
 * One instance owns one inflated view tree and at most one popup; all view work happens on the
 * main thread, and only the data fetches run on worker threads.
 */
public class Conteudo
{
    private Aplicacao app;
    /**
     * Either supplied by the caller or filled in by the worker thread in BuscaDados; every later
     * handler reads its interactivity, department and description fields.
     */
    private Geral.TBuscaConteudoResultado resultado;

    /**
     * Root of the inflated layout, handed to the popup in Show.
     */
    public View content;
    /**
     * Stays null until Show runs.
     */
    private ExtendedPopupWindow popupWindow;
    private View progress;
    private RelativeLayout gridParent;
    /**
     * Called with (0, "") on the main thread only after a successful load, before the list adapter
     * is attached.
     */
    public Constantes.DataRefreshedListener onLoaded;
    private PreLoadingLinearLayoutManager layoutManager;
    private RecyclerView listaConteudo;
    private PanelTopo pnlTopo;
    private ExtendedImageButton btnAcao;

    /**
     * True only when a non-empty title was given; BuscaDados then pads the list below the panel.
     */
    private boolean pnlTopoVisible = false;
    /**
     * Used only when no result was passed in, as the key for app.BuscaConteudo.
     */
    private double idConteudo = 0;

    /**
     * An empty title hides the top panel and leaves the back key unhandled, and a non-null result
     * skips the network fetch. Loading starts here, so it can finish before Show is called.
     */
    public Conteudo(Aplicacao app, String titulo, double idConteudo, Geral.TBuscaConteudoResultado resultado)
    {
        int uiMode;

        this.app = app;
        this.idConteudo = idConteudo;
        this.resultado = resultado;
        content = ((Activity) app.ctx).getLayoutInflater().inflate(R.layout.lay_conteudo, null);
        // The root must be focusable and focused, or the key listener below never receives the
        // back key.
        content.setFocusableInTouchMode(true);
        content.requestFocus();

        // Acting on ACTION_UP only means one back press removes the screen once; returning false
        // for other keys lets them reach other handlers.
        if (!Utils.StringEmpty(titulo))
            content.setOnKeyListener( new View.OnKeyListener()
            {
                @Override
                public boolean onKey( View view, int i, KeyEvent event )
                {
                    if (i == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                    {
                        RemoverTela();
                        return true;
                    }
                    return false;
                }
            } );

        gridParent = (RelativeLayout)content.findViewById( R.id.gridParent );
        btnAcao = (ExtendedImageButton)content.findViewById(R.id.btnAcao);
        btnAcao.setVisibility(View.GONE);

        pnlTopo = new PanelTopo(content, titulo, app);
        if (Utils.StringEmpty(titulo))
            pnlTopo.content.setVisibility(View.GONE);
        else
        {
            pnlTopoVisible = true;

            try
            {
                // Masking keeps only the night bits; UI_MODE_NIGHT_UNDEFINED matches neither case
                // and, like any exception caught below, leaves the panel colours unchanged.
                uiMode = this.app.ctx.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                switch (uiMode)
                {
                    case Configuration.UI_MODE_NIGHT_NO:
                        // Light mode passes black then white, and dark mode swaps the two, with
                        // the same 0.5f third argument.
                        pnlTopo.AlterarCores(Color.parseColor("#000000"), Color.parseColor("#FFFFFF"), 0.5f);
                        break;

                    case Configuration.UI_MODE_NIGHT_YES:
                        pnlTopo.AlterarCores(Color.parseColor("#FFFFFF"), Color.parseColor("#000000"), 0.5f);
                        break;
                }
            }
            catch (Exception e)
            {

            }

            pnlTopo.closeListener = new Constantes.OnBtnCancel()
            {
                @Override
                public void onSelected( Object sender, String param )
                {
                    RemoverTela();
                }
            };
        }

        progress = content.findViewById(R.id.layProgressOverlay);
        progress.setVisibility(View.GONE);

        listaConteudo = (RecyclerView)content.findViewById(R.id.listaConteudo);
        listaConteudo.setHasFixedSize(false);

        layoutManager = new PreLoadingLinearLayoutManager(this.app.ctx);
        listaConteudo.setLayoutManager(layoutManager);
        layoutManager.setPages(5);
        // The fetch starts before Show; its callback updates the inflated views whether or not the
        // popup exists yet.
        BuscaDados();
    }

    /**
     * Shows the progress overlay, runs app.BuscaConteudo off the main thread only when no result
     * exists yet, and posts all view changes through a main-looper Handler.
     */
    private void BuscaDados()
    {
        progress.setVisibility(View.VISIBLE);
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                if (resultado == null)
                    resultado = app.BuscaConteudo(idConteudo);
                handler.post( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Skips every view update if the activity is finishing by the time the
                        // data arrives.
                        if (app.ut.IsFinishing())
                            return;

                        progress.setVisibility(View.GONE);

                        // The top panel overlays the list, so its measured height becomes the
                        // list's top padding; this is posted to the panel so it runs after layout,
                        // when getHeight is no longer zero.
                        if (pnlTopoVisible)
                            pnlTopo.content.post( new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    listaConteudo.setPadding(0, pnlTopo.content.getHeight(), 0, 0);
                                }
                            } );

                        // On error the screen is removed and the message shown as a toast; if Show
                        // has not run yet, the removal does nothing and only the toast appears.
                        if (resultado.Erro)
                        {
                            RemoverTela();
                            app.ut.MensagemToast(resultado.MensagemErro, false);
                        }
                        else
                        {
                            // A TipoInteratividade of 0 means no action; the button also appears
                            // only in the Concessionaria module, which BtnAcao_Clicked checks
                            // again.
                            if (resultado.TipoInteratividade > 0 && app.Modulo == Geral.TModuloApp.Concessionaria)
                            {
                                btnAcao.setVisibility(View.VISIBLE);

                                int cor = 0;
                                cor = app.ctx.getResources().getColor(R.color.botao_acao_text_color);
                                btnAcao.setTextColor(cor);
                                btnAcao.setIconTintColor(cor);

                                btnAcao.setOnClickListener( new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick( View view )
                                    {
                                        if (!app.ValidClick("btnacao"))
                                            return;

                                        BtnAcao_Clicked();
                                    }
                                } );

                                // TipoInteratividade is used as an ordinal, so 2 selects the third
                                // enum constant; it must lie within the enum's range. Types other
                                // than the three below keep the layout's default text and icon.
                                Geral.TTipoInteratividade interatividade = Geral.TTipoInteratividade.values()[resultado.TipoInteratividade];
                                if (interatividade == Geral.TTipoInteratividade.ATENDIMENTO_CHAT)
                                {
                                    btnAcao.setText("Saiba mais");
                                    btnAcao.setIconSource(R.drawable.ic_chat_white);
                                }

                                if (interatividade == Geral.TTipoInteratividade.AGENDAMENTO_OFICINA)
                                {
                                    btnAcao.setText("Agendar Serviço");
                                    btnAcao.setIconSource(R.drawable.ic_calendar_4);
                                }

                                if (interatividade == Geral.TTipoInteratividade.LINK_URL)
                                {
                                    btnAcao.setText(resultado.NomeBotao);
                                    btnAcao.setIconSource(R.drawable.ic_link);
                                }
                            }

                            if (onLoaded != null)
                                onLoaded.onDataRefreshed(0,"");

                            // With null Itens the list gets no adapter.
                            // CliqueConteudoInteratividade makes a tap on any item act like the
                            // action button.
                            if (resultado.Itens != null)
                            {
                                adpConteudo adp = new adpConteudo(Glide.with(app.ctx), app, resultado.Itens);
                                if (resultado.CliqueConteudoInteratividade)
                                {
                                    adp.listener = new Constantes.OnBtnOk()
                                    {
                                        @Override
                                        public void onSelected( Object sender, String param )
                                        {
                                            BtnAcao_Clicked();
                                        }
                                    };
                                }
                                listaConteudo.setAdapter(adp);
                            }
                        }
                    }
                } );
            }
        } );
        thread.start();
    }

    /**
     * Does nothing outside the Concessionaria module. Scheduling and chat both require a
     * registered CPF, otherwise the registration screen opens instead; only one of the three
     * branches can match, since the enum value is single.
     */
    private void BtnAcao_Clicked()
    {
        if (app.Modulo != Geral.TModuloApp.Concessionaria)
            return;

        Geral.TTipoInteratividade interatividade = Geral.TTipoInteratividade.values()[resultado.TipoInteratividade];
        if (interatividade == Geral.TTipoInteratividade.AGENDAMENTO_OFICINA)
        {
            if (!app.PossuiCPFCadastrado())
            {
                new AtivarCadastro(app).Show();
                return;
            }

            // Starts scheduling with the group company, DMS client, user client and module
            // ordinal; the result returns to the host activity under request code DEMAIS_TELAS.
            Intent intent = new Intent(app.ctx, actAgendamentos.class);
            intent.putExtra("ID_EMPRESA_GRUPO", app.Configuracoes.IdEmpresaGrupo);
            intent.putExtra("ID_CLIENTE_DMS", app.Configuracoes.IdClienteDMS);
            intent.putExtra("ID_CLIENTE", app.Configuracoes.IdClienteUsuario);
            intent.putExtra("TIPO_MODULO", app.Modulo.ordinal());
            ((Activity) app.ctx).startActivityForResult(intent, Constantes.DEMAIS_TELAS);
        }

        if (interatividade == Geral.TTipoInteratividade.ATENDIMENTO_CHAT)
        {
            if (!app.PossuiCPFCadastrado())
            {
                new AtivarCadastro(app).Show();
                return;
            }
            TelaPergunta pergunta = new TelaPergunta(app, "Confirma abertura de atendimento?");
            pergunta.btnOklistener = new Constantes.OnBtnOk()
            {
                @Override
                public void onSelected( Object sender, String param )
                {
                    HandleGravaLead();
                }
            };
            pergunta.Show();
        }

        if (interatividade == Geral.TTipoInteratividade.LINK_URL)
        {
            // An empty link does nothing.
            if (!Utils.StringEmpty(resultado.Link))
                app.ut.OpenUrl(resultado.Link);
        }
    }

    /**
     * Reuses a chat already in progress for the content's department when app.BuscaChatAndamento
     * returns an id above 0. Otherwise it creates a new chat on a worker thread and opens it. In
     * both cases the chat opens with the content description, prefixed by "Oferta: ", as the
     * message.
     */
    public void HandleGravaLead()
    {
        double chat = app.BuscaChatAndamento(resultado.TipoDepartamento, 0);
        if (chat > 0)
        {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // The chat activity is addressed by class name within the app's own package, so the
            // class must exist under that exact name.
            intent.setComponent(new ComponentName(app.ctx.getApplicationContext().getPackageName(), "movi.concessionaria.chat.actChatConversa"));
            intent.putExtra("ID_CHAT", chat);
            intent.putExtra("MENSAGEM", "Oferta: " + resultado.Descricao);
            ((Activity) app.ctx).startActivityForResult(intent, Constantes.DEMAIS_TELAS);
            return;
        }

        progress.setVisibility(View.VISIBLE);
        final Handler handlerChat = new Handler(Looper.getMainLooper());
        Thread thread = new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                // Built on the worker thread because it queries local SQLite; a null result is
                // passed on to app.ChatNovo unchanged.
                Geral.TIncluiAtendimentoDMS atendDMS = getAtendimentoDMS();
                final Geral.TChatNovoResultado resultadoChat = app.ChatNovo(0, app.Configuracoes.IdEmpresaPreferencia, resultado.Descricao, -1, resultado.TipoDepartamento, 0, app.Configuracoes.IdClienteUsuario, atendDMS, false);
                handlerChat.post( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (app.ut.IsFinishing())
                            return;

                        progress.setVisibility(View.GONE);
                        // On failure a warning is shown and no activity starts; on success the new
                        // IdChat is opened the same way as an existing chat.
                        if (resultadoChat.Erro)
                            app.ut.MensagemAviso(resultadoChat.MensagemErro);
                        else
                        {
                            Intent intentChat = new Intent(Intent.ACTION_MAIN);
                            intentChat.setComponent(new ComponentName(app.ctx.getApplicationContext().getPackageName(), "movi.concessionaria.chat.actChatConversa"));
                            intentChat.putExtra("ID_CHAT", resultadoChat.IdChat);
                            intentChat.putExtra("MENSAGEM", "Oferta: " + resultado.Descricao);
                            ((Activity) app.ctx).startActivityForResult(intentChat, Constantes.DEMAIS_TELAS);
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Builds the DMS service record for a vehicle lead, or returns null for other departments or
     * when the preferred company has no row in GER_EMPRESA.
     */
    private Geral.TIncluiAtendimentoDMS getAtendimentoDMS()
    {
        Geral.TIncluiAtendimentoDMS result = null;
        String obs, tipoComercial;

        // Only departments 2 (new vehicles) and 3 (used vehicles) are sent to the DMS
        if ((resultado.TipoDepartamento != 2) && (resultado.TipoDepartamento != 3))
            return result;

        SQLiteDatabase db = DataBase.getInstance( app.ctx, app.configApp.DominioLogin, app.Modulo ).getWritableDatabase();
        DBLocalOperacoes ope = new DBLocalOperacoes( db );
        // The numeric company id is concatenated into the SQL, and only the first returned row is
        // used.
        ERPDataTable tb = ope.BuscaDados(app.ctx, "select * from GER_EMPRESA where ID_ARQUIVO = " + app.Configuracoes.IdEmpresaPreferencia);
        if (tb.Count() > 0)
        {
            result = new Geral.TIncluiAtendimentoDMS();
            // For Codigo "A1" and Descricao "B" in department 2, the result is "Veículo
            // Selecionado: \n- Modelo: A1/B - Novo." with NovoUsado "N"; department 3 gives " -
            // Seminovo." and "U".
            obs = "Veículo Selecionado: \n- Modelo: " + resultado.Codigo + "/" + resultado.Descricao;

            tipoComercial = "";
            if (resultado.TipoDepartamento == 2)
            {
                obs += " - Novo.";
                tipoComercial = "N";
            }

            if (resultado.TipoDepartamento == 3)
            {
                obs += " - Seminovo.";
                tipoComercial = "U";
            }

            ERPDataTable.ERPDataRow row = tb.get(0);
            // The DMS company and dealer ids come from the local company row; the client and user
            // ids come from the app configuration.
            result.Empresa = row.AsInteger("EMPRESA_DMS");
            result.Revenda = row.AsInteger("REVENDA_DMS");
            result.Cliente = app.Configuracoes.IdClienteDMS;
            // Fixed codes and empty placeholders; only the model, brand and description vary with
            // the content.
            result.AtivoPassivo = "P";
            result.DescricaoContato = "ATENDIMENTO VEÍCULOS VIA APP - " + obs;
            result.Modelo = resultado.Codigo;
            result.NovoUsado = tipoComercial;
            result.OrigemContato = "V";
            result.OrigemIntegracao = false;
            result.Preco = 0;
            result.Veiculo = "";
            result.DesModelo = resultado.Descricao;
            result.Placa = "";
            result.IdUsuario = app.Configuracoes.IdUsuario;
            result.NomeMarca = resultado.NomeMarca;
            result.Marca = resultado.Marca;
        }

        return result;
    }

    /**
     * Safe to call at any time; before Show it does nothing, because popupWindow is still null.
     */
    public void RemoverTela()
    {
        if (popupWindow != null)
            popupWindow.Dismiss();
    }

    /**
     * Hides the soft keyboard and wraps content in a new popup whose status-bar colour comes from
     * the application object, which must be an inicializacao. The popup is kept so RemoverTela can
     * dismiss it later.
     */
    public void Show()
    {
        app.ut.HideSoftKeyBoard();
        inicializacao ini = (inicializacao) app.ctx.getApplicationContext();

        popupWindow = new ExtendedPopupWindow(app.ctx, app.ut, content, StatusBarColorStack.DefaultTheme, ini.getStatusColor(), false, PopupFadeSpeed.Fade200, "Conteudo", null);
    }
}
