package movi.componentes;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;

/**
 * Client for the server's command endpoints, plus some local SQLite upkeep. Each Busca method
 * fills the tables it is given and returns true only when the reply parsed, carried no error, and
 * BuscaDadosFinaliza succeeded. Otherwise it returns false and the reason is kept in
 * lcMensagemErro.
 */
public class Aplicacao {
    /**
     * Holds the error from the last request, either from parsing or from the server. It is
     * overwritten on every call that gets a non-empty reply.
     */
    private String lcMensagemErro = "";
    public Utils ut;
    public Context ctx;
    public Geral.TConfigMobile Configuracoes = new Geral.TConfigMobile();
    public Geral.TModuloApp Modulo;
    public Geral.TConfigApp configApp;

    public boolean BuscaDadosLead(ERPDataTable tabelaDados, double idLead) {
        boolean bRetorno = false;
        // Every session-based request follows the same order: check login, reload configuration so
        // the user id, session id and log flag are current, send, and then parse the reply.
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TRetornoDados retorno = new Geral.TRetornoDados();
        Geral.TBuscaDadosLead p = new Geral.TBuscaDadosLead();
        p.GravarLog = Configuracoes.LogAtivo;
        p.IdUsuario = Configuracoes.IdUsuario;
        p.SessionId = Configuracoes.SessionId;
        p.IdLead = idLead;

        String serverReturn = HttpExecute("comandos/BuscaDadosLead.ashx", p, true);
        // An empty reply returns false straight away and leaves lcMensagemErro as it was before
        // the call.
        if (Utils.StringEmpty(serverReturn)) return false;
        Geral.TRetornoDados dados = ut.FromJson(serverReturn, retorno.getClass());

        // A JSON parse error reported by ut takes precedence. The server's Erro flag is checked
        // only when parsing left no message, and in that case its MensagemErro becomes the stored
        // error.
        lcMensagemErro = ut.getMensagemErro();
        if (Utils.StringEmpty(lcMensagemErro)) {
            if (dados.Erro) lcMensagemErro = dados.MensagemErro;
            else
                bRetorno = BuscaDadosFinaliza(dados.GrupoCampos, new ERPDataTable[]{tabelaDados}, dados.ListaDados);
        }
        return bRetorno;
    }

    /**
     * Fetches mail for the user and stores it locally. idMensagem and apagarTodas are sent to the
     * server as the message to delete and a flag to delete all, so one call can both delete and
     * refresh.
     */
    public boolean BuscaCorreio(ERPDataTable tabelaDados, long idMensagem, boolean apagarTodas) {

        boolean bRetorno = false;
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TBuscaCorreioResultado retorno = new Geral.TBuscaCorreioResultado();
        Geral.TBuscaCorreio p = new Geral.TBuscaCorreio();
        p.GravarLog = Configuracoes.LogAtivo;
        p.IdUsuario = Configuracoes.IdUsuario;
        p.SessionId = Configuracoes.SessionId;
        p.IdMensagemExcluir = idMensagem;
        p.ApagarTodas = apagarTodas;

        String serverReturn = HttpExecute("comandos/BuscaCorreio.ashx", p, true);
        if (Utils.StringEmpty(serverReturn)) return false;
        Geral.TBuscaCorreioResultado dados = ut.FromJson(serverReturn, retorno.getClass());

        lcMensagemErro = ut.getMensagemErro();
        if (Utils.StringEmpty(lcMensagemErro)) {
            if (dados.Erro) lcMensagemErro = dados.MensagemErro;
            else {
                // On this endpoint the field groups and rows sit inside RetornoDados rather than
                // at the top level of the result.
                bRetorno = BuscaDadosFinaliza(dados.RetornoDados.GrupoCampos, new ERPDataTable[]{tabelaDados}, dados.RetornoDados.ListaDados);
                // Runs only after a successful load, so the rows in tabelaDados are the ones
                // written to local storage.
                GravaMensagemLocal(tabelaDados);
            }
        }
        return bRetorno;
    }


    public boolean BuscaEstoqueModelo(ERPDataTable tabelaDados, boolean opcaoEstoque, boolean opcaoModelo, int idEmpresa, String marca) {
        boolean bRetorno = false;
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TBuscaEstoqueModeloResultado retorno = new Geral.TBuscaEstoqueModeloResultado();
        Geral.TBuscaEstoqueModelo p = new Geral.TBuscaEstoqueModelo();
        p.GravarLog = Configuracoes.LogAtivo;
        p.IdUsuario = Configuracoes.IdUsuario;
        p.SessionId = Configuracoes.SessionId;
        p.OpcaoEstoque = opcaoEstoque;
        p.OpcaoModelo = opcaoModelo;
        p.IdEmpresa = idEmpresa;
        p.Marca = marca;
        // Version "2" is sent with every request to this endpoint; the server uses it to choose
        // the response layout.
        p.Versao = "2";

        String serverReturn = HttpExecute("comandos/BuscaEstoqueModelo.ashx", p, true);
        if (Utils.StringEmpty(serverReturn)) return false;
        Geral.TBuscaEstoqueModeloResultado dados = ut.FromJson(serverReturn, retorno.getClass());

        lcMensagemErro = ut.getMensagemErro();
        if (Utils.StringEmpty(lcMensagemErro)) {
            if (dados.Erro) lcMensagemErro = dados.MensagemErro;
            else {
                bRetorno = BuscaDadosFinaliza(dados.GrupoCampos, new ERPDataTable[]{tabelaDados}, dados.ListaDados);

                // The server may send back the current interest list with the stock data. It
                // replaces the local list only when at least one field group is present; an absent
                // or empty payload leaves VEI_INTERESSE as it was.
                if (dados.Interesse != null && dados.Interesse.GrupoCampos != null &&
                        dados.Interesse.GrupoCampos.length > 0)
                    AtualizaInteresse(dados.Interesse);
            }
        }
        return bRetorno;
    }

    public boolean BuscaDadosEstoque(ERPDataTable tabelaDados, int nIdEmpresaGrupo, String sPlaca, long idEstoque) {
        boolean bRetorno = false;
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TBuscaDadosEstoqueResultado retorno = new Geral.TBuscaDadosEstoqueResultado();
        Geral.TBuscaDadosEstoque p = new Geral.TBuscaDadosEstoque();
        p.GravarLog = Configuracoes.LogAtivo;
        p.IdUsuario = Configuracoes.IdUsuario;
        p.SessionId = Configuracoes.SessionId;
        p.IdEmpresaGrupo = nIdEmpresaGrupo;
        p.Placa = sPlaca;
        p.Id = idEstoque;
        // The client id comes from the stored configuration, not from the caller.
        p.IdCliente = Configuracoes.IdClienteUsuario;

        String serverReturn = HttpExecute("comandos/BuscaDadosEstoque.ashx", p, true);
        if (Utils.StringEmpty(serverReturn)) return false;

        Geral.TBuscaDadosEstoqueResultado dados = ut.FromJson(serverReturn, retorno.getClass());

        lcMensagemErro = ut.getMensagemErro();
        if (Utils.StringEmpty(lcMensagemErro)) {
            if (dados.Erro) lcMensagemErro = dados.MensagemErro;
            else {
                bRetorno = BuscaDadosFinaliza(dados.GrupoCampos, new ERPDataTable[]{tabelaDados}, dados.ListaDados);

                if (dados.Interesse != null && dados.Interesse.GrupoCampos != null &&
                        dados.Interesse.GrupoCampos.length > 0)
                    AtualizaInteresse(dados.Interesse);
            }
        }
        return bRetorno;
    }

    /**
     * Changes VEI_INTERESSE locally without contacting the server. "I" adds the stock id with ID
     * 0, "E" removes every row for that stock id, and "ET" clears the table. Any other code still
     * opens and commits an empty transaction.
     */
    public void OperacaoInteresseTemp(long idEstoque, String operacao) {
        SQLiteDatabase database = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
        DBLocalOperacoes DBLop = new DBLocalOperacoes(database);

        database.beginTransactionNonExclusive();
        if (operacao.equals("I"))
            DBLop.ExecutaComando("insert into VEI_INTERESSE (ID, ID_ESTOQUE) values (0, " + idEstoque + ") ");
        if (operacao.equals("E"))
            DBLop.ExecutaComando("delete from VEI_INTERESSE where ID_ESTOQUE = " + idEstoque);
        if (operacao.equals("ET"))
            DBLop.ExecutaComando("delete from VEI_INTERESSE");

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Sends an interest operation for a client to the server and, when the reply carries one,
     * stores the returned interest list locally.
     */
    public boolean OperacaoInteresse(String operacao, long idCliente, long idInteresse) {
        boolean bRetorno = false;
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TOperacaoInteresseResultado retorno = new Geral.TOperacaoInteresseResultado();
        Geral.TOperacaoInteresse p = new Geral.TOperacaoInteresse();
        p.GravarLog = Configuracoes.LogAtivo;
        p.IdUsuario = Configuracoes.IdUsuario;
        p.SessionId = Configuracoes.SessionId;
        p.Id = idInteresse;
        p.IdCliente = idCliente;
        p.Operacao = operacao;

        String serverReturn = HttpExecute("comandos/OperacaoInteresse.ashx", p, true);
        if (Utils.StringEmpty(serverReturn)) return false;

        Geral.TOperacaoInteresseResultado dados = ut.FromJson(serverReturn, retorno.getClass());

        lcMensagemErro = ut.getMensagemErro();
        if (Utils.StringEmpty(lcMensagemErro)) {
            if (dados.Erro) lcMensagemErro = dados.MensagemErro;
            else {
                // Success here does not depend on loading any table: with no server error the call
                // returns true, whether or not an interest list came back.
                bRetorno = true;
                if (dados.Interesse != null && dados.Interesse.GrupoCampos != null &&
                        dados.Interesse.GrupoCampos.length > 0)
                    AtualizaInteresse(dados.Interesse);
            }
        }
        return bRetorno;
    }

    /**
     * Rebuilds the local VEI_INTERESSE table from an interest payload sent by the server. Callers
     * only invoke it when GrupoCampos is non-empty, so index 0 is present.
     */
    private void AtualizaInteresse(Geral.TDataTable registros) {
        SQLiteDatabase database = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
        DBLocalOperacoes DBLop = new DBLocalOperacoes(database);

        ERPDataTable tabInteresse = new ERPDataTable(ctx, Modulo);
        // Only the first field group and first data list of the response are loaded; any further
        // groups in the payload are ignored here.
        ut.AlimentaDataTable(tabInteresse, registros.GrupoCampos[0], registros.ListaDados[0]);

        // The delete and the inserts share one transaction, so VEI_INTERESSE is replaced as a
        // whole with the server's list rather than merged with it.
        database.beginTransactionNonExclusive();
        database.execSQL("delete from VEI_INTERESSE");
        for (ERPDataTable.ERPDataRow row : tabInteresse.Rows) {
            DBLop.Insert(row, tabInteresse.Columns, "VEI_INTERESSE");
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public boolean BuscaCheckin(ERPDataTable tabelaDados, int nCliente, double idFicha, String status, String tipos, int idEmpresaGrupo) {
        boolean bRetorno = false;
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TRetornoDados retorno = new Geral.TRetornoDados();
        Geral.TBuscaCheckin p = new Geral.TBuscaCheckin();
        p.GravarLog = Configuracoes.LogAtivo;
        p.IdUsuario = Configuracoes.IdUsuario;
        p.SessionId = Configuracoes.SessionId;
        p.Cliente = nCliente;
        p.IdFicha = idFicha;
        p.Status = status;
        p.Tipos = tipos;
        p.IdEmpresaGrupo = idEmpresaGrupo;

        String serverReturn = HttpExecute("comandos/BuscaCheckin.ashx", p, true);
        if (Utils.StringEmpty(serverReturn)) return false;
        Geral.TRetornoDados dados = ut.FromJson(serverReturn, retorno.getClass());

        lcMensagemErro = ut.getMensagemErro();
        if (Utils.StringEmpty(lcMensagemErro)) {
            if (dados.Erro) lcMensagemErro = dados.MensagemErro;
            else
                bRetorno = BuscaDadosFinaliza(dados.GrupoCampos, new ERPDataTable[]{tabelaDados}, dados.ListaDados);
        }
        return bRetorno;
    }

    public boolean BuscaCadastroCliente(ERPDataTable tabelaDados, String cpfcnpj, int idEmpresaDms, String[] origem) {
        boolean bRetorno = false;
        // Unlike most requests, this one skips AnalisaProcessoLogin, sends no session id or log
        // flag, and calls HttpExecute with false.
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TRetornoDados retorno = new Geral.TRetornoDados();
        Geral.TMobBuscaCadastroCliente p = new Geral.TMobBuscaCadastroCliente();
        p.IdUsuario = Configuracoes.IdUsuario;
        p.CpfCnpj = cpfcnpj;
        p.Cliente = idEmpresaDms;
        p.Origem = origem;
        String serverReturn = HttpExecute("comandos/BuscaCadastroCliente.ashx", p, false);
        if (Utils.StringEmpty(serverReturn)) return false;
        Geral.TRetornoDados dados = ut.FromJson(serverReturn, retorno.getClass());

        lcMensagemErro = ut.getMensagemErro();
        if (Utils.StringEmpty(lcMensagemErro)) {
            if (dados.Erro) lcMensagemErro = dados.MensagemErro;
            else {
                bRetorno = BuscaDadosFinaliza(dados.GrupoCampos, new ERPDataTable[]{tabelaDados}, dados.ListaDados);
            }
        }
        return bRetorno;
    }

    public boolean BuscaDadosKit(ERPDataTable tabelaDados, ERPDataTable tabelaKit, int nEmpresa, int nRevenda, long nContato, int nNroSolicitacao, int nCodigo, String sTipo, int idEmpresaDms) {
        boolean bRetorno = false;
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TRetornoDados retorno = new Geral.TRetornoDados();
        Geral.TBuscaDadosKit p = new Geral.TBuscaDadosKit();
        p.IdUsuario = Configuracoes.IdUsuario;
        p.SessionId = Configuracoes.SessionId;
        p.GravarLog = Configuracoes.LogAtivo;
        p.Empresa = nEmpresa;
        p.Revenda = nRevenda;
        p.Contato = nContato;
        p.NroSolicitacao = nNroSolicitacao;
        p.Codigo = nCodigo;
        p.TipoServico = sTipo;
        p.Cliente = idEmpresaDms;

        String serverReturn = HttpExecute("comandos/BuscaDadosKit.ashx", p, true);
        if (Utils.StringEmpty(serverReturn)) return false;
        Geral.TRetornoDados dados = ut.FromJson(serverReturn, retorno.getClass());

        lcMensagemErro = ut.getMensagemErro();
        if (Utils.StringEmpty(lcMensagemErro)) {
            if (dados.Erro) lcMensagemErro = dados.MensagemErro;
            else
                bRetorno = BuscaDadosFinaliza(dados.GrupoCampos, new ERPDataTable[]{tabelaDados, tabelaKit}, dados.ListaDados);
        }
        return bRetorno;
    }

    public boolean BuscaPecaServico(ERPDataTable tabelaDados, String sTipo, String descricao, int nEmpresa, int nRevenda, long nContato, int nNroSolicitacao, String sPecas, String sServico, int nSeqItem) {
        boolean bRetorno = false;
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TRetornoDados retorno = new Geral.TRetornoDados();
        Geral.TBuscaPecaServico p = new Geral.TBuscaPecaServico();
        p.IdUsuario = Configuracoes.IdUsuario;
        p.SessionId = Configuracoes.SessionId;
        p.GravarLog = Configuracoes.LogAtivo;
        p.Descricao = descricao;
        p.Tipo = sTipo;
        p.Empresa = nEmpresa;
        p.Revenda = nRevenda;
        p.Contato = nContato;
        p.NroSolicitacao = nNroSolicitacao;
        p.ListaItens = sPecas;
        p.TipoServico = sServico;
        p.ItemEstoque = nSeqItem;

        String serverReturn = HttpExecute("comandos/BuscaPecaServico.ashx", p, true);
        if (Utils.StringEmpty(serverReturn)) return false;
        Geral.TRetornoDados dados = ut.FromJson(serverReturn, retorno.getClass());

        lcMensagemErro = ut.getMensagemErro();
        if (Utils.StringEmpty(lcMensagemErro)) {
            if (dados.Erro) lcMensagemErro = dados.MensagemErro;
            else
                bRetorno = BuscaDadosFinaliza(dados.GrupoCampos, new ERPDataTable[]{tabelaDados}, dados.ListaDados);
        }
        return bRetorno;
    }

    public boolean BuscaTipoServico(ERPDataTable tabelaDados, int idEmpresaDms, int nRevenda) {
        boolean bRetorno = false;
        // Runs without a login check or session id, like BuscaCadastroCliente, and passes false to
        // HttpExecute.
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TRetornoDados retorno = new Geral.TRetornoDados();
        Geral.TMobBuscaTipoServico p = new Geral.TMobBuscaTipoServico();
        p.IdUsuario = Configuracoes.IdUsuario;
        p.Empresa = idEmpresaDms;
        p.Revenda = nRevenda;

        String serverReturn = HttpExecute("comandos/BuscaTipoServico.ashx", p, false);
        if (Utils.StringEmpty(serverReturn)) return false;
        Geral.TRetornoDados dados = ut.FromJson(serverReturn, retorno.getClass());

        lcMensagemErro = ut.getMensagemErro();
        if (Utils.StringEmpty(lcMensagemErro)) {
            if (dados.Erro) lcMensagemErro = dados.MensagemErro;
            else {
                bRetorno = BuscaDadosFinaliza(dados.GrupoCampos, new ERPDataTable[]{tabelaDados}, dados.ListaDados);
            }
        }
        return bRetorno;
    }

    /**
     * Turns a comma-separated list of "empresa.revenda" pairs into a comma-separated list of local
     * ID_ARQUIVO values taken from GER_EMPRESA. All rows are read once and matched in memory.
     */
    public String BuscaListaIdEmpresa(String listaEmpresas) {
        SQLiteDatabase database = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
        DBLocalOperacoes DBLop = new DBLocalOperacoes(database);

        String sql = "select ID_ARQUIVO, EMPRESA_DMS, REVENDA_DMS from GER_EMPRESA";
        ERPDataTable tbEmpresa = DBLop.BuscaDados(ctx, sql);

        ArrayList<String> erpCollection = new ArrayList<>();

        // each entry is "empresa.revenda"
        String[] ids = listaEmpresas.split(",");
        for(String id : ids) {
            // Each entry must hold a dot; the first part is matched against EMPRESA_DMS and the
            // second against REVENDA_DMS, both compared as strings. For example "10.2" matches a
            // row with EMPRESA_DMS "10" and REVENDA_DMS "2".
            String[] company = id.split("\\.");
            // Every matching GER_EMPRESA row is added, so one entry can yield several ID_ARQUIVO
            // values, and an entry repeated in the input adds its IDs again.
            for (ERPDataTable.ERPDataRow erpDataRow : tbEmpresa.Rows) {
                if (company[0].equals(erpDataRow.AsString("EMPRESA_DMS")) && company[1].equals(erpDataRow.AsString("REVENDA_DMS"))) {
                    erpCollection.add(erpDataRow.AsString("ID_ARQUIVO"));
                }
            }
        }
        // Results come back in input order, joined by commas; when nothing matches, the result is
        // an empty string.
        return TextUtils.join(",", erpCollection);
    }

    public boolean BuscaEstoque(ERPDataTable tabelaDados, String sListaEmpresas, String sNovoUsado, String sListaDepartamentos) {
        boolean bRetorno = false;
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TRetornoDados retorno = new Geral.TRetornoDados();
        Geral.TBuscaEstoqueDMS p = new Geral.TBuscaEstoqueDMS();
        p.GravarLog = Configuracoes.LogAtivo;
        p.IdUsuario = Configuracoes.IdUsuario;
        p.SessionId = Configuracoes.SessionId;
        p.ListaEmpresas = sListaEmpresas;
        p.NovoUsado = sNovoUsado;
        p.ListaDepartamentos = sListaDepartamentos;

        String serverReturn = HttpExecute("comandos/BuscaEstoqueDMS.ashx", p, true);
        if (Utils.StringEmpty(serverReturn)) return false;

        Geral.TRetornoDados dados = ut.FromJson(serverReturn, retorno.getClass());

        lcMensagemErro = ut.getMensagemErro();
        if (Utils.StringEmpty(lcMensagemErro)) {
            if (dados.Erro) lcMensagemErro = dados.MensagemErro;
            else {
                bRetorno = BuscaDadosFinaliza(dados.GrupoCampos, new ERPDataTable[]{tabelaDados}, dados.ListaDados);
            }
        }
        return bRetorno;
    }

    public boolean BuscaListaOrdemServico(ERPDataTable tabelaDados, String sListaEmpresas, String sListaDepartamentos,
                                          String sDataInicio, String sDataFim, String sListaTipoOs) {
        boolean bRetorno = false;
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TRetornoDados retorno = new Geral.TRetornoDados();
        Geral.TBuscaListaOrdemServico p = new Geral.TBuscaListaOrdemServico();
        p.GravarLog = Configuracoes.LogAtivo;
        p.IdUsuario = Configuracoes.IdUsuario;
        p.SessionId = Configuracoes.SessionId;
        p.ListaEmpresas = sListaEmpresas;
        p.ListaDepartamentos = sListaDepartamentos;
        p.DataInicio = sDataInicio;
        p.DataFim = sDataFim;
        p.ListaTipoOs = sListaTipoOs;

        String serverReturn = HttpExecute("comandos/BuscaListaOrdemServico.ashx", p, true);
        if (Utils.StringEmpty(serverReturn)) return false;
        Geral.TRetornoDados dados = ut.FromJson(serverReturn, retorno.getClass());

        lcMensagemErro = ut.getMensagemErro();
        if (Utils.StringEmpty(lcMensagemErro)) {
            if (dados.Erro) lcMensagemErro = dados.MensagemErro;
            else {
                bRetorno = BuscaDadosFinaliza(dados.GrupoCampos, new ERPDataTable[]{tabelaDados}, dados.ListaDados);
            }
        }
        return bRetorno;
    }

    public boolean BuscaCusteioVeiculo(ERPDataTable tabelaDados, int empresa, String veiculo) {
        boolean bRetorno = false;

        // Runs without a login check or session id and passes false to HttpExecute.
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TRetornoDados retorno = new Geral.TRetornoDados();
        Geral.TMobBuscaCusteioVeiculo p = new Geral.TMobBuscaCusteioVeiculo();
        p.IdUsuario = Configuracoes.IdUsuario;
        p.Empresa = empresa;
        p.Veiculo = veiculo;

        String serverReturn = HttpExecute("comandos/BuscaCusteioVeiculo.ashx", p, false);
        if (Utils.StringEmpty(serverReturn)) return false;
        Geral.TRetornoDados dados = ut.FromJson(serverReturn, retorno.getClass());

        lcMensagemErro = ut.getMensagemErro();

        if (Utils.StringEmpty(lcMensagemErro)) {
            if (dados.Erro) lcMensagemErro = dados.MensagemErro;
            else {
                bRetorno = BuscaDadosFinaliza(dados.GrupoCampos, new ERPDataTable[]{tabelaDados}, dados.ListaDados);
            }
        }
        return bRetorno;
    }
}
