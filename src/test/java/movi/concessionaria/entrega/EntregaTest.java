/*
 * Checks the delivery tracking screens for a logged-in client: the list opened from the home, the
 * detail with its milestones, and the rating asked for a delivered vehicle that has none.
 * Activities are built from intents taken from their callers' shadows, and asynchronous loads are
 * awaited on an adapter, a child count or the progress overlay. The second test follows the rating
 * round: the detail asks for a rating once, does not ask again on a later resume, and reloads to
 * show the stored rating after the rating screen's result is delivered to it.
 */
package movi.concessionaria.entrega;

import static movi.concessionaria.estoque.EstoqueTest.espera;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import concessionaria.R;
import movi.componentes.ServidorTest;
import movi.concessionaria.Inicio;
import movi.concessionaria.alertasepromocoes.actShowcase;
import movi.concessionaria.telas.actAvaliacaoCliente;

@RunWith(RobolectricTestRunner.class)
public class EntregaTest {

    @Test
    public void listaMostraAsDuasEntregasEODetalheSeusMarcos() throws Exception {
        ServidorTest.loga("ana@cliente.example");
        Activity home = Inicio.abre();
        home.findViewById(R.id.menuPanelEntrega).performClick();
        actAcompanhaEntrega tela = Robolectric.buildActivity(actAcompanhaEntrega.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The first time, the banner that tells of the screen.
        assertEquals(actShowcase.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());

        RecyclerView lista = tela.findViewById(R.id.layAcompanhaEntregarecycler);
        // The deliveries arrive asynchronously; the adapter is set only once they have.
        espera(() -> lista.getAdapter() != null);
        assertEquals(2, lista.getAdapter().getItemCount());
        // A layout pass binds both rows so they can be read by position.
        lista.measure(1000, 2000);
        lista.layout(0, 0, 1000, 2000);
        assertEquals("VOLKSWAGEN POLO 1.6", texto(lista.getChildAt(0), R.id.layAcompanhaEntregaItemdesModelo));
        assertEquals("03/03/2025", texto(lista.getChildAt(0), R.id.layAcompanhaEntregaItemDataVenda));
        assertEquals("VEÍCULO ENTREGUE", texto(lista.getChildAt(1), R.id.layAcompanhaEntregaItemsituacaoEntrega));

        lista.getChildAt(0).findViewById(R.id.layAcompanhaEntregaItemparent).performClick();
        actAcompanhaEntregaDetalhe detalhe = Robolectric.buildActivity(actAcompanhaEntregaDetalhe.class,
                shadowOf(tela).getNextStartedActivity()).setup().get();
        LinearLayout marcos = detalhe.findViewById(R.id.slItens);
        // Milestones are added as views once the detail loads, so the count is read after at least
        // one appears.
        espera(() -> marcos.getChildCount() > 0);
        // Proposal, invoice, financing and documents, the latest first.
        assertEquals(4, marcos.getChildCount());
        ViewGroup documento = (ViewGroup) marcos.getChildAt(0);
        // Each milestone's first child is a row whose second child holds the date and the
        // milestone name.
        assertEquals("10/03/2025 - Documentação Ok", ((TextView) ((ViewGroup) documento.getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals(2, documento.getChildCount()); // with the picture of its file
        // Looked up from the window's decor view because the label is not inside the milestone
        // list.
        assertEquals("Seu documento acaba de ser emitido.", texto(detalhe.getWindow().getDecorView(), R.id.lblSituacaoEntrega2));
    }

    @Test
    public void entregueSemAvaliacaoPedeANotaEOServidorAGuarda() throws Exception {
        ServidorTest.loga("ana@cliente.example");
        // The id is sent as a double, as the detail reads it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), actAcompanhaEntregaDetalhe.class)
                .putExtra("ID_AGENDAMENTO", 2.0);
        ActivityController<actAcompanhaEntregaDetalhe> tela = Robolectric.buildActivity(actAcompanhaEntregaDetalhe.class, intent).setup();
        actAcompanhaEntregaDetalhe detalhe = tela.get();
        // The rating request is started only after the detail has loaded a delivered vehicle
        // without a rating, so the test waits for it.
        espera(() -> shadowOf(detalhe).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pedido = shadowOf(detalhe).getNextStartedActivityForResult();
        assertEquals("E", pedido.intent.getStringExtra("TIPO"));

        // Backing out of it: the detail reloads on its return and shows, without asking again.
        tela.pause().resume();
        espera(() -> detalhe.findViewById(R.id.layProgressOverlay).getVisibility() == View.GONE);
        assertNull(shadowOf(detalhe).peekNextStartedActivityForResult());

        actAvaliacaoCliente avaliacao = Robolectric.buildActivity(actAvaliacaoCliente.class, pedido.intent).setup().get();
        ((RatingBar) avaliacao.findViewById(R.id.rating)).setRating(5);
        avaliacao.findViewById(R.id.btnConfirmar).performClick();
        espera(avaliacao::isFinishing);
        // Hands the rating screen's result back to the detail under the same intent, which makes
        // the detail reload.
        shadowOf(detalhe).receiveResult(pedido.intent, shadowOf(avaliacao).getResultCode(), shadowOf(avaliacao).getResultIntent());

        // The detail reloads and shows the rating the stand-in now holds.
        View avaliada = detalhe.findViewById(R.id.slAvaliacao);
        espera(() -> avaliada.getVisibility() == View.VISIBLE);
        // A delta of 0 requires exactly the five stars the rating screen sent.
        assertEquals(5, ((RatingBar) detalhe.findViewById(R.id.rating)).getRating(), 0);
    }

    /**
     * Reads the text of the TextView with that id under the given view; an id that is missing or
     * not a TextView makes the test fail with an exception.
     */
    private static String texto(View pai, int id) {
        return ((TextView) pai.findViewById(id)).getText().toString();
    }
}
