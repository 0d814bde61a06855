package movi.componentes;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.StatusBarColorStack;

/**
 * General helpers of the app: server wire format (JSON, verifier, compression, HTTP), cell value
 * conversion, dates, text, validation and small UI actions. One instance per Aplicacao; the
 * Context may be null (DBLocalOperacoes), in which case only the non-UI members can be used.
 */
public class Utils {

    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
    private static final Locale PT_BR = new Locale("pt", "BR");
    private static final String[] DIAS_SEMANA = {"Domingo", "Segunda-feira", "Terça-feira", "Quarta-feira", "Quinta-feira", "Sexta-feira", "Sábado"};

    private final Context ctx;
    /**
     * One field shared by every call that sets it; read it right after the call it belongs to,
     * before another call resets it.
     */
    private String lcMensagemErro = "";

    public Utils(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Message of the last HttpPost, HttpGet, DescomprimirString or FromJson; "" when it succeeded.
     */
    public String getMensagemErro() {
        return lcMensagemErro;
    }

    public void setMensagemErro(String mensagemErro) {
        lcMensagemErro = mensagemErro;
    }

    //region Server wire format

    public String ToJson(Object objeto) {
        return gson.toJson(objeto);
    }

    public <T> T FromJson(String json, Class<T> classe) {
        // Cleared first so an earlier failure is not reported for this call.
        lcMensagemErro = "";
        try {
            T result = gson.fromJson(json, classe);
            // Gson gives null for empty or blank json rather than throwing.
            if (result == null)
                lcMensagemErro = "Resposta vazia.";
            return result;
        } catch (Exception e) {
            lcMensagemErro = "Erro ao interpretar dados: " + e.getMessage();
            return null;
        }
    }

    /**
     * Appends "Verificador":"<lowercase hex SHA-256 of the json as received>" as the last
     * property of the top-level object, textually before its final brace.
     */
    public String AdicionaVerificadorRequest(String json) {
        // json must end with the top-level object's '}'; without any '}' fim is -1 and substring
        // throws. {"A":1} gives {"A":1,"Verificador":"<hash>"}, {} gives {"Verificador":"<hash>"}.
        int fim = json.lastIndexOf('}');
        String inicio = json.substring(0, fim);
        String separador = inicio.trim().endsWith("{") ? "" : ",";
        // The hash covers json as passed in, before Verificador is added.
        return inicio + separador + "\"Verificador\":\"" + Sha256Hex(json) + "\"" + json.substring(fim);
    }

    public String CriptografaSenha(String senha) {
        return Sha256Hex(senha);
    }

    private static String Sha256Hex(String texto) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(texto.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // "%02x" keeps leading zeros and prints a negative byte unsigned, so -1 gives "ff";
            // the result is always 64 characters.
            for (byte b : hash)
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * gzip of the UTF-8 bytes, then Base64 without line breaks.
     */
    public String ComprimirString(String texto) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // gz must be closed before toByteArray, because closing writes the gzip trailer; bytes
            // read earlier would be truncated.
            try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
                gz.write(texto.getBytes(StandardCharsets.UTF_8));
            }
            // NO_WRAP on both sides, so the text carries no line breaks and DescomprimirString
            // decodes it with the same flag.
            return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Inverse of ComprimirString. Empty or null text gives "" without an error.
     */
    public String DescomprimirString(String texto) {
        lcMensagemErro = "";
        if (StringEmpty(texto))
            return "";
        try {
            byte[] dados = Base64.decode(texto, Base64.NO_WRAP);
            return LeTexto(new GZIPInputStream(new ByteArrayInputStream(dados)));
        } catch (Exception e) {
            lcMensagemErro = "Erro ao descomprimir dados: " + e;
            return "";
        }
    }

    /**
     * POST of the body as text/plain UTF-8. Returns the reply text, or "" with getMensagemErro set.
     */
    public String HttpPost(String url, String corpo) {
        return Requisita(url, corpo);
    }

    public String HttpGet(String url) {
        return Requisita(url, null);
    }

    /**
     * GET when corpo is null, else POST of corpo.
     */
    private String Requisita(String url, String corpo) {
        lcMensagemErro = "";
        HttpURLConnection con = null;
        try {
            con = AbreConexao(url);
            // Method, output flag and header must be set before getOutputStream, which opens the
            // connection.
            if (corpo != null) {
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                try (OutputStream os = con.getOutputStream()) {
                    os.write(corpo.getBytes(StandardCharsets.UTF_8));
                }
            }
            return LeResposta(con);
        } catch (Exception e) {
            lcMensagemErro = "Erro de comunicação: " + e.getMessage();
            return "";
        } finally {
            // Runs on success and on failure, so the connection is always released.
            if (con != null)
                con.disconnect();
        }
    }

    private static HttpURLConnection AbreConexao(String url) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // Each limit is 30 s on its own; the read limit applies per read, so a whole request can
        // take longer.
        con.setConnectTimeout(30000);
        con.setReadTimeout(30000);
        return con;
    }

    private String LeResposta(HttpURLConnection con) throws Exception {
        int codigo = con.getResponseCode();
        // Only 200 counts; any other status, other 2xx included, gives "" and the reply body is
        // not read.
        if (codigo != 200) {
            lcMensagemErro = "Erro HTTP " + codigo;
            return "";
        }
        return LeTexto(con.getInputStream());
    }

    private static String LeTexto(InputStream is) throws Exception {
        // Closes the stream passed in, including the GZIPInputStream wrapped around the decoded
        // bytes.
        try (InputStream in = is) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int lidos;
            while ((lidos = in.read(buffer)) != -1)
                bos.write(buffer, 0, lidos);
            // Decoded once at the end, so a multibyte UTF-8 character split across two 8192-byte
            // reads stays intact.
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Latest version shown on the store page: the first n.n or n.n.n after "Version"; "" when
     * unknown.
     */
    public String GetStoreAppVersion(String url) {
        // DOTALL lets .*? cross line breaks; being lazy it takes the first number after the first
        // "Version". A failed HttpGet gives "" and so no match.
        Matcher m = Pattern.compile("Version.*?(\\d+\\.\\d+(\\.\\d+)?)", Pattern.DOTALL).matcher(HttpGet(url));
        return m.find() ? m.group(1) : "";
    }

    /**
     * Waits while another thread is logging in (inicializacao.getLogando), at most about 30 s.
     * Without an inicializacao application it returns at once.
     */
    public void AnalisaProcessoLogin() {
        if (ctx == null || !(ctx.getApplicationContext() instanceof inicializacao))
            return;
        inicializacao app = (inicializacao) ctx.getApplicationContext();
        // 300 × 100 ms is about 30 s; the calling thread is blocked for that time.
        for (int i = 0; i < 300 && app.getLogando(); i++)
            SystemClock.sleep(100);
    }

    /**
     * Loads one server field group into the table. When the table has no columns yet it adopts
     * the group's columns; Dados is a JSON array of rows, each row an array of the cell values in
     * column order. Cells go through ERPDataRow.SetValue, so the table converts them by Tipo. A
     * malformed row or a value that SetValue rejects with a message throws.
     */
    public void AlimentaDataTable(ERPDataTable Tabela, Geral.TGrupoCampos Grupo, String Dados) {
        Geral.TColuna[] lcColunas = Grupo.Colunas;

        // A table that already has columns keeps them; cells are still written by the names in
        // Grupo.Colunas.
        if (Tabela.Columns.length == 0) {
            for (Geral.TColuna coluna : lcColunas)
                Tabela.AddColumn(coluna.AceitaNull, coluna.Nome, coluna.Tamanho, coluna.Tipo, coluna.ValorPadrao);
        }

        // Dados that is not a JSON array throws IllegalStateException.
        for (JsonElement linha : JsonParser.parseString(Dados).getAsJsonArray()) {
            JsonArray valores = linha.getAsJsonArray();
            ERPDataTable.ERPDataRow row = Tabela.NewRow();

            for (int i = 0; i < lcColunas.length; i++) {
                // A row shorter than the column list throws IndexOutOfBoundsException; extra
                // values are ignored.
                JsonElement valor = valores.get(i);
                // A JSON null is skipped, so that cell keeps what NewRow gave it.
                if (valor.isJsonNull())
                    continue;

                // A nested array or object here throws; numbers arrive as their text.
                row.SetValue(lcColunas[i].Nome, valor.getAsString());
                String erro = row.getMensagemErro();
                // Checked after every cell, so a row with a rejected value is never added.
                if (!StringEmpty(erro))
                    throw new IllegalArgumentException(erro);
            }

            Tabela.AddRow(row);
        }
    }

    public static String MontaUrl(String id, String S3ExternalFolder, Geral.TMontaUrlTipo tipo, Geral.TTipoRecurso recurso) {
        if (StringEmpty(id))
            return "";
        // Values starting with "http" are already complete URLs and are returned unchanged.
        if (id.startsWith("http") || recurso == Geral.TTipoRecurso.LINK_YOUTUBE)
            return id;

        String raiz;
        switch (tipo) {
            case ESTOQUE: raiz = Constantes.S3_RAIZ_IMAGEM_ESTOQUE; break;
            case MODELO: raiz = Constantes.S3_RAIZ_IMAGEM_MODELO; break;
            case PROMOCAO: raiz = Constantes.S3_RAIZ_IMAGEM_PROMO_APP; break;
            case LOJA: raiz = Constantes.S3_RAIZ_IMAGEM_LOJA; break;
            case CATALOGO: raiz = Constantes.S3_RAIZ_IMAGEM_CATALOGO; break;
            case PERFIL: raiz = Constantes.S3_RAIZ_IMAGEM_PERFIL; break;
            case USUARIO: raiz = Constantes.S3_RAIZ_IMAGEM_USUARIO; break;
            default: raiz = Constantes.S3_RAIZ_IMAGEM_DIVERSA; break;
        }

        // Only GIF gets ".gif"; every other resource type gets ".jpg".
        return S3ExternalFolder + raiz + id + (recurso == Geral.TTipoRecurso.GIF ? ".gif" : ".jpg");
    }

    //endregion

    //region Cell values (ERPDataRow / RowValues); null and "" give the default

    private static boolean Vazio(Object valor) {
        // Only "" counts as empty; text of spaces does not.
        return valor == null || valor.toString().isEmpty();
    }

    /**
     * Dates read as "yyyy-MM-dd HH:mm:ss", the text form the local tables store.
     */
    public static String AsString(Object valor) {
        if (valor == null)
            return "";
        if (valor instanceof Date)
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) valor);
        return valor.toString();
    }

    /**
     * Integral text of the value, e.g. 123.0 gives "123".
     */
    public static String AsLongString(Object valor) {
        return Vazio(valor) ? "" : String.valueOf(AsLong(valor));
    }

    public static Integer AsInteger(Object valor) {
        // Values outside the int range wrap: 4294967297 gives 1.
        return (int) AsLong(valor);
    }

    public static long AsLong(Object valor) {
        if (Vazio(valor))
            return 0;
        if (valor instanceof Number)
            return ((Number) valor).longValue();
        if (valor instanceof Boolean)
            return (Boolean) valor ? 1 : 0;
        // Text is read as a double and cut toward zero: "12.9" gives 12, "-1.5" gives -1. A
        // decimal comma or other non-numeric text throws NumberFormatException.
        return (long) Double.parseDouble(valor.toString().trim());
    }

    public static Double AsFloat(Object valor) {
        if (Vazio(valor))
            return 0.0;
        if (valor instanceof Number)
            return ((Number) valor).doubleValue();
        return Double.parseDouble(valor.toString().trim());
    }

    /**
     * True for Boolean true, a nonzero number, or the text "true" or "1" (SQLite stores booleans
     * as 1/0).
     */
    public static Boolean AsBoolean(Object valor) {
        if (Vazio(valor))
            return false;
        if (valor instanceof Boolean)
            return (Boolean) valor;
        if (valor instanceof Number)
            return ((Number) valor).doubleValue() != 0;
        String texto = valor.toString().trim();
        // "TRUE" also counts; "2" or "yes" give false.
        return texto.equalsIgnoreCase("true") || texto.equals("1");
    }

    /**
     * Date part only. null, "" and unreadable text give null.
     */
    public static Date AsDate(Object valor) {
        Date data = AsDateTime(valor);
        if (data == null)
            return null;
        // Midnight in the device's default time zone.
        Calendar c = Calendar.getInstance();
        c.setTime(data);
        ZeraHora(c);
        return c.getTime();
    }

    /**
     * A Date is returned as is; text (single quotes of SQL literals removed) is read as
     * yyyy-MM-dd'T'HH:mm:ss, yyyy-MM-dd HH:mm:ss or yyyy-MM-dd. null, "" and unreadable text give
     * null.
     */
    public static Date AsDateTime(Object valor) {
        if (Vazio(valor))
            return null;
        if (valor instanceof Date)
            return (Date) valor;

        // A SQL literal such as '<date>' is accepted because the quotes are removed.
        String texto = valor.toString().replace("'", "").trim();
        // Longest pattern first: SimpleDateFormat.parse(String) ignores trailing text, so
        // "yyyy-MM-dd" tried first would accept a date-time and drop its time.
        for (String formato : new String[]{"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            Date data = LeData(texto, formato);
            if (data != null)
                return data;
        }
        return null;
    }

    private static Date LeData(String texto, String formato) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(formato);
            // Non-lenient, so month 13 or day 32 gives null instead of rolling into the next month
            // or year.
            sdf.setLenient(false);
            return sdf.parse(texto);
        } catch (Exception e) {
            return null;
        }
    }

    //endregion

    //region Dates

    private static void ZeraHora(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    public Date DataAtual() {
        Calendar c = Calendar.getInstance();
        ZeraHora(c);
        return c.getTime();
    }

    public Date DataHoraAtual() {
        return new Date();
    }

    public Date AddDays(Date data, int dias) {
        Calendar c = Calendar.getInstance();
        c.setTime(data);
        // Calendar arithmetic rolls over months and years and keeps the local time of day across
        // daylight-saving changes.
        c.add(Calendar.DAY_OF_MONTH, dias);
        return c.getTime();
    }

    /**
     * null stays null (converted cells may be empty).
     */
    public Date AddMinutes(Date data, int minutos) {
        if (data == null)
            return null;
        // 60000L makes the product a long; as an int it would overflow past about 35791 minutes.
        return new Date(data.getTime() + minutos * 60000L);
    }

    public int CompareDateTime(Date data1, Date data2) {
        return data1.compareTo(data2);
    }

    /**
     * Whole years from data1 to data2, negative when data2 is earlier.
     */
    public int AnosEntreDatas(Date data1, Date data2) {
        if (data2.before(data1))
            return -AnosEntreDatas(data2, data1);

        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(data1);
        c2.setTime(data2);

        int anos = c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR);
        // In the final year the anniversary may still be ahead; the day before it gives one year
        // less.
        c1.add(Calendar.YEAR, anos);
        if (c1.after(c2))
            anos--;
        return anos;
    }

    /**
     * Calendar days from data1 to data2, negative when data2 is earlier.
     */
    public int DiasEntreDatas(Date data1, Date data2) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(data1);
        c2.setTime(data2);
        ZeraHora(c1);
        ZeraHora(c2);
        // Rounded because a day across a daylight-saving change is 23 or 25 hours long; plain
        // division would give 0.958 and truncate to 0.
        return (int) Math.round((c2.getTimeInMillis() - c1.getTimeInMillis()) / 86400000.0);
    }

    public int MinutosEntreDatas(Date data1, Date data2) {
        // Truncated toward zero: 119 seconds gives 1.
        return (int) ((data2.getTime() - data1.getTime()) / 60000);
    }

    public int YearOf(Date data) {
        Calendar c = Calendar.getInstance();
        c.setTime(data);
        return c.get(Calendar.YEAR);
    }

    /**
     * 1 = Sunday … 7 = Saturday (Calendar.DAY_OF_WEEK).
     */
    public int DayOfWeek(Date data) {
        Calendar c = Calendar.getInstance();
        c.setTime(data);
        return c.get(Calendar.DAY_OF_WEEK);
    }

    public String DataParaDiaSemanaString(Date data) {
        // DayOfWeek is 1..7, DIAS_SEMANA is indexed 0..6 from Sunday.
        return data == null ? "" : DIAS_SEMANA[DayOfWeek(data) - 1];
    }

    /**
     * null gives "".
     */
    public String dateToString(Date data, String formato) {
        return data == null ? "" : new SimpleDateFormat(formato).format(data);
    }

    /**
     * Strict parse; text that does not fit the pattern gives null.
     */
    public Date StringToDate(String texto, String formato) {
        return StringEmpty(texto) ? null : LeData(texto, formato);
    }

    /**
     * SQL literal 'yyyy-MM-dd HH:mm:ss' (quotes included); null gives null. Callers only use
     * SQLITE; the other dialects get the same literal.
     */
    public String DataHoraPSQL(Date data, Geral.TTipoBanco tipoBanco) {
        // null gives the unquoted SQL word null, not a quoted string.
        return data == null ? "null" : "'" + dateToString(data, "yyyy-MM-dd HH:mm:ss") + "'";
    }

    /**
     * Chat-list time: HH:mm today, "Ontem" yesterday, the weekday within the last week, else
     * dd/MM/yyyy.
     */
    public String SimplificaDataHora(Date data) {
        if (data == null)
            return "";
        // Counted in calendar days, so a time earlier today or one in the future gives 0 or less
        // and shows HH:mm.
        int dias = DiasEntreDatas(data, DataHoraAtual());
        if (dias <= 0)
            return dateToString(data, "HH:mm");
        if (dias == 1)
            return "Ontem";
        // 2 to 6 days give the weekday name.
        if (dias < 7)
            return DataParaDiaSemanaString(data);
        return dateToString(data, "dd/MM/yyyy");
    }

    //endregion

    //region Text and numbers

    public static boolean StringEmpty(CharSequence texto) {
        // Text of only spaces is not empty.
        return texto == null || texto.length() == 0;
    }

    public boolean IsEqual(Object valor1, Object valor2) {
        return Objects.equals(valor1, valor2);
    }

    public String Coalesce(String valor, String padrao) {
        return StringEmpty(valor) ? padrao : valor;
    }

    /**
     * First non-empty text, or "".
     */
    public String Coalesce(String[] valores) {
        for (String valor : valores) {
            if (!StringEmpty(valor))
                return valor;
        }
        return "";
    }

    public String Trim(String texto) {
        return texto == null ? "" : texto.trim();
    }

    public String ReplaceNotNull(String texto, String de, String para) {
        return texto == null ? "" : texto.replace(de, para);
    }

    public <T> T[] AppendToArray(T[] array1, T[] array2) {
        // The result has array1's runtime type; an element of array2 that does not fit throws
        // ArrayStoreException.
        T[] result = Arrays.copyOf(array1, array1.length + array2.length);
        System.arraycopy(array2, 0, result, array1.length, array2.length);
        return result;
    }

    public static String RemoveAcentos(String texto) {
        if (texto == null)
            return "";
        // NFD splits "ã" into "a" plus a combining tilde, which the regex drops: "São João" gives
        // "Sao Joao", "ç" gives "c".
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public String RemoveAcentos2(String texto) {
        return RemoveAcentos(texto);
    }

    /**
     * Keeps letters and digits: "123.456.789-09" gives "12345678909", "ABC-1234" gives "ABC1234".
     */
    public String RemoveMascara(String texto) {
        // Letters outside A-Z are removed too, so "Ç" disappears.
        return texto == null ? "" : texto.replaceAll("[^A-Za-z0-9]", "");
    }

    /**
     * Each '#' of the mask takes the next character of the value; other mask characters are
     * copied. Stops when the value ends.
     */
    public String Mascara(String valor, String mascara) {
        if (valor == null)
            return "";
        StringBuilder sb = new StringBuilder();
        int j = 0;
        // "12345678909" with "###.###.###-##" gives "123.456.789-09"; value characters beyond the
        // mask are dropped.
        for (char c : mascara.toCharArray()) {
            // Checked before each mask character, so no separator is left at the end: "123" with
            // "###.###" gives "123".
            if (j >= valor.length())
                break;
            sb.append(c == '#' ? valor.charAt(j++) : c);
        }
        return sb.toString();
    }

    /**
     * Old-style plates ABC1234 become ABC-1234; anything else (Mercosul, "S/P") is only
     * upper-cased.
     */
    public String FormataPlaca(String placa) {
        if (placa == null)
            return "";
        String texto = placa.trim().toUpperCase();
        // Exactly three letters and four digits; a Mercosul plate has a letter in the fifth place
        // and is left without a hyphen.
        if (texto.matches("[A-Z]{3}[0-9]{4}"))
            return texto.substring(0, 3) + "-" + texto.substring(3);
        return texto;
    }

    public String PrimeiraPalavra(String texto) {
        if (texto == null || texto.trim().isEmpty())
            return "";
        return texto.trim().split("\\s+")[0];
    }

    /**
     * "jOAO" gives "Joao".
     */
    public String PrimeiraLetraMaiuscula(String texto) {
        if (StringEmpty(texto))
            return "";
        return texto.substring(0, 1).toUpperCase() + texto.substring(1).toLowerCase();
    }

    /**
     * "MARIA DA SILVA" gives "Maria Da Silva".
     */
    public String PrimeiraLetraPalavraMaiuscula(String texto) {
        if (StringEmpty(texto))
            return "";
        StringBuilder sb = new StringBuilder();
        boolean inicioPalavra = true;
        for (char c : texto.toCharArray()) {
            sb.append(inicioPalavra ? Character.toUpperCase(c) : Character.toLowerCase(c));
            // A word starts only after whitespace, so "ANA-MARIA" gives "Ana-maria".
            inicioPalavra = Character.isWhitespace(c);
        }
        return sb.toString();
    }

    /**
     * Money without symbol in pt-BR: 1234.5 gives "1.234,50".
     */
    public String FormatCurrency(double valor) {
        // DecimalFormat rounds half-even: 0.125 gives "0,12". Negative values keep the minus sign.
        return new DecimalFormat("#,##0.00", new DecimalFormatSymbols(PT_BR)).format(valor);
    }

    /**
     * 12345 gives "12.345".
     */
    public String FormatThousandSeparator(int valor) {
        return new DecimalFormat("#,##0", new DecimalFormatSymbols(PT_BR)).format(valor);
    }

    /**
     * Rounded up to an integer after rounding to two decimals, so 12.3 gives "13" and
     * 9.99999999 gives "10".
     */
    public String RoundUpValueIntStr(double valor) {
        // Rounding to cents first drops floating residue: 12.000000001 gives "12", not "13".
        return String.valueOf((long) Math.ceil(Math.round(valor * 100) / 100.0));
    }

    /**
     * User-entered number: "1.234,5", "10,5" and "10.5" are read; empty or invalid text gives 0.
     */
    public double StrToFloat(String texto) {
        if (texto == null)
            return 0;
        String lcTexto = texto.trim();
        // A comma means pt-BR input, where dots are thousands separators. Without a comma the dot
        // is the decimal point, so "1.234" reads as 1.234, not 1234.
        if (lcTexto.contains(","))
            lcTexto = lcTexto.replace(".", "").replace(",", ".");
        try {
            return Double.parseDouble(lcTexto);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String GerenateUID() {
        return UUID.randomUUID().toString();
    }

    public boolean EmailValido(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public boolean CPFValido(String cpf) {
        String d = cpf == null ? "" : cpf.replaceAll("\\D", "");
        // Eleven equal digits pass the check-digit arithmetic, so they are rejected first. Masks
        // are stripped before the length test.
        if (d.length() != 11 || d.matches("(\\d)\\1{10}"))
            return false;
        // 12345678909: weights 10..2 give 210, remainder 1, digit 0; weights 11..2 give 255,
        // remainder 2, digit 9, matching "09".
        return DigitoModulo11(d, 9, false) == d.charAt(9) - '0' && DigitoModulo11(d, 10, false) == d.charAt(10) - '0';
    }

    public boolean CNPJValido(String cnpj) {
        String d = cnpj == null ? "" : cnpj.replaceAll("\\D", "");
        if (d.length() != 14 || d.matches("(\\d)\\1{13}"))
            return false;
        // Positions 12 and 13 hold the two check digits.
        return DigitoModulo11(d, 12, true) == d.charAt(12) - '0' && DigitoModulo11(d, 13, true) == d.charAt(13) - '0';
    }

    /**
     * Check digit over the first n digits. CPF weights run from n + 1 down to 2; CNPJ weights
     * cycle 2..9 from the right.
     */
    private static int DigitoModulo11(String digitos, int n, boolean cnpj) {
        int soma = 0;
        for (int i = 0; i < n; i++) {
            // For CNPJ with n = 12 the weights run 5,4,3,2,9,8,7,6,5,4,3,2; with n = 13 they start
            // at 6.
            int peso = cnpj ? 2 + ((n - 1 - i) % 8) : n + 1 - i;
            soma += (digitos.charAt(i) - '0') * peso;
        }
        int resto = soma % 11;
        // Remainder 0 or 1 gives digit 0, so the result is always 0..9.
        return resto < 2 ? 0 : 11 - resto;
    }

    /**
     * Condition for a composite key: Valores is a comma list of items whose parts are separated
     * by dots, one part per field, e.g. fields {EMPRESA, REVENDA} with "1.2,1.3" give
     * "((EMPRESA = 1 and REVENDA = 2) or (EMPRESA = 1 and REVENDA = 3))". Parts are numbers unless
     * ValoresTexto is set, when they are quoted. An empty list gives "1 = 0".
     */
    public String MontaSqlComposta(String[] Campos, String Valores, boolean ValoresTexto) {
        if (StringEmpty(Valores))
            return "1 = 0";

        ArrayList<String> itens = new ArrayList<>();
        for (String item : Valores.split(",")) {
            // Items are split on "," and parts on ".", so neither character can appear inside a
            // value. Fewer parts than fields throws ArrayIndexOutOfBoundsException; extra parts
            // are ignored.
            String[] partes = item.trim().split("\\.");
            ArrayList<String> condicoes = new ArrayList<>();
            for (int i = 0; i < Campos.length; i++) {
                String parte = partes[i].trim();
                // Numeric parts go through Long.parseLong, so non-numeric text throws before
                // reaching the SQL; in text mode single quotes are doubled.
                condicoes.add(Campos[i] + " = " + (ValoresTexto ? "'" + parte.replace("'", "''") + "'" : String.valueOf(Long.parseLong(parte))));
            }
            itens.add("(" + TextUtils.join(" and ", condicoes) + ")");
        }
        return "(" + TextUtils.join(" or ", itens) + ")";
    }

    /**
     * The requested count is lowered until the instalment of Total + ValorOutros reaches
     * ValorMinimo (never below 1); ValorParcela is Total divided by that count.
     */
    public Geral.TParcela BuscaDadosParcela(int Quantidade, double Total, double ValorMinimo, double ValorOutros) {
        Geral.TParcela parcela = new Geral.TParcela();
        // Zero or a negative count is treated as 1.
        int qtd = Math.max(Quantidade, 1);
        // Total 300, ValorOutros 0, ValorMinimo 80, Quantidade 5: 60 and 75 are below 80, so it
        // stops at 3 instalments of 100. ValorOutros counts for the minimum but not for
        // ValorParcela.
        while (qtd > 1 && (Total + ValorOutros) / qtd < ValorMinimo)
            qtd--;
        parcela.Quantidade = qtd;
        parcela.ValorParcela = Total / qtd;
        return parcela;
    }

    //endregion

    //region Device, screen and UI (need the Context)

    public String GetDeviceName() {
        // The manufacturer is not repeated when MODEL already begins with it.
        if (Build.MODEL.toLowerCase().startsWith(Build.MANUFACTURER.toLowerCase()))
            return Build.MODEL;
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String GetAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public boolean TelefoneHabilitado() {
        return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public boolean allPermissionsGranted() {
        // Only CAMERA is checked, the one permission getRuntimePermissions asks for.
        return ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public void getRuntimePermissions() {
        if (ctx instanceof Activity)
            ActivityCompat.requestPermissions((Activity) ctx, new String[]{Manifest.permission.CAMERA}, 1);
    }

    /**
     * True when the Context is an Activity that is finishing or destroyed.
     */
    public boolean IsFinishing() {
        return ctx instanceof Activity && (((Activity) ctx).isFinishing() || ((Activity) ctx).isDestroyed());
    }

    public int UnitDPtoInt(int dp) {
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }

    public int getStatusBarHeight() {
        int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? ctx.getResources().getDimensionPixelSize(id) : 0;
    }

    public int getResourseId(String nome, String tipo) {
        return ctx.getResources().getIdentifier(nome, tipo, ctx.getPackageName());
    }

    /**
     * Shows the drawable "logo_<marca>" when the app has one; otherwise the view is hidden.
     */
    public void SetaImagemLogo(ImageView imagem, String marca) {
        // Drawable names are lowercase, so "ABC" looks up "logo_abc"; getIdentifier gives 0 when
        // no such drawable exists.
        int id = StringEmpty(marca) ? 0 : getResourseId("logo_" + marca.trim().toLowerCase(), "drawable");
        if (id != 0) {
            imagem.setImageResource(id);
        } else {
            imagem.setVisibility(View.GONE);
        }
    }

    public static void AlteraCorStatusBlack(Context context, Window window) {
        AlteraCorStatus(context, window, StatusBarColorStack.BlackTitle, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void AlteraCorStatusWhite(Context context, Window window) {
        AlteraCorStatus(context, window, StatusBarColorStack.WhiteTitle, 0);
    }

    /**
     * Follows the night mode: dark icons in the light theme, light icons in the dark theme;
     * nothing when the mode is undefined.
     */
    public static void AlteraCorStatusDefault(Context context, Window window) {
        // The mask keeps only the night-mode bits of uiMode.
        int modoNoturno = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (modoNoturno == Configuration.UI_MODE_NIGHT_NO)
            AlteraCorStatusBlack(context, window);
        else if (modoNoturno == Configuration.UI_MODE_NIGHT_YES)
            AlteraCorStatusWhite(context, window);
    }

    /**
     * Same steps as ExtendedPopupWindow's private versions, on the given Window. Below API 23
     * light icons are not supported, so the bar is black there.
     */
    private static void AlteraCorStatus(Context context, Window window, StatusBarColorStack cor, int flagIcones) {
        if (context.getApplicationContext() instanceof inicializacao)
            ((inicializacao) context.getApplicationContext()).setStatusColor(cor);

        // Replaces every system UI flag set before; LAYOUT_FULLSCREEN lets the content draw under
        // the status bar.
        window.getDecorView().setSystemUiVisibility(flagIcones | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Build.VERSION.SDK_INT < 23 ? Color.BLACK : Color.TRANSPARENT);
    }

    public void HideKeyboardFromView(View view) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void HideSoftKeyBoard() {
        if (!(ctx instanceof Activity))
            return;
        Activity activity = (Activity) ctx;
        View view = activity.getCurrentFocus();
        // Without a focused view the decor view supplies the window token.
        HideKeyboardFromView(view != null ? view : activity.getWindow().getDecorView());
    }

    public void ShowKeyboardFromView(View view) {
        // Focus first, so the input method attaches to this view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public int GetRadioGroupSelectedIndex(RadioGroup grupo) {
        // With nothing checked the id is -1, findViewById gives null and the result is -1. Only
        // direct children count.
        return grupo.indexOfChild(grupo.findViewById(grupo.getCheckedRadioButtonId()));
    }

    public void SetRadioGroupSelectedIndex(RadioGroup grupo, int indice) {
        // indice must be 0..childCount-1; otherwise getChildAt gives null and this throws.
        grupo.check(grupo.getChildAt(indice).getId());
    }

    /**
     * Haptic tap on the Activity's window; needs no permission.
     */
    public void ToqueFeedback() {
        if (ctx instanceof Activity)
            ((Activity) ctx).getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    public void AudioPlay(int recurso) {
        MediaPlayer mp = MediaPlayer.create(ctx, recurso);
        // create gives null when the resource cannot be prepared.
        if (mp == null)
            return;
        // The player is referenced nowhere else, so it is released when it finishes.
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();
    }

    public void MensagemToast(String mensagem, boolean longo) {
        Toast.makeText(ctx, mensagem, longo ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void MensagemAviso(String mensagem) {
        MensagemAviso(mensagem, null);
    }

    public void MensagemAviso(String mensagem, Constantes.OnBtnOk onOk) {
        Mensagem("Atenção", mensagem, onOk);
    }

    public void MensagemConfirmacao(String mensagem) {
        MensagemConfirmacao(mensagem, null);
    }

    public void MensagemConfirmacao(String mensagem, Constantes.OnBtnOk onOk) {
        Mensagem("Confirmação", mensagem, onOk);
    }

    /**
     * Modal dialog with an OK button; onOk (if any) runs after OK. Skipped when the Activity is
     * going away.
     */
    private void Mensagem(String titulo, String mensagem, final Constantes.OnBtnOk onOk) {
        // Showing a dialog on a finishing or destroyed Activity throws BadTokenException.
        if (IsFinishing())
            return;
        new AlertDialog.Builder(ctx)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> {
                    if (onOk != null)
                        onOk.onSelected(null, null);
                })
                .show();
    }

    public void CopiaAreaTransferencia(String texto) {
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("texto", texto));
    }

    /**
     * Broadcast with action Aplicacao.getAppSignature(context) + nome and extra "data".
     */
    public void broadcastMessage(Context context, String nome, String dados) {
        // The receiver's filter must use the same signature prefix plus nome.
        Intent intent = new Intent(Aplicacao.getAppSignature(context) + nome);
        intent.putExtra("data", dados);
        context.sendBroadcast(intent);
    }

    private void IniciaActivity(Intent intent) {
        if (!(ctx instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MensagemToast("Nenhum aplicativo disponível para esta ação.", false);
        }
    }

    public void OpenUrl(String url) {
        IniciaActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void NavegarGPS(String endereco) {
        // geo:0,0?q= asks the maps app to search the address text; Uri.encode escapes its spaces
        // and commas.
        IniciaActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(endereco))));
    }

    public void Discar(String telefone) {
        IniciaActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telefone)));
    }

    /**
     * Opens WhatsApp for the number with the text prefilled. Numbers of up to 11 digits (DDD +
     * number) get the Brazilian country code 55.
     */
    public void ChamarWhats(String telefone, String mensagem) {
        String numero = telefone == null ? "" : telefone.replaceAll("\\D", "");
        // "(11) 91234-5678" has 11 digits and becomes "5511912345678"; 12 or more digits are kept
        // as they are.
        if (numero.length() <= 11)
            numero = "55" + numero;
        try {
            OpenUrl("https://api.whatsapp.com/send?phone=" + numero + "&text=" + URLEncoder.encode(mensagem == null ? "" : mensagem, "UTF-8"));
        } catch (Exception e) {
            MensagemToast("Não foi possível abrir o WhatsApp.", false);
        }
    }

    /**
     * Shares a JPEG picture of the view (through the app's FileProvider) with the subject and
     * text; titulo is the chooser title.
     */
    public void ShareView(View view, String titulo, String assunto, String texto) {
        try {
            // A view not yet laid out has zero size, which makes createBitmap throw; the catch
            // shows the toast.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // JPEG has no alpha, so the background is painted white; transparent pixels would
            // otherwise turn black.
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);

            // App-specific storage needs no storage permission; the same name is overwritten on
            // each share.
            File arquivo = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "compartilhar.jpg");
            try (FileOutputStream fos = new FileOutputStream(arquivo)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            // The FileProvider authority must equal Aplicacao.getAppSignature(ctx), and its paths
            // must cover this folder.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ctx, Aplicacao.getAppSignature(ctx), arquivo));
            intent.putExtra(Intent.EXTRA_SUBJECT, assunto);
            intent.putExtra(Intent.EXTRA_TEXT, texto);
            // Lets the receiving app read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            IniciaActivity(Intent.createChooser(intent, titulo));
        } catch (Exception e) {
            MensagemToast("Não foi possível compartilhar.", false);
        }
    }

    //endregion

    //region Images

    /**
     * Downloaded image, or null on any failure.
     */
    public Bitmap BitmapFromUrl(String url) {
        HttpURLConnection con = null;
        try {
            con = AbreConexao(url);
            try (InputStream is = con.getInputStream()) {
                // A non-200 reply makes getInputStream throw; undecodable data gives null.
                return BitmapFactory.decodeStream(is);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (con != null)
                con.disconnect();
        }
    }

    /**
     * Centre square cut to a circle; null gives null.
     */
    public Bitmap CircleCropBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        int lado = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap result = Bitmap.createBitmap(lado, lado, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Circle first; SRC_IN then keeps the bitmap only where the circle was drawn.
        canvas.drawCircle(lado / 2f, lado / 2f, lado / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Negative offsets centre the longer side, cutting its edges.
        canvas.drawBitmap(bitmap, (lado - bitmap.getWidth()) / 2f, (lado - bitmap.getHeight()) / 2f, paint);
        return result;
    }

    /**
     * Reads Origem, scales it so the longer side is at most TamanhoMaximo, rotates it by Rotacao
     * degrees and writes it as JPEG to Destino (which may be the same file).
     */
    public void ReduzImagem(String Origem, String Destino, int TamanhoMaximo, int Rotacao) {
        BitmapFactory.Options opcoes = new BitmapFactory.Options();
        // Reads only the size, without allocating pixels.
        opcoes.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Origem, opcoes);

        int amostra = 1;
        // TamanhoMaximo must be positive. Power-of-two sampling while the halved side still
        // reaches the limit: 4000 px with limit 1000 gives 4 (1000 px); 3000 px gives 2 (1500 px),
        // scaled below.
        while (Math.max(opcoes.outWidth, opcoes.outHeight) / (amostra * 2) >= TamanhoMaximo)
            amostra *= 2;
        opcoes.inJustDecodeBounds = false;
        opcoes.inSampleSize = amostra;
        Bitmap bitmap = BitmapFactory.decodeFile(Origem, opcoes);
        // An unreadable Origem ends here with no message set.
        if (bitmap == null)
            return;

        // Capped at 1, so small images are never enlarged.
        float escala = Math.min(1f, (float) TamanhoMaximo / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Matrix matriz = new Matrix();
        matriz.postScale(escala, escala);
        // Scale, then rotate; 90 or 270 degrees swap width and height.
        matriz.postRotate(Rotacao);
        Bitmap reduzida = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matriz, true);

        // Destino may equal Origem because the pixels are already in memory before the file is
        // opened for writing.
        try (FileOutputStream fos = new FileOutputStream(Destino)) {
            reduzida.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } catch (Exception e) {
            lcMensagemErro = "Erro ao gravar imagem: " + e.getMessage();
        }
    }

    //endregion
}
