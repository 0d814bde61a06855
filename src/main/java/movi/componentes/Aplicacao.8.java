package movi.componentes;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.util.Date;

import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the calls to the remote command service. Every request reloads Configuracoes first, and
 * each call leaves its last error in lcMensagemErro.
 */
public class Aplicacao {
    public Geral.TConfigApp configApp;
    private String lcMensagemErro = "";
    public Geral.TConfigMobile Configuracoes = new Geral.TConfigMobile();
    static final Object lockLogin = new Object();
    public Context ctx;
    public Utils ut;
    public Geral.TModuloApp Modulo;
    private Geral.TTipoLocalServicos localServicos;

    private String novoToken = "";

    public Geral.TResposta IncluiAtendimento(String descricaoAtendimento, String origem, boolean leadPendente, int idOrigemTrafego, boolean iniciativaAtivo, int idEmpresa, boolean origemAplicativo, double idUsuarioAcao, double idUsuarioEncaminhado, double idCliente) {
        Geral.TIncluiAtendimento req = new Geral.TIncluiAtendimento();
        Geral.TResposta resp = new Geral.TResposta();
        String sret;

        //controle de login
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        req.GravarLog = Configuracoes.LogAtivo;
        req.IdUsuario = Configuracoes.IdUsuario;
        req.SessionId = Configuracoes.SessionId;

        req.DescricaoAtendimento = descricaoAtendimento;
        req.IdEmpresa = idEmpresa;
        req.IdCliente = idCliente;

        req.Origem = origem;
        req.LeadPendente = leadPendente;
        req.IdOrigemTrafego = idOrigemTrafego;
        req.IniciativaAtivo = iniciativaAtivo;
        req.OrigemAplicativo = origemAplicativo;
        req.IdUsuarioEncaminhado = idUsuarioEncaminhado;
        req.IdUsuarioAcao = idUsuarioAcao;

        // ChecaSessao is true, so an expired session triggers one re-login and a single resend
        // inside HttpExecute.
        sret = HttpExecute("Comandos/IncluiAtendimento.ashx", req, true);
        if (Utils.StringEmpty(sret)) {
            resp.Erro = true;
            resp.MensagemErro = getMensagemErro();
            return resp;
        }

        resp = ut.FromJson(sret, resp.getClass());
        lcMensagemErro = ut.getMensagemErro();

        // A JSON conversion error overrides the parsed reply. A server-side Erro is returned as
        // the server sent it.
        if (!Utils.StringEmpty(lcMensagemErro)) {
            resp.Erro = true;
            resp.MensagemErro = lcMensagemErro;
        }
        return resp;
    }

    public boolean IncluiAtendimentoDMS(int empresa, int revenda, String descricaoContato, double cliente, String modelo, String ativoPassivo, String novoUsado, String origemContato, boolean origemIntegracao, double preco, String veiculo, String desModelo, String placa) {
        Geral.TIncluiAtendimentoDMS req = new Geral.TIncluiAtendimentoDMS();
        Geral.TResposta resp = new Geral.TResposta();
        String sret;

        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        req.Empresa = empresa;
        req.Revenda = revenda;
        req.Cliente = cliente;
        req.AtivoPassivo = ativoPassivo;
        req.Veiculo = veiculo;
        req.Modelo = modelo;
        req.DesModelo = desModelo;
        req.NovoUsado = novoUsado;
        req.OrigemContato = origemContato;
        req.OrigemIntegracao = origemIntegracao;
        req.Preco = preco;
        req.DescricaoContato = descricaoContato;
        req.Placa = placa;
        req.IdUsuario = Configuracoes.IdUsuario;

        // DMS inclusion does not check the session. An expired session is not retried here and
        // ends as a server error in lcMensagemErro.
        sret = HttpExecute("Comandos/IncluiAtendimento.ashx", req, false);

        if (Utils.StringEmpty(sret)) return false;

        resp = ut.FromJson(sret, resp.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (!Utils.StringEmpty(lcMensagemErro)) return false;
        if (resp.Erro) {
            lcMensagemErro = resp.MensagemErro;
            return false;
        }

        return true;

    }

    public Geral.TResposta IncluiAgendamentoDMS(int empresa, int revenda, int vendedor, int codigoExterno, int departamento, Date dataHoraIni, Date dataHoraFim, String solicitacao,
                                                double cliente, String chassi, double idCliente, int idEmpresa, double idFicha) {
        Geral.TIncluiAgendamentoDMS req = new Geral.TIncluiAgendamentoDMS();
        Geral.TResposta resp = new Geral.TResposta();
        String sret;

        //controle de login
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        req.GravarLog = Configuracoes.LogAtivo;
        req.IdUsuario = Configuracoes.IdUsuario;
        req.SessionId = Configuracoes.SessionId;

        req.IdEmpresa = idEmpresa;
        req.IdCliente = idCliente;
        req.IdFicha = idFicha;

        DBLocalOperacoes dbOper;
        dbOper = new DBLocalOperacoes(DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase());
        ERPDataTable dtBusca;
        // Every pending AGENDA row in GER_TEMP becomes one entry in the request, ordered by
        // CAMPO_3 descending and then by ID. The array is sized from Count(), so an empty table
        // sends an empty list.
        dtBusca = dbOper.BuscaDados(ctx, "select * from GER_TEMP where TIPO = 'AGENDA' order by CAMPO_3 desc, ID");

        req.Operacao = new Geral.TMobIncluiAgendamento();

        req.Operacao.Empresa = empresa;
        req.Operacao.Revenda = revenda;
        req.Operacao.Vendedor = vendedor;
        req.Operacao.CodigoExterno = codigoExterno;
        req.Operacao.Departamento = departamento;
        req.Operacao.DataHoraIni = dataHoraIni;
        req.Operacao.DataHoraFim = dataHoraFim;
        req.Operacao.Solicitacao = solicitacao;
        req.Operacao.Cliente = cliente;
        req.Operacao.Chassi = chassi;
        req.Operacao.IdUsuario = Configuracoes.IdUsuario;

        req.Operacao.Solicitacoes = new Geral.TMobIncluiAgendamentoSolicitacao[dtBusca.Count()];
        int cont = -1;
        for (ERPDataTable.ERPDataRow row : dtBusca.Rows) {
            cont++;
            Geral.TMobIncluiAgendamentoSolicitacao sol = new Geral.TMobIncluiAgendamentoSolicitacao();
            sol.Tempo = row.AsFloat("NUMERO_1");
            sol.Descricao = row.AsString("CAMPO_1");
            sol.Observacao = row.AsString("CAMPO_2");
            sol.TipoServico = row.AsString("CAMPO_6");
            sol.MaoDeObra = row.AsString("CAMPO_8");
            sol.Km = row.AsString("CAMPO_7");
            // CodigoKit is left unset when CAMPO_5 is null, so that a null value is not read as a
            // string.
            if (!row.IsNull("CAMPO_5"))
                sol.CodigoKit = row.AsString("CAMPO_5");

            req.Operacao.Solicitacoes[cont] = sol;
        }

        sret = HttpExecute("Comandos/IncluiAgendamentoDMS.ashx", req, true);
        if (Utils.StringEmpty(sret)) {
            resp.Erro = true;
            resp.MensagemErro = getMensagemErro();
            return resp;
        }

        resp = ut.FromJson(sret, resp.getClass());
        lcMensagemErro = ut.getMensagemErro();

        if (!Utils.StringEmpty(lcMensagemErro)) {
            resp.Erro = true;
            resp.MensagemErro = lcMensagemErro;
        }
        return resp;
    }

    public boolean IncluiUsuarioConcessionaria(int IdEmp, String Nome, String Login, String Senha, int IdCategoria, String Cpf, Date DataNascimento, String Telefone) {
        boolean isok = false;
        Geral.TIncluiUsuario reqinclui = new Geral.TIncluiUsuario();
        Geral.TResposta resposta = new Geral.TResposta();
        String sret;

        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        reqinclui.IdEmpresaGrupo = IdEmp;

        // Outside the Geral module, the login is stored on the server with the domain suffix, but
        // the plain login is kept locally. EfetuaLogin appends the suffix again on each call.
        if (Modulo == Geral.TModuloApp.Geral)
            reqinclui.Login = Login;
        else
            reqinclui.Login = Login + configApp.DominioLogin;

        reqinclui.Email = Login;
        reqinclui.Nome = Nome;
        reqinclui.Senha = ut.CriptografaSenha(Senha);
        reqinclui.IdCategoriaCliente = IdCategoria;
        reqinclui.CPF = Cpf;
        reqinclui.DataNascimento = DataNascimento;
        reqinclui.Telefone = Telefone;
        reqinclui.SistemaOperacional = "A";

        sret = HttpExecute("Comandos/IncluiUsuario.ashx", reqinclui, false);
        if (Utils.StringEmpty(sret)) return false;

        resposta = ut.FromJson(sret, resposta.getClass());
        lcMensagemErro = ut.getMensagemErro();

        if (!Utils.StringEmpty(lcMensagemErro)) return false;
        if (resposta.Erro) {
            lcMensagemErro = resposta.MensagemErro;
            return false;
        } else {
            // The settings are reloaded before saving, so the new credentials are written over the
            // latest stored state rather than over any stale fields held in memory.
            CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
            Configuracoes.Login = Login;
            Configuracoes.Senha = ut.CriptografaSenha(Senha);
            CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.GRAVAR);
            isok = true;
        }
        return isok;
    }

    public boolean ResetarSenha(String Login) {

        String sret;
        Geral.TResetarSenha req = new Geral.TResetarSenha();
        Geral.TResposta resp = new Geral.TResposta();

        req.Dominio = configApp.DominioLogin;
        req.Login = Login;

        sret = HttpExecute("Comandos/ResetarSenha.ashx", req, false);
        if (Utils.StringEmpty(sret)) return false;

        resp = ut.FromJson(sret, resp.getClass());
        lcMensagemErro = ut.getMensagemErro();

        if (!Utils.StringEmpty(lcMensagemErro)) return false;
        if (resp.Erro) {
            lcMensagemErro = resp.MensagemErro;
            return false;
        } else
            return true;
    }

    public void LimpaLogin() {
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        // Only the sync timestamps are cleared, which forces a full download next time. Login and
        // session are kept.
        Configuracoes.DataHoraUltimoPromocao = "";
        Configuracoes.DataHoraUltimoUpdate = "";
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.GRAVAR);
    }

    public void LimpaConfiguracoes() {
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        // Loading before the reset does not affect the result. Every field is replaced by the
        // defaults of a new TConfigMobile and then saved.
        Configuracoes = new Geral.TConfigMobile();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.GRAVAR);
    }

    public void RemoveNotificacao(final String[] notificationIdToDelete) {
        final Handler h = new Handler(Looper.getMainLooper());
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                // The cancellation runs one second later on the main thread, without blocking the
                // caller.
                SystemClock.sleep(1000);
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        // ctx must be an Activity here. The cast fails for an application context.
                        if (((Activity) ctx).isFinishing()) return;
                        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                        for (String id : notificationIdToDelete) {
                            // ids podem vir em formato decimal (ex.: "10012.0")
                            String str = "" + id;
                            str = str.replace(".0", "");
                            notificationManager.cancel(Integer.valueOf(str));
                        }
                    }
                });
            }
        });
        t.start();
    }

    private String getVersionName() {
        String version = "";
        try {
            // If the package is not found, the version stays empty. EfetuaLogin in the Geral
            // module then fails to parse it.
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    public void AnalisaMudancaVersaoApp() {
        String versao;

        // This runs only for a user who has logged in before. A change of version name triggers a
        // silent re-login with the stored credentials.
        if (Utils.StringEmpty(Configuracoes.Login)) return;

        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        versao = getVersionName();
        if (!ut.IsEqual(versao, Configuracoes.VersaoApp)) {
            LimpaLogin();
            EfetuaLogin("", "", "");
        }

    }

    public boolean EfetuaLogin(String Login, String Senha, String SessionIdEntrada) {
        ut.AnalisaProcessoLogin();
        Geral.TLogin req;
        Geral.TResultadoLogin resp;
        String sret;

        inicializacao app = (inicializacao) ctx.getApplicationContext();
        app.setLogando(true);

        // Only one login runs at a time, and every thread that hits an expired session is
        // serialized through this lock. setLogando is set before the lock is taken, so other code
        // can see that a login is pending while a thread waits here.
        synchronized (lockLogin) {
            CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

            // a sessão já foi renovada por outro login
            if (!Utils.StringEmpty(SessionIdEntrada) && !Utils.StringEmpty(Configuracoes.SessionId) && !ut.IsEqual(SessionIdEntrada, Configuracoes.SessionId)) {
                app.setLogando(false);
                return true;
            }

            SQLiteDatabase db = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();

            // An empty Login means re-login with the stored credentials, as in the session-expired
            // and version-change paths. Only an explicit login overwrites them.
            if (!Utils.StringEmpty(Login)) {
                Configuracoes.Login = Login;
                Configuracoes.Senha = Senha;
            }

            // continua mesmo que não tenha conseguido pegar o token
            if (!getFirebaseTokenId())
                GravaLog("Android - Efetua Login / erro ao buscar token. " +
                        "LOGIN: " + Configuracoes.Login);

            req = new Geral.TLogin();
            resp = new Geral.TResultadoLogin();

            req.ComputerName = "Android-001";
            req.DeviceName = ut.GetDeviceName().toUpperCase() + " - " + ut.GetAndroidVersion();
            req.Senha = Configuracoes.Senha;

            req.Programa = "Android";
            req.SistemaOperacional = "A";

            // A token fetched just now by getFirebaseTokenId takes precedence over the stored one.
            // It is saved back further down even when the login fails.
            req.TokenID = ut.Coalesce(new String[]{novoToken, Configuracoes.TokenId});

            req.WindowsUser = "ANDROID_USER";
            req.IdEmpresa = 0;

            String versao = getVersionName();
            if (Modulo == Geral.TModuloApp.Geral) {
                req.Login = Configuracoes.Login;
                req.LoginClientMobile = true;
                // In the Geral module, the part of the version name after its first two characters
                // must be a whole number. For example, "1.57" gives 57. Any other format makes
                // Integer.valueOf throw.
                req.VersaoPrograma = Integer.valueOf(versao.substring(2));
                req.VersaoApp = (req.VersaoPrograma + "");
            } else {
                req.Login = Configuracoes.Login + configApp.DominioLogin;
                req.IdEmpresaGrupo = configApp.DominioIdEmpresaGrupo;
                req.LoginApp = true;
                req.VersaoPrograma = 2;
                req.VersaoApp = versao;
            }

            sret = HttpExecute("Comandos/Login.ashx", req, false);
            if (Utils.StringEmpty(sret)) {
                app.setLogando(false);
                return false;
            }

            resp = ut.FromJson(sret, resp.getClass());
            lcMensagemErro = ut.getMensagemErro();

            if (!Utils.StringEmpty(lcMensagemErro)) {
                // mantém a mensagem de erro da conversão
            } else if (resp.Erro) {
                lcMensagemErro = resp.MensagemErro;
            } else if (!resp.LoginAutorizado) {
                lcMensagemErro = resp.MensagemErro;
                // On a refused login the stored Login is cleared. AnalisaMudancaVersaoApp then
                // stops re-logging automatically until the user logs in again.
                Configuracoes.Login = null;
            } else if (!resp.VersaoOk) {
                lcMensagemErro = "Existe uma versão mais atualizada deste aplicativo.";
            } else {
                Configuracoes.VersaoApp = versao;
                Configuracoes.IdGrupo = resp.IdGrupo;
                Configuracoes.EmailEnderecoUsuario = resp.EmailEnderecoUsuario;
                Configuracoes.EmailUsuarioLogin = resp.EmailUsuarioLogin;
                Configuracoes.EmailUsuarioSenha = resp.EmailUsuarioSenha;
                Configuracoes.Filiais = resp.Filiais;
                Configuracoes.FusoHorario = resp.FusoHorario;
                Configuracoes.S3BucketName = resp.S3BucketName;
                Configuracoes.S3ExternalFolder = resp.S3ExternalFolder;
                Configuracoes.IdEmpresaGrupo = resp.IdEmpresaGrupo;
                Configuracoes.IdEmpresaPreferencia = resp.IdEmpresaPreferencia;
                Configuracoes.FuncoesUsuario = resp.FuncoesUsuario;
                Configuracoes.FuncoesGrupo = resp.FuncoesGrupo;
                Configuracoes.NomeUsuario = resp.NomeUsuario;
                Configuracoes.KmDesconsiderar = resp.KmDesconsiderar;
                Configuracoes.EmpresaPadraoDMS = resp.EmpresaPadraoDMS;
                Configuracoes.RevendaPadraoDMS = resp.RevendaPadraoDMS;
                Configuracoes.IdClienteUsuario = resp.IdClienteUsuario;
                Configuracoes.IdClienteDMS = resp.IdClienteDMS;
                Configuracoes.UrlServicosDMS = resp.UrlServicosDMS;
                Configuracoes.IdUsuario = resp.IdUsuario;

                Configuracoes.SessionId = resp.SessionId;
                Configuracoes.BDCode = resp.BancoDados;
                Configuracoes.LogAtivo = resp.LogAtivo;
                Configuracoes.IntegracaoExterna = resp.IntegracaoExterna;
                Configuracoes.MostraHistoricoGarantia = resp.MostraHistoricoGarantia;
                Configuracoes.IdEmpresaPadrao = resp.IdEmpresaPadrao;
                Configuracoes.Marca = resp.Marca;
                Configuracoes.S3User = resp.S3User;
                Configuracoes.S3Password = resp.S3Password;

                Configuracoes.IdDepartamento = resp.IdDepartamento;
                Configuracoes.CodigoDMS = resp.CodigoDMS;
                Configuracoes.QtdParcelasOficina = resp.QtdParcelasOficina;
                Configuracoes.ValorParcelaMinima = resp.ValorParcelaMinima;
                Configuracoes.URLRadio = resp.URLRadio;

                Configuracoes.URLPecas = resp.URLPecas;
                Configuracoes.PctDescontoPeca = resp.PctDescontoPeca;
                Configuracoes.PctDescontoServico = resp.PctDescontoServico;
                Configuracoes.ExibeAcompanhaEntrega = resp.ExibeAcompanhaEntrega;
                Configuracoes.ExibeAcompanhaServico = resp.ExibeAcompanhaServico;

                Configuracoes.ExibeSeminovos = resp.ExibeSeminovos;
                Configuracoes.OrcamentoMostraUnitario = resp.OrcamentoMostraUnitario;
                Configuracoes.TipoConcessionaria = resp.TipoConcessionaria;
                Configuracoes.AgendamentoPulaSelecao = resp.AgendamentoPulaSelecao;
                Configuracoes.ListaEmpRevHistorico = resp.ListaEmpRevHistorico;
                Configuracoes.ListaEmpRevVeiculo = resp.ListaEmpRevVeiculo;
                Configuracoes.QtdAlertaPendente = resp.QtdAlertaPendente;
                Configuracoes.MediaAvaliacao = resp.MediaAvaliacao;

                // In the Geral module the preferred company is always forced to the default
                // company, overriding the value sent by the server.
                if (Modulo == Geral.TModuloApp.Geral)
                    Configuracoes.IdEmpresaPreferencia = Configuracoes.IdEmpresaPadrao;

            }

            // Configuracoes are saved on every path that reaches here, including failed ones. That
            // keeps the token and any cleared Login even when authorization failed.
            Configuracoes.TokenId = req.TokenID;
            CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.GRAVAR);
            app.setLogando(false);

            // The data refresh runs outside setLogando but still inside the lock, so no other
            // login can start until it finishes.
            if (resp.LoginAutorizado) {
                if (Modulo == Geral.TModuloApp.Concessionaria)
                    AtualizaDadosGeraisConcessionaria();
                if (Modulo == Geral.TModuloApp.Geral)
                    AtualizaDadosGerais();
            }
            return resp.LoginAutorizado;
        }
    }

    public void GravaLog(String texto) {
        Geral.TGravaLog log = new Geral.TGravaLog();
        log.Texto = texto;

        boolean trocado = false;
        // Log entries always go to the main service. The DMS setting is restored afterwards, but
        // it is not restored if HttpExecute throws.
        if (localServicos == Geral.TTipoLocalServicos.LOCAL_DMS) {
            trocado = true;
            localServicos = Geral.TTipoLocalServicos.LOCAL_PRINCIPAL;
        }
        HttpExecute("Comandos/GravaLog.ashx", log, false);
        if (trocado)
            localServicos = Geral.TTipoLocalServicos.LOCAL_DMS;
    }

    public String HttpExecute(String Parametro, Object Objeto, boolean ChecaSessao) {
        String result, contSessionId;
        JSONObject Json;


        // The SessionId is captured before the request is sent. If the session has expired,
        // EfetuaLogin receives this old value and can tell whether another thread has already
        // renewed it in the meantime.
        contSessionId = Configuracoes.SessionId;

        String str = ut.ToJson(Objeto); // convert java object to JSON

        // Bodies are logged only after masking, and before the Verificador and compression are
        // applied, so the log holds readable JSON without secrets.
        GravaLogCrash("httpExecute-requisicao: " + mascaraCamposLog(str));

        str = ut.AdicionaVerificadorRequest(str);  // Add Verificador

        str = ut.ComprimirString(str);

        String RequestURL;
        // Login requests never go to the DMS address, even when localServicos is LOCAL_DMS, so a
        // session can always be obtained from the main service. Any other command goes to
        // UrlServicosDMS only when that URL is non-empty.
        if (!Parametro.equals("Comandos/Login.ashx") && localServicos == Geral.TTipoLocalServicos.LOCAL_DMS && !Utils.StringEmpty(Configuracoes.UrlServicosDMS))
            RequestURL = Configuracoes.UrlServicosDMS;
        else
            RequestURL = "https://api.servicos.example/";

        GravaLogCrash(" httpExecute-url: " + RequestURL + Parametro);
        
        String aux = ut.HttpPost(RequestURL + Parametro, str);
        result = aux;

        GravaLogCrash("httpExecute-retorno-cru: " + mascaraCamposLog(result));

        lcMensagemErro = ut.getMensagemErro();

        result = ut.DescomprimirString(result);

        GravaLogCrash("httpExecute-retorno-processado: " + mascaraCamposLog(result));

        // The error from HttpPost is kept ahead of any error raised while decompressing. The
        // decompression error is used only when the post reported none.
        if (Utils.StringEmpty(lcMensagemErro))
            lcMensagemErro = ut.getMensagemErro();

        // sessão expirada: refaz o login e reenvia a requisição com o novo SessionId
        if (result != null)
            if (ChecaSessao)
                if ((result.contains("\"SessaoValida\":false")))
                    if (EfetuaLogin("", "", contSessionId)) {
                        // The body was compressed after the Verificador was added. Here it is
                        // decompressed, the SessionId is replaced and the old Verificador is
                        // removed. A fresh Verificador is then added and the body is compressed
                        // again, so the verifier covers the new SessionId.
                        str = ut.DescomprimirString(str);
                        try {
                            Json = new JSONObject(str);

                            Json.put("SessionId", Configuracoes.SessionId);
                            Json.remove("Verificador");

                            str = Json.toString();

                            str = ut.AdicionaVerificadorRequest(str); // add Verificador
                            str = ut.ComprimirString(str);

                            aux = ut.HttpPost(RequestURL + Parametro, str);
                            result = aux;

                            lcMensagemErro = ut.getMensagemErro();

                            result = ut.DescomprimirString(result);
                        } catch (JSONException e) {
                        }
                    }

    return result;
    }

    private String mascaraCamposLog(String texto) {
        // If the text parses as JSON, only the listed secret fields are replaced by "***".
        // Anything that is not JSON, such as a compressed body, is reduced to its length, so raw
        // content never reaches the log.
        if (texto == null) return "null";
        try {
            JSONObject json = new JSONObject(texto);
            for (String campo : new String[]{"Senha", "SessionId", "EmailUsuarioSenha", "S3Password"}) {
                if (json.has(campo))
                    json.put(campo, "***");
            }
            return json.toString();
        } catch (JSONException e) {
            return "[" + texto.length() + " caracteres]";
        }
    }


}
