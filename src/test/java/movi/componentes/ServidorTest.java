/*
 * Starts a local HTTP server on port 8089 once per test run and drives Aplicacao's server calls
 * against it. The calls covered are registering a dealership customer and logging in, which fills
 * the local SQLite database, refusing a wrong password or an old app version, renewing an expired
 * session, and running SQL commands remotely into typed tables. Firebase is initialized through
 * its content provider before each test and in loga, and every Aplicacao here is built on the
 * Robolectric application. loga is public and static so other test classes can log a seeded user
 * in without extending this class.
 */
package movi.componentes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;
import standin.Servidor;

/** The server calls as the screens make them, against the stand-in web service on Constantes.URL_BASE. */
@RunWith(RobolectricTestRunner.class)
public class ServidorTest {

    /**
     * Robolectric's application, shared as the Context of every Aplicacao, database and table
     * these tests build.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void iniciaServidor() {
        try {
            // Public and static so loga and other classes' tests can call it directly; every call
            // after the first lands in the catch below.
            Servidor.iniciar(8089);
        } catch (Exception jaIniciado) {
            // another test class of this run started it
        }
    }

    /** Logs a seeded user (password senha123) in against the stand-in, as the login screen does. */
    public static Aplicacao loga(String email) {
        // Called here too because loga may run from a class whose own setup never started the
        // server.
        iniciaServidor();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Aplicacao app = new Aplicacao(RuntimeEnvironment.getApplication(), Geral.TModuloApp.Concessionaria);
        // The password is sent hashed by ut.CriptografaSenha and the third argument is left empty;
        // on failure the assertion shows the app's error message.
        assertTrue(app.getMensagemErro(), app.EfetuaLogin(email, app.ut.CriptografaSenha("senha123"), ""));
        return app;
    }

    @Before
    public void iniciaFirebase() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    private Aplicacao cadastraELoga(String email) {
        Aplicacao app = new Aplicacao(ctx, Geral.TModuloApp.Concessionaria);
        // Each test registers its own address, since registering an address already known is
        // refused, as the end of the first test checks.
        assertTrue(app.getMensagemErro(), app.IncluiUsuarioConcessionaria(app.configApp.DominioIdEmpresaGrupo, "CLIENTE TESTE",
                email, "segredo1", 1, "52998224725", new Date(), "11999990000"));
        // Logged in with empty email and password right after registering; the test expects this
        // to succeed on what the registration left in app.
        assertTrue(app.getMensagemErro(), app.EfetuaLogin("", "", ""));
        return app;
    }

    @Test
    public void novoClienteCadastraELogaEBaixaOsDadosGerais() {
        Aplicacao app = cadastraELoga("bia@teste.example");
        // Opens the local database of the login domain and module; its rows were downloaded during
        // the login, e.g. two stores in GER_EMPRESA and the one customer just registered in
        // FAT_CLIENTE.
        SQLiteDatabase db = DataBase.getInstance(ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase();
        DBLocalOperacoes local = new DBLocalOperacoes(db);
        assertEquals(2, local.BuscaDados(ctx, "select * from GER_EMPRESA").Count());
        ERPDataTable cliente = local.BuscaDados(ctx, "select * from FAT_CLIENTE");
        assertEquals(1, cliente.Count());
        assertEquals("CLIENTE TESTE", cliente.get(0).AsString("NOME"));

        Aplicacao repetido = new Aplicacao(ctx, Geral.TModuloApp.Concessionaria);
        // Same e-mail as above on a fresh Aplicacao: the call returns false and the reason comes
        // back through getMensagemErro.
        assertFalse(repetido.IncluiUsuarioConcessionaria(1, "OUTRO", "bia@teste.example", "x", 1, "", new Date(), ""));
        assertTrue(repetido.getMensagemErro().contains("já cadastrado"));
    }

    @Test
    public void senhaErradaERecusadaComAMensagemDoServidor() {
        Aplicacao app = new Aplicacao(ctx, Geral.TModuloApp.Concessionaria);
        // Wrong password of a seeded user: the login returns false and getMensagemErro holds the
        // server's text unchanged.
        assertFalse(app.EfetuaLogin("ana@cliente.example", app.ut.CriptografaSenha("errada"), ""));
        assertEquals("E-mail ou senha inválidos.", app.getMensagemErro());
    }

    @Test
    public void versaoDoAppAnteriorAMinimaERecusadaNoLogin() {
        // The phone holds an app older than the oldest version the group's login takes.
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).versionName = "1.199";
        // The version name was set through Robolectric's package manager shadow before this
        // Aplicacao exists and before the login runs; the login then fails with the update
        // message.
        Aplicacao app = new Aplicacao(ctx, Geral.TModuloApp.Concessionaria);
        assertFalse(app.EfetuaLogin("ana@cliente.example", app.ut.CriptografaSenha("senha123"), ""));
        assertEquals("Existe uma versão mais atualizada deste aplicativo.", app.getMensagemErro());
    }

    @Test
    public void sessaoVencidaERenovadaPeloNovoLogin() {
        Aplicacao app = cadastraELoga("caio@teste.example");
        // An invalid session id is written to the saved configuration with GRAVAR, so the next
        // server call starts with it.
        app.Configuracoes.SessionId = "sessao-vencida";
        app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.GRAVAR);

        ERPDataTable lojas = new ERPDataTable(ctx, app.Modulo);
        // BuscaDados must still succeed; the changed SessionId afterwards shows that a new login
        // replaced the stale one.
        assertTrue(app.getMensagemErro(), app.BuscaDados(new String[]{"select NOME from GER_EMPRESA"}, new ERPDataTable[]{lojas}, null, null));
        assertEquals(2, lojas.Count());
        assertNotEquals("sessao-vencida", app.Configuracoes.SessionId);
    }

    @Test
    public void consultaSqlDevolveUmGrupoTipadoPorComando() {
        Aplicacao app = cadastraELoga("duda@teste.example");
        ERPDataTable categorias = new ERPDataTable(ctx, app.Modulo), empresas = new ERPDataTable(ctx, app.Modulo);
        // Commands and tables are matched by position: the first command fills categorias, the
        // second empresas, and each column comes back typed, so ID and the count alias QTD read as
        // Integer.
        assertTrue(app.getMensagemErro(), app.BuscaDados(new String[]{"select ID, DES_CATEGORIA from FAT_CATEGORIA_CLIENTE order by ID",
                "select count(*) QTD from GER_EMPRESA"}, new ERPDataTable[]{categorias, empresas}, null, null));
        assertEquals(3, categorias.Count());
        assertEquals(Integer.valueOf(1), categorias.get(0).AsInteger("ID"));
        assertFalse(categorias.get(0).AsString("DES_CATEGORIA").isEmpty());
        assertEquals(Integer.valueOf(2), empresas.get(0).AsInteger("QTD"));

        // A command on an unknown table makes the whole call return false and leaves a non-empty
        // error message.
        assertFalse(app.BuscaDados(new String[]{"select * from TABELA_QUE_NAO_EXISTE"}, new ERPDataTable[]{new ERPDataTable(ctx, app.Modulo)}, null, null));
        assertNotEquals("", app.getMensagemErro());
    }
}
