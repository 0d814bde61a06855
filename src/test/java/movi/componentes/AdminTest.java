/*
 * Drives the library's admin module through whole workflows: each test signs a seller in with
 * logaAdmin, calls one group of Aplicacao operations, and checks the result objects, the error
 * text left in getMensagemErro, and the rows those calls leave in the local SQLite database or
 * return from the server. Each test must start ServidorTest.iniciaServidor before any Aplicacao
 * call, and must sign in before any operation that needs a session. Most failing calls are checked
 * twice: the boolean or Erro flag, then the exact message, so a change to either breaks the test.
 */
package movi.componentes;

import static org.junit.Assert.*;

import android.content.Context;

import com.google.firebase.provider.FirebaseInitProvider;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;

/** The admin module (TModuloApp.Geral) of the library, as the dealership's admin app calls it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void iniciaServidor() {
        // Starting the server before every test gives each one the same fixed data, so counts such
        // as two stores or three contacts do not depend on test order.
        ServidorTest.iniciaServidor();
        // Registering Firebase's init provider by hand is what initialises Firebase under
        // Robolectric, where content providers are not started on their own.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    /** The seller signed in to the admin module, as the admin app does it. */
    public static Aplicacao logaAdmin(Context ctx) {
        // The server and Firebase are set up here as well so that logaAdmin can be called without
        // this class's @Before.
        ServidorTest.iniciaServidor();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // The module is chosen at construction; Geral is the admin module the login is checked
        // against.
        Aplicacao app = new Aplicacao(ctx, Geral.TModuloApp.Geral);
        // EfetuaLogin takes the password already hashed by CriptografaSenha, not the plain text;
        // passing the plain text would fail the login.
        assertTrue(app.getMensagemErro(), app.EfetuaLogin("consultor@loja.example", app.ut.CriptografaSenha("senha123"), ""));
        return app;
    }

    private DBLocalOperacoes local(Aplicacao app) {
        // Opens the same local database the login filled, chosen by the login domain and module,
        // so the test can read what the sync wrote.
        return new DBLocalOperacoes(DataBase.getInstance(ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase());
    }

    @Test
    public void moduloAdminLogaEPreencheSuasTabelasLocais() {
        Aplicacao app = logaAdmin(ctx);
        assertEquals(10, app.Configuracoes.CodigoDMS);
        assertEquals(1, app.Configuracoes.IdEmpresaPreferencia);
        DBLocalOperacoes local = local(app);
        // Only stores flagged VISUALIZA_ATENDIMENTOS = 1 are counted, in their ORDEM order, so
        // index 0 is the first store by that order.
        ERPDataTable lojas = local.BuscaDados(ctx, "select * from GER_EMPRESA where VISUALIZA_ATENDIMENTOS = 1 order by ORDEM");
        assertEquals(2, lojas.Count());
        assertEquals(1, (int) lojas.get(0).AsInteger("ID_ARQUIVO"));
        assertEquals("CARLOS CONSULTOR", local.ExecutaSQLString("select NOME from GER_USUARIO"));
        assertEquals("TROCA DE ÓLEO", local.ExecutaSQLString("select DESCRICAO from ITEM_ESTOQUE where ID = 3"));
        assertEquals("VEÍCULOS NOVOS", local.ExecutaSQLString("select DESCRICAO from GER_DEPARTAMENTO where ID = 2"));
        assertEquals("ORÇAMENTO ENVIADO", local.ExecutaSQLString("select DESCRICAO from ATE_PROVIDENCIA_TIPO where ID = 2"));

        // The client app's login is no admin login.
        Aplicacao cliente = new Aplicacao(ctx, Geral.TModuloApp.Geral);
        // A fresh Aplicacao is used so the seller's session plays no part; a client account must
        // be refused by the admin module.
        assertFalse(cliente.EfetuaLogin("ana@cliente.example", cliente.ut.CriptografaSenha("senha123"), ""));
    }

    @Test
    public void leadsDoVendedorEEncaminhamento() {
        Aplicacao app = logaAdmin(ctx);
        DBLocalOperacoes local = local(app);
        // Counting both lead IDs in one query lets the same check show both leads present (2) and,
        // after forwarding, one gone (1).
        String meus = "select count(*) from LEAD_CAPA where ID in (91, 92)";
        // He sees the lead nobody took (its last message is the client's) and his own, not another seller's.
        assertTrue(app.getMensagemErro(), app.AtualizaLeadsCapa());
        assertEquals("2", local.ExecutaSQLString(meus));
        assertEquals("0", local.ExecutaSQLString("select count(*) from LEAD_CAPA where ID = 1"));
        ERPDataTable lead = local.BuscaDados(ctx, "select * from LEAD_CAPA where ID = 91");
        // MENSAGEM_PENDENTE is 1 because the lead's last message came from the client.
        assertEquals(1, (int) lead.get(0).AsInteger("MENSAGEM_PENDENTE"));
        assertEquals("JOÃO LEAD", lead.get(0).AsString("NOME_CLIENTE"));
        assertEquals("O Polo Highline ainda está disponível?", lead.get(0).AsString("ULTIMA_MENSAGEM"));
        assertTrue(app.Configuracoes.QtdAlertaPendente >= 1);

        ERPDataTable mensagens = new ERPDataTable(ctx, app.Modulo);
        // BuscaDadosLead fills the given table with the lead's messages; index 1 is the second of
        // the two.
        assertTrue(app.getMensagemErro(), app.BuscaDadosLead(mensagens, 92));
        assertEquals(2, mensagens.Count());
        assertEquals("Pode trazer na segunda às 8h.", mensagens.get(1).AsString("MENSAGEM"));

        // Forwarded to another seller, the lead leaves his list.
        assertTrue(app.getMensagemErro(), app.EncaminhaAtendimento(91, 1));
        assertTrue(app.AtualizaLeadsCapa());
        assertEquals("1", local.ExecutaSQLString(meus));
        assertFalse(app.EncaminhaAtendimento(91, 2));
        assertEquals("Usuário de destino não encontrado.", app.getMensagemErro());
    }

    @Test
    public void atendimentosAbremContatosDaLoja() {
        Aplicacao app = logaAdmin(ctx);
        // The app's attendance, forwarded to another seller, and the DMS's contact, which is the user's own.
        Geral.TResposta atendimento = app.IncluiAtendimento("QUER AVALIAR O CARRO", "APLICATIVO", true, 1, false, 2, true,
                app.Configuracoes.IdUsuario, 1, 91);
        assertFalse(atendimento.MensagemErro, atendimento.Erro);
        // IdResposta carries the new attendance's ID; the check only needs it to be one the server
        // assigned, at or above 100.
        assertTrue(atendimento.IdResposta >= 100);
        assertTrue(app.getMensagemErro(), app.IncluiAtendimentoDMS(1, 2, "PROPOSTA DO POLO", 91, "POLO16", "A", "N",
                "SHOWROOM", false, 109990, "N2002", "POLO 1.6", ""));

        // BuscaContatos returns grouped, untyped data; AlimentaDataTable types it using the first
        // field group and its data string before rows can be read.
        Geral.TBuscaContatosResultado contatos = app.BuscaContatos("1.2", "");
        assertFalse(contatos.MensagemErro, contatos.Erro);
        ERPDataTable lista = new ERPDataTable(ctx, app.Modulo);
        app.ut.AlimentaDataTable(lista, contatos.Contatos.GrupoCampos[0], contatos.Contatos.ListaDados[0]);
        assertEquals(3, lista.Count());
        // The contact saved last, through the DMS call, comes first in the list.
        assertEquals("PROPOSTA DO POLO", lista.get(0).AsString("DESCRICAO"));
        assertEquals(903, (int) lista.get(0).AsInteger("CODIGO_DMS"));
        assertEquals("APLICATIVO", lista.get(1).AsString("ORIGEM_STR"));
        assertEquals(902, (int) lista.get(1).AsInteger("CODIGO_DMS"));
        // Only the seller 10's.
        contatos = app.BuscaContatos("1.2", "10");
        app.ut.AlimentaDataTable(lista = new ERPDataTable(ctx, app.Modulo), contatos.Contatos.GrupoCampos[0], contatos.Contatos.ListaDados[0]);
        assertEquals(2, lista.Count());

        // A call with an empty origin and 99 as its sixth argument must come back with Erro set
        // instead of adding an attendance.
        assertTrue(app.IncluiAtendimento("X", "", false, 0, false, 99, false, 0, 0, 91).Erro);
    }

    @Test
    public void clienteVinculadoAEmpresaUsuarioEPush() {
        Aplicacao app = logaAdmin(ctx);
        String socios = "select count(*) from FAT_CLIENTE_SOCIO where CLIENTE = 3 and CLIENTE_SOCIO = 91";
        // The link is checked in the server's FAT_CLIENTE_SOCIO through ExecutaSQLString, not in
        // the local database.
        assertTrue(app.getMensagemErro(), app.ConectarContaPJ(91, 3, false));
        assertEquals("1", app.ExecutaSQLString(socios));
        // Linking the same pair again must fail, and so must linking to company 2, which is not a
        // legal-entity client.
        assertFalse(app.ConectarContaPJ(91, 3, false));
        assertFalse(app.ConectarContaPJ(91, 2, false));
        assertEquals("A empresa informada não é um cliente pessoa jurídica.", app.getMensagemErro());
        // With the last argument true, the same call removes the link, bringing the count back to
        // 0.
        assertTrue(app.ConectarContaPJ(91, 3, true));
        assertEquals("0", app.ExecutaSQLString(socios));

        ERPDataTable usuario = new ERPDataTable(ctx, app.Modulo);
        Geral.TParametro silenciar = new Geral.TParametro();
        silenciar.Nome = "SILENCIAR_FORA_EXPEDIENTE";
        silenciar.Valor = "1";
        // SincronizaUsuario sends the parameters and fills the table with the user's row as stored
        // afterwards.
        assertTrue(app.getMensagemErro(), app.SincronizaUsuario(usuario, new Geral.TParametro[]{silenciar}));
        assertEquals(1, (int) usuario.get(0).AsInteger("SILENCIAR_FORA_EXPEDIENTE"));
        silenciar.Nome = "FUNCOES";
        // The same value under the name FUNCOES must be refused, so not every user field can be
        // set this way.
        assertFalse(app.SincronizaUsuario(usuario, new Geral.TParametro[]{silenciar}));

        // The push is kept for each app user of the client; a client without the app gets none.
        assertTrue(app.getMensagemErro(), app.EnviaPush(91, "SEU CARRO", "Seu carro está pronto.", Geral.TOrigemNotificacao.MANUAL, 1));
        assertEquals("Seu carro está pronto.", app.ExecutaSQLString("select MENSAGEM from GER_PUSH where ID_USUARIO = 91"));
        // Client 3 has no app user to receive the push, so the call reports failure instead of
        // storing nothing silently.
        assertFalse(app.EnviaPush(3, "X", "Y", Geral.TOrigemNotificacao.MANUAL, 1));
    }

    @Test
    public void solicitacaoAprovadaAvisaOCliente() {
        Aplicacao app = logaAdmin(ctx);
        assertTrue(app.getMensagemErro(), app.AprovaRejeitaSolicitacao(true, "CNPJ VINCULADO", "Seu CNPJ foi vinculado.", 91));
        // Approval sets SITUACAO to 1 and leaves the message for user 91; answering again, even as
        // a rejection, fails.
        assertEquals("1", app.ExecutaSQLString("select SITUACAO from GER_APROVACAO where ID = 91"));
        assertEquals("Seu CNPJ foi vinculado.", app.ExecutaSQLString("select MENSAGEM from GER_MENSAGEM_USUARIO where ID_USUARIO = 91"));
        assertFalse(app.AprovaRejeitaSolicitacao(false, "X", "Y", 91));
        assertEquals("Solicitação não encontrada ou já respondida.", app.getMensagemErro());
    }

    @Test
    public void comandosSqlExecutamNoServidor() {
        Aplicacao app = logaAdmin(ctx);
        // ExecutaERetornaID returns the new row's ID as a double; it is cast to long so the SQL
        // text has no decimal part.
        double id = app.ExecutaERetornaID("insert into GER_LOG (TEXTO) values ('LOG DO ADMIN')");
        assertTrue(id > 0);
        assertEquals("LOG DO ADMIN", app.ExecutaSQLString("select TEXTO from GER_LOG where ID = " + (long) id));
        // For an update, ExecutaSQLString returns the number of rows changed as text, here "1".
        assertEquals("1", app.ExecutaSQLString("update GER_LOG set TEXTO = 'LOG ALTERADO' where ID = " + (long) id));
        // A failing query returns an empty string and leaves a non-empty error message; a failing
        // insert returns -1 as its ID.
        assertEquals("", app.ExecutaSQLString("select * from TABELA_QUE_NAO_EXISTE"));
        assertNotEquals("", app.getMensagemErro());
        assertEquals(-1, app.ExecutaERetornaID("insert into TABELA_QUE_NAO_EXISTE values (1)"), 0);
    }

    @Test
    public void estoqueDoDmsReservaEPublicacaoNoApp() {
        Aplicacao app = logaAdmin(ctx);
        ERPDataTable estoque = new ERPDataTable(ctx, app.Modulo);
        // The "U" filter yields the four used vehicles, with the one to be reserved at index 3.
        assertTrue(app.getMensagemErro(), app.BuscaEstoque(estoque, "1.1", "U", ""));
        assertEquals(4, estoque.Count());
        assertEquals("U1004", estoque.get(3).AsString("VEICULO"));

        // "I" reserves the vehicle in the client's name and returns the updated record, with the
        // signed-in seller as the one who reserved it.
        Geral.TOperacaoReservaResultado reserva = app.OperacaoReserva(1, 1, "U1004", "I", "CLIENTE JOÃO");
        assertFalse(reserva.MensagemErro, reserva.Erro);
        assertTrue(reserva.CadastroVeiculo.Reservado);
        assertEquals("CARLOS CONSULTOR", reserva.CadastroVeiculo.NomeVendedorReserva);
        assertEquals("Veículo já reservado.", app.OperacaoReserva(1, 1, "U1004", "I", "").MensagemErro);
        // The stock is fetched again into a new table; reusing the old one would keep the rows
        // read before the reservation.
        assertTrue(app.BuscaEstoque(estoque = new ERPDataTable(ctx, app.Modulo), "1.1", "", "1.1.20"));
        assertTrue(estoque.get(3).AsBoolean("RESERVADO"));
        // "E" removes the reservation, and the returned record shows it free again.
        assertFalse(app.OperacaoReserva(1, 1, "U1004", "E", "").CadastroVeiculo.Reservado);

        // Published, the DMS's new vehicle joins the app's stock; gone from the DMS, it leaves it.
        String noApp = "select count(*) from VEI_ESTOQUE where VEICULO = 'U1004'";
        // AtualizaEstoqueVeiculo syncs the app's VEI_ESTOQUE with the DMS for the given store:
        // vehicles present in the DMS are added, and vehicles deleted from VEI_VEICULO are removed
        // on the next run.
        assertTrue(app.getMensagemErro(), app.AtualizaEstoqueVeiculo("1.1"));
        assertEquals("1", app.ExecutaSQLString(noApp));
        app.ExecutaSQLString("delete from VEI_VEICULO where VEICULO = 'U1004'");
        assertTrue(app.AtualizaEstoqueVeiculo("1.1"));
        assertEquals("0", app.ExecutaSQLString(noApp));
        assertEquals("3", app.ExecutaSQLString("select count(*) from VEI_ESTOQUE where ID_EMPRESA = 1"));
    }

    @Test
    public void veiculosDosClientesEDoEstoque() {
        Aplicacao app = logaAdmin(ctx);
        ERPDataTable ficha = new ERPDataTable(ctx, app.Modulo);
        // The plate is given in lower case and still found, so the lookup does not depend on case.
        assertTrue(app.getMensagemErro(), app.BuscaFichaDMS("mar9a11", ficha));
        assertEquals("MARIA FROTA", ficha.get(0).AsString("NOME_CLIENTE"));
        assertEquals("POLO 1.6", ficha.get(0).AsString("DES_MODELO"));
        assertFalse(app.BuscaFichaDMS("ZZZ0Z00", new ERPDataTable(ctx, app.Modulo)));
        assertEquals("Veículo não localizado.", app.getMensagemErro());

        // Her vehicles and her company's, with who sold them; the company's left out when asked.
        Geral.TMobBuscaListaVeiculosResultado veiculos = app.BuscaListaVeiculos(new double[]{92}, false);
        assertFalse(veiculos.MensagemErro, veiculos.Erro);
        assertEquals(2, veiculos.Itens.length);
        assertEquals("POLO 1.6 - MAR9A11", veiculos.Itens[0].Descricao);
        assertEquals("CARLOS CONSULTOR", veiculos.Itens[0].NomeVendedor);
        assertEquals(92, veiculos.Itens[0].IdUsuario, 0);
        assertEquals("GOL 1.0 - FRO9B22", veiculos.Itens[1].Descricao);
        assertEquals(1, app.BuscaListaVeiculos(new double[]{92}, true).Itens.length);

        // The stock's used ARGO by its plate: its record's photo, its buyer's delivery, its cost.
        Geral.TBuscaCadastroVeiculoResultado argo = app.BuscaCadastroVeiculo(1, "ARG9C33", "PLACA");
        assertFalse(argo.MensagemErro, argo.Erro);
        assertEquals("U9201", argo.Veiculo);
        assertTrue(argo.Fotos[0].Url.endsWith("/arquivos/imagens_diversa_300.jpg"));
        assertEquals("MARIA FROTA", argo.Entregas[0].NomeCliente);
        assertTrue(argo.TemProposta);
        assertEquals(52200, argo.CustoContabil, 0);
        ERPDataTable custeio = new ERPDataTable(ctx, app.Modulo);
        assertTrue(app.getMensagemErro(), app.BuscaCusteioVeiculo(custeio, 1, "U9201"));
        assertEquals(2, custeio.Count());
        assertEquals("FUNILARIA", custeio.get(1).AsString("DESCRICAO"));

        // The dispatcher holds its papers with a restriction.
        assertTrue(app.getMensagemErro(), app.AtualizaCadastroVeiculoDMS(1, "U9201", "R", "MULTA EM ABERTO"));
        argo = app.BuscaCadastroVeiculo(1, "U9201", "");
        assertTrue(argo.DespachanteRestricao);
        assertEquals("MULTA EM ABERTO", argo.DespachanteComentario);
        assertFalse(app.AtualizaCadastroVeiculoDMS(1, "U9999", "L", ""));
        assertEquals("Veículo não encontrado no estoque.", app.BuscaCadastroVeiculo(1, "U9999", "").MensagemErro);
    }

    @Test
    public void ordensDeServicoDaLojaEEspelho() {
        Aplicacao app = logaAdmin(ctx);
        ERPDataTable ordens = new ERPDataTable(ctx, app.Modulo);
        assertTrue(app.getMensagemErro(), app.BuscaListaOrdemServico(ordens, "1.2", "1.2.10", "01/04/2024", "30/04/2024", ""));
        assertEquals(2, ordens.Count());
        assertEquals("MARIA FROTA", ordens.get(0).AsString("NOME_CLIENTE"));
        assertEquals(670, ordens.get(0).AsFloat("VALOR_TOTAL"), 0);
        assertTrue(app.BuscaListaOrdemServico(ordens = new ERPDataTable(ctx, app.Modulo), "1.2", "", "01/04/2024", "30/04/2024", "9"));
        assertEquals(1, ordens.Count());

        // The warranty's parts show only when asked, and the client pays none of them.
        ERPDataTable[] espelho = {new ERPDataTable(ctx, app.Modulo), new ERPDataTable(ctx, app.Modulo)};
        // The mirror fills two tables, the order's header and its items; with the warranty flag
        // false only the two non-warranty items are returned.
        assertTrue(app.getMensagemErro(), app.BuscaEspelhoOS(espelho, 1, 2, 9101, false, 0));
        assertEquals("BRUNO CONSULTOR", espelho[0].get(0).AsString("NOME_CONSULTOR"));
        assertEquals(2, espelho[1].Count());
        espelho = new ERPDataTable[]{new ERPDataTable(ctx, app.Modulo), new ERPDataTable(ctx, app.Modulo)};
        assertTrue(app.BuscaEspelhoOS(espelho, 1, 2, 9101, true, 0));
        assertEquals(3, espelho[1].Count());
        // After the warranty call the item list has a third row, yet the parts total stays at 290,
        // since the client pays none of the warranty parts.
        assertEquals(290, espelho[0].get(0).AsFloat("VALOR_PECAS"), 0);
        assertFalse(app.BuscaEspelhoOS(espelho, 1, 2, 9999, false, 0));
        assertEquals("Ordem de serviço não encontrada.", app.getMensagemErro());
    }

    @Test
    public void entregaAgendadaNumHorarioLivreEPreparada() {
        Aplicacao app = logaAdmin(ctx);
        Date segunda = new GregorianCalendar(2025, Calendar.APRIL, 14).getTime(), dezHoras = new GregorianCalendar(2025, Calendar.APRIL, 14, 10, 0).getTime();
        // The slots are hourly from 08:00 to 17:00 with 12:00 left out, nine in all; the day two
        // days earlier returns none.
        Geral.TMobBuscaHorarioEntregaResultado horarios = app.BuscaHorarioEntrega(1, 2, 10, segunda);
        assertFalse(horarios.MensagemErro, horarios.Erro);
        assertEquals(List.of("08:00", "09:00", "10:00", "11:00", "13:00", "14:00", "15:00", "16:00", "17:00"), Arrays.asList(horarios.Horarios));
        assertEquals(0, app.BuscaHorarioEntrega(1, 2, 10, new GregorianCalendar(2025, Calendar.APRIL, 12).getTime()).Horarios.length);

        // Papers done, washed, booked at 10:00 with CARLOS, and ready.
        Geral.TMovimentoEntrega pronto = new Geral.TMovimentoEntrega();
        pronto.Tipo = Geral.TTipoMovimentoEntrega.MOVENT_PRONTO_OK;
        pronto.ObservacaoUsuario = "Documentos conferidos.";
        // One call records papers and washing as done, books the delivery at dezHoras with seller
        // 10, marks it ready, and saves the movement with its observation.
        Geral.TAtualizaAgendaEntregaResultado entrega = app.AtualizaAgendaEntrega(2, 91, "OK", "", "", "", "", "OK", "", false, null,
                0, false, null, pronto, 1, 2, 9201, 10, dezHoras, true, false, false, false, "", "", null, 1, 2, true);
        assertFalse(entrega.MensagemErro, entrega.Erro);
        assertNotNull(entrega.ItemAtualizado.DataDocumento);
        assertNotNull(entrega.ItemAtualizado.DataLavagem);
        // The planned delivery comes back as text in day/month/year form with seconds.
        assertEquals("14/04/2025 10:00:00", entrega.ItemAtualizado.DataEntregaPrevista);
        assertEquals("CARLOS CONSULTOR", entrega.ItemAtualizado.NomeUsuarioEntrega);
        assertTrue(entrega.ItemAtualizado.ProntoEntrega);
        assertEquals(Geral.TTipoMovimentoEntrega.MOVENT_PRONTO_OK.ordinal(), entrega.ItemAtualizado.Movimentacoes[0].Tipo);
        assertEquals("Documentos conferidos.", app.ExecutaSQLString("select OBSERVACAO_USUARIO from VEI_AGENDA_ENTREGA_MOV where ID_AGENDA_ENTREGA = 91"));

        // The hour is taken: no longer offered, and not booked twice.
        assertFalse(Arrays.asList(app.BuscaHorarioEntrega(1, 2, 10, segunda).Horarios).contains("10:00"));
        // Booking the same slot again, even with no other change, must fail with the
        // unavailable-slot message.
        entrega = app.AtualizaAgendaEntrega(2, 91, "", "", "", "", "", "", "", false, null, 0, false, null, new Geral.TMovimentoEntrega(),
                1, 2, 9201, 10, dezHoras, true, false, false, false, "", "", null, 1, 2, true);
        assertEquals("Horário indisponível para a entrega.", entrega.MensagemErro);
    }
}
