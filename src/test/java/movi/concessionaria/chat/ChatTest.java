/*
 * Exercises the chat screens for one logged-in client against the server's chat rows. The tests
 * start a chat from a department, send text and a photo, open a negotiation chat from a vehicle's
 * detail, rate a closed chat, and close and delete an open one. Each builds real activities from
 * intents, clicks their views, then checks both the screen and the server's rows. Helpers wait on
 * the asynchronous rounds: abre waits for the message list's adapter, popup for the latest
 * PopupWindow to show a given id, and mensagens lays out the list to read its texts. consulta
 * reads one value through the application's BuscaDados.
 */
package movi.concessionaria.chat;

import static movi.concessionaria.PainelClienteTest.importa;
import static movi.concessionaria.estoque.EstoqueTest.espera;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import concessionaria.R;
import movi.componentes.Aplicacao;
import movi.componentes.ServidorTest;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.objetos.actImportaImagem;
import movi.componentes.telas.actNovoAtendimento;
import movi.concessionaria.estoque.actEstoqueDetalhe;
import movi.concessionaria.telas.actAvaliacaoCliente;

/** The chat jobs of the client carla (her own rows in the stand-in's chat.sql), through the screens. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Set anew before each test by loga, so every test starts logged in as the same client.
     */
    private Aplicacao app;

    @Before
    public void loga() {
        app = ServidorTest.loga("carla@cliente.example");
    }

    @Test
    public void novoAtendimentoAbreAConversaEAPrimeiraMensagemChegaAoServidor() throws Exception {
        // As the home's "Atendimento online" opens it when there is no chat yet.
        Intent it = new Intent(app.ctx, actNovoAtendimento.class);
        // The same extras the home passes; a group id of 0 is sent, while the preferred company
        // comes from the configuration loaded at login.
        it.putExtra("TIPO_MODULO", app.Modulo.ordinal());
        it.putExtra("ID_CLIENTE", app.Configuracoes.IdClienteUsuario);
        it.putExtra("ID_EMPRESA_GRUPO", 0);
        it.putExtra("ID_EMPRESA_PREFERENCIA", app.Configuracoes.IdEmpresaPreferencia);
        actNovoAtendimento novo = Robolectric.buildActivity(actNovoAtendimento.class, it).setup().get();
        ViewGroup departamentos = novo.findViewById(R.id.layNovoAtendimentoslItens);
        // Clicks each department row whose first child's text equals "VEÍCULOS NOVOS"; if no row
        // matches, no department is selected.
        for (int i = 0; i < departamentos.getChildCount(); i++)
            if (((TextView) ((ViewGroup) departamentos.getChildAt(i)).getChildAt(0)).getText().toString().equals("VEÍCULOS NOVOS"))
                departamentos.getChildAt(i).performClick();
        ((EditText) novo.findViewById(R.id.layNovoAtendimentoedtAssunto)).setText("FINANCIAMENTO");
        novo.findViewById(R.id.layNovoAtendimentobtnAtendimento).performClick();
        // Creating the chat needs a round with the server, so the conversation's intent is queued
        // only after that round ends.
        espera(() -> shadowOf(novo).peekNextStartedActivity() != null);

        Intent intentConversa = shadowOf(novo).getNextStartedActivity();
        actChatConversa conversa = abre(intentConversa);
        assertEquals("FINANCIAMENTO", ((TextView) conversa.findViewById(R.id.layChatConversatitulo2)).getText().toString());
        ((EditText) conversa.findViewById(R.id.layChatConversaedtMensagem)).setText("Quero simular um financiamento.");
        conversa.findViewById(R.id.layChatConversaLLbuttonSend).performClick();
        // The chat id is a double extra and is joined into the SQL as a double, so id 80 gives
        // "where ID_CHAT = 80.0".
        String sql = "select MENSAGEM from CHAT_ITEM where ID_CHAT = " + intentConversa.getDoubleExtra("ID_CHAT", 0);
        // Waits first for the server's row and then for the list to show it, so the last assertion
        // compares a settled screen.
        espera(() -> "Quero simular um financiamento.".equals(consulta(sql)));
        espera(() -> mensagens(conversa).contains("Quero simular um financiamento."));
        // Comparing the whole list also requires that this new chat shows no message but the one
        // just sent.
        assertEquals(List.of("Quero simular um financiamento."), mensagens(conversa));
    }

    @Test
    public void fotoDaConversaChegaComoMensagemDeFoto() throws Exception {
        // Chat 80 already exists for this client; with the message field empty, the send button
        // opens the picture import instead of sending.
        actChatConversa conversa = abre(new Intent(app.ctx, actChatConversa.class).putExtra("ID_CHAT", 80.0));
        // With the field empty the button opens the picture import; its result comes back to the conversation.
        conversa.findViewById(R.id.layChatConversaLLbuttonSend).performClick();
        // The request's intent is kept because receiveResult needs that same intent to match the
        // result to this request.
        Intent foto = shadowOf(conversa).getNextStartedActivityForResult().intent;
        actImportaImagem importa = importa(foto, R.id.layImportaImagembtnCamera);
        shadowOf(conversa).receiveResult(foto, shadowOf(importa).getResultCode(), shadowOf(importa).getResultIntent());
        // ID_ARQUIVO comes as a double; the cast to long drops the ".0", so 15.0 becomes "15" for
        // the text comparison with the row's column.
        String arquivo = "" + (long) shadowOf(importa).getResultIntent().getDoubleExtra("ID_ARQUIVO", 0);

        // The query reads only the chat's messages with TIPO = 1, the photo message this test
        // expects.
        String sql = "select ID_ARQUIVO from CHAT_ITEM where ID_CHAT = 80 and TIPO = 1";
        espera(() -> arquivo.equals(consulta(sql)));
        RecyclerView lista = conversa.findViewById(R.id.layChatConversalista);
        // The list must reach two rows, and the photo is checked at index 1; the layout that
        // mensagens does also binds the row read next.
        espera(() -> mensagens(conversa).size() == 2);
        assertEquals(View.VISIBLE, lista.getChildAt(1).findViewById(R.id.layChatConversaMensagemimagem).getVisibility());
    }

    @Test
    public void negociarAbreUmChatCujaPrimeiraMensagemNomeiaOVeiculo() throws Exception {
        // As the stock list opens the vehicle.
        Intent it = new Intent(app.ctx, actEstoqueDetalhe.class).putExtra("PLACA", "ABC1D23")
                .putExtra("ID_EMPRESA_GRUPO", app.Configuracoes.IdEmpresaGrupo).putExtra("ID_VEICULO", 1L);
        actEstoqueDetalhe detalhe = Robolectric.buildActivity(actEstoqueDetalhe.class, it).setup().get();
        // The detail loads the vehicle asynchronously; the progress overlay turns GONE once that
        // load ends, and only then is the button clicked.
        espera(() -> detalhe.findViewById(R.id.layProgressOverlay).getVisibility() == View.GONE);
        detalhe.findViewById(R.id.layEstoqueDetalhelnBotoes).performClick();
        // Confirming the question popup starts the negotiation chat; popup waits until the popup
        // shows.
        popup(R.id.btnConfirmar).performClick();
        espera(() -> shadowOf(detalhe).peekNextStartedActivity() != null);

        Intent intentConversa = shadowOf(detalhe).getNextStartedActivity();
        actChatConversa conversa = abre(intentConversa);
        assertEquals("Negociação de Veículos", ((TextView) conversa.findViewById(R.id.layChatConversatitulo2)).getText().toString());
        String sql = "select MENSAGEM from CHAT_ITEM where ID_CHAT = " + intentConversa.getDoubleExtra("ID_CHAT", 0);
        espera(() -> consulta(sql) != null);
        // The actual text is also the failure message, so a mismatch shows what the server stored;
        // only the first lines of the vehicle's description are checked.
        assertTrue(consulta(sql), consulta(sql).startsWith("Veículo Selecionado: \n- Código: U1001\n- Placa: ABC1D23"));
    }

    @Test
    public void chatEncerradoEAvaliadoENotaBaixaPedeComentario() throws Exception {
        // Chat 81 is closed and not rated, so opening it starts the rating screen at once, with
        // TIPO "C".
        actChatConversa conversa = abre(new Intent(app.ctx, actChatConversa.class).putExtra("ID_CHAT", 81.0));
        Intent intentAvaliacao = shadowOf(conversa).getNextStartedActivity();
        assertEquals("C", intentAvaliacao.getStringExtra("TIPO"));
        actAvaliacaoCliente avaliacao = Robolectric.buildActivity(actAvaliacaoCliente.class, intentAvaliacao).setup().get();
        RatingBar estrelas = avaliacao.findViewById(R.id.rating);

        // A rating of 2 with no comment is refused with a dialog asking for a comment.
        estrelas.setRating(2);
        avaliacao.findViewById(R.id.btnConfirmar).performClick();
        assertEquals("Deixe seu comentário.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        estrelas.setRating(4);
        ((EditText) avaliacao.findViewById(R.id.edtObservacao)).setText("Demorou um pouco.");
        // Advances the main looper one second before the second confirm, after the dialog of the
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        avaliacao.findViewById(R.id.btnConfirmar).performClick();
        espera(avaliacao::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(avaliacao).getResultCode());
        // The two columns are joined with a space, so rating 4 and the comment are checked in one
        // value.
        assertEquals("4 Demorou um pouco.", consulta("select AVALIACAO_CLIENTE || ' ' || OBSERVACAO_AVALIACAO from CHAT_CAPA where ID = 81"));

        // A second rating of the same chat is refused with the stand-in's message.
        actAvaliacaoCliente outra = Robolectric.buildActivity(actAvaliacaoCliente.class, intentAvaliacao).setup().get();
        ((RatingBar) outra.findViewById(R.id.rating)).setRating(5);
        outra.findViewById(R.id.btnConfirmar).performClick();
        espera(() -> outra.findViewById(R.id.layProgressOverlay).getVisibility() == View.GONE);
        assertEquals("Este atendimento já foi avaliado.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void pedidoDeEncerramentoEncerraOChatQueEntaoPodeSerApagado() throws Exception {
        // Chat 82 is open; the options button shows a popup whose buttons sit in slBotoes.
        actChatConversa conversa = abre(new Intent(app.ctx, actChatConversa.class).putExtra("ID_CHAT", 82.0));
        conversa.findViewById(R.id.btnOptions).performClick();
        ((ViewGroup) popup(R.id.slBotoes)).getChildAt(1).performClick(); // "Encerrar Atendimento"
        // The stand-in ends the chat: the header shows it closed and the rating screen opens.
        espera(() -> shadowOf(conversa).peekNextStartedActivity() != null);
        assertEquals(actAvaliacaoCliente.class.getName(), shadowOf(conversa).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((TextView) conversa.findViewById(R.id.layChatConversatitulo3)).getText().toString().endsWith("Encerrado"));
        // The server stores the closing request as a message of TIPO 2.
        assertEquals("2", consulta("select TIPO from CHAT_ITEM where ID_CHAT = 82 and MENSAGEM = 'Encerramento solicitado.'"));

        // Advances the main looper one second before the options popup is opened again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        conversa.findViewById(R.id.btnOptions).performClick();
        ((ViewGroup) popup(R.id.slBotoes)).getChildAt(0).performClick(); // "Apagar Conversa"
        // Waits for the question popup itself before looking for its confirm button, since the
        // options popup may still be the latest one shown.
        popup(R.id.layTelaPergunta02Mensagem);
        popup(R.id.btnConfirmar).performClick();
        espera(conversa::isFinishing);
        // Reloads the local chat headers from the server; the deleted chat must then be gone from
        // the phone's own CHAT_CAPA.
        assertTrue(app.AtualizaChatCapa());
        ERPDataTable lista = new DBLocalOperacoes(DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo)
                .getWritableDatabase()).BuscaDados(app.ctx, "select ID from CHAT_CAPA where ID = 82");
        assertEquals(0, lista.Count());
    }

    // Opens the conversation and waits for its first round with the stand-in.
    private static actChatConversa abre(Intent intent) throws InterruptedException {
        // setup runs create, start and resume, which start the conversation's first round with the
        // server.
        actChatConversa conversa = Robolectric.buildActivity(actChatConversa.class, intent).setup().get();
        RecyclerView lista = conversa.findViewById(R.id.layChatConversalista);
        // The adapter is set only once that first round has answered, so a non-null adapter marks
        // the conversation as loaded.
        espera(() -> lista.getAdapter() != null);
        return conversa;
    }

    // The view of that id in the popup in front, once it shows.
    private static View popup(int id) throws InterruptedException {
        // Each check takes the latest PopupWindow and requires it to be showing and to hold the
        // id, because an older popup can still be the latest one.
        espera(() -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing() && p.getContentView().findViewById(id) != null;
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    // The texts of the messages the conversation shows.
    private static List<String> mensagens(actChatConversa conversa) {
        RecyclerView lista = conversa.findViewById(R.id.layChatConversalista);
        // Lays the list out at 1000 by 4000 so its rows are bound; only rows that fit in that
        // height become children and are read, not the adapter's full count.
        lista.measure(1000, 4000);
        lista.layout(0, 0, 1000, 4000);
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++)
            textos.add(((TextView) lista.getChildAt(i).findViewById(R.id.layChatConversaMensagemtxtConteudo)).getText().toString());
        return textos;
    }

    // The first column of the first row the stand-in selects, or null.
    private String consulta(String sql) {
        // Single-element arrays match BuscaDados's form; a failed call fails the test with the
        // application's error message.
        ERPDataTable dados = new ERPDataTable(app.ctx, app.Modulo);
        assertTrue(app.getMensagemErro(), app.BuscaDados(new String[]{sql}, new ERPDataTable[]{dados}, null, null));
        // Only the first column of the first row is read; a query that returns no rows gives null.
        return dados.Count() == 0 ? null : dados.get(0).AsString(dados.Columns[0].Nome);
    }
}
