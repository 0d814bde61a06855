/*
 * Drives the vehicle screens under Robolectric for a client logged in before each test: the
 * vehicle list, the new-vehicle form, the vehicle record and the sale form. Robolectric only
 * records the activities a screen starts, so each test takes the started intent, builds the next
 * activity from it, fills its fields and taps its buttons. espera waits until a server reply shows
 * on screen. Results go back by hand with receiveResult, and the list is paused and resumed before
 * a changed list is expected. The static helpers are shared with other tests, and placas gives the
 * list a size so that its rows exist as children.
 */
package movi.componentes.veiculo;

import static movi.concessionaria.estoque.EstoqueTest.espera;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import componentes.R;
import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.componentes.ServidorTest;
import movi.componentes.oficina.actFichaSeguimento;
import movi.concessionaria.PainelClienteTest;

/** ana's vehicles as "Meus veículos" shows them: the list, a new vehicle, the record (data, km and plan, check-ins,
 * drivers, photos) and the sale. Each test changes its own part: the GOL's km and photos, a new plate, the POLO's driver,
 * the ARGO. */
@RunWith(RobolectricTestRunner.class)
public class VeiculoTest {

    /**
     * The logged-in session, replaced before every test, so no test reuses another's Aplicacao.
     */
    private Aplicacao app;

    /**
     * Runs before each test, so each one starts from a fresh login of the same client account.
     */
    @Before
    public void logaAna() {
        app = ServidorTest.loga("ana@cliente.example");
    }

    /**
     * Adds plate TST1A23 through the form and expects the list to gain exactly one row, shown as
     * TST-1A23, and to open that vehicle's record.
     */
    @Test
    public void listaMostraOsVeiculosEIncluiUmNovo() throws Exception {
        ActivityController<actVeiculo> lista = abreLista(app);
        // The plates before the insert, kept so that the count check can expect exactly one more.
        List<String> antes = placas(lista.get());
        // Only these two plates are required; the list may hold others, and the failure message
        // prints the whole list.
        assertTrue(antes.toString(), antes.containsAll(List.of("GOL-3B45", "POL-2A34")));

        lista.get().findViewById(R.id.slAddVeiculo).performClick();
        // The add button starts the form for a result, and the test builds that activity itself
        // from the recorded intent.
        Intent pedido = shadowOf(lista.get()).getNextStartedActivityForResult().intent;
        actIncluiVeiculo inclusao = Robolectric.buildActivity(actIncluiVeiculo.class, pedido).setup().get();
        // Fields are filled only after the form's progress overlay is gone.
        espera(() -> inclusao.findViewById(R.id.layProgressOverlay).getVisibility() == View.GONE);
        ((EditText) inclusao.findViewById(R.id.edtIncluiVeiculoPlaca)).setText("TST1A23");
        inclusao.findViewById(R.id.btnModelo).performClick();
        // The model picker exists only after the tap, and it gets its adapter when the models
        // arrive.
        espera(() -> inclusao.findViewById(R.id.listaSelRegistro) != null
                && ((RecyclerView) inclusao.findViewById(R.id.listaSelRegistro)).getAdapter() != null);
        RecyclerView modelos = inclusao.findViewById(R.id.listaSelRegistro);
        // Robolectric does not lay views out here; giving the picker a size binds its rows, so
        // getChildAt(0) is the first model.
        modelos.measure(1000, 2000);
        modelos.layout(0, 0, 1000, 2000);
        modelos.getChildAt(0).performClick();
        ((EditText) inclusao.findViewById(R.id.edtIncluiVeiculoKm)).setText("15000");
        ((EditText) inclusao.findViewById(R.id.edtIncluiVeiculoDataVenda)).setText("10052022");
        inclusao.findViewById(R.id.btnIncluir).performClick();
        // The form finishes when the insert is accepted, and only then is RESULT_OK checked.
        espera(inclusao::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(inclusao).getResultCode());

        // Back on the list, the new vehicle is there and its record opens.
        shadowOf(lista.get()).receiveResult(pedido, Activity.RESULT_OK, shadowOf(inclusao).getResultIntent());
        // The list is paused and resumed before the new row is expected.
        lista.pause().resume();
        // The list adds a dash after the third character, so TST1A23 shows as TST-1A23.
        espera(() -> placas(lista.get()).contains("TST-1A23"));
        assertEquals(antes.size() + 1, placas(lista.get()).size());
        // After the insert, the list itself starts the new vehicle's record, and its CHASSI extra
        // carries the typed plate.
        Intent ficha = shadowOf(lista.get()).getNextStartedActivity();
        assertEquals(actFichaSeguimento.class.getName(), ficha.getComponent().getClassName());
        assertEquals("TST1A23", ficha.getStringExtra("CHASSI"));
    }

    /**
     * Worked case: at 9.500 km the first plan item, due at 10.000 Km, is Pendente; after the km is
     * set to 12000 it is passed and turns Não Realizado, while the second item stays Pendente.
     */
    @Test
    public void fichaMostraOsDadosEAKmNovaRecalculaOPlano() throws Exception {
        actFichaSeguimento ficha = abreFicha(abreLista(app), "GOL-3B45").get();
        // The km label exists only once the record's data has loaded.
        espera(() -> ficha.findViewById(R.id.lblKmAtual) != null);
        TextView km = ficha.findViewById(R.id.lblKmAtual);
        assertEquals("GOL 1.0", ((TextView) ficha.findViewById(R.id.lblDesModelo)).getText().toString());
        // The record shows the plate without the dash that the list adds.
        assertEquals("GOL3B45", ((TextView) ficha.findViewById(R.id.lblPlaca)).getText().toString());
        // Km is shown with a dot for thousands, so 9500 reads 9.500.
        assertEquals("9.500", km.getText().toString());
        ListView plano = ficha.findViewById(R.id.listaPeriodicos);
        espera(() -> plano.getAdapter() != null);
        assertEquals("Pendente", situacao(plano, 0));

        ficha.findViewById(R.id.btnAtualizaKm).performClick();
        // The km box is a popup window rather than a dialog, so it is found as the application's
        // latest popup.
        espera(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View caixa = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) caixa.findViewById(R.id.edtTexto)).setText("12000");
        caixa.findViewById(R.id.btnConfirmar).performClick();
        // The status change is what the test waits on; the km label is asserted only after it.
        espera(() -> situacao(plano, 0).equals("Não Realizado"));
        assertEquals("12.000", km.getText().toString());
        assertEquals("10.000 Km", texto(plano, 0, R.id.lblKm));
        assertEquals("Não Realizado", situacao(plano, 0));
        assertEquals("Pendente", situacao(plano, 1));
    }

    /**
     * Plays the camera path of the image import from the record, then queries the server by
     * chassis until the vehicle has one photo whose file id matches the one broadcast.
     */
    @Test
    public void fichaGuardaAFotoTiradaNaCamera() throws Exception {
        actFichaSeguimento ficha = abreFicha(abreLista(app), "GOL-3B45").get();
        espera(() -> ficha.findViewById(R.id.panelAddImagem) != null);
        ficha.findViewById(R.id.panelAddImagem).performClick();
        // The camera button of the import screen is the chosen source.
        PainelClienteTest.importa(shadowOf(ficha).getNextStartedActivityForResult().intent, R.id.layImportaImagembtnCamera);
        // actImportaImagem hands the file back by the record's broadcast, and the record adds it to its photos.
        List<Intent> enviados = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent is taken as the one that carries the file; the extra is a double
        // and reads 0 if it is absent.
        double arquivo = enviados.get(enviados.size() - 1).getDoubleExtra("ID_ARQUIVO", 0);
        String gol = "9BWAA05U0KT000102";
        // BuscaDadosChassi is called again on each check until the photo is attached.
        espera(() -> app.BuscaDadosChassi(gol, "", false, "").Dados.Fotos.length == 1);
        Geral.TMobBuscaDadosChassiResultadoItemFoto[] fotos = app.BuscaDadosChassi(gol, "", false, "").Dados.Fotos;
        assertEquals(1, fotos.length);
        // A delta of 0 requires the ids to be exactly equal.
        assertEquals(arquivo, fotos[0].IdArquivo, 0);
    }

    /**
     * On POL-2A34's record: the first check-in shows 20.100 Km, and a driver is found by CPF,
     * confirmed, listed, then deleted after a second confirmation.
     */
    @Test
    public void fichaListaOsChecklistsEIncluiEExcluiUmCondutor() throws Exception {
        actFichaSeguimento ficha = abreFicha(abreLista(app), "POL-2A34").get();
        espera(() -> ficha.findViewById(R.id.slContatos) != null);
        // Opens the check-ins tab and lays it out, so that getChildAt(0) is the first check-in.
        RecyclerView checklists = checklists(ficha);
        assertEquals("20.100 Km", ((TextView) checklists.getChildAt(0).findViewById(R.id.lblKmAtual)).getText().toString());

        ficha.findViewById(R.id.slImageAdd).performClick();
        ((EditText) ficha.findViewById(R.id.edtCPF)).setText("987.654.321-00");
        ficha.findViewById(R.id.btnBuscar).performClick();
        // The search asks to confirm the driver it found by name, and confirma taps yes only when
        // that exact text shows.
        confirma("BRUNO CONDUTOR");
        ViewGroup contatos = ficha.findViewById(R.id.slContatos);
        espera(() -> contatos.getChildCount() == 1);
        assertEquals("BRUNO CONDUTOR", ((TextView) contatos.getChildAt(0).findViewById(R.id.lblNome)).getText().toString());

        // Each driver row carries its own delete button.
        contatos.getChildAt(0).findViewById(R.id.slExcluirCondutor).performClick();
        confirma("Excluir o condutor do veículo?");
        espera(() -> contatos.getChildCount() == 0);
        assertEquals(0, contatos.getChildCount());
    }

    /**
     * Marks ARG-4C56 as sold, then expects the record to finish with RESULT_OK and the list to
     * lose exactly that plate.
     */
    @Test
    public void veiculoVendidoSaiDaLista() throws Exception {
        ActivityController<actVeiculo> lista = abreLista(app);
        int antes = placas(lista.get()).size();
        actFichaSeguimento ficha = abreFicha(lista, "ARG-4C56").get();
        espera(() -> ficha.findViewById(R.id.btnVeiculoVendido) != null);
        // isShown also requires every parent to be visible, so the button must really be on screen
        // for this vehicle.
        assertTrue(ficha.findViewById(R.id.btnVeiculoVendido).isShown());
        ficha.findViewById(R.id.btnVeiculoVendido).performClick();
        Intent pedido = shadowOf(ficha).getNextStartedActivityForResult().intent;
        actExcluiVeiculo exclusao = Robolectric.buildActivity(actExcluiVeiculo.class, pedido).setup().get();
        ((EditText) exclusao.findViewById(R.id.layExcluiVeiculoedtNomeProprietario)).setText("CARLA COMPRADORA");
        ((EditText) exclusao.findViewById(R.id.layExcluiVeiculoedtTelefoneProprietario)).setText("11988887777");
        exclusao.findViewById(R.id.layExcluiVeiculobtnExcluir).performClick();
        espera(exclusao::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(exclusao).getResultCode());

        // Once the sale form's result is handed to the record, the record shows an AlertDialog,
        // and its positive button goes on.
        shadowOf(ficha).receiveResult(pedido, Activity.RESULT_OK, shadowOf(exclusao).getResultIntent());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        espera(ficha::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ficha).getResultCode());
        lista.pause().resume();
        // Exactly one row fewer than before the sale.
        espera(() -> placas(lista.get()).size() == antes - 1);
        assertFalse(placas(lista.get()).contains("ARG-4C56"));
    }

    /** The record of the vehicle of that plate, opened from the list. */
    public static ActivityController<actFichaSeguimento> abreFicha(ActivityController<actVeiculo> lista, String placa) {
        // The row is found at the plate's index in placas, which also lays the list out; a plate
        // not listed gives -1, and getChildAt then returns null.
        RecyclerView veiculos = lista.get().findViewById(R.id.listaVeiculos);
        veiculos.getChildAt(placas(lista.get()).indexOf(placa)).findViewById(R.id.parent).performClick();
        Intent it = shadowOf(lista.get()).getNextStartedActivityForResult().intent;
        // Returns the controller, so that callers can still drive the record's lifecycle.
        return Robolectric.buildActivity(actFichaSeguimento.class, it).setup();
    }

    /** The record's check-ins page, opened and laid out once its list is built (when the check-ins come back). */
    public static RecyclerView checklists(actFichaSeguimento ficha) throws Exception {
        // page3 opens the check-ins tab, whose list gets an adapter when the check-ins arrive.
        ficha.findViewById(R.id.page3).performClick();
        espera(() -> ficha.findViewById(R.id.lista) != null && ((RecyclerView) ficha.findViewById(R.id.lista)).getAdapter() != null);
        RecyclerView checklists = ficha.findViewById(R.id.lista);
        // A fixed size binds the rows, so callers can read them by index.
        checklists.measure(1000, 2000);
        checklists.layout(0, 0, 1000, 2000);
        return checklists;
    }

    /** Answers yes to the question the screen asks. */
    public static void confirma(String pergunta) throws Exception {
        // Only the latest popup counts, and only while it is showing with exactly this question,
        // so an earlier popup that asks something else does not satisfy it.
        espera(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && pergunta.equals(((TextView) popup.getContentView()
                    .findViewById(R.id.layTelaPergunta02Mensagem)).getText().toString());
        });
        // Taps the confirm button of that same popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnConfirmar).performClick();
    }

    public static String situacao(ListView plano, int linha) {
        return texto(plano, linha, R.id.lblStatus);
    }

    private static String texto(ListView lista, int linha, int id) {
        // The row is built fresh through the adapter with no recycled view, so any row can be read
        // without a layout pass.
        return ((TextView) lista.getAdapter().getView(linha, null, lista).findViewById(id)).getText().toString();
    }

    /** "Meus veículos" of the logged-in user, as the home opens it. */
    public static ActivityController<actVeiculo> abreLista(Aplicacao app) throws Exception {
        // The extras the list reads, all taken from the logged-in Aplicacao; the module is passed
        // as its enum ordinal.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), actVeiculo.class);
        it.putExtra("ID_EMPRESA_GRUPO", app.Configuracoes.IdEmpresaGrupo);
        it.putExtra("ID_CLIENTE_DMS", app.Configuracoes.IdClienteDMS);
        it.putExtra("ID_CLIENTE", app.Configuracoes.IdClienteUsuario);
        it.putExtra("TIPO_MODULO", app.Modulo.ordinal());
        ActivityController<actVeiculo> tela = Robolectric.buildActivity(actVeiculo.class, it).setup();
        RecyclerView lista = tela.get().findViewById(R.id.listaVeiculos);
        // The list is returned only once its adapter is set.
        espera(() -> lista.getAdapter() != null);
        return tela;
    }

    private static List<String> placas(Activity tela) {
        RecyclerView lista = tela.findViewById(R.id.listaVeiculos);
        // The list is laid out tall so that its rows become children that can be read.
        lista.measure(1000, 5000);
        lista.layout(0, 0, 1000, 5000);
        // Plates are kept in row order, and abreFicha uses that order as the row index.
        List<String> placas = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++)
            placas.add(((TextView) lista.getChildAt(i).findViewById(R.id.lblPlaca)).getText().toString());
        return placas;
    }
}
