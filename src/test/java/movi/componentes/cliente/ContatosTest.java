/*
 * Opens the contacts screen in the general module after an admin login and checks what it lists.
 * At first the screen shows only the logged-in seller's contacts in the default store, one row.
 * Turning the MEUS_CONTATOS option off and refreshing widens the list to two, and typing in the
 * search field narrows it to one again. The title's count is the test's measure of the list, and
 * each change is awaited with espera.
 */
package movi.componentes.cliente;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import componentes.R;
import movi.componentes.AdminTest;
import movi.componentes.Geral;
import movi.componentes.ServidorTest;

import static movi.concessionaria.estoque.EstoqueTest.espera;

@RunWith(RobolectricTestRunner.class)
public class ContatosTest {

    @Test
    public void contatosDoVendedorNaLojaPadraoEDepoisDeTodos() throws Exception {
        // Same start as the other admin tests: server, Firebase, then the admin login.
        ServidorTest.iniciaServidor();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        AdminTest.logaAdmin(RuntimeEnvironment.getApplication());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), actContatos.class);
        intent.putExtra("TIPO_MODULO", Geral.TModuloApp.Geral.ordinal());
        // TIPO_MODULO is the only extra; setup runs create, start and resume.
        actContatos tela = Robolectric.buildActivity(actContatos.class, intent).setup().get();
        RecyclerView lista = tela.findViewById(R.id.listView);
        TextView titulo = tela.findViewById(R.id.layPanelTopotxtTitulo);
        // At first the default store and only the seller's own contacts.
        espera(() -> lista.getAdapter() != null);
        assertEquals("Contatos (1)", titulo.getText().toString());
        // Measuring and laying out creates the row views to read; without it the list has no
        // children.
        lista.measure(1000, 2000);
        lista.layout(0, 0, 1000, 2000);
        assertEquals("JOÃO LEAD", ((TextView) lista.getChildAt(0).findViewById(R.id.lblNomeCliente)).getText().toString());
        assertEquals("901", ((TextView) lista.getChildAt(0).findViewById(R.id.lblNroContato)).getText().toString());

        // The seller may see everybody's: the option off, the list holds the store's other contact too.
        tela.findViewById(R.id.btnSettings).performClick();
        // The option is looked up by tag in the whole window; the tap only changes the option, and
        // the refresh button then reloads the list with it.
        tela.getWindow().getDecorView().findViewWithTag("MEUS_CONTATOS").performClick();
        tela.findViewById(R.id.btnAtualizar).performClick();
        // Waits for the reload, which the title's count shows.
        espera(() -> titulo.getText().toString().equals("Contatos (2)"));
        assertEquals("Contatos (2)", titulo.getText().toString());
        // The search looks in the origin too.
        ((EditText) tela.findViewById(R.id.edtSearch)).setText("telefone");
        espera(() -> titulo.getText().toString().equals("Contatos (1)"));
        assertEquals("Contatos (1)", titulo.getText().toString());
    }
}
