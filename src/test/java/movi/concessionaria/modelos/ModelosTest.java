/*
 * Follows the models flow from the home screen's brand tile to actModelos. It checks the list, the
 * search filter and the popup page of one model. The page has a GIF picture, a paged gallery and
 * an action button. The class runs in Robolectric's native graphics mode, so views and images go
 * through real Android graphics code.
 */
package movi.concessionaria.modelos;

import static movi.concessionaria.MainTest.popup;
import static movi.concessionaria.estoque.EstoqueTest.espera;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import concessionaria.R;
import movi.componentes.objetos.ExtendedImageButton;
import movi.componentes.ServidorTest;
import movi.concessionaria.MainTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModelosTest {

    @Test
    public void modelosDaMarcaFiltradosPelaBuscaAbremAPaginaDoModelo() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        ServidorTest.loga("ana@cliente.example");
        // The click only records the start intent. The next line takes that intent from the shadow
        // application and builds actModelos from it.
        MainTest.inicio().findViewById(R.id.slMarcaVw).performClick();
        actModelos tela = Robolectric.buildActivity(actModelos.class, shadowOf(ctx).getNextStartedActivity()).setup().get();
        RecyclerView lista = tela.findViewById(R.id.recyclerListaModelos);
        espera(() -> lista.getAdapter() != null);
        assertEquals(2, lista.getAdapter().getItemCount());

        ((EditText) tela.findViewById(R.id.edtSearch)).setText("Cross");
        // The search filters at once, with no wait: with "Cross" the two models drop to one.
        assertEquals(1, lista.getAdapter().getItemCount());
        // The title shows the section name with the filtered count in brackets.
        assertEquals("Veículos Novos (1)", ((TextView) tela.findViewById(R.id.layPanelTopotxtTitulo)).getText().toString());
        ((EditText) tela.findViewById(R.id.edtSearch)).setText("");
        // After the search is cleared both models are back, and a layout pass creates their row
        // views.
        lista.measure(1000, 2000);
        lista.layout(0, 0, 1000, 2000);
        assertEquals("POLO TRACK 1.0", ((TextView) lista.getChildAt(0).findViewById(R.id.layModelosItemModelo)).getText().toString());
        // Tapping the first model's image opens its page as a popup rather than a new activity.
        lista.getChildAt(0).findViewById(R.id.layModelosItemImagem).performClick();

        // The model's page: its items and their pictures, one alone and two in pages; its button opens the link.
        espera(() -> popup(R.id.layPanelTopotxtTitulo, "POLO TRACK 1.0") != null);
        // popup from MainTest gives the page whose title view holds the model name; the line above
        // polls until it appears.
        View pagina = popup(R.id.layPanelTopotxtTitulo, "POLO TRACK 1.0");
        RecyclerView itens = pagina.findViewById(R.id.listaConteudo);
        espera(() -> itens.getAdapter() != null);
        // The page is laid out 4000 pixels tall so both content items get row views.
        pagina.measure(1000, 4000);
        pagina.layout(0, 0, 1000, 4000);
        assertEquals(2, itens.getAdapter().getItemCount());
        ImageView imagem = itens.getChildAt(0).findViewById(R.id.imagem);
        // The picture loads asynchronously, so the test waits for its drawable to become a
        // GifDrawable.
        espera(() -> imagem.getDrawable() instanceof GifDrawable);
        assertTrue(imagem.getDrawable() instanceof GifDrawable);
        // The second item holds a ViewPager2 whose adapter has the model's two pictures.
        assertEquals(2, ((ViewPager2) itens.getChildAt(1).findViewById(R.id.pager)).getAdapter().getItemCount());
        ExtendedImageButton botao = pagina.findViewById(R.id.btnAcao);
        assertEquals("Monte o seu", botao.getText());
        botao.performClick();
        // The button starts a view intent whose data is the model's link, read back from the
        // shadow application.
        assertEquals("https://www.loja.example/polo-track", shadowOf(ctx).getNextStartedActivity().getDataString());
    }
}
