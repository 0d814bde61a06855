/*
 * Receives Firebase Cloud Messaging traffic for the dealership module: a new token is stored and
 * any logged-in session restarted, and each data message is routed by its tipoPush value. Chat
 * messages (type 2) are first written into the local CHAT_CAPA table and only then notified or
 * passed to the open chat screen. Scheduling, general, promotion and mail messages mostly raise a
 * notification and send an app broadcast. Each notification is built the same way by one of the
 * private cria* helpers: an Intent to actMain with a flag extra, a one-shot PendingIntent, default
 * sound, maximum priority and channel "0". The notification id and the PendingIntent request code
 * come from the same number, so a later notification for the same record replaces the earlier one.
 */
package movi.concessionaria.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import concessionaria.R;

import java.util.Map;

import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.inicializacao;
import movi.concessionaria.actMain;

/**
 * Android creates this service to deliver callbacks; it keeps no fields, so each callback builds
 * its own Aplicacao and database handle.
 */
public class MessagingService extends FirebaseMessagingService
{
  /**
   * The token is written to the stored configuration first. Only when a login is stored is the
   * session closed, the login cleared and EfetuaLogin called with three empty strings.
   */
  @Override
  public void onNewToken(String token)
  {
    Aplicacao app = new Aplicacao(this, Geral.TModuloApp.Concessionaria);

    app.Configuracoes.TokenId = token;
    app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.GRAVAR);

    if ( !Utils.StringEmpty( app.Configuracoes.Login ) )
    {
      app.FecharSessao(false);
      app.LimpaLogin();
      app.EfetuaLogin("", "", "");
    }
  }

  /**
   * Routes one data message by its tipoPush entry. The branches are separate if statements, but
   * each compares the same value, so at most one of them runs. The database and DBLocalOperacoes
   * are opened for every type, although only the chat (2) and mail (8) branches query them.
   */
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage)
  {
    Map<String, String> params = remoteMessage.getData();
    Aplicacao app = new Aplicacao( this, Geral.TModuloApp.Concessionaria);
    DataBase dataBase = DataBase.getInstance(this, app.configApp.DominioLogin, app.Modulo);
    SQLiteDatabase db = dataBase.getWritableDatabase();
    DBLocalOperacoes operacoes = new DBLocalOperacoes( db );

    // Types 1 and 3 share a JSON payload. Origin 0 or 6 makes it a workshop scheduling notice
    // whatever the type; otherwise 1 becomes a general notice and 3 a promotion, and either is
    // skipped when IgnorarAlerta is set.
    if ( params.get("tipoPush").equals("1") || params.get("tipoPush").equals("3") )
    {
      String json = params.get("json");
      Geral.TPushNotificacao notificacao = app.ut.FromJson( json, Geral.TPushNotificacao.class);
      if ( notificacao.OrigemNotificacaoInt == 0 || notificacao.OrigemNotificacaoInt == 6 )
      {
        criaNotificacaoAgendamentoOficina(notificacao.Chassi, notificacao.Titulo, notificacao.Mensagem);

        // Only origin 6 also tells listeners which chassis record changed; origin 0 just shows the
        // notification.
        if ( notificacao.OrigemNotificacaoInt == 6 )
        {
          app.ut.broadcastMessage( this, "BROADCAST_AGENDA_OFICINA", notificacao.Chassi );
        }
      }
      else
      {
        if ( params.get("tipoPush").equals("1") && !notificacao.IgnorarAlerta )
        {
          criaNotificacaoPush(notificacao.Titulo, notificacao.Mensagem);
        }
        if ( params.get("tipoPush").equals("3") && !notificacao.IgnorarAlerta )
        {
          criaNotificacaoPromocao(notificacao.Titulo, notificacao.Mensagem);
        }
      }

      // Sent for every type 1 or 3 message, including ignored alerts and workshop notices, with an
      // empty payload.
      app.ut.broadcastMessage( this, "BROADCAST_NOTIFICACAO", "" );
    }

    if ( params.get("tipoPush").equals("2") )
    {
      String json = params.get("json");
      Geral.TPushChatMensagem chatMensagem = app.ut.FromJson(json, Geral.TPushChatMensagem.class);

      // Atualizando lista de chat

      String nomeUsuario = chatMensagem.NomeUsuario;
      // A blank user name is stored as placeholder text, both on update and on insert.
      if ( Utils.StringEmpty(nomeUsuario) )
      {
        nomeUsuario = "Aguardando Consultor";
      }

      // ANDAMENTO is 1 while the chat is open and 0 once a message carries ComandoTermino.
      int chatAndamento = 1;
      if ( chatMensagem.ComandoTermino )
      {
        chatAndamento = 0;
      }

      String sql = "select ID from CHAT_CAPA where ID = " + chatMensagem.IdChat;
      // An empty lookup result is taken as no existing header row, which chooses between the
      // update and the insert below.
      if ( !Utils.StringEmpty( operacoes.ExecutaSQLString(sql)) )
      {
        // Each new message adds one to the pending count and moves the chat to ORDEM -1. Text
        // values go through sqlEscapeString, so a quote in a name or message is doubled instead of
        // ending the literal; numeric ids are concatenated directly. The date string must follow
        // dd/MM/yyyy HH:mm:ss before it is formatted for SQLite.
        sql = "update " +
                "CHAT_CAPA " +
                " set " +
                " QTD_PENDENTE = QTD_PENDENTE + 1, " +
                "     ANDAMENTO = " + chatAndamento + ", " +
                "     NOME_USUARIO = " + DatabaseUtils.sqlEscapeString(nomeUsuario) + ", " +
                "     ULTIMA_MENSAGEM = " + DatabaseUtils.sqlEscapeString(chatMensagem.Mensagem) + ", " +
                "     ID_DEPARTAMENTO = " + chatMensagem.IdDepartamento + ", " +
                "     ID_ARQUIVO_FOTO = " + chatMensagem.IdArquivoVendedor + ", " +
                "     DTA_ULT_MENSAGEM = " + app.ut.DataHoraPSQL(app.ut.StringToDate( chatMensagem.DataHoraMensagemStr, "dd/MM/yyyy HH:mm:ss"), Geral.TTipoBanco.SQLITE) + ", " +
                "     ORDEM = -1 " +
                " where ID = " + chatMensagem.IdChat;

        operacoes.ExecutaComando(sql);
      }
      else
      {
        // A new header starts with one pending message. ASSUNTO is set only here, so later updates
        // keep the subject of the first message.
        ContentValues values = new ContentValues();
        values.put("ID", chatMensagem.IdChat);
        values.put("ANDAMENTO", chatAndamento);
        values.put("QTD_PENDENTE", 1);
        values.put("ASSUNTO", chatMensagem.Assunto);
        values.put("NOME_USUARIO", nomeUsuario);
        values.put("ULTIMA_MENSAGEM", chatMensagem.Mensagem);
        values.put("ID_DEPARTAMENTO", chatMensagem.IdDepartamento);

        // An id of 0 or less leaves ID_ARQUIVO_FOTO unset on insert, while the update path writes
        // whatever value arrives.
        if ( chatMensagem.IdArquivoVendedor > 0 )
        {
          values.put("ID_ARQUIVO_FOTO", chatMensagem.IdArquivoVendedor);
        }

        values.put("DTA_ULT_MENSAGEM", app.ut.DataHoraPSQL(app.ut.StringToDate( chatMensagem.DataHoraMensagemStr, "dd/MM/yyyy HH:mm:ss"), Geral.TTipoBanco.SQLITE));
        values.put("ORDEM", -1);

        // ContentValues handles quoting here, so no escaping is needed as in the update.
        db.insert("CHAT_CAPA", null, values);
      }

      // Dispara broadcast para a Lista de Chats atualizar os dados, caso seja necessário
      Intent intent = new Intent( Aplicacao.getAppSignature(app.ctx) + "CHAT_LIST");
      // The header broadcast goes out whether the row was inserted or updated; its action is the
      // app signature plus CHAT_LIST.
      intent.putExtra("data", "");
      app.ctx.sendBroadcast(intent);

      // Atualizando Itens de chat
      sql = "select ID from CHAT_ITEM where ID = " + chatMensagem.IdMensagem;
      // A message id already in CHAT_ITEM is treated as seen: no notification or screen refresh
      // follows, although the header row above has still been changed.
      if ( Utils.StringEmpty( operacoes.ExecutaSQLString(sql)) )
      {
        // The application object holds the id of the chat open on screen; comparing it with the
        // string form of IdChat decides between a system notification and a direct refresh of that
        // screen.
        if ( ! ((inicializacao)getApplicationContext()).getIdChatAtivo().equals( "" + chatMensagem.IdChat ))
        {
          criaNotificacaoChat(chatMensagem.NomeUsuario, chatMensagem.Mensagem, chatMensagem.IdChat, chatMensagem.UrlImagem, app, chatMensagem.ComandoTermino, chatMensagem.IdMensagem );

          // The read confirmation runs on its own thread after the notification is posted, so this
          // callback does not wait for it, and its outcome is not checked.
          Thread task = new Thread( new Runnable()
          {
            @Override
            public void run()
            {
              app.ConfirmaLeituraNotificacao(chatMensagem.IdMensagem + "", true, Geral.TTipoPush.NOTIFICA_CHAT_MENSAGEM);
            }
          });
          task.start();

        }
        else
        {
          // With the chat open, no notification or read confirmation happens here; the screen is
          // told which chat received a message.
          intent = new Intent(Aplicacao.getAppSignature(app.ctx) + "CHAT_MENSAGEM");
          intent.putExtra("data", chatMensagem.IdChat);
          app.ctx.sendBroadcast(intent);
        }
      }
    }

    // Type 6 carries a delivery scheduling id; the notification uses it as a number and the
    // broadcast as text.
    if ( params.get("tipoPush").equals("6") )
    {
      Geral.TPushNotificacao notificacao;
      String json = params.get("json");

      notificacao = app.ut.FromJson( json, Geral.TPushNotificacao.class );

      criaNotificacaoAgendamentoEntrega(notificacao.Id, notificacao.Titulo, notificacao.Mensagem);

      app.ut.broadcastMessage( this, "BROADCAST_AGENDA_ENTREGA", notificacao.Id + "" );
    }

    // Type 7 is a workshop notice without the origin check of types 1 and 3, and it always
    // broadcasts the chassis value.
    if ( params.get("tipoPush").equals("7") )
    {
      Geral.TPushNotificacao notificacao;
      String json = params.get("json");

      notificacao = app.ut.FromJson( json, Geral.TPushNotificacao.class );

      criaNotificacaoAgendamentoOficina(notificacao.Chassi, notificacao.Titulo, notificacao.Mensagem);

      app.ut.broadcastMessage( this, "BROADCAST_AGENDA_OFICINA", notificacao.Chassi );
    }

    // Mensagens
    if ( params.get("tipoPush").equals("8") )
    {
      Geral.TPushNotificacao notificacao;
      String json = params.get("json");

      notificacao = app.ut.FromJson(json, Geral.TPushNotificacao.class);

      String sql = "select ID from GER_MENSAGEM where ID = " + notificacao.Id;
      // The mail notice is shown only while GER_MENSAGEM has no row with this id. Nothing is
      // written to that table here, so the same id notifies again until such a row exists.
      if ( Utils.StringEmpty( operacoes.ExecutaSQLString(sql)) )
      {
        criaNotificacaoMensagem(notificacao);

        // Dispara broadcast para a lista de mensagens para que ela seja atualizada, caso a mensagem não esteja na lista
        Intent intentEnviar = new Intent(Aplicacao.getAppSignature(app.ctx) + "ATUALIZA_CORREIO");
        intentEnviar.putExtra("data", "");
        app.ctx.sendBroadcast(intentEnviar);
      }
    }

  }

  /**
   * Mail notification: actMain opens with CORREIO and the message id as a long, and that id also
   * serves as request code and notification id.
   */
  private void criaNotificacaoMensagem( Geral.TPushNotificacao notificacao )
  {
    Intent destino = new Intent(this, actMain.class);
    destino.putExtra("CORREIO", true);
    destino.putExtra("ID", (long)notificacao.Id );

    // FLAG_ACTIVITY_CLEAR_TOP brings a running actMain to the front and removes activities above
    // it instead of stacking a new copy.
    destino.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    // The id is cut to a whole number, for example 42.0 becomes "42", before it is parsed as an
    // int. An id beyond the int range makes Integer.valueOf throw.
    String id = Utils.AsLongString(notificacao.Id);
    // Extras are not part of PendingIntent matching, so the per-record request code keeps two
    // notifications from sharing one PendingIntent; FLAG_ONE_SHOT lets each be sent once.
    PendingIntent intent = PendingIntent.getActivity( this, Integer.valueOf( id ), destino, PendingIntent.FLAG_ONE_SHOT );

    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);

    Uri som = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );

    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "0")
            .setSmallIcon(componentes.R.drawable.ic_mail)
            .setContentTitle(notificacao.Titulo)
            .setContentText(notificacao.Mensagem)
            .setAutoCancel(true)
            .setSound(som)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(notificacao.Mensagem))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(intent)
            .setLargeIcon(icon)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    // Posting with an id already shown replaces that notification, so a repeated message id
    // updates it rather than adding a second one.
    notificationManager.notify( Integer.valueOf( id ), builder.build() );
  }

  /**
   * Checklist notification with the same layout, opening actMain with CHECKLIST and the check-in
   * id, which again is request code and notification id.
   */
  private void criaNotificacaoChecklist(double idCheckin, String titulo, String mensagem)
  {
    Intent destino = new Intent(this, actMain.class);
    destino.putExtra("CHECKLIST", true);
    destino.putExtra("ID_CHECKIN", idCheckin );

    destino.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    String id = Utils.AsLongString(idCheckin);
    PendingIntent intent = PendingIntent.getActivity( this, Integer.valueOf( id ), destino, PendingIntent.FLAG_ONE_SHOT );

    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);

    Uri som = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );

    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "0")
            .setSmallIcon(componentes.R.drawable.ic_checklist_4)
            .setContentTitle(titulo)
            .setContentText(mensagem)
            .setAutoCancel(true)
            .setSound(som)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(mensagem))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(intent)
            .setLargeIcon(icon)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

    NotificationManager notificationManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
    notificationManager.notify( Integer.valueOf( id ), builder.build() );
  }

  /**
   * Workshop scheduling notification; the comma-separated chassi value is passed to actMain
   * unchanged as EMP_REV_CONTATO.
   */
  private void criaNotificacaoAgendamentoOficina(String chassi, String titulo, String mensagem)
  {
    Intent destino = new Intent(this, actMain.class);
    destino.putExtra("AGENDA_OFICINA", true);
    destino.putExtra("EMP_REV_CONTATO", chassi );

    destino.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    // The id is the third comma-separated field with ".0" removed, e.g. "a,b,17.0" gives "17"; a
    // value with fewer than three fields throws ArrayIndexOutOfBoundsException.
    String id = chassi.split(",")[2].replace(".0", "");
    PendingIntent intent = PendingIntent.getActivity( this, Integer.valueOf( id ), destino, PendingIntent.FLAG_ONE_SHOT );

    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);

    Uri som = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );

    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "0")
            .setSmallIcon(R.drawable.ic_calendar_4)
            .setContentTitle(titulo)
            .setContentText(mensagem)
            .setAutoCancel(true)
            .setSound(som)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(mensagem))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(intent)
            .setLargeIcon(icon)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

    NotificationManager notificationManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
    notificationManager.notify( Integer.valueOf( id ), builder.build() );
  }

  /**
   * Delivery scheduling notification; the id goes into the extra as a double and, cut to a whole
   * number, becomes request code and notification id.
   */
  private void criaNotificacaoAgendamentoEntrega(double id, String titulo, String mensagem)
  {
    Intent destino = new Intent(this, actMain.class);
    destino.putExtra("AGENDA_ENTREGA", true);
    destino.putExtra("ID", id );

    destino.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    String stringId = Utils.AsLongString(id);
    PendingIntent intent = PendingIntent.getActivity( this, Integer.valueOf( stringId ), destino, PendingIntent.FLAG_ONE_SHOT );

    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);

    Uri som = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );

    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "0")
            .setSmallIcon(componentes.R.drawable.ic_truck)
            .setContentTitle(titulo)
            .setContentText(mensagem)
            .setAutoCancel(true)
            .setSound(som)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(mensagem))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(intent)
            .setLargeIcon(icon)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

    NotificationManager notificationManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
    notificationManager.notify( Integer.valueOf( stringId ), builder.build() );
  }

  /**
   * Chat notification keyed by chat id, so each new message in a chat replaces that chat's
   * notification, and ReplyBroadcast can later cancel or replace it with the same id.
   */
  private void criaNotificacaoChat(String nomeUsuario, String mensagem, double ID, String urlImagemUsuario, Aplicacao app, boolean comandoTermino, double idMensagem)
  {
    Intent destino = new Intent(this, actMain.class);
    destino.putExtra("CHAT", true);
    destino.putExtra("ID", ID );

    destino.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    String id = Utils.AsLongString(ID);
    PendingIntent intent = PendingIntent.getActivity( this, Integer.valueOf( id ), destino, PendingIntent.FLAG_ONE_SHOT );

    NotificationCompat.Action responder = null;
    // The inline reply action is offered only on Android N or later and only while the chat has
    // not been ended by ComandoTermino.
    if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && !comandoTermino )
    {
      RemoteInput remoteInput = new RemoteInput.Builder("REPLY_KEY")
              .setLabel("Digite sua mensagem").build();

      // Request code is the chat id with FLAG_UPDATE_CURRENT, so a newer message in the same chat
      // overwrites ID_MENSAGEM in the existing reply intent. The typed text is returned under
      // REPLY_KEY, the key ReplyBroadcast reads.
      PendingIntent replyIntent = PendingIntent.getBroadcast(getApplicationContext(), Integer.valueOf( id ), new Intent(getApplicationContext(), ReplyBroadcast.class)
              .putExtra("ID_CHAT", ID )
              .putExtra("ID_MENSAGEM", idMensagem ), PendingIntent.FLAG_UPDATE_CURRENT);

      responder = new NotificationCompat.Action.Builder(componentes.R.drawable.ic_send_2,
              "Responder", replyIntent)
              .addRemoteInput(remoteInput)
              .build();
    }
    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
    // With an image URL the icon is loaded from it and cropped to a circle; a null result falls
    // back to the app icon, as does an empty URL.
    if ( !Utils.StringEmpty( urlImagemUsuario ) )
    {
      icon = app.ut.BitmapFromUrl( urlImagemUsuario );
      icon = app.ut.CircleCropBitmap( icon );

      if ( icon == null )
      {
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
      }
    }

    Uri som = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );

    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "0")
            .setSmallIcon(componentes.R.drawable.ic_message_alert)
            .setContentTitle(nomeUsuario)
            .setContentText(mensagem)
            .setAutoCancel(true)
            .setSound(som)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(mensagem))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(intent)
            .setLargeIcon(icon)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

    // Without the reply action the notification only opens the chat.
    if ( responder != null )
    {
      builder.addAction( responder );
    }

    NotificationManager notificationManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
    notificationManager.notify( Integer.valueOf( id ), builder.build() );
  }

  /**
   * General push notification with fixed id and request code 0, so a new one replaces any general
   * notice still shown.
   */
  private void criaNotificacaoPush(String titulo, String mensagem)
  {
    Intent destino = new Intent(this, actMain.class);
    destino.putExtra("NOTIFICACAO", true);

    destino.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    PendingIntent intent = PendingIntent.getActivity( this, 0, destino, PendingIntent.FLAG_ONE_SHOT );

    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);

    Uri som = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );

    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "0")
            .setSmallIcon(componentes.R.drawable.ic_alert_carro)
            .setContentTitle(titulo)
            .setContentText(mensagem)
            .setAutoCancel(true)
            .setSound(som)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(mensagem))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(intent)
            .setLargeIcon(icon)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

    NotificationManager notificationManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
    notificationManager.notify( 0, builder.build() );
  }

  /**
   * Promotion notification with fixed id and request code -1, so only the latest promotion is
   * shown and it stays apart from the general notice at 0.
   */
  private void criaNotificacaoPromocao(String titulo, String mensagem)
  {
    Intent destino = new Intent(this, actMain.class);
    destino.putExtra("PROMOCAO", true);

    destino.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    PendingIntent intent = PendingIntent.getActivity( this, -1, destino, PendingIntent.FLAG_ONE_SHOT );

    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);

    Uri som = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );

    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "0")
            .setSmallIcon(componentes.R.drawable.ic_alert_money)
            .setContentTitle(titulo)
            .setContentText(mensagem)
            .setAutoCancel(true)
            .setSound(som)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(mensagem))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(intent)
            .setLargeIcon(icon)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

    NotificationManager notificationManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
    notificationManager.notify( -1, builder.build() );
  }

}
