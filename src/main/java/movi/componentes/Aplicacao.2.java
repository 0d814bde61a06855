package movi.componentes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import java.util.Date;

import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;

/**
 * Server calls for the mobile app. Each one loads the configuration, adds user, session and log
 * flag to the request, posts it, and reads the JSON reply. The last error is kept in
 * lcMensagemErro.
 */
public class Aplicacao {
    /**
     * This lock is static, so all instances share it. Only one chat or lead cover refresh runs at
     * a time, and two refreshes never mix their delete and insert steps on the local tables.
     */
    static final Object lockLeads = new Object();
    public Context ctx;
    public Geral.TModuloApp Modulo;
    public Utils ut;
    public Geral.TConfigMobile Configuracoes = new Geral.TConfigMobile();
    public Geral.TConfigApp configApp;
    private String lcMensagemErro = "";

    /**
     * Rebuilds CHAT_CAPA from the server. The local table is changed only when the fetch succeeds,
     * so a failed fetch keeps the old rows.
     */
    public boolean AtualizaChatCapa() {
        synchronized (lockLeads) {
            CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
            ERPDataTable lcDados = new ERPDataTable(ctx, Modulo);
            boolean resultado = BuscaLeadsCliente(lcDados);
            if (resultado) {
                SQLiteDatabase lcLocal = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
                DBLocalOperacoes lcDBLocal = new DBLocalOperacoes(lcLocal);
                // The delete and all the inserts commit together. Another connection never sees an
                // empty or half-filled table.
                lcLocal.beginTransactionNonExclusive();
                lcLocal.execSQL("delete from CHAT_CAPA");
                // ORDEM starts at 1 and follows the order the server returned. Three rows get 1, 2
                // and 3, so a reader can sort by ORDEM to get the server order back.
                int ordem = 0;
                for (int x = 0; x < lcDados.Count(); x++) {
                    ordem++;
                    // Edit and Post on the row come before the insert, so the stored row carries
                    // the new ORDEM.
                    lcDados.Rows.get(x).Edit();
                    lcDados.Rows.get(x).SetValue("ORDEM", ordem);
                    lcDados.Rows.get(x).Post();
                    lcDBLocal.Insert(lcDados.Rows.get(x), lcDados.Columns, "CHAT_CAPA");
                }
                lcLocal.setTransactionSuccessful();
                lcLocal.endTransaction();
            }
            return resultado;
        }
    }

    /**
     * Without MenuLead permission this returns false before taking the lock. LEAD_CAPA is then
     * left as it was.
     */
    public boolean AtualizaLeadsCapa() {
        if (!PermissaoFuncao(Geral.TDicFuncao.MenuLead, false)) {
            return false;
        }
        synchronized (lockLeads) {
            CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
            ERPDataTable lcDados = new ERPDataTable(ctx, Modulo);
            // The fixed flags and empty filters ask for the general lead list. The table is
            // cleared and refilled with that list.
            boolean resultado = BuscaLeads(lcDados, true, false, "", "", 0, "");
            if (resultado) {
                SQLiteDatabase lcLocal = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
                DBLocalOperacoes lcDBLocal = new DBLocalOperacoes(lcLocal);
                // Same rule as the chat cover: the delete and the inserts commit as one unit.
                lcLocal.beginTransactionNonExclusive();
                lcLocal.execSQL("delete from LEAD_CAPA");
                int ordem = 0;
                for (int x = 0; x < lcDados.Count(); x++) {
                    ordem++;
                    lcDados.Rows.get(x).Edit();
                    lcDados.Rows.get(x).SetValue("ORDEM", ordem);
                    lcDados.Rows.get(x).Post();
                    lcDBLocal.Insert(lcDados.Rows.get(x), lcDados.Columns, "LEAD_CAPA");
                }
                lcLocal.setTransactionSuccessful();
                lcLocal.endTransaction();
            }
            return resultado;
        }
    }

    /**
     * An empty reply means the HTTP call failed. The error then comes from getMensagemErro and the
     * reply is not parsed.
     */
    public Geral.TBuscaPdfCheckinResultado BuscaPdfCheckin(double pIdCheckin) {
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TBuscaPdfCheckinResultado lcRetorno = new Geral.TBuscaPdfCheckinResultado();
        Geral.TBuscaPdfCheckin lcRequest = new Geral.TBuscaPdfCheckin();
        lcRequest.GravarLog = Configuracoes.LogAtivo;
        lcRequest.IdUsuario = Configuracoes.IdUsuario;
        lcRequest.SessionId = Configuracoes.SessionId;
        lcRequest.IdCheckin = pIdCheckin;
        String lcRetornoString = HttpExecute("comandos/BuscaPdfCheckin.ashx", lcRequest, true);
        if (Utils.StringEmpty(lcRetornoString)) {
            lcRetorno.Erro = true;
            lcRetorno.MensagemErro = getMensagemErro();
            return lcRetorno;
        }
        // This replaces the default result with the parsed one. A parse error found by ut
        // overrides whatever the server said.
        lcRetorno = (Geral.TBuscaPdfCheckinResultado) ut.FromJson(lcRetornoString, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (!Utils.StringEmpty(lcMensagemErro)) {
            lcRetorno.Erro = true;
            lcRetorno.MensagemErro = lcMensagemErro;
        }
        return lcRetorno;
    }

    public Geral.TBuscaContatosResultado BuscaContatos(String pListaEmpresas, String pListaUsuarios) {
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TBuscaContatosResultado lcRetorno = new Geral.TBuscaContatosResultado();
        Geral.TBuscaContatos lcRequest = new Geral.TBuscaContatos();
        lcRequest.GravarLog = Configuracoes.LogAtivo;
        // The cast to long matches the type of this request's IdUsuario. Other requests take the
        // value as it is.
        lcRequest.IdUsuario = (long) Configuracoes.IdUsuario;
        lcRequest.SessionId = Configuracoes.SessionId;
        lcRequest.ListaEmpresas = pListaEmpresas;
        lcRequest.ListaUsuarios = pListaUsuarios;
        String lcRetornoString = HttpExecute("comandos/BuscaContatos.ashx", lcRequest, true);
        if (Utils.StringEmpty(lcRetornoString)) {
            lcRetorno.Erro = true;
            lcRetorno.MensagemErro = getMensagemErro();
            return lcRetorno;
        }
        lcRetorno = (Geral.TBuscaContatosResultado) ut.FromJson(lcRetornoString, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (!Utils.StringEmpty(lcMensagemErro)) {
            lcRetorno.Erro = true;
            lcRetorno.MensagemErro = lcMensagemErro;
        }
        return lcRetorno;
    }

    /**
     * Fetches the schedule for one day. When acrescentaoitempadrao is set, it also sends the
     * pending AGENDA entries stored in GER_TEMP.
     */
    public Geral.TMobBuscaAgendamentosResultado BuscaAgendamentosDMS(int pIdEmpresa, int pEmpresa, int pRevenda, Date pData, double pTempoPrevisto, boolean acrescentaoitempadrao, double IdFichaSuporte, boolean MostrarTodosConsultores) {
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TMobBuscaAgendamentosResultado lcRetorno = new Geral.TMobBuscaAgendamentosResultado();
        Geral.TMobBuscaAgendamentos lcRequest = new Geral.TMobBuscaAgendamentos();
        lcRequest.GravarLog = Configuracoes.LogAtivo;
        lcRequest.IdUsuario = Configuracoes.IdUsuario;
        lcRequest.SessionId = Configuracoes.SessionId;
        lcRequest.IdEmpresa = pIdEmpresa;
        lcRequest.Empresa = pEmpresa;
        lcRequest.Revenda = pRevenda;
        // The date is sent as text, day first, each part in two digits with a four-digit year.
        lcRequest.DataStr = ut.dateToString(pData, "dd/MM/yyyy");
        // Plates are requested only in the Geral module.
        lcRequest.MostraPlaca = (Modulo == Geral.TModuloApp.Geral);
        lcRequest.MostrarTodosConsultores = MostrarTodosConsultores;
        lcRequest.TempoPrevisto = pTempoPrevisto;
        lcRequest.IdFicha = IdFichaSuporte;
        if (acrescentaoitempadrao) {
            SQLiteDatabase lcLocal = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
            DBLocalOperacoes lcDBLocal = new DBLocalOperacoes(lcLocal);
            ERPDataTable lcResultadoInterno = lcDBLocal.BuscaDados(ctx, "select CAMPO_6, CAMPO_8  from GER_TEMP " + " where TIPO = 'AGENDA' ");
            // If there are no AGENDA rows, Itens keeps its default value and no empty array is
            // sent.
            if (lcResultadoInterno.Count() > 0) {
                // The array is sized to the row count. The index starts at -1 so the first
                // increment gives slot 0.
                Geral.TValor[] lcItens = new Geral.TValor[lcResultadoInterno.Count()];
                int ind = -1;
                for (ERPDataTable.ERPDataRow r : lcResultadoInterno.Rows) {
                    ind += 1;
                    Geral.TValor lcItem = new Geral.TValor();
                    lcItem.Str1 = r.AsString("CAMPO_6");
                    lcItem.Str2 = r.AsString("CAMPO_8");
                    lcItens[ind] = lcItem;
                }
                lcRequest.Itens = lcItens;
            }
        }
        String lcRetornoString = HttpExecute("comandos/BuscaAgendamentosDMS.ashx", lcRequest, true);
        if (Utils.StringEmpty(lcRetornoString)) {
            lcRetorno.Erro = true;
            lcRetorno.MensagemErro = getMensagemErro();
            return lcRetorno;
        }
        lcRetorno = (Geral.TMobBuscaAgendamentosResultado) ut.FromJson(lcRetornoString, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (!Utils.StringEmpty(lcMensagemErro)) {
            lcRetorno.Erro = true;
            lcRetorno.MensagemErro = lcMensagemErro;
        }
        return lcRetorno;
    }

    public Geral.TBuscaConteudoResultado BuscaConteudo(double pIdConteudo) {
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TBuscaConteudoResultado lcRetorno = new Geral.TBuscaConteudoResultado();
        Geral.TBuscaConteudo lcRequest = new Geral.TBuscaConteudo();
        lcRequest.GravarLog = Configuracoes.LogAtivo;
        lcRequest.IdUsuario = Configuracoes.IdUsuario;
        lcRequest.SessionId = Configuracoes.SessionId;
        lcRequest.IdConteudo = pIdConteudo;
        // The client id is sent only in the Concessionaria module. Other modules leave it at its
        // default.
        if (Modulo == Geral.TModuloApp.Concessionaria) {
            lcRequest.IdCliente = Configuracoes.IdClienteUsuario;
        }
        String lcRetornoString = HttpExecute("comandos/BuscaConteudo.ashx", lcRequest, true);
        if (Utils.StringEmpty(lcRetornoString)) {
            lcRetorno.Erro = true;
            lcRetorno.MensagemErro = getMensagemErro();
            return lcRetorno;
        }
        lcRetorno = (Geral.TBuscaConteudoResultado) ut.FromJson(lcRetornoString, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (!Utils.StringEmpty(lcMensagemErro)) {
            lcRetorno.Erro = true;
            lcRetorno.MensagemErro = lcMensagemErro;
        }
        return lcRetorno;
    }

    /**
     * The message is recorded locally only when both parsing and the server report success.
     */
    public Geral.TBuscaMensagemResultado BuscaMensagem(double pIdMensagem) {
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TBuscaMensagemResultado lcRetorno = new Geral.TBuscaMensagemResultado();
        Geral.TBuscaMensagem lcRequest = new Geral.TBuscaMensagem();
        lcRequest.GravarLog = Configuracoes.LogAtivo;
        lcRequest.IdUsuario = Configuracoes.IdUsuario;
        lcRequest.SessionId = Configuracoes.SessionId;
        lcRequest.IdMensagem = pIdMensagem;
        if (Modulo == Geral.TModuloApp.Concessionaria) {
            lcRequest.IdCliente = Configuracoes.IdClienteUsuario;
        }
        String lcRetornoString = HttpExecute("comandos/BuscaMensagem.ashx", lcRequest, true);
        if (Utils.StringEmpty(lcRetornoString)) {
            lcRetorno.Erro = true;
            lcRetorno.MensagemErro = getMensagemErro();
            return lcRetorno;
        }
        lcRetorno = (Geral.TBuscaMensagemResultado) ut.FromJson(lcRetornoString, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (!Utils.StringEmpty(lcMensagemErro)) {
            lcRetorno.Erro = true;
            lcRetorno.MensagemErro = lcMensagemErro;
        } else if (!lcRetorno.Erro) {
            SQLiteDatabase lcLocal = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
            DBLocalOperacoes lcDBLocal = new DBLocalOperacoes(lcLocal);
            // The existence check keeps GER_MENSAGEM to one row per ID when a message is fetched
            // more than once.
            String lcExiste = lcDBLocal.ExecutaSQLString("select ID from GER_MENSAGEM where ID = " + pIdMensagem);
            if (Utils.StringEmpty(lcExiste)) {
                String lcSQL = "insert into GER_MENSAGEM (ID) values (" + pIdMensagem + ")";
                lcDBLocal.ExecutaComando(lcSQL);
            }
        }
        return lcRetorno;
    }

    public Geral.TBuscaPacoteResultado BuscaPacote(String pOperacao, double pIdPacote, String pObservacao) {
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TBuscaPacoteResultado lcRetorno = new Geral.TBuscaPacoteResultado();
        Geral.TBuscaPacote lcRequest = new Geral.TBuscaPacote();
        lcRequest.GravarLog = Configuracoes.LogAtivo;
        lcRequest.IdUsuario = Configuracoes.IdUsuario;
        lcRequest.SessionId = Configuracoes.SessionId;
        lcRequest.Operacao = pOperacao;
        lcRequest.IdPacote = pIdPacote;
        lcRequest.Observacao = pObservacao;
        String lcRetornoString = HttpExecute("comandos/BuscaPacote.ashx", lcRequest, true);
        if (Utils.StringEmpty(lcRetornoString)) {
            lcRetorno.Erro = true;
            lcRetorno.MensagemErro = getMensagemErro();
            return lcRetorno;
        }
        lcRetorno = (Geral.TBuscaPacoteResultado) ut.FromJson(lcRetornoString, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (!Utils.StringEmpty(lcMensagemErro)) {
            lcRetorno.Erro = true;
            lcRetorno.MensagemErro = lcMensagemErro;
        }
        return lcRetorno;
    }

    /**
     * Besides the file itself, the Operacao fields tell the server which table, column and record
     * the file belongs to. pExcluir asks for that link to be removed.
     */
    public Geral.TEnviaArquivoResultado EnviaArquivo(String pBinary, double pIdArquivoPacote, int pIdEmpresaGrupo, String pMimeType, String pNomeArquivo, String pTipo, boolean pExcluir, Geral.TEnviaArquivoTabela pTabela, Geral.TEnviaArquivoColuna pColuna, double pIdRegistro, boolean pGerarPacote) {
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TEnviaArquivoResultado lcRetorno = new Geral.TEnviaArquivoResultado();
        Geral.TEnviaArquivo lcRequest = new Geral.TEnviaArquivo();
        lcRequest.GravarLog = Configuracoes.LogAtivo;
        lcRequest.IdUsuario = Configuracoes.IdUsuario;
        lcRequest.SessionId = Configuracoes.SessionId;
        lcRequest.Binary = pBinary;
        lcRequest.IdArquivoPacote = pIdArquivoPacote;
        lcRequest.IdEmpresaGrupo = pIdEmpresaGrupo;
        lcRequest.MimeType = pMimeType;
        lcRequest.NomeArquivo = pNomeArquivo;
        lcRequest.Tipo = pTipo;
        lcRequest.GerarPacote = pGerarPacote;
        lcRequest.Operacao.Excluir = pExcluir;
        lcRequest.Operacao.Tabela = pTabela;
        lcRequest.Operacao.Coluna = pColuna;
        lcRequest.Operacao.IdRegistro = pIdRegistro;
        String lcRetornoString = HttpExecute("comandos/EnviaArquivo.ashx", lcRequest, true);
        if (Utils.StringEmpty(lcRetornoString)) {
            lcRetorno.Erro = true;
            lcRetorno.MensagemErro = getMensagemErro();
            return lcRetorno;
        }
        lcRetorno = (Geral.TEnviaArquivoResultado) ut.FromJson(lcRetornoString, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (!Utils.StringEmpty(lcMensagemErro)) {
            lcRetorno.Erro = true;
            lcRetorno.MensagemErro = lcMensagemErro;
        }
        return lcRetorno;
    }

    /**
     * Returns only true or false. On a server-side failure, the server's message is copied into
     * lcMensagemErro for the caller.
     */
    public boolean AtualizaCheckin(double pIdCheckin, Geral.TModeloCheckinValor[] pItens, Geral.TSketch[] pSketch, Geral.TBuscaDadosAtendimentoResultado pDadosDMS, int pKM, String pNroPrisma, String pCorPrisma, String pNivelCombustivel, double pIdArquivoAssinatura, boolean pExcluir) {
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TAtualizaCheckinResultado lcRetorno = new Geral.TAtualizaCheckinResultado();
        Geral.TAtualizaCheckin lcRequest = new Geral.TAtualizaCheckin();
        lcRequest.GravarLog = Configuracoes.LogAtivo;
        lcRequest.IdUsuario = Configuracoes.IdUsuario;
        lcRequest.SessionId = Configuracoes.SessionId;
        lcRequest.IdCheckin = pIdCheckin;
        lcRequest.ItensCheck = pItens;
        lcRequest.ItensSketch = pSketch;
        // The DMS fields are filled only when service data is given. When pDadosDMS is null, these
        // fields keep their defaults.
        if (pDadosDMS != null) {
            lcRequest.Solicitacoes = pDadosDMS.DadosAtendimento.OficinaDMS.Solicitacoes;
            lcRequest.IdClienteDMS = pDadosDMS.IdClienteDMS;
            lcRequest.Clientes = pDadosDMS.Clientes;
            lcRequest.DescricaoModelo = pDadosDMS.DadosAtendimento.Veiculo.DescricaoModelo;
            lcRequest.Chassi = pDadosDMS.DadosAtendimento.Veiculo.Chassi;
        }
        lcRequest.KmAtual = pKM;
        lcRequest.NroPrisma = pNroPrisma;
        lcRequest.CorPrisma = pCorPrisma;
        lcRequest.NivelCombustivel = pNivelCombustivel;
        lcRequest.IdArquivoAssinatura = pIdArquivoAssinatura;
        lcRequest.Excluir = pExcluir;
        String lcRetornoString = HttpExecute("comandos/AtualizaCheckin.ashx", lcRequest, true);
        // This path returns false without setting lcMensagemErro here.
        if (Utils.StringEmpty(lcRetornoString)) {
            return false;
        }
        lcRetorno = (Geral.TAtualizaCheckinResultado) ut.FromJson(lcRetornoString, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (!Utils.StringEmpty(lcMensagemErro)) {
            return false;
        }
        if (!lcRetorno.Erro) {
            return true;
        }
        // Reached only when the reply parsed but the server flagged an error.
        lcMensagemErro = lcRetorno.MensagemErro;
        return false;
    }

    public boolean AtualizaEstoqueVeiculo(String pListaEmpresas) {
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TResposta lcRetorno = new Geral.TResposta();
        Geral.TAtualizaEstoqueVeiculo lcRequest = new Geral.TAtualizaEstoqueVeiculo();
        lcRequest.GravarLog = Configuracoes.LogAtivo;
        lcRequest.IdUsuario = (long) Configuracoes.IdUsuario;
        lcRequest.SessionId = Configuracoes.SessionId;
        lcRequest.ListaEmpresas = pListaEmpresas;
        String lcRetornoString = HttpExecute("comandos/AtualizaEstoqueVeiculo.ashx", lcRequest, true);
        if (Utils.StringEmpty(lcRetornoString)) {
            return false;
        }
        lcRetorno = (Geral.TResposta) ut.FromJson(lcRetornoString, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (!Utils.StringEmpty(lcMensagemErro)) {
            return false;
        }
        if (!lcRetorno.Erro) {
            return true;
        }
        lcMensagemErro = lcRetorno.MensagemErro;
        return false;
    }

    public boolean ExcluiMensagem(long pIdMensagem) {
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TResposta lcRetorno = new Geral.TResposta();
        Geral.TExcluiMensagem lcRequest = new Geral.TExcluiMensagem();
        lcRequest.GravarLog = Configuracoes.LogAtivo;
        lcRequest.IdUsuario = (long) Configuracoes.IdUsuario;
        lcRequest.SessionId = Configuracoes.SessionId;
        lcRequest.IdMensagem = pIdMensagem;
        String lcRetornoString = HttpExecute("comandos/ExcluiMensagem.ashx", lcRequest, true);
        if (Utils.StringEmpty(lcRetornoString)) {
            return false;
        }
        lcRetorno = (Geral.TResposta) ut.FromJson(lcRetornoString, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (!Utils.StringEmpty(lcMensagemErro)) {
            return false;
        }
        if (!lcRetorno.Erro) {
            return true;
        }
        lcMensagemErro = lcRetorno.MensagemErro;
        return false;
    }

    /**
     * pDadosUsuario is not sent. It is only filled from the returned Cadastro after a successful
     * call.
     */
    public boolean SincronizaUsuario(ERPDataTable pDadosUsuario, Geral.TParametro[] pAtualizacao) {
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TSincronizaUsuarioResultado lcRetorno = new Geral.TSincronizaUsuarioResultado();
        Geral.TSincronizaUsuario lcRequest = new Geral.TSincronizaUsuario();
        lcRequest.GravarLog = Configuracoes.LogAtivo;
        lcRequest.IdUsuario = (long) Configuracoes.IdUsuario;
        lcRequest.SessionId = Configuracoes.SessionId;
        lcRequest.Atualizacao = pAtualizacao;
        String lcRetornoString = HttpExecute("comandos/SincronizaUsuario.ashx", lcRequest, true);
        if (Utils.StringEmpty(lcRetornoString)) {
            return false;
        }
        lcRetorno = (Geral.TSincronizaUsuarioResultado) ut.FromJson(lcRetornoString, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (!Utils.StringEmpty(lcMensagemErro)) {
            return false;
        }
        // Success requires both no server error and BuscaDadosFinaliza succeeding. A fill failure
        // also returns false.
        if (lcRetorno.Erro) {
            lcMensagemErro = lcRetorno.MensagemErro;
            return false;
        } else if (BuscaDadosFinaliza(lcRetorno.Cadastro.GrupoCampos, new ERPDataTable[]{pDadosUsuario}, lcRetorno.Cadastro.ListaDados)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * pOperacao is passed through unchanged, and the server decides what it does with the listed
     * files.
     */
    public boolean OperacaoFichaFoto(double pIdFicha, double[] pListaIdArquivo, String pOperacao) {
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TResposta lcRetorno = new Geral.TResposta();
        Geral.TOperacaoFichaFoto lcRequest = new Geral.TOperacaoFichaFoto();
        lcRequest.GravarLog = Configuracoes.LogAtivo;
        lcRequest.IdUsuario = Configuracoes.IdUsuario;
        lcRequest.SessionId = Configuracoes.SessionId;
        lcRequest.IdFicha = pIdFicha;
        lcRequest.ListaIdArquivo = pListaIdArquivo;
        lcRequest.Operacao = pOperacao;
        // IdCliente is set to 0 explicitly, then replaced with the user's client only in the
        // Concessionaria module.
        lcRequest.IdCliente = 0;
        if (Modulo == Geral.TModuloApp.Concessionaria) {
            lcRequest.IdCliente = Configuracoes.IdClienteUsuario;
        }
        String lcRetornoString = HttpExecute("comandos/OperacaoFichaFoto.ashx", lcRequest, true);
        if (Utils.StringEmpty(lcRetornoString)) {
            return false;
        }
        lcRetorno = (Geral.TResposta) ut.FromJson(lcRetornoString, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (!Utils.StringEmpty(lcMensagemErro)) {
            return false;
        }
        if (!lcRetorno.Erro) {
            return true;
        }
        lcMensagemErro = lcRetorno.MensagemErro;
        return false;
    }

}
