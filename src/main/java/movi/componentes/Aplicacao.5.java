package movi.componentes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import java.util.Date;

import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;

/**
 * Client-side gateway to the server commands. Each method reloads the configuration, builds a
 * request object, posts it through HttpExecute and decodes the JSON reply. Methods returning
 * boolean leave the reason for a false result in lcMensagemErro. Methods returning a result object
 * set Erro and MensagemErro on it instead.
 */
public class Aplicacao {
    public Context ctx;
    public Utils ut;
    public Geral.TConfigApp configApp;
    public Geral.TConfigMobile Configuracoes = new Geral.TConfigMobile();


    private String lcMensagemErro = "";
    private Geral.TTipoLocalServicos localServicos;

    public Geral.TModuloApp Modulo;

    public boolean BuscaDados(String[] aSQL, ERPDataTable[] aTabela, String[] aCampos, Geral.TParametroSQL[] aParametros)
    {
        // The login step and the last argument of HttpExecute both depend on the same test. Only
        // LOCAL_PRINCIPAL requests run AnalisaProcessoLogin first, and only they pass true.
        if (localServicos == Geral.TTipoLocalServicos.LOCAL_PRINCIPAL)
            ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        boolean result;
        Geral.TRetornoDados lcRetornoDados = new Geral.TRetornoDados();

        result = false;
        Geral.TBuscaDados valores = BuscaDadosPrepara(aSQL, aTabela, aCampos, aParametros);
        String lcJSONRetornoDados = HttpExecute("comandos/retornadados.ashx", valores, localServicos == Geral.TTipoLocalServicos.LOCAL_PRINCIPAL);
        // An empty or null reply returns false at once. lcMensagemErro is not updated here and
        // keeps whatever an earlier call left in it.
        if (Utils.StringEmpty(lcJSONRetornoDados))
            return false;
        // The outcome is checked in two stages. A message left by FromJson, read through
        // ut.getMensagemErro, takes precedence. The server's own Erro flag is looked at only when
        // decoding reported nothing.
        lcRetornoDados = (Geral.TRetornoDados) ut.FromJson(lcJSONRetornoDados, lcRetornoDados.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (Utils.StringEmpty(lcMensagemErro))
        {
            if (lcRetornoDados.Erro)
            {
                lcMensagemErro = lcRetornoDados.MensagemErro;
            }
            else
            {
                result = BuscaDadosFinaliza(lcRetornoDados.GrupoCampos, aTabela, lcRetornoDados.ListaDados);
            }
        }
        return result;
    }

    /**
     * Same flow as BuscaDados, but with no AnalisaProcessoLogin call. The reply fills aTabela in
     * array order.
     */
    public boolean BuscaEspelhoOS(ERPDataTable[] aTabela, int Empresa, int Revenda, int NroOS, boolean pMostrarGarantia, int pTipoSituacaoOs)
    {
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        boolean result = false;
        Geral.TMobBuscaEspelhoOS lcMobBuscaEspelhoOS = new Geral.TMobBuscaEspelhoOS();
        Geral.TRetornoDados lcRetornoDados = new Geral.TRetornoDados();
        lcMobBuscaEspelhoOS.Empresa = Empresa;
        lcMobBuscaEspelhoOS.Revenda = Revenda;
        lcMobBuscaEspelhoOS.NroOS = NroOS;
        // The user id comes from Configuracoes. It is current only because
        // CarregaGravaConfiguracoes ran at the top of the method.
        lcMobBuscaEspelhoOS.IdUsuario = Configuracoes.IdUsuario;
        lcMobBuscaEspelhoOS.MostrarGarantia = pMostrarGarantia;
        lcMobBuscaEspelhoOS.TipoSituacaoOs = pTipoSituacaoOs;
        String lcJSONRetornoDados = HttpExecute("comandos/BuscaEspelhoOS.ashx", lcMobBuscaEspelhoOS, localServicos == Geral.TTipoLocalServicos.LOCAL_PRINCIPAL);
        if (Utils.StringEmpty(lcJSONRetornoDados))
            return false;
        lcRetornoDados = (Geral.TRetornoDados) ut.FromJson(lcJSONRetornoDados, lcRetornoDados.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (Utils.StringEmpty(lcMensagemErro))
        {
            if (lcRetornoDados.Erro)
            {
                lcMensagemErro = lcRetornoDados.MensagemErro;
            }
            else
            {
                result = BuscaDadosFinaliza(lcRetornoDados.GrupoCampos, aTabela, lcRetornoDados.ListaDados);
            }
        }
        return result;
    }

    /**
     * Returns true only if the name was already in GER_HISTORICO. A name seen for the first time
     * is inserted and false is returned, so a second call with the same name returns true. Because
     * of this side effect the database is opened for writing.
     */
    public boolean ContemHistorico(String Nome) {
        SQLiteDatabase db = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
        DBLocalOperacoes lcOp = new DBLocalOperacoes(db);
        // aspas simples duplicadas para uso seguro dentro do literal SQL
        String lcNome = Nome == null ? null : Nome.replace("'", "''");
        String r = lcOp.ExecutaSQLString("select NOME from GER_HISTORICO where NOME = '" + lcNome + "'");
        boolean result = !Utils.StringEmpty(r);
        // The insert happens only when the select found nothing, so a name never gets a second row
        // from this method.
        if (!result)
            db.execSQL("insert into GER_HISTORICO (NOME) values ('" + lcNome + "')");
        return result;
    }

    public boolean CalculaPeriodicosDMS(ERPDataTable lcPeriodicos, double IdFicha, String Chassi, int KmAtual, int KmAtualizacao, String Status, boolean ApenasConsulta) {
        boolean result = false;
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TCalculaPeriodicosDMS lcCalculaPeriodicosDMS = new Geral.TCalculaPeriodicosDMS();
        Geral.TCalculaPeriodicosDMSResultado lcCalculaPeriodicosDMSResultado = new Geral.TCalculaPeriodicosDMSResultado();

        lcCalculaPeriodicosDMS.GravarLog = Configuracoes.LogAtivo;
        lcCalculaPeriodicosDMS.IdUsuario = Configuracoes.IdUsuario;
        lcCalculaPeriodicosDMS.SessionId = Configuracoes.SessionId;
        lcCalculaPeriodicosDMS.IdFicha = IdFicha;
        lcCalculaPeriodicosDMS.IdEmpresaGrupo = Configuracoes.IdEmpresaGrupo;
        lcCalculaPeriodicosDMS.Chassi = Chassi;
        lcCalculaPeriodicosDMS.KmAtual = KmAtual;
        lcCalculaPeriodicosDMS.KmAtualizacao = KmAtualizacao;
        lcCalculaPeriodicosDMS.Status = Status;
        lcCalculaPeriodicosDMS.ApenasConsulta = ApenasConsulta;

        String lcJSONRetornoDados = HttpExecute("Comandos/CalculaPeriodicosDMS.ashx", lcCalculaPeriodicosDMS, true);
        if (Utils.StringEmpty(lcJSONRetornoDados)) {
            return false;
        }
        lcCalculaPeriodicosDMSResultado = (Geral.TCalculaPeriodicosDMSResultado) ut.FromJson(lcJSONRetornoDados, lcCalculaPeriodicosDMSResultado.getClass());

        lcMensagemErro = ut.getMensagemErro();

        if (Utils.StringEmpty(lcMensagemErro)) {
            if (!lcCalculaPeriodicosDMSResultado.Erro)
            {
                // The server returns a single table, so lcPeriodicos is wrapped in a one-element
                // array to reuse BuscaDadosFinaliza.
                ERPDataTable[] tabelas = new ERPDataTable[1];
                tabelas[0] = lcPeriodicos;
                // The grouped fields and rows sit under DataTable in this reply, not at the top
                // level as in TRetornoDados.
                result = BuscaDadosFinaliza(lcCalculaPeriodicosDMSResultado.DataTable.GrupoCampos, tabelas, lcCalculaPeriodicosDMSResultado.DataTable.ListaDados);
            }
            else
                lcMensagemErro = lcCalculaPeriodicosDMSResultado.MensagemErro;
        }

        return result;
    }

    public Geral.TAtualizaAgendaEntregaResultado AtualizaAgendaEntrega(int aIdEmpresa, double aIdAgendamento,
                                String aStatusEmplacamento, String aStatusAcessorios, String aStatusSoftware,
                                String aStatusRevisaoEntrega, String aStatusAtencao, String aStatusLavagem,
                                String aStatusSeguro, boolean aOperacaoObservacaoAtencao, String aObservacaoAtencao,
                                int aIdMotivo, boolean aOperacaoObservacaoLavagem, String aObservacaoLavagem,
                                Geral.TMovimentoEntrega aDadosMovimentacao, int aEmpresa, int aRevenda, int aProposta,
                                int aUsuarioAgenda, Date aDataHora, boolean aOperacaoInclusao,
                                boolean aOperacaoObservacao, boolean aOperacaoEntrega, boolean aOperacaoExcluir,
                                String aOperacaoConfirmacao, String aObservacao, String [] aListaComandosRemotos,
                                int aEmpresaEntrega, int aRevendaEntrega, boolean aAtualizaDMS)
    {
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TAtualizaAgendaEntrega lcAtualizaAgendaEntrega = new Geral.TAtualizaAgendaEntrega();
        Geral.TAtualizaAgendaEntregaResultado lcAtualizaAgendaEntregaResultado = new Geral.TAtualizaAgendaEntregaResultado();

        lcAtualizaAgendaEntrega.GravarLog = Configuracoes.LogAtivo;
        lcAtualizaAgendaEntrega.IdUsuario = Configuracoes.IdUsuario;
        lcAtualizaAgendaEntrega.SessionId = Configuracoes.SessionId;
        lcAtualizaAgendaEntrega.IdEmpresa = aIdEmpresa;
        lcAtualizaAgendaEntrega.IdAgendamento = aIdAgendamento;
        lcAtualizaAgendaEntrega.StatusEmplacamento = aStatusEmplacamento;
        lcAtualizaAgendaEntrega.StatusAcessorios = aStatusAcessorios;
        lcAtualizaAgendaEntrega.StatusSoftware = aStatusSoftware;
        lcAtualizaAgendaEntrega.StatusRevisaoEntrega = aStatusRevisaoEntrega;
        lcAtualizaAgendaEntrega.AtualizaDMS = aAtualizaDMS;
        // AtualizacaoRemota is always created and sent. Its fields are filled only when
        // aAtualizaDMS is true; otherwise the server receives a freshly constructed
        // TMobIncluiAgendaEntrega.
        lcAtualizaAgendaEntrega.AtualizacaoRemota = new Geral.TMobIncluiAgendaEntrega();
        lcAtualizaAgendaEntrega.ListaComandosRemotos = aListaComandosRemotos;
        lcAtualizaAgendaEntrega.StatusAtencao = aStatusAtencao;
        lcAtualizaAgendaEntrega.OperacaoObservacaoAtencao = aOperacaoObservacaoAtencao;
        lcAtualizaAgendaEntrega.ObservacaoAtencao = aObservacaoAtencao;
        lcAtualizaAgendaEntrega.StatusLavagem = aStatusLavagem;
        lcAtualizaAgendaEntrega.IdMotivo = aIdMotivo;
        lcAtualizaAgendaEntrega.OperacaoObservacaoLavagem = aOperacaoObservacaoLavagem;
        lcAtualizaAgendaEntrega.ObservacaoLavagem = aObservacaoLavagem;
        lcAtualizaAgendaEntrega.StatusSeguro = aStatusSeguro;
        lcAtualizaAgendaEntrega.DadosMovimentacao = aDadosMovimentacao;

        if (aAtualizaDMS)
        {
            // With DMS updates requested, a user with CodigoDMS of 0 or below gets an error result
            // before any request is made. Nothing reaches the server in that case.
            if (Configuracoes.CodigoDMS <= 0)
            {
                lcAtualizaAgendaEntregaResultado.MensagemErro = "Usu\u00e1rio n\u00e3o possui correspond\u00eancia no DMS.";
                lcAtualizaAgendaEntregaResultado.Erro = true;
                return lcAtualizaAgendaEntregaResultado;
            }
            lcAtualizaAgendaEntrega.AtualizacaoRemota.Empresa = aEmpresa;
            lcAtualizaAgendaEntrega.AtualizacaoRemota.Revenda = aRevenda;
            lcAtualizaAgendaEntrega.AtualizacaoRemota.Proposta = aProposta;
            lcAtualizaAgendaEntrega.AtualizacaoRemota.UsuarioAgenda = aUsuarioAgenda;
            // The acting user is the DMS code from the configuration. aUsuarioAgenda only fills
            // UsuarioAgenda.
            lcAtualizaAgendaEntrega.AtualizacaoRemota.UsuarioAcao = Configuracoes.CodigoDMS;
            lcAtualizaAgendaEntrega.AtualizacaoRemota.DataHora = aDataHora;
            lcAtualizaAgendaEntrega.AtualizacaoRemota.Observacao = aObservacao;
            lcAtualizaAgendaEntrega.AtualizacaoRemota.OperacaoInclusao = aOperacaoInclusao;
            lcAtualizaAgendaEntrega.AtualizacaoRemota.OperacaoObservacao = aOperacaoObservacao;
            lcAtualizaAgendaEntrega.AtualizacaoRemota.OperacaoEntrega = aOperacaoEntrega;
            lcAtualizaAgendaEntrega.AtualizacaoRemota.OperacaoExcluir = aOperacaoExcluir;
            lcAtualizaAgendaEntrega.AtualizacaoRemota.OperacaoConfirmacao = aOperacaoConfirmacao;
            lcAtualizaAgendaEntrega.AtualizacaoRemota.EmpresaEntrega = aEmpresaEntrega;
            lcAtualizaAgendaEntrega.AtualizacaoRemota.RevendaEntrega = aRevendaEntrega;
            lcAtualizaAgendaEntrega.AtualizacaoRemota.IdUsuario = Configuracoes.IdUsuario;
        }

        String lcJSONRetornoDados = HttpExecute("Comandos/AtualizaAgendaEntrega.ashx", lcAtualizaAgendaEntrega, true);
        // When there is no reply, the result is still returned with Erro = true and the message
        // from getMensagemErro. Callers therefore always get an object, never null.
        if (Utils.StringEmpty(lcJSONRetornoDados))
        {
            lcAtualizaAgendaEntregaResultado.Erro = true;
            lcAtualizaAgendaEntregaResultado.MensagemErro = getMensagemErro();
            return lcAtualizaAgendaEntregaResultado;
        }

        // Decoding replaces the pre-built result object. The Erro and MensagemErro in it come from
        // the server unless decoding itself failed.
        lcAtualizaAgendaEntregaResultado = (Geral.TAtualizaAgendaEntregaResultado) ut.FromJson(lcJSONRetornoDados, lcAtualizaAgendaEntregaResultado.getClass());

        lcMensagemErro = ut.getMensagemErro();

        // A decode failure overrides the server's fields. It forces Erro = true with the local
        // message.
        if (!Utils.StringEmpty(lcMensagemErro))
        {
            lcAtualizaAgendaEntregaResultado.Erro = true;
            lcAtualizaAgendaEntregaResultado.MensagemErro = lcMensagemErro;
        }

        return lcAtualizaAgendaEntregaResultado;
    }

    /**
     * Same request and reply pattern as AtualizaAgendaEntrega. It always returns a result object,
     * never null.
     */
    public Geral.TBuscaCadastroVeiculoResultado BuscaCadastroVeiculo(int pEmpresaVeiculo, String pVeiculo, String pCampoPesquisa)
    {
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TBuscaCadastroVeiculo lcBuscaCadastroVeiculo = new Geral.TBuscaCadastroVeiculo();
        Geral.TBuscaCadastroVeiculoResultado lcBuscaCadastroVeiculoResultado = new Geral.TBuscaCadastroVeiculoResultado();

        lcBuscaCadastroVeiculo.GravarLog = Configuracoes.LogAtivo;
        lcBuscaCadastroVeiculo.IdUsuario = Configuracoes.IdUsuario;
        lcBuscaCadastroVeiculo.SessionId = Configuracoes.SessionId;
        lcBuscaCadastroVeiculo.Empresa = pEmpresaVeiculo;
        lcBuscaCadastroVeiculo.Veiculo = pVeiculo;
        lcBuscaCadastroVeiculo.CampoPesquisa = pCampoPesquisa;

        String lcJSONRetornoDados = HttpExecute("Comandos/BuscaCadastroVeiculo.ashx", lcBuscaCadastroVeiculo, true);
        if (Utils.StringEmpty(lcJSONRetornoDados))
        {
            lcBuscaCadastroVeiculoResultado.Erro = true;
            lcBuscaCadastroVeiculoResultado.MensagemErro = getMensagemErro();
            return lcBuscaCadastroVeiculoResultado;
        }

        lcBuscaCadastroVeiculoResultado = (Geral.TBuscaCadastroVeiculoResultado) ut.FromJson(lcJSONRetornoDados, lcBuscaCadastroVeiculoResultado.getClass());

        lcMensagemErro = ut.getMensagemErro();

        if (!Utils.StringEmpty(lcMensagemErro))
        {
            lcBuscaCadastroVeiculoResultado.Erro = true;
            lcBuscaCadastroVeiculoResultado.MensagemErro = lcMensagemErro;
        }

        return lcBuscaCadastroVeiculoResultado;
    }

    /**
     * Same request and reply pattern. pListaEmpresas and pListaDepartamentos are sent as given, in
     * their string form.
     */
    public Geral.TBuscaListaAgendamentosResultado BuscaListaAgendamentos(String pListaEmpresas, String pListaDepartamentos, String pDataInicio, String pDataFim,
                                                             int pEmpresa, int pRevenda, long pContato, boolean pApenasConsultorOnline)
    {
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TBuscaListaAgendamentos lcBuscaListaAgendamentos = new Geral.TBuscaListaAgendamentos();
        Geral.TBuscaListaAgendamentosResultado lcBuscaListaAgendamentosResultado = new Geral.TBuscaListaAgendamentosResultado();

        lcBuscaListaAgendamentos.GravarLog = Configuracoes.LogAtivo;
        lcBuscaListaAgendamentos.IdUsuario = Configuracoes.IdUsuario;
        lcBuscaListaAgendamentos.SessionId = Configuracoes.SessionId;
        lcBuscaListaAgendamentos.ListaEmpresas = pListaEmpresas;
        lcBuscaListaAgendamentos.DataInicio = pDataInicio;
        lcBuscaListaAgendamentos.DataFim = pDataFim;
        lcBuscaListaAgendamentos.Empresa = pEmpresa;
        lcBuscaListaAgendamentos.Revenda = pRevenda;
        lcBuscaListaAgendamentos.Contato = pContato;
        lcBuscaListaAgendamentos.ListaDepartamentos = pListaDepartamentos;
        lcBuscaListaAgendamentos.ApenasConsultorOnline = pApenasConsultorOnline;

        String lcJSONRetornoDados = HttpExecute("Comandos/BuscaListaAgendamentos.ashx", lcBuscaListaAgendamentos, true);
        if (Utils.StringEmpty(lcJSONRetornoDados))
        {
            lcBuscaListaAgendamentosResultado.Erro = true;
            lcBuscaListaAgendamentosResultado.MensagemErro = getMensagemErro();
            return lcBuscaListaAgendamentosResultado;
        }

        lcBuscaListaAgendamentosResultado = (Geral.TBuscaListaAgendamentosResultado) ut.FromJson(lcJSONRetornoDados, lcBuscaListaAgendamentosResultado.getClass());

        lcMensagemErro = ut.getMensagemErro();

        if (!Utils.StringEmpty(lcMensagemErro))
        {
            lcBuscaListaAgendamentosResultado.Erro = true;
            lcBuscaListaAgendamentosResultado.MensagemErro = lcMensagemErro;
        }

        return lcBuscaListaAgendamentosResultado;
    }

    /**
     * Same request and reply pattern. IdGrupo is taken from the configuration, not from the
     * parameters.
     */
    public Geral.TBuscaAgendaEntregaResultado BuscaAgendaEntrega(String pListaEmpresas, Date pDataInicial, Date pDataFinal, String pColunaData,
                                             String pTipoVenda, String pNovoUsado, int pEmpresa, double pIdAgendamento,
                                             int pIdEmpresaGrupo, String pListaAgendamentos, String pListaDepartamentos, String pOrigemVenda, String pChassi,
                                             String pStatusFaturados)
    {
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TBuscaAgendaEntrega lcBuscaAgendaEntrega = new Geral.TBuscaAgendaEntrega();
        Geral.TBuscaAgendaEntregaResultado lcBuscaAgendaEntregaResultado = new Geral.TBuscaAgendaEntregaResultado();

        lcBuscaAgendaEntrega.GravarLog = Configuracoes.LogAtivo;
        lcBuscaAgendaEntrega.IdUsuario = Configuracoes.IdUsuario;
        lcBuscaAgendaEntrega.SessionId = Configuracoes.SessionId;
        lcBuscaAgendaEntrega.ListaEmpresas = pListaEmpresas;
        lcBuscaAgendaEntrega.DataInicial = pDataInicial;
        lcBuscaAgendaEntrega.DataFinal = pDataFinal;
        lcBuscaAgendaEntrega.IdEmpresa = pEmpresa;
        lcBuscaAgendaEntrega.IdAgendamento = pIdAgendamento;
        lcBuscaAgendaEntrega.IdEmpresaGrupo = pIdEmpresaGrupo;
        lcBuscaAgendaEntrega.ListaAgendamentos = pListaAgendamentos;
        lcBuscaAgendaEntrega.ColunaData = pColunaData;
        lcBuscaAgendaEntrega.TipoVenda = pTipoVenda;
        lcBuscaAgendaEntrega.NovoUsado = pNovoUsado;
        lcBuscaAgendaEntrega.ListaDepartamentos = pListaDepartamentos;
        lcBuscaAgendaEntrega.OrigemVenda = pOrigemVenda;
        lcBuscaAgendaEntrega.Chassi = pChassi;
        // This is the group id from the configuration. It is separate from pIdEmpresaGrupo, which
        // is sent as IdEmpresaGrupo.
        lcBuscaAgendaEntrega.IdGrupo = Configuracoes.IdGrupo;
        lcBuscaAgendaEntrega.StatusFaturados = pStatusFaturados;

        String lcJSONRetornoDados = HttpExecute("Comandos/BuscaAgendaEntrega.ashx", lcBuscaAgendaEntrega, true);
        if (Utils.StringEmpty(lcJSONRetornoDados))
        {
            lcBuscaAgendaEntregaResultado.Erro = true;
            lcBuscaAgendaEntregaResultado.MensagemErro = getMensagemErro();
            return lcBuscaAgendaEntregaResultado;
        }

        lcBuscaAgendaEntregaResultado = (Geral.TBuscaAgendaEntregaResultado) ut.FromJson(lcJSONRetornoDados, lcBuscaAgendaEntregaResultado.getClass());

        lcMensagemErro = ut.getMensagemErro();

        if (!Utils.StringEmpty(lcMensagemErro))
        {
            lcBuscaAgendaEntregaResultado.Erro = true;
            lcBuscaAgendaEntregaResultado.MensagemErro = lcMensagemErro;
        }

        return lcBuscaAgendaEntregaResultado;
    }

    /**
     * Same request and reply pattern. The pAtualizacao array is sent as is.
     */
    public Geral.TAtualizaAtendimentoResultado AtualizaAtendimento(long pIdAtendimento, int pEmpresa, int pRevenda, long pContato, long pNroOS,
                                                       Geral.TParametro [] pAtualizacao, boolean pBuscaCadastroCliente)
    {
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TAtualizaAtendimento lcAtualizaAtendimento = new Geral.TAtualizaAtendimento();
        Geral.TAtualizaAtendimentoResultado lcAtualizaAtendimentoResultado = new Geral.TAtualizaAtendimentoResultado();

        lcAtualizaAtendimento.GravarLog = Configuracoes.LogAtivo;
        lcAtualizaAtendimento.IdUsuario = Configuracoes.IdUsuario;
        lcAtualizaAtendimento.SessionId = Configuracoes.SessionId;
        lcAtualizaAtendimento.IdAtendimento = pIdAtendimento;
        lcAtualizaAtendimento.Empresa = pEmpresa;
        lcAtualizaAtendimento.Revenda = pRevenda;
        lcAtualizaAtendimento.Contato = pContato;
        lcAtualizaAtendimento.NroOs = pNroOS;
        lcAtualizaAtendimento.Atualizacao = pAtualizacao;
        lcAtualizaAtendimento.BuscaCadastroCliente = pBuscaCadastroCliente;

        String lcJSONRetornoDados = HttpExecute("Comandos/AtualizaAtendimento.ashx", lcAtualizaAtendimento, true);
        if (Utils.StringEmpty(lcJSONRetornoDados))
        {
            lcAtualizaAtendimentoResultado.Erro = true;
            lcAtualizaAtendimentoResultado.MensagemErro = getMensagemErro();
            return lcAtualizaAtendimentoResultado;
        }

        lcAtualizaAtendimentoResultado = (Geral.TAtualizaAtendimentoResultado) ut.FromJson(lcJSONRetornoDados, lcAtualizaAtendimentoResultado.getClass());

        lcMensagemErro = ut.getMensagemErro();

        if (!Utils.StringEmpty(lcMensagemErro))
        {
            lcAtualizaAtendimentoResultado.Erro = true;
            lcAtualizaAtendimentoResultado.MensagemErro = lcMensagemErro;
        }

        return lcAtualizaAtendimentoResultado;
    }

    /**
     * Unlike most calls here, this one skips AnalisaProcessoLogin and passes false to HttpExecute.
     * It also sends no SessionId or GravarLog.
     */
    public boolean ConectarContaPJ(double IdCliente, double IdClientePJ, boolean Desconecta) {
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TMobConectaPJ lcCnc = new Geral.TMobConectaPJ();
        Geral.TResposta lcResposta = new Geral.TResposta();
        boolean result = false;
        lcCnc.IdCliente = IdCliente;
        lcCnc.IdClientePJ = IdClientePJ;
        // Desconecta maps to Excluir, so true removes the link between the two clients.
        lcCnc.Excluir = Desconecta;
        lcCnc.IdUsuario = Configuracoes.IdUsuario;
        String lcJSONRetornoDados = HttpExecute("Comandos/ConectarClientePJ.ashx", lcCnc, false);
        if (Utils.StringEmpty(lcJSONRetornoDados)) {
            return false;
        }
        lcResposta = (Geral.TResposta) ut.FromJson(lcJSONRetornoDados, lcResposta.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (Utils.StringEmpty(lcMensagemErro)) {
            if (lcResposta.Erro) {
                lcMensagemErro = lcResposta.MensagemErro;
            } else {
                // Success means only that the server reported no error. Nothing is read back from
                // the reply.
                result = true;
            }
        }
        return result;
    }

    public boolean LeadMensagem(double idchat, String mensagem, boolean cmdtermino, String[] cmdsql, ERPDataTable[] tabelas, int lcMensagemTipo, double aIdArquivo, double aIdChatLeitura, double aIdMensagemLida) {
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        boolean result = false;
        Geral.TChatMensagem lcChatMensagem = new Geral.TChatMensagem();
        Geral.TChatMensagemResultado lcWRetorno = new Geral.TChatMensagemResultado();
        lcChatMensagem.GravarLog = Configuracoes.LogAtivo;
        lcChatMensagem.IdUsuario = Configuracoes.IdUsuario;
        lcChatMensagem.SessionId = Configuracoes.SessionId;
        lcChatMensagem.IdChat = idchat;
        lcChatMensagem.Mensagem = mensagem;
        lcChatMensagem.OrigemMobile = false;
        lcChatMensagem.IdChatLeitura = aIdChatLeitura;
        lcChatMensagem.IdMensagemLida = aIdMensagemLida;
        // OrigemMobile is true only in the Concessionaria module. Every other module sends false,
        // set just above.
        if (Modulo == Geral.TModuloApp.Concessionaria)
            lcChatMensagem.OrigemMobile = true;
        lcChatMensagem.ComandoTermino = cmdtermino;
        // The same tabelas array is passed again to BuscaDadosFinaliza below. The tables sent here
        // are the ones filled from the reply, so the two must keep the same order. Field names and
        // parameters are sent as null.
        lcChatMensagem.BuscaDados = this.BuscaDadosPrepara(cmdsql, tabelas, null, null);
        lcChatMensagem.Tipo = lcMensagemTipo;
        lcChatMensagem.IdArquivo = aIdArquivo;

        String r = HttpExecute("Comandos/ChatMensagem.ashx", lcChatMensagem, true);
        // Only null is checked here, unlike the StringEmpty checks elsewhere, so an empty reply is
        // still handed to FromJson. The local cleanup below runs in either case.
        if (r != null) {
            lcWRetorno = (Geral.TChatMensagemResultado) ut.FromJson(r, lcWRetorno.getClass());
            lcMensagemErro = ut.getMensagemErro();
            if (Utils.StringEmpty(lcMensagemErro)) {
                if (!lcWRetorno.Erro) {
                    result = this.BuscaDadosFinaliza(lcWRetorno.RetornoDados.GrupoCampos, tabelas, lcWRetorno.RetornoDados.ListaDados);
                } else {
                    lcMensagemErro = lcWRetorno.MensagemErro;
                }
            }
        }

        // This runs whatever the server outcome, even when HttpExecute returned null. Rows still
        // marked PENDENTE = 1 for this chat are always removed from the local table. The table is
        // CHAT_ITEM in the Concessionaria module and LEAD_ITEM otherwise.
        SQLiteDatabase db = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
        DBLocalOperacoes l = new DBLocalOperacoes(db);
        l.ExecutaComando("delete from " + (Modulo == Geral.TModuloApp.Concessionaria ? "CHAT_ITEM" : "LEAD_ITEM") + " where ID_CHAT = " + idchat + " and PENDENTE = 1" );

        return result;
    }

    /**
     * Returns true only when the reply decoded cleanly and the server reported no error. Any other
     * outcome leaves the reason in lcMensagemErro.
     */
    private boolean ValidaSessao() {
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        boolean result = false;
        Geral.TRequisicao lcRequisicao = new Geral.TRequisicao();
        Geral.TResposta lcWRetorno = new Geral.TResposta();
        lcRequisicao.GravarLog = Configuracoes.LogAtivo;
        lcRequisicao.IdUsuario = Configuracoes.IdUsuario;
        lcRequisicao.SessionId = Configuracoes.SessionId;

        String r = HttpExecute("Comandos/ValidaSessao.ashx", lcRequisicao, true);
        // An empty reply returns false without changing lcMensagemErro.
        if (Utils.StringEmpty(r))
            return false;

        lcWRetorno = (Geral.TResposta) ut.FromJson(r, lcWRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (Utils.StringEmpty(lcMensagemErro))
        {
            if (!lcWRetorno.Erro) {
                result = true;
            } else {
                lcMensagemErro = lcWRetorno.MensagemErro;
            }
        }
        return result;
    }

}
