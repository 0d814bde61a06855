package movi.componentes;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import java.util.Date;

import movi.componentes.Geral.*;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;

public class Aplicacao {
    public Utils ut;
    private Geral.TTipoLocalServicos localServicos;
    public Geral.TModuloApp Modulo;
    public Context ctx;
    private String lcMensagemErro = "";
    public TConfigMobile Configuracoes = new TConfigMobile();
    public TConfigApp configApp;

    /**
     * Fetches check-in data from the server. When the result has status "E" and a positive
     * company, it also caches the agenda's solicitations locally with origin "O". Failures come
     * back with Erro set rather than as an exception.
     */
    public TBuscaDadosCheckinResultado BuscaDadosCheckin(int pEmpresa, double pCheckin,  long pContato, String pOperacao, String pChassi, long pCliente, String pNomeCliente, String pTipo, int pCheckinCapa)  {
        TBuscaDadosCheckin pParam = new Geral.TBuscaDadosCheckin();
        TBuscaDadosCheckinResultado lcRetorno = new Geral.TBuscaDadosCheckinResultado();


        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        pParam.GravarLog = Configuracoes.LogAtivo;
        pParam.IdUsuario = Configuracoes.IdUsuario;
        pParam.SessionId = Configuracoes.SessionId;
        pParam.IdEmpresaGrupo = Configuracoes.IdEmpresaGrupo;

        pParam.IdEmpresa = pEmpresa;
        pParam.IdCheckin = pCheckin;
        pParam.Contato = pContato;
        pParam.Operacao = pOperacao;
        pParam.Chassi = pChassi;
        pParam.Cliente = pCliente;
        pParam.NomeCliente = pNomeCliente;
        pParam.Tipo = pTipo;
        pParam.IdCheckinCapa = pCheckinCapa;

        String resposta = HttpExecute("Comandos/BuscaDadosCheckin.ashx", pParam, true);
        // An empty response means the request itself failed. The message comes from
        // getMensagemErro rather than from a parsed result.
        if(Utils.StringEmpty(resposta)) {
            lcRetorno.Erro = true;
            lcRetorno.MensagemErro = getMensagemErro();
            return lcRetorno;
        }

        // The placeholder result is replaced by the parsed one. A JSON parse failure is reported
        // through ut.getMensagemErro and takes priority over the server's own Erro flag.
        lcRetorno = ut.FromJson(resposta, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (!Utils.StringEmpty(lcMensagemErro)) {
            lcRetorno.Erro = true;
            lcRetorno.MensagemErro = lcMensagemErro;
        }

        if(lcRetorno.Erro)
            return lcRetorno;

        // The local write only runs for a successful result with status "E" and a positive
        // company. DadosAgenda.Dados must be present for this check.
        if ((lcRetorno.DadosAgenda.Dados.Empresa > 0) && lcRetorno.Status.equals("E")) {
            TDadosAtendimento da = new Geral.TDadosAtendimento();
            da.Empresa = lcRetorno.DadosAgenda.Dados.Empresa;
            da.Revenda = lcRetorno.DadosAgenda.Dados.Revenda;
            da.Contato = lcRetorno.DadosAgenda.Dados.Contato;
            // "O" is the only origin GravaDadosAtendimento stores, so this value is what makes the
            // write happen.
            da.Origem = "O";
            da.OficinaDMS.Solicitacoes = lcRetorno.DadosAgenda.Solicitacoes;
            GravaDadosAtendimento(da);
        }
        return lcRetorno;
    }

    /**
     * Mirrors one service, contact or origin "O" record into the local OFI_SOLICITACAO tables,
     * replacing what was stored for the same EMPRESA, REVENDA and CONTATO. Any other origin
     * returns without touching the database.
     */
    public void GravaDadosAtendimento(TDadosAtendimento pCab) {
        if (!ut.IsEqual(pCab.Origem, "O"))
            return;

        SQLiteDatabase db = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
        DBLocalOperacoes oper = new DBLocalOperacoes(db);
        int lcId;

        // The existence check only gates the deletes. A first sync for a contact goes straight to
        // the inserts.
        if(oper.ExecutaSQLInteger("select ID from OFI_SOLICITACAO " +
                " where EMPRESA = " + pCab.Empresa +
                " and REVENDA = " + pCab.Revenda +
                " and CONTATO = " + pCab.Contato) > 0) {
            // Items go first because their delete finds the parent IDs through a subquery on
            // OFI_SOLICITACAO. If the headers were removed first, the subquery would match nothing
            // and the items would be left orphaned.
            oper.ExecutaComando(
                    "delete from OFI_SOLICITACAO_ITEM" +
                            " where ID_SOLICITACAO in (select ID " +
                            " from OFI_SOLICITACAO " +
                            " where EMPRESA = " + pCab.Empresa +
                            " and REVENDA = " + pCab.Revenda +
                            " and CONTATO = " + pCab.Contato + ")");

            oper.ExecutaComando(
                    "delete from OFI_SOLICITACAO " +
                            " where EMPRESA = " + pCab.Empresa +
                            " and REVENDA = " + pCab.Revenda +
                            " and CONTATO = " + pCab.Contato);
        }

        // A null list leaves the contact with no local solicitations, since the old ones were
        // already deleted above.
        if(pCab.OficinaDMS.Solicitacoes != null)
            for(TSolicitacao s : pCab.OficinaDMS.Solicitacoes) {
                ContentValues values = new ContentValues();

                values.put( "EMPRESA", pCab.Empresa);
                values.put("REVENDA", pCab.Revenda);
                values.put("CONTATO",  pCab.Contato);
                values.put("NRO_SOLICITACAO", s.NroSolicitacao);
                values.put("DES_SOLICITACAO", s.Descricao);
                values.put("TIPO_SERVICO_OS", s.TipoServicoOs);
                values.put("TIPO_SERVICO", s.TipoServico);
                oper.Insert("OFI_SOLICITACAO", values);

                // The new row's ID is read back by EMPRESA, REVENDA, CONTATO and NRO_SOLICITACAO.
                // This picks the right row only while that combination is unique, which the delete
                // above keeps true for earlier syncs. Two solicitations with the same number in
                // one payload would both resolve to a single ID.
                lcId = oper.ExecutaSQLInteger("select ID from OFI_SOLICITACAO " +
                                " where EMPRESA = " + pCab.Empresa +
                                " and REVENDA = " + pCab.Revenda +
                                " and CONTATO = " + pCab.Contato +
                                " and NRO_SOLICITACAO = " + s.NroSolicitacao);

                // A null or empty item array still keeps the header row, just with no items.
                if((s.Itens != null) && (s.Itens.length > 0))
                    for(TSolicitacaoItem i:s.Itens) {
                        values = new ContentValues();
                        values.put("ID_SOLICITACAO", lcId);
                        values.put("TIPO", i.Tipo);
                        values.put("CODIGO", i.Codigo);
                        values.put("CODIGO_PUBLICO", i.CodigoPublico);
                        values.put("DESCRICAO", i.Descricao);
                        // KIT is written only when positive. A zero or negative kit leaves the
                        // column to the table's default instead of storing the value.
                        if(i.Kit > 0)
                        values.put("KIT", i.Kit);
                        values.put("NRO_LANCAMENTO", i.NroLancamento);
                        values.put("QUANTIDADE", i.Quantidade);
                        values.put("VAL_UNITARIO", i.ValorUnitario);
                        values.put("VAL_DESCONTO", i.ValorDesconto);
                        values.put("PER_DESCONTO", i.PerDesconto);
                        values.put("VAL_TOTAL", i.ValorTotal);
                        oper.Insert("OFI_SOLICITACAO_ITEM", values);
                    }
            }
    }

    /**
     * Returns true only when the response parses and Erro is false. Otherwise the reason is left
     * in lcMensagemErro, which is either a parse error or the server's message. An empty response
     * returns false without updating it.
     */
    public boolean AprovaRejeitaSolicitacao(boolean pAprovar, String pAssunto, String pMensagem, double pIdSolicitacao) {
        TAprovaRejeitaSolicitacao pParam = new Geral.TAprovaRejeitaSolicitacao();
        TResposta lcRetorno = new Geral.TResposta();


        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        pParam.GravarLog = Configuracoes.LogAtivo;
        pParam.IdUsuario = Configuracoes.IdUsuario;
        pParam.SessionId = Configuracoes.SessionId;

        pParam.Aprovar = pAprovar;
        pParam.Assunto = pAssunto;
        pParam.IdSolicitacao = pIdSolicitacao;
        pParam.Mensagem = pMensagem;


        String resposta = HttpExecute("Comandos/AprovaRejeitaSolicitacao.ashx", pParam, true);
        if(Utils.StringEmpty(resposta))
            return false;

        lcRetorno = ut.FromJson(resposta, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (Utils.StringEmpty(lcMensagemErro))
        {
            if(!lcRetorno.Erro)
                return true;
            lcMensagemErro = lcRetorno.MensagemErro;
        }

        return false;
    }

    /**
     * Same result convention as AprovaRejeitaSolicitacao. The client ID always comes from the
     * stored settings, never from the caller.
     */
    public boolean IncluiAprovacao(String pDescricao, TTipoAprovacao pTipoAprovacao, int pEmpresa, String pCampoAux1, String pCampoAux2) {
        TIncluiAprovacao pParam = new Geral.TIncluiAprovacao();
        TResposta lcRetorno = new Geral.TResposta();


        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        pParam.GravarLog = Configuracoes.LogAtivo;
        pParam.IdUsuario = Configuracoes.IdUsuario;
        pParam.SessionId = Configuracoes.SessionId;

        pParam.IdCliente = Configuracoes.IdClienteUsuario;
        pParam.IdEmpresa = pEmpresa;
        pParam.Descricao = pDescricao;
        pParam.CampoAux1 = pCampoAux1;
        pParam.CampoAux2 = pCampoAux2;

        String resposta = HttpExecute("Comandos/IncluiAprovacao.ashx", pParam, true);
        if(Utils.StringEmpty(resposta))
            return false;

        lcRetorno = ut.FromJson(resposta, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (Utils.StringEmpty(lcMensagemErro))
        {
            if(!lcRetorno.Erro)
                return true;
            lcMensagemErro = lcRetorno.MensagemErro;
        }

        return false;
    }

    /**
     * Same result convention as AprovaRejeitaSolicitacao.
     */
    public boolean EnviaPush(double pIdCliente, String pTitulo, String pMensagem, TOrigemNotificacao pOrigem, int pEmpresa) {
        TEnviaPush pParam = new Geral.TEnviaPush();
        TResposta lcRetorno = new Geral.TResposta();


        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        pParam.GravarLog = Configuracoes.LogAtivo;
        pParam.IdUsuario = Configuracoes.IdUsuario;
        pParam.SessionId = Configuracoes.SessionId;
        pParam.IdCliente = pIdCliente;
        pParam.Mensagem = pMensagem;
        pParam.Titulo = pTitulo;
        pParam.IdEmpresa = pEmpresa;
        pParam.Origem = pOrigem;

        String resposta = HttpExecute("Comandos/EnviaPush.ashx", pParam, true);
        if(Utils.StringEmpty(resposta))
            return false;

        lcRetorno = ut.FromJson(resposta, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (Utils.StringEmpty(lcMensagemErro))
        {
            if(!lcRetorno.Erro)
                return true;
            lcMensagemErro = lcRetorno.MensagemErro;
        }

        return false;
    }

    /**
     * Sends only the user ID, with no session ID or log flag, and does not run the login check
     * first. The result convention is the same as AprovaRejeitaSolicitacao.
     */
    public boolean OperacaoFichaProprietario(int pCliente, String pChassi, String pNCI) {
        TMobOperacaoFichaProprietario pParam = new Geral.TMobOperacaoFichaProprietario();
        TResposta lcRetorno = new Geral.TResposta();


        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        pParam.Chassi = pChassi;
        pParam.Operacao = pNCI;
        pParam.Cliente = pCliente;
        pParam.IdUsuario = Configuracoes.IdUsuario;

        String resposta = HttpExecute("Comandos/OperacaoFichaProprietario.ashx", pParam, false);
        if(Utils.StringEmpty(resposta))
            return false;

        lcRetorno = ut.FromJson(resposta, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (Utils.StringEmpty(lcMensagemErro))
        {
            if(!lcRetorno.Erro)
                return true;
            lcMensagemErro = lcRetorno.MensagemErro;
        }

        return false;
    }

    public boolean IncluiChassiDMS(double pCliente, String pPlaca, String pModelo, int pKmAtual, Date pDatavenda) {
        TMobIncluiChassi pParam = new Geral.TMobIncluiChassi();
        TResposta lcRetorno = new Geral.TResposta();


        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        // AnoModelo is always sent as 1 here. The caller cannot supply a model year through this
        // method.
        pParam.AnoModelo = 1;
        pParam.Cliente = pCliente;
        pParam.DataPrimeiraVenda = pDatavenda;
        pParam.KmAtual = pKmAtual;
        pParam.Empresa = Configuracoes.EmpresaPadraoDMS;
        pParam.Revenda  =  Configuracoes.RevendaPadraoDMS;
        pParam.Modelo = pModelo;
        // The plate is sent with its mask characters removed.
        pParam.Placa = ut.RemoveMascara(pPlaca);
        pParam.IdUsuario = Configuracoes.IdUsuario;

        // The request goes to the DMS services; the main location is restored afterwards
        boolean lcEnviouDMS = (localServicos != Geral.TTipoLocalServicos.LOCAL_DMS);
        localServicos = Geral.TTipoLocalServicos.LOCAL_DMS;

        String resposta = HttpExecute("Comandos/IncluiChassi.ashx", pParam, false);

        // The location is reset to LOCAL_PRINCIPAL, not to whatever value it held before. It is
        // reset only when this method changed it. If the caller was already on LOCAL_DMS, it stays
        // there.
        if(lcEnviouDMS)
            localServicos = Geral.TTipoLocalServicos.LOCAL_PRINCIPAL;

        if(Utils.StringEmpty(resposta))
            return false;

        lcRetorno = ut.FromJson(resposta, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (Utils.StringEmpty(lcMensagemErro))
        {
            if(!lcRetorno.Erro)
                return true;
            lcMensagemErro = lcRetorno.MensagemErro;
        }

        return false;
    }

    /**
     * Always passes the successful result to GravaDadosAtendimento. Whether anything is stored
     * depends on the Origem the server returned.
     */
    public TBuscaDadosAtendimentoResultado BuscaDadosAtendimento(long pIdAtendimento,int pEmpresa, int pRevenda, long pContato,  int pIdEmpresa,long pIdClienteDMS,boolean pBuscaDadosAdicionais,boolean pBuscaCadastroCliente,  boolean pBuscaHistoricoAtendimento,TOperacaoProvidencia pOperacaoProvidencia   )  {
        TBuscaDadosAtendimento pParam = new Geral.TBuscaDadosAtendimento();
        TBuscaDadosAtendimentoResultado lcRetorno = new Geral.TBuscaDadosAtendimentoResultado();


        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        pParam.GravarLog = Configuracoes.LogAtivo;
        pParam.IdUsuario = Configuracoes.IdUsuario;
        pParam.SessionId = Configuracoes.SessionId;

        pParam.IdAtendimento = pIdAtendimento;
        pParam.Empresa = pEmpresa;
        pParam.Revenda = pRevenda;
        pParam.Contato = pContato;
        pParam.IdEmpresa = pIdEmpresa;
        pParam.IdClienteDMS = pIdClienteDMS;
        pParam.BuscaDadosAdicionais = pBuscaDadosAdicionais;
        pParam.BuscaCadastroCliente = pBuscaCadastroCliente;
        pParam.BuscaHistoricoAtendimento = pBuscaHistoricoAtendimento;
        pParam.OperacaoProvidencia =  pOperacaoProvidencia;
        String resposta = HttpExecute("Comandos/BuscaDadosAtendimento.ashx", pParam, true);
        if(Utils.StringEmpty(resposta)) {
            lcRetorno.Erro = true;
            lcRetorno.MensagemErro = getMensagemErro();
            return lcRetorno;
        }
        lcRetorno = ut.FromJson(resposta, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (!Utils.StringEmpty(lcMensagemErro)) {
            lcRetorno.Erro = true;
            lcRetorno.MensagemErro = lcMensagemErro;
        }

        if(lcRetorno.Erro)
            return lcRetorno;

            GravaDadosAtendimento(lcRetorno.DadosAtendimento);
        return lcRetorno;
    }

    /**
     * The acting user is the stored DMS code. The result convention is the same as
     * AprovaRejeitaSolicitacao.
     */
    public boolean AtualizaFichaVeiculoDMS(String pOperacao, String pChassi, int pAnoFabricacao, int pAnoModelo, String pCombustivel, String pCor, String pEngenharia, String pModelo, String pPlaca, String pTipoPintura, String pTipoVeiculo, String pDt1Venda, String pRenavam, long pClienteProprietario, int pEmpresa, int pRevenda) {
        TMobAtualizaFichaVeiculo pParam = new Geral.TMobAtualizaFichaVeiculo();
        TResposta lcRetorno = new Geral.TResposta();


        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        pParam.Operacao = pOperacao;
        pParam.IdUsuario = Configuracoes.IdUsuario;
        pParam.UsuarioAcao = Configuracoes.CodigoDMS;
        pParam.Chassi = pChassi;
        pParam.AnoFabricacao = pAnoFabricacao;
        pParam.AnoModelo = pAnoModelo;
        pParam.Combustivel = pCombustivel;
        pParam.Cor = pCor;
        pParam.Engenharia = pEngenharia;
        pParam.Modelo = pModelo;
        pParam.Placa = ut.RemoveMascara(pPlaca);
        pParam.TipoPintura= pTipoPintura;
        pParam.TipoVeiculo = pTipoVeiculo;
        pParam.Data1Venda = pDt1Venda;
        pParam.Renavam = pRenavam;
        pParam.ClienteProprietario = pClienteProprietario;
        pParam.Empresa = pEmpresa;
        pParam.Revenda = pRevenda;

        String resposta = HttpExecute("Comandos/AtualizaFichaVeiculo.ashx", pParam, false);
        if(Utils.StringEmpty(resposta))
            return false;

        lcRetorno = ut.FromJson(resposta, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (Utils.StringEmpty(lcMensagemErro))
        {
            if(!lcRetorno.Erro)
                return true;
            lcMensagemErro = lcRetorno.MensagemErro;
        }

        return false;

    }

    /**
     * The acting user is the stored DMS code. The result convention is the same as
     * AprovaRejeitaSolicitacao.
     */
    public boolean AtualizaCadastroVeiculoDMS(int pEmpresa, String pVeiculo, String pOperacao, String pMensagem) {
        TMobAtualizaCadastroVeiculo pParam = new Geral.TMobAtualizaCadastroVeiculo();
        TResposta lcRetorno = new Geral.TResposta();


        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        pParam.IdUsuario = Configuracoes.IdUsuario;

        pParam.Empresa = pEmpresa;
        pParam.Veiculo = pVeiculo;
        pParam.OperacaoDespachante = pOperacao;
        pParam.ComentarioDespachante = pMensagem;
        pParam.UsuarioAcao= Configuracoes.CodigoDMS;

        String resposta = HttpExecute("Comandos/AtualizaCadastroVeiculo.ashx", pParam, false);
        if(Utils.StringEmpty(resposta))
            return false;

        lcRetorno = ut.FromJson(resposta, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (Utils.StringEmpty(lcMensagemErro))
        {
            if(!lcRetorno.Erro)
                return true;
            lcMensagemErro = lcRetorno.MensagemErro;
        }

        return false;
    }

    /**
     * Stored settings change only after the server accepts the change. On any failure the saved
     * login and password stay as they were.
     */
    public boolean AlteraSenha(String pNovaSenha, String pNovoLogin, long pUsuario)  {
        TAlteraSenha pParam = new Geral.TAlteraSenha();
        TResposta lcRetorno = new Geral.TResposta();


        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        pParam.GravarLog = Configuracoes.LogAtivo;
        pParam.IdUsuario = Configuracoes.IdUsuario;
        pParam.SessionId = Configuracoes.SessionId;
        pParam.IdUsuarioAlterar = pUsuario;
        pParam.NovaSenha = ut.CriptografaSenha(pNovaSenha);
        pParam.SenhaAtual = Configuracoes.Senha;

        // A null or empty new login is sent as "", so the server receives an empty login field
        // rather than a missing one. In the Geral module the login goes unchanged; in every other
        // module configApp.DominioLogin is appended.
        if(!Utils.StringEmpty(pNovoLogin))
            if(Modulo == Geral.TModuloApp.Geral)
                pParam.NovoLogin = pNovoLogin;
            else
                pParam.NovoLogin = pNovoLogin + configApp.DominioLogin;
        else
            pParam.NovoLogin = "";

        String resposta = HttpExecute("Comandos/AlteraSenha.ashx", pParam, true);
        if(Utils.StringEmpty(resposta))
            return false;

        lcRetorno = ut.FromJson(resposta, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (Utils.StringEmpty(lcMensagemErro))
        {
            if(!lcRetorno.Erro) {
                // Settings are reloaded before saving, so the write below starts from the stored
                // values rather than whatever is in memory. The password is kept in the same
                // encrypted form that was sent to the server.
                CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
                if(!Utils.StringEmpty(pNovaSenha))
                    Configuracoes.Senha = ut.CriptografaSenha(pNovaSenha);
                // An empty new login leaves the stored login as it was. The same applies to an
                // empty password above.
                if(!Utils.StringEmpty(pNovoLogin))
                    Configuracoes.Login = pNovoLogin;
                CarregaGravaConfiguracoes(TTipoConfiguracao.GRAVAR);
                // The session is validated again right after the new credentials are persisted.
                ValidaSessao();
                return true;
            }
            lcMensagemErro = lcRetorno.MensagemErro;
        }

        return false;
    }

    public void ConfirmaLeituraNotificacao(String pIdNotificacao, boolean pRecebimento,  TTipoPush pTipo)  {
        TConfirmaLeituraNotificacao pParam = new Geral.TConfirmaLeituraNotificacao();
        TResposta lcRetorno = new Geral.TResposta();


        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        pParam.GravarLog = Configuracoes.LogAtivo;
        pParam.IdUsuario = Configuracoes.IdUsuario;
        pParam.SessionId = Configuracoes.SessionId;

        pParam.IdNotificacao = pIdNotificacao;
        pParam.Recebimento = pRecebimento;
        pParam.Tipo = pTipo;

        // The response is ignored, so a failed confirmation is not reported to the caller.
        HttpExecute("Comandos/ConfirmaLeituraNotificacao.ashx", pParam, false);
    }

    public boolean FecharSessao(boolean pManterToken) {
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        // When there is no open session, nothing is sent and the method counts as already closed.
        if(Utils.StringEmpty(Configuracoes.SessionId))
            return true;

        // Local defaults are cleared before the server call. If the request then fails, the device
        // has still dropped them.
        LimpaDefault();

        TResposta lcRetorno = new Geral.TResposta();
        TFechaSessao pParam = new Geral.TFechaSessao();
        pParam.IdUsuario = Configuracoes.IdUsuario;
        pParam.SessionId = Configuracoes.SessionId;
        pParam.GravarLog = Configuracoes.LogAtivo;
        // The push token is sent so the server can decide about it based on pManterToken.
        pParam.TokenId = Configuracoes.TokenId;
        pParam.ManterToken = pManterToken;

        String resposta = HttpExecute("Comandos/FecharSessao.ashx", pParam, false);
        if(Utils.StringEmpty(resposta))
            return false;

        lcRetorno = ut.FromJson(resposta, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (Utils.StringEmpty(lcMensagemErro))
        {
            if(!lcRetorno.Erro)
                return true;
            lcMensagemErro = lcRetorno.MensagemErro;
        }

        return false;
    }


}
