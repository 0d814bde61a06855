package movi.componentes.oficina;

import static movi.componentes.veiculo.VeiculoTest.abreFicha;
import static movi.componentes.veiculo.VeiculoTest.abreLista;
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
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import componentes.R;
import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.componentes.ServidorTest;

/** The vehicle record as the staff login opens it from its vehicles, with the functions of the record's editing: the
 * consultant's GOL (driven by DANIEL) and POLO of the seed. A client login sees none of these actions. */
@RunWith(RobolectricTestRunner.class)
public class FichaEquipeTest {

    private static final String GOL = "9BWAA05U0NT000201", POLO = "9BWDB45U0NT000202";

    @Test
    public void equipeAtualizaKmECorDaFicha() throws Exception {
        Aplicacao app = ServidorTest.loga("consultor@loja.example");
        actFichaSeguimento ficha = abre(app, "EQP-1A23");
        View dados = ficha.findViewById(R.id.gridContent);
        toca(ficha.findViewById(R.id.btnAtualizaKm));
        View caixa = popup().getContentView();
        ((EditText) caixa.findViewById(R.id.edtTexto)).setText("32500");
        toca(caixa.findViewById(R.id.btnConfirmar));
        espera(() -> texto(dados, R.id.lblKmAtual).equals("32.500"));

        toca(ficha.findViewById(R.id.slDadosVeiculo));
        View manutencao = sobreposta(ficha);
        espera(() -> texto(manutencao, R.id.lblDesCor).equals("BRANCO"));
        toca(manutencao.findViewById(R.id.slCor));
        escolhe(ficha, "PRETO");
        toca(manutencao.findViewById(R.id.btnConfirmar));
        espera(() -> texto(dados, R.id.lblDesCor).equals("PRETO"));
        assertEquals("32.500", texto(dados, R.id.lblKmAtual));

        Geral.TMobBuscaDadosChassiResultadoItem salvo = app.BuscaDadosChassi(GOL, "", false, "").Dados;
        assertEquals(32500, salvo.KmAtual);
        assertEquals("PT", salvo.Cor);
        assertEquals("GOL10", salvo.Modelo);
    }

    @Test
    public void equipeMarcaUmaRevisaoComoRealizada() throws Exception {
        actFichaSeguimento ficha = abre(ServidorTest.loga("consultor@loja.example"), "EQP-1A23");
        ListView plano = ficha.findViewById(R.id.listaPeriodicos);
        espera(() -> plano.getChildCount() > 0);
        assertEquals("Não Realizado", situacao(plano, 0));
        toca(plano.getChildAt(0).findViewById(R.id.parent));
        ((ViewGroup) popup().getContentView().findViewById(R.id.slBotoes)).getChildAt(1).performClick();
        espera(() -> situacao(plano, 0).equals("Realizado"));
        assertEquals("Realizado", situacao(plano, 0));
    }

    @Test
    public void equipeFazDaSegundaFotoACapa() throws Exception {
        Aplicacao app = ServidorTest.loga("consultor@loja.example");
        actFichaSeguimento ficha = abre(app, "EQP-1A23");
        ViewGroup fotos = ficha.findViewById(R.id.Pager);
        espera(() -> foto(fotos, "LATERAL") != null);
        toca(foto(fotos, "LATERAL").findViewById(R.id.panelOptions));
        ((ViewGroup) popup().getContentView().findViewById(R.id.slBotoes)).getChildAt(1).performClick();
        espera(() -> app.BuscaDadosChassi(GOL, "", false, "").Dados.Fotos[0].Caption.equals("LATERAL"));
        assertEquals(201, app.BuscaDadosChassi(GOL, "", false, "").Dados.Fotos[0].IdArquivo, 0);
    }

    @Test
    public void equipeTrocaOProprietario() throws Exception {
        Aplicacao app = ServidorTest.loga("consultor@loja.example");
        actFichaSeguimento ficha = abre(app, "EQP-2B34");
        toca(ficha.findViewById(R.id.slPrimeiraVenda));
        View manutencao = sobreposta(ficha);
        ViewGroup donos = manutencao.findViewById(R.id.slProprietariosItens);
        espera(() -> donos.getChildCount() == 1);
        toca(manutencao.findViewById(R.id.btnAdicionarProprietario));
        ((EditText) ficha.findViewById(R.id.edtCPF)).setText("24681357928");
        toca(ficha.findViewById(R.id.btnBuscar));
        confirma("DANIEL CLIENTE");
        espera(() -> donos.getChildCount() == 2);
        ViewGroup atual = (ViewGroup) donos.getChildAt(0);
        assertEquals("DANIEL CLIENTE", ((TextView) atual.getChildAt(0)).getText().toString());
        assertTrue(((TextView) atual.getChildAt(1)).getText().toString().endsWith(" - Proprietário Atual"));

        assertEquals("DANIEL CLIENTE", app.BuscaDadosChassi(POLO, "", false, "").Dados.NomeProprietario);
    }

    @Test
    public void equipeAtualizaOCelularDoCondutor() throws Exception {
        actFichaSeguimento ficha = abre(ServidorTest.loga("consultor@loja.example"), "EQP-1A23");
        ViewGroup contatos = ficha.findViewById(R.id.slContatos);
        toca(contatos.getChildAt(0).findViewById(R.id.slEditar));
        EditText celular = ficha.findViewById(R.id.edtTelefone);
        espera(() -> celular.getText().length() > 0);
        assertEquals(View.GONE, ficha.findViewById(R.id.slEmail).getVisibility()); // DANIEL has a login of his own
        celular.setText("11988776655");
        toca(ficha.findViewById(R.id.btnAtualizar));
        espera(() -> texto(contatos.getChildAt(0), R.id.lblTelefone).startsWith("(11) 98877-6655 / "));
        assertTrue(texto(contatos.getChildAt(0), R.id.lblTelefone).startsWith("(11) 98877-6655 / "));
    }

    @Test
    public void contatoAbrePerfilEConversaNoAppDeGestao() throws Exception {
        Aplicacao app = ServidorTest.loga("consultor@loja.example");
        actFichaSeguimento ficha = abre(app, "EQP-1A23");
        View contato = ((ViewGroup) ficha.findViewById(R.id.slContatos)).getChildAt(0);
        toca(contato.findViewById(R.id.slPerfil));
        Intent perfil = shadowOf(ficha).getNextStartedActivityForResult().intent;
        assertEquals("movi.admin.gerencial.actPerfilCliente", perfil.getComponent().getClassName());
        Geral.TCliente daniel = app.BuscaDadosChassi(GOL, "", false, "").Dados.Clientes[1];
        assertEquals("DANIEL CLIENTE", daniel.Nome);
        assertEquals(daniel.IdCliente, perfil.getDoubleExtra("ID_CLIENTE", 0), 0);

        toca(contato.findViewById(R.id.slChat));
        confirma("Confirma abertura de chat?");
        espera(() -> shadowOf(ficha).peekNextStartedActivityForResult() != null);
        Intent conversa = shadowOf(ficha).getNextStartedActivityForResult().intent;
        assertEquals("movi.admin.leads.actLeadConversa", conversa.getComponent().getClassName());
        assertTrue(conversa.getDoubleExtra("ID_CHAT", 0) > 0);
    }

    @Test
    public void clienteNaoVeAsAcoesDaEquipe() throws Exception {
        actFichaSeguimento ficha = abre(ServidorTest.loga("daniel@cliente.example"), "EQP-1A23");
        assertEquals(View.GONE, ficha.findViewById(R.id.slEditarFicha).getVisibility());
        View contato = ((ViewGroup) ficha.findViewById(R.id.slContatos)).getChildAt(0);
        assertEquals(View.GONE, contato.findViewById(R.id.lblEditar).getVisibility());
        assertEquals(View.GONE, contato.findViewById(R.id.slPerfil).getVisibility());
        ListView plano = ficha.findViewById(R.id.listaPeriodicos);
        espera(() -> plano.getChildCount() > 0);

        ViewGroup telas = ficha.findViewById(R.id.gridParent);
        int antes = telas.getChildCount();
        ficha.findViewById(R.id.slDadosVeiculo).performClick();
        contato.findViewById(R.id.slEditar).performClick();
        plano.getChildAt(0).findViewById(R.id.parent).performClick();
        assertNull(popup());
        assertEquals(antes, telas.getChildCount());
    }

    // The record of the user's vehicle of that plate, loaded.
    private static actFichaSeguimento abre(Aplicacao app, String placa) throws Exception {
        actFichaSeguimento ficha = abreFicha(abreLista(app), placa).get();
        espera(() -> ficha.findViewById(R.id.slContatos) != null);
        return ficha;
    }

    // The popup shown, once the screen shows one (null after a while without).
    private static PopupWindow popup() throws Exception {
        espera(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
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
        lista.measure(1000, 2000);
        lista.layout(0, 0, 1000, 2000);
        for (int i = 0; i < lista.getChildCount(); i++)
            if (texto(lista.getChildAt(i), R.id.txtSelRegistroItem).equals(item))
                lista.getChildAt(i).performClick();
    }

    // The page of the photo of that caption in the record's carousel.
    private static View foto(ViewGroup fotos, String legenda) {
        for (int i = 0; i < fotos.getChildCount(); i++)
            if (texto(fotos.getChildAt(i), R.id.lblCaption).equals(legenda))
                return fotos.getChildAt(i);
        return null;
    }

    // Taps a view the user sees.
    private static void toca(View botao) {
        assertTrue(botao.isShown());
        botao.performClick();
    }

    private static String texto(View tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }
}
