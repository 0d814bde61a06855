/*
 * Starts four library screens from intents built as the admin app builds them, and checks what
 * each shows and hands back. Choices come back as broadcasts whose action is the app signature
 * followed by the BROADCAST_NAME extra, read from Robolectric's record of sent broadcasts. The two
 * screens that can be closed are closed by broadcasts with the same prefix. Before each test the
 * server is running and the app is marked active. Only the tests that run a command sign the admin
 * in first.
 */
package movi.componentes.objetos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import static movi.concessionaria.estoque.EstoqueTest.espera;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import componentes.R;
import movi.componentes.AdminTest;
import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.componentes.ServidorTest;
import movi.componentes.bdutils.RowValues;
import movi.componentes.inicializacao;

/** The library's screens that only the dealership's admin app starts, started as it starts them. */
@RunWith(RobolectricTestRunner.class)
public class ObjetosTest {

    /**
     * The application under Robolectric, which the tests cast to inicializacao to set its shared
     * state.
     */
    private final Application ctx = RuntimeEnvironment.getApplication();

    @Before
    public void iniciaServidor() {
        ServidorTest.iniciaServidor();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // The admin app marks itself active before it opens a child screen.
        ((inicializacao) ctx).setAppAtivo(true);
    }

    @Test
    public void gradeDoComandoNoDmsDevolveALinhaTocada() throws Exception {
        AdminTest.logaAdmin(ctx);
        Geral.TColunaGrid coluna = new Geral.TColunaGrid();
        coluna.FieldName = "NOME";
        coluna.Caption = "Vendedor";
        coluna.Largura = 200;
        ArrayList<Geral.TColunaGrid> colunas = new ArrayList<>();
        colunas.add(coluna);
        ((inicializacao) ctx).setColunasGrid(colunas);
        // The columns go to the application rather than the intent, so they are set before the
        // screen is started.
        Intent intent = new Intent(ctx, cxGridForm.class);
        intent.putExtra("TIPO_MODULO", Geral.TModuloApp.Geral.ordinal());
        intent.putExtra("LOCAL_SERVICOS", Geral.TTipoLocalServicos.LOCAL_DMS.ordinal());
        intent.putExtra("TITULO", "Vendedores");
        // The command selects vendors 10 and 11 ordered by VENDEDOR, so the grid has two rows and
        // the second holds vendor 11.
        intent.putExtra("COMANDO", "select VENDEDOR, NOME from FAT_VENDEDOR where VENDEDOR in (10, 11) order by VENDEDOR");
        intent.putExtra("ROW_SELECT", true);
        intent.putExtra("BROADCAST_NAME", "VENDEDOR_SELECIONADO");
        cxGridForm tela = Robolectric.buildActivity(cxGridForm.class, intent).setup().get();

        // The grid, with its counter, is built when the command's rows come back.
        espera(() -> tela.findViewById(R.id.layNavigatoredtContador) != null);
        TextView contador = tela.findViewById(R.id.layNavigatoredtContador);
        // The counter reads the number of rows the command returned, here 2.
        assertEquals("Quantidade: 2", contador.getText().toString());
        RecyclerView grade = procura(tela.findViewById(R.id.gridContent), RecyclerView.class).get(0);
        grade.measure(1000, 2000);
        grade.layout(0, 0, 1000, 2000);
        // Child 1 is the second row, vendor 11 by the command's order. Its first TextView in tree
        // order is the NOME cell.
        TextView celula = procura(grade.getChildAt(1), TextView.class).get(0);
        assertEquals("BRUNO CONSULTOR", celula.getText().toString());
        ((View) celula.getParent().getParent()).performClick();
        // The click goes to the cell's grandparent, the whole row's view, and sends the selection
        // as a broadcast. The last one recorded is that selection.
        List<Intent> enviados = shadowOf(ctx).getBroadcastIntents();
        Intent escolha = enviados.get(enviados.size() - 1);
        assertEquals(Aplicacao.getAppSignature(ctx) + "VENDEDOR_SELECIONADO", escolha.getAction());
        // The row comes back as the VALUES extra, a serialized RowValues, whose VENDEDOR must be
        // that of the row tapped.
        RowValues linha = (RowValues) escolha.getSerializableExtra("VALUES");
        assertEquals(11, (int) linha.AsInteger("VENDEDOR"));
    }

    @Test
    public void gradeModelo1MostraAsLinhasDoComando() throws Exception {
        AdminTest.logaAdmin(ctx);
        Intent intent = new Intent(ctx, actGradeModelo1.class);
        intent.putExtra("TITULO", "Chats do cliente");
        // The command aliases its columns to TEXTO_1, TEXTO_2 and DTA, which the screen places in
        // its row's text fields. Client 91's chats give two rows.
        intent.putExtra("COMANDO", "select ASSUNTO TEXTO_1, 'JOÃO LEAD' TEXTO_2, DTA_INICIO DTA from CHAT_CAPA where ID_CLIENTE = 91 order by DTA_INICIO");
        actGradeModelo1 tela = Robolectric.buildActivity(actGradeModelo1.class, intent).setup().get();
        ListView lista = tela.findViewById(R.id.layGradeModelo1lista);
        espera(() -> lista.getAdapter() != null);
        // The title shown is the TITULO extra with the row count in parentheses.
        assertEquals("Chats do cliente (2)", ((TextView) tela.findViewById(R.id.layPanelTopotxtTitulo)).getText().toString());
        // The adapter builds the first row directly, so no layout pass is needed to read it.
        View linha = lista.getAdapter().getView(0, null, lista);
        assertEquals("REVISÃO DOS 20 MIL", ((TextView) linha.findViewById(R.id.layGradeModelo1Itemtxt1)).getText().toString());
        // The DTA column comes out as a date and time with seconds in the third text field.
        assertEquals("10/02/2024 08:00:00", ((TextView) linha.findViewById(R.id.layGradeModelo1Itemtxt3)).getText().toString());
    }

    @Test
    public void selRegistroDevolveOItemEscolhido() {
        Intent intent = new Intent(ctx, actSelRegistro.class);
        intent.putExtra("TITULO", "Forma de contato");
        // The ROWS array is the whole list, so this test needs no command and signs no one in.
        intent.putExtra("ROWS", new String[]{"TELEFONE", "WHATSAPP", "E-MAIL"});
        intent.putExtra("BROADCAST_NAME", "CONTATO_ESCOLHIDO");
        actSelRegistro tela = Robolectric.buildActivity(actSelRegistro.class, intent).setup().get();
        RecyclerView lista = tela.findViewById(R.id.listaSelRegistro);
        lista.measure(1000, 2000);
        lista.layout(0, 0, 1000, 2000);
        assertEquals(3, lista.getAdapter().getItemCount());
        // Tapping the second row's parent view sends its zero-based position, 1.
        lista.getChildAt(1).findViewById(R.id.laySelRegistroParent).performClick();
        List<Intent> enviados = shadowOf(ctx).getBroadcastIntents();
        Intent escolha = enviados.get(enviados.size() - 1);
        assertEquals(Aplicacao.getAppSignature(ctx) + "CONTATO_ESCOLHIDO", escolha.getAction());
        assertEquals(1, escolha.getIntExtra("position", -1));
        // The admin app closes it once it has the choice.
        ctx.sendBroadcast(new Intent(Aplicacao.getAppSignature(ctx) + "SelRegistroFinish"));
        // Idling the main looper delivers the finish broadcast to the screen before isFinishing is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(tela.isFinishing());
    }

    @Test
    public void progressoSoFechaPeloAvisoDoApp() {
        actProgress tela = Robolectric.buildActivity(actProgress.class).setup().get();
        // Back is ignored here: only the actProgressFinish broadcast closes this screen.
        tela.onBackPressed();
        assertFalse(tela.isFinishing());
        ctx.sendBroadcast(new Intent(Aplicacao.getAppSignature(ctx) + "actProgressFinish"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(tela.isFinishing());
    }

    /**
     * Collects every view of the given type under raiz, raiz included, depth-first with each
     * parent before its children, so get(0) is the first match in that order. A non-matching leaf
     * yields an empty list.
     */
    private static <T extends View> List<T> procura(View raiz, Class<T> tipo) {
        List<T> achados = new ArrayList<>();
        if (tipo.isInstance(raiz))
            achados.add(tipo.cast(raiz));
        if (raiz instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++)
                achados.addAll(procura(((ViewGroup) raiz).getChildAt(i), tipo));
        return achados;
    }
}
