package movi.componentes;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.material.checkbox.MaterialCheckBox;

import componentes.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;

public class Aplicacao {

    private String lcMensagemErro = "";
    public Context ctx;
    public Geral.TModuloApp Modulo;
    public Geral.TConfigMobile Configuracoes = new Geral.TConfigMobile();
    public Utils ut;
    public int RevendaDMSPreferencia;
    public int EmpresaDMSPreferencia;
    public Geral.TConfigApp configApp;
    private long mLastClickTime = 0;
    private String ultimaOrigemClick = "";
    private String novoToken = "";
    private Geral.TTipoLocalServicos localServicos;
    static final Object lockLeads = new Object();
    public Aplicacao(Context c, Geral.TModuloApp Modulo)
    {
        this(c,Modulo,Geral.TTipoLocalServicos.LOCAL_PRINCIPAL);
    }
    public static String getAppSignature(Context c){
        return c.getString(R.string.PACKAGE_NAME);
    }
    public Geral.TTipoBanco BancoDadosDMS() {
        // A missing configuration or an unknown BDCode falls back to SQL Server. Only "O" and "F"
        // choose another database.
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
    public Aplicacao(Context c, Geral.TModuloApp Modulo, Geral.TTipoLocalServicos localServicos)
    {
        ctx = c;
        this.Modulo=Modulo;
        this.localServicos = localServicos;
        ut = new Utils(ctx);
        configApp = new Geral.TConfigApp();
        // The resource strings must hold integers, or parsing throws.
        configApp.DominioIdEmpresaGrupo = Integer.parseInt(ctx.getString(R.string.DOMINIO_ID_GRUPO));
        configApp.DominioLogin = ctx.getString(R.string.DOMINIO_LOGIN);
        // DOMINIO_BANDEIRA is used as an index into TBandeira. A value outside its range throws
        // ArrayIndexOutOfBoundsException.
        configApp.Bandeira = Geral.TBandeira.values()[Integer.parseInt(ctx.getString(R.string.DOMINIO_BANDEIRA))];
        configApp.NomeAplicativo = ctx.getString(R.string.NOME_APLICATIVO);
        // The configuration is loaded here, so every instance starts with the stored settings.
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
    }
    public void finishActivity(){
        ((Activity)ctx).finish();
    }
    public boolean MostrarSoftwareAgendaEntrega(String Software, String Fabricante){
        // An empty manufacturer hides the option. Each listed code also hides it, and any other
        // code shows it.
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
    public void FonteBold(TextView txt, int TamanhoBase){
        Resources resources = ctx.getResources();
        int res = resources.getIdentifier(ctx.getString(R.string.NOME_FONTE_BOLD), "font", ctx.getPackageName());
        Typeface normalFont = ResourcesCompat.getFont(ctx, res);
        txt.setTypeface(normalFont);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, TamanhoBase + Integer.valueOf(ctx.getString(R.string.AJUSTE_FONTE_BOLD)));
    }

    public void FonteNormal(TextView txt, int TamanhoBase){
        Resources resources = ctx.getResources();
        int res = resources.getIdentifier(ctx.getString(R.string.NOME_FONTE_NORMAL), "font", ctx.getPackageName());
        Typeface normalFont = ResourcesCompat.getFont(ctx, res);
        txt.setTypeface(normalFont);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, TamanhoBase + Integer.valueOf(ctx.getString(R.string.AJUSTE_FONTE_NORMAL)));
    }

    public boolean ValidClick(String nomeTela){
        return ValidClick(nomeTela, 1000);
    }

    public boolean ValidClick(String nomeTela, int intervalo) {
        // A click from another screen is always accepted and becomes the new origin.
        boolean TelaAntiga = ut.IsEqual(nomeTela, ultimaOrigemClick);
        if (TelaAntiga) {
            // Ignore repeated clicks from the same origin within the interval
            if (SystemClock.elapsedRealtime() - mLastClickTime < intervalo) {
                return false;
            }
        }
        ultimaOrigemClick = nomeTela;
        mLastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    public void MarcaOfertaLida(String idOferta) {
        SQLiteDatabase sqdb = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
        DBLocalOperacoes dbOperacoes = new DBLocalOperacoes(sqdb);
        // Escape quotes so the id cannot break out of the SQL literal
        String idSeguro = idOferta == null ? null : idOferta.replace("'", "''");
        // The row is inserted only when the id is not already present, so marking the same offer
        // twice leaves one row.
        String sql = "select ID from GER_PROMOCOES_APP  where ID = '" + idSeguro + "'";
        String result = dbOperacoes.ExecutaSQLString(sql);
        if (Utils.StringEmpty(result)) {
            dbOperacoes.ExecutaComando("insert into GER_PROMOCOES_APP  (ID) values ('" + idSeguro + "')");
        }
    }

    public boolean ServerHandshake() {
        String json = ut.HttpGet("https://ws.servidor.example/comandos/retornadados.ashx");
        boolean handshake;
        // Only the first request decides the result. The result of the second call to the DMS
        // services is ignored.
        handshake = !Utils.StringEmpty(json);
        if (handshake && Configuracoes.IntegracaoExterna) {
            ut.HttpGet(Configuracoes.UrlServicosDMS + "comandos/" + "retornadados.ashx");
        }
        return handshake;
    }

    public String ConverteStringDataHoraLocal(String sqlDataHora) {
        if (Utils.StringEmpty(sqlDataHora)) {
            return sqlDataHora;
        }
        String SQLFormat = "dd/MM/yyyy HH:mm:ss";
        Date data = ut.StringToDate(sqlDataHora, SQLFormat);
        Date novaData = ConverteHoraLocal(data);
        return ut.dateToString(novaData, SQLFormat);
    }

    public String SQLColunaDataLocal(String coluna, String aliasname) {
        String result = "";
        // With a nonzero difference the column is shifted in SQL. Example: a difference of 1 for
        // column DTA with alias DTA gives "DATEADD(hour,1,DTA) DTA".
        long diferencaFusoHorario = getDiferencaHorasFuso();
        if (diferencaFusoHorario != 0)
            result = "DATEADD(hour," + diferencaFusoHorario + "," + coluna + ") " + aliasname;
        else {
            result = coluna;
            // With no shift, the alias is added only when it differs from the column, so "DTA"
            // with alias "DTA" stays "DTA".
            if (!coluna.equals(aliasname)) {
                result = result + " " + aliasname;
            }
        }
        return result;
    }

    static final Object LockConfiguracoes = new Object();

    public void CarregaGravaConfiguracoes(Geral.TTipoConfiguracao TipoConvert) {
        // The lock is static, so loads and saves from every instance are serialized, including
        // instances for other logins.
        synchronized (LockConfiguracoes) {
            if (TipoConvert == Geral.TTipoConfiguracao.CARREGAR) {
                // Leitura
                SharedPreferences sp = ctx.getSharedPreferences("BR2SISTEMAS" + configApp.DominioLogin, 0);
                String str = sp.getString("CONFIG", null);
                // When nothing is stored, the current Configuracoes is kept as it is. A stored
                // value that cannot be parsed is replaced with defaults and logged.
                if (!Utils.StringEmpty(str)) {
                    Configuracoes = ut.FromJson(str, Geral.TConfigMobile.class);
                    if (Configuracoes == null) {
                        Configuracoes = new Geral.TConfigMobile();
                        GravaLogCrash("Android - falha ao ler configurações JSON: " + str);
                        GravaLog("Android - falha ao ler configurações JSON: " + str);
                    }
                }
                if (Configuracoes == null) {
                    Configuracoes = new Geral.TConfigMobile();
                }
            } else {
                // Gravação
                SharedPreferences sp = ctx.getSharedPreferences("BR2SISTEMAS" + configApp.DominioLogin, 0);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("CONFIG", ut.ToJson(Configuracoes));
                // apply writes to disk in the background, and the in-memory change is visible
                // right away.
                edit.apply();
            }
        }
    }

    /**
     * Reading the message clears it, so each error is returned only once.
     */
    public String getMensagemErro() {
        String retorno = lcMensagemErro;
        lcMensagemErro = "";
        return retorno;
    }

    public void setMensagemErro(String mensagemErro) {
        lcMensagemErro = mensagemErro;
    }
    public String MontaComandoLeads(boolean total, DBLocalOperacoes dBLocalOperacoes){
        String sql = "select * from GER_EMPRESA where VISIVEL_CLIENTE = 1 order by EMPRESA_DMS, REVENDA_DMS";
        ERPDataTable tbEmpresas = dBLocalOperacoes.BuscaDados(ctx, sql);
        tbEmpresas.ColunaToString = "NOME";
        ArrayList<Object> controles = new ArrayList<Object>();
        for (ERPDataTable.ERPDataRow dr : tbEmpresas.Rows) {
            String chavereferencia = dr.AsString("EMPRESA_DMS") + "." + dr.AsString("REVENDA_DMS");
            // These checkboxes are never shown. They exist so that CarregaConfiguracoes can
            // restore the checked state saved for "actLeadsPrincipal". Each checkbox's tag carries
            // the company's ID_ARQUIVO.
            MaterialCheckBox ckAux = new MaterialCheckBox(ctx);
            ckAux.setMinimumHeight(0);
            ckAux.setText(chavereferencia + " " + dr.AsString("NOME"));
            ckAux.setTag(dr.AsString("ID_ARQUIVO"));
            FonteNormal(ckAux, 17);
            controles.add(ckAux);
        }
        CarregaConfiguracoes("actLeadsPrincipal", controles);
        ArrayList<String> IdsArquivos = new ArrayList<String>();
        for (Object itemControle : controles) {
            if (itemControle.getClass() == MaterialCheckBox.class) {
                MaterialCheckBox ckItem = (MaterialCheckBox) itemControle;
                if (ckItem.isChecked()) {
                    IdsArquivos.add(ckItem.getTag().toString());
                }
            }
        }
        if (!total) {
            // "ID = ID" is always true and lets the optional "and" filter be appended the same way
            // in both forms.
            sql = "select * from LEAD_CAPA where ID = ID ";
        } else {
            sql = "select count(*) from LEAD_CAPA where (MENSAGEM_PENDENTE = 1 or ID_USUARIO_TOMADOR is null) ";
        }
        // When no company is checked, no company filter is applied and leads from all companies
        // are included.
        if (IdsArquivos.size() > 0){
            sql = sql + " and ID_EMPRESA in (" + TextUtils.join(",", IdsArquivos) + ")";
        }
        // The count form gets no order by clause.
        if (!total) {
            sql = sql + " order by EMPRESA_DMS, REVENDA_DMS, ordem desc ";
        }
        return sql;
    }
    public long getDiferencaHorasFuso(){
        // FusoHorario must hold a whole number of hours as text; anything else makes
        // Integer.valueOf throw NumberFormatException.
        int timeZoneConfig = Integer.valueOf(Configuracoes.FusoHorario);
        int timeZoneMobile = TimeZone.getDefault().getRawOffset();
        // Raw offset is in milliseconds and leaves out daylight saving, so it becomes whole hours
        // with the fraction dropped. Example: a device at UTC-3 gives -10800000 ms, or -3 h. With
        // FusoHorario "-3" the result is 0; with "-4" it is 1.
        return TimeUnit.HOURS.convert(timeZoneMobile, TimeUnit.MILLISECONDS) - timeZoneConfig;
    }
    public Date ConverteHoraLocal(Date dataBusca) {
        long diff = getDiferencaHorasFuso();
        // Turns the hour difference into minutes. Example: a difference of 1 adds 60 minutes and
        // -2 adds -120.
        return ut.AddMinutes(dataBusca, (int) diff * 60);
    }
    public void GravaLeadMensagemLocal(double idLead, String mensagem, int meuJaReceive, double idArquivo) {
        ContentValues values = new ContentValues();
        values.put("ID_CHAT", idLead);
        values.put("MENSAGEM", mensagem);
        values.put("DTA_MENSAGEM", ut.DataHoraPSQL(ut.DataHoraAtual(), Geral.TTipoBanco.SQLITE));
        values.put("PENDENTE", 1);
        values.put("ID_USUARIO", Configuracoes.IdUsuario);
        values.put("TIPO", meuJaReceive);
        // ID_ARQUIVO is stored only for positive ids. Otherwise the column is left out of the
        // insert.
        if (idArquivo > 0) {
            values.put("ID_ARQUIVO", idArquivo);
        }
        SQLiteDatabase sqdb = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
        sqdb.insert("LEAD_ITEM", null, values);
    }
    public long GravaChatMensagemLocal(String mensagem, double idChat, int meuJaReceive, double idArquivo) {
        long ret = 0;
        // A message longer than 1000 characters is shortened to its first 999. A null message
        // throws here.
        if (mensagem.length() > 1000) {
            mensagem = mensagem.substring(0, 999);
        }
        ContentValues values = new ContentValues();
        values.put("ID_CHAT", idChat);
        values.put("MENSAGEM", mensagem);
        values.put("DTA_MENSAGEM", ut.DataHoraPSQL(ut.DataHoraAtual(), Geral.TTipoBanco.SQLITE));

        values.put("PENDENTE", 1);
        values.put("ID_USUARIO", Configuracoes.IdUsuario);
        values.put("TIPO", meuJaReceive);
        if (idArquivo > 0) {
            values.put("ID_ARQUIVO", idArquivo);
        }
        SQLiteDatabase sqdb = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
        // Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails.
        ret = sqdb.insert("CHAT_ITEM", null, values);

        return ret;
    }
    static final Object lockLogin = new Object();

    private boolean AtualizaDadosGeraisConcessionaria() {
        ut.AnalisaProcessoLogin();
        // The tb variables point to the same objects as the ret slots, so data placed into ret is
        // read back through them.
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
        String Http = HttpExecute("comandos/BuscaDadosGeraisConcessionaria.ashx", Busca, true);
        boolean Valido = false;
        if (Utils.StringEmpty(Http)) {
            Valido = false;
        } else {
            retDados = ut.FromJson(Http, retDados.getClass());
            // A parse problem reported by ut takes priority. The server's own error message is
            // used only when parsing succeeded.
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
            // Old data is deleted only when at least one company came back. An empty reply keeps
            // the previous local tables.
            if (tbEmpresa.Count() > 0) {
                int i = 0;
                SQLiteDatabase sqdb = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
                DBLocalOperacoes dbOperacoes = new DBLocalOperacoes(sqdb);
                // The deletes and the inserts run in one transaction, so the tables change
                // together.
                sqdb.beginTransactionNonExclusive();
                sqdb.execSQL("delete from GER_EMPRESA");
                sqdb.execSQL("delete from FAT_CLIENTE");
                sqdb.execSQL("delete from ITEM_ESTOQUE");
                sqdb.execSQL("delete from GER_DEPARTAMENTO");
                sqdb.execSQL("delete from GER_HORARIO");
                sqdb.execSQL("delete from FAT_CATEGORIA_CLIENTE");
                sqdb.execSQL("delete from ATE_PROVIDENCIA_TIPO");
                RequestManager imgManager = null;
                try {
                    // If Glide cannot be obtained for this context, images are not preloaded but
                    // the data is still saved.
                    imgManager = Glide.with(ctx);
                } catch (Exception ex) {

                }
                for (i = 0; i < tbEmpresa.Count(); i++) {
                    dbOperacoes.Insert(tbEmpresa.Rows.get(i), tbEmpresa.Columns, "GER_EMPRESA");
                    if (imgManager != null) {
                        // Only companies with a photo version above zero are preloaded. The
                        // resource key is "ID_ARQUIVO-VERSAO_FOTO", for example "12-3".
                        if (tbEmpresa.get(i).AsInteger("VERSAO_FOTO") > 0) {
                            String url = Utils.MontaUrl(tbEmpresa.get(i).AsInteger("ID_ARQUIVO") + "-" + tbEmpresa.get(i).AsInteger("VERSAO_FOTO"), Configuracoes.S3ExternalFolder, Geral.TMontaUrlTipo.LOJA, Geral.TTipoRecurso.IMAGEM);
                            imgManager.load(url).preload();
                        }
                    }
                }
                if (tbUsuario.Count() > 0) {
                    // Only the first user row is stored.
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
                sqdb.setTransactionSuccessful();
                sqdb.endTransaction();
            }
        }
        return Valido;
    }

    private boolean AtualizaDadosGerais() {
        ut.AnalisaProcessoLogin();
        // This variant has five slots and fills GER_USUARIO instead of FAT_CLIENTE. It has no
        // schedules, no customer categories and no image preloading.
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
            // As in the dealership variant, an empty company list leaves the existing local data
            // untouched.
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
                    // Only the first user row is stored.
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
}
