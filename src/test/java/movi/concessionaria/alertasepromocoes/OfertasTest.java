/*
 * Drives the offers popups: the one opened from the home's offers menu and the news popup the home
 * shows when it starts. The helper ofertas waits for the popup with a given title to show a given
 * list or pager, then lays it out so its rows exist as child views. The first test follows a
 * campaign with child offers into a paged popup, then a link offer into an ACTION_VIEW intent. The
 * second empties the local table of shown offers, checks that the news popup shows the new offer
 * once, then clears the saved time of the last news popup and starts the home again to show that
 * no news appear.
 */
package movi.concessionaria.alertasepromocoes;

import static movi.concessionaria.MainTest.popup;
import static movi.concessionaria.estoque.EstoqueTest.espera;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import concessionaria.R;
import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.objetos.ExtendedImageButton;
import movi.componentes.ServidorTest;
import movi.concessionaria.MainTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfertasTest {

    // The offers popup of that title once its offers are shown, as a list or as pages.
    private static View ofertas(String titulo, int lista) throws InterruptedException {
        // The popup is looked up twice because it may not exist yet, so the null check must come
        // first; the wait ends only when the given list or pager is VISIBLE.
        espera(() -> popup(R.id.lblTitulo, titulo) != null && popup(R.id.lblTitulo, titulo).findViewById(lista).getVisibility() == View.VISIBLE);
        View tela = popup(R.id.lblTitulo, titulo);
        // Nothing lays out these views on its own in the test, so a fixed 1000 by 2000 layout pass
        // makes the adapters bind their rows and getChildAt return them.
        tela.measure(1000, 2000);
        tela.layout(0, 0, 1000, 2000);
        return tela;
    }

    @Test
    public void ofertaComFilhasAbreAsFilhasEAComLinkAbreOLink() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        ServidorTest.loga("ana@cliente.example");
        MainTest.inicio().findViewById(R.id.menuPanelOfertas).performClick();
        // The campaign has children, so the category's offers show as a list: the campaign, then the link.
        RecyclerView lista = ofertas("Ofertas", R.id.listaOfertas).findViewById(R.id.listaOfertas);
        assertEquals(2, lista.getAdapter().getItemCount());
        ImageView campanha = lista.getChildAt(0).findViewById(R.id.imagem);
        // The image is loaded asynchronously by Glide; waiting for a GifDrawable keeps the
        // assertion from running before the load ends.
        espera(() -> campanha.getDrawable() instanceof GifDrawable);
        assertTrue(campanha.getDrawable() instanceof GifDrawable);
        campanha.performClick();

        // The campaign click opens another popup with the same "Ofertas" title, and this one shows
        // its children in a pager, so the helper waits for the pager instead of the list.
        ViewPager2 filhas = ofertas("Ofertas", R.id.pager).findViewById(R.id.pager);
        assertEquals(2, filhas.getAdapter().getItemCount());
        // A ViewPager2's first child is its internal RecyclerView, whose first child is the page
        // on screen.
        View pagina = ((RecyclerView) filhas.getChildAt(0)).getChildAt(0);
        assertEquals("Agendar Serviço", ((ExtendedImageButton) pagina.findViewById(R.id.btnAcao)).getText());

        // Moves the app's clock two seconds forward, so the link click comes two seconds after the
        // campaign click.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        lista.getChildAt(1).findViewById(R.id.imagem).performClick();
        // Read from the application's shadow, not an activity's, because the intent is started
        // from the application context.
        Intent link = shadowOf(ctx).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.loja.example/feirao", link.getDataString());
    }

    @Test
    public void novidadesMostraAOfertaNovaUmaVez() throws Exception {
        Aplicacao app = ServidorTest.loga("ana@cliente.example");
        // A phone that has shown no offer yet (the local database outlives a test in this JVM).
        new DBLocalOperacoes(DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase())
                .ExecutaComando("delete from GER_PROMOCOES_APP");
        MainTest.inicio();
        ViewPager2 novidades = ofertas("Novidades", R.id.pager).findViewById(R.id.pager);
        assertEquals(1, novidades.getAdapter().getItemCount());
        View pagina = ((RecyclerView) novidades.getChildAt(0)).getChildAt(0);
        assertEquals("FEIRÃO DE SEMINOVOS", ((ExtendedImageButton) pagina.findViewById(R.id.btnAcao)).getText());
        // Closes the news popup through its top area before the home is started again.
        popup(R.id.lblTitulo, "Novidades").findViewById(R.id.slTop).performClick();

        // Started again past the half hour between two news popups: the offer was seen, so no news.
        app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        app.Configuracoes.DataHoraUltimoPromocao = "";
        app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.GRAVAR);
        MainTest.inicio();
        // Waits for a news popup that should not appear, so that the null check runs only after
        // the start has had time to show one.
        espera(() -> popup(R.id.lblTitulo, "Novidades") != null);
        assertNull(popup(R.id.lblTitulo, "Novidades"));
    }
}
