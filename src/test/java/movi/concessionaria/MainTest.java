package movi.concessionaria;

import static movi.concessionaria.estoque.EstoqueTest.espera;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import concessionaria.R;
import movi.componentes.ServidorTest;
import movi.concessionaria.telas.actSobre;

/** The home (actMain + MainView) as the start opens it for a logged-in client with a preferred store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {

    /** The home once the promotions have loaded (Ofertas and Consórcio are seeded). */
    public static actMain inicio() throws Exception {
        // The cast assumes the start ends on the home.
        actMain tela = (actMain) Inicio.abre();
        // The Consórcio panel shows only after the promotions have loaded.
        espera(() -> tela.findViewById(R.id.menuPanelConsorcio).getVisibility() == View.VISIBLE);
        return tela;
    }

    /** The content of the latest popup shown that holds a view of that id (a TextView reading texto, if given). */
    public static View popup(int id, String texto) {
        // mViews is WindowManagerGlobal's list of the root views of every window added. Scanning
        // it from the end finds the newest window first.
        List<View> janelas = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int i = janelas.size() - 1; i >= 0; i--) {
            View vista = janelas.get(i).findViewById(id);
            // Popup windows are recognised by their root's PopupDecorView class. When `texto` is
            // given, the view must be a TextView.
            if (janelas.get(i).getClass().getName().endsWith("PopupDecorView") && vista != null
                    && (texto == null || texto.equals(((TextView) vista).getText().toString())))
                return janelas.get(i);
        }
        // Returns null when no popup holds that view (and that text).
        return null;
    }

    private static void visibilidade(View tela, int visibilidade, int... paineis) {
        // The panel's resource name is the assertion message, so a failure names the panel.
        for (int painel : paineis)
            assertEquals(tela.getResources().getResourceEntryName(painel), visibilidade, tela.findViewById(painel).getVisibility());
    }

    @Test
    public void inicioMostraOClienteEOsPaineisDasPromocoesEDoLogin() throws Exception {
        ServidorTest.loga("ana@cliente.example");
        actMain tela = inicio();
        assertEquals("Olá, Ana", ((TextView) tela.findViewById(R.id.layMainlblNome)).getText().toString());
        View menu = tela.findViewById(R.id.gridContent);
        // Promotions seeded for Ofertas, Consórcio and Seguros; PCD only at the other store; the group's flags and
        // addresses show used cars, deliveries, open service orders, the parts store and the radio.
        visibilidade(menu, View.VISIBLE, R.id.menuPanelOfertas, R.id.slSeguro, R.id.slMarcaVw, R.id.slSeminovos,
                R.id.menuPanelEntrega, R.id.menuPanelOsAndamento, R.id.menuPanelPecas, R.id.slRadio);
        // PCD is only at the other store, and the group's flags hide these panels.
        visibilidade(menu, View.GONE, R.id.menuPanelVendaDireta, R.id.menuPanelPCD, R.id.menuPanelParceiros,
                R.id.slAcessorios, R.id.slMarcaGm);
        // The delivery badge: ana's one delivery not yet delivered.
        assertEquals("1", ((TextView) tela.findViewById(R.id.layMenulblQtdEntrega)).getText().toString());
    }

    @Test
    public void avisoDeAtualizacaoAbreALojaEVoltaSoNoDiaSeguinte() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        ServidorTest.loga("ana@cliente.example");
        inicio();
        espera(() -> popup(R.id.slTopo, null) != null);
        // The update notice's action opens the app's page in the store through a market: URI built
        // from the package name.
        popup(R.id.slTopo, null).findViewById(R.id.btnAcao).performClick();
        Intent loja = shadowOf(ctx).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, loja.getAction());
        assertEquals("market://details?id=" + ctx.getPackageName(), loja.getDataString());
        // The notice closes once its action is tapped.
        assertNull(popup(R.id.slTopo, null));

        // Started again the same day: the panel, not the notice.
        actMain outra = inicio();
        // On the same day, the update panel shows in the home instead of the notice.
        espera(() -> outra.findViewById(R.id.menuPanelAtualizacao).getVisibility() == View.VISIBLE);
        espera(() -> popup(R.id.slTopo, null) != null);
        assertNull(popup(R.id.slTopo, null));
    }

    @Test
    public void semAvisoQuandoALojaTemAVersaoDoApp() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        // With the installed version set to 1.251, neither the notice nor the update panel shows.
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).versionName = "1.251";
        ServidorTest.loga("ana@cliente.example");
        actMain tela = inicio();
        espera(() -> popup(R.id.slTopo, null) != null);
        assertNull(popup(R.id.slTopo, null));
        assertEquals(View.GONE, tela.findViewById(R.id.menuPanelAtualizacao).getVisibility());
    }

    @Test
    public void sobreMostraAVersaoEAbreALoja() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        ServidorTest.loga("ana@cliente.example");
        inicio().findViewById(R.id.menuPanelSobre).performClick();
        actSobre sobre = Robolectric.buildActivity(actSobre.class, shadowOf(ctx).getNextStartedActivity()).setup().get();
        // By default, the app's version name reads 1.250 here.
        assertEquals("Versão 1.250", ((TextView) sobre.findViewById(R.id.laySobreVersao)).getText().toString());
        sobre.findViewById(R.id.laySobreLnAvaliar).performClick();
        assertEquals("market://details?id=" + ctx.getPackageName(), shadowOf(ctx).getNextStartedActivity().getDataString());
    }
}
