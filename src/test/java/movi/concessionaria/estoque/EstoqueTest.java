package movi.concessionaria.estoque;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import concessionaria.R;
import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.componentes.ServidorTest;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;

@RunWith(RobolectricTestRunner.class)
public class EstoqueTest {

    @Test
    public void estoqueListaOsVeiculosDaLojaPreferidaEFiltraOsFavoritos() throws Exception {
        ServidorTest.iniciaServidor();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Aplicacao app = new Aplicacao(RuntimeEnvironment.getApplication(), Geral.TModuloApp.Concessionaria);
        assertTrue(app.getMensagemErro(), app.EfetuaLogin("ana@cliente.example", app.ut.CriptografaSenha("senha123"), ""));
        app.Configuracoes.IdEmpresaPreferencia = 2;
        app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.GRAVAR);

        actEstoque tela = Robolectric.buildActivity(actEstoque.class).setup().get();
        RecyclerView lista = tela.findViewById(R.id.recyclerListaEstoque);
        espera(() -> lista.getAdapter() != null);
        assertEquals(2, lista.getAdapter().getItemCount());
        lista.measure(1000, 2000);
        lista.layout(0, 0, 1000, 2000);
        assertEquals("VOLKSWAGEN GOL 1.0", ((TextView) lista.getChildAt(0).findViewById(R.id.lblModelo)).getText().toString());
        assertEquals("LOJA NORTE", ((TextView) lista.getChildAt(1).findViewById(R.id.lblLoja)).getText().toString());

        // The heart marks the vehicle at once; the stand-in's reply then replaces the local list with the one it holds.
        lista.getChildAt(1).findViewById(R.id.lblFavorito).performClick();
        DBLocalOperacoes local = new DBLocalOperacoes(DataBase.getInstance(tela, app.configApp.DominioLogin, app.Modulo)
                .getWritableDatabase());
        String sql = "select ID from VEI_INTERESSE where ID_ESTOQUE = 5";
        espera(() -> !local.ExecutaSQLString(sql).matches("0(\\.0)?"));
        assertTrue(local.ExecutaSQLString(sql), Double.parseDouble(local.ExecutaSQLString(sql)) >= 100);
        tela.findViewById(R.id.lblFavoritos).performClick();
        espera(() -> lista.getAdapter().getItemCount() == 1);
        assertEquals("1 veículo encontrado", ((TextView) tela.findViewById(R.id.lblQtdFiltrado)).getText().toString());
    }

    // The screen loads on background threads that post back to the main looper.
    public static void espera(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 100 && !condicao.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
