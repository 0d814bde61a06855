/*
 * Drives the vehicle record screen as admin staff, editing its km, colour, revision plan, photos,
 * owner and driver contact through taps and popups. It then checks the screen and, where needed,
 * what BuscaDadosChassi reads back from the server. Every test signs in with AdminTest.logaAdmin
 * and opens one of two seed chassis with abre, which waits for the contacts panel as the sign of a
 * loaded record. Panels opened over the record stack up in gridParent, so sobreposta takes the
 * last one. toca, also used by AtendimentoEquipeTest, fails a test whose target is not visible.
 */
package movi.componentes.oficina;

import static movi.componentes.agenda.AgendaTest.popup;
import static movi.componentes.veiculo.VeiculoTest.confirma;
import static movi.componentes.veiculo.VeiculoTest.situacao;
import static movi.concessionaria.estoque.EstoqueTest.espera;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import componentes.R;
import movi.componentes.AdminTest;
import movi.componentes.Aplicacao;
import movi.componentes.Geral;

/** The vehicle record as the admin app opens it (TIPO_MODULO Geral) for the seller signed in to the admin module, who
 * holds the functions of the record's editing: the consultant's GOL (driven by DANIEL) and POLO of the seed. */
@RunWith(RobolectricTestRunner.class)
public class FichaEquipeTest {

    /**
     * The two seed chassis: GOL is the one with the driver contact and the photos, and POLO the
     * one whose owner is changed.
     */
    private static final String GOL = "9BWAA05U0NT000201", POLO = "9BWDB45U0NT000202";

    @Test
    public void equipeAtualizaKmECorDaFicha() throws Exception {
        Aplicacao app = AdminTest.logaAdmin(RuntimeEnvironment.getApplication());
        actFichaSeguimento ficha = abre(GOL);
        View dados = ficha.findViewById(R.id.gridContent);
        toca(ficha.findViewById(R.id.btnAtualizaKm));
        View caixa = popup(R.id.edtTexto);
        ((EditText) caixa.findViewById(R.id.edtTexto)).setText("32500");
        toca(caixa.findViewById(R.id.btnConfirmar));
        // The km typed as 32500 is shown grouped as 32.500 once saved.
        espera(() -> texto(dados, R.id.lblKmAtual).equals("32.500"));

        toca(ficha.findViewById(R.id.slDadosVeiculo));
        View manutencao = sobreposta(ficha);
        espera(() -> texto(manutencao, R.id.lblDesCor).equals("BRANCO"));
        toca(manutencao.findViewById(R.id.slCor));
        // PRETO is chosen from the list shown over the record, and the server then holds the
        // colour as PT.
        escolhe(ficha, "PRETO");
        toca(manutencao.findViewById(R.id.btnConfirmar));
        espera(() -> texto(dados, R.id.lblDesCor).equals("PRETO"));
        // The km is checked again to show that saving the colour did not undo it.
        assertEquals("32.500", texto(dados, R.id.lblKmAtual));

        Geral.TMobBuscaDadosChassiResultadoItem salvo = app.BuscaDadosChassi(GOL, "", false, "").Dados;
        assertEquals(32500, salvo.KmAtual);
        assertEquals("PT", salvo.Cor);
        // The model stays as it was after both edits.
        assertEquals("GOL10", salvo.Modelo);
    }

    @Test
    public void equipeMarcaUmaRevisaoComoRealizada() throws Exception {
        AdminTest.logaAdmin(RuntimeEnvironment.getApplication());
        actFichaSeguimento ficha = abre(GOL);
        ListView plano = ficha.findViewById(R.id.listaPeriodicos);
        espera(() -> plano.getChildCount() > 0);
        // The first plan entry starts as not done.
        assertEquals("Não Realizado", situacao(plano, 0));
        // Tapping the entry opens a popup whose second option marks it done.
        toca(plano.getChildAt(0).findViewById(R.id.parent));
        ((ViewGroup) popup(R.id.slBotoes).findViewById(R.id.slBotoes)).getChildAt(1).performClick();
        espera(() -> situacao(plano, 0).equals("Realizado"));
        assertEquals("Realizado", situacao(plano, 0));
    }

    @Test
    public void equipeFazDaSegundaFotoACapa() throws Exception {
        Aplicacao app = AdminTest.logaAdmin(RuntimeEnvironment.getApplication());
        actFichaSeguimento ficha = abre(GOL);
        ViewGroup fotos = ficha.findViewById(R.id.Pager);
        espera(() -> foto(fotos, "LATERAL") != null);
        // The LATERAL photo's options panel opens a popup whose second option makes that photo the
        // cover.
        toca(foto(fotos, "LATERAL").findViewById(R.id.panelOptions));
        ((ViewGroup) popup(R.id.slBotoes).findViewById(R.id.slBotoes)).getChildAt(1).performClick();
        // The cover is the first photo the server returns, so the wait ends when Fotos[0] has the
        // LATERAL caption, and its file id must be 201.
        espera(() -> app.BuscaDadosChassi(GOL, "", false, "").Dados.Fotos[0].Caption.equals("LATERAL"));
        assertEquals(201, app.BuscaDadosChassi(GOL, "", false, "").Dados.Fotos[0].IdArquivo, 0);
    }

    @Test
    public void equipeTrocaOProprietario() throws Exception {
        Aplicacao app = AdminTest.logaAdmin(RuntimeEnvironment.getApplication());
        actFichaSeguimento ficha = abre(POLO);
        toca(ficha.findViewById(R.id.slPrimeiraVenda));
        View manutencao = sobreposta(ficha);
        ViewGroup donos = manutencao.findViewById(R.id.slProprietariosItens);
        // POLO starts with a single owner.
        espera(() -> donos.getChildCount() == 1);
        toca(manutencao.findViewById(R.id.btnAdicionarProprietario));
        ((EditText) ficha.findViewById(R.id.edtCPF)).setText("24681357928");
        toca(ficha.findViewById(R.id.btnBuscar));
        // The search by CPF finds the client, and the confirmation shown names the client found.
        confirma("DANIEL CLIENTE");
        espera(() -> donos.getChildCount() == 2);
        // The new owner is listed first, and its second text ends in " - Proprietário Atual".
        ViewGroup atual = (ViewGroup) donos.getChildAt(0);
        assertEquals("DANIEL CLIENTE", ((TextView) atual.getChildAt(0)).getText().toString());
        assertTrue(((TextView) atual.getChildAt(1)).getText().toString().endsWith(" - Proprietário Atual"));

        assertEquals("DANIEL CLIENTE", app.BuscaDadosChassi(POLO, "", false, "").Dados.NomeProprietario);
    }

    @Test
    public void equipeAtualizaOCelularDoCondutor() throws Exception {
        AdminTest.logaAdmin(RuntimeEnvironment.getApplication());
        actFichaSeguimento ficha = abre(GOL);
        ViewGroup contatos = ficha.findViewById(R.id.slContatos);
        toca(contatos.getChildAt(0).findViewById(R.id.slEditar));
        EditText celular = ficha.findViewById(R.id.edtTelefone);
        // The edit form is filled from the server, so the wait ends when the phone field has text.
        espera(() -> celular.getText().length() > 0);
        assertEquals(View.GONE, ficha.findViewById(R.id.slEmail).getVisibility()); // DANIEL has a login of his own
        celular.setText("11988776655");
        toca(ficha.findViewById(R.id.btnAtualizar));
        // Only the start of the text is checked, since more follows the " / " after the formatted
        // mobile.
        espera(() -> texto(contatos.getChildAt(0), R.id.lblTelefone).startsWith("(11) 98877-6655 / "));
        assertTrue(texto(contatos.getChildAt(0), R.id.lblTelefone).startsWith("(11) 98877-6655 / "));
    }

    @Test
    public void contatoAbrePerfilEConversaNoAppDeGestao() throws Exception {
        Aplicacao app = AdminTest.logaAdmin(RuntimeEnvironment.getApplication());
        actFichaSeguimento ficha = abre(GOL);
        View contato = ((ViewGroup) ficha.findViewById(R.id.slContatos)).getChildAt(0);
        toca(contato.findViewById(R.id.slPerfil));
        // The profile screen belongs to another app, so it is checked only by class name and
        // extra, not started.
        Intent perfil = shadowOf(ficha).getNextStartedActivityForResult().intent;
        assertEquals("movi.admin.gerencial.actPerfilCliente", perfil.getComponent().getClassName());
        // Clientes[1] is the driver contact, whose id must be the ID_CLIENTE extra, sent as a
        // double.
        Geral.TCliente daniel = app.BuscaDadosChassi(GOL, "", false, "").Dados.Clientes[1];
        assertEquals("DANIEL CLIENTE", daniel.Nome);
        assertEquals(daniel.IdCliente, perfil.getDoubleExtra("ID_CLIENTE", 0), 0);

        toca(contato.findViewById(R.id.slChat));
        confirma("Confirma abertura de chat?");
        espera(() -> shadowOf(ficha).peekNextStartedActivityForResult() != null);
        Intent conversa = shadowOf(ficha).getNextStartedActivityForResult().intent;
        assertEquals("movi.admin.leads.actLeadConversa", conversa.getComponent().getClassName());
        // A chat is opened before the conversation starts, so ID_CHAT is a positive id.
        assertTrue(conversa.getDoubleExtra("ID_CHAT", 0) > 0);
    }

    // The record of that chassis as the admin app starts it, loaded.
    private static actFichaSeguimento abre(String chassi) throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), actFichaSeguimento.class);
        it.putExtra("TIPO_MODULO", Geral.TModuloApp.Geral.ordinal());
        it.putExtra("CHASSI", chassi);
        actFichaSeguimento ficha = Robolectric.buildActivity(actFichaSeguimento.class, it).setup().get();
        // slContatos is found only once the record is loaded.
        espera(() -> ficha.findViewById(R.id.slContatos) != null);
        return ficha;
    }

    // The panel last shown over the screen.
    private static View sobreposta(actFichaSeguimento tela) {
        ViewGroup telas = tela.findViewById(R.id.gridParent);
        return telas.getChildAt(telas.getChildCount() - 1);
    }

    // Picks the entry of that text in the list shown.
    private static void escolhe(actFichaSeguimento tela, String item) throws Exception {
        espera(() -> tela.findViewById(R.id.listaSelRegistro) != null);
        RecyclerView lista = tela.findViewById(R.id.listaSelRegistro);
        espera(() -> lista.getAdapter() != null);
        // The list creates its row views only after a measure and layout.
        lista.measure(1000, 2000);
        lista.layout(0, 0, 1000, 2000);
        // Every row with exactly that text is clicked, not only the first.
        for (int i = 0; i < lista.getChildCount(); i++)
            if (texto(lista.getChildAt(i), R.id.txtSelRegistroItem).equals(item))
                lista.getChildAt(i).performClick();
    }

    // The page of the photo of that caption in the record's carousel.
    private static View foto(ViewGroup fotos, String legenda) {
        // Scans only the carousel pages already created, and returns null if none has that
        // caption.
        for (int i = 0; i < fotos.getChildCount(); i++)
            if (texto(fotos.getChildAt(i), R.id.lblCaption).equals(legenda))
                return fotos.getChildAt(i);
        return null;
    }

    // Taps a view the user sees.
    static void toca(View botao) {
        // isShown also checks every ancestor, so a hidden panel fails the test instead of being
        // clicked.
        assertTrue(botao.isShown());
        botao.performClick();
    }

    static String texto(View tela, int id) {
        // Throws NullPointerException if no view has that id, and ClassCastException if the view
        // is not a TextView.
        return ((TextView) tela.findViewById(id)).getText().toString();
    }
}
