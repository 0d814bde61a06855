package movi.componentes;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;

public class Aplicacao
{             
    public Utils           ut;
    public Geral.TModuloApp Modulo;
    public Context         ctx;            
    public Geral.TConfigApp configApp;
    private String          lcMensagemErro = "";       
    
    public Geral.TConfigMobile Configuracoes = new Geral.TConfigMobile();      
    
    /**
     * Sends a rating for the item with this Id. Returns false on an empty response, on a
     * client-side parse or transport error, or on a server-reported error; any message is then
     * available through lcMensagemErro.
     */
    public boolean AvaliaAtendimento(double Id, String Tipo, String Nota, String Observacao)
    {       
       ut.AnalisaProcessoLogin();
       CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
 
       Geral.TResposta resposta = new Geral.TResposta();
       Geral.TAvaliacaoAtendimento request = new Geral.TAvaliacaoAtendimento();

       request.GravarLog          = Configuracoes.LogAtivo;
       request.IdUsuario          = Configuracoes.IdUsuario;
       request.SessionId          = Configuracoes.SessionId;
       request.Id                 = Id;
       request.Tipo               = Tipo;
       request.Nota               = Nota;       
       request.Observacao         = Observacao;

       String response = HttpExecute("comandos/AvaliacaoAtendimento.ashx",request,true);          

       // An empty response returns false without touching lcMensagemErro, so the message left
       // there comes from earlier handling.
       if(Utils.StringEmpty(response)) {
         return false;
       }

       resposta = ut.FromJson(response,resposta.getClass());

       // Client-side errors from ut are checked before the server's Erro flag and take precedence
       // over the server's message.
       lcMensagemErro = ut.getMensagemErro();
       if(!Utils.StringEmpty(lcMensagemErro))           
         return false;
       else if(resposta.Erro) {
         lcMensagemErro = resposta.MensagemErro;           
         return false;
       }
      
       return true;
    }
    
    /**
     * Adds, changes or removes a part or service line for a workshop appointment. On success it
     * saves the returned appointment data locally.
     */
    public boolean OperacaoPecaServico(String Operacao, String Tipo, int Empresa, int Revenda, long Contato, int NroSolicitacao, int NroLancamento, 
                                       int Codigo, double ValorUnitario, double Quantidade, String TipoServico, String DesSolicitacao, 
                                       double PctDesconto, double ValDesconto, boolean Desconto, double ValDescontoPecas, 
                                       double ValDescontoServicos, double PctDescontoPecas, double PctDescontoServicos)
    {             
       ut.AnalisaProcessoLogin();
       CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

       Geral.TBuscaDadosAgendaOficinaDMSResultado resultado = new Geral.TBuscaDadosAgendaOficinaDMSResultado();
       Geral.TMobOperacaoPecaServico request = new Geral.TMobOperacaoPecaServico();
     
       // The configured user id is cast to long to fit this request's field.
       request.IdUsuario             = (long)Configuracoes.IdUsuario;
       request.SessionId             = Configuracoes.SessionId;
       request.GravarLog             = Configuracoes.LogAtivo;
       request.Operacao              = Operacao;
       request.Tipo                  = Tipo;
       request.Empresa               = Empresa;
       request.Revenda               = Revenda;
       request.Contato               = Contato;
       request.NroSolicitacao        = NroSolicitacao;
       request.NroLancamento         = NroLancamento;
       request.Codigo                = Codigo;
       request.ValorUnitario         = ValorUnitario;       
       request.Quantidade            = Quantidade;
       request.TipoServico           = TipoServico;
       request.DesSolicitacao        = DesSolicitacao;
       request.PctDesconto           = PctDesconto;
       request.ValDesconto           = ValDesconto;
       request.ValDescontoPecas      = ValDescontoPecas;
       request.ValDescontoServicos   = ValDescontoServicos;
       
       // The per-group discount percentages are sent together with the discount amounts and the
       // overall discount flag.
       request.PctDescontoPecas      = PctDescontoPecas;
       request.PctDescontoServicos   = PctDescontoServicos;

       request.Desconto              = Desconto;             

       String response = HttpExecute("comandos/OperacaoPecaServico.ashx",request,true);          

       if(Utils.StringEmpty(response)) {
         return false;
       }

       resultado = ut.FromJson(response,resultado.getClass());

       lcMensagemErro = ut.getMensagemErro();
       if(!Utils.StringEmpty(lcMensagemErro))           
         return false;
       else if(resultado.Erro) {
         lcMensagemErro = resultado.MensagemErro;           
         return false;
       }
               
       // The server's answer replaces the local appointment data, so the locally saved requests
       // match what the server now holds.
       Geral.TDadosAtendimento dados = new Geral.TDadosAtendimento();

       dados.Empresa           = resultado.Dados.Empresa;
       dados.Revenda           = resultado.Dados.Revenda;
       dados.Contato           = resultado.Dados.Contato;
       dados.Origem            = "O";
       dados.OficinaDMS.Solicitacoes = resultado.Solicitacoes;              
       GravaDadosAtendimento(dados);

       return true;
    }   
            
    /**
     * Result-returning calls never return null from their own error branches. On failure Erro is
     * set and MensagemErro holds the reason.
     */
    public Geral.TIncluiSocioCondutorResultado IncluiSocioCondutor(String Tipo, String Operacao, long ClientePrincipal, long ClienteVinculado, String Chassi,
                                                             boolean Principal)
    {       
       ut.AnalisaProcessoLogin();
       CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
       
       Geral.TIncluiSocioCondutorResultado resultado = new Geral.TIncluiSocioCondutorResultado();
       Geral.TIncluiSocioCondutor request = new Geral.TIncluiSocioCondutor();
              
       request.GravarLog        = Configuracoes.LogAtivo;
       request.IdUsuario        = (long)Configuracoes.IdUsuario;
       request.SessionId        = Configuracoes.SessionId;
       request.Tipo             = Tipo;
       request.Operacao         = Operacao;
       request.ClientePrincipal = ClientePrincipal;
       request.ClienteVinculado = ClienteVinculado;
       request.Chassi           = Chassi;       
       request.Principal        = Principal;      

       String response = HttpExecute("comandos/IncluiSocioCondutor.ashx",request,true);          

       // On an empty response, the message is taken from getMensagemErro and not from the parsed
       // body.
       if(Utils.StringEmpty(response)) {
         resultado.Erro          = true;
         resultado.MensagemErro  = getMensagemErro();
         return resultado;
       }

       resultado = ut.FromJson(response,resultado.getClass());

       // A client-side error marks the result as failed even if the server body said otherwise.
       lcMensagemErro = ut.getMensagemErro();
       if(!Utils.StringEmpty(lcMensagemErro))           
       {
         resultado.Erro          = true;
         resultado.MensagemErro  = lcMensagemErro;
       }

       return resultado;
    }
    
    /**
     * Follows the same error convention as IncluiSocioCondutor: the caller reads Erro and
     * MensagemErro on the returned object.
     */
    public Geral.TOperacaoReservaResultado OperacaoReserva(int IdEmpresaReserva, int EmpresaVeiculo, String Veiculo, String Operacao, String Observacao)
    {       
       ut.AnalisaProcessoLogin();
       CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

       Geral.TOperacaoReservaResultado resultado = new Geral.TOperacaoReservaResultado();
       Geral.TOperacaoReserva request = new Geral.TOperacaoReserva();
              
       request.GravarLog       = Configuracoes.LogAtivo;
       request.IdUsuario       = (long)Configuracoes.IdUsuario;
       request.SessionId       = Configuracoes.SessionId;
       request.IdEmpresaReserva= IdEmpresaReserva;       
       request.Operacao        = Operacao;
       request.EmpresaVeiculo  = EmpresaVeiculo;
       request.Veiculo         = Veiculo;
       request.Observacao      = Observacao;

       String response = HttpExecute("comandos/OperacaoReserva.ashx",request,true);          

       if(Utils.StringEmpty(response)) {
         resultado.Erro          = true;
         resultado.MensagemErro  = getMensagemErro();
         return resultado;
       }

       resultado = ut.FromJson(response,resultado.getClass());

       lcMensagemErro = ut.getMensagemErro();
       if(!Utils.StringEmpty(lcMensagemErro))           
       {
         resultado.Erro          = true;
         resultado.MensagemErro  = lcMensagemErro;
       }

       return resultado;
    }

    /**
     * Saves the chosen store for the logged-in client, using the client id from the loaded
     * configuration.
     */
    public boolean AtualizaLojaPreferencia(int IdEmpresa)
    {       
       ut.AnalisaProcessoLogin();
       CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
 
       Geral.TResposta resposta = new Geral.TResposta();
       Geral.TAtualizaLojaPreferencia request = new Geral.TAtualizaLojaPreferencia();

       request.GravarLog          = Configuracoes.LogAtivo;
       request.IdUsuario          = Configuracoes.IdUsuario;
       request.SessionId          = Configuracoes.SessionId;
       request.IdCliente          = Configuracoes.IdClienteUsuario;
       request.IdEmpresa          = IdEmpresa;

       String response = HttpExecute("comandos/AtualizaLojaPreferencia.ashx",request,true);          

       if(Utils.StringEmpty(response)) {
         return false;
       }

       resposta = ut.FromJson(response,resposta.getClass());

       lcMensagemErro = ut.getMensagemErro();
       if(!Utils.StringEmpty(lcMensagemErro))           
         return false;
       else if(resposta.Erro) {
         lcMensagemErro = resposta.MensagemErro;           
         return false;
       }

       return true;
    }
    
    /**
     * Sends the list of image ids together with the operation to apply to them.
     */
    public boolean OperacaoImagem(double [] Imagens, String Operacao)
    {         
       ut.AnalisaProcessoLogin();
       CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

       Geral.TResposta resposta = new Geral.TResposta();
       Geral.TOperacaoImagem request = new Geral.TOperacaoImagem();
                
       request.GravarLog        = Configuracoes.LogAtivo;
       request.IdUsuario        = Configuracoes.IdUsuario;
       request.SessionId        = Configuracoes.SessionId;
       request.Operacao         = Operacao;
       request.ListaArquivos    = Imagens;
       
       String response = HttpExecute("comandos/OperacaoImagem.ashx",request,true);          

       if(Utils.StringEmpty(response)) {
         return false;
       }

       resposta= ut.FromJson(response,resposta.getClass());

       lcMensagemErro = ut.getMensagemErro();
       if(!Utils.StringEmpty(lcMensagemErro))           
         return false;
       else if(resposta.Erro) {
         lcMensagemErro = resposta.MensagemErro;           
         return false;
       }

       return true;
    }
        
    /**
     * Confirms a password reset and then logs in with the new password. Unlike the other calls, it
     * does not check the login state or load the configuration first, because the user is not
     * logged in yet.
     */
    public boolean ResetarSenhaConfirmacao(String Login, String NovaSenha, String Cpf)
    {        
       Geral.TResposta resposta = new Geral.TResposta();
       Geral.TResetarSenhaConfirmacao request = new Geral.TResetarSenhaConfirmacao();

       // The server receives the login with the app's login domain appended. The later EfetuaLogin
       // call receives Login as passed in.
       request.Login        = Login + configApp.DominioLogin;
       request.NovaSenha    = ut.CriptografaSenha(NovaSenha);
       request.Temp1        = Cpf;
       
       // The last argument is false here, unlike every other call in this class.
       String response = HttpExecute("comandos/ResetarSenhaConfirmacao.ashx",request,false);          

       if(Utils.StringEmpty(response)) {
         return false;
       }

       resposta = ut.FromJson(response,resposta.getClass());

       lcMensagemErro = ut.getMensagemErro();
       if(!Utils.StringEmpty(lcMensagemErro))           
         return false;
       else if(resposta.Erro) {
         lcMensagemErro = resposta.MensagemErro;           
         return false;
       }

       // The previous login state is cleared before logging in again, so the new session does not
       // mix with old data. The result of this method is the login result, not only the reset
       // result.
       LimpaLogin();
       return EfetuaLogin(Login,ut.CriptografaSenha(NovaSenha),"");
    }
   
    /**
     * Forwards a chat to another user. It returns false on any failure, in the same way as
     * AvaliaAtendimento.
     */
    public boolean EncaminhaAtendimento(double IdChat, double IdUsuarioDestino)
    {       
       ut.AnalisaProcessoLogin();
       CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
 
       Geral.TResposta resposta = new Geral.TResposta();
       Geral.TEncaminhaAtendimento request = new Geral.TEncaminhaAtendimento();

       request.GravarLog          = Configuracoes.LogAtivo;
       request.IdUsuario          = Configuracoes.IdUsuario;
       request.SessionId          = Configuracoes.SessionId;
       request.IdChat             = IdChat;
       request.IdUsuarioDestino   = IdUsuarioDestino;

       String response = HttpExecute("comandos/EncaminhaAtendimento.ashx",request,true);          

       if(Utils.StringEmpty(response)) {
         return false;
       }

       resposta = ut.FromJson(response,resposta.getClass());

       lcMensagemErro = ut.getMensagemErro();
       if(!Utils.StringEmpty(lcMensagemErro))           
         return false;
       else if(resposta.Erro) {
         lcMensagemErro = resposta.MensagemErro;           
         return false;
       }

       return true;
    }      
    
    /**
     * Lists the client's appointments within the configured company group. IdClienteDMS is
     * truncated to long.
     */
    public Geral.TBuscaMeusAgendamentosDMSResultado BuscaMeusAgendamentosDMS(double IdClienteDMS)
    {       
       ut.AnalisaProcessoLogin();
       CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

       Geral.TBuscaMeusAgendamentosDMSResultado resultado = new Geral.TBuscaMeusAgendamentosDMSResultado();
       Geral.TBuscaMeusAgendamentosDMS request = new Geral.TBuscaMeusAgendamentosDMS();
       
       request.GravarLog       = Configuracoes.LogAtivo;
       request.IdUsuario       = (long)Configuracoes.IdUsuario;
       request.SessionId       = Configuracoes.SessionId;
       request.IdEmpresaGrupo  = Configuracoes.IdEmpresaGrupo;
       request.IdClienteDMS    = (long)IdClienteDMS;

       String response = HttpExecute("comandos/BuscaMeusAgendamentosDMS.ashx",request,true);          

       if(Utils.StringEmpty(response)) {
         resultado.Erro          = true;
         resultado.MensagemErro  = getMensagemErro();
         return resultado;
       }

       resultado = ut.FromJson(response,resultado.getClass());

       lcMensagemErro = ut.getMensagemErro();
       if(!Utils.StringEmpty(lcMensagemErro))           
       {
         resultado.Erro          = true;
         resultado.MensagemErro  = lcMensagemErro;
       }

       return resultado;
    }    

    /**
     * Fetches the client's vehicles and fills the given table.
     */
    public boolean BuscaVeiculosDMS(double IdClienteDMS, ERPDataTable dados, boolean BuscaHistorico, String Chassi,
                                    String ListaSituacoesOs, boolean MostrarSolicitacoes)
    {       
       ut.AnalisaProcessoLogin();
       CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
              
       Geral.TBuscaVeiculosDMSResultado resultado = new  Geral.TBuscaVeiculosDMSResultado();
       Geral.TBuscaVeiculosDMS request = new Geral.TBuscaVeiculosDMS();
         
       request.GravarLog       = Configuracoes.LogAtivo;
       request.IdUsuario       = (long)Configuracoes.IdUsuario;
       request.SessionId       = Configuracoes.SessionId;
       request.IdEmpresaGrupo  = Configuracoes.IdEmpresaGrupo;
       request.IdClienteDMS    = (long)IdClienteDMS;
       request.BuscaHistorico  = BuscaHistorico;
       request.Chassi          = Chassi;
       request.ListaSituacoesOs= ListaSituacoesOs;       
       request.MostrarSolicitacoes = MostrarSolicitacoes;
  
       String response = HttpExecute("comandos/BuscaVeiculosDMS.ashx",request,true);          

       if(Utils.StringEmpty(response)) {
         return false;
       }

       resultado = ut.FromJson(response,resultado.getClass());

       lcMensagemErro = ut.getMensagemErro();
       if(!Utils.StringEmpty(lcMensagemErro))           
         return false;
       else if(resultado.Erro)
       {
         lcMensagemErro = resultado.MensagemErro;
         return false;
       }
       else
       {
         // The single table is wrapped in a one-element array so BuscaDadosFinaliza can be reused.
         // Only index 0 is filled, so the server is expected to return one field group.
         ERPDataTable[] lista = new ERPDataTable[1];
         lista[0]             = dados;
         return BuscaDadosFinaliza(resultado.DataTable.GrupoCampos,lista,resultado.DataTable.ListaDados);
       }              
    }       
    
    /**
     * Fetches a record by plate or chassis into the given table.
     */
    public boolean BuscaFichaDMS(String PlacaChassi, ERPDataTable dados)
    {      
       ut.AnalisaProcessoLogin();
       CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
       
       Geral.TRetornoDados resultado = new Geral.TRetornoDados();
       Geral.TBuscaFichaDMS request = new Geral.TBuscaFichaDMS();
              
       request.GravarLog       = Configuracoes.LogAtivo;
       request.IdUsuario       = (long)Configuracoes.IdUsuario;
       request.SessionId       = Configuracoes.SessionId;

       request.PlacaChassi     = PlacaChassi;
       String response = HttpExecute("comandos/BuscaFichaDMS.ashx",request,true);          

       if(Utils.StringEmpty(response)) {
         return false;
       }

       resultado = ut.FromJson(response,resultado.getClass());

       lcMensagemErro = ut.getMensagemErro();
       if(!Utils.StringEmpty(lcMensagemErro))           
         return false;
       else if(resultado.Erro)
       {
         lcMensagemErro = resultado.MensagemErro;
         return false;
       }
       else
       {         
         try
         {
           // Every returned group is loaded into the same table, one after another, pairing
           // GrupoCampos[i] with ListaDados[i].
           for( int i= 0;i<resultado.GrupoCampos.length; i++ )            
               ut.AlimentaDataTable(dados,resultado.GrupoCampos[i],resultado.ListaDados[i]);
         }
         catch (Exception e) {
           lcMensagemErro = "Erro ao alimentar campos da tabela.\r\n" + e.getMessage();
           return false;
         }              
          
         return true;
       }              
    }
    
    /**
     * Builds the query request without sending it. Returns null when ListaConsultas is null, so
     * callers must check before posting.
     */
    private Geral.TBuscaDados BuscaDadosPrepara(String [] ListaConsultas, ERPDataTable [] Tabelas, String [] FiltroColunasRepetidas, 
                                                 Geral.TParametroSQL [] ParametroSql)
    {
      if(ListaConsultas == null)
        return null;

      Geral.TBuscaDados request = new  Geral.TBuscaDados();
      
      request.GravarLog        = Configuracoes.LogAtivo;
      request.IdUsuario        = Configuracoes.IdUsuario;
      request.SessionId        = Configuracoes.SessionId;           
 
      // The server is asked for the data rows, not a row count.
      request.RetornaQuantidade = false;      
      // An empty array rather than null, so the request always carries an ExecutaComandos list.
      request.ExecutaComandos   = new String[0];
      request.FiltroColunasRepetidas = FiltroColunasRepetidas;
      
      request.FiltroParametros  = ParametroSql;
      
      // One TComandoSQL per query string, in the same order, so result index i matches query index
      // i.
      request.ListaComandos = new Geral.TComandoSQL[ListaConsultas.length];
      for(int i= 0;i<ListaConsultas.length;     i++)
      {
        Geral.TComandoSQL  comando = new Geral.TComandoSQL();
        comando.Comando  =  ListaConsultas[i];
        request.ListaComandos[i] = comando;      
      }      
      
      return request;
    }

    /**
     * Fills each ERPDataTable from the group of fields and serialized data at the same index.
     * GrupoCampos[i], Tabelas[i] and ListaDados[i] must line up.
     */
    public boolean BuscaDadosFinaliza(Geral.TGrupoCampos [] GrupoCampos, ERPDataTable [] Tabelas, String [] ListaDados)
    {
      // A null Tabelas counts as success and nothing is filled.
      if(Tabelas == null)
        return true;
      
      // Any failure while filling is turned into a false return with a readable message. This
      // covers a length mismatch between the three arrays or a null GrupoCampos. Tables filled
      // before the failure keep their rows.
      try
      {
        for(int i= 0;i<GrupoCampos.length;     i++)        
          ut.AlimentaDataTable(Tabelas[i],GrupoCampos[i],ListaDados[i]);
      }
      catch (Exception e) {
        lcMensagemErro = "Erro ao alimentar campos da tabela.\r\n" + e.getMessage();
        return false;
      }              
      return true;
    }    
    
    /**
     * Stores message IDs in the local GER_MENSAGEM table, adding only IDs not already there.
     * Running it twice with the same rows adds nothing new.
     */
    private void GravaMensagemLocal(ERPDataTable Msg)
    {              
      // Returns before the database is opened when there are no rows.
      if( Msg.Count() == 0)
        return;

      SQLiteDatabase bd  = DataBase.getInstance(ctx,configApp.DominioLogin,Modulo).getWritableDatabase();
      
      for ( ERPDataTable.ERPDataRow row : Msg.Rows )      
      {
          String id = row.AsString("ID");
          boolean existe;
          Cursor cursor = bd.rawQuery("select ID from GER_MENSAGEM where ID = ?", new String[] { id });
          try
          {
            // A row only counts as existing when the query finds it and its stored ID is not
            // empty. A match with an empty ID leads to another insert.
            existe = cursor.moveToFirst() && !Utils.StringEmpty(cursor.getString(0));
          }
          finally
          {
            // The cursor is closed on every path, including when the read throws, so one cursor
            // per row is never left open.
            cursor.close();
          }
          if (!existe)
            bd.execSQL("insert into GER_MENSAGEM (ID) values (?)", new Object[] { id });          
      }        
    }

    /**
     * Fetches the logged-in client's leads. It also updates the pending-alert count stored in the
     * configuration.
     */
    public boolean BuscaLeadsCliente(ERPDataTable Leads)
    {              
       ut.AnalisaProcessoLogin();
       CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
       
       Geral.TBuscaLeadsResultado resultado = new Geral.TBuscaLeadsResultado();
       Geral.TBuscaLeadsCliente request = new Geral.TBuscaLeadsCliente();

       request.GravarLog       = Configuracoes.LogAtivo;
       request.IdUsuario       = Configuracoes.IdUsuario;
       request.SessionId       = Configuracoes.SessionId; 
       request.IdCliente       = Configuracoes.IdClienteUsuario;
       
       String response = HttpExecute("comandos/BuscaLeadsCliente.ashx",request,true);          

       if(Utils.StringEmpty(response)) {
         return false;
       }

       resultado = ut.FromJson(response,resultado.getClass());

       lcMensagemErro = ut.getMensagemErro();
       if(!Utils.StringEmpty(lcMensagemErro))           
         return false;
       else if(resultado.Erro) {
         lcMensagemErro = resultado.MensagemErro;           
         return false;
       }
       else
       {
         // One-element wrapper so the single lead table can go through BuscaDadosFinaliza.
         ERPDataTable [] lista = new ERPDataTable[1];
         lista[0] = Leads;
         
         boolean lcRetorno =  BuscaDadosFinaliza(resultado.RetornoDados.GrupoCampos,lista,resultado.RetornoDados.ListaDados);
         
         // The configuration is loaded again right before the change and saved right after. Only
         // the alert count is overwritten, on top of the latest stored values rather than the copy
         // loaded at the start of the call.
         CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
         Configuracoes.QtdAlertaPendente       = resultado.QtdAlertaPendente;         
         CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.GRAVAR);

         return lcRetorno;
       }        
    }   
    /**
     * Fetches leads using the given filters. It also stores the pending-alert count and the
     * average rating in the configuration.
     */
    public boolean BuscaLeads(ERPDataTable Leads,boolean ApenasAtivos, boolean ApenasAvaliados, String DataIni, String DataFim, double IdCliente, String ListaEmpresas)
    {              
       ut.AnalisaProcessoLogin();
       CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
       
       Geral.TBuscaLeadsResultado resultado = new Geral.TBuscaLeadsResultado();
       Geral.TBuscaLeads request = new Geral.TBuscaLeads();
      
       request.GravarLog       = Configuracoes.LogAtivo;
       request.IdUsuario       = Configuracoes.IdUsuario;
       request.SessionId       = Configuracoes.SessionId; 
       request.ApenasAtivos    = ApenasAtivos;
       request.ApenasAvaliados = ApenasAvaliados;
       request.DataIni         = DataIni;
       request.DataFim         = DataFim;
       request.IdCliente       = IdCliente;       
       request.ListaEmpresas   = ListaEmpresas;
       
       String response = HttpExecute("comandos/BuscaLeads.ashx",request,true);          

       if(Utils.StringEmpty(response)) {
         return false;
       }

       resultado = ut.FromJson(response,resultado.getClass());

       lcMensagemErro = ut.getMensagemErro();
       if(!Utils.StringEmpty(lcMensagemErro))           
         return false;
       else if(resultado.Erro) {
         lcMensagemErro = resultado.MensagemErro;           
         return false;
       }
       else
       {
         ERPDataTable [] lista = new ERPDataTable[1];
         lista[0] = Leads;
         
         boolean lcRetorno =  BuscaDadosFinaliza(resultado.RetornoDados.GrupoCampos,lista,resultado.RetornoDados.ListaDados);
         
         // Same reload, change and save sequence as in BuscaLeadsCliente, here updating both the
         // alert count and the average rating.
         CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
         Configuracoes.QtdAlertaPendente       = resultado.QtdAlertaPendente;
         Configuracoes.MediaAvaliacao          = resultado.MediaAvaliacao;
         CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.GRAVAR);

         return lcRetorno;
       }        
    }  
    
}
