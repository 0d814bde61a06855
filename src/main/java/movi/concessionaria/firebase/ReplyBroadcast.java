/*
 * Handles the Responder action of a chat notification: it reads the typed text and the chat and
 * message ids stored in the intent, then sends the reply on a background thread. On success the
 * chat notification is cancelled and the open chat is told to refresh; on failure the same
 * notification id shows an error on channel "1" that opens the conversation.
 */
package movi.concessionaria.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.concessionaria.actMain;

public class ReplyBroadcast extends BroadcastReceiver
{
  /**
   * Filled in by onReceive and read by the thread it starts; each broadcast overwrites them.
   */
  private Aplicacao app;
  private String mensagem;
  private double idChat;
  private double idMensagem;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    mensagem = getMessageText( intent ).toString();

    if ( intent.getExtras() != null )
    {
      Bundle extras = intent.getExtras();
      // Bundle.getDouble yields 0.0 when a key is absent.
      idChat = extras.getDouble("ID_CHAT");
      idMensagem = extras.getDouble("ID_MENSAGEM");

      app = new Aplicacao( context, Geral.TModuloApp.Concessionaria );

      Thread task = new Thread( new Runnable()
      {
        @Override
        public void run()
        {
          // The boolean result alone decides between cancelling the notification and showing the
          // error notice.
          boolean sucesso = app.LeadMensagem( idChat, mensagem, false, null, null, 0, 0.0, 0.0, idMensagem );

          NotificationManager notificationManager = (NotificationManager) app.ctx.getSystemService( Context.NOTIFICATION_SERVICE );
          // The chat id cut to a whole number matches the id MessagingService gave the chat
          // notification.
          String id = Utils.AsLongString( idChat );
          if ( sucesso )
          {
            notificationManager.cancel( Integer.valueOf(id) );
          }
          else
          {
            Intent destino = new Intent(app.ctx, actMain.class);
            destino.putExtra("CHAT", true);
            destino.putExtra("ID", idChat );

            destino.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent intent = PendingIntent.getActivity( app.ctx, Integer.valueOf(id), destino, PendingIntent.FLAG_ONE_SHOT );
            NotificationCompat.Builder builder = new NotificationCompat.Builder( app.ctx, "1" )
                    .setSmallIcon(R.drawable.ic_cancel_white)
                    .setContentText("Não foi possível enviar. Toque para acessar a conversa.")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText("Não foi possível enviar. Toque para acessar a conversa."))
                    .setContentIntent(intent);
            // Posting under the chat's id puts the error in place of the notification the user
            // replied from.
            notificationManager.notify( Integer.valueOf(id), builder.build() );
          }

          if ( sucesso )
          {
            // Dispara broadcast para a lista de mensagens atualizar
            Intent intent = new Intent( Aplicacao.getAppSignature(app.ctx) + "CHAT_MENSAGEM" );
            intent.putExtra("data", idChat);
            app.ctx.sendBroadcast(intent);
          }
        }
      });
      task.start();
    }
  }

  /**
   * Returns the text typed under REPLY_KEY, or null when the intent holds no remote input results.
   */
  private CharSequence getMessageText(Intent intent)
  {
    Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
    if (remoteInput != null)
    {
      return remoteInput.getCharSequence("REPLY_KEY");
    }
    return null;
  }
}
