/*
 * Calls MessagingService.onMessageReceived directly with data pushes and checks what the app posts
 * and opens. recebe builds a RemoteMessage from a tipoPush code and a JSON payload, runs a newly
 * created service and returns the single notification the shadow NotificationManager then holds.
 * toca takes that notification's content intent to Inicio.abre. Each test logs in through
 * ServidorTest.loga first, and espera from EstoqueTest waits for the background work of replies
 * and screen loads.
 */
package movi.concessionaria.firebase;

import static movi.concessionaria.estoque.EstoqueTest.espera;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import movi.componentes.Aplicacao;
import movi.componentes.ServidorTest;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.correio.actMensagem;
import movi.concessionaria.Inicio;
import movi.concessionaria.entrega.actAcompanhaEntregaDetalhe;

/** Pushes as Firebase hands them to MessagingService, their notifications and the taps on them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void pushDeChatPostaNotificacaoComResponderQueLevaARespostaAoChat() throws Exception {
        // The returned Aplicacao is kept to read the chat back from the server after the reply.
        Aplicacao app = ServidorTest.loga("ana@cliente.example");
        // A type "2" push carrying chat fields; the assertions below show it becomes a chat
        // notification whose text is the message.
        Notification notificacao = recebe("2", "{\"IdChat\":1,\"IdMensagem\":3,\"NomeUsuario\":\"CARLOS CONSULTOR\","
                + "\"Mensagem\":\"Podemos agendar para sexta?\",\"Assunto\":\"REVISÃO\",\"IdDepartamento\":1,"
                + "\"DataHoraMensagemStr\":\"01/02/2024 09:10:00\"}");
        assertEquals("Podemos agendar para sexta?", notificacao.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The first action is the inline reply; its RemoteInput key is the one the reply is stored
        // under below.
        Notification.Action responder = notificacao.actions[0];
        assertEquals("Responder", responder.title.toString());
        assertEquals("REPLY_KEY", responder.getRemoteInputs()[0].getResultKey());
        // The shadow exposes the intent wrapped in the PendingIntent, so its target and extras can
        // be read without sending it.
        Intent resposta = shadowOf(responder.actionIntent).getSavedIntent();
        assertEquals(ReplyBroadcast.class.getName(), resposta.getComponent().getClassName());
        // The ids travel as double extras, so they are read with getDoubleExtra and compared with
        // a zero delta.
        assertEquals(1, resposta.getDoubleExtra("ID_CHAT", 0), 0);
        assertEquals(3, resposta.getDoubleExtra("ID_MENSAGEM", 0), 0);

        // The reply typed in the notification: ReplyBroadcast sends it and, once the stand-in holds it, cancels the notification.
        Bundle texto = new Bundle();
        texto.putCharSequence("REPLY_KEY", "Sexta às 10h, pode ser.");
        Intent comTexto = new Intent();
        // addResultsToIntent puts the typed text under REPLY_KEY the way the system does when the
        // user answers inside the notification.
        RemoteInput.addResultsToIntent(responder.getRemoteInputs(), comTexto, texto);
        // The fill-in intent is merged into the saved one, so ReplyBroadcast gets both the chat
        // ids and the text.
        responder.actionIntent.send(RuntimeEnvironment.getApplication(), 0, comTexto);
        // An empty notification list is the sign that the reply went through.
        espera(() -> notificacoes().isEmpty());
        ERPDataTable ultima = new ERPDataTable(app.ctx, app.Modulo);
        // The newest CHAT_ITEM of chat 1, read from the server, must be the text typed above.
        assertTrue(app.getMensagemErro(), app.BuscaDados(new String[]{"select MENSAGEM from CHAT_ITEM where ID_CHAT = 1 order by ID desc"},
                new ERPDataTable[]{ultima}, null, null));
        assertEquals("Sexta às 10h, pode ser.", ultima.get(0).AsString("MENSAGEM"));

        // A chat id past ten million, which a double prints as 1.2345678E7, still names its notification.
        recebe("2", "{\"IdChat\":12345678,\"IdMensagem\":4,\"NomeUsuario\":\"CARLOS CONSULTOR\",\"Mensagem\":\"Oi\","
                + "\"Assunto\":\"REVISÃO\",\"IdDepartamento\":1,\"DataHoraMensagemStr\":\"01/02/2024 09:12:00\"}");
    }

    @Test
    public void pushDeCorreioAbreAMensagemPeloActMain() throws Exception {
        ServidorTest.loga("ana@cliente.example");
        // A type "8" push opens a mail message; the payload's Mensagem is the subject the screen
        // must show.
        Notification notificacao = recebe("8", "{\"Id\":1,\"Titulo\":\"Nova mensagem\",\"Mensagem\":\"BEM-VINDA\"}");
        // The cast is itself a check: a tap that opened any other screen fails here with
        // ClassCastException.
        actMensagem tela = (actMensagem) toca(notificacao);
        TextView assunto = tela.findViewById(componentes.R.id.lblAssunto);
        espera(() -> assunto.length() > 0);
        assertEquals("BEM-VINDA", assunto.getText().toString());
    }

    @Test
    public void pushDeEntregaAbreODetalheDaEntrega() throws Exception {
        ServidorTest.loga("ana@cliente.example");
        Notification notificacao = recebe("6", "{\"Id\":1,\"Titulo\":\"Sua entrega\",\"Mensagem\":\"Documentação Ok\"}");
        // A type "6" push opens delivery detail; "5101" is the proposal the test server holds for
        // delivery 1.
        actAcompanhaEntregaDetalhe tela = (actAcompanhaEntregaDetalhe) toca(notificacao);
        TextView proposta = tela.findViewById(concessionaria.R.id.lblProposta);
        espera(() -> proposta.length() > 0);
        assertEquals("5101", proposta.getText().toString());
    }

    // The push as Firebase hands it to the app's service; returns the one notification it posts.
    private static Notification recebe(String tipoPush, String json) {
        // Only the data map is filled, with the two keys the service reads: tipoPush picks the
        // kind and json carries the payload.
        RemoteMessage push = new RemoteMessage.Builder("app@fcm.example").addData("tipoPush", tipoPush).addData("json", json).build();
        // A new service is created for each push, so no state carries over between calls.
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(push);
        List<Notification> postadas = notificacoes();
        // Posted notifications stay until cancelled, so a second recebe in the same test passes
        // only if the first one is gone, as the chat reply ensures.
        assertEquals(1, postadas.size());
        return postadas.get(0);
    }

    private static List<Notification> notificacoes() {
        // The shadow returns every notification posted and not yet cancelled in the test
        // application.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    // The tap: the notification's intent starts actMain, which opens the screen it names.
    private static Activity toca(Notification notificacao) throws Exception {
        // The callers cast the activity Inicio.abre returns to the screen they expect the tap to
        // open.
        return Inicio.abre(shadowOf(notificacao.contentIntent).getSavedIntent());
    }
}
