/*
 * Defines the data shapes that this program passes between client and server: requests, results,
 * configuration records and enums, all declared as public static members of Geral. Many request
 * types carry SessionId, IdUsuario and GravarLog. Many result types carry Erro, ErroOperacional,
 * MensagemErro and SessaoValida beside their payload. No class declares a method; the only code is
 * constructors that pre-create nested objects, so those fields start non-null while arrays and
 * other references start null. Every class implements Serializable without a serialVersionUID, so
 * the JVM derives one from the class shape, and adding, removing or retyping a field stops older
 * serialized instances from reading back. None override equals or hashCode, so two instances with
 * identical field values still compare unequal and do not deduplicate in a HashSet.
 */
package movi.componentes;

import java.io.Serializable;
import java.util.Date;

/**
 * The nested types are static, so their instances hold no reference to a Geral object, and Geral
 * itself does not need to be Serializable for them to serialize.
 */
public class Geral {
    /**
     * A new instance has Erro, ErroOperacional and SessaoValida all false, IdResposta 0 and
     * Clientes null, because no constructor sets them. A reader that tests only Erro would see an
     * untouched result as a success with an invalid session, so the producer has to set
     * SessaoValida itself.
     */
    public static class TMobIncluiAgendamentoResultado implements Serializable
    {
    public long IdResposta;
    public boolean Erro;
    public String MensagemErro;
    public String OperacaoOkString;
    public boolean SessaoValida;
    /**
     * Clientes starts null, not empty. new TCliente[n] yields n null slots, and each TCliente
     * built with new brings its own CadastroCliente and that object's RetornoDados, which is three
     * objects per client.
     */
    public TCliente[] Clientes;
    public boolean ErroOperacional;
    }

    /**
     * The time window travels as two strings, DataHoraIniStr and DataHoraFimStr, while
     * TMobIncluiAgendamento holds a window as java.util.Date. Moving values between the two needs
     * explicit formatting or parsing, and this type fixes no text format.
     */
    public static class TReagendarServico implements Serializable
    {
        public int Empresa;
        public int Revenda;
        /**
         * Cliente and Contato are long here but int in types such as TLinxAgendamento and
         * TMobAtualizaCheckin. Narrowing with a cast keeps only the low 32 bits, so 3000000000
         * becomes -1294967296.
         */
        public long Cliente;
        public long Contato;
        public String Tipo;
        public int Vendedor;
        public int UsuarioAcao;
        public String DataHoraIniStr;
        public String DataHoraFimStr;
        public int TempoMinimoAgendamento;
        public String SessionId;
        public long IdUsuario;
        /**
         * GravarLog is a primitive boolean, so a request built with new and never touched carries
         * false. The same flag recurs on most request types below and has no third "not set"
         * state.
         */
        public boolean GravarLog;

    }

    /**
     * The constructor creates an empty TDataTable, so Interesse is non-null on a fresh result, but
     * that table's ListaDados and GrupoCampos are still null. Code that reads rows must check
     * those arrays, not only Interesse.
     */
    public static class TOperacaoInteresseResultado implements Serializable
{
    public boolean SessaoValida;
    public TDataTable Interesse;

    public boolean Erro;
    public boolean ErroOperacional;

    public String MensagemErro;

    /**
     * Java deserialization does not run this constructor for a Serializable class. After
     * readObject, Interesse holds whatever the stream recorded, null included.
     */
    public TOperacaoInteresseResultado()
    {
        Interesse = new TDataTable();
    }
}

    /**
     * Id and IdCliente are long, so they hold any 64-bit identifier exactly. The double
     * identifiers on types such as TBuscaConteudo are exact only up to 2^53, which is
     * 9007199254740992.
     */
    public static class TOperacaoInteresse implements Serializable
{
    public String Operacao;
    public long Id;
    public long IdCliente;
    public String SessionId;
    public long IdUsuario;
    public boolean GravarLog;
}

    /**
     * Tabular data appears twice: Interesse is a TDataTable with its own ListaDados and
     * GrupoCampos, and the result also declares top-level ListaDados and GrupoCampos of the same
     * types. The constructor fills only Interesse and leaves the top-level pair null.
     */
    public static class TBuscaDadosEstoqueResultado  implements Serializable
{
    public TDataTable Interesse;
    public TGrupoCampos[] GrupoCampos;
    public String[] ListaDados;

    public boolean Erro;
    public boolean ErroOperacional;
    public boolean SessaoValida;
    public String MensagemErro;
public TBuscaDadosEstoqueResultado()
    {
        Interesse = new TDataTable();
    }
}


    /**
     * Declares the same seven fields, with the same types, as TBuscaDadosEstoqueResultado but
     * shares no supertype with it. Neither can be assigned to the other, so shared handling has to
     * copy field by field.
     */
    public static class TBuscaEstoqueModeloResultado  implements Serializable
{
    public TDataTable Interesse;
    public TGrupoCampos[] GrupoCampos;
    public String[] ListaDados;


    public boolean Erro;
    public boolean ErroOperacional;
    public boolean SessaoValida;
    public String MensagemErro;
    public TBuscaEstoqueModeloResultado()
    {
        Interesse = new TDataTable();
    }
}

     /**
      * With no constructor, Itens and Consultores are null until filled and TempoAtendimento is 0.
      * Any arithmetic that divides by TempoAtendimento has to handle that zero.
      */
     public static class TBuscaAgendaResultado implements Serializable
    {
        public int TempoAtendimento;
        public String HoraInicio;
        public String HoraFim;
        public TBuscaAgendaResultadoItem[] Itens;
        public TMobItemConsultor[] Consultores;

        public boolean Erro;
        public String MensagemErro;
        public boolean SessaoValida;
        public boolean ErroOperacional;
    }

    /**
     * Empresa and IdEmpresa are separate ints and neither is derived from the other here, so a
     * request must set each one its consumer reads. The four booleans at the top default to false.
     */
    public static class TBuscaAgenda   implements Serializable
{
    public boolean ApenasApp;
    public boolean Restringir;
    public boolean BuscaConsultores;
    public boolean BuscaFoto;
    public int Empresa;
    public int IdEmpresa;
    public int Revenda;
    public int UsuarioAcao;
    public String DataIni;
    public String DataFim;
    public String Tipo;
    public long IdUsuario;
    public String SessionId;
    public boolean GravarLog;
}

    /**
     * FecharTela is a primitive boolean beside the usual error flags and, like them, reads false
     * until the producer sets it.
     */
    public static class TIncluiSocioCondutorResultado implements Serializable
    {
        public boolean SessaoValida;
        public String MensagemErro;
        public boolean FecharTela;
        public boolean Erro;
        public boolean ErroOperacional;
    }

    /**
     * IdArquivoPacote and Id are both long and both 0 on a fresh instance. 0 is therefore what a
     * reader sees when the producer assigned nothing.
     */
    public static class TOperacaoConteudoResultado implements Serializable
{
    public String MensagemErro;
    public long IdArquivoPacote;
    public boolean Erro;
    public boolean ErroOperacional;
    public long Id;
    public boolean SessaoValida;
}

         /**
          * Atualizacao is an array of TParametro Nome and Valor string pairs. This type does not
          * stop two entries from sharing a Nome, so the consumer decides which one applies.
          */
         public static class TOperacaoConteudo implements Serializable
    {
        public String Operacao;
        public long IdConteudo;
        public long IdConteudoItem;
        public long IdUsuario;
        public String SessionId;
        public TParametro[] Atualizacao;
        public boolean GravarLog;
    }

    public static class TBuscaListaConteudoResultado implements Serializable
    {
        public TDataTable Lista;

        public boolean Erro;
        public String MensagemErro;
        public boolean SessaoValida;
        public boolean ErroOperacional;
        /**
         * Builds only the TDataTable shell, so Lista.ListaDados and Lista.GrupoCampos stay null
         * until a producer fills them.
         */
        public TBuscaListaConteudoResultado()
        {
            Lista = new TDataTable();
        }
    }

    /**
     * Carries only SessionId, IdUsuario and GravarLog, the trio that recurs across requests here.
     * TRequisicao has the same three fields but declares IdUsuario as double instead of long, so
     * copying from TRequisicao into this type needs an explicit cast.
     */
    public static class TBuscaListaConteudo implements Serializable
    {
        public long IdUsuario;
        public String SessionId;
        public boolean GravarLog;
    }

    /**
     * QtdAlertaPendente as int and MediaAvaliacao as double also appear, with the same names and
     * types, on TBuscaLeadsResultado, TConfigMobile and TResultadoLogin. No shared type links
     * them, so each copy is assigned separately.
     */
    public static class TBuscaStatusUsuarioResultado implements Serializable
    {
        public int QtdAlertaPendente;
        public double MediaAvaliacao;
        public boolean Erro;
        public boolean ErroOperacional;
        public String MensagemErro;
        public boolean SessaoValida;
    }

    public static class TBuscaStatusUsuario  implements Serializable
{

    public String SessionId;
    public long IdUsuario;
    public boolean GravarLog;
}

    /**
     * Every field is a plain value, and no constructor runs, so a new filter has null strings,
     * false flags and zero bounds.
     */
    public static class TEstoqueFiltro  implements Serializable
{
    public String FiltroLoja;
    public String NovoUsado;

    /**
     * The three ...Filtrado flags are the only way to tell an absent range from a zero one,
     * because PrecoMin, AnoMin, KmMin and their maxima are primitives that default to 0.
     * PrecoFiltrado false with both price bounds at 0.0 is an untouched filter, while the same
     * zeros with PrecoFiltrado true form an explicit range.
     */
    public boolean PrecoFiltrado;
    public boolean AnoFiltrado;
    public boolean KmFiltrado;
    public boolean Favoritos;
    public double PrecoMin;
    public double PrecoMax;
    public int AnoMin;
    public int AnoMax;
    /**
     * The Km bounds are long while vehicle Km fields such as TAdsetVeiculo.Km are int. A
     * comparison widens the int, so a KmMax above 2147483647 admits every int value.
     */
    public long KmMin;
    public long KmMax;
    public String Ordenacao;
    public String Descricao;
}

    public static class TSincronizaUsuarioResultado  implements Serializable
{
    public TDataTable Cadastro;

    public boolean Erro;
    public String MensagemErro;
    public boolean SessaoValida;
    public boolean ErroOperacional;

    /**
     * Only the TDataTable shell is built; Cadastro's arrays stay null, and Java deserialization
     * skips this constructor entirely.
     */
    public TSincronizaUsuarioResultado()
    {
        Cadastro = new TDataTable();
    }
}

    /**
     * Versao is an int that defaults to 0, so a request that never sets it sends version 0, which
     * cannot be told apart from a deliberate 0.
     */
    public static class TSincronizaUsuario implements Serializable
    {
        public long IdUsuario;
        public int Versao;
        public String SessionId;
        public TParametro[] Atualizacao;
        public boolean GravarLog;
    }

    /**
     * Matches TSincronizaUsuario field for field except that it has no Atualizacao array. The two
     * types remain unrelated for assignment.
     */
    public static class TBuscaDadosAuxiliares implements Serializable
    {
        public long IdUsuario;
        public int Versao;
        public String SessionId;
        public boolean GravarLog;
    }

    /**
     * Valor and ValorPadrao are typed Object. Java serialization of this class succeeds only if
     * the objects placed there are themselves Serializable; otherwise writeObject throws
     * NotSerializableException when the value is written, not when it is assigned.
     */
    public static class TParametroTela  implements Serializable
{
    public String Titulo;
    public String Descricao;
    public Object Valor;
    public String Filtro;
    /**
     * Tipo and Funcao are enum references that start null, not at CHECKBOX or NenhumaFuncao. A
     * switch over a null enum throws NullPointerException, so readers must test for null first.
     */
    public TParametroTelaTipo Tipo;
    public TDicFuncao Funcao;
    public String NomeParametro;
    public Object ValorPadrao;
}

    public static class TOperacaoReservaResultado  implements Serializable
{
    public TBuscaCadastroVeiculoResultado CadastroVeiculo;

    public boolean Erro;
    public String MensagemErro;
    public boolean SessaoValida;
    public boolean Reload;
    public boolean ErroOperacional;

    /**
     * Builds a TBuscaCadastroVeiculoResultado, whose own constructor adds a TRetornoDados, so a
     * fresh result already holds two nested objects. Reload stays false like the error flags.
     */
    public TOperacaoReservaResultado()
    {
        CadastroVeiculo = new TBuscaCadastroVeiculoResultado();
    }
}

    /**
     * EmpresaVeiculo sits beside a separate EmpresaReserva, RevendaReserva and IdEmpresaReserva,
     * all int and all 0 when unset. FuncaoReserva and FuncaoCancelarReserva are independent
     * booleans, and nothing in this type stops both from being true at once.
     */
    public static class TOperacaoReserva implements Serializable
{
    public long Cliente;
    public int UsuarioAcao;
    public String SessionId;
    public long IdUsuario;
    public String Operacao;
    public String Veiculo;
    public String Observacao;
    public int EmpresaVeiculo;
    public int IdEmpresaReserva;
    public int EmpresaReserva;
    public int RevendaReserva;
    public boolean GravarLog;
    public boolean FuncaoReserva;
    public boolean FuncaoCancelarReserva;
}

    public static class TDMSResultado  implements Serializable
{
    /**
     * Retorno is a single String and this type does not parse it. Its structure is decided
     * wherever it is produced and read.
     */
    public String Retorno;

    public boolean Erro;
    public boolean ErroOperacional;
    public String MensagemErro;
    public boolean SessaoValida;
}

    /**
     * UrlBase, UrlPath and UrlCompleta are three independent strings, and this type does not
     * derive UrlCompleta from the other two. A sender that changes one has to keep the others
     * consistent itself.
     */
    public static class TDMS implements Serializable
    {
        public String Requisicao;

        public String UrlBase;
        public String UrlPath;
        public String UrlCompleta;
        /**
         * Porta defaults to 0, which is not a usable TCP destination port; usable ports run from 1
         * to 65535. UsaSSL likewise defaults to false.
         */
        public int Porta;
        public boolean UsaSSL;
        public String Login;
        public String Senha;
        public long IdUsuario;
        /**
         * Nothing ties the lengths of Headers and HeadersValues together. If they are read in step
         * by index, the shorter array limits the pairs: 3 names with 2 values leave the third name
         * unmatched.
         */
        public String[] Headers;
        public String[] HeadersValues;
    }

    /**
     * Unlike most results here, this type has no ErroOperacional flag, only Erro and SessaoValida.
     * The constructor makes Contatos non-null while its arrays remain null.
     */
    public static class TBuscaContatosResultado implements Serializable
{
    public TDataTable Contatos;
    public boolean Erro;
    public boolean SessaoValida;
    public String MensagemErro;
    public TBuscaContatosResultado()
    {
        Contatos = new TDataTable();
    }
}

    /**
     * ListaUsuarios and ListaEmpresas are single strings rather than arrays, and this type does
     * not define their separator. The producer and consumer have to agree on it.
     */
    public static class TBuscaContatos implements Serializable
{
    public long IdUsuario;
    public String ListaUsuarios;
    public String ListaEmpresas;
    public String SessionId;
    public boolean GravarLog;
}

    /**
     * The request and the result both declare Anuncios as TAnuncioVeiculo[]. Handing the request's
     * array to the result shares one array object, so later writes through either reference show
     * in both.
     */
    public static class TAtualizaDadosAnunciosResultado implements Serializable
{
    public TAnuncioVeiculo[] Anuncios;
    public boolean Erro;
    public boolean SessaoValida;
    public String MensagemErro;
}

    public static class TAtualizaDadosAnuncios implements Serializable
{
    public TAnuncioVeiculo[] Anuncios;
    public long IdUsuario;
    public String ListaEmpresas;
}

    /**
     * Cliente, ClienteVinculado and ClientePrincipal are three separate longs, each 0 when unset.
     * Principal is an independent boolean, so this type does not check that it agrees with
     * ClientePrincipal.
     */
    public static class TIncluiSocioCondutor implements Serializable
    {
        public String Tipo;
        public String Chassi;
        public long ClienteVinculado;
        public long Cliente;
        public boolean Principal;
        public long ClientePrincipal;
        public long IdUsuario;
        public String SessionId;
        public String Operacao;
        public boolean GravarLog;
    }

    public static class TAtualizaAtendimentoResultado  implements Serializable
{
    public boolean AtualizarDados;
    public TBuscaDadosAtendimentoResultado DadosAtendimento;

    public boolean Erro;
    public String MensagemErro;
    public boolean SessaoValida;
    public boolean ErroOperacional;
    /**
     * new TAtualizaAtendimentoResultado() allocates twelve objects: itself, the
     * TBuscaDadosAtendimentoResultado, that object's TDadosAtendimento and five sub-objects, a
     * TSincronizaClienteDMSResultado with its TRetornoDados, a TDataTable, and a TParametrosApp.
     */
    public TAtualizaAtendimentoResultado()
    {
        DadosAtendimento = new TBuscaDadosAtendimentoResultado();
    }
}

    /**
     * NroOs is long here but int in TLinxCheckinResultado and TMobBuscaEspelhoOS. A value above
     * 2147483647 cannot pass into those types without losing its high bits.
     */
    public static class TAtualizaAtendimento   implements Serializable
{
    public long IdAtendimento;
    public TParametro[] Atualizacao;
    public int Empresa;
    public int Revenda;
    public long Contato;
    public int UsuarioAcao;
    public long IdUsuario;
    public String SessionId;
    public boolean GravarLog;
    public boolean BuscaCadastroCliente;
    public long NroOs;
    public String FiltroTiposServicoOS;
}

     public static class TBuscaDadosAtendimento  implements Serializable
{
    public long IdAtendimento;
    public int IdEmpresa;
    public long IdClienteDMS;
    public int Empresa;
    public int Revenda;
    public long Contato;
    public int UsuarioAcao;
    public long IdUsuario;
    public String SessionId;
    public boolean GravarLog;
    public boolean BuscaDadosAdicionais;
    public boolean BuscaCadastroCliente;
    public boolean BuscaHistoricoAtendimento;
    public String FiltroTiposServicoOS;
    public boolean UsuarioMobile;
    public TOperacaoProvidencia OperacaoProvidencia;

    /**
     * Pre-creates OperacaoProvidencia, so it is non-null on any request built with new. Its ints
     * and longs start at 0 and its strings at null, so an untouched one can only be recognized by
     * those defaults.
     */
    public TBuscaDadosAtendimento()
    {
        OperacaoProvidencia = new TOperacaoProvidencia();
    }
}

    /**
     * InclusaoLiberada is a primitive boolean that reads false on a fresh result. A reader cannot
     * tell "not allowed" from "never set".
     */
    public static class TBuscaMeusAgendamentosDMSResultado  implements Serializable
{

    public TDataTable DataTable;
    public boolean SessaoValida;
    public boolean Erro;
    public String MensagemErro;
    public boolean InclusaoLiberada;
    public TBuscaMeusAgendamentosDMSResultado()
    {
        DataTable = new TDataTable();
    }
}

    public static class TBuscaVeiculosDMSResultado  implements Serializable
{
    public boolean SessaoValida;
    public boolean Erro;
    public TDataTable DataTable;
    public String MensagemErro;
    public TBuscaVeiculosDMSResultado()
    {
        DataTable = new TDataTable();
    }
}

    /**
     * The field vehicles, and the row type it leads to, use lower camel case English names unlike
     * most of this file. Any serializer that binds by field name ties these exact spellings to the
     * external keys, so renaming one changes what binds.
     */
    public static class TAutoAvaliarResultado  implements Serializable
{
    public TAutoAvaliarResultadoVeiculos vehicles;

    public TAutoAvaliarResultado()
    {
        vehicles = new TAutoAvaliarResultadoVeiculos();
    }
}

    /**
     * CpfCnpjProprietario rides beside the DataTable and is null unless the producer fills it. The
     * constructor creates only the DataTable shell.
     */
    public static class TCalculaPeriodicosDMSResultado   implements Serializable
{
    public TDataTable DataTable;
    public String CpfCnpjProprietario;

    public boolean SessaoValida;
    public boolean Erro;
    public boolean ErroOperacional;
    public String MensagemErro;
    public TCalculaPeriodicosDMSResultado()
    {
        DataTable = new TDataTable();
    }
}

    /**
     * Holds only the retorno status. The constructor creates it, so retorno.sucesso reads false on
     * a fresh instance, the same value a reported failure carries, until the producer assigns it.
     */
    public static class TMapsisSetCancelaAgendamentoResultado   implements Serializable
{
    public TMapsisServicoRetorno retorno;
    public TMapsisSetCancelaAgendamentoResultado()
    {
        retorno = new TMapsisServicoRetorno();
    }
}

    /**
     * Cliente and IdClienteCorrecao are both long and IdEmpresaGrupo an int.
     * ValidarCamposObrigatorios and UsuarioMobile default to false, so an untouched request asks
     * for neither.
     */
    public static class TSincronizaClienteDMS   implements Serializable
{
    public TParametro[] Atualizacao;
    public long Cliente;
    public boolean ValidarCamposObrigatorios;
    public int IdEmpresaGrupo;
    public long IdClienteCorrecao;
    public int UsuarioAcao;
    public boolean UsuarioMobile;
    public long IdUsuario;
    public String SessionId;
    public boolean GravarLog;
}

    /**
     * ChassiLocalizado is a separate String beside the DataTable and is null unless set. A
     * non-null DataTable says nothing about whether rows were found.
     */
    public static class TBuscaClienteResultado  implements Serializable
{
    public TDataTable DataTable;
    public boolean SessaoValida;
    public boolean Erro;
    public String ChassiLocalizado;
    public String MensagemErro;
    public TBuscaClienteResultado()
    {
        DataTable = new TDataTable();
    }
}

    /**
     * IdUsuario is a double here while siblings such as TBuscaContatos use long. A long widens to
     * double implicitly but stays exact only up to 2^53, which is 9007199254740992, and going back
     * needs an explicit cast that drops any fraction.
     */
    public static class TBuscaCliente   implements Serializable
{
    public String SessionId;
    public int IdEmpresaGrupo;
    public String ListaEmpresaGrupo;
    public double IdUsuario;
    /**
     * Each search key is its own nullable string. This type does not state which combination must
     * be present, so empty and null keys reach the consumer as they are.
     */
    public String CPF_CNPJ;
    public String PlacaChassi;
    public String NomeCliente;
    public String Telefone;
    public String CodigoClienteDMS;
    public int UsuarioAcao;
    public String Email;
    public boolean OrigemDMS;
    public boolean GravarLog;
}

    /**
     * modelos is left null by the constructor while retorno is created. A caller that iterates
     * modelos without a null check throws NullPointerException on a failed or empty reply.
     */
    public static class TMapsisGetModelosResultado  implements Serializable
{
    public TMapsisGetModelosResultadoItem[] modelos;
    public TMapsisServicoRetorno retorno;

    public TMapsisGetModelosResultado()
    {
        retorno = new TMapsisServicoRetorno();
    }
}

    public static class TMapsisGetFabricantesResultado  implements Serializable
{
    /**
     * marcas is a bare String[] with no item type, and the constructor leaves it null; only
     * retorno is guaranteed non-null on a new instance.
     */
    public String[] marcas;
    public TMapsisServicoRetorno retorno;

    public TMapsisGetFabricantesResultado()
    {
        retorno = new TMapsisServicoRetorno();
    }

}

    /**
     * Both identifiers are doubles, exact for integral values up to 9007199254740992. Values past
     * that round to the nearest representable double.
     */
    public static class TBuscaLeadsCliente   implements Serializable
{
    public String SessionId;
    public double IdCliente;
    public double IdUsuario;
    public boolean GravarLog;
}

    public static class TEnviaArquivo  implements Serializable
{
    public String NomeArquivo;
    /**
     * Binary is a String, so file content has to travel in a text encoding. This type does not
     * name the encoding; TAnexoEmail's field for the same purpose is named Base64.
     */
    public String Binary;
    public TEnviaArquivoOperacao Operacao;
    public double IdUsuario;
    public double IdArquivoPacote;
    public String Tipo;
    public String MimeType;
    public String SessionId;
    public int IdEmpresaGrupo;
    public boolean GerarPacote;
    public boolean GravarLog;

    /**
     * The constructor creates Operacao, but that TEnviaArquivoOperacao has Tabela and Coluna null,
     * not NENHUMA and NENHUM, because enum fields default to null. Switching on them without a
     * null check throws NullPointerException.
     */
    public TEnviaArquivo()
    {
        Operacao = new TEnviaArquivoOperacao();
    }
}
/**
 * Carries a request both as a single Solicitacao string and as a Solicitacoes array, and neither
 * is derived from the other here. Cliente, Vendedor and OrigemTrafego are int, and DataHoraIni and
 * DataHoraFim are strings.
 */
public static class TLinxAgendamento implements Serializable
{

        public String CPF;
public int Cliente;
public int Empresa;
public String DataHoraFim;
public String DataHoraIni;
public int Revenda;
public String Solicitacao;
public TMobIncluiAgendamentoSolicitacao[] Solicitacoes;
public int Departamento;
public String Email;
public String NomeCliente;
public String Placa;
public String Chassi;
public String ContatoCancelar;
public String DDDTelefone;
public String Telefone;
public String TipoPessoa;
public int OrigemTrafego;
public int Vendedor;
}

    /**
     * IdLead and IdUsuario are doubles, so identifiers copied from long fields elsewhere stay
     * exact only up to 2^53.
     */
    public static class TBuscaDadosLead   implements Serializable
    {
        public double IdLead;
        public double IdUsuario;
        public String SessionId;
        public boolean GravarLog;
    }

    public static class TBuscaLeadsResultado   implements Serializable
{
    public boolean SessaoValida;
    public boolean Erro;
    public  TRetornoDados RetornoDados;
    public String MensagemErro;
    public double MediaAvaliacao;
    public int QtdAlertaPendente;
    /**
     * Only RetornoDados is created here; its ListaDados and GrupoCampos stay null, and
     * MediaAvaliacao and QtdAlertaPendente start at 0.0 and 0.
     */
    public TBuscaLeadsResultado()
    {
        RetornoDados = new TRetornoDados();
    }
}

    /**
     * DataIni and DataFim are strings with no fixed format in this type. The three Apenas and
     * Colunas flags default to false, and DiferencaUso defaults to 0.
     */
    public static class TBuscaLeads    implements Serializable
{
    public String SessionId;
    public double IdCliente;
    public double IdUsuario;
    public int DesktopIdEmpresaGrupo;
    public String DataIni;
    public String DataFim;
    public String ListaEmpresas;
    public String AtivoReceptivo;
    public int DiferencaUso;
    public boolean ApenasAtivos;
    public boolean ApenasAvaliados;
    public boolean ColunasDesktop;
    public boolean GravarLog;
}

    /**
     * Km is a String here but an int in TEnviaPush and TPushNotificacao. Converting with
     * Integer.parseInt throws NumberFormatException for null, empty or non-numeric text.
     */
    public static class TEnviaMensagem    implements Serializable
{
    public String Chassi;
    public String SessionId;
    /**
     * UsuariosDestino is a double[] that starts null. Recipients with identifiers above 2^53
     * cannot be represented exactly in it.
     */
    public double[] UsuariosDestino;
    public double IdConteudo;
    public int MensagemTipo;
    public String Assunto;
    public double IdUsuario;
    public String Mensagem;
    public String Km;
    public boolean GravarLog;
}

    /**
     * Both identifiers are long. Sibling message types such as TBuscaMensagem use double for the
     * same kind of value, so moving between them needs a cast.
     */
    public static class TExcluiMensagem  implements Serializable
{
    public String SessionId;
    public long IdUsuario;
    public long IdMensagem;
    public boolean GravarLog;
}

    /**
     * IdUsuario and IdClienteUsuario are doubles while IdEmpresaGrupo and IdGrupo are ints. Each
     * stays 0 when unset.
     */
    public static class TBuscaDadosGeraisConcessionaria    implements Serializable
{
    public int IdEmpresaGrupo;
    public double IdUsuario;
    public double IdClienteUsuario;
    public int IdGrupo;
    public String SessionId;
    public boolean GravarLog;
}

    public static class TBuscaDadosGerais   implements Serializable
{
    public String SessionId;
    public int IdGrupo;
    public double IdUsuario;
    public boolean GravarLog;
}

    /**
     * Unlike most requests here it carries no SessionId, IdUsuario or GravarLog, only the four
     * lookup fields.
     */
    public static class TLinxConsultaEstoque  implements Serializable
    {
        public int Empresa;
        public int Revenda;
        public String Chassi;
        public String CodigoVeiculo;
    }

    public static class TMapsisSetAgendamentoResultado    implements Serializable
{
    public TMapsisServicoRetorno retorno;

    public TMapsisSetAgendamentoResultado()
    {
        retorno = new TMapsisServicoRetorno();
    }
}

    /**
     * horarios stays null after construction; each item pairs an int box with a horario string,
     * and no ordering of items is kept by this type.
     */
    public static class TMapsisGetAgendaHorarioDisponivelResultado    implements Serializable
{
    public TMapsisGetAgendaHorarioDisponivelResultadoItem[] horarios;
    public TMapsisServicoRetorno retorno;

    public TMapsisGetAgendaHorarioDisponivelResultado()
    {
        retorno = new TMapsisServicoRetorno();
    }
}

    public static class TMapsisGetConsultoresResultado  implements Serializable
{
    public TMapsisGetConsultoresResultadoItem[] consultores;
    public TMapsisServicoRetorno retorno;

    public TMapsisGetConsultoresResultado()
    {
        retorno = new TMapsisServicoRetorno();
    }
}

    public static class TMapsisGetBoxesResultado  implements Serializable
{
    public TMapsisGetBoxesResultadoItem[] boxes;
    public TMapsisServicoRetorno retorno;

    public TMapsisGetBoxesResultado()
    {
        retorno = new TMapsisServicoRetorno();
    }
}

    /**
     * veiculo is declared as an array although its name is singular, so a reader must handle zero,
     * one or many entries and a null array.
     */
    public static class TMapsisGetServicoPrevistoVeiculoResultado  implements Serializable
{
    public TMapsisGetClienteResultadoVeiculo[] veiculo;
    public TMapsisGetServicoPrevistoVeiculoResultadoServico[] servicos;
    public TMapsisServicoRetorno retorno;
    public TMapsisGetServicoPrevistoVeiculoResultado()
    {
        retorno = new TMapsisServicoRetorno();
    }
}

    public static class TMapsisGetAgendaVeiculoResultado   implements Serializable
{
    public TMapsisGetClienteResultadoVeiculo[] veiculo;
    public TMapsisGetAgendaVeiculoResultadoAgendamento[] agendamentos;
    public TMapsisServicoRetorno retorno;
    public TMapsisGetAgendaVeiculoResultado()
    {
        retorno = new TMapsisServicoRetorno();
    }
}

    /**
     * cliente and veiculos are separate arrays with no index link between them in this type, and
     * both start null while retorno is created.
     */
    public static class TMapsisGetClienteResultado   implements Serializable
{
    public TMapsisGetClienteResultadoCliente[] cliente;
    public TMapsisGetClienteResultadoVeiculo[] veiculos;
    public TMapsisServicoRetorno retorno;

    public TMapsisGetClienteResultado()
    {
        retorno = new TMapsisServicoRetorno();
    }
}

    public static class TMapsisGetServicoResultado   implements Serializable
{
    public TMapsisGetServicoResultadoItem[] servicos;
    public TMapsisServicoRetorno retorno;

    public TMapsisGetServicoResultado()
    {
        retorno = new TMapsisServicoRetorno();
    }
}

    /**
     * lojas stays null after construction, so an unsuccessful reply that leaves it out still has a
     * non-null retorno to inspect.
     */
    public static class TMapsisGetLojaResultado  implements Serializable
{
    public TMapsisGetLojaResultadoLoja[] lojas;
    public TMapsisServicoRetorno retorno;

    public TMapsisGetLojaResultado()
    {
        retorno = new TMapsisServicoRetorno();
    }
}

    /**
     * NroOs is an int here, so a long order number from elsewhere must be narrowed. Resposta is
     * pre-created, and its Erro is an int code, not a boolean.
     */
    public static class TLinxCheckinResultado    implements Serializable
{
    public int NroOs;

    public  TLinxResposta Resposta;
    public TLinxCheckinResultado()
    {
        Resposta = new TLinxResposta();
    }
}

    public static class TLinxCheckin     implements Serializable
{
    public int Km;
    public int Contato;
    public int Categoria;
    public String DataHoraConclusao;
    public int NivelCombustivel;
    public int NroPrisma;
    public String CorPrisma;

    public TLinxCheckinFilial Filial;
    /**
     * Creates Filial so its Bandeira and CodigoFilial can be set directly; both start null. Km,
     * Contato, NivelCombustivel and NroPrisma are ints that default to 0.
     */
    public TLinxCheckin()
    {
        Filial = new TLinxCheckinFilial();
    }
}

    /**
     * Contato and NroOs are long while Empresa, Revenda, Usuario and CodigoOrigem are int. None is
     * checked here, so zero reaches the consumer unchanged.
     */
    public static class TLinxPayHubConsultaPagamento     implements Serializable
{
    public int Empresa;
    public int Revenda;
    public String TipoServicoOS;
    public long Contato;
    public long NroOs;
    public int Usuario;
    public int CodigoOrigem;
}

    /**
     * Holds two endpoint pairs, urlBase with porta and urlBaseInterno with portaInterno, which
     * this type keeps independent. usaSSL is a single flag with no separate flag for the internal
     * pair.
     */
    public static class TConfigIntegracaoDMS     implements Serializable
{
    public String login;
    public String senha;
    public int porta;
    public String pathUrl;
    public boolean usaSSL;
    public String urlBase;
    public String urlBaseInterno;
    public int portaInterno;
}

    /**
     * DataInicio and DataFim are strings and the list filters are single strings, with separators
     * set by the consumer.
     */
    public static class TBuscaListaOrdemServico      implements Serializable
{
    public long IdUsuario;
    public String ListaEmpresas;
    public String SessionId;
    public String ListaTipoOs;
public String ListaDepartamentos;
public int Usuario;
    public boolean GravarLog;
    public String DataInicio;
    public String DataFim;
}

    public static class TMobBuscaInfoCheckinResultado       implements Serializable
{

    public boolean Erro;
    public String MensagemErro;
    public boolean SessaoValida;
    public boolean ErroOperacional;

    public TMobBuscaDadosChassiResultado DadosCheckin;

    /**
     * Builds a TMobBuscaDadosChassiResultado, whose constructor adds Dados and Periodicos, so a
     * fresh result holds three nested objects. Their arrays, such as Dados.Clientes, stay null.
     */
    public TMobBuscaInfoCheckinResultado()
    {
        DadosCheckin = new TMobBuscaDadosChassiResultado();
    }
}

    /**
     * RegistraRecebimento defaults to false, so an untouched request only reads and does not ask
     * for the recebimento step.
     */
    public static class TMobBuscaInfoCheckin    implements Serializable
{
    public double IdUsuario;
    public int UsuarioAcao;
    public int Empresa;
    public int Revenda;
    public long Contato;
    public String Chassi;
    public boolean RegistraRecebimento;
}

    /**
     * The first 13 fields, from TipoServicoOS through ItensParaPagar, repeat
     * TLinxPayHubInicializaResultado with the same types. There is no shared supertype, so
     * carrying a result into this request copies those fields one by one.
     */
    public static class TLinxPayHubEnviaLinkPagamento      implements Serializable
{
    public String TipoServicoOS;
    public int NumeroOS;
    /**
     * Amounts are doubles in binary floating point, so 0.1 + 0.2 yields 0.30000000000000004.
     * Totals compared for exact equality can differ in the last digits.
     */
    public double ValorTotal;
    public double ValorAdicional;
    public double ValorFranquia;
    public double ValorIcmsRetido;
    public double ValorIssRetido;
    public double ValorPCC;
    public double ValorTotalEmServicos;
    public double ValorTotalEmPecas;
    public double DescontoTotalEmPecas;
    public double DescontoTotalEmServicos;
    public TLinxPayHubInicializaResultadoItem[] ItensParaPagar;
    public TLinxPayHubListaCondicoesPagamentoResItem[] CondicaoPagamentoEscolhida;
    public TLinxPayHubDadosClienteResultado DadosCliente;
    public TLinxPayHubInicializa DadosOrigem;

    /**
     * Pre-creates DadosCliente and DadosOrigem so they can be filled in place, while both arrays
     * stay null.
     */
    public TLinxPayHubEnviaLinkPagamento()
    {
        DadosCliente = new TLinxPayHubDadosClienteResultado();
        DadosOrigem = new TLinxPayHubInicializa();
    }
}

    /**
     * ListaOsSelecionadas is a single string and ValorTotal a double. This type does not check the
     * total against the listed orders.
     */
    public static class TLinxPayHubListaCondicoesPagamento       implements Serializable
{
    public int Empresa;
    public int Revenda;
    public String ListaOsSelecionadas;
    public String CondicaoPagamento;
    public double ValorTotal;
    public long Contato;
    public int Usuario;
    public int CodigoOrigem;
}

    /**
     * Colunas and FListaColunas are typed Object. Serializing this class works only if the objects
     * assigned there are Serializable; otherwise NotSerializableException is raised at write time.
     */
    public static class TLinxPayHubSelRegistro_F_Pag_C_Resultado       implements Serializable
{
    public int fIndice;
    public String fCaption;
    public String fCommandText;
    public Object Colunas;
    public boolean fMultiplaEscolha;
    public String fSelecionados;
    public boolean fChaveTipoString;
    public String fCampoChave;
    public String fSeparadorCampo;
    public String fSeparadorRegistro;
    public int fFuncaoPermissao;
    public int fUsuario;
    public Object FListaColunas;
    public TLinxPayHubSelRegistro_F_Pag_C_Resultado_CdsItem[] FTClientDataSet;
}

    /**
     * Declares exactly the five fields of TLinxPayHubRecursoDisponivel (Empresa, Revenda, Contato,
     * Usuario and CodigoOrigem) with the same types, yet the two are unrelated types and cannot be
     * assigned to each other.
     */
    public static class TLinxPayHubDadosCliente        implements Serializable
{
    public int Empresa;
    public int Revenda;
    public long Contato;
    public int Usuario;
    public int CodigoOrigem;
}

    /**
     * Shares 13 fields with TLinxPayHubEnviaLinkPagamento. ItensParaPagar starts null because
     * there is no constructor.
     */
    public static class TLinxPayHubInicializaResultado        implements Serializable
{
    public String TipoServicoOS;
    public int NumeroOS;
    public double ValorTotal;
    public double ValorAdicional;
    public double ValorFranquia;
    public double ValorIcmsRetido;
    public double ValorIssRetido;
    public double ValorPCC;
    public double ValorTotalEmServicos;
    public double ValorTotalEmPecas;
    public double DescontoTotalEmPecas;
    public double DescontoTotalEmServicos;
    public TLinxPayHubInicializaResultadoItem[] ItensParaPagar;
}

    /**
     * Both Habilita flags default to false, so an unset result reads as both features disabled.
     */
    public static class TLinxPayHubRecursoDisponivelResultado         implements Serializable
{
    public boolean HabilitaEnvioDoLink;
    public boolean HabilitaConsultaDoStatus;
    public String MensagemConfirmacao;
}

    public static class TLinxPayHubRecursoDisponivel         implements Serializable
{
    public int Empresa;
    public int Revenda;
    public long Contato;
    public int Usuario;
    public int CodigoOrigem;
}

    public static class TBuscaCorreioResultado       implements Serializable
{
    public TRetornoDados RetornoDados;

    public boolean Erro;
    public String MensagemErro;
    public boolean SessaoValida;
    /**
     * Creates RetornoDados so the result is never null at that field on a new instance;
     * RecordCount inside starts at 0.
     */
    public TBuscaCorreioResultado()
    {
        RetornoDados = new TRetornoDados();
    }
}

    /**
     * Deletions can be named three ways here: IdMensagemExcluir, ListaIDMensagemExcluir and
     * ApagarTodas. This type does not rank them, so a request setting more than one relies on the
     * consumer's order of checks.
     */
    public static class TBuscaCorreio       implements Serializable
    {
        public String SessionId;
        public long IdUsuario;
        public boolean ApenasNaoRecebido;
        public long IdMensagemExcluir;
        public long[] ListaIDMensagemExcluir;
        public boolean ApagarTodas;
        public boolean GravarLog;
    }

    /**
     * ordinal() gives 0, 1 and 2 in declaration order, so inserting a constant before OS_ABERTURA
     * shifts its ordinal. The CodigoOrigem fields in this file are int, not this enum, and no
     * conversion between them happens here.
     */
    public enum TLinxPayOrigem
    {
        ATENDIMENTO_BALCAO,
        OS_FECHAMENTO,
        OS_ABERTURA
    }

    /**
     * The field names match the OAuth 2.0 token response keys, where expires_in is a lifetime in
     * seconds. A value of 3600 is one hour, and the expiry instant is the receipt time plus
     * 3600000 milliseconds.
     */
    public static class TLinxToken  implements Serializable
    {
        public String access_token;
        public String token_type;
        public int expires_in;
    }

    /**
     * Id, IdUsuario and IdCliente are long and Placa a String. IdEmpresaGrupo is the only int.
     */
    public static class TBuscaDadosEstoque      implements Serializable
{
    public long Id;
    public String SessionId;
    public long IdUsuario;
    public long IdCliente;
    public String Placa;
    public int IdEmpresaGrupo;
    public boolean GravarLog;
}

    /**
     * Id is a String while Preco is a double and Km an int, so an identifier that looks numeric is
     * still compared as text.
     */
    public static class TAdsetVeiculo   implements Serializable
{
    public String Marca;
    public String Id;
    public String Modelo;
    public int AnoFabricacao;
    public int AnoModelo;
    public String Placa;
    public String Chassi;
    public String Combustivel;
    public String Transmissao;
    public String Cor;
    public String Versao;
    public double Preco;
    public int Km;
    public String Condicao;
    public String Observacao;
    public boolean Publicado;
    /**
     * Fotos is a bare String[] that starts null, and Opcionais is one String rather than a list.
     */
    public String[] Fotos;
    public String Opcionais;
}

    /**
     * Cliente is an int here but long in types such as TMobIncluiFichaUsuario. A long above
     * 2147483647 loses its high bits when cast into it.
     */
    public static class TMobOperacaoFichaProprietario     implements Serializable
{
    public String Operacao;
    public String Chassi;
    public double IdUsuario;
    public int Cliente;
}

    public static class TResetarSenhaConfirmacao       implements Serializable
{
    public String Login;
    public String NovaSenha;
    public String Temp1;
}

    /**
     * Publicado is a String here but a boolean on TAdsetVeiculo. Converting with
     * Boolean.parseBoolean gives true only for "true" in any letter case, and false for anything
     * else, null included.
     */
    public static class TAdsetRequisicao       implements Serializable
{
    public String Email;
    public String CNPJ;
    public String Senha;
    public String Publicado;
}

    /**
     * IdConteudo, IdCliente and IdUsuario are doubles, exact for integral values up to 2^53.
     */
    public static class TBuscaConteudo implements Serializable
{
    public String SessionId;
    public double IdCliente;
    public double IdUsuario;
    public double IdConteudo;
    public boolean GravarLog;
}

/**
 * All four flags are primitive booleans, so a new status has every option off and no way to mark
 * one as unknown.
 */
public static class TNotificacaoStatus implements Serializable
{
    public boolean Habilitado;
    public boolean Som;
    public boolean Popup;
    public boolean TelaBloqueada;
}

     /**
      * All four fields are Strings, codigo included, so a numeric code is compared as text and
      * "01" differs from "1".
      */
     public static class TSyonetResult    implements Serializable
     {
         public String codigo;
         public String mensagem;
         public String cliente;
         public String clientenovo;
     }

    /**
     * Every field is a String, IdEmpresa and IdUsuarioDestino included, although many other types
     * hold identifiers as int or double. Turning them into numbers needs explicit parsing that can
     * throw NumberFormatException.
     */
    public static class TSyonetConfig  implements Serializable
    {
        public String Endpoint;
        public String Dominio;
        public String Usuario;
        public String Senha;
        public String IdEmpresa;
        public String IdUsuarioDestino;

        public String Origem;
        public String Midia;
        public String GrupoEvento;

        public String TipoEventoNovos;
        public String TipoEventoSeminovos;
    }

    public static class TThreadChatNovo       implements Serializable
{
    public double IdChat;
    public boolean PublicaPush;
    public TIncluiAtendimentoDMS AtendimentoDMS;
    public boolean IntegraCRM;
    /**
     * Pre-creates AtendimentoDMS exactly as TChatNovo does. PublicaPush and IntegraCRM default to
     * false.
     */
    public TThreadChatNovo()
    {
        AtendimentoDMS = new TIncluiAtendimentoDMS();
    }
}

    public static class TMapsisLeadRetorno       implements Serializable
{
    public TMapsisLeadRetornoResultado resultados;

    /**
     * Creates resultados, whose constructor in turn creates retorno and validacao, so three nested
     * objects exist on a new instance.
     */
    public TMapsisLeadRetorno()
    {
        resultados = new TMapsisLeadRetornoResultado();
    }
}

    /**
     * Field names mix lower case, snake case and PascalCase. Any mapper that binds by field name
     * ties each exact spelling to its external key.
     */
    public static class TMapsisConfig       implements Serializable
{
    public String usuario;
    public String senha;
    public String marcaPadrao;
    public String modeloPadrao;
    public String codLoja;
    public String idLojaMapsis;
    public String tipoVeiculo0km;
    public String tipoVeiculoSemi;
    public String como_chegou;
    public String origem_lead;
    public String CodigoVendedor;
    public String chave;
}

    public static class TMobAtualizaCheckinResultado    implements Serializable
{


    public boolean Erro;
    public String MensagemErro;
    public boolean SessaoValida;
    /**
     * ClientesVeiculo starts null. Unlike most results, this type has no ErroOperacional flag.
     */
    public TCliente[] ClientesVeiculo;
}

    /**
     * Tipos and Status are single strings that may encode several values. IdFicha is a double
     * while Cliente is an int.
     */
    public static class TBuscaCheckin       implements Serializable
{
    public String SessionId;
    public int IdEmpresaGrupo;
    public String Tipos;
    public String Status;
    public double IdUsuario;
    public int Cliente;
    public double IdFicha;
    public boolean GravarLog;
}

    public static class TAnexoEmail      implements Serializable
{
    /**
     * Base64 turns every 3 bytes into 4 characters, so a 3 MB attachment becomes about 4 MB of
     * text plus padding. ContentType and NomeArquivo are separate and not checked against the
     * content.
     */
    public String Base64;
    public String ContentType;
    public String NomeArquivo;
}

    public static class TBuscaPdfCheckinResultado   implements Serializable
{
    public boolean Erro;
    public String MensagemErro;
    public boolean SessaoValida;
    /**
     * Url is a String that is null unless the producer fills it; Erro false with a null Url is
     * possible on an untouched result.
     */
    public String Url;
}

    public static class TBuscaPdfCheckin      implements Serializable
{
    public String SessionId;
    public double IdUsuario;
    public double IdCheckin;
    public boolean GravarLog;
}

    /**
     * NroPrisma and NivelCombustivel are Strings here but ints in TLinxCheckin. Converting needs
     * parsing that fails on null or non-numeric text, and Contato here is an int.
     */
    public static class TMobAtualizaCheckin     implements Serializable
{
    public String NroPrisma;
    public String CorPrisma;
    public String NivelCombustivel;
    public int KmAtual;
    public double IdUsuario;
    public int Contato;
    public int Empresa;
    public int Revenda;
}

    public static class TAtualizaCheckinResultado     implements Serializable
{
    public boolean Erro;
    public String MensagemErro;
    public boolean SessaoValida;
}

    /**
     * TentativaValida and AtivoPassivo are Strings rather than booleans, so their accepted values
     * are set by the consumer. UsuarioDestino is an int while IdUsuario is a double.
     */
    public static class TMobIncluiProvidencia      implements Serializable
{
    public int Empresa;
    public int Revenda;
    public int Contato;
    public String TentativaValida;
    public String AtivoPassivo;
    public String TipoProvidencia;
    public String SubtipoProvidencia;
    public String AgendaTipoProvidencia;
    public String DescricaoProvidencia;
    public int UsuarioAcao;
    public double IdUsuario;
    public int UsuarioDestino;
}

    public static class TAutoGestorAcessorios       implements Serializable
{
    public boolean status;
    /**
     * acessorios is an array of detail items that starts null. status is a primitive boolean
     * reading false until set.
     */
    public TAutoGestorAcessoriosDet[] acessorios;
}

    public static class TAutoGestorFotos         implements Serializable
{
    public boolean status;
    public TAutoGestorFotosItem[] fotos;
}

    /**
     * acessorios here is an int[] of codes, while fotos is a boolean. In TAutoGestorFotos the
     * field named fotos is an array, so the same name carries different types across these
     * classes.
     */
    public static class TAutoGestorDetalheVeiculo      implements Serializable
{
    public String placa;
    public double preco;
    public int[] acessorios;
    public boolean fotos;
}

    public static class TAutoGestorVeiculos        implements Serializable
{
    public boolean status;
    /**
     * veiculos is a double[], so integral identifiers in it stay exact only up to 2^53.
     */
    public double[] veiculos;
}

    /**
     * Login, Senha and AccessToken are separate, and no rule here says which must be present.
     * CodigoIntegrador defaults to 0.
     */
    public static class TIntegracaoEstoqueParametros         implements Serializable
{
    public String Url;
    public String Login;
    public String Senha;
    public int CodigoIntegrador;
    public String AccessToken;
    public String Id01;
    public String Id02;
}

    public static class TAutoGestorLogin       implements Serializable
{
    public String login;
    public String senha;
}

    public static class TMobBuscaTipoServico     implements Serializable
{
    public double IdUsuario;
    public int Empresa;
    public int Revenda;
}

    /**
     * If pages are counted from these fields, ceiling division gives (45 + 20 - 1) / 20 = 3 pages
     * for a total of 45 and per_page of 20. A per_page of 0 must be caught first, since int
     * division by zero throws ArithmeticException.
     */
    public static class TWebMotorsCapa         implements Serializable
{
    public TWebMotorsVeiculo[] hits;
    public int page;
    public int per_page;
    public int total;
}

    /**
     * Cliente and Contato are long while Codigo, NroSolicitacao and Usuario are int, and all are 0
     * when unset.
     */
    public static class TBuscaDadosKit       implements Serializable
{
    public long IdUsuario;
    public String SessionId;
    public long Cliente;
    public long Contato;
    public int Empresa;
    public int Revenda;
    public int Codigo;
    public int NroSolicitacao;
    public String TipoServico;
    public int Usuario;
    public boolean GravarLog;
}

    /**
     * Holds the percentage and value forms of each discount side by side (PctDesconto with
     * ValDesconto, plus the Servicos and Pecas variants) without linking them. If one is derived
     * from the other, Quantidade 2 at ValorUnitario 50.0 with PctDesconto 10 gives ValDesconto
     * 10.0.
     */
    public static class TMobOperacaoPecaServico      implements Serializable
{
    public long IdUsuario;
    public String SessionId;
    public boolean Desconto;
    public int Revenda;
    public int Empresa;
    public long Contato;
    public int Kit;
    public int Codigo;
    public int NroSolicitacao;
    public String Tipo;
    public String TipoServico;
    /**
     * Km is a String here while the vehicle requests TMobAtualizaCheckin and TMobIncluiChassi use
     * int, so converting between them needs parsing.
     */
    public String Km;
    public double Quantidade;
    public double ValorUnitario;
    public double PctDescontoServicos;
    public double PctDescontoPecas;
    public double PctDesconto;
    public double ValDescontoServicos;
    public double ValDescontoPecas;
    public double ValDesconto;
    public String DesSolicitacao;
    public String Operacao;
    public int NroLancamento;
    public boolean GravarLog;
    public int UsuarioAcao;
}

    /**
     * ListaItens is a single string and ItemEstoque an int that defaults to 0.
     */
    public static class TBuscaPecaServico       implements Serializable
{
    public long IdUsuario;
    public String SessionId;
    public long Contato;
    public int Usuario;
    public int Empresa;
    public int Revenda;
    public String ListaItens;
    public String Tipo;
    public String TipoServico;
    public int NroSolicitacao;
    public int ItemEstoque;
    public boolean GravarLog;
    public String Descricao;
}

    /**
     * If ValorParcela is the amount of each installment, Quantidade 3 at 100.0 totals 300.0.
     * NroDias and Quantidade default to 0, so an untouched instance describes no installments.
     */
    public static class TParcela         implements Serializable
{
    public int NroDias;
    public int Quantidade;
    public double ValorParcela;
}

    /**
     * Arquivos starts null. Editando and Erro are independent flags, so a result can report both.
     */
    public static class TBuscaPacoteResultado          implements Serializable
{
    public TBuscaPacoteResultadoItem[] Arquivos;
    public String Observacao;
    public boolean Erro;
    public String MensagemErro;
    public boolean SessaoValida;
    public boolean Editando;
    public double IdPacote;
}

    public static class TBuscaPacote         implements Serializable
{
    public String SessionId;
    public double IdPacote;
    public double IdUsuario;
    public String Operacao;
    public String Observacao;
    public boolean GravarLog;
}

    /**
     * ItensSketch, ItensCheck, Solicitacoes and Clientes all start null. Excluir is a primitive
     * boolean that defaults to false.
     */
    public static class TAtualizaCheckin          implements Serializable
{
    public double IdCheckin;
    public String Chassi;
    public String DescricaoModelo;
    public double IdUsuario;
    public String SessionId;
    public String NroPrisma;
    public String CorPrisma;
    public String NivelCombustivel;
    public int KmAtual;
    public boolean Excluir;
    public double IdArquivoAssinatura;
    public TCliente[] Clientes;
    public TSketch[] ItensSketch;
    public TModeloCheckinValor[] ItensCheck;
    public TSolicitacao[] Solicitacoes;
    public boolean GravarLog;
    public long IdClienteDMS;
    public TBuscaDadosAgendaOficinaDMSResultado DadosAgendaOficina;

    /**
     * Creates DadosAgendaOficina, whose constructor creates its Dados, so two nested objects exist
     * while every array inside them stays null.
     */
    public TAtualizaCheckin()
    {
        DadosAgendaOficina = new TBuscaDadosAgendaOficinaDMSResultado();
    }
}

    public static class TModeloCheckinParametro         implements Serializable
{
    public int IdCategoria;
    public int IdOpcao;
    public String Tipo;
    public int Ordem;
    /**
     * Valor is typed Object, so serializing this item fails with NotSerializableException if a
     * non-Serializable value was assigned.
     */
    public Object Valor;
}

    public static class TBuscaDadosCheckinResultado         implements Serializable
{
    public long Contato;
    public String Status;
    public String Tipo;
    public TModeloCheckinValor[] ItensCheck;
    public double IdCheckin;
    public double IdFicha;
    public double IdCheckinPendenciasAnterior;
    public boolean TipoOrcamento;
    public int KmAtual;

    public String DataConclusao;
    public int IdEmpresa;
    public int IdEmpresaGrupo;
    public TModeloCheckin Modelo;
    public TModeloCheckinSketch[] Sketchs;
    public TBuscaDadosAgendaOficinaDMSResultado DadosAgenda;

    public boolean Erro;
    public String MensagemErro;
    public boolean SessaoValida;

    /**
     * Creates Modelo and DadosAgenda. Modelo's arrays Visoes, CategoriasCheck and
     * CategoriasReposicao stay null, and DadosAgenda comes with its own Dados.
     */
    public TBuscaDadosCheckinResultado()
    {
        Modelo = new TModeloCheckin();
        DadosAgenda = new TBuscaDadosAgendaOficinaDMSResultado();
    }
}

    /**
     * IdCheckin is a double while IdCheckinCapa is an int, so the two identifiers have different
     * ranges and cannot be swapped without conversion.
     */
    public static class TBuscaDadosCheckin          implements Serializable
    {
        public String SessionId;
        public boolean GravarLog;
        public String Tipo;
        public String Chassi;
        public String Operacao;
        public double IdCheckin;
        public int IdCheckinCapa;
        public long Cliente;
        public long Contato;

        public String NomeCliente;

        public int IdEmpresa;
        public int IdEmpresaGrupo;
        public double IdUsuario;
    }

    public static class TBuscaFichaDMS     implements Serializable
{
    public String SessionId;
    public long IdUsuario;
    /**
     * PlacaChassi is one String that may hold either value. This type does not mark which kind it
     * holds.
     */
    public String PlacaChassi;
    public boolean GravarLog;
}

    public static class TOperacaoFichaFoto  implements Serializable
{
    public String SessionId;
    public double IdUsuario;
    public double IdFicha;
    /**
     * ListaIdArquivo is a double[] that starts null. Operacao is a String, so its allowed values
     * are not checked here.
     */
    public double[] ListaIdArquivo;
    public String Operacao;
    public boolean GravarLog;
    public double IdCliente;
}

    public static class TMobAtualizaFichaVeiculo      implements Serializable
{
    public String Chassi;
    public String Placa;
    public long ClienteProprietario;
    public String Operacao;
    public double IdUsuario;
    public String Modelo;
    public int AnoModelo;
    public int AnoFabricacao;
    public String Cor;
    public String Combustivel;
    public String Renavam;
    /**
     * Data1Venda is a String here while TMobIncluiChassi holds the first sale date as
     * java.util.Date, so moving between them needs formatting or parsing.
     */
    public String Data1Venda;
    public String Engenharia;
    public String TipoPintura;
    public String TipoVeiculo;

    public int Revenda;
    public int UsuarioAcao;
    public int Empresa;
}

    public static class TMobBuscaDadosChassi        implements Serializable
{
    public String Chassi;
    public String Placa;
    public long Cliente;
    /**
     * PeriodicosKmDesconsiderar is a single String, like KmDesconsiderar on TCalculaPeriodicosDMS
     * and TConfigMobile. PeriodicosListar defaults to false.
     */
    public String PeriodicosKmDesconsiderar;
    public boolean PeriodicosListar;
    public double IdUsuario;
    public String SessionId;
    public int IdEmpresaGrupo;
    public boolean GravarLog;
}

    public static class TMobAtualizaAgendaOficinaResultado        implements Serializable
{
    public TBuscaDadosAgendaOficinaDMSResultado Dados;

    public boolean Erro;
    public String MensagemErro;
    public boolean SessaoValida;

    /**
     * Builds Dados, which in turn builds its own TDadosAgendamento, so Dados.Dados is non-null
     * while every list inside stays null.
     */
    public TMobAtualizaAgendaOficinaResultado()
    {
        Dados = new TBuscaDadosAgendaOficinaDMSResultado();
    }
}

    public static class TMobIncluiFichaUsuario       implements Serializable
{
    public String Chassi;
    public long ClienteProprietario;
    public long ClienteUsuario;
    public double IdUsuario;
    /**
     * Principal and Excluir are independent booleans, so this type does not stop a request from
     * setting both.
     */
    public boolean Principal;
    public boolean Excluir;
}

    public static class TMobBuscaCadastroCliente      implements Serializable
{
    public String CpfCnpj;
    /**
     * Origem is a String[] that starts null, and Cliente an int that defaults to 0.
     */
    public String[] Origem;
    public int Cliente;
    public double IdUsuario;
}

    public static class TAtualizaLojaPreferencia    implements Serializable
{
    public String SessionId;
    public double IdCliente;
    public boolean GravarLog;
    public int IdEmpresa;
    public double IdUsuario;
}

    /**
     * Contato is an int here but long in TBuscaDadosKit and TDadosAgendamento, so values above
     * 2147483647 cannot pass into this request intact.
     */
    public static class TBuscaDadosAgendaOficinaDMS     implements Serializable
{
    public String SessionId;
    public double IdUsuario;
    public int Empresa;
    public int Revenda;
    public int Contato;
    public int IdGrupo;
    public boolean IgnorarDadosAdicionais;
    public boolean GravarLog;
}

    public static class TMobAtualizaCadastroVeiculo       implements Serializable
{
    /**
     * Veiculo is a String identifier, the same form used by TMobBuscaCusteioVeiculo and
     * TBuscaCadastroVeiculo.
     */
    public String Veiculo;
    public String OperacaoDespachante;
    public double IdUsuario;
    public int Empresa;
    public int UsuarioAcao;
    public String ComentarioDespachante;
}

    public static class TMobBuscaCusteioVeiculo      implements Serializable
{
    public String Veiculo;
    public double IdUsuario;
    public int Empresa;
}

    public static class TBuscaCadastroVeiculo        implements Serializable
{
    public String Veiculo;
    public String SessionId;
    public String CampoPesquisa;
    public double IdUsuario;
    public int Empresa;
    public boolean GravarLog;
}

    /**
     * Colunas and ColunasSort are both TColunaGrid[]. Placing the same TColunaGrid object in both
     * shares it, so changing its Formato through one list changes it in the other.
     */
    public static class TConfigGrid          implements Serializable
{
    public String ColunaGroupBy;
    public TColunaGrid[] Colunas;
    public TColunaGrid[] ColunasSort;
}

    public static class TIncluiAgendamentoDMS   implements Serializable
    {
        public int IdEmpresa;
        public double IdCliente;
        public double IdFicha;
        public double IdUsuario;
        public String SessionId;
        public TMobIncluiAgendamento Operacao;
        public boolean GravarLog;

        /**
         * Creates Operacao, but its DataHoraIni and DataHoraFim Date fields and its arrays stay
         * null until assigned.
         */
        public TIncluiAgendamentoDMS()
        {
            Operacao = new TMobIncluiAgendamento();
        }
    }
    public static class TAtualizaAgendaOficinaDMS   implements Serializable
    {
        public double IdUsuario;
        public String SessionId;
        public int IdEmpresa;
        public TMobAtualizaAgendaOficina Operacao;
        public boolean GravarLog;

        /**
         * Creates Operacao with all ints at 0 and all strings null, so an untouched operation
         * carries no status change.
         */
        public TAtualizaAgendaOficinaDMS()
        {
            Operacao = new TMobAtualizaAgendaOficina();
        }
    }

    /**
     * The statistics are doubles that default to 0.0, and QuantidadeProdutivos defaults to 0.
     * Double division by zero in Java gives Infinity, or NaN for 0.0 / 0, instead of throwing, so
     * averages derived from these can carry those values.
     */
    public static class TBuscaListaAgendamentosResultado     implements Serializable
{
    public double CapacidadeHoras;
    public double HorasAgendadas;
    public double HorasBloqueadas;
    public double MediaHorasOcupadas;
    public double MediaHorasTotal;
    public int QuantidadeProdutivos;
    public TDadosAgendamento[] Agendamentos;
    public boolean Erro;
    public double MediaHorasBloqueadas;
    public double MediaHorasAgendadas;
    public boolean SessaoValida;
    public String MensagemErro;
    public boolean ErroOperacional;
}

    /**
     * DataInicio and DataFim are strings with no format fixed here. The three Ignorar and Apenas
     * flags default to false.
     */
    public static class TBuscaListaAgendamentos      implements Serializable
{
    public String SessionId;
    public double IdUsuario;
    public String ListaEmpresas;
    public String DataFim;
    public String DataInicio;
    public long Contato;
    public int Empresa;
    public int Revenda;
    public int Usuario;
    public boolean GravarLog;
    public String ListaDepartamentos;
    public boolean IgnorarEstatistica;
    public boolean IgnorarEntregas;
    public boolean ApenasConsultorOnline;
}

    /**
     * NroOS and TipoSituacaoOs are ints, and MostrarGarantia defaults to false.
     */
    public static class TMobBuscaEspelhoOS      implements Serializable
{
    public int Empresa;
    public int Revenda;
    public int NroOS;
    public int TipoSituacaoOs;
    public double IdUsuario;
    public boolean MostrarGarantia;
}

    public static class TBuscaMeusAgendamentosDMS       implements Serializable
{
    public long IdUsuario;
    public double IdCliente;
    public int IdEmpresaGrupo;
    public long IdClienteDMS;
    public String ListaEmpRev;
    public String ListaMObraRevEntrega;
    public boolean MostrarTodos;
    public String SessionId;
    /**
     * QuantidadeLimiteAgendamentos defaults to 0, so this type cannot tell "no limit" from a limit
     * of zero. MostrarTodos is the separate flag that can.
     */
    public int QuantidadeLimiteAgendamentos;
    public boolean GravarLog;
}

    /**
     * DataNascimento is a String here but a Date in TMobAtualizaCadastro and TIncluiUsuario.
     * Colunas is a String[] that starts null.
     */
    public static class TAtualizaCadastro       implements Serializable
{
    public String SessionId;
    public double IdCliente;
    public String Email;
    public String TelCelular;
    public String CPF;
    public int IdEmpresaPreferencia;
    public int IdCategoria;
    public String DataNascimento;
    public double IdArquivoFoto;
    public double IdUsuario;
    public String[] Colunas;
    public boolean GravarLog;
    public String DataVencimentoHabilitacao;
}

    /**
     * ListaArquivos is a double[] of identifiers that starts null. Operacao is a free String.
     */
    public static class TOperacaoImagem implements Serializable
{
    public String SessionId;
    public boolean GravarLog;
    public double IdUsuario;
    public String Operacao;
    public double[] ListaArquivos;
}

    /**
     * ImagemIdx is an int defaulting to 0, which is also a valid array index, so an unset index
     * cannot be told from the first one.
     */
    public static class TMovimentoEntregaDet     implements Serializable
{
    public String ImagemUrl;
    public int ImagemIdx;
    public String Titulo;
}

    public static class TBuscaEstoqueDMS     implements Serializable
{
    public String SessionId;
    public double IdUsuario;
    public String ListaEmpresas;
    public String NovoUsado;
    public String ListaDepartamentos;
    public boolean GravarLog;
}

    /**
     * Nota is a String rather than a number, so comparing grades needs parsing. Id is a double.
     */
    public static class TAvaliacaoAtendimento      implements Serializable
{
    public String SessionId;
    public String Nota;
    public double IdUsuario;
    public boolean GravarLog;
    public double Id;
    public String Tipo;
    public String Observacao;
}

    /**
     * The 18 constants have ordinals 0 to 17 in declaration order. Java serialization writes enums
     * by name, so reordering keeps serialized values but changes ordinal().
     */
    public enum TTipoPushEntrega
    {
        NENHUM_ENTREGA,
        PROPOSTA_ABERTA,
        FATURADO,
        FINANCEIRO_APROVADO,
        ENTREGA_AGENDADA,
        DESPACHANTE_OK,
        SOFTWARE_OK,
        SEGURO_OK,
        ACESSORIOS_AGENDADO,
        ACESSORIOS_INSTALADO,
        REVISAO_OK,
        LAVAGEM_OK,
        VEICULO_ENTREGUE,
        APROVACAO_GERENCIAL,
        CLIENTE_AVALIOU,
        NOTIFICA_EQUIPE_ENTREGA,
        PUSH_LEMBRETE_AGENDAMENTO,
        DESPACHANTE_EMPLACADO
    }

    public static class TMobItemEntrega      implements Serializable
{
    public String UrlImagem;
    public String Descricao;
    public String Icon;
}

    /**
     * Objetos is a TParametroSQL[] whose ValorObj is typed Object, so serializing this wrapper
     * depends on those values being Serializable.
     */
    public static class TItens2 implements Serializable
    {
    public TParametroSQL[] Objetos;
    }

    /**
     * A TTipoConfiguracao field defaults to null, not CARREGAR, so a switch over an unset one
     * throws NullPointerException.
     */
    public enum TTipoConfiguracao
    {
        CARREGAR,
        GRAVAR
    }

    public static class TAtualizaAgendaEntregaResultado      implements Serializable
    {
        public boolean SessaoValida;
        public String MensagemErro;
        public boolean Erro;

        public TBuscaAgendaEntregaResultadoItem ItemAtualizado;

        /**
         * Creates ItemAtualizado so it is non-null, but that item's Movimentacoes array stays
         * null.
         */
        public TAtualizaAgendaEntregaResultado()
        {
            ItemAtualizado = new TBuscaAgendaEntregaResultadoItem();
        }
    }

    /**
     * Each Observacao string has its own Operacao boolean (OperacaoObservacaoLavagem and
     * OperacaoObservacaoAtencao), because a null or empty text alone cannot say whether it is
     * meant to be written.
     */
    public static class TAtualizaAgendaEntrega     implements Serializable
    {
        public String SessionId;
        public double IdAgendamento;
        public double IdUsuario;
        public int IdEmpresa;
        public String StatusEmplacamento;
        public String StatusSoftware;
        public String StatusSeguro;
        public String StatusAcessorios;
        public String StatusLavagem;
        public String ObservacaoLavagem;
        public boolean OperacaoObservacaoLavagem;
        public String StatusAtencao;
        public String ObservacaoAtencao;
        public boolean OperacaoObservacaoAtencao;
        public String StatusRevisaoEntrega;
        public int IdMotivo;
        public TMovimentoEntrega DadosMovimentacao;
        public TMobIncluiAgendaEntrega AtualizacaoRemota;
        public String[] ListaComandosRemotos;
        public boolean GravarLog;
        public boolean AtualizaDMS;

        /**
         * Creates DadosMovimentacao and AtualizacaoRemota. DadosMovimentacao.Tipo is still null
         * and AtualizacaoRemota.DataHora is null until set.
         */
        public TAtualizaAgendaEntrega()
        {
            DadosMovimentacao = new TMovimentoEntrega();
            AtualizacaoRemota = new TMobIncluiAgendaEntrega();
        }
    }

    /**
     * Horarios starts null and holds times as Strings. Unlike most results, this type has no
     * SessaoValida flag.
     */
    public static class TMobBuscaHorarioEntregaResultado        implements Serializable
{
    public boolean Erro;
    public String MensagemErro;
    public String[] Horarios;
}

    public static class TMobBuscaHorarioEntrega        implements Serializable
{
    public String DataStr;
    public int Empresa;
    public int Revenda;
    public int Usuario;
    public double IdUsuario;
}

    /**
     * JSON is a String[] whose elements are carried as text. This type does not parse them.
     */
    public static class TItens implements Serializable
{
    public String[] JSON;
}

    public static class TBuscaAgendaEntregaResultado     implements Serializable
    {
        public TRetornoDados RetornoDados;
        public TBuscaAgendaEntregaResultadoItem[] Itens;

        public boolean Erro;
        public String MensagemErro;
        public boolean SessaoValida;

        /**
         * Creates RetornoDados while Itens stays null, so the result has two independent places
         * for returned data.
         */
        public TBuscaAgendaEntregaResultado()
        {
            RetornoDados = new TRetornoDados();
        }
    }

    public static class TBuscaAgendaEntrega          implements Serializable
    {
        /**
         * DataInicial and DataFinal are mutable java.util.Date objects. Assigning the same Date to
         * two requests shares it, so changing one with setTime changes both.
         */
        public Date DataInicial;
        public Date DataFinal;

        public String SessionId;
        public double IdUsuario;
        public double IdAgendamento;
        public int IdEmpresa;
        public int IdGrupo;
        public int IdEmpresaGrupo;
        public String ListaEmpresas;
        public String NovoUsado;
        public String OrigemVenda;
        public String TipoVenda;
        public String StatusFaturados;
        public String ListaAgendamentos;
        public String ColunaData;
        public boolean ModuloWeb;
        public boolean GravarLog;
        public String Chassi;
        public String ListaDepartamentos;
    }

    public static class TRequisicao      implements Serializable
    {
        public String SessionId;
        public double IdUsuario;
        public boolean GravarLog;
    }

    /**
     * Aprovar is a primitive boolean, so leaving it unset sends false. There is no separate state
     * for "not decided".
     */
    public static class TAprovaRejeitaSolicitacao      implements Serializable
    {
        public boolean GravarLog;
        public String SessionId;
        public double IdSolicitacao;
        public double IdUsuario;
        public String Assunto;
        public String Mensagem;
        public boolean Aprovar;
    }

    /**
     * Excluir defaults to false, so an untouched request asks to connect rather than remove.
     */
    public static class TMobConectaPJ      implements Serializable
{
    public double IdUsuario;
    public double IdCliente;
    public double IdClientePJ;
    public boolean Excluir;
}

    /**
     * OpcaoModelo and OpcaoEstoque are independent flags that both default to false.
     */
    public static class TBuscaEstoqueModelo   implements Serializable
{
    public String SessionId;
    public double IdUsuario;
    public String ListaEmpresas;
    public String Marca;
    public String Versao;
    public int IdEmpresa;
    public boolean OpcaoModelo;
    public boolean OpcaoEstoque;
    public boolean GravarLog;
}

    public static class TMobBuscaListaVeiculosResultado      implements Serializable
{
    public boolean Erro;
    public String MensagemErro;
    public boolean SessaoValida;
    public TMobDadosVeiculoCliente[] Itens;
}

    /**
     * ListaIdCliente is a double[] that starts null. IgnorarSocios defaults to false.
     */
    public static class TMobBuscaListaVeiculos      implements Serializable
{
    public double[] ListaIdCliente;
    public double IdUsuario;
    public boolean IgnorarSocios;
}

    /**
     * Three user identifiers travel together: IdUsuarioOrigem, IdUsuarioDestino and IdUsuario, the
     * last as in other requests. This type does not stop the origin and destination from being
     * equal.
     */
    public static class TDuplicaPermissoes      implements Serializable
{
    public String SessionId;
    public double IdUsuarioOrigem;
    public double IdUsuarioDestino;
    public boolean GravarLog;
    public double IdUsuario;
}

    /**
     * IdUsuarioExcluir is kept separate from IdUsuario so that the acting user and the target are
     * both carried. Both are doubles.
     */
    public static class TExcluiUsuario    implements Serializable
{
    public String SessionId;
    public double IdUsuario;
    public double IdUsuarioExcluir;
    public boolean GravarLog;
}

    public static class TEncaminhaAtendimento      implements Serializable
{
    public String SessionId;
    public double IdChat;
    public double IdUsuario;
    public double IdUsuarioDestino;
    public boolean GravarLog;
}

     /**
      * IdClienteDMS is a double while Empresa and Revenda are int. TelefoneProprietario and
      * NomeProprietario are free strings.
      */
     public static class TMobExcluiVeiculo        implements Serializable
     {
         public double IdUsuario;
         public String Chassi;
         public String Placa;
         public int Empresa;
         public int Revenda;
         public double IdClienteDMS;
         public String TelefoneProprietario;
         public String NomeProprietario;
     }

    /**
     * Contato is long and TipoOrigem a String. Both Empresa and IdEmpresa are present and neither
     * is derived from the other here.
     */
    public static class TMobCancelaAgendamento      implements Serializable
{
    public double IdUsuario;
    public String Placa;
    public String Chassi;
    public long Contato;
    public int Empresa;
    public int Revenda;
    public int UsuarioAcao;
    public String TipoOrigem;
    public String SessionId;
    public boolean GravarLog;
    public int IdEmpresa;
}

    /**
     * All counts are ints that default to 0, so an unfilled result reads as zero activity rather
     * than unknown.
     */
    public static class TMobBuscaUltimoServicoResultado      implements Serializable
{
    public int QuantidadeOs;
    public int QuantidadeAgendamentos;
    public String UltimoServico;
    public String ServicoAgendado;
    public int QuantidadeVeiculos;
    public int QuantidadeOsAndamento;
    public int QuantidadeContas;
    public boolean Erro;
    public String MensagemErro;
}

    /**
     * ApenasQuantidade defaults to false, so an untouched request asks for more than the counts.
     */
    public static class TMobBuscaUltimoServico      implements Serializable
{
    public double IdCliente;
    public double IdUsuario;
    public String ListaEmpRevHistorico;
    public String ListaEmpRevVeiculo;
    public boolean MostraHistoricoGarantia;
    public boolean ApenasQuantidade;
}

    public static class TGraficoConjunto      implements Serializable
{
    public TGraficoItem[] Itens;
}

    /**
     * The four constants have ordinals 0 to 3. The TipoInteratividade fields in this file are int,
     * so converting to and from this enum happens outside these types.
     */
    public enum TTipoInteratividade
    {
        SEM_INTERATIVIDADE,
        AGENDAMENTO_OFICINA,
        ATENDIMENTO_CHAT,
        LINK_URL
    }

    public static class TBuscaCategoriaClienteResultado       implements Serializable
{
    public boolean Erro;
    /**
     * Categorias starts null, and Erro false with null Categorias is the state of an unfilled
     * result.
     */
    public TGenericoCodigoDescricao[] Categorias;
    public String MensagemErro;
}

    public static class TBuscaCategoriaCliente     implements Serializable
{
    public int IdEmpresaGrupo;
}

    public static class TBuscaMensagemResultado      implements Serializable
{
    public String Mensagem;
    public String Chassi;
    public String Km;
    public double IdConteudo;
    public int MensagemTipo;
    public String CodigoRelacionado;
    public String DtaHora;
    public double IdUsuarioOrigem;
    public String NomeUsuarioOrigem;
    public String Assunto;
    public boolean Erro;
    public String MensagemErro;
    public String UrlImagem;
    public String CorTexto;
    public String CorFundo;
    public TBuscaConteudoResultado DadosConteudo;
    public boolean SessaoValida;

    /**
     * Creates DadosConteudo so nested content is reachable without a null check, while its Itens
     * array stays null.
     */
    public TBuscaMensagemResultado()
    {
        DadosConteudo = new TBuscaConteudoResultado();
    }
}

    public static class TBuscaMensagem     implements Serializable
{
    public String SessionId;
    public double IdCliente;
    public double IdUsuario;
    public double IdMensagem;
    public boolean GravarLog;
}

    public static class TBuscaNotificacaoResultado       implements Serializable
{
    /**
     * Notificacoes starts null, and this result has no SessaoValida flag.
     */
    public TPushNotificacao[] Notificacoes;
    public boolean Erro;
    public String MensagemErro;
}

    public static class TBuscaNotificacao      implements Serializable
{
    public double IdUsuario;
    public double IdCliente;
}

    public static class TBlocoInfo    implements Serializable
{
    public TMobHorarioAtendimento Horario;
    public Date DataHora;
    public String NomeRevenda;
    public int Vendedor;
    public int Empresa;
    public int Revenda;
    public int Departamento;
    public int IdEmpresa;
    public String NomeVendedor;
    public String NomeCidade;
    public int TempoAtendimento;

    /**
     * Creates Horario with all its fields at 0 or null. DataHora is a mutable Date shared by
     * reference if copied.
     */
    public TBlocoInfo()
    {
        Horario = new TMobHorarioAtendimento();
    }
}

    /**
     * A field of this enum type defaults to null, not LOCAL_MEMORIA, until assigned.
     */
    public enum TTipoLocalServicos
    {
        LOCAL_MEMORIA,
        LOCAL_PRINCIPAL,
        LOCAL_DMS
    }

    public static class TIncluiAprovacao implements Serializable
    {
    public String SessionId;
    public double IdUsuario;
    public double IdCliente;
    public int IdEmpresa;
    public String Descricao;
    public boolean GravarLog;
    /**
     * Tipo is an enum with one constant yet still starts null, so a request that never sets it
     * carries no approval type.
     */
    public TTipoAprovacao Tipo;
    public String CampoAux1;
    public String CampoAux2;
}

    /**
     * Mixes long IdUsuario and IdClienteDMS with a double IdCliente. The three boolean options
     * default to false.
     */
    public static class TBuscaVeiculosDMS         implements Serializable
    {
        public String SessionId;
        public long IdUsuario;
        public double IdCliente;
        public long IdClienteDMS;
        public int IdEmpresaGrupo;
        public String ListaEmpRevVeiculo;
        public String ListaEmpRevHistorico;
        public boolean MostraHistoricoGarantia;
        public String Chassi;
        public boolean BuscaHistorico;
        public String ListaSituacoesOs;
        public boolean GravarLog;
        public boolean MostrarSolicitacoes;
    }

    public static class TExtraFotoUpload      implements Serializable
{
    public String FTPHost;
    public String FTPUsuario;
    public String FTPSenha;
    public String FTPDiretorio;
    /**
     * ListaEmpresas here is a TExtraFotoUploadRevenda[] of Empresa and Revenda pairs, while fields
     * of the same name elsewhere are Strings.
     */
    public TExtraFotoUploadRevenda[] ListaEmpresas;
    public String UrlIIS;
}

    /**
     * Ordinals run 0 to 2 in declaration order, and a field of this type is null until assigned.
     */
    public enum TTipoConexaoDataSet
    {
        TIPO_CONEXAO_CLIENT,
        TIPO_CONEXAO_SERVER,
        TIPO_CONEXAO_DMSSERVICES
    }

    public static class TValidaDispositivo     implements Serializable
{
    public String TokenID;
    public int IdEmpresaGrupo;
}

    public static class TChatMensagemResultado        implements Serializable
{
    public TRetornoDados RetornoDados;
    public boolean SessaoValida;
    public double IdResposta;
    public String MensagemErro;
    public boolean Erro;

    /**
     * Creates RetornoDados; IdResposta starts at 0.0.
     */
    public TChatMensagemResultado()
    {
        RetornoDados = new TRetornoDados();
    }
}

    /**
     * ASCENDING is ordinal 0 and DESCENDING ordinal 1. An unset field of this type is null, not
     * ASCENDING.
     */
    public enum TTipoSortOrder
    {
        ASCENDING,
        DESCENDING
    }

    public static class TPushChatMensagem       implements Serializable
{
    public double IdArquivo;
    public double IdChat;
    public double IdUsuario;
    public String NomeUsuario;
    /**
     * The message time is held twice, as DataHoraMensagemStr and as the Date DataHoraMensagem.
     * Neither is derived from the other here, so a producer has to set both consistently.
     */
    public String DataHoraMensagemStr;
    public String Mensagem;
    public double IdMensagem;
    public int TipoMensagem;
    public int IdDepartamento;
    public boolean ComandoTermino;
    public String Assunto;
    public Date DataHoraMensagem;
    public double IdArquivoVendedor;
    public String UrlImagem;
}

    public static class TChatMensagem        implements Serializable
{
    public String SessionId;
    public double IdUsuario;
    public double IdChat;
    public double IdArquivo;
    public String Mensagem;
    public TBuscaDados BuscaDados;
    public int Tipo;
    public boolean OrigemIphone;
    public boolean OrigemMobile;
    public double IdMensagemLida;
    public double IdChatLeitura;
    public boolean ComandoTermino;
    public boolean GravarLog;

    /**
     * Creates BuscaDados, whose arrays ListaComandos, FiltroParametros and the others stay null
     * until filled.
     */
    public TChatMensagem()
    {
        BuscaDados = new TBuscaDados();
    }
}

    public static class TChatNovoResultado      implements Serializable
{
    public double IdChat;
    public String DataInicio;
    public String NomeUsuario;

    public boolean Erro;
    public String MensagemErro;
    public boolean SessaoValida;
}

    /**
     * Both IdUsuario and IdUsuarioTomador are present and neither is derived from the other.
     * IgnorarRepetido defaults to false.
     */
    public static class TChatNovo     implements Serializable
{
    public String SessionId;
    public double IdUsuario;
    public int IdEmpresa;
    public int IdDepartamento;
    public int TipoDepartamento;
    public double IdUsuarioTomador;
    public double IdCliente;
    public double IdAtendimento;
    public String Assunto;
    public boolean IgnorarRepetido;
    public TIncluiAtendimentoDMS AtendimentoDMS;
    public boolean GravarLog;

    /**
     * Creates AtendimentoDMS so its fields can be set directly. OrigemIntegracao inside it
     * defaults to false.
     */
    public TChatNovo()
    {
        AtendimentoDMS = new TIncluiAtendimentoDMS();
    }
}

    public static class TEncaminhaLeads     implements Serializable
    {
        public String SessionId;
        public long IdUsuario;
        public boolean GravarLog;
        /**
         * ListaLeads is a TEncaminhaLeadsItem[] whose items pair a long IdUsuario with a long
         * IdAtendimento. It starts null.
         */
        public TEncaminhaLeadsItem[] ListaLeads;
    }

    /**
     * IdUsuario, IdUsuarioEncaminhado and IdUsuarioAcao are three separate doubles. The three
     * boolean flags default to false.
     */
    public static class TIncluiAtendimento     implements Serializable
{
    public double IdUsuario;
    public String SessionId;
    public double IdCliente;
    public int IdOrigemTrafego;
    public int IdEmpresa;
    public double IdUsuarioEncaminhado;
    public boolean LeadPendente;
    public String Origem;
    public double IdUsuarioAcao;
    public String DescricaoAtendimento;
    public boolean GravarLog;
    public boolean OrigemAplicativo;
    public boolean IniciativaAtivo;
}

    /**
     * IMAGEM, GIF and LINK_YOUTUBE are ordinals 0 to 2. TBuscaPromocaoResItem.TipoRecurso is an
     * int, not this enum.
     */
    public enum TTipoRecurso
    {
        IMAGEM,
        GIF,
        LINK_YOUTUBE
    }

    /**
     * The eight constants are ordinals 0 to 7. A field of this type defaults to null.
     */
    public enum TMontaUrlTipo
    {
        ESTOQUE,
        MODELO,
        PROMOCAO,
        LOJA,
        CATALOGO,
        PERFIL,
        USUARIO,
        DIVERSA
    }

    public enum TDirecao
    {
        Acima,
        Abaixo
    }

    public static class TConfirmaLeituraNotificacao    implements Serializable
{
    /**
     * Tipo is a TTipoPush reference that starts null, not NOTIFICA_NENHUM. IdNotificacao is a
     * String while TPushNotificacao.Id is a double.
     */
    public TTipoPush Tipo;
    public String SessionId;
    public double IdUsuario;
    public boolean Recebimento;
    public String IdNotificacao;
    public boolean GravarLog;
}

    /**
     * Ordinals run 0 to 3 in declaration order, and Java serialization writes these constants by
     * name.
     */
    public enum TTipoBanco
    {
        SQLSERVER,
        FIREBIRD,
        ORACLE,
        SQLITE
    }

    public static class TAtualizaEstoqueVeiculo   implements Serializable
{
    public String ListaEmpresas;
    public String SessionId;
    public double IdUsuario;
    public boolean GravarLog;
}

    /**
     * PossuiNovos and Erro are independent booleans. QuantidadeEntregas defaults to 0 and Itens to
     * null.
     */
    public static class TBuscaPromocaoResultado   implements Serializable
{
    public boolean PossuiNovos;
    public TBuscaPromocaoResItem[] Itens;
    public boolean Erro;
    public boolean SessaoValida;
    public String MensagemErro;
    public String S3ExternalFolder;
    public int QuantidadeEntregas;
}

    /**
     * IdCategoria is a String here while TBuscaPromocaoResItem.IdCategoria is an int, so matching
     * the two needs conversion.
     */
    public static class TBuscaPromocao     implements Serializable
{
    public String SessionId;
    public double IdUsuario;
    public String IdCategoria;
    public int IdEmpresa;
    public int IdEmpresaGrupo;
    public boolean BuscaEntregas;
    public boolean GravarLog;
}

    /**
     * Paths and contents are all Strings. ConteudoExe and ConteudoTexto carry file content as text
     * in an encoding this type does not define.
     */
    public static class TRequisicaoAtualizacao     implements Serializable
{
    public String CaminhoExe;
    public String UrlPacote;
    public String CaminhoTexto;
    public String ConteudoExe;
    public String ConteudoTexto;
}

    /**
     * The constant Geral shares its simple name with the enclosing class. Writing TModuloApp.Geral
     * keeps the constant distinct wherever both could be meant.
     */
    public enum TModuloApp
    {
        Concessionaria,
        Beleza,
        Geral
    }

    public static class TGravaLog     implements Serializable
    {
        public String Texto;
    }

    /**
     * Origem is a TOrigemNotificacao reference that starts null, while TPushNotificacao carries
     * the same idea as the int OrigemNotificacaoInt.
     */
    public static class TEnviaPush    implements Serializable
    {
        public String SessionId;
        public double IdUsuario;
        public int IdEmpresa;
        public double IdCliente;
        public int Km;
        public String Chassi;
        public String Titulo;
        public String Mensagem;
        public TOrigemNotificacao Origem;
        public boolean GravarLog;
    }

    /**
     * The Tipo flags are independent booleans, so this type does not stop two of them from being
     * true together. MaxLength and Length default to 0.
     */
    public static class TMobInputBox   implements Serializable
{
    public String TextoOriginal;
    public String Mensagem;
    public String Titulo;
    public int MaxLength;
    public int Length;
    public boolean PermiteNulo;
    public boolean TipoNumerico;
    public boolean TipoString;
    public boolean TipoLargeString;
    public boolean TipoSenha;
    public boolean TipoFloat;
    public boolean IgnorarSugestaoTexto;
    public boolean ApenasMaiusculas;
    public boolean TipoData;

    /**
     * DataEdicao is a mutable Date that starts null. BloquearDataFutura defaults to false.
     */
    public Date DataEdicao;
    public boolean ComSeparadorMilhar;
    public boolean BloquearDataFutura;
    public String Mascara;
}

    /**
     * KmAtualizacao and KmAtual are separate ints and neither is derived from the other here.
     * ApenasConsulta and BuscaCpfCnpj default to false.
     */
    public static class TCalculaPeriodicosDMS        implements Serializable
{
    public int IdEmpresaGrupo;
    public double IdFicha;
    public String Chassi;
    public String Status;
    public String SessionId;
    public String KmDesconsiderar;
    public double IdUsuario;
    public int KmAtualizacao;
    public int KmAtual;
    public boolean BuscaCpfCnpj;
    public boolean ApenasConsulta;
    public boolean GravarLog;
}

    public static class TMobIncluiChassi    implements Serializable
{
    public double IdUsuario;
    public String Placa;
    public int AnoModelo;
    public String Modelo;
    public Date DataPrimeiraVenda;
    /**
     * Cliente is a double here while TMobAtualizaFichaVeiculo.ClienteProprietario is a long.
     * DataPrimeiraVenda is a Date that starts null.
     */
    public double Cliente;
    public int KmAtual;
    public int Empresa;
    public int Revenda;
}

    public static class TConfigApp      implements Serializable
{
    public int DominioIdEmpresaGrupo;
    public String AppStoreId;
    public String DominioLogin;
    /**
     * Bandeira is one of TBandeira's 24 constants, or null when unset.
     */
    public TBandeira Bandeira;
    public String TituloColor;
    public String ListaMarcas;
    public String Saudacao;
    public String NomeAplicativo;
    public String VersaoIOS;
}

    public static class TResetarSenha        implements Serializable
{
    public String Login;
    public String Dominio;
}

    public static class TMobAtualizaCadastroResultado       implements Serializable
{
    public boolean Erro;
    public String MensagemErro;
    /**
     * IdClienteDMS is a double, exact for integral values up to 2^53.
     */
    public double IdClienteDMS;
    public boolean SessaoValida;
}

    public static class TMobAtualizaCadastro   implements Serializable
    {
        public double IdUsuario;
        public String Nome;
        public String CPF_CNPJ;
        public String Email;
        public String Telefone;
        public String FisJur;
        /**
         * DataNascimento is a Date here but a String in TAtualizaCadastro, so moving the value
         * across needs formatting or parsing.
         */
        public Date DataNascimento;
        public int UsuarioAcao;
        public double IdClienteDMS;
        public int Empresa;
        public int Revenda;
    }

    /**
     * Repeats many TResultadoLogin fields with the same names and types, such as
     * QtdParcelasOficina as int and ValorParcelaMinima as double. There is no shared type, so
     * copying a login result into this object is field by field.
     */
    public static class TConfigMobile      implements Serializable
{
    public double IdClienteUsuario;
    public double IdUsuario;
    public double IdClienteDMS;
    public String FusoHorario;
    public String DataHoraUltimoPromocao;
    public String DataHoraUltimoUpdate;
    public String ListaEmpRevHistorico;
    public String ListaEmpRevVeiculo;
    public String KmDesconsiderar;
    public int QtdAlertaPendente;
    public int IdEmpresaPreferencia;
    public int IdEmpresaGrupo;
    public int IdGrupo;
    public String BDCode;
    public String TokenId;
    public int IdDepartamento;
    public String TipoConcessionaria;
    public String VersaoApp;
    public boolean IntegracaoExterna;
    public String Marca;
    public String UrlServicosDMS;
    public int EmpresaPadraoDMS;
    public int RevendaPadraoDMS;
    public int QtdParcelasOficina;
    public double ValorParcelaMinima;
    public double MediaAvaliacao;
    /**
     * Filiais, FuncoesGrupo and FuncoesUsuario start null. Assigning the arrays from a
     * TResultadoLogin shares them rather than copying.
     */
    public TFilial[] Filiais;
    public TFuncao[] FuncoesGrupo;
    public TFuncao[] FuncoesUsuario;
    public boolean OrcamentoMostraUnitario;
    public double PctDescontoServico;
    public double PctDescontoPeca;
    public String EmailUsuarioLogin;
    public String EmailUsuarioSenha;
    public String EmailEnderecoUsuario;
    public boolean MostraHistoricoGarantia;
    public String S3BucketName;
    public String S3User;
    public String S3Password;
    public String S3ExternalFolder;
    public String URLPecas;
    public String URLRadio;
    public String IdChatAtivo;
    public boolean LogAtivo;
    public String Login;
    public String Senha;
    public String UrlServicos;
    public String NomeUsuario;
    public String SessionId;

    public int CodigoDMS;
    public boolean AgendamentoPulaSelecao;
    public boolean ExibeAcompanhaServico;
    public boolean ExibeAcompanhaEntrega;
    public boolean ExibeSeminovos;
    public int IdEmpresaPadrao;
}

    /**
     * Repeats UrlServicosDMS, IntegracaoExterna, EmpresaPadraoDMS and RevendaPadraoDMS with the
     * same types as TResultadoLogin and TConfigMobile.
     */
    public static class TMobBuscaUrlServicosResultado       implements Serializable
{
    public boolean Erro;
    public String MensagemErro;
    public String UrlServicosDMS;
    public boolean IntegracaoExterna;
    public int EmpresaPadraoDMS;
    public int RevendaPadraoDMS;
}

    /**
     * LoginApp and LoginClient are independent booleans that both default to false. VersaoPrograma
     * is an int.
     */
    public static class TMobBuscaUrlServicos        implements Serializable
{
    public int IdEmpresaGrupo;
    public int VersaoPrograma;
    public boolean LoginApp;
    public boolean LoginClient;
}

    public static class TIncluiUsuario   implements Serializable
{
    public String Nome;
    public String Login;
    public String Senha;
    public String Telefone;
    /**
     * DataNascimento is a Date that starts null. IdCategoriaCliente defaults to 0.
     */
    public Date DataNascimento;
    public String Email;
    public String CPF;
    public int IdEmpresaGrupo;
    public boolean Homologacao;
    public int IdCategoriaCliente;
    public String SistemaOperacional;
}

    /**
     * QuantidadeBlocos and TempoAtendimento are ints defaulting to 0, and HoraInicio and HoraFim
     * are Strings.
     */
    public static class TMobBuscaAgendamentosResultado        implements Serializable
{
    public int ClienteConcessionaria;
    public String HoraInicio;
    public String HoraFim;
    public TMobItemConsultor[] Consultores;
    public int TempoAtendimento;
    public int QuantidadeBlocos;
    public boolean Erro;
    public String MensagemErro;
    public boolean ErroOperacional;
    public boolean SessaoValida;
}

    public static class TMobItemAgendamento     implements Serializable
{
    public int Vendedor;
    public String Placa;
    public String Chassi;
    public int Revenda;
    public int Empresa;
    /**
     * DtaInicio and DtaFim are Dates here, while TBuscaAgendaResultadoItem carries fields of the
     * same names as Strings.
     */
    public Date DtaInicio;
    public Date DtaFim;
    public String NomeCliente;
    public int CodigoCliente;
    public long Contato;
    public String TiposDeServico;
    public String SituacaoCorTexto;
    public String SituacaoPanelColor;
    public String SituacaoStr;
    public String Status;
    public String EnderecoEmail;
    public int MotivoCancelamentoAgenda;
    public int NumeroOS;
    public String[] ListaSolicitacoes;
}

    public static class TMobBuscaAgendamentos      implements Serializable
{
    public String DataStr;
    /**
     * TempoPrevisto is a double while TempoMinimoAgendamento is an int, so mixing them in
     * arithmetic promotes the int to double.
     */
    public double TempoPrevisto;
    public int Empresa;
    public int Revenda;
    public int IdEmpresa;
    public int TempoMinimoAgendamento;
    public boolean MostraPlaca;
    public boolean MostrarTodosConsultores;
    public double IdUsuario;
    public String SessionId;
    public TValor[] Itens;
    public double IdFicha;
    public boolean GravarLog;
}

    /**
     * Agendamentos starts null, and ClienteBanda is a String while
     * TBuscaAgendamento.CodigoClienteBanda is an int.
     */
    public static class TRespostaBuscaAgendamento      implements Serializable
{
    public String MensagemErro;
    public boolean Erro;
    public TAgendamento[] Agendamentos;
    public String ClienteBanda;
}

    public static class TBuscaAgendamento    implements Serializable
{
    public int CodigoUsuario;
    public int CodigoClienteBanda;
}

    public static class TEnviaEmail     implements Serializable
{
    public String ImapFolder;
    public String ImapServer;
    /**
     * ImapPorta defaults to 0, which is not a usable port; usable ports run 1 to 65535. ImapSSL
     * defaults to false.
     */
    public int ImapPorta;
    public String ImapPassword;
    public boolean ImapSSL;
    public String ImapUser;
    public String BodyEML;
    public String Mime;
}

    /**
     * MotivoVendaPerdida defaults to 0 and PossuiAgendamento to false.
     */
    public static class TCancelarAtendimento   implements Serializable
{
    public long IdUsuario;
    public String SessionId;
    public long IdAtendimento;
    public String DescricaoProvidencia;
    public int MotivoVendaPerdida;
    public boolean PossuiAgendamento;
    public boolean GravarLog;
}

    public static class TAmazonNotification   implements Serializable
{
    public String notificationType;
    public TAmazonBounce bounce;
    public TAmazonDelivery delivery;
    public TAmazonComplaint complaint;
    public TAmazonMailObject mail;

    /**
     * All four nested objects are created here, so bounce, delivery and complaint are non-null
     * even when only one of them was sent. A reader has to branch on notificationType rather than
     * on null checks.
     */
    public TAmazonNotification()
    {
        bounce = new TAmazonBounce();
        delivery = new TAmazonDelivery();
        complaint = new TAmazonComplaint();
        mail = new TAmazonMailObject();
    }
}

    /**
     * Every field is a String, Timestamp included, so time values need explicit parsing before any
     * comparison by instant.
     */
    public static class TAmazonSNSSubscribe    implements Serializable
{
    public String Signature;
    public String MessageId;
    public String SignatureVersion;
    public String Message;
    public String SigningCertURL;
    public String Token;
    public String TopicArn;
    public String UnsubscribeURL;
    public String Timestamp;
    public String SubscribeURL;
}

    public static class TRespostaAtualizaAgendamento      implements Serializable
    {
        /**
         * Dados is a single String while Colunas describes columns as TColuna[]. This type does
         * not check that the two agree.
         */
        public String Dados;
        public TColuna[] Colunas;

        public String MensagemErro;
        public boolean Erro;
        public boolean SessaoValida;
    }

    public static class TAtualizaAgendamento   implements Serializable
    {
        public String ComandoSQL;
        public String SessionId;
        public long IdAtendimento;
        public long IdAgendamento;
        public long IdUsuario;
        /**
         * The Op and Operacao booleans are independent, so OpClientePresente and OpNaoCompareceu
         * can both be true here. MotivoNaoCompareceu defaults to 0.
         */
        public boolean AtendimentoIniciado;
        public boolean OperacaoInversa;
        public boolean OpClientePresente;
        public boolean OpNaoCompareceu;
        public int MotivoNaoCompareceu;
        public boolean GravarLog;
    }

    public static class TRespostaAgendamentoAutorizado        implements Serializable
{
    public boolean Autorizado;
    public String MensagemErro;
    public boolean Erro;
    public boolean SessaoValida;
}

    /**
     * DataHoraIni and DataHoraFin are Strings. IdUsuarioAgenda is an int while IdUsuario is a
     * double.
     */
    public static class TAgendamentoAutorizado    implements Serializable
{
    public String SessionId;
    public double IdAtendimento;
    public double IdUsuario;
    public int IdEmpresa;
    public String DataHoraFin;
    public String DataHoraIni;
    public int IdUsuarioAgenda;
    public boolean GravarLog;
}

    /**
     * TResultadoLogin and TFechaSessao carry ConfiguracoesUsuario as a String, not as this type,
     * so it crosses those boundaries as text and has to be converted at each end.
     */
    public static class TConfiguracoesUsuario     implements Serializable
{
    public String[] ListaEspecialidades;
    public boolean ReproduzirSomMensagem;
    public TListaUsuarioAgenda[] AgendaListaUsuarios;
    public boolean AgendaAlturaReduzida;
    public int QuantidadeConsultores;
}

    public static class TIncluiCampanha   implements Serializable
{
    public String SessionId;
    public double IdUsuario;
    public int IdEmpresa;
    public double IdConteudo;
    public String NomeCampanha;
    public String BodyEML;
    public String MensagemSMS;
    public String TipoEmailSms;
    /**
     * ListaDestinatarios is a TDestinatario[] that starts null. Each destinatario has separate
     * EnderecoEmail and Celular strings, either of which may be null.
     */
    public TDestinatario[] ListaDestinatarios;
    public boolean GravarLog;
}

    public static class TRespostaAgendamento      implements Serializable
{
    public String MensagemErro;
    public boolean Erro;
    public boolean SessaoValida;
    /**
     * IdAtendimento and IdAgendamento are doubles here but longs in TIncluiAgendamento, so passing
     * them back needs a cast.
     */
    public double IdAtendimento;
    public double IdAgendamento;
}

    /**
     * DataHoraIni and DataHoraFin are Strings. Operacao, Opcao and State are free strings whose
     * values this type does not check.
     */
    public static class TIncluiAgendamento implements Serializable
{
    public String ComandoUpdate;
    public String SessionId;
    public long IdUsuario;
    public long IdAtendimento;
    public long IdCliente;
    public long IdAgendamento;
    public int IdOrigemTrafego;
    public int MotivoVendaPerdida;
    public String Mensagem;
    public String State;
    public int IdEmpresa;
    public String DataHoraIni;
    public String DataHoraFin;
    public int IdUsuarioAgendado;
    public String Opcao;
    public boolean GravarLog;
    public boolean TipoAusencia;
    public String DescProvidencia;
    public String Operacao;
    public boolean OrigemAplicativo;
}

    /**
     * NovoId and IdArquivoPacote are doubles. OperacaoOk and Erro are independent booleans, so
     * both can read false on an unfilled result.
     */
    public static class TEnviaArquivoResultado  implements Serializable
{
    public double IdArquivoPacote;
    public double NovoId;
    public String CaminhoRelativo;
    public boolean Erro;
    public boolean SessaoValida;
    public String MensagemErro;
    public boolean OperacaoOk;
}

     public static class TOperacaoBinaria   implements Serializable
    {
        public String SessionId;
        /**
         * ValorBinario is a String, so binary data travels in a text encoding not named here.
         */
        public String ValorBinario;
        public String ComandoSQL;
        public double IdUsuario;
        public boolean GravarLog;
    }
    public static class TBuscaCEP   implements Serializable
{
    public String CEP;
    public String Logradouro;
    public String UF;
    public String Cidade;
}

    /**
     * Unlike most result types it has no Erro or SessaoValida flag. MensagemErro and ListaCEP,
     * both null on a fresh instance, are the only signals.
     */
    public static class TRespostaCEP          implements Serializable
{
    public String MensagemErro;
    public TCEP[] ListaCEP;
}

    public static class TRespostaSQLString     implements Serializable
{
    public String MensagemErro;
    public boolean Erro;
    public boolean SessaoValida;
    /**
     * ResultadoSelect carries query output as one String, and this type does not describe its
     * layout.
     */
    public String ResultadoSelect;
}

    public static class TExecutaSQLString     implements Serializable
{
    public String ComandoSQL;
    public String SessionId;
    public double IdUsuario;
    public boolean GravarLog;
}

    public static class TExecutaComandos      implements Serializable
{
    /**
     * Comandos is a String[] that starts null, so an unfilled request carries no commands rather
     * than an empty list.
     */
    public String[] Comandos;
    public String SessionId;
    public double IdUsuario;
    public boolean GravarLog;
}

    public static class TRespostaOperacao      implements Serializable
{
    public String MensagemErro;
    public boolean Erro;
    public boolean SessaoValida;
    public double NovoId;
}

    /**
     * ChavePrimaria names the key as a String, and ChaveEditavel defaults to false. Parametros and
     * ExecutaComandos start null.
     */
    public static class TOperacaoDataSet    implements Serializable
{
    public String Operacao;
    public String ComandoSQL;
    public String ChavePrimaria;
    public boolean ChaveEditavel;
    public String SessionId;
    public TParametroSQL[] Parametros;
    public String[] ExecutaComandos;
    public double IdUsuario;
    public boolean GravarLog;
}

    /**
     * Repeats TMobIncluiAgendamentoResultado's status fields, except that IdResposta is a double
     * here and a long there, and there is no Clientes array.
     */
    public static class TResposta   implements Serializable
{
    public String MensagemErro;
    public boolean Erro;
    public boolean SessaoValida;
    public boolean ErroOperacional;
    public String OperacaoOkString;
    public double IdResposta;
}

     /**
      * IdUsuario is a double while IdUsuarioAlterar is a long, so comparing the two needs a
      * conversion.
      */
     public static class TAlteraSenha     implements Serializable
    {
        public String SessionId;
        public String NovoLogin;
        public String NovaSenha;
        public String SenhaAtual;
        public double IdUsuario;
        public long IdUsuarioAlterar;
        public boolean GravarLog;
    }

    public static class TResultadoLogin        implements Serializable
{
    public String NomeUsuario;
    public String Logo;
    public String DataHoraServidor;
    public double IdUsuario;
    public double IdClienteUsuario;
    public double IdClienteDMS;
    public int IdGrupo;
    public String SessionId;
    public String BancoDados;
    /**
     * LoginAutorizado is a primitive boolean that reads false on a fresh result, so an unfilled
     * login result denies access by default.
     */
    public boolean LoginAutorizado;
    public String FusoHorario;
    public String ListaEmpRevHistorico;
    public String ListaEmpRevVeiculo;
    public boolean LogAtivo;
    public String KmDesconsiderar;
    public int QtdAlertaPendente;
    public int IdEmpresaPreferencia;
    public int IdEmpresaGrupo;
    public int IdDepartamento;
    public String TipoConcessionaria;
    /**
     * VersaoOk and VersaoNova are independent booleans that both start false.
     */
    public boolean VersaoOk;
    public boolean VersaoNova;
    public boolean IntegracaoExterna;
    public String Marca;
    public String UrlServicosDMS;
    public int EmpresaPadraoDMS;
    public int RevendaPadraoDMS;
    public int QtdParcelasOficina;
    public double ValorParcelaMinima;
    public boolean Implantando;
    public boolean OrcamentoMostraUnitario;
    public double PctDescontoPeca;
    public double PctDescontoServico;
    public String EmailUsuarioLogin;
    public String EmailUsuarioSenha;
    public String EmailEnderecoUsuario;
    public double MediaAvaliacao;
    public boolean MostraHistoricoGarantia;
    public String S3BucketName;
    public String S3User;
    public String S3Password;
    public String S3ExternalFolder;
    public String URLPecas;
    public String URLRadio;
    public String MensagemErro;
    public boolean Erro;
    public boolean ExibeAcompanhaServico;
    public boolean ExibeAcompanhaEntrega;
    public boolean ExibeSeminovos;

    public boolean AgendamentoPulaSelecao;

    public TFilial[] Filiais;
    public TFuncao[] FuncoesGrupo;
    public TFuncao[] FuncoesUsuario;
    /**
     * TipoVersao starts null, not TV_NAO_USAR, so a switch over it needs a null check.
     */
    public TTipoVersao TipoVersao;
    public int IdEmpresaPadrao;
    public int CodigoDMS;

    public String Assinatura;
    public String UrlServicos;
    public String ConfiguracoesUsuario;
}

    public static class TFechaSessao         implements Serializable
{
    public String SessionId;
    public double IdUsuario;
    public boolean GravarLog;
    public String TokenId;
    /**
     * ManterToken defaults to false, so a request that leaves it unset asks not to keep TokenID.
     */
    public boolean ManterToken;
    public String ConfiguracoesUsuario;
}

    public static class TLogin   implements Serializable
{
    public String Login;
    public String Senha;
    public String TokenID;
    public String WindowsUser;
    public String ComputerName;
    public String DeviceName;
    /**
     * VersaoPrograma is an int while VersaoApp is a String, so the two version forms are compared
     * differently.
     */
    public int VersaoPrograma;
    public int IdEmpresa;
    public int IdEmpresaGrupo;
    public String Programa;
    public boolean LoginClientMobile;
    public boolean Homologacao;
    public String SistemaOperacional;
    public boolean LoginApp;
    public boolean LoginClient;
    public String VersaoApp;
}

    public static class TBuscaAgendaResultadoItem    implements Serializable
{
    /**
     * DtaInicio and DtaFim are Strings here but Dates in TMobItemAgendamento. ListaSolicitacoes
     * starts null.
     */
    public String DtaInicio;
    public String DtaFim;
    public long Cliente;
    public long Contato;
    public int Empresa;
    public int Revenda;
    public int Vendedor;
    public String Placa;
    public String Chassi;
    public String NomeCliente;
    public String CorFundo;
    public String CorTexto;
    public String SituacaoCorTexto;
    public String SituacaoPanelColor;
    public String SituacaoStr;
    public String[] ListaSolicitacoes;
}

    /**
     * Ordinals 0 to 3. TParametroTela.Tipo uses this type and starts null.
     */
    public enum TParametroTelaTipo
    {
        CHECKBOX,
        EMP_REV,
        DEPTO_CLOUD,
        DEPTO_DMS
    }

    /**
     * Field names are upper case with underscores, unlike the rest of the file. Any mapper that
     * binds by name ties each exact spelling to its key.
     */
    public static class TAnuncioVeiculo    implements Serializable
{
    public String VEICULO;
    public String MARCA;
    public String MODELO;
    public String CHASSI;
    public String PLACA;
    public int ANO_FABRICACAO;
    public int ANO_MODELO;
    public String DES_FAMILIA;
    public String DES_MODELO;
    public String NOME_MARCA;
    public String VERSAO;
    public int QUILOMETRAGEM;
    public String DES_COMBUSTIVEL;
    public String DES_COR;
    public String CAMBIO;
    public String OPCIONAIS;
    public String NOVO_USADO;
    public double PRECO;
    public String ID_ANUNCIO;
    public int ID_EMPRESA;
    public String[] LISTA_URL;
}

    public static class TBuscaDadosAtendimentoResultado        implements Serializable
    {
        public TDadosAtendimento DadosAtendimento;
        public TSincronizaClienteDMSResultado CadastroCliente;
        public TDataTable HistoricoAtendimento;
        public TParametrosApp ParametrosApp;
        public TCliente[] Clientes;
        public TBuscaDadosAtendimentoResultadoRegistro[] Registros;
        public TDadosChat[] ChatsAndamento;

        public boolean Erro;
        public String MensagemErro;
        public boolean ErroOperacional;
        public boolean SessaoValida;

        public long IdClienteDMS;

        /**
         * Allocates eleven objects in total: itself, TDadosAtendimento with its five sub-objects,
         * TSincronizaClienteDMSResultado with its TRetornoDados, a TDataTable and a
         * TParametrosApp. Clientes, Registros and ChatsAndamento stay null.
         */
        public TBuscaDadosAtendimentoResultado()
        {
            DadosAtendimento = new TDadosAtendimento();
            CadastroCliente = new TSincronizaClienteDMSResultado();
            HistoricoAtendimento = new TDataTable();
            ParametrosApp = new TParametrosApp();
        }
    }

    public static class TAutoAvaliarResultadoVeiculos   implements Serializable
{
    public TAutoAvaliarResultadoVeiculosRow[] rows;
}

    /**
     * Both fields are Strings, so numeric or boolean values travel as text and are parsed by their
     * consumer.
     */
    public static class TParametro    implements Serializable
{
    public String Nome;
    public String Valor;
}

    public static class TMapsisGetModelosResultadoItem    implements Serializable
{
    public String modelo;
    public int id_modelo_veiculo;
    public int id_tipo_veiculo;
}

    /**
     * Tabela and Coluna default to null, not to their NENHUMA and NENHUM constants. Excluir
     * defaults to false.
     */
    public static class TEnviaArquivoOperacao    implements Serializable
{
    public TEnviaArquivoTabela Tabela;
    public TEnviaArquivoColuna Coluna;
    public double IdRegistro;
    public boolean Excluir;
}

    public static class TMapsisGetAgendaHorarioDisponivelResultadoItem    implements Serializable
{
    public int box;
    public String horario;
}

    public static class TMapsisGetConsultoresResultadoItem       implements Serializable
{
    public String id_consultor_mapsis;
    public String nome;
    public String cod_consultor;
    public String loja_consultor;
    public String email;
    public String cod_loja;
    public String cpf;
}

    public static class TMapsisGetBoxesResultadoItem       implements Serializable
{
    public int id_box_mapsis;
    public String nome_produtivo;
    public String cod_produtivo;
    public String box;
}

    /**
     * id_servico_mapsis is a double here but a String in TMapsisGetServicoResultadoItem, so
     * matching the two needs conversion.
     */
    public static class TMapsisGetServicoPrevistoVeiculoResultadoServico     implements Serializable
{
    public String nome;
    public double id_servico_mapsis;
    public double id_veiculo_mapsis;
    public String data_prevista;
    public int regra;
    public int km_previsto;
    public int km_do_servico;
}

    public static class TMapsisGetAgendaVeiculoResultadoAgendamento       implements Serializable
{
    public String id_mapsis_agendamento;
    public String data;
    public String horario;
    public String horario_fim;
    public String servico;
    public String oficina;
    public String consultor;
    public int box;
    public String placa;
    public String status;
    public String status_descritivo;
    public String codigo_externo;
}

    /**
     * ano_fabricacao and ano_modelo are Strings here, while kilometragem_atual is an int.
     */
    public static class TMapsisGetClienteResultadoVeiculo       implements Serializable
{
    public double id_veiculo_mapsis;
    public String placa;
    public int kilometragem_atual;
    public String chassis;
    public String cod_submodelo;
    public String modelo_carro;
    public String marca;
    public String ano_fabricacao;
    public String ano_modelo;
    public String modelo;
    public String data_compra;
    public String data_atualizacao_kilometragem;
}

    public static class TMapsisGetClienteResultadoCliente       implements Serializable
{
    public String ddd_com;
    public String telefone_com;
    public String ddd_celular;
    public String celular;
    public String email;
    public double id_cliente_mapsis;
    public String nome_cliente;
    public String ddd;
    public String telefone;
    public String cpf_cnpj;
}

    public static class TMapsisGetServicoResultadoItem     implements Serializable
{
    public String cod_servico;
    public String tempo_execucao;
    public String id_servico_mapsis;
    public String generico;
    public String nome;
}

    public static class TMapsisGetLojaResultadoLoja      implements Serializable
{
    public String id_loja_mapsis;
    public String cod_bir;
    public String nome;
    public String cnpj;
    public String cod_loja;
}

    /**
     * sucesso is a primitive boolean defaulting to false. codigo_erro and erro are Strings.
     */
    public static class TMapsisServicoRetorno      implements Serializable
{
    public boolean sucesso;
    public String codigo_erro;
    public String erro;
    public String ip;
}

    /**
     * Erro is an int code here, not a boolean, and defaults to 0.
     */
    public static class TLinxResposta       implements Serializable
{
    public int Erro;
    public String[] Mensagens;
}

    public static class TLinxCheckinFilial   implements Serializable
{
    public String Bandeira;
    public String CodigoFilial;
}

    public static class TLinxPayHubListaCondicoesPagamentoResItem    implements Serializable
{
    public int Parcela;
    public int Condicao;
    public double ValorParcela;
}

    public static class TLinxPayHubSelRegistro_F_Pag_C_Resultado_CdsItem       implements Serializable
{
    public double condicao;
    public String des_condicao;
}

    public static class TLinxPayHubDadosClienteResultado     implements Serializable
{
    public String Nome;
    public String Email;
    public int CodigoCliente;
}

    /**
     * If ValorTotal is Quantidade times ValorUnitario minus ValorDesconto, 2 times 50.0 minus 10.0
     * gives 90.0. The type holds the inputs and the total side by side without enforcing that.
     */
    public static class TLinxPayHubInicializaResultadoItem      implements Serializable
{
    public int Lancamento;
    public String CodigoItem;
    public String DescricaoItem;
    public String Tipo;
    public double Quantidade;
    public double ValorUnitario;
    public double ValorDesconto;
    public double ValorTotal;
    public boolean ItemCalculaPisCofinsStMono;
    public String TributaPisStCofinsStCsll;
    public String CalculaPisCofinsStMonofase;
    public boolean ServicoTributaPcc;
    public double BasePis;
}

    public static class TLinxPayHubInicializa        implements Serializable
{
    public int Empresa;
    public int Revenda;
    public String ListaOsSelecionadas;
    public long Contato;
    public int Usuario;
    public int CodigoOrigem;
}

    public static class TMapsisLeadRetornoResultado     implements Serializable
{
    public TMapsisLeadRetornoResultadoRetorno retorno;
    public TMapsisLeadRetornoResultadoValidacao validacao;

    /**
     * Creates retorno and validacao, whose Sucesso fields are Strings that start null rather than
     * a false boolean.
     */
    public TMapsisLeadRetornoResultado()
    {
        retorno = new TMapsisLeadRetornoResultadoRetorno();
        validacao = new TMapsisLeadRetornoResultadoValidacao();
    }
}

    public static class TAutoGestorAcessoriosDet    implements Serializable
{
    public int acessorio;
    public String nome;
}

    public static class TAutoGestorFotosItem     implements Serializable
{
    /**
     * base64 is a String, and every 3 bytes of image become 4 characters of it.
     */
    public String base64;
}

    public static class TWebMotorsVeiculo          implements Serializable
{
    public String id;
    public String details;
    public String price;
    public String[] photos;
    public TWebMotorsVeiculoDados vehicle;
    public int is_0km;

    /**
     * Creates vehicle, whose constructor adds six name holders, so a new TWebMotorsVeiculo has
     * seven nested objects. price is a String and is_0km an int.
     */
    public TWebMotorsVeiculo()
    {
        vehicle = new TWebMotorsVeiculoDados();
    }
}

    public static class TBuscaPacoteResultadoItem      implements Serializable
{
    public double Id;
    public String Tipo;
}

    /**
     * Coordinates are doubles here but ints in TModeloCheckinVisaoItem. Casting to int truncates
     * toward zero, so 12.7 becomes 12 and -0.5 becomes 0.
     */
    public static class TSketch         implements Serializable
{
    public double IdPacote;
    public double XInicial;
    public double XFinal;
    public double YInicial;
    public double YFinal;
    public String Color;
    public String Codigo;
}

    public static class TModeloCheckinSketch       implements Serializable
{
    public double IdArquivoPacote;
    public int IdParte;
}

    public static class TModeloCheckinValor       implements Serializable
{
    public String Valor;
    public int Tipo;
    public int IdCheckinOpcao;
    public String Descricao;
    public double IdPacote;
}

    /**
     * There is no constructor, so Visoes, CategoriasCheck and CategoriasReposicao stay null until
     * filled.
     */
    public static class TModeloCheckin      implements Serializable
{
    public int IdModelo;
    public String Descricao;
    public TModeloCheckinVisao[] Visoes;
    public TModeloCheckinCategoria[] CategoriasCheck;
    public TModeloCheckinCategoria[] CategoriasReposicao;

}

    public static class TMobBuscaDadosChassiResultado         implements Serializable
{
    public TMobBuscaDadosChassiResultadoItem Dados;
    public TRetornoDados Periodicos;

    public boolean Erro;
    public String MensagemErro;
    /**
     * NaoLocalizado is separate from Erro, so a chassis that was not found can be reported without
     * setting Erro.
     */
    public boolean NaoLocalizado;
    public boolean SessaoValida;

    public TMobBuscaDadosChassiResultado()
    {
        Dados = new TMobBuscaDadosChassiResultadoItem();
        Periodicos = new TRetornoDados();
    }
}

    public static class TBuscaDadosAgendaOficinaDMSResultado          implements Serializable
{
    public TDadosAgendamento Dados;
    public TCliente[] Clientes;
    public TDadosChat[] Leads;
    public TSolicitacao[] Solicitacoes;

    /**
     * Repeats TParametrosApp values flat, such as ClientePodeConfirmar for
     * ClientePodeConfirmarAgendamento plus AppLink and PagamentoRemoto, rather than nesting a
     * TParametrosApp. A producer copies them one by one.
     */
    public boolean ClientePodeConfirmar;
    public String TiposServicoOSCliente;
    public int IdCheckinCapaOrcamento;
    public int IdCheckinCapaChecklist;
    public boolean CheckinTipoOrcamento;
    public String CheckinDataAbertura;
    public String CheckinDataConclusao;
    public String CheckinResponsavel;
    public String CheckinTipoDocumento;
    public String CheckinStatus;
    public double IdCheckin;
    public boolean PagamentoRemoto;
    public String AppLink;
    public boolean AtualizarDados;
    public String NomeApp;
    public boolean MostrarValoresOSAndamento;

    public int IdEmpresa;
    public int IdEmpresaGrupo;

    public boolean SessaoValida;
    public String MensagemErro;
    public boolean ErroOperacional;
    public boolean Erro;

    public TBuscaDadosAgendaOficinaDMSResultado()
    {
        Dados = new TDadosAgendamento();
    }
}

    public static class TBuscaCadastroVeiculoResultado        implements Serializable
{
    public int Empresa;
    public String Veiculo;
    public String Placa;
    public String Chassi;
    public int AnoFabricacao;
    public int AnoModelo;
    public int Quilometragem;

    public String SituacaoVeiculo;
    public String Opcionais;

    /**
     * DiasEstoque is an int held beside the String DataEntrada, and neither is derived from the
     * other here.
     */
    public int DiasEstoque;

    public String DataEntrada;

    public double PrecoVenda;
    public String DesCor;
    public String DesCombustivel;
    public String NovoUsado;
    public String NomeDepartamento;
    public String DespachanteComentario;
    public boolean DespachanteRestricao;
    public String CodigoModelo;
    public double CustoContabil;
    public String DesLocalizacao;
    public int RevendaOrigem;
    public String Renavam;
    public boolean Reservado;
    public String DataVenda;

    public String DescricaoModelo;
    public String EdicaoModelo;

    public String NomeVendedorReserva;
    public String NomeClienteReserva;
    public String ObservacaoReserva;
    public int UsuarioVendedorReserva;
    public TFotoVeiculo[] Fotos;
    public TBuscaCadastroVeiculoResultadoEntrega[] Entregas;

    public boolean TemProposta;

    public boolean Erro;
    public String MensagemErro;
    public boolean SessaoValida;

    public TRetornoDados RetornoDados;

    public TBuscaCadastroVeiculoResultado()
    {
        RetornoDados = new TRetornoDados();
    }
}

    /**
     * NroOS is long while Contato is an int. The Status strings are free text that this type does
     * not check.
     */
    public static class TMobAtualizaAgendaOficina        implements Serializable
{
    public long NroOS;
    public String StatusRecebimento;
    public String StatusConfirma;
    public int UsuarioAcao;
    public int Revenda;
    public int Empresa;
    public int Contato;
    public String ChassiAgendamento;
    public String StatusConclusao;
    public String StatusPagamento;
}

    /**
     * Largura is a double and Formato starts null. FormatoData is a separate String.
     */
    public static class TColunaGrid   implements Serializable
{
    public String Condicao;
    public String FieldName;
    public double Largura;
    public String Caption;
    public String CaptionColor;
    public String TextColor;
    public boolean TextBold;
    public TTipoFormatoDado Formato;
    public String FormatoData;
}

    public static class TMovimentoEntrega       implements Serializable
{
    public String ObservacaoUsuario;
    /**
     * Tipo is a TTipoMovimentoEntrega enum here, while TBuscaAgendaEntregaResultadoItemMov.Tipo is
     * an int. ListaArquivos is a String[] here but a single String there.
     */
    public TTipoMovimentoEntrega Tipo;
    public String[] ListaArquivos;
    public boolean AlertarEquipe;
    public String TituloAlternativo;
}

    public static class TMobIncluiAgendaEntrega     implements Serializable
    {
        public double IdUsuario;
        /**
         * The four Operacao booleans are independent, so more than one can be true at once, and
         * OperacaoConfirmacao is a String rather than a flag.
         */
        public boolean OperacaoInclusao;
        public boolean OperacaoExcluir;
        public boolean OperacaoEntrega;
        public boolean OperacaoObservacao;
        public int Revenda;
        public int Empresa;
        public int EmpresaEntrega;
        public int RevendaEntrega;
        public int Proposta;
        public String Observacao;
        public String OperacaoConfirmacao;
        public Date DataHora;
        public int UsuarioAgenda;
        public int UsuarioAcao;
    }

    /**
     * Id and the IdArquivo and IdUsuario fields are doubles while Contato and the codes are ints,
     * so this item mixes both ranges.
     */
    public static class TBuscaAgendaEntregaResultadoItem       implements Serializable
    {
        public double Id;
        public int Proposta;
        public int RevendaDMS;
        public int EmpresaDMS;
        public int RevendaOrigemVeiculo;
        public int EmpresaOrigemVeiculo;
        public String Veiculo;
        public String Chassi;
        public String Placa;
        public String Renavam;
        public String Marca;
        public String CodigoModelo;
        public String DescricaoModelo;
        public int AnoFabricacao;
        public int AnoModelo;
        public String NovoUsado;
        public String SituacaoVeiculo;
        public String SituacaoVeiculoString;
        public String InfoAd;
        public String DesLocalizacao;
        public String DesCor;
        public String DesCombustivel;
        public int Departamento;
        public String NomeDepartamento;
        public String TipoVenda;
        public String SituacaoProposta;
        public String SituacaoPropostaString;
        public String NomeFantasia;
        public int Contato;
        public int CodigoClienteDMS;
        public String NomeCliente;
        public double IdCliente;
        public double IdArquivoCliente;
        public double IdArquivoUsuarioEntrega;
        public double IdArquivoEntrega;
        public double IdArquivoVendedor;
        public double IdArquivoDocumento;
        public double IdUsuarioVendedor;
        public String Celular;
        public String Telefone;
        public int CodigoVendedor;
        public String NomeVendedor;
        public String DataEmissaoProposta;
        public String DataPrevisaoAuto;
        public String DataEntregaPrevista;
        public String DataEntregaPrevistaOriginal;
        public String DataEntregaReal;
        public String DataConfirmacaoEntrega;
        public double IdUsuarioEntrega;
        public String NomeUsuarioEntrega;
        public double IdUsuarioConfirmacaoEntrega;
        public int IdEmpresaEntrega;
        public String NomeEmpresaEntrega;
        public String NomeUsuarioConfirmacaoEntrega;
        public String DataVendaVeiculo;
        public String TipoVendaString;
        public String TipoConcessionaria;
        public boolean FeIOk;
        public String ObservacaoAtencao;
        public boolean VeiculoAtencao;
        public int StatusDocumentacao;
        public String DataDocumento;
        public String DataDocumentoEncaminhado;
        public double IdArquivoAcessorios;
        public int StatusAcessoriosPagto;
        public int StatusAcessorios;
        public String DataAcessoriosAgendado;
        public String DataAcessoriosConcluido;
        public String DataAcaoAgendamento;
        public String DataRevisaoEntrega;
        public int StatusRevisaoEntrega;
        public String ObservacaoLavagem;
        public boolean Lavado;
        public String Observacao;
        public String ObservacaoCliente;
        public String AvaliacaoCliente;
        public boolean Pendente;
        public String DataLavagem;
        public String DataEmplacamento;
        public int StatusSoftwareAutomovel;
        public String DataAtivacaoSoftware;
        public String DataAprovacaoFinanceira;
        public String DataNegociacaoSeguro;
        public int StatusSeguro;
        public int IdEmpresa;
        public boolean FinanceiroAprovado;
        public boolean ProntoEntrega;
        public String DataInclusao;
        public boolean VeiculoDevolvido;
        public boolean VeiculoEntregue;
        public String SituacaoEntrega;
        /**
         * Movimentacoes starts null because this class has no constructor.
         */
        public TBuscaAgendaEntregaResultadoItemMov[] Movimentacoes;
    }

    public static class TMobDadosVeiculoCliente     implements Serializable
{
    public String Descricao;
    /**
     * IdDouble carries the identifier as a double. IdUsuario is also a double.
     */
    public double IdDouble;
    public double IdUsuario;
    public String DataVenda;
    public String NomeVendedor;
}

    public static class TGraficoItem   implements Serializable
{
    public double IdCliente;
    public double IdClienteDMS;
    public String Categoria;
    public String Texto1;
    public String Texto2;
    public String Texto3;
    public String TextoVeiculo;
    public String UrlImagem;
    /**
     * JSON is one String per item, and Loading defaults to false.
     */
    public String JSON;
    public boolean Loading;
}

    /**
     * The 76 constants have ordinals 0 to 75, NenhumaFuncao first. Inserting a constant shifts the
     * ordinals of all later ones, while Java serialization keeps writing them by name.
     */
    public enum TDicFuncao
    {
        NenhumaFuncao,
        FuncaoAbrirNovosAtendimentos,
        FuncaoVisualizaTodosLeads,
        FuncaoEnvioSMS,
        FuncaoEnvioEmail,
        FuncaoAgendarAntesHora,
        FuncaoManutencaoFeriados,
        MenuParametrosSistema,
        FuncaoCancelarAtendimento,
        FuncaoCriarCampanhaEmail,
        FuncaoCriarCampanhaSMS,
        FuncaoAlterarAgendamentoOutroVend,
        FuncaoCriarCampanhaNotificacao,
        MenuCrm,
        FuncaoBanirUsuario,
        MenuVeiculosNovos,
        MenuCatalogoFotos,
        MenuEstoqueVeiculos,
        MenuItens,
        MenuServicos,
        FuncaoAlterarCadastroCliente,
        MenuEstatistica,
        MenuSolicitacoes,
        MenuLead,
        MenuClientesCadastrados,
        MenuAtendimento,
        MenuOfertas,
        FuncaoVisualizaChatMesmoDepartamento,
        FuncaoExcluirUsuario,
        MenuAgendaEntrega,
        FuncaoExcluirAgendaEntrega,
        FuncaoAgendarRegistrarEntrega,
        FuncaoEditarObservacaoEntrega,
        FuncaoEditarLocalizacaoVeiculoEntrega,
        FuncaoEditarSoftwareEntrega,
        FuncaoEditarDespachanteEntrega,
        FuncaoEditarAcessoriosEntrega,
        FuncaoConsultaLogAlteracao,
        FuncaoEditarLavagemEntrega,
        FuncaoVisualizaTodasEntregas,
        FuncaoEditarSeguroEntrega,
        FuncaoEditarRevisaoEntrega,
        FuncaoEditarFinanceiroEntrega,
        FuncaoConfirmarHorarioEntrega,
        FuncaoEditarDadosAposEntrega,
        FuncaoIncluirEditarFotoEntrega,
        MenuAgendaOficina,
        FuncaoVisualizaTodosAgendamentosOficina,
        FuncaoEditaRecebimentoVeiculoOficina,
        MenuQuadroAgendamentosOficina,
        FuncaoVisualizaCustoContabilVeiculo,
        MenuCadastroVeiculo,
        FuncaoConclusaoServicoOficina,
        MenuFichaSeguimento,
        FuncaoEditarFichaSeguimento,
        FuncaoAlterarProprietarioVeiculo,
        FuncaoRegistrarChecklistVeiculo,
        MenuRelatoriosGerenciais,
        MenuPropostas,
        FuncaoVisualizaHistoricoLead,
        FuncaoIncluirCliente,
        MenuOrdemServico,
        FuncaoSolicitarPagamento,
        MenuTemplates,
        FuncaoVisualizarHistoricoAtendimentos,
        FuncaoEditarPeriodicoFicha,
        FuncaoVisualizaProvidenciaAtendimento,
        FuncaoIncluirProvidenciaAtendimento,
        FuncaoVisualizaCliquesCliente,
        FuncaoExcluirProvidenciaAtendimento,
        FuncaoReservaVeiculo,
        FuncaoCancelaReservaVeiculo,
        FuncaoEditaFotoFicha,
        FuncaoAtualizaEstoqueApp,
        FuncaoReagendarServico,
        FuncaoIncluirAgendamentoOficina
    }

    public static class TGenericoCodigoDescricao   implements Serializable
{
    public int Id;
    public String Descricao;
    /**
     * Carries the identifier twice, as the int Id and the double IdDouble, and neither is derived
     * from the other.
     */
    public double IdDouble;
}

    public static class TBuscaConteudoResultado    implements Serializable
{
    public String MensagemErro;
    public boolean Erro;
    public String Codigo;
    public TBuscaConteudoResultadoItem[] Itens;
    public boolean SessaoValida;
    public String Marca;
    public String NomeMarca;
    public String Grupo;
    public String Link;
    public String Descricao;
    public String NomeBotao;
    public boolean CliqueConteudoInteratividade;
    /**
     * Tipo, TipoInteratividade and TipoDepartamento are ints rather than enums, so this type does
     * not range-check them.
     */
    public int Tipo;
    public int TipoInteratividade;
    public int TipoDepartamento;
}

    public enum TTipoAprovacao
    {
        APROVA_VINCULAR_CNPJ
    }

    public static class TExtraFotoUploadRevenda    implements Serializable
{
    public int Empresa;
    public int Revenda;
}

    /**
     * OrigemNotificacaoInt is an int. If it holds a TOrigemNotificacao ordinal, values()[n]
     * decodes it, and n outside 0 to 11 throws ArrayIndexOutOfBoundsException.
     */
    public static class TPushNotificacao    implements Serializable
{
    public String Mensagem;
    public String Chassi;
    public int KM;
    public String Titulo;
    public double Id;
    public double Id2;
    /**
     * DataHoraEnvio is a mutable Date, and IgnorarAlerta defaults to false.
     */
    public Date DataHoraEnvio;
    public int IdEmpresa;
    public int OrigemNotificacaoInt;
    public boolean IgnorarAlerta;
    public int QtdAlertaPendente;
    public String UrlImagem;
}

    /**
     * IdArquivoPacote and IdUsuarioEncaminhado are long while IdTipoProvidencia, FormaContato and
     * IdMotivo are int. DataHoraNovo is a String.
     */
    public static class TOperacaoProvidencia   implements Serializable
{
    public String Descricao;
    public int IdTipoProvidencia;
    public int FormaContato;
    public String ObservacaoPublica;
    public String TipoOperacao;
    public int IdMotivo;
    public String DataHoraNovo;
    public long IdArquivoPacote;
    public long IdUsuarioEncaminhado;
}

    public static class TEncaminhaLeadsItem     implements Serializable
{
    public long IdUsuario;
    public long IdAtendimento;
}

    /**
     * The nine constants are ordinals 0 to 8, with NOTIFICA_NENHUM first. A field of this type
     * still defaults to null.
     */
    public enum TTipoPush
    {
        NOTIFICA_NENHUM,
        NOTIFICA_ALERTA,
        NOTIFICA_CHAT_MENSAGEM,
        NOTIFICA_PROMOCAO,
        NOTIFICA_CHAT_CAPA,
        NOTIFICA_SOLICITACAO,
        NOTIFICA_ENTREGA,
        NOTIFICA_CHECKLIST,
        NOTIFICA_MENSAGEM
    }

    /**
     * Cliente is a double while Contato, Revenda and Empresa are ints. OrigemIntegracao defaults
     * to false.
     */
    public static class TIncluiAtendimentoDMS    implements Serializable
{
    public String Placa;
    public String Marca;
    public String NomeMarca;
    public double Preco;
    public String NovoUsado;
    public String DescricaoContato;
    public double Cliente;
    public int Contato;
    public int Revenda;
    public int Empresa;
    public String AtivoPassivo;
    public String OrigemContato;
    public String Modelo;
    public String DesModelo;
    public String Veiculo;
    public double IdUsuario;
    public boolean OrigemIntegracao;
}

    /**
     * Id and IdPromocaoPai are Strings while IdCategoria is an int. Largura and Altura default to
     * 0.
     */
    public static class TBuscaPromocaoResItem    implements Serializable
{
    public String Id;
    public String Descricao;
    public String Url;
    public String LocalUrl;
    public int IdDepartamento;
    public boolean MostrarTelaInicial;
    public int IdCategoria;
    public String IdPromocaoPai;
    public int TipoInteratividade;
    public int Largura;
    public int Altura;
    public int TipoRecurso;
}

    /**
     * The twelve constants have ordinals 0 to 11 in declaration order.
     */
    public enum TOrigemNotificacao
    {
        AGENDAMENTO,
        NEGOCIACAO,
        MANUAL,
        NOVO_CADASTRO,
        CAMPANHA,
        REVISAO_AUTOMATICA,
        LEMBRETE_AGENDAMENTO,
        ATENDIMENTO,
        AVALIACAO_ENTREGA,
        AVALIACAO_LEAD,
        SOLICITACAO_APROVACAO,
        MOVIMENTACAO_ENTREGA
    }

    /**
     * 24 constants with ordinals 0 to 23. TConfigApp.Bandeira holds one of them or null.
     */
    public enum TBandeira
    {
        VW,
        CHEVROLET,
        PEUGEOT,
        MERCEDES_BENZ,
        CHRYSLER,
        AMG,
        RAM,
        PEUGEOT_FURGAO,
        HONDA,
        TEMP,
        NISSAN,
        HONDA_VEICULO,
        CITROEN,
        HYUNDAI,
        KIA,
        MERCEDES_CAMINHOES,
        CITROEN_FURGAO,
        FORD,
        DAF,
        VW_CAMINHOES,
        RENAULT,
        TOYOTA,
        BMW,
        MITSUBISHI
    }

    public static class TMobIncluiAgendamento     implements Serializable
    {
        public double IdUsuario;
        public int Empresa;
        public int Revenda;
        public double Cliente;
        public String Solicitacao;
        public TMobIncluiAgendamentoSolicitacao[] Solicitacoes;
        public int Departamento;
        public int OrigemTrafego;
        /**
         * DataHoraIni and DataHoraFim are mutable Dates that start null. Sharing one Date between
         * requests means setTime on it changes both.
         */
        public Date DataHoraIni;
        public Date DataHoraFim;
        public String Placa;
        public String Chassi;
        public int Vendedor;
        public int TempoMinimoAgendamento;
        public boolean AcessoAdministrativo;
        public int CodigoExterno;
        public int UsuarioAcao;
    }

    /**
     * Horarios and HorariosDisponivel are separate TMobBlocoHorario[] arrays, and this type does
     * not keep either one a subset of the other.
     */
    public static class TMobItemConsultor        implements Serializable
{
    public int Vendedor;
    public String Nome;
    public int Departamento;
    public int Empresa;
    public int Revenda;
    public String Foto;
    public TMobBlocoHorario[] Horarios;
    public int CodigoExterno;
    public TMobBlocoHorario[] HorariosDisponivel;
    public TMobHorarioAtendimento DadosHorario;

    /**
     * Creates DadosHorario so its interval strings can be set directly. The two arrays stay null.
     */
    public TMobItemConsultor()
    {
        DadosHorario = new TMobHorarioAtendimento();
    }
}

    /**
     * Generic slots: two ints, two Strings and two doubles, whose meaning is set by each use.
     */
    public static class TValor     implements Serializable
{
    public int Int1;
    public int Int2;
    public String Str1;
    public String Str2;
    public double Dbl1;
    public double Dbl2;
}

    /**
     * Excluido is a String rather than a boolean, and Data is a mutable Date.
     */
    public static class TAgendamento    implements Serializable
{
    public int Contrato;
    public int Banda;
    public Date Data;
    public int Agenda;
    public int Cliente;
    public String Local;
    public String Excluido;
}

    //    Begin E-Mail Notification JSON
public static class TAmazonMailObject   implements Serializable
{
    /**
     * destination is a String[] that starts null, and timestamp is a String rather than a Date.
     */
    public String[] destination;
    public String source;
    public String sourceArn;
    public String sendingAccountId;
    public String messageId;
    public String timestamp;
}

    public static class TAmazonDelivery  implements Serializable
{
    public String timestamp;
    /**
     * processingTimeMillis is a double, so fractional milliseconds are kept.
     */
    public double processingTimeMillis;
    public String[] recipients;
    public String smtpResponse;
    public String reportingMTA;
}

    public static class TAmazonComplaint    implements Serializable
{
    public String userAgent;
    public String complaintFeedbackType;
    public String arrivalDate;
    public String timestamp;
    public String feedbackId;
    /**
     * complainedRecipients starts null even though TAmazonNotification's constructor creates the
     * complaint object.
     */
    public TAmazonCompRecipients[] complainedRecipients;
}

public static class TAmazonBounce  implements Serializable
{
    public String bounceSubType;
    public String bounceType;
    public String reportingMTA;
    public String timestamp;
    public String feedbackId;
    /**
     * bouncedRecipients starts null even though TAmazonNotification's constructor creates the
     * bounce object.
     */
    public TAmazonBounceRecipients[] bouncedRecipients;
}

    public static class TListaUsuarioAgenda   implements Serializable
{
    public int IdEmpresa;
    /**
     * Lista is a single String per IdEmpresa, with a separator that this type does not fix.
     */
    public String Lista;
}

    public static class TDestinatario     implements Serializable
{
    public double IdCliente;
    public String EnderecoEmail;
    public String Celular;
    public String Nome;
}

    /**
     * ListaComandos pairs NomeTabela with Comando strings. FiltroParametros carries TParametroSQL
     * values, whose ValorObj must be Serializable for this request to serialize.
     */
    public static class TBuscaDados        implements Serializable
{
    public TComandoSQL[] ListaComandos;
    public boolean RetornaQuantidade;
    public String[] FiltroColunasRepetidas;
    public TParametroSQL[] FiltroParametros;
    public String[] ExecutaComandos;
    public String SessionId;
    public double IdUsuario;
    public boolean GravarLog;
}

    /**
     * IBGE and every other field is a String, so codes keep any leading zeros.
     */
    public static class TCEP    implements Serializable
{
    public String Codigo;
    public String CEP;
    public String Tipo;
    public String Logradouro;
    public String Complemento;
    public String Bairro;
    public String Cidade;
    public String UF;
    public String IBGE;
}

    public static class TFuncao   implements Serializable
{
    /**
     * Funcao is an int and Menu a boolean. This type does not tie Funcao to TDicFuncao.
     */
    public int Funcao;
    public boolean Menu;
}

    /**
     * TV_NAO_USAR is ordinal 0. A TTipoVersao field still defaults to null rather than to it.
     */
    public enum TTipoVersao
{
    TV_NAO_USAR,
    DMS,
    SALAO_BELEZA
}

    /**
     * RevendaDMS and EmpresaDMS sit beside IdEmpresa as separate ints. The five booleans default
     * to false.
     */
    public static class TFilial    implements Serializable
{
    public String Nome;
    public int RevendaDMS;
    public int EmpresaDMS;
    public int IdEmpresa;
    public boolean VisualizaAtendimentos;
    public boolean EmpresaPadrao;
    public boolean ControlaContatos;
    public boolean Comissionado;
    public boolean ConsultaEstoque;
    public int IdCaixaPadrao;
    public int IdEmpresaGrupo;
}

    /**
     * The same values appear flat on TBuscaDadosAgendaOficinaDMSResultado, and this type is not
     * linked to those fields.
     */
    public static class TParametrosApp    implements Serializable
{
    public int IdGrupo;
    public int IdEmpresa;
    public int IdEmpresaGrupo;
    public String NomeApp;
    public boolean ClientePodeConfirmarAgendamento;
    public String TiposServicoOSCliente;
    public int IdCheckinCapaOrcamento;
    public int IdCheckinCapaChecklist;
    public String AppLink;
    public boolean MostrarValoresOSAndamento;
    public boolean PagamentoRemoto;
}

    /**
     * Arquivos and Botoes start null. ImagemBase64 carries an image as text.
     */
    public static class TBuscaDadosAtendimentoResultadoRegistro      implements Serializable
{
    public long Id;
    public String DataHora;
    public String DataHoraNovo;
    public String NomeUsuario;
    public String Titulo;
    public String LinhaTextoGrande;
    public String DescricaoInterna;
    public String LegendaImagem;
    public String UrlIcone;
    public String UrlIconeStatus;
    public boolean Concluido;
    public String ImagemBase64;
    public String ObservacaoPublica;
    public String NomeUsuarioEncaminhado;
    public String FormaContato;
    public int IdTipoProvidencia;
    public long IdArquivoPacote;

    public TArquivo[] Arquivos;
    public TBotao[] Botoes;
}

    public static class TDadosAtendimento         implements Serializable
{
    public int Empresa;
    public int Revenda;
    public long IdAtendimento;
    public long Contato;
    public long UsuarioConsultor;
    public long UsuarioVendedor;
    public String DataContato;
    public String DataAgendamento;
    public String DataAgendamentoTermino;
    public String SituacaoStr;
    public String SituacaoPanelColor;
    public String SituacaoCorTexto;
    public String NomeClienteAtendimento;
    public String NomeConsultor;
    public String NomeDepartamentoConsultor;
    public String NomeUsuarioAbertura;
    public String NomeUsuarioEncaminhado;
    public String DataFechamento;
    public String DataProximoContato;
    public String OrigemTrafegoStr;
    public String Descricao;
    public boolean VendaPerdida;
    public boolean Fechado;
    public String Origem;
    public String FotoConsultor;
    public boolean IniciativaAtivo;

    public TDadosAtendimentoCapa Capa;
    public TDadosAtendimentoDMS AtendimentoDMS;
    public TDadosAtendimentoOficinaDMS OficinaDMS;
    public TDadosAtendimentoOsDMS OsDMS;
    public TDadosAtendimentoVeiculo Veiculo;
    public TDadosAtendimentoCheckin[] Checkins;
    public TDadoPagtoItem[] Pagamentos;

    /**
     * Creates five sub-objects, leaving Checkins and Pagamentos null.
     */
    public TDadosAtendimento()
    {
        Capa = new TDadosAtendimentoCapa();
        AtendimentoDMS = new TDadosAtendimentoDMS();
        OficinaDMS = new TDadosAtendimentoOficinaDMS();
        OsDMS = new TDadosAtendimentoOsDMS();
        Veiculo = new TDadosAtendimentoVeiculo();
    }
}

    /**
     * value is a String while kilometers is an int. VehiclePhotos starts null.
     */
    public static class TAutoAvaliarResultadoVeiculosRow   implements Serializable
{
    public long id;
    public String plate;
    public String vin;
    public String brandName;
    public String modelName;
    public String versionName;
    public String colorName;
    public String fuelName;
    public String transmissionName;
    public int manufacturingYear;
    public int modelYear;
    public int kilometers;
    public String value;
    public TAutoAvaliarResultadoVeiculosRowFoto[] VehiclePhotos;
}

    /**
     * Both arrays start null. Java deserialization restores whatever the stream held and does not
     * fill defaults.
     */
    public static class TDataTable     implements Serializable
{
    public String[] ListaDados;
    public TGrupoCampos[] GrupoCampos;
}

    /**
     * NENHUM is ordinal 0, but an unset field of this type is null, not NENHUM.
     */
    public enum TEnviaArquivoColuna
{
    NENHUM,
    ID_ARQUIVO_ENTREGA,
    ID_ARQUIVO_ACESSORIOS,
    ID_ARQUIVO_DOCUMENTO,
    ID_ARQUIVO_FOTO
}

    /**
     * NENHUMA is ordinal 0, but an unset field of this type is null, not NENHUMA.
     */
    public enum TEnviaArquivoTabela
{
    NENHUMA,
    VEI_AGENDA_ENTREGA,
    FAT_CLIENTE,
    GER_USUARIO
}

    public static class TBuscaConteudoResultadoItem    implements Serializable
{
    /**
     * Id is a double and Imagens starts null.
     */
    public double Id;
    public String Texto;
    public int Tipo;
    public TBuscaConteudoResultadoItemImagem[] Imagens;
}

    public static class TMapsisLeadRetornoResultadoValidacao      implements Serializable
{
    /**
     * Sucesso and JaCadastrado are Strings rather than booleans. Boolean.parseBoolean reads only a
     * case-insensitive "true" as true.
     */
    public String Sucesso;
    public String ID_PROSPECT;
    public String JaCadastrado;
}

    public static class TMapsisLeadRetornoResultadoRetorno      implements Serializable
{
    public String Sucesso;
    public String Erro;
}

    public static class TWebMotorsVeiculoDados     implements Serializable
{
    public int year_manufacture;
    public TWebMotorsVeiculoBrand brand;
    public TWebMotorsVeiculoModel model;
    public TWebMotorsVeiculoVersion version;
    public int year_model;
    public int km;
    public TWebMotorsVeiculoTransmissao transmission;
    public TWebMotorsVeiculoColor color;
    public String fuel;
    public TWebMotorsVeiculoAcessorios acessories;
    public String plate;
    public String[] info;

    /**
     * Creates six name holders, so brand.name and similar reads never hit a null holder on a new
     * instance. info stays null.
     */
    public TWebMotorsVeiculoDados()
    {
        brand = new TWebMotorsVeiculoBrand();
        model = new TWebMotorsVeiculoModel();
        version = new TWebMotorsVeiculoVersion();
        transmission = new TWebMotorsVeiculoTransmissao();
        color = new TWebMotorsVeiculoColor();
        acessories = new TWebMotorsVeiculoAcessorios();
    }
}

    /**
     * Altura and Largura are ints defaulting to 0, and Itens starts null.
     */
    public static class TModeloCheckinVisao    implements Serializable
{
    public int Altura;
    public int Largura;
    public String Descricao;
    public String UrlImagem;
    public String BackgroundColor;
    public TModeloCheckinVisaoItem[] Itens;
}

    /**
     * Itens starts null. Id is an int that defaults to 0.
     */
    public static class TModeloCheckinCategoria    implements Serializable
{
    public int Id;
    public String Descricao;
    public TModeloCheckinItem[] Itens;
}

    /**
     * Each coded field such as TipoVeiculo has a paired Descricao field, and neither is derived
     * from the other here.
     */
    public static class TMobBuscaDadosChassiResultadoItem      implements Serializable
{
    public String Chassi;
    public String Placa;
    public String Modelo;
    public String DesModelo;
    public int AnoModelo;
    public int AnoFabricacao; //Ano de fabricação
    public String Cor; //Código da cor
    public String Combustivel; //Código do combustíve
    public String DesCor;
    public String DesCombustivel;
    public String DataVenda;
    public String DataAtualizacaoKm;
    public int KmAtual;
    public int KmMedia;
    public String TipoVeiculo;
    public String TipoPintura;
    public String Renavam;
    public String DetalhamentoEngenharia;
    public String TipoVeiculoDescricao;
    public String TipoPinturaDescricao;
    public String DetalhamentoEngenhariaDescricao;

    public String NomeMarca;
    public String DataGarantiaUsado;

    public int Cliente;
    public String CpfCnpjProprietario;
    public String NomeProprietario;
    public String NomeVendedor;
    public int Empresa;
    public double IdFicha;
    /**
     * Clientes, Proprietarios and Fotos start null because this class has no constructor.
     */
    public TCliente[] Clientes;
    public TMobBuscaDadosChassiResultadoProprietario[] Proprietarios;
    public TMobBuscaDadosChassiResultadoItemFoto[] Fotos;

    public String Marca;
}

/**
 * Id and IdCliente are doubles, and MensagemPendente defaults to false.
 */
public static class TDadosChat   implements Serializable
{
    public double Id;
    public double IdCliente;
    public String Assunto;
    public String NomeCliente;
    public String DataUltimaMensagem;
    public String UltimaMensagem;
    public String UrlImagem;
    public boolean MensagemPendente;
}

    public static class TBuscaCadastroVeiculoResultadoEntrega   implements Serializable
{
    public long Id;
    public int IdEmpresa;
    public String NomeCliente;
    public String DataEmissaoProposta;
}

    /**
     * IdFoto is a long here while TMobBuscaDadosChassiResultadoItemFoto.IdArquivo is a double.
     */
    public static class TFotoVeiculo   implements Serializable
{
    public long IdFoto;
    public String Caption;
    public String Tipo;
    public String Url;
}

    /**
     * Dates are held as Strings, and Contato and Cliente are long. ListaPagamentos starts null.
     */
    public static class TDadosAgendamento       implements Serializable
{
    public String Chassi;
    public String Placa;
    public long Cliente;
    public long Contato;
    public int Empresa;
    public int Revenda;
    public String DataTermino;
    public String NomeCliente;
    public boolean OrigemMobile;
    public int CodigoClienteConcessionaria;
    public String DataAgendamento;
    public String StatusAgendamento;
    public String DesContato;
    public String SituacaoOs;
    public int NroOS;
    public String SituacaoStr;
    public String DataContato;

    public String FotoConsultor;

    public TDadoPagtoItem[] ListaPagamentos;
    public String EnderecoEmail;
    public String Celular;
    public String DataConfirmacaoAgendamento;
    public String DataRecebimento;
    public String SituacaoLancamentos;
    public String DataConclusao;
    public String UrlImagemVeiculo;
    public String NomeConsultor;
    public String NomeDepartamento;
    public String DDD;
    public String CorTexto;
    public String DesModelo;
    public String AgendaColor;

    public String DataEncerramentoOS;

    public String DataAberturaOS;
}

/**
 * 39 constants, MOVENT_NENHUM at ordinal 0. MOVENT_DESPACHANTE_EMP at 37 and MOVENT_REVISAO_AGE at
 * 38 sit after their groups, so moving them would shift their ordinals and those of the constants
 * after the insertion point.
 */
public enum TTipoMovimentoEntrega
{
    MOVENT_NENHUM,
    MOVENT_FINANCEIRO_NOK,
    MOVENT_FINANCEIRO_AGE,
    MOVENT_FINANCEIRO_OK,
    MOVENT_FINANCEIRO_REPROVADO,
    MOVENT_AGENDA_NOK,
    MOVENT_AGENDA_OK,
    MOVENT_AGENDA_EXCLUIDO,
    MOVENT_AGENDA_REAGENDADO,
    MOVENT_DESPACHANTE_NOK,
    MOVENT_DESPACHANTE_AGE,
    MOVENT_DESPACHANTE_OK,
    MOVENT_DESPACHANTE_NA,
    MOVENT_SOFTWARE_NOK,
    MOVENT_SOFTWARE_AGE,
    MOVENT_SOFTWARE_OK,
    MOVENT_SOFTWARE_NA,
    MOVENT_SEGURO_NOK,
    MOVENT_SEGURO_AGE,
    MOVENT_SEGURO_OK,
    MOVENT_SEGURO_NA,
    MOVENT_ACESSORIO_NOK,
    MOVENT_ACESSORIO_AGE,
    MOVENT_ACESSORIO_OK,
    MOVENT_ACESSORIO_NA,
    MOVENT_ATENCAO_NOK,
    MOVENT_ATENCAO_OK,
    MOVENT_REVISAO_NOK,
    MOVENT_REVISAO_OK,
    MOVENT_REVISAO_NA,
    MOVENT_LAVAGEM_NOK,
    MOVENT_LAVAGEM_OK,
    MOVENT_ENTREGA_NOK,
    MOVENT_ENTREGA_OK,
    MOVENT_LOCALIZACAO,
    MOVENT_PRONTO_NOK,
    MOVENT_PRONTO_OK,
    MOVENT_DESPACHANTE_EMP,
    MOVENT_REVISAO_AGE
}

    public static class TBuscaAgendaEntregaResultadoItemMov   implements Serializable
    {
        public double Id;
        /**
         * Tipo is an int here while TMovimentoEntrega.Tipo is a TTipoMovimentoEntrega, so
         * converting between them is explicit.
         */
        public int Tipo;
        public String DataAcao;
        public String Descricao;
        public String ObservacaoUsuario;
        public String NomeUsuario;
        public String ListaArquivos;
        public boolean AlertarEquipe;
        public String TituloAlternativo;
    }

    public static class TMobIncluiAgendamentoSolicitacao     implements Serializable
{
    public String TipoServico;
    public String Descricao;
    public String Km;
    public String MaoDeObra;
    public String CodigoKit;
    public String Observacao;
    /**
     * Tempo is a double while Km and MaoDeObra are Strings.
     */
    public double Tempo;
}

public static class TMobBlocoHorario  implements Serializable
{
    public String CorFundo;
    public String CorTexto;
    public String HoraIni;
    public String HoraFim;
    public int Index;
    public String NomeCliente;
    public long Contato;
    public String EnderecoEmail;
    public int CodigoCliente;
    public String Placa;
    /**
     * NaoCompareceu, Ausencia and Intervalo are independent booleans, so more than one can be true
     * for a block.
     */
    public boolean NaoCompareceu;
    public boolean Ausencia;
    public boolean Intervalo;
}

    /**
     * Exactly three interval pairs are held as Strings. A fourth interval would need new fields,
     * which changes the serialized class shape.
     */
    public static class TMobHorarioAtendimento      implements Serializable
    {
        public int Empresa;
        public int Revenda;
        public int CodigoHorario;
        public int TempoAtendimento;
        public String HoraIni;
        public String HoraFim;
        public String IntervaloIni1;
        public String IntervaloFim1;
        public String IntervaloIni2;
        public String IntervaloFim2;
        public String IntervaloIni3;
        public String IntervaloFim3;
    }

    public static class TAmazonCompRecipients    implements Serializable
{
    public String emailAddress;
}

    public static class TAmazonBounceRecipients    implements Serializable
{
    /**
     * All four fields are Strings, status included.
     */
    public String action;
    public String status;
    public String diagnosticCode;
    public String emailAddress;
}

    public static class TComandoSQL      implements Serializable
{
    public String NomeTabela;
    public String Comando;
}

    public static class TParametroSQL     implements Serializable
{
    /**
     * ValorStr and ValorObj both carry the value, and neither is derived from the other. ValorObj
     * must be Serializable for serialization to succeed.
     */
    public String NomeParametro;
    public String ValorStr;
    public Object ValorObj;
}

    public static class TArquivo      implements Serializable
{
    /**
     * Id is long, and Largura and Altura default to 0.
     */
    public long Id;
    public String Legenda;
    public String Url;
    public String Tipo;
    public String TipoStr;
    public int Largura;
    public int Altura;
}

    public static class TDadosAtendimentoVeiculo      implements Serializable
{
    public String Placa;
    public String DescricaoModelo;
    public String Chassi;
    /**
     * KmMedia and KmAtual are long here but int in TMobBuscaDadosChassiResultadoItem.
     */
    public long KmMedia;
    public long KmAtual;
    public String DataUltimaAtualizacaoKm;
    public String UrlFotoVeiculo;
}

    public static class TDadosAtendimentoCheckin      implements Serializable
{
    public long Id;
    public String Status;
    public String DataConclusao;
    public String DataAbertura;
    public String Url;
    public String Responsavel;
    public String TipoDocumento;
    public String TipoDocumentoDescricao;
    public String StatusStr;
    /**
     * TipoOrcamento defaults to false. Status and StatusStr are separate strings.
     */
    public boolean TipoOrcamento;
}

    public static class TDadosAtendimentoOsDMS      implements Serializable
{
    public long Nro;
    public String DataEmissao;
    public String DataEncerramento;
    public String SituacaoOs;
    public String SituacaoLancamento;
    public String DataConclusao;
    /**
     * Km is long and Nro is long.
     */
    public long Km;
}

    public static class TDadosAtendimentoOficinaDMS         implements Serializable
{
    public String DataConfirmacaoAgendamento;
    public String StatusAgendamento;
    public String StatusAgendamentoStr;
    public String DataRecebimentoVeiculo;
    /**
     * Solicitacoes starts null.
     */
    public TSolicitacao[] Solicitacoes;
}

    public static class TDadosAtendimentoDMS        implements Serializable
{
    /**
     * ClienteConcessionaria is a long and OrigemMobile defaults to false.
     */
    public long ClienteConcessionaria;
    public boolean OrigemMobile;
}

    public static class TDadosAtendimentoCapa      implements Serializable
{
    public String StatusConfirmacao;
    public int IdOrigemTrafego;
    public int IdMotivoVendaPerdida;
    public String NomeMotivoVendaPerdida;
    public long IdUsuarioEncaminhado;
    public long IdAtendimentoAnterior;
    /**
     * LeadPendente defaults to false. IdUsuarioEncaminhado and IdAtendimentoAnterior are long.
     */
    public boolean LeadPendente;
}

    public static class TAutoAvaliarResultadoVeiculosRowFoto    implements Serializable
{
    public String link;
}

    public static class TModeloCheckinVisaoItem    implements Serializable
{
    /**
     * Coordinates are ints here but doubles in TSketch.
     */
    public int IdParte;
    public int XInicial;
    public int XFinal;
    public int YInicial;
    public int YFinal;
    public String Color;
}

    public static class TBotao   implements Serializable
{
    public String Texto;
    public String Acao;
    public int Largura;
    public int BorderWidth;
    public String CorBorda;
    public String CorTexto;
    public String CorFundo;
    /**
     * CornerRadious keeps its spelling, so any serializer binding by name expects that exact key.
     */
    public int CornerRadious;
    public String IconeSrc;
    public int IconeInt;
    public int TextSize;
    public int IconSize;
    public String IconTintColor;
    public boolean OrientacaoVertical;
}

    public static class TBuscaConteudoResultadoItemImagem      implements Serializable
{
    /**
     * IdArquivo is long, and Ordem is an int defaulting to 0.
     */
    public long IdArquivo;
    public String Url;
    public int Largura;
    public int Altura;
    public int Ordem;
}

    public static class TWebMotorsVeiculoAcessorios  implements Serializable
{
    /**
     * name is a String[] here while sibling holders keep a single String name.
     */
    public String[] name;
}

    public static class TWebMotorsVeiculoColor  implements Serializable
{
    public String name;
}

    public static class TWebMotorsVeiculoTransmissao   implements Serializable
{
    public String name;
}

    public static class TWebMotorsVeiculoVersion  implements Serializable
{
    public String name;
}

    public static class TWebMotorsVeiculoModel  implements Serializable
{
    public String name;
}

    public static class TWebMotorsVeiculoBrand   implements Serializable
{
    public String name;
}

    public static class TModeloCheckinItem    implements Serializable
{
    /**
     * Tipo, IdCategoria and IdOpcao are ints defaulting to 0.
     */
    public int Tipo;
    public int IdCategoria;
    public int IdOpcao;
    public String Descricao;
    public String Caption;
}

    public static class TMobBuscaDadosChassiResultadoProprietario  implements Serializable
{
    public String Nome;
    public int Cliente;
    /**
     * ProprietarioAtual defaults to false, and Cliente is an int.
     */
    public boolean ProprietarioAtual;
}

    public static class TMobBuscaDadosChassiResultadoItemFoto   implements Serializable
{
    /**
     * IdArquivo is a double and DataFoto a String.
     */
    public double IdArquivo;
    public String Url;
    public String Caption;
    public String DataFoto;
    public String Tipo;
}

    public static class TCliente       implements Serializable
    {
        public long CodigoCliente;
        public String Nome;
        public String DDD;
        public String EnderecoEmail;
        public String TelCelular;
        public String Celular;
        public long IdUsuario;
        public double IdCliente;
        public String Origem;
        public String UrlImagem;
        public String Chassi;
        public boolean Principal;
        public TSincronizaClienteDMSResultado CadastroCliente;

        /**
         * Creates CadastroCliente, whose constructor adds RetornoDados, so each TCliente built
         * with new carries two nested objects.
         */
        public TCliente()
        {
            CadastroCliente = new TSincronizaClienteDMSResultado();
        }
    }

    public static class TDadoPagtoItem     implements Serializable
{
    public String Situacao;
    public String DataOcorrencia;
    /**
     * ValPagto is a double, and Sequencia an int defaulting to 0.
     */
    public double ValPagto;
    public String UrlPagto;
    public int Sequencia;
}

    public static class TSolicitacao     implements Serializable
    {
        public int Situacao;
        public String Descricao;
        public String TipoServico;
        public String TipoServicoOs;
        public int NroSolicitacao;
        /**
         * Itens starts null. NroSolicitacao and Situacao are ints.
         */
        public TSolicitacaoItem[] Itens;
    }

    public static class TSincronizaClienteDMSResultado    implements Serializable
    {
        public TRetornoDados RetornoDados;
        public long IdCliente;
        public long IdClienteDMS;

        public boolean SessaoValida;
        public boolean ErroOperacional;
        public boolean Erro;
        public String MensagemErro;

        /**
         * Creates RetornoDados. IdCliente and IdClienteDMS are long and default to 0.
         */
        public TSincronizaClienteDMSResultado()
        {
            RetornoDados = new TRetornoDados();
        }
    }

    public static class TSolicitacaoItem    implements Serializable
{
    public String Tipo;
    public String Codigo;
    public String CodigoPublico;
    public String Descricao;
    public double Quantidade;
    public double ValorUnitario;
    /**
     * PerDesconto and ValorDesconto are held side by side. If one derives from the other,
     * Quantidade 2 at 50.0 with PerDesconto 10 gives ValorDesconto 10.0 and ValorTotal 90.0.
     */
    public double PerDesconto;
    public double ValorDesconto;
    public double ValorTotal;
    public int Kit;
    public int NroLancamento;
}

    public static class TRetornoDados implements Serializable
    {
        public boolean Erro;
        public boolean ErroOperacional;
        public String MensagemErro;
        /**
         * IdUsuario is a String here, while most types hold it as long or double, so comparing
         * them needs parsing.
         */
        public String IdUsuario;
        /**
         * RecordCount is an int that this type does not check against the length of ListaDados.
         */
        public int RecordCount;
        public TGrupoCampos[] GrupoCampos;
        public String[] ListaDados;
        public boolean SessaoValida;
    }

    public static class TGrupoCampos implements Serializable
    {
        /**
         * Colunas starts null, so a TGrupoCampos built with new has no column list.
         */
        public TColuna[] Colunas;
    }

    public static class TColuna implements Serializable
    {
        public String Nome;
        public String Tipo;
        public int Tamanho;
        public boolean AceitaNull;
        public String ValorPadrao;
        public boolean OrdenacaoAscendente;
        /**
         * Formato starts null. Tamanho defaults to 0, and ValorPadrao is a String.
         */
        public TTipoFormatoDado Formato;
    }

    /**
     * TEXTO through DATA are ordinals 0 to 4. Fields of this type on TColuna and TColunaGrid start
     * null.
     */
    public enum TTipoFormatoDado
    {
        TEXTO,
        NUMERO,
        MOEDA,
        BOOLEANO,
        DATA
    }
}
