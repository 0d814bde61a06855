package movi.concessionaria;

import static movi.concessionaria.estoque.EstoqueTest.espera;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import concessionaria.R;
import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.componentes.ServidorTest;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.veiculo.actHistoricoServico;
import movi.concessionaria.cadastro.actCadastroPJ;
import movi.concessionaria.cadastro.actMeusDados;
import movi.componentes.veiculo.actVeiculo;

/** The home's panels that need the full registration: the counters, the service history and the CPF they ask for. */
@RunWith(RobolectricTestRunner.class)
public class PainelClienteTest {

    private final Aplicacao app = new Aplicacao(RuntimeEnvironment.getApplication(), Geral.TModuloApp.Concessionaria);

    @Before
    public void iniciaServidor() {
        ServidorTest.iniciaServidor();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    @Test
    public void inicioMostraAsContagensDoCliente() throws Exception {
        actMain home = abreHome("ana@cliente.example", "senha123");
        TextView veiculos = home.findViewById(R.id.layMenulblQtdVeiculos);
        espera(() -> veiculos.getVisibility() == View.VISIBLE);
        assertEquals("" + conta(false, ""), veiculos.getText().toString());
        assertEquals("" + conta(true, "9"), ((TextView) home.findViewById(R.id.layMenulblQtdHistorico)).getText().toString());
        assertEquals("" + conta(true, "0,1"), ((TextView) home.findViewById(R.id.layMenulblQtdOsAndamento)).getText().toString());
    }

    @Test
    public void historicoListaAsOrdensEncerradasEEmAndamentoAsAbertas() throws Exception {
        actMain home = abreHome("ana@cliente.example", "senha123");
        home.findViewById(R.id.menuPanelHistoricoServico).performClick();
        List<String> encerradas = ordens(shadowOf(home).getNextStartedActivityForResult().intent);
        assertTrue(encerradas.toString(), encerradas.containsAll(List.of("1.001 Encerrado", "1.002 Encerrado")));
        assertFalse(encerradas.toString(), encerradas.toString().contains("Andamento"));

        home.findViewById(R.id.menuPanelOsAndamento).performClick();
        List<String> abertas = ordens(shadowOf(home).getNextStartedActivityForResult().intent);
        assertTrue(abertas.toString(), abertas.contains("1.003 Andamento"));
        assertFalse(abertas.toString(), abertas.toString().contains("Encerrado"));
    }

    @Test
    public void clienteSemCpfAtivaOCadastroAntesDosVeiculos() throws Exception {
        assertTrue(app.getMensagemErro(), app.IncluiUsuarioConcessionaria(app.configApp.DominioIdEmpresaGrupo, "CLIENTE SEM CPF",
                "semcpf@teste.example", "segredo1", 1, "", new Date(), "11999990000"));
        app.Configuracoes.IdEmpresaPreferencia = 1;
        actMain home = abreHome("semcpf@teste.example", "segredo1");
        home.findViewById(R.id.menuPanelMeusVeiculos).performClick();
        espera(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNull(shadowOf(home).getNextStartedActivity());

        EditText cpf = popup.getContentView().findViewById(R.id.edtCPF);
        cpf.setText("11111111111");
        popup.getContentView().findViewById(R.id.btnContinuar).performClick();
        assertEquals("CPF não é válido", cpf.getError().toString());

        cpf.setText("12345678909");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a second tap within a second is ignored
        popup.getContentView().findViewById(R.id.btnContinuar).performClick();
        espera(() -> !popup.isShowing());
        assertTrue(app.PossuiCPFCadastrado());
        home.findViewById(R.id.menuPanelMeusVeiculos).performClick();
        assertEquals(actVeiculo.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void pedidoDeVinculoComEmpresaFicaPendenteNosMeusDados() throws Exception {
        actMain home = abreHome("ana@cliente.example", "senha123");
        home.findViewById(R.id.menuPanelCadastro).performClick();
        Intent meusDados = shadowOf(home).getNextStartedActivityForResult().intent;
        actMeusDados cadastro = Robolectric.buildActivity(actMeusDados.class, meusDados).setup().get();
        cadastro.findViewById(R.id.layMeusDadoslblAdicionarPJ).performClick();
        actCadastroPJ pedido = Robolectric.buildActivity(actCadastroPJ.class,
                shadowOf(cadastro).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) pedido.findViewById(R.id.layCadastroPjedtNome)).setText("FROTA TESTE LTDA");
        ((EditText) pedido.findViewById(R.id.layCadastroPjedtCNPJ)).setText("11444777000161");
        pedido.findViewById(R.id.layCadastroPjLnOk).performClick();
        espera(pedido::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pedido).getResultCode());

        LinearLayout contas = Robolectric.buildActivity(actMeusDados.class, meusDados).setup().get().findViewById(R.id.layMeusDadosslContas);
        espera(() -> contas.getVisibility() == View.VISIBLE);
        List<String> nomes = new ArrayList<>();
        for (int i = 0; i < contas.getChildCount(); i++)
            nomes.add(((TextView) ((LinearLayout) contas.getChildAt(i)).getChildAt(0)).getText().toString());
        assertTrue(nomes.toString(), nomes.contains("FROTA TESTE LTDA*"));
    }

    // The home of the client after its login, as the launcher shows it.
    private actMain abreHome(String email, String senha) throws Exception {
        assertTrue(app.getMensagemErro(), app.EfetuaLogin(email, app.ut.CriptografaSenha(senha), ""));
        // The radio service that MainView binds to, handed over as Android does.
        StreamService radio = Robolectric.buildService(StreamService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), StreamService.class), radio.onBind(null));
        actMain home = Robolectric.buildActivity(actMain.class).setup().get();
        while (shadowOf(home).getNextStartedActivity() != null)
            ; // the battery settings the first resume asks for
        return home;
    }

    // How many vehicles, or orders of those situations, the client has.
    private int conta(boolean ordens, String situacoes) {
        ERPDataTable dados = new ERPDataTable(app.ctx, app.Modulo);
        assertTrue(app.getMensagemErro(), app.BuscaVeiculosDMS(app.Configuracoes.IdClienteDMS, dados, ordens, "", situacoes, false));
        return dados.Count();
    }

    // The orders the history screen lists, as "number situation".
    private static List<String> ordens(Intent pedido) throws Exception {
        actHistoricoServico tela = Robolectric.buildActivity(actHistoricoServico.class, pedido).setup().get();
        RecyclerView lista = tela.findViewById(R.id.recycler);
        espera(() -> lista.getAdapter() != null);
        lista.measure(1000, 5000);
        lista.layout(0, 0, 1000, 5000);
        List<String> ordens = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++)
            ordens.add(((TextView) lista.getChildAt(i).findViewById(R.id.layHistoricoServicoNroOS)).getText() + " "
                    + ((TextView) lista.getChildAt(i).findViewById(R.id.lblSituacao)).getText());
        return ordens;
    }
}
