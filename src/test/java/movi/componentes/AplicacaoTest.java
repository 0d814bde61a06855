/*
 * Checks Aplicacao's base plumbing without a server: the local database it creates, how a server
 * reply is decompressed, parsed and turned into typed tables, how bad replies leave an error
 * message, and that saved configuration is read back by a new instance. Each test builds its own
 * Aplicacao on the Robolectric application.
 */
package movi.componentes;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import movi.componentes.bdconcessionaria.DBAutoScripts;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.ERPDataTable;

@RunWith(RobolectricTestRunner.class)
public class AplicacaoTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void aplicacaoIniciaECriaOBancoDoCliente() {
        // Robolectric builds the application class declared in the manifest, so this check ties
        // the tests to inicializacao being that class.
        assertTrue(ctx instanceof inicializacao);
        Aplicacao app = new Aplicacao(ctx, Geral.TModuloApp.Concessionaria);
        SQLiteDatabase db = DataBase.getInstance(ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase();
        // The new database must be at DBAutoScripts.DBVersion and hold all four listed tables, so
        // the creation scripts ran in full.
        assertEquals(DBAutoScripts.DBVersion, db.getVersion());
        Cursor c = db.rawQuery("select count(*) from sqlite_master where type = 'table' and name in ('FAT_CLIENTE', 'CHAT_CAPA', 'GER_MENSAGEM', 'VEI_INTERESSE')", null);
        c.moveToFirst();
        assertEquals(4, c.getInt(0));
        c.close();
    }

    @Test
    public void respostaDeVariosGruposPreencheTabelasTipadas() {
        Aplicacao app = new Aplicacao(ctx, Geral.TModuloApp.Concessionaria);
        String json = "{\"Erro\":false,\"SessaoValida\":true,\"GrupoCampos\":["
                + "{\"Colunas\":[{\"Nome\":\"ID\",\"Tipo\":\"System.Int32\",\"ValorPadrao\":\"\"},{\"Nome\":\"NOME\",\"Tipo\":\"System.String\",\"ValorPadrao\":\"\"}]},"
                + "{\"Colunas\":[{\"Nome\":\"VALOR\",\"Tipo\":\"System.Decimal\",\"ValorPadrao\":\"\"},{\"Nome\":\"DATA\",\"Tipo\":\"System.DateTime\",\"ValorPadrao\":\"\"},"
                + "{\"Nome\":\"ATIVO\",\"Tipo\":\"System.Boolean\",\"ValorPadrao\":\"\"}]}],"
                + "\"ListaDados\":[\"[[7,\\\"ANA\\\"],[8,null]]\",\"[[12.5,\\\"2026-01-02T10:30:00\\\",true]]\"]}";
        // The reply is run through ComprimirString and DescomprimirString first, so the round trip
        // must give back the same JSON for parsing to work.
        String resposta = app.ut.DescomprimirString(app.ut.ComprimirString(json));
        Geral.TRetornoDados dados = app.ut.FromJson(resposta, Geral.TRetornoDados.class);
        assertEquals("", app.ut.getMensagemErro());

        ERPDataTable clientes = new ERPDataTable(ctx, app.Modulo), valores = new ERPDataTable(ctx, app.Modulo);
        // Each field group types the data string at the same index and fills the table at that
        // index; a null in a String column is read as "", and the ISO date is read with its hour
        // of 10.
        assertTrue(app.BuscaDadosFinaliza(dados.GrupoCampos, new ERPDataTable[]{clientes, valores}, dados.ListaDados));
        assertEquals(2, clientes.Count());
        assertEquals(Integer.valueOf(8), clientes.get(1).AsInteger("ID"));
        assertEquals("ANA", clientes.get(0).AsString("NOME"));
        assertEquals("", clientes.get(1).AsString("NOME"));
        assertEquals(12.5, valores.get(0).AsFloat("VALOR"), 0);
        Calendar data = Calendar.getInstance();
        data.setTime(valores.get(0).AsDateTime("DATA"));
        assertEquals(2026, data.get(Calendar.YEAR));
        assertEquals(10, data.get(Calendar.HOUR_OF_DAY));
        assertTrue(valores.get(0).AsBoolean("ATIVO"));
    }

    @Test
    public void respostaMalformadaDeixaOErro() {
        Aplicacao app = new Aplicacao(ctx, Geral.TModuloApp.Concessionaria);
        // Text that is not gzip leaves an error message instead of throwing, and truncated JSON
        // makes FromJson return null with a message.
        app.ut.DescomprimirString("isto não é gzip");
        assertNotEquals("", app.ut.getMensagemErro());
        assertNull(app.ut.FromJson("{\"Erro\":", Geral.TResposta.class));
        assertNotEquals("", app.ut.getMensagemErro());

        Geral.TGrupoCampos grupo = app.ut.FromJson("{\"Colunas\":[{\"Nome\":\"ID\",\"Tipo\":\"System.Int32\",\"ValorPadrao\":\"\"}]}", Geral.TGrupoCampos.class);
        ERPDataTable tabela = new ERPDataTable(ctx, app.Modulo);
        // The data string "[[1]" is unclosed, so filling the table fails and the message starts
        // with the table-filling error text.
        assertFalse(app.BuscaDadosFinaliza(new Geral.TGrupoCampos[]{grupo}, new ERPDataTable[]{tabela}, new String[]{"[[1]"}));
        assertTrue(app.getMensagemErro().startsWith("Erro ao alimentar campos da tabela."));
    }

    @Test
    public void configuracaoGravadaSobreviveANovaAplicacao() {
        Aplicacao app = new Aplicacao(ctx, Geral.TModuloApp.Concessionaria);
        app.Configuracoes.Login = "ana@cliente.example";
        app.Configuracoes.IdEmpresaPreferencia = 2;
        // GRAVAR saves the settings; the new Aplicacao reads them in its constructor, with no load
        // call.
        app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.GRAVAR);

        Aplicacao outra = new Aplicacao(ctx, Geral.TModuloApp.Concessionaria);
        assertEquals("ana@cliente.example", outra.Configuracoes.Login);
        assertEquals(2, outra.Configuracoes.IdEmpresaPreferencia);
    }
}
