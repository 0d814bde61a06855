/*
 * Acts as the app's central service object: it holds the user's mobile settings loaded from shared
 * preferences, sends every backend request through HttpExecute, and mirrors server data into the
 * local SQLite database. Almost every remote method follows one order: reload Configuracoes, copy
 * the user id, session id and log flag into a request object, call HttpExecute, parse the JSON
 * reply with ut.FromJson, then either fill ERPDataTable objects through BuscaDadosFinaliza or
 * return the reply object. Errors travel through the lcMensagemErro field, which getMensagemErro
 * reads and clears. HttpExecute renews an expired session through EfetuaLogin and resends the
 * request, and EfetuaLogin refreshes the local reference tables after a successful login.
 */
package movi.componentes;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import componentes.R;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import movi.componentes.Geral.*;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps its own Configuracoes copy, but the static lock objects declared below are
 * shared by all instances, so configuration reads and writes, logins and lead refreshes made
 * through different instances still wait for each other.
 */
public class Aplicacao {

    /**
     * Last error text. It is filled by HTTP failures, JSON conversion failures and server replies
     * with Erro set, is overwritten by most methods right after they parse a reply, and is emptied
     * only when getMensagemErro reads it.
     */
    private String lcMensagemErro = "";
    /**
     * Context used for resources, preferences, the local database and, in finishActivity,
     * GravaConfiguracoes and RemoveNotificacao, a cast to Activity; those calls need an Activity
     * context.
     */
    public Context ctx;
    public Geral.TModuloApp Modulo;
    /**
     * User and session settings kept as JSON in shared preferences. CarregaGravaConfiguracoes
     * replaces this reference on every load, so any field changed in memory must be saved with
     * GRAVAR before the next load or it is lost; that is why the methods below load, change and
     * save in that order.
     */
    public Geral.TConfigMobile Configuracoes = new Geral.TConfigMobile();
    public Utils ut;
    /**
     * Filled only by CarregaEmpresaRevendaPreferencia from the GER_EMPRESA row of the preferred
     * store, and read by ExcluiVeiculoDMS.
     */
    public int RevendaDMSPreferencia;
    public int EmpresaDMSPreferencia;
    /**
     * Built once in the constructor from string resources; its DominioLogin is part of the
     * preferences file name, the local database instance and the login sent to the server.
     */
    public Geral.TConfigApp configApp;
    /**
     * Elapsed-realtime stamp of the last click ValidClick accepted; rejected clicks do not move
     * it.
     */
    private long mLastClickTime = 0;
    private String ultimaOrigemClick = "";
    /**
     * Firebase token delivered asynchronously by the listener in getFirebaseTokenId; EfetuaLogin
     * prefers it over the stored TokenId when it is not empty.
     */
    private String novoToken = "";
    /**
     * Chooses the base URL in HttpExecute and, in several methods, whether the session is checked.
     * IncluiChassiDMS, ExcluiVeiculoDMS and GravaLog switch it for one request and put it back
     * afterwards.
     */
    private Geral.TTipoLocalServicos localServicos;
    public Aplicacao(Context c, Geral.TModuloApp Modulo)
    {
        // Defaults to the main service location, so requests go to Constantes.URL_BASE unless a
        // caller picks LOCAL_DMS.
        this(c,Modulo,Geral.TTipoLocalServicos.LOCAL_PRINCIPAL);
    }
    public static String getAppSignature(Context c){
        return c.getString(R.string.PACKAGE_NAME);
    }
    /**
     * Maps the one-letter BDCode stored at login (resp.BancoDados) to a database type: "O" gives
     * ORACLE, "F" gives FIREBIRD, and "S", any other code, a null code or a null Configuracoes all
     * give SQLSERVER.
     */
    public Geral.TTipoBanco BancoDadosDMS() {
        if (Configuracoes == null) {
            return Geral.TTipoBanco.SQLSERVER;
        }else {
            if (Configuracoes.BDCode==null){
                return Geral.TTipoBanco.SQLSERVER;
            }
            else if (Configuracoes.BDCode.equals("O")) {
                return Geral.TTipoBanco.ORACLE;
            } else if (Configuracoes.BDCode.equals("S")) {
                return Geral.TTipoBanco.SQLSERVER;
            } else if (Configuracoes.BDCode.equals("F")) {
                return Geral.TTipoBanco.FIREBIRD;
            } else {
                return Geral.TTipoBanco.SQLSERVER;
            }
        }
    }
    /**
     * Reads the domain settings from string resources before loading the stored configuration;
     * that order matters because CarregaGravaConfiguracoes builds the preferences file name from
     * configApp.DominioLogin.
     */
    public Aplicacao(Context c, Geral.TModuloApp Modulo, Geral.TTipoLocalServicos localServicos)
    {
        ctx = c;
        this.Modulo=Modulo;
        this.localServicos = localServicos;
        ut = new Utils(ctx);
        configApp = new Geral.TConfigApp();
        // Integer.parseInt throws NumberFormatException if the DOMINIO_ID_GRUPO resource is not a
        // whole number, so the object cannot be built with such a resource.
        configApp.DominioIdEmpresaGrupo = Integer.parseInt(ctx.getString(R.string.DOMINIO_ID_GRUPO));
        configApp.DominioLogin = ctx.getString(R.string.DOMINIO_LOGIN);
        // DOMINIO_BANDEIRA is used as an ordinal index into TBandeira.values(); a value outside
        // the enum's range throws ArrayIndexOutOfBoundsException.
        configApp.Bandeira = Geral.TBandeira.values()[Integer.parseInt(ctx.getString(R.string.DOMINIO_BANDEIRA))];
        configApp.NomeAplicativo = ctx.getString(R.string.NOME_APLICATIVO);
        // Loads the saved settings right away so every method can read Configuracoes without
        // loading first, although most still reload to see changes made by other instances.
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
    }
    /**
     * Casts the context to Activity, so calling it on an instance built with an application or
     * service context throws ClassCastException.
     */
    public void finishActivity(){
        ((Activity)ctx).finish();
    }
    /**
     * The result depends only on Fabricante: an empty code and six fixed codes return false, any
     * other non-empty code returns true; for example "HOND" gives false, while a code not in the
     * list gives true.
     */
    public boolean MostrarSoftwareAgendaEntrega(String Software, String Fabricante){
        if (Utils.StringEmpty(Fabricante)){
            return false;
        }
        if (Fabricante.equals("MBB")){
            return false;
        }
        if (Fabricante.equals("MULT")){
            return false;
        }

        if (Fabricante.equals("CHRY")){
            return false;
        }
        if (Fabricante.equals("JEEP")){
            return false;
        }
        if (Fabricante.equals("RAM")){
            return false;
        }
        if (Fabricante.equals("HOND")){
            return false;
        }

        return true;
    }
    /**
     * Looks up the bold font by the resource name stored in NOME_FONTE_BOLD inside the app's font
     * folder, then sets the size in sp as the base size plus the integer in AJUSTE_FONTE_BOLD;
     * with base 17 and an adjustment of "2" the text ends up at 19sp.
     */
    public void FonteBold(TextView txt, int TamanhoBase){
        Resources resources = ctx.getResources();
        int res = resources.getIdentifier(ctx.getString(R.string.NOME_FONTE_BOLD), "font", ctx.getPackageName());
        Typeface normalFont = ResourcesCompat.getFont(ctx, res);
        txt.setTypeface(normalFont);
        // Integer.valueOf throws NumberFormatException if the adjustment resource holds anything
        // other than a whole number, negative values included as valid.
        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, TamanhoBase + Integer.valueOf(ctx.getString(R.string.AJUSTE_FONTE_BOLD)));
    }

    /**
     * Same as FonteBold but with the NOME_FONTE_NORMAL font and the AJUSTE_FONTE_NORMAL
     * adjustment; MontaComandoLeads uses it with base 17 for its checkboxes.
     */
    public void FonteNormal(TextView txt, int TamanhoBase){
        Resources resources = ctx.getResources();
        int res = resources.getIdentifier(ctx.getString(R.string.NOME_FONTE_NORMAL), "font", ctx.getPackageName());
        Typeface normalFont = ResourcesCompat.getFont(ctx, res);
        txt.setTypeface(normalFont);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, TamanhoBase + Integer.valueOf(ctx.getString(R.string.AJUSTE_FONTE_NORMAL)));
    }

    /**
     * Uses a one-second window, i.e. 1000 ms of elapsed realtime.
     */
    public boolean ValidClick(String nomeTela){
        return ValidClick(nomeTela, 1000);
    }

    /**
     * Debounces clicks per origin name: a click from the same origin as the last accepted one is
     * refused while less than intervalo ms have passed; a click from a different origin is always
     * accepted. With the default 1000 ms, clicks on the same screen at 0, 400 and 1100 ms give
     * true, false, true, because the timer restarts only on accepted clicks.
     */
    public boolean ValidClick(String nomeTela, int intervalo) {
        // ut.IsEqual compares the new origin with the last accepted one; the first call compares
        // with the empty string the field starts with.
        boolean TelaAntiga = ut.IsEqual(nomeTela, ultimaOrigemClick);
        if (TelaAntiga) {
            // Ignore repeated clicks from the same origin within the interval
            if (SystemClock.elapsedRealtime() - mLastClickTime < intervalo) {
                return false;
            }
        }
        // Only accepted clicks reach this point, so refused clicks never extend the waiting
        // window.
        ultimaOrigemClick = nomeTela;
        mLastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Records an offer id in GER_PROMOCOES_APP once; a second call for the same id finds the row
     * and inserts nothing. GravaPromocaoLocal later treats ids present in this table as already
     * seen when it flags new offers.
     */
    public void MarcaOfertaLida(String idOferta) {
        SQLiteDatabase sqdb = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
        DBLocalOperacoes dbOperacoes = new DBLocalOperacoes(sqdb);
        // Escape quotes so the id cannot break out of the SQL literal
        String idSeguro = idOferta == null ? null : idOferta.replace("'", "''");
        String sql = "select ID from GER_PROMOCOES_APP  where ID = '" + idSeguro + "'";
        String result = dbOperacoes.ExecutaSQLString(sql);
        if (Utils.StringEmpty(result)) {
            dbOperacoes.ExecutaComando("insert into GER_PROMOCOES_APP  (ID) values ('" + idSeguro + "')");
        }
    }

    /**
     * Returns true when the main server answers the retornadados endpoint with a non-empty body.
     * When the user works with external integration, the DMS service URL is also called, but its
     * reply does not change the result.
     */
    public boolean ServerHandshake() {
        String json = ut.HttpGet(Constantes.URL_BASE + "comandos/retornadados.ashx");
        boolean handshake;
        handshake = !Utils.StringEmpty(json);
        if (handshake && Configuracoes.IntegracaoExterna) {
            ut.HttpGet(Configuracoes.UrlServicosDMS + "comandos/" + "retornadados.ashx");
        }
        return handshake;
    }

    /**
     * Shifts a "dd/MM/yyyy HH:mm:ss" text by the time-zone difference of getDiferencaHorasFuso and
     * formats it back in the same pattern; with a difference of -1 hour, a time of 14:00:00
     * becomes 13:00:00. Null or empty input is returned unchanged.
     */
    public String ConverteStringDataHoraLocal(String sqlDataHora) {
        if (Utils.StringEmpty(sqlDataHora)) {
            return sqlDataHora;
        }
        String SQLFormat = "dd/MM/yyyy HH:mm:ss";
        Date data = ut.StringToDate(sqlDataHora, SQLFormat);
        Date novaData = ConverteHoraLocal(data);
        return ut.dateToString(novaData, SQLFormat);
    }

    /**
     * Builds a select-list item that shifts a remote date column by the time-zone difference using
     * DATEADD. With a difference of -1, column DTA and alias DTA_LOCAL give "DATEADD(hour,-1,DTA)
     * DTA_LOCAL"; with no difference the bare column is used, followed by the alias only when the
     * two names differ.
     */
    public String SQLColunaDataLocal(String coluna, String aliasname) {
        String result = "";
        long diferencaFusoHorario = getDiferencaHorasFuso();
        if (diferencaFusoHorario != 0)
            result = "DATEADD(hour," + diferencaFusoHorario + "," + coluna + ") " + aliasname;
        else {
            result = coluna;
            if (!coluna.equals(aliasname)) {
                result = result + " " + aliasname;
            }
        }
        return result;
    }

    /**
     * Static so every instance shares it: loads and saves of the same preferences file are
     * serialized across instances and threads.
     */
    static final Object LockConfiguracoes = new Object();

    /**
     * CARREGAR replaces Configuracoes with the object read from shared preferences; any other
     * value writes the current object back as JSON under the "CONFIG" key. Loading discards
     * unsaved in-memory changes, so callers change fields only between a load and a save.
     */
    public void CarregaGravaConfiguracoes(Geral.TTipoConfiguracao TipoConvert) {
        synchronized (LockConfiguracoes) {
            if (TipoConvert == Geral.TTipoConfiguracao.CARREGAR) {
                // Leitura
                SharedPreferences sp = ctx.getSharedPreferences("BR2SISTEMAS" + configApp.DominioLogin, Context.MODE_PRIVATE);
                String str = sp.getString("CONFIG", null);
                // A missing or empty entry keeps the current in-memory object instead of replacing
                // it, which keeps the defaults of a first run.
                if (!Utils.StringEmpty(str)) {
                    Configuracoes = ut.FromJson(str, Geral.TConfigMobile.class);
                    // ut.FromJson gives null when the stored JSON cannot be converted; the
                    // settings then start from a fresh object and the raw text is sent both to
                    // Crashlytics and to the server log.
                    if (Configuracoes == null) {
                        Configuracoes = new Geral.TConfigMobile();
                        GravaLogCrash("Android - falha ao ler configurações JSON: " + str);
                        GravaLog("Android - falha ao ler configurações JSON: " + str);
                    }
                }
                // Guarantees Configuracoes is never null after a load, since nearly every method
                // reads its fields without checking.
                if (Configuracoes == null) {
                    Configuracoes = new Geral.TConfigMobile();
                }
            } else {
                // Gravação
                SharedPreferences sp = ctx.getSharedPreferences("BR2SISTEMAS" + configApp.DominioLogin, Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("CONFIG", ut.ToJson(Configuracoes));
                // apply writes to disk asynchronously, but the in-memory preferences are updated
                // at once, so a load right after this save already sees the new JSON.
                edit.apply();
            }
        }
    }

    /**
     * Read-and-clear: the message is returned once and the field is emptied, so a second call
     * returns "" until another failure sets it again.
     */
    public String getMensagemErro() {
        String retorno = lcMensagemErro;
        lcMensagemErro = "";
        return retorno;
    }

    public void setMensagemErro(String mensagemErro) {
        lcMensagemErro = mensagemErro;
    }
    /**
     * Builds the SQL over the local LEAD_CAPA table filtered by the stores the user ticked on the
     * leads screen. The store list comes from visible GER_EMPRESA rows, the ticked state from the
     * defaults saved for "actLeadsPrincipal", and total selects between a count of pending leads
     * and the full ordered list.
     */
    public String MontaComandoLeads(boolean total, DBLocalOperacoes dBLocalOperacoes){
        String sql = "select * from GER_EMPRESA where VISIVEL_CLIENTE = 1 order by EMPRESA_DMS, REVENDA_DMS";
        ERPDataTable tbEmpresas = dBLocalOperacoes.BuscaDados(ctx, sql);
        // Makes the table's text form use the NOME column.
        tbEmpresas.ColunaToString = "NOME";
        ArrayList<Object> controles = new ArrayList<Object>();
        for (ERPDataTable.ERPDataRow dr : tbEmpresas.Rows) {
            String chavereferencia = dr.AsString("EMPRESA_DMS") + "." + dr.AsString("REVENDA_DMS");
            // These checkboxes are never shown here; they exist only so CarregaConfiguracoes can
            // tick them with the saved state, reusing the same matching it applies to real
            // screens.
            MaterialCheckBox ckAux = new MaterialCheckBox(ctx);
            ckAux.setMinimumHeight(0);
            ckAux.setText(chavereferencia + " " + dr.AsString("NOME"));
            // The tag holds the store's ID_ARQUIVO; CarregaConfiguracoes matches MaterialCheckBox
            // entries by this tag text, and the checked tags become the ID_EMPRESA filter.
            ckAux.setTag(dr.AsString("ID_ARQUIVO"));
            FonteNormal(ckAux, 17);
            controles.add(ckAux);
        }
        // If nothing was saved for the screen, every checkbox stays unchecked and no store filter
        // is added.
        CarregaConfiguracoes("actLeadsPrincipal", controles);
        ArrayList<String> IdsArquivos = new ArrayList<String>();
        for (Object itemControle : controles) {
            // The class must match exactly, so only the MaterialCheckBox objects built above are
            // read.
            if (itemControle.getClass() == MaterialCheckBox.class) {
                MaterialCheckBox ckItem = (MaterialCheckBox) itemControle;
                if (ckItem.isChecked()) {
                    IdsArquivos.add(ckItem.getTag().toString());
                }
            }
        }
        if (!total) {
            // "ID = ID" is true for every row, so later filters can always start with "and".
            sql = "select * from LEAD_CAPA where ID = ID ";
        } else {
            // The count covers leads with a pending message or with no user who took them yet.
            sql = "select count(*) from LEAD_CAPA where (MENSAGEM_PENDENTE = 1 or ID_USUARIO_TOMADOR is null) ";
        }
        // With tags 5 and 7 ticked the clause becomes " and ID_EMPRESA in (5,7)"; with none ticked
        // all stores are included.
        if (IdsArquivos.size() > 0){
            sql = sql + " and ID_EMPRESA in (" + TextUtils.join(",", IdsArquivos) + ")";
        }
        if (!total) {
            sql = sql + " order by EMPRESA_DMS, REVENDA_DMS, ordem desc ";
        }
        return sql;
    }
    /**
     * Difference in whole hours between the device's standard offset and the server's configured
     * zone. A device at UTC-3 has a raw offset of -10800000 ms, which converts to -3 hours; with
     * FusoHorario -2 the result is -1. TimeUnit truncates toward zero, so a +5:30 offset counts as
     * 5 hours, and daylight saving is not included because getRawOffset excludes it.
     */
    public long getDiferencaHorasFuso(){
        int timeZoneConfig = Integer.valueOf(Configuracoes.FusoHorario);
        int timeZoneMobile = TimeZone.getDefault().getRawOffset();
        return TimeUnit.HOURS.convert(timeZoneMobile, TimeUnit.MILLISECONDS) - timeZoneConfig;
    }
    /**
     * Adds the hour difference as minutes; a difference of -1 passes -60 minutes to ut.AddMinutes.
     */
    public Date ConverteHoraLocal(Date dataBusca) {
        long diff = getDiferencaHorasFuso();
        return ut.AddMinutes(dataBusca, (int) diff * 60);
    }
    /**
     * Stores an outgoing lead message locally with PENDENTE = 1 and the current time in SQLite
     * format, so it can be shown before the server confirms; LeadMensagem later deletes the
     * pending rows of that chat from LEAD_ITEM.
     */
    public void GravaLeadMensagemLocal(double idLead, String mensagem, int tipo, double idArquivo) {
        ContentValues values = new ContentValues();
        values.put("ID_CHAT", idLead);
        values.put("MENSAGEM", mensagem);
        values.put("DTA_MENSAGEM", ut.DataHoraPSQL(ut.DataHoraAtual(), Geral.TTipoBanco.SQLITE));
        values.put("PENDENTE", 1);
        values.put("ID_USUARIO", Configuracoes.IdUsuario);
        values.put("TIPO", tipo);
        // A non-positive file id leaves ID_ARQUIVO out of the row, so the column keeps its table
        // default.
        if (idArquivo > 0) {
            values.put("ID_ARQUIVO", idArquivo);
        }
        SQLiteDatabase sqdb = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
        sqdb.insert("LEAD_ITEM", null, values);
    }
    /**
     * Chat counterpart of GravaLeadMensagemLocal for CHAT_ITEM; returns the row id from
     * SQLiteDatabase.insert, which is -1 when the insert fails. LeadMensagem deletes these pending
     * rows in the Concessionaria module.
     */
    public long GravaChatMensagemLocal(String mensagem, double idChat, int tipo, double idArquivo) {
        long ret = 0;
        // A message longer than 1000 characters is cut to its first 999 characters before storing.
        if (mensagem.length() > 1000) {
            mensagem = mensagem.substring(0, 999);
        }
        ContentValues values = new ContentValues();
        values.put("ID_CHAT", idChat);
        values.put("MENSAGEM", mensagem);
        values.put("DTA_MENSAGEM", ut.DataHoraPSQL(ut.DataHoraAtual(), Geral.TTipoBanco.SQLITE));

        values.put("PENDENTE", 1);
        values.put("ID_USUARIO", Configuracoes.IdUsuario);
        values.put("TIPO", tipo);
        if (idArquivo > 0) {
            values.put("ID_ARQUIVO", idArquivo);
        }
        SQLiteDatabase sqdb = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
        ret = sqdb.insert("CHAT_ITEM", null, values);

        return ret;
    }
    /**
     * Shared by all instances so two threads never run EfetuaLogin at the same time; a thread that
     * waited sees the session the other one renewed and returns early.
     */
    static final Object lockLogin = new Object();

    /**
     * Downloads the dealership module's reference data in one request and replaces seven local
     * tables with it. The server returns the groups in a fixed order that BuscaDadosFinaliza maps
     * by index onto the ret array: stores, customer, stock items, departments, customer
     * categories, hours and action types. Returns false on an empty reply, a conversion error or a
     * server error, leaving lcMensagemErro set.
     */
    private boolean AtualizaDadosGeraisConcessionaria() {
        ut.AnalisaProcessoLogin();
        // The index of each table in this array must match the order of GrupoCampos in the reply,
        // since BuscaDadosFinaliza pairs them by position.
        ERPDataTable[] ret = new ERPDataTable[7];
        ERPDataTable tbEmpresa = new ERPDataTable(ctx, Modulo);
        ret[0] = tbEmpresa;
        ERPDataTable tbUsuario = new ERPDataTable(ctx, Modulo);
        ret[1] = tbUsuario;
        ERPDataTable tbItemEstoque = new ERPDataTable(ctx, Modulo);
        ret[2] = tbItemEstoque;
        ERPDataTable tbDepartamento = new ERPDataTable(ctx, Modulo);
        ret[3] = tbDepartamento;
        ERPDataTable tbCategoriaCliente = new ERPDataTable(ctx, Modulo);
        ret[4] = tbCategoriaCliente;
        ERPDataTable tbHorario = new ERPDataTable(ctx, Modulo);
        ret[5] = tbHorario;
        ERPDataTable tbProvidencia = new ERPDataTable(ctx, Modulo);
        ret[6] = tbProvidencia;
        Geral.TRetornoDados retDados = new Geral.TRetornoDados();
        Geral.TBuscaDadosGeraisConcessionaria Busca = new Geral.TBuscaDadosGeraisConcessionaria();
        Busca.GravarLog = Configuracoes.LogAtivo;
        Busca.IdUsuario = Configuracoes.IdUsuario;
        Busca.SessionId = Configuracoes.SessionId;
        Busca.IdGrupo = Configuracoes.IdGrupo;
        Busca.IdEmpresaGrupo = Configuracoes.IdEmpresaGrupo;
        Busca.IdClienteUsuario = Configuracoes.IdClienteUsuario;
        // Sent with session checking, so an expired session makes HttpExecute log in again and
        // resend; EfetuaLogin calls this method only after releasing nothing, still inside
        // lockLogin, which is reentrant for the same thread.
        String Http = HttpExecute("comandos/BuscaDadosGeraisConcessionaria.ashx", Busca, true);
        boolean Valido = false;
        if (Utils.StringEmpty(Http)) {
            Valido = false;
        } else {
            retDados = ut.FromJson(Http, retDados.getClass());
            // A non-empty conversion message skips both branches below, so Valido stays false and
            // the message is kept for the caller.
            lcMensagemErro = ut.getMensagemErro();
            if (Utils.StringEmpty(lcMensagemErro)) {
                if (retDados.Erro == false) {
                    Valido = BuscaDadosFinaliza(retDados.GrupoCampos, ret, retDados.ListaDados);
                } else {
                    Valido = false;
                    lcMensagemErro = retDados.MensagemErro;
                }
            }
        }
        if (Valido) {
            // The local tables are replaced only when at least one store came back; an empty store
            // list leaves all seven tables as they were while the method still returns true.
            if (tbEmpresa.Count() > 0) {
                int i = 0;
                SQLiteDatabase sqdb = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
                DBLocalOperacoes dbOperacoes = new DBLocalOperacoes(sqdb);
                // All deletes and inserts run in one transaction, so other readers never see the
                // tables half refilled.
                sqdb.beginTransactionNonExclusive();
                sqdb.execSQL("delete from GER_EMPRESA");
                sqdb.execSQL("delete from FAT_CLIENTE");
                sqdb.execSQL("delete from ITEM_ESTOQUE");
                sqdb.execSQL("delete from GER_DEPARTAMENTO");
                sqdb.execSQL("delete from GER_HORARIO");
                sqdb.execSQL("delete from FAT_CATEGORIA_CLIENTE");
                sqdb.execSQL("delete from ATE_PROVIDENCIA_TIPO");
                // Glide.with can throw when the context is not usable; the store rows are still
                // inserted and only the photo preloading is skipped.
                RequestManager imgManager = null;
                try {
                    imgManager = Glide.with(ctx);
                } catch (Exception ex) {

                }
                for (i = 0; i < tbEmpresa.Count(); i++) {
                    dbOperacoes.Insert(tbEmpresa.Rows.get(i), tbEmpresa.Columns, "GER_EMPRESA");
                    if (imgManager != null) {
                        // Only stores with a photo version above zero are preloaded; the URL key
                        // is "ID_ARQUIVO-VERSAO_FOTO", so an id of 10 with version 3 loads
                        // resource "10-3", and a new version gives a new key.
                        if (tbEmpresa.get(i).AsInteger("VERSAO_FOTO") > 0) {
                            String url = Utils.MontaUrl(tbEmpresa.get(i).AsInteger("ID_ARQUIVO") + "-" + tbEmpresa.get(i).AsInteger("VERSAO_FOTO"), Configuracoes.S3ExternalFolder, Geral.TMontaUrlTipo.LOJA, Geral.TTipoRecurso.IMAGEM);
                            imgManager.load(url).preload();
                        }
                    }
                }
                // Only the first customer row is stored, since the table describes the logged-in
                // customer.
                if (tbUsuario.Count() > 0) {
                    dbOperacoes.Insert(tbUsuario.Rows.get(0), tbUsuario.Columns, "FAT_CLIENTE");
                }
                if (tbItemEstoque.Count() > 0) {
                    for (i = 0; i < tbItemEstoque.Count(); i++) {
                        dbOperacoes.Insert(tbItemEstoque.Rows.get(i), tbItemEstoque.Columns, "ITEM_ESTOQUE");
                    }
                }
                if (tbDepartamento.Count() > 0) {
                    for (i = 0; i < tbDepartamento.Count(); i++) {
                        dbOperacoes.Insert(tbDepartamento.Rows.get(i), tbDepartamento.Columns, "GER_DEPARTAMENTO");
                    }
                }
                if (tbHorario.Count() > 0) {
                    for (i = 0; i < tbHorario.Count(); i++) {
                        dbOperacoes.Insert(tbHorario.Rows.get(i), tbHorario.Columns, "GER_HORARIO");
                    }
                }
                if (tbCategoriaCliente.Count() > 0) {
                    for (i = 0; i < tbCategoriaCliente.Count(); i++) {
                        dbOperacoes.Insert(tbCategoriaCliente.Rows.get(i), tbCategoriaCliente.Columns, "FAT_CATEGORIA_CLIENTE");
                    }
                }
                if (tbProvidencia.Count() > 0) {
                    for (i = 0; i < tbProvidencia.Count(); i++) {
                        dbOperacoes.Insert(tbProvidencia.Rows.get(i), tbProvidencia.Columns, "ATE_PROVIDENCIA_TIPO");
                    }
                }
                // Commits everything inserted since beginTransactionNonExclusive; endTransaction
                // without the success flag would roll it all back.
                sqdb.setTransactionSuccessful();
                sqdb.endTransaction();
            }
        }
        return Valido;
    }

    /**
     * Geral module version of the reference refresh: five groups (stores, user, stock items,
     * departments, action types), the user row goes to GER_USUARIO instead of FAT_CLIENTE, and no
     * hours, categories or photos are handled. The same rule applies that nothing is replaced when
     * no store came back.
     */
    private boolean AtualizaDadosGerais() {
        ut.AnalisaProcessoLogin();
        ERPDataTable[] ret = new ERPDataTable[5];
        ERPDataTable tbEmpresa = new ERPDataTable(ctx, Modulo);
        ret[0] = tbEmpresa;
        ERPDataTable tbUsuario = new ERPDataTable(ctx, Modulo);
        ret[1] = tbUsuario;
        ERPDataTable tbItemEstoque = new ERPDataTable(ctx, Modulo);
        ret[2] = tbItemEstoque;
        ERPDataTable tbDepartamento = new ERPDataTable(ctx, Modulo);
        ret[3] = tbDepartamento;
        ERPDataTable tbProvidencia = new ERPDataTable(ctx, Modulo);
        ret[4] = tbProvidencia;

        Geral.TRetornoDados retDados = new Geral.TRetornoDados();
        // Unlike the dealership request, this one sends no IdEmpresaGrupo or IdClienteUsuario.
        Geral.TBuscaDadosGerais Busca = new Geral.TBuscaDadosGerais();
        Busca.GravarLog = Configuracoes.LogAtivo;
        Busca.IdUsuario = Configuracoes.IdUsuario;
        Busca.SessionId = Configuracoes.SessionId;
        Busca.IdGrupo = Configuracoes.IdGrupo;
        String Http = HttpExecute("comandos/BuscaDadosGerais.ashx", Busca, true);
        boolean Valido = false;
        if (Utils.StringEmpty(Http)) {
            Valido = false;
        } else {
            retDados = ut.FromJson(Http, retDados.getClass());
            lcMensagemErro = ut.getMensagemErro();
            if (Utils.StringEmpty(lcMensagemErro)) {
                if (retDados.Erro == false) {
                    Valido = BuscaDadosFinaliza(retDados.GrupoCampos, ret, retDados.ListaDados);
                } else {
                    Valido = false;
                    lcMensagemErro = retDados.MensagemErro;
                }
            }
        }
        if (Valido) {
            if (tbEmpresa.Count() > 0) {
                int i = 0;
                SQLiteDatabase sqdb = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
                DBLocalOperacoes dbOperacoes = new DBLocalOperacoes(sqdb);
                sqdb.beginTransactionNonExclusive();
                sqdb.execSQL("delete from GER_EMPRESA");
                sqdb.execSQL("delete from GER_USUARIO");
                sqdb.execSQL("delete from ITEM_ESTOQUE");
                sqdb.execSQL("delete from GER_DEPARTAMENTO");
                sqdb.execSQL("delete from ATE_PROVIDENCIA_TIPO");

                for (i = 0; i < tbEmpresa.Count(); i++) {
                    dbOperacoes.Insert(tbEmpresa.Rows.get(i), tbEmpresa.Columns, "GER_EMPRESA");
                }
                if (tbUsuario.Count() > 0) {
                    dbOperacoes.Insert(tbUsuario.Rows.get(0), tbUsuario.Columns, "GER_USUARIO");
                }
                if (tbItemEstoque.Count() > 0) {
                    for (i = 0; i < tbItemEstoque.Count(); i++) {
                        dbOperacoes.Insert(tbItemEstoque.Rows.get(i), tbItemEstoque.Columns, "ITEM_ESTOQUE");
                    }
                }
                if (tbDepartamento.Count() > 0) {
                    for (i = 0; i < tbDepartamento.Count(); i++) {
                        dbOperacoes.Insert(tbDepartamento.Rows.get(i), tbDepartamento.Columns, "GER_DEPARTAMENTO");
                    }
                }
                if (tbProvidencia.Count() > 0) {
                    for (i = 0; i < tbProvidencia.Count(); i++) {
                        dbOperacoes.Insert(tbProvidencia.Rows.get(i), tbProvidencia.Columns, "ATE_PROVIDENCIA_TIPO");
                    }
                }
                sqdb.setTransactionSuccessful();
                sqdb.endTransaction();
            }
        }
        return Valido;
    }

    /**
     * Serializes the two summary refreshes below across instances, so LEAD_CAPA and CHAT_CAPA are
     * never cleared and refilled by two threads at once.
     */
    static final Object lockLeads = new Object();

    /**
     * Replaces the local CHAT_CAPA table with the customer's chats from BuscaLeadsCliente,
     * numbering each row's ORDEM from 1 in the order the server sent them. On failure the local
     * table is left untouched and false is returned.
     */
    public boolean AtualizaChatCapa() {
        synchronized (lockLeads) {
            // Reload so the request carries the session id another instance may have renewed.
            CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
            ERPDataTable lcDados = new ERPDataTable(ctx, Modulo);
            boolean resultado = BuscaLeadsCliente(lcDados);
            if (resultado) {
                SQLiteDatabase lcLocal = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
                DBLocalOperacoes lcDBLocal = new DBLocalOperacoes(lcLocal);
                lcLocal.beginTransactionNonExclusive();
                // Delete and inserts share one transaction, so a failure before
                // setTransactionSuccessful keeps the old rows.
                lcLocal.execSQL("delete from CHAT_CAPA");
                int ordem = 0;
                // For three rows the loop writes ORDEM 1, 2 and 3; Edit and Post wrap the change
                // so the row accepts the new value before Insert copies it.
                for (int x = 0; x < lcDados.Count(); x++) {
                    ordem++;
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
     * Same replacement as AtualizaChatCapa but for LEAD_CAPA, fed by BuscaLeads with only active
     * leads, no date range, customer 0 and no store list.
     */
    public boolean AtualizaLeadsCapa() {
        // The permission check runs before taking the lock, so users without the lead menu return
        // false at once without contacting the server.
        if (!PermissaoFuncao(Geral.TDicFuncao.MenuLead, false)) {
            return false;
        }
        synchronized (lockLeads) {
            CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
            ERPDataTable lcDados = new ERPDataTable(ctx, Modulo);
            boolean resultado = BuscaLeads(lcDados, true, false, "", "", 0, "");
            if (resultado) {
                SQLiteDatabase lcLocal = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
                DBLocalOperacoes lcDBLocal = new DBLocalOperacoes(lcLocal);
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
     * Asks the server for a check-in's PDF data and returns the reply object. An empty reply gives
     * Erro = true with the pending message, which getMensagemErro also clears; a conversion error
     * gives Erro = true with that message; otherwise the server's object is returned as parsed,
     * with its own Erro and MensagemErro.
     */
    public Geral.TBuscaPdfCheckinResultado BuscaPdfCheckin(double pIdCheckin) {
        // The login check and configuration reload run before the request so the session id sent
        // is current.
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
        lcRetorno = ut.FromJson(lcRetornoString, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (!Utils.StringEmpty(lcMensagemErro)) {
            lcRetorno.Erro = true;
            lcRetorno.MensagemErro = lcMensagemErro;
        }
        return lcRetorno;
    }

    /**
     * Fetches contacts for the given store and user lists, with the same reply handling as
     * BuscaPdfCheckin; this request type takes the user id as a long, hence the cast.
     */
    public Geral.TBuscaContatosResultado BuscaContatos(String pListaEmpresas, String pListaUsuarios) {
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TBuscaContatosResultado lcRetorno = new Geral.TBuscaContatosResultado();
        Geral.TBuscaContatos lcRequest = new Geral.TBuscaContatos();
        lcRequest.GravarLog = Configuracoes.LogAtivo;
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
        lcRetorno = ut.FromJson(lcRetornoString, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (!Utils.StringEmpty(lcMensagemErro)) {
            lcRetorno.Erro = true;
            lcRetorno.MensagemErro = lcMensagemErro;
        }
        return lcRetorno;
    }

    /**
     * Fetches DMS scheduling slots for a store and day, with the same reply handling as
     * BuscaPdfCheckin. The date goes as "dd/MM/yyyy" text, the plate is requested only in the
     * Geral module, and when acrescentaoitempadrao is set the AGENDA rows saved in GER_TEMP are
     * attached as items.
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
        lcRequest.DataStr = ut.dateToString(pData, "dd/MM/yyyy");
        lcRequest.MostraPlaca = (Modulo == Geral.TModuloApp.Geral);
        lcRequest.MostrarTodosConsultores = MostrarTodosConsultores;
        lcRequest.TempoPrevisto = pTempoPrevisto;
        lcRequest.IdFicha = IdFichaSuporte;
        if (acrescentaoitempadrao) {
            SQLiteDatabase lcLocal = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
            DBLocalOperacoes lcDBLocal = new DBLocalOperacoes(lcLocal);
            // CAMPO_6 and CAMPO_8 of each AGENDA row travel as Str1 and Str2 of one item;
            // IncluiAgendamentoDMS reads the same columns as service type and labour.
            ERPDataTable lcResultadoInterno = lcDBLocal.BuscaDados(ctx, "select CAMPO_6, CAMPO_8  from GER_TEMP " + " where TIPO = 'AGENDA' ");
            // With no AGENDA rows, Itens is not assigned and keeps whatever TMobBuscaAgendamentos
            // starts with.
            if (lcResultadoInterno.Count() > 0) {
                Geral.TValor[] lcItens = new Geral.TValor[lcResultadoInterno.Count()];
                // Starts at -1 and is incremented before each use, so the first row lands at index
                // 0.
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
        lcRetorno = ut.FromJson(lcRetornoString, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (!Utils.StringEmpty(lcMensagemErro)) {
            lcRetorno.Erro = true;
            lcRetorno.MensagemErro = lcMensagemErro;
        }
        return lcRetorno;
    }

    /**
     * Fetches one content item, with the same reply handling as BuscaPdfCheckin; the customer id
     * is sent only in the Concessionaria module.
     */
    public Geral.TBuscaConteudoResultado BuscaConteudo(double pIdConteudo) {
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TBuscaConteudoResultado lcRetorno = new Geral.TBuscaConteudoResultado();
        Geral.TBuscaConteudo lcRequest = new Geral.TBuscaConteudo();
        lcRequest.GravarLog = Configuracoes.LogAtivo;
        lcRequest.IdUsuario = Configuracoes.IdUsuario;
        lcRequest.SessionId = Configuracoes.SessionId;
        lcRequest.IdConteudo = pIdConteudo;
        if (Modulo == Geral.TModuloApp.Concessionaria) {
            lcRequest.IdCliente = Configuracoes.IdClienteUsuario;
        }
        String lcRetornoString = HttpExecute("comandos/BuscaConteudo.ashx", lcRequest, true);
        if (Utils.StringEmpty(lcRetornoString)) {
            lcRetorno.Erro = true;
            lcRetorno.MensagemErro = getMensagemErro();
            return lcRetorno;
        }
        lcRetorno = ut.FromJson(lcRetornoString, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (!Utils.StringEmpty(lcMensagemErro)) {
            lcRetorno.Erro = true;
            lcRetorno.MensagemErro = lcMensagemErro;
        }
        return lcRetorno;
    }

    /**
     * Fetches one message and, when the server reports no error, records its id in GER_MENSAGEM
     * unless already there, so it is known locally as seen; otherwise the reply handling matches
     * BuscaPdfCheckin.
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
        lcRetorno = ut.FromJson(lcRetornoString, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (!Utils.StringEmpty(lcMensagemErro)) {
            lcRetorno.Erro = true;
            lcRetorno.MensagemErro = lcMensagemErro;
        } else if (!lcRetorno.Erro) {
            SQLiteDatabase lcLocal = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
            DBLocalOperacoes lcDBLocal = new DBLocalOperacoes(lcLocal);
            // The id is a double, so string concatenation writes it with a decimal part, for
            // example 15.0; the same text is used in the insert, keeping the lookup and the stored
            // value consistent.
            String lcExiste = lcDBLocal.ExecutaSQLString("select ID from GER_MENSAGEM where ID = " + pIdMensagem);
            if (Utils.StringEmpty(lcExiste)) {
                String lcSQL = "insert into GER_MENSAGEM (ID) values (" + pIdMensagem + ")";
                lcDBLocal.ExecutaComando(lcSQL);
            }
        }
        return lcRetorno;
    }

    /**
     * Runs an operation on a package with an observation, with the same reply handling as
     * BuscaPdfCheckin.
     */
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
        lcRetorno = ut.FromJson(lcRetornoString, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (!Utils.StringEmpty(lcMensagemErro)) {
            lcRetorno.Erro = true;
            lcRetorno.MensagemErro = lcMensagemErro;
        }
        return lcRetorno;
    }

    /**
     * Uploads a file passed as text in pBinary together with what to do with it, with the same
     * reply handling as BuscaPdfCheckin. The Operacao member of the request is written without
     * being created here, so the method relies on TEnviaArquivo creating it.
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
        lcRetorno = ut.FromJson(lcRetornoString, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (!Utils.StringEmpty(lcMensagemErro)) {
            lcRetorno.Erro = true;
            lcRetorno.MensagemErro = lcMensagemErro;
        }
        return lcRetorno;
    }

    /**
     * Updates or deletes a check-in and returns true only when the reply parses and the server
     * reports no error. When DMS data is given, the requests, DMS customer, customers, model
     * description and chassis are copied from it, so its DadosAtendimento, OficinaDMS and Veiculo
     * members must be present.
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
        // An empty reply returns false without touching lcMensagemErro, so the message HttpExecute
        // stored is what the caller reads.
        if (Utils.StringEmpty(lcRetornoString)) {
            return false;
        }
        lcRetorno = ut.FromJson(lcRetornoString, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (!Utils.StringEmpty(lcMensagemErro)) {
            return false;
        }
        if (!lcRetorno.Erro) {
            return true;
        }
        // Server-side failure: its message is kept for getMensagemErro and false is returned.
        lcMensagemErro = lcRetorno.MensagemErro;
        return false;
    }

    /**
     * Asks the server to refresh vehicle stock for the given stores; true only when the reply
     * parses and reports no error, as in AtualizaCheckin.
     */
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
        lcRetorno = ut.FromJson(lcRetornoString, lcRetorno.getClass());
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
     * Deletes a message on the server, with the same true/false rules as AtualizaCheckin; the
     * local GER_MENSAGEM row is not removed here.
     */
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
        lcRetorno = ut.FromJson(lcRetornoString, lcRetorno.getClass());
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
     * Sends user field updates and, on success, fills pDadosUsuario with the user record the
     * server returns in Cadastro. Returns false on an empty reply, a conversion error, a server
     * error or a failure filling the table.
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
        lcRetorno = ut.FromJson(lcRetornoString, lcRetorno.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (!Utils.StringEmpty(lcMensagemErro)) {
            return false;
        }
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
     * Runs an operation on a list of photos of a record, with the same true/false rules as
     * AtualizaCheckin; the customer id is 0 except in the Concessionaria module.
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
        lcRequest.IdCliente = 0;
        if (Modulo == Geral.TModuloApp.Concessionaria) {
            lcRequest.IdCliente = Configuracoes.IdClienteUsuario;
        }
        String lcRetornoString = HttpExecute("comandos/OperacaoFichaFoto.ashx", lcRequest, true);
        if (Utils.StringEmpty(lcRetornoString)) {
            return false;
        }
        lcRetorno = ut.FromJson(lcRetornoString, lcRetorno.getClass());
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
     * Sends a rating with grade and note for a service; true only when the reply parses and the
     * server reports no error.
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
     * Adds, changes or removes a part or service line of a DMS service request with its discounts,
     * then stores the updated requests locally. Returns false on an empty reply, a conversion
     * error or a server error; on success the returned requests replace the local copy for the
     * same empresa, revenda and contato.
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
               
       // The header is built from the reply so GravaDadosAtendimento deletes and rewrites the
       // local requests of exactly this empresa, revenda and contato.
       Geral.TDadosAtendimento dados = new Geral.TDadosAtendimento();

       dados.Empresa           = resultado.Dados.Empresa;
       dados.Revenda           = resultado.Dados.Revenda;
       dados.Contato           = resultado.Dados.Contato;
       // GravaDadosAtendimento ignores headers whose origin is not "O", so this value is what
       // makes the local copy get written.
       dados.Origem            = "O";
       dados.OficinaDMS.Solicitacoes = resultado.Solicitacoes;              
       GravaDadosAtendimento(dados);

       return true;
    }   
            
    /**
     * Adds or removes a partner or driver link between two customers for a chassis, returning the
     * reply object with the same handling as BuscaPdfCheckin.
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
     * Runs a vehicle reservation operation for a store, with the same reply handling as
     * BuscaPdfCheckin.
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
     * Sets the customer's preferred store on the server; true only when the reply parses and
     * reports no error. The local IdEmpresaPreferencia is not changed here.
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
     * Runs one operation on a list of image ids; true only when the reply parses and reports no
     * error.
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
     * Confirms a password reset without a session, since the user is not logged in, then logs in
     * with the new password. The login gets the domain appended only in the request; EfetuaLogin
     * adds it again by itself outside the Geral module. The result is the login's result.
     */
    public boolean ResetarSenhaConfirmacao(String Login, String NovaSenha, String Cpf)
    {        
       Geral.TResposta resposta = new Geral.TResposta();
       Geral.TResetarSenhaConfirmacao request = new Geral.TResetarSenhaConfirmacao();

       request.Login        = Login + configApp.DominioLogin;
       // The same ut.CriptografaSenha output is used here and for the login below, so both steps
       // send the same value.
       request.NovaSenha    = ut.CriptografaSenha(NovaSenha);
       request.Temp1        = Cpf;
       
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

       // Clears the last promotion and update stamps before logging in, so the next data loads
       // start over.
       LimpaLogin();
       return EfetuaLogin(Login,ut.CriptografaSenha(NovaSenha),"");
    }
   
    /**
     * Forwards a chat to another user; true only when the reply parses and reports no error.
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
     * Fetches the customer's DMS appointments, with the same reply handling as BuscaPdfCheckin;
     * the DMS customer id is cast to long, dropping any fractional part.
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
     * Fetches the customer's DMS vehicles, optionally with history and requests, and fills dados
     * from the reply's DataTable. Returns false on an empty reply, a conversion error, a server
     * error or a fill failure.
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
         ERPDataTable[] lista = new ERPDataTable[1];
         lista[0]             = dados;
         return BuscaDadosFinaliza(resultado.DataTable.GrupoCampos,lista,resultado.DataTable.ListaDados);
       }              
    }       
    
    /**
     * Looks up a DMS record by plate or chassis and feeds every returned group into the same dados
     * table, one group after another, instead of one table per group as BuscaDadosFinaliza does.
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
           for( int i= 0;i<resultado.GrupoCampos.length; i++ )            
               ut.AlimentaDataTable(dados,resultado.GrupoCampos[i],resultado.ListaDados[i]);
         }
         catch (Exception e) {
           // Any exception while filling becomes a false result with a message prefixed by a fixed
           // text and a line break.
           lcMensagemErro = "Erro ao alimentar campos da tabela.\r\n" + e.getMessage();
           return false;
         }              
          
         return true;
       }              
    }
    
    /**
     * Turns a list of SQL texts into the TBuscaDados request used by BuscaDados and LeadMensagem:
     * one TComandoSQL per text in the same order, no row counts, no commands to run, and the given
     * column filter and parameters. A null list gives a null request.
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
 
      request.RetornaQuantidade = false;      
      request.ExecutaComandos   = new String[0];
      request.FiltroColunasRepetidas = FiltroColunasRepetidas;
      
      request.FiltroParametros  = ParametroSql;
      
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
     * Fills Tabelas[i] from GrupoCampos[i] and ListaDados[i] for every returned group, so the
     * tables must be listed in the order the server returns the groups. A null table array counts
     * as success; more groups than tables, or any fill error, makes it return false with the
     * exception text in lcMensagemErro.
     */
    public boolean BuscaDadosFinaliza(Geral.TGrupoCampos [] GrupoCampos, ERPDataTable [] Tabelas, String [] ListaDados)
    {
      if(Tabelas == null)
        return true;
      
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
     * Records every message id in Msg in GER_MENSAGEM unless already present, using bound
     * parameters; an empty table writes nothing. BuscaCorreio calls it after filling its table.
     */
    private void GravaMensagemLocal(ERPDataTable Msg)
    {              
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
            // A row with an empty id counts as missing, so the id is inserted.
            existe = cursor.moveToFirst() && !Utils.StringEmpty(cursor.getString(0));
          }
          finally
          {
            cursor.close();
          }
          if (!existe)
            bd.execSQL("insert into GER_MENSAGEM (ID) values (?)", new Object[] { id });          
      }        
    }

    /**
     * Fetches the logged-in customer's chats into Leads and stores the server's pending alert
     * count. Returns false on an empty reply, a conversion error or a server error; otherwise the
     * fill result.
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
         ERPDataTable [] lista = new ERPDataTable[1];
         lista[0] = Leads;
         
         boolean lcRetorno =  BuscaDadosFinaliza(resultado.RetornoDados.GrupoCampos,lista,resultado.RetornoDados.ListaDados);
         
         // Reloading right before setting the field and saving means only the alert count changes
         // on top of whatever another instance last saved.
         CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
         Configuracoes.QtdAlertaPendente       = resultado.QtdAlertaPendente;         
         CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.GRAVAR);

         return lcRetorno;
       }        
    }   
    /**
     * Fetches leads with the given filters into Leads and stores the pending alert count and the
     * average rating from the reply, saved the same way as in BuscaLeadsCliente. AtualizaLeadsCapa
     * calls it to rebuild LEAD_CAPA.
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
         
         CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
         Configuracoes.QtdAlertaPendente       = resultado.QtdAlertaPendente;
         Configuracoes.MediaAvaliacao          = resultado.MediaAvaliacao;
         CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.GRAVAR);

         return lcRetorno;
       }        
    }  


    /**
     * Fetches one lead's details into tabelaDados. Returns false on an empty reply, a conversion
     * error or a server error (whose message is kept), otherwise the fill result.
     */
    public boolean BuscaDadosLead(ERPDataTable tabelaDados, double idLead) {
        boolean bRetorno = false;
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TRetornoDados retorno = new Geral.TRetornoDados();
        Geral.TBuscaDadosLead p = new Geral.TBuscaDadosLead();
        p.GravarLog = Configuracoes.LogAtivo;
        p.IdUsuario = Configuracoes.IdUsuario;
        p.SessionId = Configuracoes.SessionId;
        p.IdLead = idLead;

        String serverReturn = HttpExecute("comandos/BuscaDadosLead.ashx", p, true);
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

    /**
     * Fetches the mailbox into tabelaDados, asking the server in the same request to delete one
     * message by id or all of them when apagarTodas is set. On success every received message id
     * is recorded locally through GravaMensagemLocal, even when the fill reported false.
     */
    public boolean BuscaCorreio(ERPDataTable tabelaDados, long idMensagem, boolean apagarTodas) {

        boolean bRetorno = false;
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TBuscaCorreioResultado retorno = new Geral.TBuscaCorreioResultado();
        Geral.TBuscaCorreio p = new Geral.TBuscaCorreio();
        p.GravarLog = Configuracoes.LogAtivo;
        p.IdUsuario = (long)Configuracoes.IdUsuario;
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
                bRetorno = BuscaDadosFinaliza(dados.RetornoDados.GrupoCampos, new ERPDataTable[]{tabelaDados}, dados.RetornoDados.ListaDados);
                GravaMensagemLocal(tabelaDados);
            }
        }
        return bRetorno;
    }


    /**
     * Fetches stock or models for a store and brand into tabelaDados and, when the reply includes
     * interest records, replaces the local VEI_INTERESSE table with them. The request always
     * declares version "2".
     */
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
        p.Versao = "2";

        String serverReturn = HttpExecute("comandos/BuscaEstoqueModelo.ashx", p, true);
        if (Utils.StringEmpty(serverReturn)) return false;
        Geral.TBuscaEstoqueModeloResultado dados = ut.FromJson(serverReturn, retorno.getClass());

        lcMensagemErro = ut.getMensagemErro();
        if (Utils.StringEmpty(lcMensagemErro)) {
            if (dados.Erro) lcMensagemErro = dados.MensagemErro;
            else {
                bRetorno = BuscaDadosFinaliza(dados.GrupoCampos, new ERPDataTable[]{tabelaDados}, dados.ListaDados);

                // Only a non-empty interest block triggers the local replacement, so a reply
                // without it keeps the current local interests.
                if (dados.Interesse != null && dados.Interesse.GrupoCampos != null &&
                        dados.Interesse.GrupoCampos.length > 0)
                    AtualizaInteresse(dados.Interesse);
            }
        }
        return bRetorno;
    }

    /**
     * Fetches one stock vehicle by plate or id into tabelaDados for the logged-in customer,
     * refreshing local interests the same way as BuscaEstoqueModelo.
     */
    public boolean BuscaDadosEstoque(ERPDataTable tabelaDados, int nIdEmpresaGrupo, String sPlaca, long idEstoque) {
        boolean bRetorno = false;
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TBuscaDadosEstoqueResultado retorno = new Geral.TBuscaDadosEstoqueResultado();
        Geral.TBuscaDadosEstoque p = new Geral.TBuscaDadosEstoque();
        p.GravarLog = Configuracoes.LogAtivo;
        p.IdUsuario = (long)Configuracoes.IdUsuario;
        p.SessionId = Configuracoes.SessionId;
        p.IdEmpresaGrupo = nIdEmpresaGrupo;
        p.Placa = sPlaca;
        p.Id = idEstoque;
        p.IdCliente = (long)Configuracoes.IdClienteUsuario;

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
     * Changes VEI_INTERESSE locally only: "I" adds the stock id with ID 0, "E" removes that stock
     * id, "ET" empties the table; any other code changes nothing, and the empty transaction is
     * still committed.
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
     * Runs an interest operation on the server and, when the reply carries interest records,
     * replaces the local VEI_INTERESSE table with them. Returns true whenever the reply parses and
     * reports no error, whether or not records came back.
     */
    public boolean OperacaoInteresse(String operacao, long idCliente, long idInteresse) {
        boolean bRetorno = false;
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TOperacaoInteresseResultado retorno = new Geral.TOperacaoInteresseResultado();
        Geral.TOperacaoInteresse p = new Geral.TOperacaoInteresse();
        p.GravarLog = Configuracoes.LogAtivo;
        p.IdUsuario = (long)Configuracoes.IdUsuario;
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
                bRetorno = true;
                if (dados.Interesse != null && dados.Interesse.GrupoCampos != null &&
                        dados.Interesse.GrupoCampos.length > 0)
                    AtualizaInteresse(dados.Interesse);
            }
        }
        return bRetorno;
    }

    /**
     * Replaces the whole local VEI_INTERESSE table with the first group of the given data; any
     * further groups are not read.
     */
    private void AtualizaInteresse(Geral.TDataTable registros) {
        SQLiteDatabase database = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
        DBLocalOperacoes DBLop = new DBLocalOperacoes(database);

        ERPDataTable tabInteresse = new ERPDataTable(ctx, Modulo);
        ut.AlimentaDataTable(tabInteresse, registros.GrupoCampos[0], registros.ListaDados[0]);

        database.beginTransactionNonExclusive();
        database.execSQL("delete from VEI_INTERESSE");
        for (ERPDataTable.ERPDataRow row : tabInteresse.Rows) {
            DBLop.Insert(row, tabInteresse.Columns, "VEI_INTERESSE");
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Fetches check-ins filtered by customer, record, status and types into tabelaDados, with the
     * same false conditions as BuscaDadosLead.
     */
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

    /**
     * Looks up a customer by CPF or CNPJ into tabelaDados without a session: no login check, no
     * session id in the request and no session retry in HttpExecute.
     */
    public boolean BuscaCadastroCliente(ERPDataTable tabelaDados, String cpfcnpj, int idEmpresaDms, String[] origem) {
        boolean bRetorno = false;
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

    /**
     * Fetches a kit's data into two tables: the first returned group goes to tabelaDados and the
     * second to tabelaKit.
     */
    public boolean BuscaDadosKit(ERPDataTable tabelaDados, ERPDataTable tabelaKit, int nEmpresa, int nRevenda, long nContato, int nNroSolicitacao, int nCodigo, String sTipo, int idEmpresaDms) {
        boolean bRetorno = false;
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TRetornoDados retorno = new Geral.TRetornoDados();
        Geral.TBuscaDadosKit p = new Geral.TBuscaDadosKit();
        p.IdUsuario = (long)Configuracoes.IdUsuario;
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

    /**
     * Searches parts or services of a DMS request by description and type into tabelaDados, with
     * the same false conditions as BuscaDadosLead.
     */
    public boolean BuscaPecaServico(ERPDataTable tabelaDados, String sTipo, String descricao, int nEmpresa, int nRevenda, long nContato, int nNroSolicitacao, String sPecas, String sServico, int nSeqItem) {
        boolean bRetorno = false;
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TRetornoDados retorno = new Geral.TRetornoDados();
        Geral.TBuscaPecaServico p = new Geral.TBuscaPecaServico();
        p.IdUsuario = (long)Configuracoes.IdUsuario;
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

    /**
     * Fetches DMS service types for a company and branch into tabelaDados without a session, like
     * BuscaCadastroCliente.
     */
    public boolean BuscaTipoServico(ERPDataTable tabelaDados, int idEmpresaDms, int nRevenda) {
        boolean bRetorno = false;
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
     * Translates "empresa.revenda" pairs into local store ids joined by commas, in input order.
     * With "1.2,3.4" and GER_EMPRESA rows (1,2,ID 10) and (3,4,ID 20) the result is "10,20"; pairs
     * without a local match are dropped, and an entry without a dot throws
     * ArrayIndexOutOfBoundsException at company[1].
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
            String[] company = id.split("\\.");
            for (ERPDataTable.ERPDataRow erpDataRow : tbEmpresa.Rows) {
                // Compared as text, so "01" does not match a stored 1.
                if (company[0].equals(erpDataRow.AsString("EMPRESA_DMS")) && company[1].equals(erpDataRow.AsString("REVENDA_DMS"))) {
                    erpCollection.add(erpDataRow.AsString("ID_ARQUIVO"));
                }
            }
        }
        return TextUtils.join(",", erpCollection);
    }

    /**
     * Fetches DMS stock for the given stores, new/used flag and departments into tabelaDados, with
     * the same false conditions as BuscaDadosLead.
     */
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

    /**
     * Fetches service orders for stores, departments, a date range and order types into
     * tabelaDados, with the same false conditions as BuscaDadosLead.
     */
    public boolean BuscaListaOrdemServico(ERPDataTable tabelaDados, String sListaEmpresas, String sListaDepartamentos,
                                          String sDataInicio, String sDataFim, String sListaTipoOs) {
        boolean bRetorno = false;
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TRetornoDados retorno = new Geral.TRetornoDados();
        Geral.TBuscaListaOrdemServico p = new Geral.TBuscaListaOrdemServico();
        p.GravarLog = Configuracoes.LogAtivo;
        p.IdUsuario = (long)Configuracoes.IdUsuario;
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

    /**
     * Fetches a vehicle's cost breakdown into tabelaDados without a session, like
     * BuscaCadastroCliente.
     */
    public boolean BuscaCusteioVeiculo(ERPDataTable tabelaDados, int empresa, String veiculo) {
        boolean bRetorno = false;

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

    /**
     * Runs the given SQL texts on the server through the retornadados endpoint and fills aTabela
     * in the same order, one table per query. aCampos travels as the repeated-column filter and
     * aParametros as SQL parameters. The login check and session retry apply only when requests go
     * to the main location.
     */
    public boolean BuscaDados(String[] aSQL, ERPDataTable[] aTabela, String[] aCampos, Geral.TParametroSQL[] aParametros)
    {
        if (localServicos == Geral.TTipoLocalServicos.LOCAL_PRINCIPAL)
            ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        boolean result;
        Geral.TRetornoDados lcRetornoDados = new Geral.TRetornoDados();

        result = false;
        Geral.TBuscaDados valores = BuscaDadosPrepara(aSQL, aTabela, aCampos, aParametros);
        // With a null aSQL the request object is null and is sent as such; the reply handling
        // stays the same.
        String lcJSONRetornoDados = HttpExecute("comandos/retornadados.ashx", valores, localServicos == Geral.TTipoLocalServicos.LOCAL_PRINCIPAL);
        if (Utils.StringEmpty(lcJSONRetornoDados))
            return false;
        lcRetornoDados = ut.FromJson(lcJSONRetornoDados, lcRetornoDados.getClass());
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
     * Fetches a service order sheet into the given tables without a login check or session id,
     * using session retry only at the main location.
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
        lcMobBuscaEspelhoOS.IdUsuario = Configuracoes.IdUsuario;
        lcMobBuscaEspelhoOS.MostrarGarantia = pMostrarGarantia;
        lcMobBuscaEspelhoOS.TipoSituacaoOs = pTipoSituacaoOs;
        String lcJSONRetornoDados = HttpExecute("comandos/BuscaEspelhoOS.ashx", lcMobBuscaEspelhoOS, localServicos == Geral.TTipoLocalServicos.LOCAL_PRINCIPAL);
        if (Utils.StringEmpty(lcJSONRetornoDados))
            return false;
        lcRetornoDados = ut.FromJson(lcJSONRetornoDados, lcRetornoDados.getClass());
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
     * Returns whether the name was already in GER_HISTORICO and records it when it was not, so the
     * first call for a name returns false and every later call returns true.
     */
    public boolean ContemHistorico(String Nome) {
        SQLiteDatabase db = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
        DBLocalOperacoes lcOp = new DBLocalOperacoes(db);
        // aspas simples duplicadas para uso seguro dentro do literal SQL
        String lcNome = Nome == null ? null : Nome.replace("'", "''");
        String r = lcOp.ExecutaSQLString("select NOME from GER_HISTORICO where NOME = '" + lcNome + "'");
        boolean result = !Utils.StringEmpty(r);
        if (!result)
            db.execSQL("insert into GER_HISTORICO (NOME) values ('" + lcNome + "')");
        return result;
    }

    /**
     * Asks the server to compute the periodic services due for a vehicle at the given mileage and
     * fills lcPeriodicos from the reply's DataTable. With ApenasConsulta the request asks only for
     * a query; false on an empty reply, a conversion error, a server error or a fill failure.
     */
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
        lcCalculaPeriodicosDMSResultado = ut.FromJson(lcJSONRetornoDados, lcCalculaPeriodicosDMSResultado.getClass());

        lcMensagemErro = ut.getMensagemErro();

        if (Utils.StringEmpty(lcMensagemErro)) {
            if (!lcCalculaPeriodicosDMSResultado.Erro)
            {
                ERPDataTable[] tabelas = new ERPDataTable[1];
                tabelas[0] = lcPeriodicos;
                result = BuscaDadosFinaliza(lcCalculaPeriodicosDMSResultado.DataTable.GrupoCampos, tabelas, lcCalculaPeriodicosDMSResultado.DataTable.ListaDados);
            }
            else
                lcMensagemErro = lcCalculaPeriodicosDMSResultado.MensagemErro;
        }

        return result;
    }

    /**
     * Updates a delivery appointment's statuses and notes and, when aAtualizaDMS is set, also the
     * DMS copy through AtualizacaoRemota. Returns the reply object with the same handling as
     * BuscaPdfCheckin, or an error result built locally when the user has no DMS code.
     */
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
        // Always created, but its fields are filled only below when the DMS is to be updated, so
        // the server receives an empty block otherwise.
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
            // A DMS update needs the user's DMS code as the acting user, so without a positive
            // code the method returns an error without sending anything.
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
        if (Utils.StringEmpty(lcJSONRetornoDados))
        {
            lcAtualizaAgendaEntregaResultado.Erro = true;
            lcAtualizaAgendaEntregaResultado.MensagemErro = getMensagemErro();
            return lcAtualizaAgendaEntregaResultado;
        }

        lcAtualizaAgendaEntregaResultado = ut.FromJson(lcJSONRetornoDados, lcAtualizaAgendaEntregaResultado.getClass());

        lcMensagemErro = ut.getMensagemErro();

        if (!Utils.StringEmpty(lcMensagemErro))
        {
            lcAtualizaAgendaEntregaResultado.Erro = true;
            lcAtualizaAgendaEntregaResultado.MensagemErro = lcMensagemErro;
        }

        return lcAtualizaAgendaEntregaResultado;
    }

    /**
     * Fetches a vehicle record by company, vehicle and search field, with the same reply handling
     * as BuscaPdfCheckin.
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

        lcBuscaCadastroVeiculoResultado = ut.FromJson(lcJSONRetornoDados, lcBuscaCadastroVeiculoResultado.getClass());

        lcMensagemErro = ut.getMensagemErro();

        if (!Utils.StringEmpty(lcMensagemErro))
        {
            lcBuscaCadastroVeiculoResultado.Erro = true;
            lcBuscaCadastroVeiculoResultado.MensagemErro = lcMensagemErro;
        }

        return lcBuscaCadastroVeiculoResultado;
    }

    /**
     * Fetches appointments for stores, departments and a date range, optionally limited to online
     * advisors, with the same reply handling as BuscaPdfCheckin.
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

        lcBuscaListaAgendamentosResultado = ut.FromJson(lcJSONRetornoDados, lcBuscaListaAgendamentosResultado.getClass());

        lcMensagemErro = ut.getMensagemErro();

        if (!Utils.StringEmpty(lcMensagemErro))
        {
            lcBuscaListaAgendamentosResultado.Erro = true;
            lcBuscaListaAgendamentosResultado.MensagemErro = lcMensagemErro;
        }

        return lcBuscaListaAgendamentosResultado;
    }

    /**
     * Fetches delivery appointments with many filters, adding the user's group id from the
     * settings, with the same reply handling as BuscaPdfCheckin.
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
        lcBuscaAgendaEntrega.IdGrupo = Configuracoes.IdGrupo;
        lcBuscaAgendaEntrega.StatusFaturados = pStatusFaturados;

        String lcJSONRetornoDados = HttpExecute("Comandos/BuscaAgendaEntrega.ashx", lcBuscaAgendaEntrega, true);
        if (Utils.StringEmpty(lcJSONRetornoDados))
        {
            lcBuscaAgendaEntregaResultado.Erro = true;
            lcBuscaAgendaEntregaResultado.MensagemErro = getMensagemErro();
            return lcBuscaAgendaEntregaResultado;
        }

        lcBuscaAgendaEntregaResultado = ut.FromJson(lcJSONRetornoDados, lcBuscaAgendaEntregaResultado.getClass());

        lcMensagemErro = ut.getMensagemErro();

        if (!Utils.StringEmpty(lcMensagemErro))
        {
            lcBuscaAgendaEntregaResultado.Erro = true;
            lcBuscaAgendaEntregaResultado.MensagemErro = lcMensagemErro;
        }

        return lcBuscaAgendaEntregaResultado;
    }

    /**
     * Sends field updates for a service record, optionally asking for the customer record back,
     * with the same reply handling as BuscaPdfCheckin.
     */
    public Geral.TAtualizaAtendimentoResultado AtualizaAtendimento(long pIdAtendimento, int pEmpresa, int pRevenda, long pContato, long pNroOS,
                                                       Geral.TParametro [] pAtualizacao, boolean pBuscaCadastroCliente)
    {
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TAtualizaAtendimento lcAtualizaAtendimento = new Geral.TAtualizaAtendimento();
        Geral.TAtualizaAtendimentoResultado lcAtualizaAtendimentoResultado = new Geral.TAtualizaAtendimentoResultado();

        lcAtualizaAtendimento.GravarLog = Configuracoes.LogAtivo;
        lcAtualizaAtendimento.IdUsuario = (long)Configuracoes.IdUsuario;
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

        lcAtualizaAtendimentoResultado = ut.FromJson(lcJSONRetornoDados, lcAtualizaAtendimentoResultado.getClass());

        lcMensagemErro = ut.getMensagemErro();

        if (!Utils.StringEmpty(lcMensagemErro))
        {
            lcAtualizaAtendimentoResultado.Erro = true;
            lcAtualizaAtendimentoResultado.MensagemErro = lcMensagemErro;
        }

        return lcAtualizaAtendimentoResultado;
    }

    /**
     * Links a person's account to a company account, or unlinks it when Desconecta is set, without
     * a session; true only when the reply parses and reports no error.
     */
    public boolean ConectarContaPJ(double IdCliente, double IdClientePJ, boolean Desconecta) {
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Geral.TMobConectaPJ lcCnc = new Geral.TMobConectaPJ();
        Geral.TResposta lcResposta = new Geral.TResposta();
        boolean result = false;
        lcCnc.IdCliente = IdCliente;
        lcCnc.IdClientePJ = IdClientePJ;
        lcCnc.Excluir = Desconecta;
        lcCnc.IdUsuario = Configuracoes.IdUsuario;
        String lcJSONRetornoDados = HttpExecute("Comandos/ConectarClientePJ.ashx", lcCnc, false);
        if (Utils.StringEmpty(lcJSONRetornoDados)) {
            return false;
        }
        lcResposta = ut.FromJson(lcJSONRetornoDados, lcResposta.getClass());
        lcMensagemErro = ut.getMensagemErro();
        if (Utils.StringEmpty(lcMensagemErro)) {
            if (lcResposta.Erro) {
                lcMensagemErro = lcResposta.MensagemErro;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Sends a chat or lead message and, in the same request, the optional queries in cmdsql, whose
     * results fill tabelas in order. Afterwards it always deletes the chat's pending local rows
     * (CHAT_ITEM in Concessionaria, LEAD_ITEM otherwise), whether or not the send worked. Returns
     * the fill result, false on any failure.
     */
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
        // Messages sent from the dealership module are marked as coming from the mobile side.
        if (Modulo == Geral.TModuloApp.Concessionaria)
            lcChatMensagem.OrigemMobile = true;
        lcChatMensagem.ComandoTermino = cmdtermino;
        lcChatMensagem.BuscaDados = this.BuscaDadosPrepara(cmdsql, tabelas, null, null);
        lcChatMensagem.Tipo = lcMensagemTipo;
        lcChatMensagem.IdArquivo = aIdArquivo;

        String r = HttpExecute("Comandos/ChatMensagem.ashx", lcChatMensagem, true);
        // A null reply skips parsing, leaving result false and the message HttpExecute stored.
        if (r != null) {
            lcWRetorno = ut.FromJson(r, lcWRetorno.getClass());
            lcMensagemErro = ut.getMensagemErro();
            if (Utils.StringEmpty(lcMensagemErro)) {
                if (!lcWRetorno.Erro) {
                    result = this.BuscaDadosFinaliza(lcWRetorno.RetornoDados.GrupoCampos, tabelas, lcWRetorno.RetornoDados.ListaDados);
                } else {
                    lcMensagemErro = lcWRetorno.MensagemErro;
                }
            }
        }

        SQLiteDatabase db = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
        DBLocalOperacoes l = new DBLocalOperacoes(db);
        // Removes the rows written by GravaChatMensagemLocal or GravaLeadMensagemLocal for this
        // chat, since the server's copy replaces them.
        l.ExecutaComando("delete from " + (Modulo == Geral.TModuloApp.Concessionaria ? "CHAT_ITEM" : "LEAD_ITEM") + " where ID_CHAT = " + idchat + " and PENDENTE = 1" );

        return result;
    }

    /**
     * Checks with the server that the current session is accepted; AlteraSenha calls it after a
     * password change. True only when the reply parses and reports no error.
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
        if (Utils.StringEmpty(r))
            return false;

        lcWRetorno = ut.FromJson(r, lcWRetorno.getClass());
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

    /**
     * Returns the id of the local chat in progress for a department, or 0 when no department is
     * found. A positive pIdDepartamento is used as is; otherwise the department is looked up in
     * GER_DEPARTAMENTO by its type.
     */
    public double BuscaChatAndamento(int pTipoDepartamento, int pIdDepartamento) {

        SQLiteDatabase dbLite = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
        DBLocalOperacoes oper = new DBLocalOperacoes(dbLite);
        double IdChat = 0;

        String lcIdDepartamento = pIdDepartamento > 0 ? String.valueOf(pIdDepartamento) : oper.ExecutaSQLString("select ID_DEPARTAMENTO from GER_DEPARTAMENTO where TIPO = " + pTipoDepartamento);


        if (!Utils.StringEmpty(lcIdDepartamento)) {
            String sql = "select ID from CHAT_CAPA  " +
                    "where ID_DEPARTAMENTO = " + lcIdDepartamento + " " +
                    "and ANDAMENTO = 1 ";
            IdChat = oper.ExecutaSQLDouble(sql);
        }

        return IdChat;
    }

    /**
     * Cancels a DMS appointment. Success needs both a reply with no error and OperacaoOkString
     * equal to "S"; an empty OperacaoOkString, an empty reply or a conversion error gives false.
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

        if (!Utils.StringEmpty(retCon)) {

            resposta = ut.FromJson(retCon, resposta.getClass());
            lcMensagemErro = ut.getMensagemErro();
            if (Utils.StringEmpty(lcMensagemErro)) {

                if (!resposta.Erro) {
                    // The server text is kept even on a reported success, so the caller can show
                    // it either way.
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
     * Keeps one saved setting per screen under the key screen name plus "defaultConfig": the old
     * row is deleted and the new one inserted, both with bound values. CarregaDefault reads the
     * same key.
     */
    public void GravaDefault(String pConfiguracao, String pNomeTela) {

        SQLiteDatabase dbLite = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
        dbLite.execSQL("delete from GER_DEFAULT where NOME_TELA = ?", new Object[]{pNomeTela + "defaultConfig"});

        ContentValues cv = new ContentValues();
        cv.put("CONFIGURACAO", pConfiguracao);
        cv.put("NOME_TELA", pNomeTela + "defaultConfig");
        dbLite.insert("GER_DEFAULT", null, cv);

    }

    /**
     * Returns the setting saved by GravaDefault for the screen, or what ExecutaSQLString gives
     * when no row exists.
     */
    public String CarregaDefault(String pNomeTela) {

        SQLiteDatabase dbLite = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
        DBLocalOperacoes oper = new DBLocalOperacoes(dbLite);

        // Quotes are doubled so the screen name stays inside the SQL literal
        return oper.ExecutaSQLString("select CONFIGURACAO from GER_DEFAULT where NOME_TELA = '" + (pNomeTela + "defaultConfig").replace("'", "''") + "'");
    }

    /**
     * Opens a new chat for a department, store and customer, returning the reply with the same
     * handling as BuscaPdfCheckin. In the Geral module a successful chat with a positive id also
     * refreshes the local lead list through AtualizaLeadsCapa.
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

            resposta = ut.FromJson(retS, resposta.getClass());
            lcMensagemErro = ut.getMensagemErro();
            if (!Utils.StringEmpty(lcMensagemErro)) {
                resposta.Erro = true;
                resposta.MensagemErro = lcMensagemErro;
            }
            if (!resposta.Erro && resposta.IdChat > 0 && Modulo == Geral.TModuloApp.Geral) {
                AtualizaLeadsCapa();
            }
        } else {

            resposta.Erro = true;
            resposta.MensagemErro = getMensagemErro();

        }
        return resposta;
    }

    /**
     * Fetches chassis or plate data, optionally with periodic services, returning the reply with
     * the same handling as BuscaPdfCheckin. At the DMS location the endpoint is
     * BuscaDadosChassi.ashx; at the main location it is BuscaDadosChassiDMS.ashx, with session
     * retry only there.
     */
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
     * Tells whether a department is open now from its local hours. The schedule column is chosen
     * by weekday, where 1 means Sunday and 7 Saturday, and the current time must fall in one of
     * two half-open ranges [start, end). With 08:00-12:00 and 13:00-18:00, 12:30 gives false and
     * 13:00 gives true.
     */
    public boolean DepartamentoEmExpediente(int pIdDepartamento) {

        SQLiteDatabase dbLite = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
        DBLocalOperacoes oper = new DBLocalOperacoes(dbLite);
        Date dtInicio;
        Date dtTermino;
        Date dtInicio2;
        Date dtTermino2;
        ERPDataTable tbHorario;

        int diaSemana = ut.DayOfWeek(ut.DataAtual());
        String HorarioSemana = (diaSemana == 1) ? "ID_HORARIO_DOMINGO" : ((diaSemana == 7) ? "ID_HORARIO_SABADO" : "ID_HORARIO_SEMANA");
        String sql;

        sql = "select * from GER_HORARIO  " +
                "where ID = (select coalesce(" + HorarioSemana + ",0)                " +
                "from GER_DEPARTAMENTO               " +
                "where ID_DEPARTAMENTO = " + pIdDepartamento + ")";

        tbHorario = oper.BuscaDados(ctx, sql);

        // A department without a matching hours row counts as closed.
        if (tbHorario.Count() == 0)
            return false;

        // Only the time of day matters, so everything is compared on the 30/12/1899 base date
        dtInicio = ut.StringToDate("30/12/1899", "dd/MM/yyyy");
        dtTermino = ut.StringToDate("30/12/1899", "dd/MM/yyyy");
        dtInicio2 = ut.StringToDate("30/12/1899", "dd/MM/yyyy");
        dtTermino2 = ut.StringToDate("30/12/1899", "dd/MM/yyyy");


        // A missing time keeps midnight of the base date, so a range with both ends missing has
        // start equal to end and matches no time; a range whose end is earlier than its start
        // matches none either.
        if (tbHorario.Rows.get(0).GetValue("HORA1_INI") != null)
            dtInicio = tbHorario.Rows.get(0).AsDateTime("HORA1_INI");

        if (tbHorario.Rows.get(0).GetValue("HORA1_FIM") != null)
            dtTermino = tbHorario.Rows.get(0).AsDateTime("HORA1_FIM");

        if (tbHorario.Rows.get(0).GetValue("HORA2_INI") != null)
            dtInicio2 = tbHorario.Rows.get(0).AsDateTime("HORA2_INI");

        if (tbHorario.Rows.get(0).GetValue("HORA2_FIM") != null)
            dtTermino2 = tbHorario.Rows.get(0).AsDateTime("HORA2_FIM");

        // Only the time of day of now is kept and placed on the base date, so it compares directly
        // with the stored times.
        String strAgora = ut.dateToString(ut.DataHoraAtual(), "HH:mm:ss");
        Date dtAgora = ut.StringToDate("30/12/1899" + " " + strAgora, "dd/MM/yyyy HH:mm:ss");
        if ((ut.CompareDateTime(dtInicio, dtAgora) <= 0) && (ut.CompareDateTime(dtAgora, dtTermino) < 0)) {
            return true;
        }
        return (ut.CompareDateTime(dtInicio2, dtAgora) <= 0) && (ut.CompareDateTime(dtAgora, dtTermino2) < 0);
    }

    /**
     * Builds the text listing a department's hours for weekdays, Saturdays and Sundays. All three
     * schedule rows must exist, otherwise it returns "". A weekday range of 00:00 to 00:00 reads
     * as "24h", while the same range on Saturday or Sunday leaves that day out; a second range is
     * appended after " / " unless both its ends are 00:00.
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

        if ((tbHorarioSemana.Rows.get(0).GetValue("HORA1_INI") != null) && (tbHorarioSemana.Rows.get(0).GetValue("HORA1_FIM") != null)) {
            dtInicio = tbHorarioSemana.Rows.get(0).AsDateTime("HORA1_INI");
            dtTermino = tbHorarioSemana.Rows.get(0).AsDateTime("HORA1_FIM");
            pHoraInicio = ut.dateToString(dtInicio, "HH:mm");
            pHoraTermino = ut.dateToString(dtTermino, "HH:mm");

            if (pHoraInicio.equals("00:00") && pHoraTermino.equals("00:00")) {
                textoSemana = "\n- De Segunda à Sexta: 24h";
            } else {
                // For 08:00-12:00 plus 13:00-18:00 this line and the one after give "\n- De
                // Segunda à Sexta: 08:00 às 12:00 / 13:00 às 18:00".
                textoSemana = "\n- De Segunda à Sexta: " + pHoraInicio + " às " + pHoraTermino;
            }
            if ((tbHorarioSemana.Rows.get(0).GetValue("HORA2_INI") != null) && (tbHorarioSemana.Rows.get(0).GetValue("HORA2_FIM") != null)) {
                dtInicio2 = tbHorarioSemana.Rows.get(0).AsDateTime("HORA2_INI");
                dtTermino2 = tbHorarioSemana.Rows.get(0).AsDateTime("HORA2_FIM");
                pHoraInicio2 = ut.dateToString(dtInicio2, "HH:mm");
                pHoraTermino2 = ut.dateToString(dtTermino2, "HH:mm");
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
                // A weekend day whose first range is 00:00 to 00:00 gets no text, yet a second
                // range would still be appended after " / ".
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

        return "Horário de Atendimento do Departamento:\n" + textoSemana + textoSabado + textoDomingo;
    }

    /**
     * Sends customer field updates to the DMS, optionally validating required fields, and on
     * success fills Dados with the customer record from the reply. False on an empty reply, a
     * conversion error, a server error or a fill failure.
     */
    public boolean SincronizaClienteDMS(ERPDataTable Dados, int pEmpresaGrupo, long IdClienteMobile, Geral.TParametro[] p_Atualizacao, boolean ValidarCamposObrigatorios) {
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        Geral.TSincronizaClienteDMS iParam = new Geral.TSincronizaClienteDMS();
        Geral.TSincronizaClienteDMSResultado resposta = new Geral.TSincronizaClienteDMSResultado();
        iParam.GravarLog = Configuracoes.LogAtivo;
        iParam.IdUsuario = (long)Configuracoes.IdUsuario;
        iParam.SessionId = Configuracoes.SessionId;
        iParam.Atualizacao = p_Atualizacao;
        iParam.Cliente = IdClienteMobile;
        iParam.IdEmpresaGrupo = pEmpresaGrupo;
        iParam.ValidarCamposObrigatorios = ValidarCamposObrigatorios;

        String retJson = HttpExecute("comandos/SincronizaClienteDMS.ashx", iParam, true);
        boolean retorno = !Utils.StringEmpty(retJson);
        if (retorno) {
            resposta = ut.FromJson(retJson, resposta.getClass());
            lcMensagemErro = ut.getMensagemErro();
            if (Utils.StringEmpty(lcMensagemErro)) {
                if (!resposta.Erro) {
                    ERPDataTable[] tables = new ERPDataTable[1];
                    tables[0] = Dados;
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

    /**
     * Fetches a customer's last service, or only a count, without a session, with the same reply
     * handling as BuscaPdfCheckin; the store lists for history and vehicles are sent only in the
     * Concessionaria module.
     */
    public Geral.TMobBuscaUltimoServicoResultado BuscaUltimoServico(double pIdCliente, boolean pApenasQuantidade, boolean pMostraHistoricoGarantia) {

        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        Geral.TMobBuscaUltimoServico iParam = new Geral.TMobBuscaUltimoServico();
        Geral.TMobBuscaUltimoServicoResultado resposta = new Geral.TMobBuscaUltimoServicoResultado();
        iParam.IdCliente = pIdCliente;
        iParam.MostraHistoricoGarantia = pMostraHistoricoGarantia;
        iParam.ApenasQuantidade = pApenasQuantidade;
        iParam.IdUsuario = Configuracoes.IdUsuario;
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

    /**
     * Fetches the vehicles of several customers, optionally ignoring partners, without a session,
     * with the same reply handling as BuscaPdfCheckin.
     */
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

    /**
     * Fetches free delivery hours for a company, branch, user and day sent as "dd/MM/yyyy" text,
     * without a session.
     */
    public Geral.TMobBuscaHorarioEntregaResultado BuscaHorarioEntrega(int Empresa, int RevendaEntrega, int Usuario, Date Data) {

        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        Geral.TMobBuscaHorarioEntrega iParam = new Geral.TMobBuscaHorarioEntrega();
        Geral.TMobBuscaHorarioEntregaResultado resposta = new Geral.TMobBuscaHorarioEntregaResultado();
        iParam.Empresa = Empresa;
        iParam.Revenda = RevendaEntrega;
        iParam.Usuario = Usuario;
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

    /**
     * Fetches check-in data and, when the server reports no error, the appointment belongs to a
     * company above 0 and the status is "E", stores the appointment's requests locally through
     * GravaDadosAtendimento. Otherwise the reply handling matches BuscaPdfCheckin.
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

        // The header copies empresa, revenda and contato from the appointment so the local rewrite
        // targets exactly that service request.
        if ((lcRetorno.DadosAgenda.Dados.Empresa > 0) && lcRetorno.Status.equals("E")) {
            TDadosAtendimento da = new Geral.TDadosAtendimento();
            da.Empresa = lcRetorno.DadosAgenda.Dados.Empresa;
            da.Revenda = lcRetorno.DadosAgenda.Dados.Revenda;
            da.Contato = lcRetorno.DadosAgenda.Dados.Contato;
            da.Origem = "O";
            da.OficinaDMS.Solicitacoes = lcRetorno.DadosAgenda.Solicitacoes;
            GravaDadosAtendimento(da);
        }
        return lcRetorno;
    }

    /**
     * Rewrites the local copy of one service's requests: only headers with origin "O" are written;
     * existing items and headers with the same empresa, revenda and contato are deleted, then each
     * request is inserted and its items linked by the ID read back. A null request list leaves the
     * key with no local rows.
     */
    public void GravaDadosAtendimento(TDadosAtendimento pCab) {
        if (!ut.IsEqual(pCab.Origem, "O"))
            return;

        SQLiteDatabase db = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
        DBLocalOperacoes oper = new DBLocalOperacoes(db);
        int lcId;

        if(oper.ExecutaSQLInteger("select ID from OFI_SOLICITACAO " +
                " where EMPRESA = " + pCab.Empresa +
                " and REVENDA = " + pCab.Revenda +
                " and CONTATO = " + pCab.Contato) > 0) {
            // Items are deleted before their headers because they are found through the headers'
            // IDs.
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

                // The new header's ID is read back by key plus request number so the items below
                // point to it.
                lcId = oper.ExecutaSQLInteger("select ID from OFI_SOLICITACAO " +
                                " where EMPRESA = " + pCab.Empresa +
                                " and REVENDA = " + pCab.Revenda +
                                " and CONTATO = " + pCab.Contato +
                                " and NRO_SOLICITACAO = " + s.NroSolicitacao);

                if((s.Itens != null) && (s.Itens.length > 0))
                    for(TSolicitacaoItem i:s.Itens) {
                        values = new ContentValues();
                        values.put("ID_SOLICITACAO", lcId);
                        values.put("TIPO", i.Tipo);
                        values.put("CODIGO", i.Codigo);
                        values.put("CODIGO_PUBLICO", i.CodigoPublico);
                        values.put("DESCRICAO", i.Descricao);
                        // KIT is written only when positive, leaving the column's default
                        // otherwise.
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
     * Approves or rejects a request with a subject and message; true only when the reply parses
     * and reports no error.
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
     * Creates an approval request for the logged-in customer with a type, description and two free
     * fields; true only when the reply parses and reports no error.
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
        pParam.Tipo = pTipoAprovacao;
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
     * Asks the server to send a push notification to a customer; true only when the reply parses
     * and reports no error.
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
     * Runs an owner operation on a vehicle record without a session; pNCI is sent as the operation
     * code.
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

    /**
     * Registers a vehicle in the DMS for a customer, using the default DMS company and branch from
     * the settings and the plate without its mask. The request always goes to the DMS location,
     * which is switched for the call and set back to the main location afterwards if it was not
     * already DMS.
     */
    public boolean IncluiChassiDMS(double pCliente, String pPlaca, String pModelo, int pKmAtual, Date pDatavenda) {
        TMobIncluiChassi pParam = new Geral.TMobIncluiChassi();
        TResposta lcRetorno = new Geral.TResposta();


        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        // The model year is always sent as 1.
        pParam.AnoModelo = 1;
        pParam.Cliente = pCliente;
        pParam.DataPrimeiraVenda = pDatavenda;
        pParam.KmAtual = pKmAtual;
        pParam.Empresa = Configuracoes.EmpresaPadraoDMS;
        pParam.Revenda  =  Configuracoes.RevendaPadraoDMS;
        pParam.Modelo = pModelo;
        pParam.Placa = ut.RemoveMascara(pPlaca);
        pParam.IdUsuario = Configuracoes.IdUsuario;

        // The request goes to the DMS services; the main location is restored afterwards
        boolean lcEnviouDMS = (localServicos != Geral.TTipoLocalServicos.LOCAL_DMS);
        localServicos = Geral.TTipoLocalServicos.LOCAL_DMS;

        String resposta = HttpExecute("Comandos/IncluiChassi.ashx", pParam, false);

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
     * Fetches a service record's data, with optional extra data, customer record, history and
     * action operation, then stores its requests locally through GravaDadosAtendimento, which
     * writes only when their origin is "O". Reply handling otherwise matches BuscaPdfCheckin.
     */
    public TBuscaDadosAtendimentoResultado BuscaDadosAtendimento(long pIdAtendimento,int pEmpresa, int pRevenda, long pContato,  int pIdEmpresa,long pIdClienteDMS,boolean pBuscaDadosAdicionais,boolean pBuscaCadastroCliente,  boolean pBuscaHistoricoAtendimento,TOperacaoProvidencia pOperacaoProvidencia   )  {
        TBuscaDadosAtendimento pParam = new Geral.TBuscaDadosAtendimento();
        TBuscaDadosAtendimentoResultado lcRetorno = new Geral.TBuscaDadosAtendimentoResultado();


        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        pParam.GravarLog = Configuracoes.LogAtivo;
        pParam.IdUsuario = (long)Configuracoes.IdUsuario;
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
     * Creates or updates a DMS vehicle record without a session, using the user's DMS code as the
     * acting user and the plate without its mask; true only when the reply parses and reports no
     * error.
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
     * Sends a registration agent's operation and comment on a DMS vehicle without a session, with
     * the user's DMS code as the acting user.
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
     * Changes a user's password and optionally login. The current value is the stored Senha; a new
     * login gets the domain appended outside the Geral module. On success the stored password is
     * updated when a new one was given, the login when a new one was given (without domain), the
     * settings are saved and the session is checked again.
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
        // The new value is processed even when empty, while the stored password below changes only
        // for a non-empty one.
        pParam.NovaSenha = ut.CriptografaSenha(pNovaSenha);
        pParam.SenhaAtual = Configuracoes.Senha;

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
                CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
                if(!Utils.StringEmpty(pNovaSenha))
                    Configuracoes.Senha = ut.CriptografaSenha(pNovaSenha);
                if(!Utils.StringEmpty(pNovoLogin))
                    Configuracoes.Login = pNovoLogin;
                CarregaGravaConfiguracoes(TTipoConfiguracao.GRAVAR);
                ValidaSessao();
                return true;
            }
            lcMensagemErro = lcRetorno.MensagemErro;
        }

        return false;
    }

    /**
     * Tells the server a notification was received or read; the reply is not examined, so failures
     * pass silently.
     */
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

        HttpExecute("Comandos/ConfirmaLeituraNotificacao.ashx", pParam, false);
    }

    /**
     * Closes the server session, optionally keeping the push token. Without a stored session it
     * returns true at once; otherwise all saved screen defaults are cleared before the request,
     * whatever its outcome. The local SessionId is not cleared here.
     */
    public boolean FecharSessao(boolean pManterToken) {
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        if(Utils.StringEmpty(Configuracoes.SessionId))
            return true;

        LimpaDefault();

        TResposta lcRetorno = new Geral.TResposta();
        TFechaSessao pParam = new Geral.TFechaSessao();
        pParam.IdUsuario = Configuracoes.IdUsuario;
        pParam.SessionId = Configuracoes.SessionId;
        pParam.GravarLog = Configuracoes.LogAtivo;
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

    /**
     * Creates a service record with its origin, traffic source, store, customer and users,
     * returning the reply with the same handling as BuscaPdfCheckin.
     */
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

        sret = HttpExecute("Comandos/IncluiAtendimento.ashx", req, true);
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

    /**
     * Creates a DMS service record without a session; it posts to the same endpoint name as
     * IncluiAtendimento, and the current localServicos decides which server receives it.
     */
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

    /**
     * Creates a DMS appointment from the given data plus one request per AGENDA row in GER_TEMP,
     * read in CAMPO_3 descending, then ID order. Reply handling matches BuscaPdfCheckin.
     */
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

        // The array is sized from the row count, so with no AGENDA rows an empty request list is
        // sent.
        req.Operacao.Solicitacoes = new Geral.TMobIncluiAgendamentoSolicitacao[dtBusca.Count()];
        int cont = -1;
        for (ERPDataTable.ERPDataRow row : dtBusca.Rows) {
            cont++;
            Geral.TMobIncluiAgendamentoSolicitacao sol = new Geral.TMobIncluiAgendamentoSolicitacao();
            // Column mapping: NUMERO_1 time, CAMPO_1 description, CAMPO_2 note, CAMPO_6 service
            // type, CAMPO_8 labour, CAMPO_7 mileage, and CAMPO_5 kit code only when not null.
            sol.Tempo = row.AsFloat("NUMERO_1");
            sol.Descricao = row.AsString("CAMPO_1");
            sol.Observacao = row.AsString("CAMPO_2");
            sol.TipoServico = row.AsString("CAMPO_6");
            sol.MaoDeObra = row.AsString("CAMPO_8");
            sol.Km = row.AsString("CAMPO_7");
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

    /**
     * Registers a new user without a session and, on success, stores the login without domain and
     * the processed password, so a later EfetuaLogin with empty arguments can reuse them. The raw
     * login is also sent as the email, and the domain is appended to the login outside the Geral
     * module.
     */
    public boolean IncluiUsuarioConcessionaria(int IdEmp, String Nome, String Login, String Senha, int IdCategoria, String Cpf, Date DataNascimento, String Telefone) {
        boolean isok = false;
        Geral.TIncluiUsuario reqinclui = new Geral.TIncluiUsuario();
        Geral.TResposta resposta = new Geral.TResposta();
        String sret;

        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        reqinclui.IdEmpresaGrupo = IdEmp;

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
            CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
            Configuracoes.Login = Login;
            Configuracoes.Senha = ut.CriptografaSenha(Senha);
            CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.GRAVAR);
            isok = true;
        }
        return isok;
    }

    /**
     * Starts a password reset for a login, sending the domain as its own field; true only when the
     * reply parses and reports no error.
     */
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

    /**
     * Clears only the last promotion and update stamps; the session and credentials stay.
     */
    public void LimpaLogin() {
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Configuracoes.DataHoraUltimoPromocao = "";
        Configuracoes.DataHoraUltimoUpdate = "";
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.GRAVAR);
    }

    /**
     * Replaces all stored settings, session and credentials included, with a fresh object and
     * saves it.
     */
    public void LimpaConfiguracoes() {
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        Configuracoes = new Geral.TConfigMobile();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.GRAVAR);
    }

    /**
     * Cancels notifications by id one second later: a background thread sleeps, then the main
     * thread cancels each id, unless the activity is finishing. Each id is converted to a whole
     * number text first; a value beyond the int range throws NumberFormatException in
     * Integer.valueOf.
     */
    public void RemoveNotificacao(final String[] notificationIdToDelete) {
        final Handler h = new Handler(Looper.getMainLooper());
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                SystemClock.sleep(1000);
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        // The cast needs an Activity context.
                        if (((Activity) ctx).isFinishing()) return;
                        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                        for (String id : notificationIdToDelete) {
                            // ids podem vir em formato decimal (ex.: "10012.0" ou "1.0E7")
                            String str = "" + id;
                            str = Utils.AsLongString(str);
                            notificationManager.cancel(Integer.valueOf(str));
                        }
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Returns the installed versionName, or "" when the package info cannot be read.
     */
    private String getVersionName() {
        String version = "";
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Logs in again when the installed version differs from the one saved at the last successful
     * login; without a stored login nothing happens.
     */
    public void AnalisaMudancaVersaoApp() {
        String versao;

        if (Utils.StringEmpty(Configuracoes.Login)) return;

        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        versao = getVersionName();
        if (!ut.IsEqual(versao, Configuracoes.VersaoApp)) {
            LimpaLogin();
            // Empty arguments make EfetuaLogin reuse the stored login and password.
            EfetuaLogin("", "", "");
        }

    }

    /**
     * Logs in under lockLogin, stores the returned session and settings, and refreshes local
     * reference data on success. An empty Login reuses stored credentials, and SessionIdEntrada
     * lets a session retry skip the login when another thread already renewed the session. Returns
     * whether login was authorized.
     */
    public boolean EfetuaLogin(String Login, String Senha, String SessionIdEntrada) {
        ut.AnalisaProcessoLogin();
        Geral.TLogin req;
        Geral.TResultadoLogin resp;
        String sret;

        // The application object's flag is set for the whole login and reset on every return path
        // below.
        inicializacao app = (inicializacao) ctx.getApplicationContext();
        app.setLogando(true);

        synchronized (lockLogin) {
            CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

            // a sessão já foi renovada por outro login
            if (!Utils.StringEmpty(SessionIdEntrada) && !Utils.StringEmpty(Configuracoes.SessionId) && !ut.IsEqual(SessionIdEntrada, Configuracoes.SessionId)) {
                app.setLogando(false);
                return true;
            }

            SQLiteDatabase db = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();

            // Only a non-empty login replaces both stored credentials; otherwise the saved ones
            // are sent.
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

            // The freshly fetched token wins; when it is empty the stored one is sent.
            req.TokenID = ut.Coalesce(new String[]{novoToken, Configuracoes.TokenId});

            req.WindowsUser = "ANDROID_USER";
            req.IdEmpresa = 0;

            String versao = getVersionName();
            if (Modulo == Geral.TModuloApp.Geral) {
                req.Login = Configuracoes.Login;
                req.LoginClientMobile = true;
                // Drops the first two characters of versionName and parses the rest, so "1.45"
                // sends 45; a shorter or non-numeric name throws an exception here.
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

            // Only one branch runs: conversion error, server error, refused login, outdated
            // version or success.
            if (!Utils.StringEmpty(lcMensagemErro)) {
                // mantém a mensagem de erro da conversão
            } else if (resp.Erro) {
                lcMensagemErro = resp.MensagemErro;
            } else if (!resp.LoginAutorizado) {
                lcMensagemErro = resp.MensagemErro;
                // A refused login clears the stored login, so AnalisaMudancaVersaoApp stops trying
                // to log in again.
                Configuracoes.Login = null;
            } else if (!resp.VersaoOk) {
                lcMensagemErro = "Existe uma versão mais atualizada deste aplicativo.";
                // An outdated version turns the result into a refusal, so no data refresh runs and
                // false is returned.
                resp.LoginAutorizado = false;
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

                // In the Geral module the preferred store always follows the default store.
                if (Modulo == Geral.TModuloApp.Geral)
                    Configuracoes.IdEmpresaPreferencia = Configuracoes.IdEmpresaPadrao;

            }

            // The token and the settings are saved on every outcome, including failures.
            Configuracoes.TokenId = req.TokenID;
            CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.GRAVAR);
            app.setLogando(false);

            // The reference refresh runs while lockLogin is still held; its own requests check the
            // session, and a retry there would reenter EfetuaLogin on the same thread.
            if (resp.LoginAutorizado) {
                if (Modulo == Geral.TModuloApp.Concessionaria)
                    AtualizaDadosGeraisConcessionaria();
                if (Modulo == Geral.TModuloApp.Geral)
                    AtualizaDadosGerais();
            }
            return resp.LoginAutorizado;
        }
    }

    /**
     * Sends a text to the server log, always to the main location: a DMS setting is switched for
     * the call and restored afterwards. The reply is not read.
     */
    public void GravaLog(String texto) {
        Geral.TGravaLog log = new Geral.TGravaLog();
        log.Texto = texto;

        boolean trocado = false;
        if (localServicos == Geral.TTipoLocalServicos.LOCAL_DMS) {
            trocado = true;
            localServicos = Geral.TTipoLocalServicos.LOCAL_PRINCIPAL;
        }
        HttpExecute("Comandos/GravaLog.ashx", log, false);
        if (trocado)
            localServicos = Geral.TTipoLocalServicos.LOCAL_DMS;
    }

    /**
     * Posts one request and returns the decompressed reply text. The object is turned into JSON,
     * logged with secrets masked, given a check value by ut.AdicionaVerificadorRequest, compressed
     * and posted. When ChecaSessao is set and the reply contains "SessaoValida":false, it logs in
     * again and resends once with the new session id.
     */
    public String HttpExecute(String Parametro, Object Objeto, boolean ChecaSessao) {
        String result, contSessionId;
        JSONObject Json;


        // Captured before the post so EfetuaLogin can tell whether another thread renewed the
        // session meanwhile.
        contSessionId = Configuracoes.SessionId;

        String str = ut.ToJson(Objeto); // convert java object to JSON

        GravaLogCrash("httpExecute-requisicao: " + mascaraCamposLog(str));

        str = ut.AdicionaVerificadorRequest(str);  // Add Verificador

        str = ut.ComprimirString(str);

        String RequestURL;
        // Login always goes to the main URL; other requests go to the DMS URL only at the DMS
        // location and when that URL is set.
        if (!Parametro.equals("Comandos/Login.ashx") && localServicos == Geral.TTipoLocalServicos.LOCAL_DMS && !Utils.StringEmpty(Configuracoes.UrlServicosDMS))
            RequestURL = Configuracoes.UrlServicosDMS;
        else
            RequestURL = Constantes.URL_BASE;

        GravaLogCrash(" httpExecute-url: " + RequestURL + Parametro);
        
        result = ut.HttpPost(RequestURL + Parametro, str);

        GravaLogCrash("httpExecute-retorno-cru: " + mascaraCamposLog(result));

        // The post's error is kept first; the decompression error is used only when the post had
        // none.
        lcMensagemErro = ut.getMensagemErro();

        result = ut.DescomprimirString(result);

        GravaLogCrash("httpExecute-retorno-processado: " + mascaraCamposLog(result));

        if (Utils.StringEmpty(lcMensagemErro))
            lcMensagemErro = ut.getMensagemErro();

        // sessão expirada: refaz o login e reenvia a requisição com o novo SessionId
        if (result != null)
            if (ChecaSessao)
                if ((result.contains("\"SessaoValida\":false")))
                    if (EfetuaLogin("", "", contSessionId)) {
                        // The stored request is compressed, so it is decompressed back to JSON
                        // before the session id is replaced.
                        str = ut.DescomprimirString(str);
                        try {
                            Json = new JSONObject(str);

                            Json.put("SessionId", Configuracoes.SessionId);
                            // The check value was computed over the old content, so it is removed
                            // and computed again over the new one.
                            Json.remove("Verificador");

                            str = Json.toString();

                            str = ut.AdicionaVerificadorRequest(str); // add Verificador
                            str = ut.ComprimirString(str);

                            result = ut.HttpPost(RequestURL + Parametro, str);

                            lcMensagemErro = ut.getMensagemErro();

                            result = ut.DescomprimirString(result);
                        } catch (JSONException e) {
                        }
                    }

    return result;
    }

    /**
     * Replaces the values of six top-level secret fields with "***" before logging; nested fields
     * are not changed. Text that is not JSON is logged only by length, e.g. "[42 caracteres]", and
     * null as "null".
     */
    private String mascaraCamposLog(String texto) {
        if (texto == null) return "null";
        try {
            JSONObject json = new JSONObject(texto);
            for (String campo : new String[]{"Senha", "SessionId", "EmailUsuarioSenha", "S3Password", "NovaSenha", "SenhaAtual"}) {
                if (json.has(campo))
                    json.put(campo, "***");
            }
            return json.toString();
        } catch (JSONException e) {
            return "[" + texto.length() + " caracteres]";
        }
    }

    // Persiste o resultado da consulta de promoção localmente, substituindo as ofertas anteriores da categoria consultada.
    private boolean GravaPromocaoLocal(Geral.TBuscaPromocaoResultado resultado, boolean marcarNovosApenasCategoriaInicial, String idCategoria){

        // Returns true only when at least one stored offer was flagged as new.
        boolean result = false;

        // An error reply or one without items leaves the local offers untouched.
        if (resultado.Erro) return result;
        if (resultado.Itens == null) return result;

        SQLiteDatabase db = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo ).getWritableDatabase();
        DBLocalOperacoes bdlocal = new DBLocalOperacoes(db);

        // Grava no banco
        db.beginTransactionNonExclusive();

        // idCategoria may list several categories, e.g. "2,13", and the old offers of each are
        // deleted.
        String[] IdsCategoria = idCategoria.split(",");

        // Remove os itens antigos da categoria
        for ( String idCat: IdsCategoria )
        {
            bdlocal.ExecutaComando("delete from GER_TEMP where TIPO = 'OFERTAS'  and NUMERO_4 = " + idCat);
        }

        // Insere itens novos
        int nSeq = 0;
        for (Geral.TBuscaPromocaoResItem item: resultado.Itens){

            boolean ehNovo=false;

            // Novos
            if ( item.IdCategoria == 13 && marcarNovosApenasCategoriaInicial && item.MostrarTelaInicial ){
                ehNovo = true;
            }
            else if ( (item.MostrarTelaInicial || item.IdCategoria == 13) && item.TipoRecurso == 0) {
                ehNovo = Utils.StringEmpty(bdlocal.ExecutaSQLString("select ID from GER_PROMOCOES_APP  where ID = " + DatabaseUtils.sqlEscapeString("" + item.Id)));
            }

            // NUMERO_7 keeps the server's order as 1, 2, 3 and so on.
            nSeq++;

            // Insere no banco
            ContentValues cv = new ContentValues();
            cv.put("TIPO",  "OFERTAS");
            cv.put("CAMPO_1",   item.Id);
            cv.put("CAMPO_2",   item.Descricao);
            cv.put("CAMPO_3",   item.IdPromocaoPai);
            cv.put("CAMPO_4",   item.LocalUrl);
            cv.put("CAMPO_5",   item.Url);
            cv.put("NUMERO_1",  item.TipoRecurso);
            cv.put("NUMERO_2",  item.Altura);
            cv.put("NUMERO_3",  item.Largura);
            cv.put("NUMERO_4",  item.IdCategoria);
            cv.put("NUMERO_5",  item.IdDepartamento);
            cv.put("NUMERO_6",  item.TipoInteratividade);
            cv.put("NUMERO_7",  nSeq);

            if ( ehNovo ){
                cv.put("NUMERO_8",  1);
                result = true;
            }
            else{
                cv.put("NUMERO_8",  0);
            }

            bdlocal.Insert("GER_TEMP", cv);
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        return result;

    }

    // Consulta as promoções da categoria informada, grava-as localmente e retorna o resultado deserializado.
    public Geral.TBuscaPromocaoResultado BuscaPromocao(String idCategoria, boolean buscaEntregas, boolean marcarNovosApenasCategoriaInicial){

        // The login check and reload come first so the request carries the current session and
        // preferred store.
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        Geral.TBuscaPromocao params = new Geral.TBuscaPromocao();
        Geral.TBuscaPromocaoResultado result = new Geral.TBuscaPromocaoResultado();

        params.GravarLog = Configuracoes.LogAtivo;
        params.IdUsuario = Configuracoes.IdUsuario;
        params.SessionId = Configuracoes.SessionId;
        params.BuscaEntregas = buscaEntregas;
        params.IdEmpresaGrupo = Configuracoes.IdEmpresaGrupo;
        params.IdCategoria = idCategoria;
        params.IdEmpresa = Configuracoes.IdEmpresaPreferencia;

        // Roda o comando HTTP
        String resp = HttpExecute("comandos/BuscaPromocao.ashx",  params, true);

        if ( Utils.StringEmpty(resp) ) {
            result.Erro = true;
            result.MensagemErro = getMensagemErro();
            return result;
        }

        result = ut.FromJson(resp, result.getClass());

        lcMensagemErro = ut.getMensagemErro();
        if ( !Utils.StringEmpty(lcMensagemErro) ) {
            result.Erro = true;
            result.MensagemErro = lcMensagemErro;
        }

        // Called even after an error; it returns false then and changes nothing, so PossuiNovos is
        // false.
        result.PossuiNovos = GravaPromocaoLocal(result, marcarNovosApenasCategoriaInicial, idCategoria);

        return result;

    }

    // Confirma no retorno da promoção se existe ao menos um item da categoria informada.
    public boolean PossuiCategoriaPromo(Geral.TBuscaPromocaoResultado resultado, int categoria){

        // Null results, results without items and results with no item in the category all give
        // false.
        boolean result = false;

        if ( resultado == null ) return result;
        if ( resultado.Itens == null ) return result;

        for ( Geral.TBuscaPromocaoResItem item : resultado.Itens){
            if ( item.IdCategoria == categoria ) return true;
        }

        return result;
    }

    // Remove todas as configurações padrão salvas localmente.
    public void LimpaDefault( ) {

        // Removes every screen's saved defaults, both GravaDefault's and GravaConfiguracoes' rows;
        // FecharSessao calls it.
        SQLiteDatabase dbLocal = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo ).getWritableDatabase();
        DBLocalOperacoes bdLocalOp = new DBLocalOperacoes(dbLocal);

        bdLocalOp.ExecutaComando("delete from GER_DEFAULT");
    }

    // Carrega no layout dos componentes informados, as configurações padrão salvas localmente.
    public boolean CarregaConfiguracoes(String nomeTela, ArrayList<Object> objt){

        // Reads what GravaConfiguracoes saved under the same nomeTela key and applies it to the
        // given controls; returns false when nothing was saved.
        SQLiteDatabase dbLocal = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo ).getWritableDatabase();
        DBLocalOperacoes bdLocalOp = new DBLocalOperacoes(dbLocal);

        String lcConfig = bdLocalOp.ExecutaSQLString("select CONFIGURACAO from GER_DEFAULT where NOME_TELA = " + DatabaseUtils.sqlEscapeString("" + nomeTela));

        if (Utils.StringEmpty(lcConfig)) return false;

        Geral.TItens2 config = new Geral.TItens2();
        config = ut.FromJson(lcConfig, config.getClass());

        for (Geral.TParametroSQL item : config.Objetos) {

            // Items without a name, written for unsupported controls, are skipped.
            if ( Utils.StringEmpty(item.NomeParametro) ) continue;

            for (Object obj : objt) {

                // Classes must match exactly, so subclasses of these controls are not restored.
                if ( obj.getClass() == RadioGroup.class){
                    RadioGroup radioGroup = (RadioGroup) obj;
                    if (item.NomeParametro.equals(ctx.getResources().getResourceEntryName(radioGroup.getId()))) {
                        // The saved index of the checked child; -1 means nothing was checked and
                        // no button is set.
                        int id = Integer.valueOf(item.ValorStr);
                        if ( id >= 0 ) {
                            MaterialRadioButton radioButton = (MaterialRadioButton) radioGroup.getChildAt(id);
                            radioButton.setChecked(true);
                        }
                        // Each saved item is applied to the first matching control only.
                        break;
                    }
                }

                if ( obj.getClass() == SwitchMaterial.class){
                    SwitchMaterial switc = (SwitchMaterial) obj;
                    if (item.NomeParametro.equals(ctx.getResources().getResourceEntryName(switc.getId()))) {
                        switc.setChecked( item.ValorStr.equals("1") );
                        break;
                    }
                }

                if ( obj.getClass() == MaterialCheckBox.class){
                    MaterialCheckBox checkBox = (MaterialCheckBox) obj;
                    if (item.NomeParametro.equals( checkBox.getTag().toString())) {
                        checkBox.setChecked( item.ValorStr.equals("1"));
                        break;
                    }
                }

                if ( obj.getClass() == MaterialTextView.class){
                    TextView txt = (TextView) obj;
                    if (item.NomeParametro.equals(ctx.getResources().getResourceEntryName(txt.getId()))) {
                        txt.setText(item.ValorStr);
                        break;
                    }
                }

                if ( obj.getClass() == AppCompatTextView.class){
                    AppCompatTextView txt = (AppCompatTextView) obj;
                    if (item.NomeParametro.equals(ctx.getResources().getResourceEntryName(txt.getId()))) {
                        txt.setText(item.ValorStr);
                        break;
                    }
                }

            }

        }

        return true;

    }

    // Salva localmente os valores atuais dos componentes informados sob a chave nomeTela.
    public void GravaConfiguracoes(String nomeTela, ArrayList<Object> objt){

        // Gera o JSON
        Geral.TItens2 config = new Geral.TItens2();

        // Every control gets an entry; an unsupported class leaves NomeParametro null, and
        // CarregaConfiguracoes skips it.
        config.Objetos = new Geral.TParametroSQL[objt.size()];
        int iCont = -1;
        for (Object obj : objt) {
            iCont++;
            Geral.TParametroSQL item = new Geral.TParametroSQL();

            if ( obj.getClass() == RadioGroup.class){
                RadioGroup radioGroup = (RadioGroup) obj;
                item.NomeParametro = ctx.getResources().getResourceEntryName( radioGroup.getId());
                // An unchecked group gives id -1, findViewById returns null and indexOfChild gives
                // -1, which CarregaConfiguracoes ignores.
                View radioButton = ((Activity)ctx).findViewById(radioGroup.getCheckedRadioButtonId());
                item.ValorStr = "" + radioGroup.indexOfChild(radioButton);
            }

            if ( obj.getClass() == SwitchMaterial.class){
                SwitchMaterial switc = ((SwitchMaterial) obj);
                item.NomeParametro = ctx.getResources().getResourceEntryName( switc.getId());
                if (switc.isChecked())
                    item.ValorStr = ("1");
                else
                    item.ValorStr = ("0");
            }

            if ( obj.getClass() == MaterialCheckBox.class){
                MaterialCheckBox checkBox = ((MaterialCheckBox) obj);
                // Checkboxes are keyed by their tag text, not by resource id, so each must carry a
                // tag.
                item.NomeParametro = checkBox.getTag().toString() ;
                if (checkBox.isChecked())
                    item.ValorStr = ("1");
                else
                    item.ValorStr = ("0");
            }

            if ( obj.getClass() == MaterialTextView.class){
                TextView txt = (TextView) obj;
                item.NomeParametro = ctx.getResources().getResourceEntryName( txt.getId());
                item.ValorStr = txt.getText().toString();
            }

            if ( obj.getClass() == AppCompatTextView.class){
                AppCompatTextView txt = (AppCompatTextView) obj;
                item.NomeParametro = ctx.getResources().getResourceEntryName( txt.getId());
                item.ValorStr = txt.getText().toString();
            }

            config.Objetos[iCont] = item;
        }

        SQLiteDatabase dbLocal = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo ).getWritableDatabase();
        DBLocalOperacoes bdLocalOp = new DBLocalOperacoes(dbLocal);

        String json = ut.ToJson(config);

        // Exclui antiga, se tiver.
        bdLocalOp.ExecutaComando("delete from GER_DEFAULT where NOME_TELA = " + DatabaseUtils.sqlEscapeString("" + nomeTela));

        // Insere nova (aspas simples do JSON escapadas para o literal SQL)
        bdLocalOp.ExecutaComando("insert into GER_DEFAULT (NOME_TELA, CONFIGURACAO)  values (" + DatabaseUtils.sqlEscapeString("" + nomeTela) + ", '" + json.replace("'", "''") + "')");

    }

    // Obtém a empresa e revenda do DMS vinculadas à concessionária preferida do usuário.
    public boolean CarregaEmpresaRevendaPreferencia() {

        // Needs a preferred store id above 0 and a matching GER_EMPRESA row; otherwise it sets a
        // message and returns false.
        if ( Configuracoes.IdEmpresaPreferencia <= 0) {
            lcMensagemErro = "Loja de preferência não selecionada.";
            return false;
        }

        SQLiteDatabase dbLocal = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo ).getWritableDatabase();
        DBLocalOperacoes bdLocalOp = new DBLocalOperacoes(dbLocal);

        ERPDataTable dados = bdLocalOp.BuscaDados(ctx, "select * from GER_EMPRESA where ID_ARQUIVO = " + Configuracoes.IdEmpresaPreferencia);

        if ( dados.Count() == 0 ) {
            lcMensagemErro = "Loja de preferência não localizada.";
            return false;
        }

        EmpresaDMSPreferencia = dados.Rows.get(0).AsInteger("EMPRESA_DMS");
        RevendaDMSPreferencia = dados.Rows.get(0).AsInteger("REVENDA_DMS");

        return true;
    }

    // Solicita ao DMS a remoção do veículo vinculado ao cliente.
    public boolean ExcluiVeiculoDMS(double idCliente, String chassi, String placa, String proprietario, String telefoneProprietario){

        // Removes a vehicle from a customer in the DMS, using the preferred store's company and
        // branch; false when no preferred store is available.
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        if (!CarregaEmpresaRevendaPreferencia()) return false;

        Geral.TMobExcluiVeiculo params = new Geral.TMobExcluiVeiculo();
        Geral.TResposta result = new Geral.TResposta();
        params.Chassi = chassi;
        params.IdClienteDMS = idCliente;
        params.Empresa = EmpresaDMSPreferencia;
        params.Revenda = RevendaDMSPreferencia;
        params.NomeProprietario = proprietario;
        params.TelefoneProprietario = telefoneProprietario;
        params.Placa = placa;
        params.IdUsuario = Configuracoes.IdUsuario;

        // The DMS location is forced for this call and restored to the main location afterwards if
        // it was not already DMS.
        boolean restaura = (localServicos != Geral.TTipoLocalServicos.LOCAL_DMS);
        localServicos = Geral.TTipoLocalServicos.LOCAL_DMS;

        // Roda o comando HTTP
        String resp = HttpExecute("Comandos/ExcluiVeiculo.ashx", params, false);

        if ( restaura ) localServicos = Geral.TTipoLocalServicos.LOCAL_PRINCIPAL;

        if ( Utils.StringEmpty(resp) ) return false;
        result = ut.FromJson(resp, result.getClass());

        lcMensagemErro = ut.getMensagemErro();
        if ( Utils.StringEmpty(lcMensagemErro) )
            if ( !result.Erro )
                return true;
            else
                lcMensagemErro = result.MensagemErro;

        return false;
    }

    // Envia ao backend um comando para execução.
    public boolean ExecutaComandos(String linha){

        // Sends one command line; the login check and session retry apply only at the main
        // location.
        if ( localServicos == Geral.TTipoLocalServicos.LOCAL_PRINCIPAL)
            ut.AnalisaProcessoLogin();

        Geral.TExecutaComandos params = new Geral.TExecutaComandos();
        Geral.TResposta result = new Geral.TResposta();
        params.GravarLog = Configuracoes.LogAtivo;
        params.IdUsuario = Configuracoes.IdUsuario;
        params.SessionId = Configuracoes.SessionId;

        String[] cmds = {linha};
        params.Comandos = cmds;

        // Roda o comando HTTP
        String resp = HttpExecute("Comandos/ExecutaComandos.ashx", params, localServicos == Geral.TTipoLocalServicos.LOCAL_PRINCIPAL);

        if ( Utils.StringEmpty(resp) ) return false;

        result = ut.FromJson(resp, result.getClass());

        lcMensagemErro = ut.getMensagemErro();
        if ( Utils.StringEmpty(lcMensagemErro) ) {
            if ( !result.Erro ) {
                return true;
            }
            else
                lcMensagemErro = result.MensagemErro;
        }

        return false;
    }

    // Executa uma instrução SQL remota e devolve o resultado textual.
    public String ExecutaSQLString(String sql){

        // Runs a query on the server and returns its text result, or "" on any failure, so an
        // empty value must be told apart from an error through getMensagemErro.
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        Geral.TExecutaSQLString params = new Geral.TExecutaSQLString();
        Geral.TRespostaSQLString result = new Geral.TRespostaSQLString();
        params.GravarLog = Configuracoes.LogAtivo;
        params.IdUsuario = Configuracoes.IdUsuario;
        params.SessionId = Configuracoes.SessionId;
        params.ComandoSQL = sql;

        // Roda o comando HTTP
        String resp = HttpExecute("Comandos/ExecutaSQLString.ashx", params, true);

        if ( Utils.StringEmpty(resp) ) return "";

        result = ut.FromJson(resp, result.getClass());

        lcMensagemErro = ut.getMensagemErro();
        if ( Utils.StringEmpty(lcMensagemErro) ) {
            if ( !result.Erro ) {
                return result.ResultadoSelect;
            }
            else
                lcMensagemErro = result.MensagemErro;
        }

        return "";
    }

    // Executa um comando SQL remoto e retorna o identificador gerado pela operação.
    public double ExecutaERetornaID(String sql){

        // Runs a command on the server and returns the new id, or -1 on any failure.
        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        Geral.TExecutaSQLString params = new Geral.TExecutaSQLString();
        Geral.TRespostaOperacao result = new Geral.TRespostaOperacao();
        params.GravarLog = Configuracoes.LogAtivo;
        params.IdUsuario = Configuracoes.IdUsuario;
        params.SessionId = Configuracoes.SessionId;
        params.ComandoSQL = sql;

        // Roda o comando HTTP
        String resp = HttpExecute("Comandos/ExecutaERetornaID.ashx", params, true);

        if ( Utils.StringEmpty(resp) ) return -1;

        result = ut.FromJson(resp, result.getClass());

        lcMensagemErro = ut.getMensagemErro();
        if ( Utils.StringEmpty(lcMensagemErro) ) {
            if ( !result.Erro ) {
                return result.NovoId;
            }
            else
                lcMensagemErro = result.MensagemErro;
        }

        return -1;
    }

    // Aguarda o token do Firebase Messaging quando ainda não há TokenId configurado.
    private boolean getFirebaseTokenId(){

        // Waits for a Firebase token only when none is stored, polling every 50 ms up to 200
        // times, about 10 seconds. The listener is registered without an executor, so it runs on
        // the main thread and the wait must happen on another thread.
        if ( Utils.StringEmpty(Configuracoes.TokenId) ) {

            FirebaseMessaging fm = FirebaseMessaging.getInstance();
            fm.getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        return;
                    }
                    // Get new FCM registration token
                    novoToken = task.getResult();
                }
            });

            boolean tentar = true;
            int ctl = 0;

            while( tentar ){

                ctl++;
                SystemClock.sleep(50);

                if ( ctl >= 200 || !Utils.StringEmpty(novoToken)) {
                    tentar = false;
                }

            }

            return !Utils.StringEmpty(novoToken);

        }
        else
            return true;

    }

    // Verifica se a função informada está liberada para o usuário atual.
    public boolean PermissaoFuncao(Geral.TDicFuncao func, boolean ignorarPermissaoUsuario){

        // The first TDicFuncao value is always allowed.
        if ( func.ordinal() == 0 ) return true;

        if (Configuracoes.FuncoesUsuario == null) return false;

        Geral.TFuncao[] funcoes = Configuracoes.FuncoesUsuario;

        // ignorarPermissaoUsuario checks the group's functions instead of the user's.
        if ( ignorarPermissaoUsuario ) funcoes = Configuracoes.FuncoesGrupo;

        boolean achou = false;
        for (Geral.TFuncao item: funcoes){
            if (item.Funcao == func.ordinal()){
                achou = true;
                break;
            }
        }

        return achou;
    }

    // Indica se já existe um CPF/CNPJ registrado no cadastro local do cliente.
    public boolean PossuiCPFCadastrado() {

        // True when the local customer row has a CPF or CNPJ.
        SQLiteDatabase dbLocal = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo ).getWritableDatabase();
        DBLocalOperacoes bdLocalOp = new DBLocalOperacoes(dbLocal);

        String idCliente = bdLocalOp.ExecutaSQLString("select CPF_CNPJ from FAT_CLIENTE");

        return !Utils.StringEmpty(idCliente);

    }

    // Registra uma mensagem de log associada ao usuário atual e envia ao Crashlytics.
    public void GravaLogCrash(String msg) {

        // Falls back to user id "0" when settings are not loaded yet.
        String IdUsuario="0";
        if ( Configuracoes != null) IdUsuario = "" + Configuracoes.IdUsuario;

        FirebaseCrashlytics.getInstance().log("ID Usuário: " + IdUsuario + " - " + msg);
    }

    // Abre a página do aplicativo na loja.
    public void AbreAppNaLoja(){

        // Opens the store's details page for this app's package through ut.OpenUrl.
        String url = "market://details?id=" + ctx.getPackageName();

        ut.OpenUrl(url);

    }
}
