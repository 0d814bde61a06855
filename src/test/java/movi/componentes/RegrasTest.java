/*
 * Checks Utils helpers and the local data classes, each against fixed inputs: document and email
 * validation, Brazilian number and mask formatting, whole-year ages, instalment counts, the
 * request checksum, table filters, database upgrade and the thousands mask on an EditText. Each
 * test is independent.
 */
package movi.componentes;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;

import movi.componentes.bdconcessionaria.DBAutoScripts;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DataTableFilterParameter;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.mascaras.MascaraSepMilhar;

/** The rules the screens rest on: documents, money, dates, instalments, the request check, filters and masks. */
@RunWith(RobolectricTestRunner.class)
public class RegrasTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Utils ut = new Utils(ctx);

    @Test
    public void documentosEEmailSaoValidadosPeloDigito() {
        // CPF and CNPJ are checked by their check digits, so changing the last digit fails; a CPF
        // of one repeated digit is refused as well.
        assertTrue(ut.CPFValido("529.982.247-25"));
        assertFalse(ut.CPFValido("529.982.247-26"));
        assertFalse(ut.CPFValido("111.111.111-11"));
        assertTrue(ut.CNPJValido("11.222.333/0001-81"));
        assertFalse(ut.CNPJValido("11.222.333/0001-82"));
        assertTrue(ut.EmailValido("ana@cliente.example"));
        assertFalse(ut.EmailValido("ana@"));
    }

    @Test
    public void valoresEMascarasNoFormatoBrasileiro() {
        // The comma is the decimal separator and the dot groups thousands, so 1234.5 becomes
        // "1.234,50" and "1.234,5" parses back to 1234.5; text that is not a number gives 0.
        assertEquals("1.234,50", ut.FormatCurrency(1234.5));
        assertEquals("12.345", ut.FormatThousandSeparator(12345));
        assertEquals("12.345.678/0001-95", ut.Mascara("12345678000195", "##.###.###/####-##"));
        assertEquals("1133334444", ut.RemoveMascara("(11) 3333-4444"));
        assertEquals(1234.5, ut.StrToFloat("1.234,5"), 0);
        assertEquals(0, ut.StrToFloat("abc"), 0);
    }

    @Test
    public void anosEntreDatasContaSoAniversariosCompletos() {
        GregorianCalendar nascimento = new GregorianCalendar(2000, 5, 15);
        // Only full years count: one day before the 26th birthday gives 25, on the day 26, and
        // reversed dates give -26.
        assertEquals(25, ut.AnosEntreDatas(nascimento.getTime(), new GregorianCalendar(2026, 5, 14).getTime()));
        assertEquals(26, ut.AnosEntreDatas(nascimento.getTime(), new GregorianCalendar(2026, 5, 15).getTime()));
        assertEquals(-26, ut.AnosEntreDatas(new GregorianCalendar(2026, 5, 15).getTime(), nascimento.getTime()));
        assertEquals(1, ut.DayOfWeek(new GregorianCalendar(2026, 11, 13).getTime()));
    }

    @Test
    public void parcelasNuncaFicamAbaixoDoMinimo() {
        // The count is capped so no instalment falls below the minimum: 1000 / 150 is about 6.67,
        // so 6 instalments of 1000 / 6; 50 is below 150, so 1.
        Geral.TParcela parcela = ut.BuscaDadosParcela(10, 1000, 150, 0);
        assertEquals(6, parcela.Quantidade);
        assertEquals(1000 / 6.0, parcela.ValorParcela, 0.001);
        assertEquals(1, ut.BuscaDadosParcela(3, 50, 150, 0).Quantidade);
    }

    @Test
    public void verificadorEOHashDoPedidoEVemPorUltimo() throws Exception {
        String pedido = "{\"SessionId\":\"abc\",\"IdUsuario\":7}";
        // A Verificador field, the CriptografaSenha hash of the request as sent, is appended as
        // the last field; for "{}" no comma is added before it.
        String assinado = ut.AdicionaVerificadorRequest(pedido);
        assertEquals(ut.CriptografaSenha(pedido), new JSONObject(assinado).getString("Verificador"));
        assertTrue(assinado.startsWith("{\"SessionId\":\"abc\",\"IdUsuario\":7,\"Verificador\":"));
        assertEquals(ut.CriptografaSenha("{}"), new JSONObject(ut.AdicionaVerificadorRequest("{}")).getString("Verificador"));
    }

    @Test
    public void filtroDaTabelaIgnoraAcentosECombinaCondicoes() {
        Geral.TGrupoCampos grupo = ut.FromJson("{\"Colunas\":[{\"Nome\":\"NOME\",\"Tipo\":\"System.String\",\"ValorPadrao\":\"\"},"
                + "{\"Nome\":\"ANO\",\"Tipo\":\"System.Int32\",\"ValorPadrao\":\"\"}]}", Geral.TGrupoCampos.class);
        ERPDataTable tabela = new ERPDataTable(ctx, Geral.TModuloApp.Concessionaria);
        ut.AlimentaDataTable(tabela, grupo, "[[\"José Álvares\",2019],[\"JOSEFA\",2023],[\"Maria\",2024]]");

        // STRING_LIKE ignores case and accents, so "jose" matches both José and JOSEFA; adding the
        // ANO filter keeps the first and requires both, leaving only JOSEFA.
        tabela.AddFilterParameter(new DataTableFilterParameter(DataTableFilterParameter.condicao.STRING_LIKE, "NOME", "jose"));
        tabela.ApplyFilter();
        assertEquals(2, tabela.FilteredRows.size());

        tabela.AddFilterParameter(new DataTableFilterParameter(DataTableFilterParameter.condicao.MAIOR, "ANO", 2020));
        tabela.ApplyFilter();
        assertEquals(1, tabela.FilteredRows.size());
        assertEquals("JOSEFA", tabela.FilteredRows.get(0).AsString("NOME"));
    }

    @Test
    public void bancoDeVersaoAnteriorGanhaSoAsColunasQueLheFaltam() {
        // One install upgraded to version 36 without QTD_MINIMA, one made at 36 with it; both open at the current version.
        for (String dominio : new String[]{"atualizado", "novo"}) {
            // The file name is the domain followed by "_Concessionaria.db", which
            // DataBase.getInstance opens for that domain and module.
            SQLiteDatabase antigo = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath(dominio + "_Concessionaria.db"), null);
            DBAutoScripts.CreateDataBase(antigo);
            if (dominio.equals("atualizado"))
                antigo.execSQL("alter table ITEM_ESTOQUE drop column QTD_MINIMA");
            // Setting version 36 makes DataBase upgrade on open; the select fails if QTD_MINIMA is
            // still missing, and the "novo" case checks the upgrade does not fail on a column
            // already there.
            antigo.setVersion(36);
            antigo.close();
            DataBase.getInstance(ctx, dominio, Geral.TModuloApp.Concessionaria).getWritableDatabase()
                    .rawQuery("select QTD_MINIMA from ITEM_ESTOQUE", null).close();
        }
    }

    @Test
    public void mascaraDeMilharAgrupaELimitaOsDigitos() {
        EditText km = new EditText(ctx);
        // With a limit of 6 digits, eight typed digits keep the first six, grouped as "123.456".
        km.addTextChangedListener(MascaraSepMilhar.create(6, km));
        km.setText("12345678");
        assertEquals("123.456", km.getText().toString());
    }
}
