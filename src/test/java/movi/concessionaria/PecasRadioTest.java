/*
 * Logs a client in through the shared server helper, opens the home screen and checks two home
 * panels against the configuration loaded at login. The parts panel must start the in-app browser
 * on the configured parts address. The radio panel must start playback and, after the home's timer
 * has run, show the stream's title. Each test clicks real views and reads the started intent, the
 * WebView's loaded URL and the player through Robolectric shadows.
 */
package movi.concessionaria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import movi.componentes.Aplicacao;
import movi.componentes.ServidorTest;
import movi.componentes.objetos.actNavegador;

/** The home's parts store and web radio, from the addresses Login hands out. */
@RunWith(RobolectricTestRunner.class)
public class PecasRadioTest {

    @Test
    public void pecasAbreALojaDoServidorNoNavegador() throws Exception {
        Aplicacao app = ServidorTest.loga("ana@cliente.example");
        Activity home = Inicio.abre();
        home.findViewById(concessionaria.R.id.menuPanelPecas).performClick();
        // The panel click only records the intent in the home's shadow; building the browser
        // activity from that intent is what makes it load a page.
        actNavegador navegador = Robolectric.buildActivity(actNavegador.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        // Read through the WebView's shadow, since Robolectric does not load the page itself and
        // only remembers the last URL asked for.
        String url = shadowOf((WebView) navegador.findViewById(componentes.R.id.webview)).getLastLoadedUrl();
        assertEquals(app.Configuracoes.URLPecas, url);
    }

    @Test
    public void radioTocaEAHomeMostraOTituloDoServidor() throws Exception {
        Aplicacao app = ServidorTest.loga("ana@cliente.example");
        // The stream as Android's media stack would find it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.Configuracoes.URLRadio), new ShadowMediaPlayer.MediaInfo(600000, 0));
        Activity home = Inicio.abre();
        home.findViewById(concessionaria.R.id.slRadio).performClick();
        // The home's one-second timer waits ten ticks for the stream's buffer, then asks for the title.
        TextView titulo = home.findViewById(concessionaria.R.id.lblNomeRadio);
        // At most 60 rounds, each moving the main looper's clock one second and then sleeping 50
        // ms so background work can post its result; the loop ends early once the title starts
        // with "ARTISTA".
        for (int i = 0; i < 60 && !titulo.getText().toString().startsWith("ARTISTA"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        assertTrue(Inicio.radio.isplaying());
        assertEquals("ARTISTA EXEMPLO - CANÇÃO DE DEMONSTRAÇÃO", titulo.getText().toString());
    }
}
