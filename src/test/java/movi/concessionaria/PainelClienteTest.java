/*
 * Exercises the home panels that depend on the client's registration. The counters are checked
 * against the same query the app makes, the service history lists are read, the CPF is asked
 * before the vehicles, and a company link and a profile photo are added. Each test logs in through
 * its own Aplicacao with abreHome, which binds the radio service by hand and builds the home, and
 * then builds each next screen from the intent the previous one started. importa is shared with
 * other tests: it plays the image import's camera or gallery path by writing a JPEG where the
 * screen expects one and answering its request.
 */
package movi.concessionaria;

import static movi.concessionaria.estoque.EstoqueTest.espera;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import concessionaria.R;
import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.componentes.ServidorTest;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.objetos.actImportaImagem;
import movi.componentes.veiculo.actHistoricoServico;
import movi.concessionaria.cadastro.actCadastroPJ;
import movi.concessionaria.cadastro.actMeusDados;
import movi.componentes.veiculo.actVeiculo;

/** The home's panels that need the full registration: the counters, the service history and the CPF they ask for. */
@RunWith(RobolectricTestRunner.class)
public class PainelClienteTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own Aplicacao, used both
     * to log in and to query the server directly.
     */
    private final Aplicacao app = new Aplicacao(RuntimeEnvironment.getApplication(), Geral.TModuloApp.Concessionaria);

    @Before
    public void iniciaServidor() {
        // The server and Firebase's provider are set up before any activity is built.
        ServidorTest.iniciaServidor();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    @Test
    public void inicioMostraAsContagensDoCliente() throws Exception {
        actMain home = abreHome("ana@cliente.example", "senha123");
        TextView veiculos = home.findViewById(R.id.layMenulblQtdVeiculos);
        espera(() -> veiculos.getVisibility() == View.VISIBLE);
        // Each counter must equal the count of the same query: vehicles with ordens false, history
        // with situation 9, open orders with situations 0,1.
        assertEquals("" + conta(false, ""), veiculos.getText().toString());
        assertEquals("" + conta(true, "9"), ((TextView) home.findViewById(R.id.layMenulblQtdHistorico)).getText().toString());
        assertEquals("" + conta(true, "0,1"), ((TextView) home.findViewById(R.id.layMenulblQtdOsAndamento)).getText().toString());
    }

    @Test
    public void historicoListaAsOrdensEncerradasEEmAndamentoAsAbertas() throws Exception {
        actMain home = abreHome("ana@cliente.example", "senha123");
        home.findViewById(R.id.menuPanelHistoricoServico).performClick();
        // ordens builds the history screen from the started intent and reads each row as its
        // number and situation.
        List<String> encerradas = ordens(shadowOf(home).getNextStartedActivityForResult().intent);
        assertTrue(encerradas.toString(), encerradas.containsAll(List.of("1.001 Encerrado", "1.002 Encerrado")));
        // Checked on the whole list's text, so no row of the history may read Andamento.
        assertFalse(encerradas.toString(), encerradas.toString().contains("Andamento"));

        home.findViewById(R.id.menuPanelOsAndamento).performClick();
        List<String> abertas = ordens(shadowOf(home).getNextStartedActivityForResult().intent);
        assertTrue(abertas.toString(), abertas.contains("1.003 Andamento"));
        assertFalse(abertas.toString(), abertas.toString().contains("Encerrado"));
    }

    @Test
    public void clienteSemCpfAtivaOCadastroAntesDosVeiculos() throws Exception {
        // Registered with an empty CPF, the argument after the 1.
        assertTrue(app.getMensagemErro(), app.IncluiUsuarioConcessionaria(app.configApp.DominioIdEmpresaGrupo, "CLIENTE SEM CPF",
                "semcpf@teste.example", "segredo1", 1, "", new Date(), "11999990000"));
        app.Configuracoes.IdEmpresaPreferencia = 1;
        actMain home = abreHome("semcpf@teste.example", "segredo1");
        home.findViewById(R.id.menuPanelMeusVeiculos).performClick();
        espera(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // No screen was started; the popup holds the vehicles back.
        assertNull(shadowOf(home).getNextStartedActivity());

        EditText cpf = popup.getContentView().findViewById(R.id.edtCPF);
        // All eleven digits are the same, so the field shows its error and the popup stays open.
        cpf.setText("11111111111");
        popup.getContentView().findViewById(R.id.btnContinuar).performClick();
        assertEquals("CPF não é válido", cpf.getError().toString());

        cpf.setText("12345678909");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a second tap within a second is ignored
        popup.getContentView().findViewById(R.id.btnContinuar).performClick();
        // The popup closes once the CPF is accepted, and PossuiCPFCadastrado then confirms it was
        // saved.
        espera(() -> !popup.isShowing());
        assertTrue(app.PossuiCPFCadastrado());
        home.findViewById(R.id.menuPanelMeusVeiculos).performClick();
        // The same tap now starts the vehicle list.
        assertEquals(actVeiculo.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void pedidoDeVinculoComEmpresaFicaPendenteNosMeusDados() throws Exception {
        actMain home = abreHome("ana@cliente.example", "senha123");
        home.findViewById(R.id.menuPanelCadastro).performClick();
        Intent meusDados = shadowOf(home).getNextStartedActivityForResult().intent;
        actMeusDados cadastro = Robolectric.buildActivity(actMeusDados.class, meusDados).setup().get();
        // Adding a company opens its form for a result, and the test builds the form from that
        // intent.
        cadastro.findViewById(R.id.layMeusDadoslblAdicionarPJ).performClick();
        actCadastroPJ pedido = Robolectric.buildActivity(actCadastroPJ.class,
                shadowOf(cadastro).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) pedido.findViewById(R.id.layCadastroPjedtNome)).setText("FROTA TESTE LTDA");
        ((EditText) pedido.findViewById(R.id.layCadastroPjedtCNPJ)).setText("11444777000161");
        pedido.findViewById(R.id.layCadastroPjLnOk).performClick();
        espera(pedido::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pedido).getResultCode());

        // A second Meus Dados, built from the same intent, loads the accounts again, and the
        // request must show there.
        LinearLayout contas = Robolectric.buildActivity(actMeusDados.class, meusDados).setup().get().findViewById(R.id.layMeusDadosslContas);
        espera(() -> contas.getVisibility() == View.VISIBLE);
        List<String> nomes = new ArrayList<>();
        for (int i = 0; i < contas.getChildCount(); i++)
            nomes.add(((TextView) ((LinearLayout) contas.getChildAt(i)).getChildAt(0)).getText().toString());
        // The request shows under its name followed by an asterisk.
        assertTrue(nomes.toString(), nomes.contains("FROTA TESTE LTDA*"));
    }

    @Test
    public void fotoDoPerfilEscolhidaNaGaleriaFicaNoCadastro() throws Exception {
        // Registered with a CPF this time, unlike the client above.
        assertTrue(app.getMensagemErro(), app.IncluiUsuarioConcessionaria(app.configApp.DominioIdEmpresaGrupo, "CLIENTE COM FOTO",
                "foto@teste.example", "segredo1", 1, "52998224725", new Date(), "11999990000"));
        actMain home = abreHome("foto@teste.example", "segredo1");
        home.findViewById(R.id.menuPanelCadastro).performClick();
        actMeusDados cadastro = Robolectric.buildActivity(actMeusDados.class, shadowOf(home).getNextStartedActivityForResult().intent)
                .setup().get();
        cadastro.findViewById(R.id.layMeusDadosimgPerfil).performClick();
        Intent foto = shadowOf(cadastro).getNextStartedActivityForResult().intent;
        actImportaImagem importa = importa(foto, R.id.layImportaImagembtnGaleria);
        // The import's result is handed to Meus Dados by hand, with the same code and intent.
        shadowOf(cadastro).receiveResult(foto, shadowOf(importa).getResultCode(), shadowOf(importa).getResultIntent());

        // The stand-in points the client's record at the file, and the new login brings it into the app.
        String arquivo = "" + (long) shadowOf(importa).getResultIntent().getDoubleExtra("ID_ARQUIVO", 0);
        DBLocalOperacoes local = new DBLocalOperacoes(DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo)
                .getWritableDatabase());
        String sql = "select ID_ARQUIVO_FOTO from FAT_CLIENTE";
        // The id is compared as text: the double extra is cut to a long first, so 123.0 becomes
        // "123".
        espera(() -> arquivo.equals(local.ExecutaSQLString(sql)));
        assertEquals(arquivo, local.ExecutaSQLString(sql));
    }

    /** actImportaImagem started with the intent a screen built, as the user imports a picture there: the host's camera
     * or gallery (the button of that id; 0 where the screen opens the camera itself) hands a JPEG back, and "Importar"
     * is tapped where the crop shows it. Returns it finished, once it has sent the file. */
    public static actImportaImagem importa(Intent intent, int origem) throws Exception {
        // Fails at once if the intent is not for the image import.
        assertEquals(actImportaImagem.class.getName(), intent.getComponent().getClassName());
        Application android = RuntimeEnvironment.getApplication();
        // Camera permission is granted before the screen is built.
        shadowOf(android).grantPermissions(Manifest.permission.CAMERA);
        // Each test is a new process with new files, as on a phone: FileProvider's roots, kept per process, are found again.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        actImportaImagem tela = Robolectric.buildActivity(actImportaImagem.class, intent).setup().get();
        // origem 0 skips the tap, for screens that open the camera themselves.
        if (origem != 0)
            tela.findViewById(origem).performClick();
        // The camera's or the gallery's request, past the screens the test has already answered.
        Intent pedido;
        // Skips earlier started activities until a capture or pick request comes; if none comes,
        // the next lookup returns null and the loop fails.
        do
            pedido = shadowOf(tela).getNextStartedActivityForResult().intent;
        while (!List.of(MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_PICK).contains(pedido.getAction()));
        boolean camera = MediaStore.ACTION_IMAGE_CAPTURE.equals(pedido.getAction());
        // A camera picture goes to the EXTRA_OUTPUT uri the screen chose; for the gallery the test
        // writes its own galeria.jpg in the cache dir.
        Uri foto = camera ? pedido.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : Uri.fromFile(new File(android.getCacheDir(), "galeria.jpg"));
        try (OutputStream saida = android.getContentResolver().openOutputStream(foto)) {
            // The photo is a blank 640x480 bitmap saved as JPEG at quality 90.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, saida);
        }
        // A camera result carries no data because the file is already at EXTRA_OUTPUT; a gallery
        // result carries the file's uri.
        shadowOf(tela).receiveResult(pedido, Activity.RESULT_OK, camera ? null : new Intent().setData(foto));

        View progresso = tela.findViewById(R.id.layProgressOverlay);
        CropImageView recorte = tela.findViewById(R.id.cropImage);
        // Either the screen finishes by itself, or it waits until the overlay is gone and the crop
        // view holds an image, and then Importar is tapped.
        espera(() -> tela.isFinishing() || progresso.getVisibility() == View.GONE && recorte.getCroppedImage() != null);
        if (!tela.isFinishing())
            tela.findViewById(R.id.layImportaImagembtnImportarOk).performClick();
        espera(tela::isFinishing);
        assertTrue(tela.isFinishing());
        return tela;
    }

    // The home of the client after its login, as the launcher shows it.
    private actMain abreHome(String email, String senha) throws Exception {
        // Logs in with the encrypted password, and the failure message is the Aplicacao's error.
        assertTrue(app.getMensagemErro(), app.EfetuaLogin(email, app.ut.CriptografaSenha(senha), ""));
        // The radio service that MainView binds to, handed over as Android does.
        StreamService radio = Robolectric.buildService(StreamService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), StreamService.class), radio.onBind(null));
        // Built with no intent, as the launcher starts it.
        actMain home = Robolectric.buildActivity(actMain.class).setup().get();
        while (shadowOf(home).getNextStartedActivity() != null)
            ; // the battery settings the first resume asks for
        return home;
    }

    // How many vehicles, or orders of those situations, the client has.
    private int conta(boolean ordens, String situacoes) {
        ERPDataTable dados = new ERPDataTable(app.ctx, app.Modulo);
        // The same query the app uses for the DMS client: vehicles when ordens is false, orders in
        // those situations when true.
        assertTrue(app.getMensagemErro(), app.BuscaVeiculosDMS(app.Configuracoes.IdClienteDMS, dados, ordens, "", situacoes, false));
        return dados.Count();
    }

    // The orders the history screen lists, as "number situation".
    private static List<String> ordens(Intent pedido) throws Exception {
        actHistoricoServico tela = Robolectric.buildActivity(actHistoricoServico.class, pedido).setup().get();
        RecyclerView lista = tela.findViewById(R.id.recycler);
        // Rows are read only after the adapter is set, and after a tall layout binds them as
        // children.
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
