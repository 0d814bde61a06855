/*
 * Checks that the mail screen lists the client's two messages and shows a subject on the first
 * row. The client is signed in to the dealership module against the test server first.
 */
package movi.componentes.correio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import componentes.R;
import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.componentes.ServidorTest;

@RunWith(RobolectricTestRunner.class)
public class CorreioTest {

    @Test
    public void caixaDeMensagensListaAsMensagensDoCliente() throws Exception {
        ServidorTest.iniciaServidor();
        // Sets up the Firebase provider the way the platform would at start-up, before any code
        // that needs Firebase runs.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Aplicacao app = new Aplicacao(RuntimeEnvironment.getApplication(), Geral.TModuloApp.Concessionaria);
        // The password goes through CriptografaSenha before EfetuaLogin, and getMensagemErro
        // supplies the assertion's message if the login fails.
        assertTrue(app.getMensagemErro(), app.EfetuaLogin("ana@cliente.example", app.ut.CriptografaSenha("senha123"), ""));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), actCorreio.class);
        intent.putExtra("TIPO_MODULO", Geral.TModuloApp.Concessionaria.ordinal());
        actCorreio tela = Robolectric.buildActivity(actCorreio.class, intent).setup().get();
        RecyclerView lista = tela.findViewById(R.id.lstMensagens);
        // The list is filled by a background thread that posts back to the main looper.
        for (int i = 0; i < 100 && lista.getAdapter().getItemCount() == 0; i++) {
            // Each round sleeps 50 ms and then runs what the background thread posted. There are
            // at most 100 rounds, about five seconds, before the count is asserted.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, lista.getAdapter().getItemCount());
        // Measuring and laying out the list makes it create its row views, so getChildAt(0) has a
        // row to read.
        lista.measure(1000, 2000);
        lista.layout(0, 0, 1000, 2000);
        TextView assunto = lista.getChildAt(0).findViewById(R.id.lblAssunto);
        assertFalse(assunto.getText().toString().isEmpty());
    }
}
