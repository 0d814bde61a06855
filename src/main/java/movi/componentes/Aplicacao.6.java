package movi.componentes;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import java.util.Date;

import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;

/**
 * Client-side operations of the app. Each one combines local SQLite queries, built on the database
 * of the login domain and module, with server calls made through HttpExecute. The last error text
 * is kept in lcMensagemErro.
 */
public class Aplicacao {

    public Geral.TConfigApp configApp;

    public Context ctx;
    public Geral.TModuloApp Modulo;
    public Geral.TConfigMobile Configuracoes = new Geral.TConfigMobile();

    private String lcMensagemErro = "";
    private Geral.TTipoLocalServicos localServicos;
    public Utils ut;


    /**
     * Returns the id of the chat in progress for the department, or 0 when there is none.
     */
    public double BuscaChatAndamento(int pTipoDepartamento, int pIdDepartamento) {

        SQLiteDatabase dbLite = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
        DBLocalOperacoes oper = new DBLocalOperacoes(dbLite);
        double IdChat = 0;

        // A department id of zero or less falls back to looking up the department by type.
        String lcIdDepartamento = pIdDepartamento > 0 ? String.valueOf(pIdDepartamento) : oper.ExecutaSQLString("select ID_DEPARTAMENTO from GER_DEPARTAMENTO where TIPO = " + pTipoDepartamento);


        // With no department found, no chat is searched for and 0 is returned.
        if (!Utils.StringEmpty(lcIdDepartamento)) {
            String sql = "select ID from CHAT_CAPA  " +
                    "where ID_DEPARTAMENTO = " + lcIdDepartamento + " " +
                    "and ANDAMENTO = 1 ";
            IdChat = oper.ExecutaSQLDouble(sql);
        }

        return IdChat;
    }

    /**
     * Asks the server to cancel a DMS appointment and returns true only on a confirmed success.
     */
    public boolean CancelaAgendamentoDMS(int pIdEmpresa, int pEmpresa, int pRevenda, long pContato, String pChassi, String pPlaca) {

        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        boolean retorno = true;
        Geral.TMobCancelaAgendamento iParam = new Geral.TMobCancelaAgendamento();
        Geral.TResposta resposta = new Geral.TResposta();

        iParam.GravarLog = Configuracoes.LogAtivo;
        iParam.IdUsuario = Configuracoes.IdUsuario;
        iParam.SessionId = Configuracoes.SessionId;
        iParam.IdEmpresa = pIdEmpresa;
        iParam.Empresa = pEmpresa;
        iParam.Revenda = pRevenda;
        iParam.Contato = pContato;
        iParam.Chassi = pChassi;
        iParam.Placa = pPlaca;

        String retCon = HttpExecute("Comandos/CancelaAgendamentoDMS.ashx", iParam, true);

        // An empty reply returns false and leaves lcMensagemErro unchanged.
        if (!Utils.StringEmpty(retCon)) {

            resposta = ut.FromJson(retCon, resposta.getClass());
            // A JSON parse error takes priority over the server's own message.
            lcMensagemErro = ut.getMensagemErro();
            if (Utils.StringEmpty(lcMensagemErro)) {

                // The call counts as successful only when Erro is false and OperacaoOkString is
                // exactly "S". Any other value, or an empty one, gives false.
                if (!resposta.Erro) {
                    lcMensagemErro = resposta.MensagemErro;
                    if (!Utils.StringEmpty(resposta.OperacaoOkString)) {
                        retorno = resposta.OperacaoOkString.equals("S");
                    } else {
                        retorno = false;
                    }
                } else {
                    retorno = false;
                    lcMensagemErro = resposta.MensagemErro;
                }
            } else {
                retorno = false;
            }

        } else {
            retorno = false;
        }
        return retorno;
    }

    /**
     * Saves a screen's default configuration, replacing any previous one.
     */
    public void GravaDefault(String pConfiguracao, String pNomeTela) {

        SQLiteDatabase dbLite = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
        // Deleting before inserting keeps at most one saved configuration per screen. The
        // "defaultConfig" suffix must match the one used in CarregaDefault.
        dbLite.execSQL("delete from GER_DEFAULT where NOME_TELA = ?", new Object[]{pNomeTela + "defaultConfig"});

        ContentValues cv = new ContentValues();
        cv.put("CONFIGURACAO", pConfiguracao);
        cv.put("NOME_TELA", pNomeTela + "defaultConfig");
        dbLite.insert("GER_DEFAULT", null, cv);

    }

    /**
     * Returns the saved default configuration for the screen, using the same key suffix as
     * GravaDefault.
     */
    public String CarregaDefault(String pNomeTela) {

        SQLiteDatabase dbLite = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
        DBLocalOperacoes oper = new DBLocalOperacoes(dbLite);

        // Quotes are doubled so the screen name stays inside the SQL literal
        return oper.ExecutaSQLString("select CONFIGURACAO from GER_DEFAULT where NOME_TELA = '" + (pNomeTela + "defaultConfig").replace("'", "''") + "'");
    }

    /**
     * Creates a chat on the server. Failures are reported inside the result through Erro and
     * MensagemErro instead of being thrown.
     */
    public Geral.TChatNovoResultado ChatNovo(int pIdDepartamento, int pIdEmpresa, String Assunto, double pIdUsuarioTomador, int pTipoDepartamento, double pIdAtendimento, double pIdCliente, Geral.TIncluiAtendimentoDMS pAtendimentoDMS, boolean pIgnorarRepetido) {

        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        Geral.TChatNovo iParam = new Geral.TChatNovo();
        Geral.TChatNovoResultado resposta = new Geral.TChatNovoResultado();

        iParam.GravarLog = Configuracoes.LogAtivo;
        iParam.IdUsuario = Configuracoes.IdUsuario;
        iParam.SessionId = Configuracoes.SessionId;

        iParam.IdCliente = pIdCliente;
        iParam.Assunto = Assunto;
        iParam.IdDepartamento = pIdDepartamento;
        iParam.IdUsuarioTomador = pIdUsuarioTomador;
        iParam.IdEmpresa = pIdEmpresa;
        iParam.IdAtendimento = pIdAtendimento;
        iParam.AtendimentoDMS = pAtendimentoDMS;
        iParam.IgnorarRepetido = pIgnorarRepetido;
        iParam.TipoDepartamento = pTipoDepartamento;

        String retS = HttpExecute("Comandos/ChatNovo.ashx", iParam, true);

        if (!Utils.StringEmpty(retS)) {

            // A parse error overrides whatever the parsed reply says, so the caller always sees
            // Erro set when the JSON could not be read.
            resposta = ut.FromJson(retS, resposta.getClass());
            lcMensagemErro = ut.getMensagemErro();
            if (!Utils.StringEmpty(lcMensagemErro)) {
                resposta.Erro = true;
                resposta.MensagemErro = lcMensagemErro;
            }
            // The local leads header is refreshed only in the Geral module and only when the
            // server actually created a chat.
            if (!resposta.Erro && resposta.IdChat > 0 && Modulo == Geral.TModuloApp.Geral) {
                AtualizaLeadsCapa();
            }
        } else {

            resposta.Erro = true;
            resposta.MensagemErro = getMensagemErro();

        }
        return resposta;
    }

    public Geral.TMobBuscaDadosChassiResultado BuscaDadosChassi(String pChassi, String pPlaca, boolean pPeriodicosListar, String pPeriodicosKmDesconsiderar) {

        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        Geral.TMobBuscaDadosChassi iParam = new Geral.TMobBuscaDadosChassi();
        Geral.TMobBuscaDadosChassiResultado resposta = new Geral.TMobBuscaDadosChassiResultado();

        iParam.GravarLog = Configuracoes.LogAtivo;
        iParam.IdUsuario = Configuracoes.IdUsuario;
        iParam.SessionId = Configuracoes.SessionId;

        iParam.Chassi = pChassi;
        iParam.Placa = pPlaca;
        iParam.IdEmpresaGrupo = Configuracoes.IdEmpresaGrupo;

        iParam.PeriodicosListar = pPeriodicosListar;
        iParam.PeriodicosKmDesconsiderar = pPeriodicosKmDesconsiderar;

        // The endpoint name is BuscaDadosChassi.ashx only when the services are LOCAL_DMS, and the
        // third argument is true only for LOCAL_PRINCIPAL.
        String retS = HttpExecute((localServicos == Geral.TTipoLocalServicos.LOCAL_DMS) ? "Comandos/BuscaDadosChassi.ashx" : "Comandos/BuscaDadosChassiDMS.ashx", iParam, (localServicos == Geral.TTipoLocalServicos.LOCAL_PRINCIPAL));

        if (!Utils.StringEmpty(retS)) {

            resposta = ut.FromJson(retS, resposta.getClass());
            lcMensagemErro = ut.getMensagemErro();
            if (!Utils.StringEmpty(lcMensagemErro)) {
                resposta.Erro = true;
                resposta.MensagemErro = lcMensagemErro;
            }
        } else {

            resposta.Erro = true;
            resposta.MensagemErro = getMensagemErro();

        }
        return resposta;
    }

    /**
     * Tells whether the current local time falls inside one of the two daily periods of the
     * department's schedule for today.
     */
    public boolean DepartamentoEmExpediente(int pIdDepartamento) {

        SQLiteDatabase dbLite = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
        DBLocalOperacoes oper = new DBLocalOperacoes(dbLite);
        Date dtInicio;
        Date dtTermino;
        Date dtInicio2;
        Date dtTermino2;
        ERPDataTable tbHorario;

        // Day 1 is taken as Sunday and 7 as Saturday, and every other value uses the weekday
        // schedule, so this mapping must match what ut.DayOfWeek returns.
        int diaSemana = ut.DayOfWeek(ut.DataAtual());
        String HorarioSemana = (diaSemana == 1) ? "ID_HORARIO_DOMINGO" : ((diaSemana == 7) ? "ID_HORARIO_SABADO" : "ID_HORARIO_SEMANA");
        String sql;

        // When the department has no schedule for this day, coalesce turns the id into 0, and a
        // missing department gives no id at all. Either way the lookup returns whatever
        // GER_HORARIO holds for that id, usually nothing.
        sql = "select * from GER_HORARIO  " +
                "where ID = (select coalesce(" + HorarioSemana + ",0)                " +
                "from GER_DEPARTAMENTO               " +
                "where ID_DEPARTAMENTO = " + pIdDepartamento + ")";

        tbHorario = oper.BuscaDados(ctx, sql);

        // With no schedule row the department counts as closed.
        if (tbHorario.Count() == 0)
            return false;

        // Only the time of day matters, so everything is compared on the 30/12/1899 base date
        dtInicio = ut.StringToDate("30/12/1899", "dd/MM/yyyy");
        dtTermino = ut.StringToDate("30/12/1899", "dd/MM/yyyy");
        dtInicio2 = ut.StringToDate("30/12/1899", "dd/MM/yyyy");
        dtTermino2 = ut.StringToDate("30/12/1899", "dd/MM/yyyy");


        // A null bound keeps the base-date midnight value. If both bounds of a period are null,
        // start equals end, so the half-open test below can never match and that period counts as
        // closed.
        if (tbHorario.Rows.get(0).GetValue("HORA1_INI") != null)
            dtInicio = tbHorario.Rows.get(0).AsDateTime("HORA1_INI");

        if (tbHorario.Rows.get(0).GetValue("HORA1_FIM") != null)
            dtTermino = tbHorario.Rows.get(0).AsDateTime("HORA1_FIM");

        if (tbHorario.Rows.get(0).GetValue("HORA2_INI") != null)
            dtInicio2 = tbHorario.Rows.get(0).AsDateTime("HORA2_INI");

        if (tbHorario.Rows.get(0).GetValue("HORA2_FIM") != null)
            dtTermino2 = tbHorario.Rows.get(0).AsDateTime("HORA2_FIM");

        // The current time is moved onto the same base date so it compares with the stored times
        // by time of day alone.
        String strAgora = ut.dateToString(ut.DataHoraAtual(), "HH:mm:ss");
        Date dtAgora = ut.StringToDate("30/12/1899" + " " + strAgora, "dd/MM/yyyy HH:mm:ss");
        // The start is inclusive and the end exclusive. For example, with 08:00–12:00, 08:00 is
        // inside and 12:00 is outside. A period whose end is earlier than its start, such as
        // 22:00–02:00, never matches.
        if ((ut.CompareDateTime(dtInicio, dtAgora) <= 0) && (ut.CompareDateTime(dtAgora, dtTermino) < 0)) {
            return true;
        }
        // The second period is checked only when the current time falls outside the first one.
        return (ut.CompareDateTime(dtInicio2, dtAgora) <= 0) && (ut.CompareDateTime(dtAgora, dtTermino2) < 0);
    }

    /**
     * Builds the user-facing opening-hours text from the weekday, Saturday and Sunday schedules of
     * the department.
     */
    public String MontaTextoExpedienteDepartamento(int pIdDepartamento) {

        SQLiteDatabase dbLite = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
        DBLocalOperacoes oper = new DBLocalOperacoes(dbLite);

        String sql;
        ERPDataTable tbHorarioSemana;
        ERPDataTable tbHorarioSabado;
        ERPDataTable tbHorarioDomingo;


        sql = "select * from GER_HORARIO  " +
                "where ID = (select coalesce(ID_HORARIO_SEMANA,0)                " +
                "from GER_DEPARTAMENTO               " +
                "where ID_DEPARTAMENTO = " + pIdDepartamento + ")";

        tbHorarioSemana = oper.BuscaDados(ctx, sql);

        sql = "select * from GER_HORARIO  " +
                "where ID = (select coalesce(ID_HORARIO_SABADO,0)                " +
                "from GER_DEPARTAMENTO               " +
                "where ID_DEPARTAMENTO = " + pIdDepartamento + ")";

        tbHorarioSabado = oper.BuscaDados(ctx, sql);

        sql = "select * from GER_HORARIO  " +
                "where ID = (select coalesce(ID_HORARIO_DOMINGO,0)                " +
                "from GER_DEPARTAMENTO               " +
                "where ID_DEPARTAMENTO = " + pIdDepartamento + ")";

        tbHorarioDomingo = oper.BuscaDados(ctx, sql);

        // If any of the three schedule rows is missing, the whole text is empty rather than
        // partial.
        if (tbHorarioSemana.Count() == 0)
            return "";
        if (tbHorarioSabado.Count() == 0)
            return "";
        if (tbHorarioDomingo.Count() == 0)
            return "";

        String textoSemana = "";
        String textoSabado = "";
        String textoDomingo = "";

        String pHoraInicio;
        String pHoraTermino;
        String pHoraInicio2;
        String pHoraTermino2;

        Date dtInicio;
        Date dtTermino;
        Date dtInicio2;
        Date dtTermino2;

        // A period is shown only when both of its bounds are non-null.
        if ((tbHorarioSemana.Rows.get(0).GetValue("HORA1_INI") != null) && (tbHorarioSemana.Rows.get(0).GetValue("HORA1_FIM") != null)) {
            dtInicio = tbHorarioSemana.Rows.get(0).AsDateTime("HORA1_INI");
            dtTermino = tbHorarioSemana.Rows.get(0).AsDateTime("HORA1_FIM");
            pHoraInicio = ut.dateToString(dtInicio, "HH:mm");
            pHoraTermino = ut.dateToString(dtTermino, "HH:mm");

            // On weekdays, 00:00 to 00:00 means open all day and is shown as "24h". On Saturday
            // and Sunday the same value means closed and adds no text.
            if (pHoraInicio.equals("00:00") && pHoraTermino.equals("00:00")) {
                textoSemana = "\n- De Segunda à Sexta: 24h";
            } else {
                textoSemana = "\n- De Segunda à Sexta: " + pHoraInicio + " às " + pHoraTermino;
            }
            if ((tbHorarioSemana.Rows.get(0).GetValue("HORA2_INI") != null) && (tbHorarioSemana.Rows.get(0).GetValue("HORA2_FIM") != null)) {
                dtInicio2 = tbHorarioSemana.Rows.get(0).AsDateTime("HORA2_INI");
                dtTermino2 = tbHorarioSemana.Rows.get(0).AsDateTime("HORA2_FIM");
                pHoraInicio2 = ut.dateToString(dtInicio2, "HH:mm");
                pHoraTermino2 = ut.dateToString(dtTermino2, "HH:mm");
                // The second period is left out only when both of its bounds are 00:00.
                if ((!pHoraInicio2.equals("00:00")) || (!pHoraTermino2.equals("00:00"))) {

                    textoSemana = textoSemana + " / " + pHoraInicio2 + " às " + pHoraTermino2;
                }
            }
        }

        if ((tbHorarioSabado.Rows.get(0).GetValue("HORA1_INI") != null) && (tbHorarioSabado.Rows.get(0).GetValue("HORA1_FIM") != null)) {
            dtInicio = tbHorarioSabado.Rows.get(0).AsDateTime("HORA1_INI");
            dtTermino = tbHorarioSabado.Rows.get(0).AsDateTime("HORA1_FIM");
            pHoraInicio = ut.dateToString(dtInicio, "HH:mm");
            pHoraTermino = ut.dateToString(dtTermino, "HH:mm");

            if (pHoraInicio.equals("00:00") && pHoraTermino.equals("00:00")) {
                textoSabado = "";
            } else {
                textoSabado = "\n\n- Sábados: " + pHoraInicio + " às " + pHoraTermino;
            }
            if ((tbHorarioSabado.Rows.get(0).GetValue("HORA2_INI") != null) && (tbHorarioSabado.Rows.get(0).GetValue("HORA2_FIM") != null)) {
                dtInicio2 = tbHorarioSabado.Rows.get(0).AsDateTime("HORA2_INI");
                dtTermino2 = tbHorarioSabado.Rows.get(0).AsDateTime("HORA2_FIM");
                pHoraInicio2 = ut.dateToString(dtInicio2, "HH:mm");
                pHoraTermino2 = ut.dateToString(dtTermino2, "HH:mm");
                if ((!pHoraInicio2.equals("00:00")) || (!pHoraTermino2.equals("00:00"))) {

                    textoSabado = textoSabado + " / " + pHoraInicio2 + " às " + pHoraTermino2;
                }
            }
        }

        if ((tbHorarioDomingo.Rows.get(0).GetValue("HORA1_INI") != null) && (tbHorarioDomingo.Rows.get(0).GetValue("HORA1_FIM") != null)) {
            dtInicio = tbHorarioDomingo.Rows.get(0).AsDateTime("HORA1_INI");
            dtTermino = tbHorarioDomingo.Rows.get(0).AsDateTime("HORA1_FIM");
            pHoraInicio = ut.dateToString(dtInicio, "HH:mm");
            pHoraTermino = ut.dateToString(dtTermino, "HH:mm");

            if (pHoraInicio.equals("00:00") && pHoraTermino.equals("00:00")) {
                textoDomingo = "";
            } else {
                textoDomingo = "\n\n- Domingos: " + pHoraInicio + " às " + pHoraTermino;
            }
            if ((tbHorarioDomingo.Rows.get(0).GetValue("HORA2_INI") != null) && (tbHorarioDomingo.Rows.get(0).GetValue("HORA2_FIM") != null)) {
                dtInicio2 = tbHorarioDomingo.Rows.get(0).AsDateTime("HORA2_INI");
                dtTermino2 = tbHorarioDomingo.Rows.get(0).AsDateTime("HORA2_FIM");
                pHoraInicio2 = ut.dateToString(dtInicio2, "HH:mm");
                pHoraTermino2 = ut.dateToString(dtTermino2, "HH:mm");
                if ((!pHoraInicio2.equals("00:00")) || (!pHoraTermino2.equals("00:00"))) {

                    textoDomingo = textoDomingo + " / " + pHoraInicio2 + " às " + pHoraTermino2;
                }
            }
        }

        // The weekend parts start with blank lines of their own, so a closed weekend day simply
        // leaves its part out.
        return "Horário de Atendimento do Departamento:\n" + textoSemana + textoSabado + textoDomingo;
    }

    /**
     * Sends the client's changes to the DMS and reloads Dados from the reply. It returns false on
     * an empty reply, a parse error or a server error.
     */
    public boolean SincronizaClienteDMS(ERPDataTable Dados, int pEmpresaGrupo, long IdClienteMobile, Geral.TParametro[] p_Atualizacao, boolean ValidarCamposObrigatorios) {
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        Geral.TSincronizaClienteDMS iParam = new Geral.TSincronizaClienteDMS();
        Geral.TSincronizaClienteDMSResultado resposta = new Geral.TSincronizaClienteDMSResultado();
        iParam.GravarLog = Configuracoes.LogAtivo;
        iParam.IdUsuario = Configuracoes.IdUsuario;
        iParam.SessionId = Configuracoes.SessionId;
        iParam.Atualizacao = p_Atualizacao;
        iParam.Cliente = IdClienteMobile;
        iParam.IdEmpresaGrupo = pEmpresaGrupo;
        iParam.ValidarCamposObrigatorios = ValidarCamposObrigatorios;

        // This endpoint path is in lower case, unlike the others.
        String retJson = HttpExecute("comandos/SincronizaClienteDMS.ashx", iParam, true);
        boolean retorno = !Utils.StringEmpty(retJson);
        if (retorno) {
            resposta = ut.FromJson(retJson, resposta.getClass());
            lcMensagemErro = ut.getMensagemErro();
            if (Utils.StringEmpty(lcMensagemErro)) {
                if (!resposta.Erro) {
                    ERPDataTable[] tables = new ERPDataTable[1];
                    tables[0] = Dados;
                    // On success, the returned field groups and data are written into Dados
                    // through BuscaDadosFinaliza, and the result of that step becomes the return
                    // value.
                    retorno = BuscaDadosFinaliza(resposta.RetornoDados.GrupoCampos, tables, resposta.RetornoDados.ListaDados);
                } else {
                    retorno = false;
                    lcMensagemErro = resposta.MensagemErro;
                }
            } else {
                retorno = false;
            }
        }
        return retorno;
    }

    public Geral.TMobBuscaUltimoServicoResultado BuscaUltimoServico(double pIdCliente, boolean pApenasQuantidade, boolean pMostraHistoricoGarantia) {

        // Unlike the calls above, this one skips ut.AnalisaProcessoLogin and calls HttpExecute
        // with false as its third argument.
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        Geral.TMobBuscaUltimoServico iParam = new Geral.TMobBuscaUltimoServico();
        Geral.TMobBuscaUltimoServicoResultado resposta = new Geral.TMobBuscaUltimoServicoResultado();
        iParam.IdCliente = pIdCliente;
        iParam.MostraHistoricoGarantia = pMostraHistoricoGarantia;
        iParam.ApenasQuantidade = pApenasQuantidade;
        iParam.IdUsuario = Configuracoes.IdUsuario;
        // The dealership lists are sent only in the Concessionaria module. Otherwise they stay
        // unset.
        if (Modulo ==  Geral.TModuloApp.Concessionaria) {
            iParam.ListaEmpRevHistorico = Configuracoes.ListaEmpRevHistorico;
            iParam.ListaEmpRevVeiculo = Configuracoes.ListaEmpRevVeiculo;
        }

        String retS = HttpExecute("Comandos/BuscaUltimoServico.ashx", iParam, false);
        if (!Utils.StringEmpty(retS)) {
            resposta = ut.FromJson(retS, resposta.getClass());
            lcMensagemErro = ut.getMensagemErro();
            if (!Utils.StringEmpty(lcMensagemErro)) {
                resposta.Erro = true;
                resposta.MensagemErro = lcMensagemErro;
            }
        } else {
            resposta.Erro = true;
            resposta.MensagemErro = getMensagemErro();
        }
        return resposta;
    }

    public Geral.TMobBuscaListaVeiculosResultado BuscaListaVeiculos(double ListaIdCliente[], boolean IgnorarSocios) {

        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        Geral.TMobBuscaListaVeiculos iParam = new Geral.TMobBuscaListaVeiculos();
        Geral.TMobBuscaListaVeiculosResultado resposta = new Geral.TMobBuscaListaVeiculosResultado();
        iParam.ListaIdCliente = ListaIdCliente;
        iParam.IdUsuario = Configuracoes.IdUsuario;
        iParam.IgnorarSocios = IgnorarSocios;

        String retS = HttpExecute("Comandos/BuscaListaVeiculos.ashx", iParam, false);
        if (!Utils.StringEmpty(retS)) {
            resposta = ut.FromJson(retS, resposta.getClass());
            lcMensagemErro = ut.getMensagemErro();
            if (!Utils.StringEmpty(lcMensagemErro)) {
                resposta.Erro = true;
                resposta.MensagemErro = lcMensagemErro;
            }
        } else {
            resposta.Erro = true;
            resposta.MensagemErro = getMensagemErro();
        }
        return resposta;
    }

    public Geral.TMobBuscaHorarioEntregaResultado BuscaHorarioEntrega(int Empresa, int RevendaEntrega, int Usuario, Date Data) {

        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        Geral.TMobBuscaHorarioEntrega iParam = new Geral.TMobBuscaHorarioEntrega();
        Geral.TMobBuscaHorarioEntregaResultado resposta = new Geral.TMobBuscaHorarioEntregaResultado();
        iParam.Empresa = Empresa;
        iParam.Revenda = RevendaEntrega;
        iParam.Usuario = Usuario;
        // The date travels as dd/MM/yyyy text, so any time-of-day part is dropped.
        iParam.DataStr = ut.dateToString(Data, "dd/MM/yyyy");
        iParam.IdUsuario = Configuracoes.IdUsuario;


        String retS = HttpExecute("Comandos/BuscaHorarioEntrega.ashx", iParam, false);
        if (!Utils.StringEmpty(retS)) {
            resposta = ut.FromJson(retS, resposta.getClass());
            lcMensagemErro = ut.getMensagemErro();
            if (!Utils.StringEmpty(lcMensagemErro)) {
                resposta.Erro = true;
                resposta.MensagemErro = lcMensagemErro;
            }
        } else {
            resposta.Erro = true;
            resposta.MensagemErro = getMensagemErro();
        }
        return resposta;
    }
}
