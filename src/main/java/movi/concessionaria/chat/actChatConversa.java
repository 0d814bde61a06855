/*
 * Shows a single chat conversation. It loads the chat header from the server, lists the local
 * CHAT_ITEM rows in a RecyclerView, and sends text, images or a close request. onCreate reads the
 * chat id, wires the views and calls AtualizaCapaChat, whose main-thread callback either sends a
 * pending initial message or starts a sync through TransmiteMensagem. TransmiteMensagem works on a
 * worker thread under a static lock, exchanges data through app.LeadMensagem and inserts new items
 * into the local database. Back on the main thread it reloads the list with AbreMensagensConversa,
 * and it re-reads the header when the status or assignee changed. While the screen is resumed, a
 * 5-second timer and a broadcast receiver trigger more syncs, and both do nothing while
 * atualizandoMensagens is true.
 */
package movi.concessionaria.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import concessionaria.R;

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
import movi.componentes.inicializacao;
import movi.componentes.objetos.actImportaImagem;
import movi.componentes.telas.ActionSheet;
import movi.componentes.telas.TelaPergunta;
import movi.concessionaria.telas.actAvaliacaoCliente;

public class actChatConversa extends ExtendedActivity {

      /**
       * Header row of this chat, read by AtualizaCapaChat and replaced as a whole on each refresh;
       * most methods return early while it has no rows.
       */
      private  ERPDataTable dtChatCapa;
      /**
       * Local rows shown in the list, ordered by PENDENTE then ID; its row count decides the
       * scroll position.
       */
      private  ERPDataTable dtChatItens;
      private Aplicacao app;
      /**
       * Set before a list reload when the list should scroll to the newest row;
       * AbreMensagensConversa clears it.
       */
      public  boolean possuiMensagensNovas = false;


      private Runnable timerRunnable;
      private android.os.Handler timerHandler;
      private RecyclerView listaMensagens;
      private RecyclerView.LayoutManager mLayoutManager;
      private EditText edtMensagem;
      private ImageView  imgSend;
      private ImageView imgPerfil;
      /**
       * carregandoDadosIniciais stays true until the first list load; checouHorario marks that the
       * first header load has been handled, so the working-hours notice is checked only once.
       */
      private  boolean operacaook,operacaook2,carregandoDadosIniciais = true,checouHorario;
      private ChatAdapter adapter;
      private TextView titulo , titulo2 , titulo3;
      private Handler handlerCapa;
      private boolean atualizaCapa = false;
      /**
       * Starts true so the timer and the receiver skip polling until the first sync callback sets
       * it to false.
       */
      private boolean atualizandoMensagens =true;
      private LinearLayout pnlBotton;
      private double idChat;
      private boolean tocaSomMensagemNova = false;
      /**
       * Highest local CHAT_ITEM ID for this chat, or 0 when there is none; used to request only
       * newer rows.
       */
      private double idMaiorMensagem = 0;
      private RelativeLayout gridMain,gridParent;
      private View progress;
      /**
       * Static, so syncs from every instance of this screen run one at a time.
       */
      private static final Object lockLeads = new Object();
      private String mensagemInicial;
      /**
       * encerramentoSolicitado turns the next sent message into tipo 2; ultimaSituacaoAtendimento
       * keeps the previous ANDAMENTO value to detect a change; situacaoAndamento and the field
       * below are snapshots taken before each sync for comparison.
       */
      private boolean houveMudanca, encerramentoSolicitado, ultimaSituacaoAtendimento, situacaoAndamento;
      private Object situacaoIdUsuarioTomador = 0;
      /**
       * Keeps the rating screen from opening more than once per instance of this screen.
       */
      private boolean solicitouAvaliacao = false;


  // Fluxo inicial
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.lay_chat_conversa);

    app = new Aplicacao(this, Geral.TModuloApp.Concessionaria);
    getWindow().setBackgroundDrawableResource(componentes.R.drawable.drawable_background_color);


    // Extras must be present; ID_CHAT is required, and MENSAGEM defaults to "" and, when set, is
    // sent automatically after the header loads.
    Bundle b = getIntent().getExtras();
    idChat = b.getDouble("ID_CHAT");
    mensagemInicial = b.getString("MENSAGEM","");

    // note that chat is visible
    ((inicializacao) getApplicationContext())
            .setIdChatAtivo(String.format("%s", idChat));

    progress = findViewById(R.id.layProgressOverlay);
    // The overlay stays visible until the first sync callback hides it.
    progress.setVisibility(View.VISIBLE);

    timerHandler =
            new Handler(Looper.getMainLooper());
    // Polls with an empty message only when no sync is running, the header has rows and the chat
    // is in progress. It reposts itself every time, so it keeps running until onPause removes it.
    timerRunnable = new Runnable() {
      @Override
      public void run() {
        if (!atualizandoMensagens)
          if (dtChatCapa.Count() > 0)
            if (dtChatCapa.Rows.get(0).AsBoolean("ANDAMENTO"))
              TransmiteMensagem("", 0 , 0 );
        timerHandler.postDelayed(this, 5000);
      }
    };


    // Empty tables are created up front so Count() returns 0 and the guards hold before the first
    // load.
    dtChatCapa = new ERPDataTable(app.ctx, app.Modulo);
    dtChatItens = new ERPDataTable(app.ctx, app.Modulo);

    edtMensagem = (EditText) findViewById(R.id.layChatConversaedtMensagem);
    imgPerfil =(ImageView) findViewById(R.id.layChatConversaimgPerfil);
    listaMensagens = (RecyclerView) findViewById(R.id.layChatConversalista);
    pnlBotton = (LinearLayout) findViewById(R.id.layChatConversapnlBotton);
    titulo =(TextView) findViewById(R.id.layChatConversaTitulo);
    titulo2 =(TextView) findViewById(R.id.layChatConversatitulo2);
    titulo3 =(TextView) findViewById(R.id.layChatConversatitulo3);

    // Seta Imagem registro vazio
    imgSend =(ImageView) findViewById(R.id.layChatConversaSend);
    gridMain = findViewById(R.id.gridMain);
    gridParent = findViewById(R.id.gridParent);

    // The camera icon means the field is empty and tapping send opens the image picker; the
    // watcher below switches to the send icon when text is typed.
    imgSend.setImageResource(R.drawable.ic_camera_circle);

    edtMensagem.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (Utils.StringEmpty(s))
          imgSend.setImageResource(R.drawable.ic_camera_circle);
        else
          imgSend.setImageResource(componentes.R.drawable.ic_send_2);

      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void afterTextChanged(Editable s) {}
    });

    View imgOptions = findViewById(R.id.btnOptions);
    imgOptions.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Each button passes its own key to app.ValidClick and does nothing when it returns false.
        if (!app.ValidClick("options")) return;

        mostraMenuContexto();

      }
    });


    LinearLayout llBtnSend = (LinearLayout) findViewById(R.id.layChatConversaLLbuttonSend);
    llBtnSend.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!app.ValidClick("llbuttonsend")) return;

        EnviarMensagem();
      }
    });

    RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.layChatConversapnlTop);
    rlTop.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!app.ValidClick("rltop")) return;

        // Tapping the top bar closes the conversation.
        finish();
      }
    });

    // Stacking from the end keeps a short list anchored to the bottom, as chats show it.
    mLayoutManager = new LinearLayoutManager(app.ctx);
    ((LinearLayoutManager)mLayoutManager).setStackFromEnd(true);
    listaMensagens.setLayoutManager(mLayoutManager);

    AtualizaCapaChat();
  }


  // Atualiza os dados da capa do chat
  private void AtualizaCapaChat() {
    // A new main-looper handler on each call; the worker posts its result through it.
    handlerCapa =
            new Handler(Looper.getMainLooper());

    operacaook = false;
    new Thread(new Runnable() {
      @Override
      public void run() {
        // detalhes
        String sql = "select A.ANDAMENTO, " + "   " +
                " A.ASSUNTO, " + "   " +
                " A.ID_DEPARTAMENTO, " + "   " +
                " coalesce(A.DTA_ULTIMA_MENSAGEM, A.DTA_INICIO) DTA_ULT_MENSAGEM, " + "   " +
                " B.NOME NOME_USUARIO, " + "   " +
                " A.ID_USUARIO_TOMADOR, " + "   " +
        " A.AVALIACAO_CLIENTE, " + "   " +
                " B.ID_ARQUIVO_FOTO ID_ARQUIVO_TOMADOR" +
                "  from CHAT_CAPA A " +
                "  left join GER_USUARIO B on (B.ID = A.ID_USUARIO_TOMADOR) " +
                " where A.ID = " + idChat;
        // Runs on a worker thread; operacaook is then read on the main thread in the posted
        // callback. The header is read into a new table, which replaces dtChatCapa there.
        final ERPDataTable dtCapa = new ERPDataTable(app.ctx, app.Modulo);
        operacaook = app.BuscaDados(new String[]{sql}, new ERPDataTable[]{dtCapa}, null, null);

        handlerCapa.post(new Runnable() {
          public void run() {

            // The query may finish after the screen closed, so the UI is left alone in that case.
            if (isFinishing()) {
              return;
            }
            else if (isDestroyed())
              return;

            // A failed query shows the error and closes the screen; a missing chat (no rows)
            // closes it without a message.
            if (!operacaook) {
              app.ut.MensagemToast(app.getMensagemErro(),
                      false);
              finish();
            } else {
              dtChatCapa = dtCapa;
              if (dtChatCapa.Count() == 0) {
                finish();
                return;
              }
              ERPDataTable.ERPDataRow row = dtChatCapa.Rows.get(0);

              String andamento ;
              // A closed chat hides the input panel and the keyboard, so nothing more can be sent.
              if (!row.AsBoolean("ANDAMENTO")) {
                andamento = "Encerrado";
                pnlBotton.setVisibility(View.GONE); // Esconde o botton
                app.ut.HideKeyboardFromView(edtMensagem);
              } else
                andamento = "Andamento";

              // Placeholder shown while no user has taken the chat.
              String nomeUsuario = "Aguardando Consultor";
              if (!Utils.StringEmpty(row.AsString("NOME_USUARIO")))
                nomeUsuario = app.ut.PrimeiraLetraPalavraMaiuscula(row.AsString("NOME_USUARIO"));

              titulo2.setText(row.AsString("ASSUNTO"));
              titulo.setText(nomeUsuario);

              // Uses the last message date, or the start date when there is none, converted to
              // local time and shown as dd/MM/yyyy followed by " - Andamento" or " - Encerrado".
              Date dta = app.ConverteHoraLocal(row.AsDateTime("DTA_ULT_MENSAGEM"));
              titulo3.setText(app.ut.dateToString(dta, "dd/MM/yyyy")  + " - " + andamento);

              // Foto Usuario -----------------------------------------------
              if (row.GetValue("ID_ARQUIVO_TOMADOR")!= null) {
                String stringURI = Utils.MontaUrl(
                        row.AsLongString("ID_ARQUIVO_TOMADOR")
                        , app.Configuracoes.S3ExternalFolder
                        , Geral.TMontaUrlTipo.USUARIO
                        , Geral.TTipoRecurso.IMAGEM);

                RequestOptions requestOptions = new RequestOptions()
                        .centerCrop()
                        .override(300, 300);

                Glide.with(app.ctx)
                        .load(stringURI)
                        .thumbnail(Glide.with(app.ctx).load(R.drawable.loading).override(300, 300).centerCrop())
                        .apply(requestOptions)
                        .into(imgPerfil);

              } else
                imgPerfil.setImageResource(componentes.R.drawable.ic_camera_2);


              // On the first load only: an open chat in a department outside working hours shows
              // the notice text when there is one, and a closed chat with no rating opens the
              // rating screen.
              if (!checouHorario) {
                ultimaSituacaoAtendimento = row.AsBoolean("ANDAMENTO");
                checouHorario = true;

                if (row.AsBoolean("ANDAMENTO")) {
                  if (!app.DepartamentoEmExpediente(row.AsInteger("ID_DEPARTAMENTO"))) {
                    String avisoExpediente =
                            app.MontaTextoExpedienteDepartamento(
                                    row.AsInteger("ID_DEPARTAMENTO"));

                    if (!Utils.StringEmpty(avisoExpediente))
                      app.ut.MensagemAviso(avisoExpediente);
                  }
                } else { // Atendimento encerrado
                  if (row.IsNull("AVALIACAO_CLIENTE"))
                    AbreAvaliacaoAtendimento();

                }
              } else {
                // On later loads the rating opens only on a change from in progress to closed.
                if (ultimaSituacaoAtendimento) {
                  if (!row.AsBoolean("ANDAMENTO")) { // Se estava em andamento e agora não esta mais

                    AbreAvaliacaoAtendimento();
                  }
                }
              }
              ultimaSituacaoAtendimento = row.AsBoolean("ANDAMENTO");

              // The initial message is cleared before sending so header reloads caused by later
              // syncs don't send it again; otherwise a plain sync runs. Each header load ends in a
              // sync, and a sync reloads the header only when status or assignee changed.
              if (!Utils.StringEmpty(mensagemInicial)) {
                edtMensagem.setText(mensagemInicial);
                mensagemInicial = "";
                EnviarMensagem();
              } else
                TransmiteMensagem("", 0, 0);
            }
          }
        });
      }
    }).start();
  }



  /**
   * Opens the customer rating for this chat as type "C"; the flag makes repeated calls do nothing.
   */
  private void AbreAvaliacaoAtendimento() {

    if (solicitouAvaliacao) return;

    solicitouAvaliacao = true;


    Intent i = new Intent (app.ctx, actAvaliacaoCliente.class);
    i.putExtra("ID", idChat);
    i.putExtra("TIPO", "C");
    i.putExtra("TITULO", "Como você avalia o atendimento recebido?");
    i.putExtra("PERMITE_4_SEM", false);
    startActivityForResult(i, Constantes.TELA_AVALIACAO);

  }

  private void RemoveNotificacao() {
    // The double prints as "42.0", and removing ".0" gives "42", the form used for the
    // notification id.
    String id = ("" + idChat).replace(".0", "");
    app.RemoveNotificacao(new String[]{id});
  }

  // Recebe aviso de nova mensagem do chat
  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {

      // Pushes that arrive during a sync are dropped; the timer covers them later.
      if (atualizandoMensagens) return;

      // Update UI
      if (intent.getExtras().getDouble("data", 0) == idChat)
        TransmiteMensagem("" , 0 , 0 );
    }
  };

  // Envia nova mensagem ou imagem
  private void EnviarMensagem() {

      // An empty field after trimming means an image: the picker opens and onActivityResult
      // handles the chosen file.
      if (Utils.StringEmpty(edtMensagem.getText().toString().trim())) { // Imagem
        Intent i = new Intent(app.ctx , actImportaImagem.class);
        i.putExtra("TIPO_MODULO", app.Modulo.ordinal());
        i.putExtra("TIPO_ARQUIVO", "D");
        i.putExtra("ALTA_QUALIDADE", true);
        i.putExtra("TABELA", Geral.TEnviaArquivoTabela.NENHUMA.ordinal());
        i.putExtra("COLUNA", Geral.TEnviaArquivoColuna.NENHUM.ordinal());
        ((inicializacao) getApplicationContext()).setAppAtivo(true);
        startActivityForResult(i, Constantes.TELA_IMPORTA_IMAGEM);
      } else {
        app.ut.AudioPlay(componentes.R.raw.send_message);  // toca o som

        String mensagem = edtMensagem.getText().toString().trim();

        // Longer texts are cut: 1200 characters become the first 999, while exactly 1000 are kept.
        if (mensagem.length() > 1000) mensagem = mensagem.substring(0, 999);

        int tipo = 0;

        // tipo = 1 foto
        // tipo = 2 encerramento de atendimento
        if (encerramentoSolicitado) {
          encerramentoSolicitado = false;
          tipo = 2;
        }

        // The message is written locally and the list reloads so it shows at once, before the
        // server sync runs.
        app.GravaChatMensagemLocal(mensagem, idChat, tipo, 0);

        // Clearing the text also fires the watcher, which restores the camera icon.
        edtMensagem.setText("");

        possuiMensagensNovas = true;
        AbreMensagensConversa();
        TransmiteMensagem(mensagem, tipo, 0);
      }
  }




  private void mostraMenuContexto() {
    // Both options read the header row, so without it the menu is not shown.
    if (dtChatCapa.Count() == 0) return;

    ArrayList<Geral.TBotao> botoes = new ArrayList<Geral.TBotao>();

    botoes.add(new Geral.TBotao() {{
      Texto = "Apagar Conversa";
      CorTexto = "#FF0000";
      CorFundo = "#ffffff";
      CorBorda = "";
      IconeInt = 0;
      CornerRadious = 5;
    }});

    botoes.add(new Geral.TBotao() {{
      Texto = "Encerrar Atendimento";
      CorTexto = "#000000";
      CorFundo = "#ffffff";
      CorBorda = "";
      IconeInt = 0;
      CornerRadious = 5;
    }});


    ActionSheet s = new ActionSheet(app, "Opções de Chat", botoes, "Cancelar",false);
    s.listener = new Constantes.DataSelectedInteger() {
      public void onSelected(int pos, String val) {
        // Delete only applies to closed chats. After confirmation it sets EXCLUIDO_CLIENTE on the
        // server, refreshes the leads header on success and closes the screen.
        if (pos==0) { // Apagar conversa
          if (dtChatCapa.get(0).AsBoolean("ANDAMENTO")) {
            app.ut.MensagemAviso("Atendimento em andamento não pode ser apagado.");
            return;
          }
          TelaPergunta p = new TelaPergunta(app,"Confirma exclusão do atendimento?");
          p.btnOklistener=new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object o, String val) {

              progress.setVisibility(View.VISIBLE);

              final Handler handlerExcluiChat =
                      new Handler(Looper.getMainLooper());

              new Thread(new Runnable() {
                @Override
                public void run() {

                  String sql = "update CHAT_CAPA set EXCLUIDO_CLIENTE = 1 where ID = " + idChat;
                  operacaook = app.ExecutaComandos(sql);

                  // The leads header refresh runs only after the server update succeeded.
                  if (operacaook)
                    app.AtualizaLeadsCapa();


                  handlerExcluiChat.post(new Runnable() {
                    public void run() {

                      if (isFinishing()) {
                        return;
                      }
                      else if (isDestroyed())
                        return;


                      progress.setVisibility(View.GONE);
                      if (!operacaook) {
                        app.ut.MensagemAviso(app.getMensagemErro());
                      } else {
                        app.ut.MensagemToast("Operação realizada com sucesso.",false);
                        finish();
                      }
                    }
                  });

                }
              }).start();
            }
          };
          p.Show();
        }
        if (pos==1) { // Encerrar atendimento
          if (!dtChatCapa.get(0).AsBoolean("ANDAMENTO")) {
            app.ut.MensagemAviso("Atendimento já encerrado.");
            return;
          }
          // Close goes through the normal send path: the text is not empty, so EnviarMensagem
          // sends it as tipo 2 and clears the flag.
          encerramentoSolicitado = true;
          edtMensagem.setText("Encerramento solicitado.");
          EnviarMensagem();
        }
      }
    };
    s.Show();
  }


  private void AtualizaMaiorMensagem() {
    SQLiteDatabase db = DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase();
    DBLocalOperacoes dbLocal = new DBLocalOperacoes(db);
    // coalesce yields 0 when the chat has no local items, so the next query asks for every row.
    idMaiorMensagem = dbLocal.ExecutaSQLDouble("select coalesce(max(ID),0) from CHAT_ITEM " + " where ID_CHAT = " + idChat);
  }


  // Atualiza Lista de Mensagens
  private void TransmiteMensagem(final String pMensagem, final int pTipo, final double pIdArquivo) {
    if (dtChatCapa.Count() == 0) return;

    // Snapshots taken here are compared against the server values after the sync to decide if the
    // header must reload.
    atualizandoMensagens = true;
    situacaoAndamento = dtChatCapa.get(0).AsBoolean("ANDAMENTO");
    situacaoIdUsuarioTomador = dtChatCapa.get(0).GetValue("ID_USUARIO_TOMADOR");


    final Handler handlerTransmite =
            new Handler(Looper.getMainLooper());

    new Thread(new Runnable() {
      @Override
      public void run() {

        // Runs on the worker thread, so all resets and the database insert happen inside the lock.
        synchronized (lockLeads) {
          houveMudanca = false;
          tocaSomMensagemNova = false;
          atualizaCapa = false;

          boolean TemMensagem = !Utils.StringEmpty(pMensagem);
          AtualizaMaiorMensagem();

          ERPDataTable dtMensagensNovas = new ERPDataTable(app.ctx, app.Modulo);
          // Rows come back with PENDENTE 0; when idMaiorMensagem is above 0, only IDs above it are
          // fetched.
          String sql = "select ID, ID_CHAT, MENSAGEM, DTA_MENSAGEM, 0 PENDENTE,    TIPO, ID_ARQUIVO, ID_USUARIO   from CHAT_ITEM " + " where ID_CHAT = " + idChat;
          if (idMaiorMensagem > 0) sql += " and ID > " + idMaiorMensagem;

          ERPDataTable dtCapa = new ERPDataTable(app.ctx, app.Modulo);
          String sqlCapa = "select ANDAMENTO, ID_USUARIO_TOMADOR from CHAT_CAPA where ID = " + idChat;

          // recupera somente o da conversa
          double idConversa = 0;
          // The chat id goes in the first argument only when a message is sent; a poll passes 0
          // there and idChat in a later argument.
          if (TemMensagem) idConversa = idChat;

          // Both queries are handed over with their target tables, so new items and the current
          // header status come back in one call.
          operacaook2 = app.LeadMensagem(idConversa, pMensagem, false, new String[]{sql,sqlCapa}, new ERPDataTable[]{dtMensagensNovas,dtCapa},pTipo,pIdArquivo, idChat, 0);

          if (operacaook2) {

            // A change in status or assignee makes the callback reload the header.
            if (situacaoAndamento != dtCapa.get(0).AsBoolean("ANDAMENTO"))
              atualizaCapa = true;

            if (!app.ut.IsEqual(situacaoIdUsuarioTomador, dtCapa.get(0).GetValue("ID_USUARIO_TOMADOR")))
              atualizaCapa = true;


            SQLiteDatabase db = DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase();
            DBLocalOperacoes dbLocal = new DBLocalOperacoes(db);

            if (dtMensagensNovas.Count() > 0) {
              // Each new row is inserted into local CHAT_ITEM; the sound plays if any row comes
              // from another user, e.g. two from the consultant and one from the customer play it
              // once.
              for (int i = 0; i < dtMensagensNovas.Count(); i++) {
                possuiMensagensNovas = true;
                houveMudanca = true;
                if (!dtMensagensNovas.get(i).AsFloat("ID_USUARIO").equals(app.Configuracoes.IdUsuario))
                  tocaSomMensagemNova = true;
                dbLocal.Insert(dtMensagensNovas.Rows.get(i), dtMensagensNovas.Columns, "CHAT_ITEM");
              }
            }

          }

          // Copied into locals so the callback uses this run's results even if another sync resets
          // the fields.
          final boolean resultadoOk = operacaook2, mudouLista = houveMudanca, recarregaCapa = atualizaCapa, tocaSom = tocaSomMensagemNova;
          handlerTransmite.post(new Runnable() {
            public void run() {

              if (isFinishing()) {
                return;
              }
              else if (isDestroyed())
                return;

              // Hides the overlay shown since onCreate.
              progress.setVisibility(View.GONE);

              if (resultadoOk) {
                // On the first load the chat headers refresh in the background and the list is
                // loaded even when nothing changed.
                if (carregandoDadosIniciais) {
                  new Thread(new Runnable() {
                    @Override
                    public void run() {
                      app.AtualizaChatCapa();
                    }
                  }).start();

                  AbreMensagensConversa();
                } else if (mudouLista)
                  AbreMensagensConversa();

                if (recarregaCapa)
                  AtualizaCapaChat();

                if (tocaSom)
                  app.ut.AudioPlay(componentes.R.raw.message_received);  // toca o som
              } else {
                // A failed send shows the error and reloads the list so the locally stored message
                // stays visible; a failed poll stays silent.
                if (!Utils.StringEmpty(pMensagem)) {
                  app.ut.MensagemToast(app.getMensagemErro(), false);
                  AbreMensagensConversa();
                }
              }
              // Re-enables the timer and the receiver only after the UI work is done.
              atualizandoMensagens = false;
            }
          });
        }
      }
    }).start();
  }

  private void PosicionaUltimoRegistro() {
    // Scrolls to the last index, e.g. 25 rows go to position 24.
    if (dtChatItens.Count() > 0)
      mLayoutManager.scrollToPosition(dtChatItens.Count()-1);
  }


  private void AbreMensagensConversa() {
    if (dtChatCapa.Count() == 0) return;

    SQLiteDatabase db = DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase();
    DBLocalOperacoes dbLocal = new DBLocalOperacoes(db);
    // All local rows of the chat; ordering by PENDENTE then ID puts rows with nonzero PENDENTE
    // after the others.
    String sql = "select * from CHAT_ITEM " + " where ID_CHAT = " + idChat + " order by PENDENTE, ID ";
    dtChatItens = dbLocal.BuscaDados(app.ctx, sql);

    // The first call creates the adapter and always scrolls to the end; later calls swap the table
    // and scroll only when new messages were flagged.
    if (adapter == null) {
      adapter = new ChatAdapter(Glide.with(app.ctx), dtChatItens, app);
      listaMensagens.setAdapter(adapter);
      PosicionaUltimoRegistro();
    } else {
      adapter.dt = dtChatItens;
      adapter.notifyDataSetChanged();
      if (possuiMensagensNovas) PosicionaUltimoRegistro();
    }

    carregandoDadosIniciais = false;

    possuiMensagensNovas = false;

  }


  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a successful image picker result is used; ID_ARQUIVO falls back to -1 when missing.
    if (requestCode == Constantes.TELA_IMPORTA_IMAGEM) // esse eh o codigo do actImportaImagem
    if (resultCode==RESULT_OK) {
      double idArquivo = data.getExtras().getDouble("ID_ARQUIVO", -1);
      String mensagem = "Imagem Recebida";

      // Stored as tipo 1 with a fixed caption, shown at once, then sent with the file id.
      app.GravaChatMensagemLocal(mensagem, idChat, 1, idArquivo);

      possuiMensagensNovas = true;
      AbreMensagensConversa();
      TransmiteMensagem(mensagem, 1, idArquivo);
    }
  }


  @Override
  protected void onPause() {
    super.onPause();
    // Stops the poll timer, clears the active chat id and unregisters the receiver, undoing each
    // step of onResume.
    timerHandler.removeCallbacks(timerRunnable);


    // if chat is visible
    ((inicializacao) getApplicationContext()).setIdChatAtivo("");

    unregisterReceiver(mMessageReceiver);
  }

  public void onResume() {
    super.onResume();
    // A zero delay runs the timer at once, but it skips polling until the first sync finishes.
    timerHandler.postDelayed(timerRunnable, 0);

    // if chat is visible
    ((inicializacao) getApplicationContext())
            .setIdChatAtivo(String.format("%s", idChat));

    // register the push broadcast receiver
    registerReceiver(mMessageReceiver, new IntentFilter(
            Aplicacao.getAppSignature(this) + "CHAT_MENSAGEM"));

    // Reloads the list from the local database and removes this chat's notification.
    AbreMensagensConversa();
    RemoveNotificacao();
  }
}
