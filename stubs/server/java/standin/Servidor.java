// Stand-in for the dealership's web service, for runs and tests: an HTTP server on loopback that speaks the
// app's wire format (gzip + Base64 bodies, JSON with a trailing "Verificador") and answers the comandos/*.ashx
// commands from an in-memory H2 database (see Comandos). It also serves back the files sent by EnviaArquivo, and
// answers the GETs of the outside services the app reaches under the same address: the store page with the
// latest app version, the radio's now-playing title, the group's parts store page and the workshop's payment page.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Servidor {
    static final Gson GSON = new Gson();
    // The request JSON ends with ,"Verificador":"<sha-256 of the JSON before it was added>"}
    private static final Pattern VERIFICADOR = Pattern.compile("(?s)(.*?),?\"Verificador\":\"(\\w*)\"}\\s*");
    private static final String TEXTO = "text/plain; charset=utf-8";

    private final HttpServer http;
    private final Comandos comandos;

    private Servidor(HttpServer http, Comandos comandos) {
        this.http = http;
        this.comandos = comandos;
    }

    /** Starts the stand-in on loopback; porta 0 takes a free port. */
    public static Servidor iniciar(int porta) throws Exception {
        Comandos comandos = new Comandos();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        Servidor servidor = new Servidor(http, comandos);
        http.createContext("/", servidor::atende);
        http.start();
        return servidor;
    }

    public int porta() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + porta() + "/";
    }

    public void parar() {
        http.stop(0);
        comandos.fechar();
    }

    public static void main(String[] args) throws Exception {
        System.out.println(iniciar(Integer.getInteger("standin.porta", 8089)).url());
    }

    private void atende(HttpExchange x) throws IOException {
        try {
            String caminho = x.getRequestURI().getPath();
            String nome = caminho.substring(caminho.lastIndexOf('/') + 1).toLowerCase();
            String host = x.getRequestHeaders().getFirst("Host");
            String base = host == null ? url() : "http://" + host + "/";
            if (caminho.startsWith("/arquivos/")) {
                Object[] arquivo = comandos.arquivo(nome);
                if (arquivo == null)
                    responde(x, 404, TEXTO, "Arquivo não encontrado.".getBytes(UTF_8));
                else
                    responde(x, 200, (String) arquivo[0], (byte[]) arquivo[1]);
            } else if (caminho.equalsIgnoreCase("/store/apps/details")) {
                String pagina = comandos.paginaLoja(parametro(x, "id"));
                if (pagina == null)
                    responde(x, 404, TEXTO, "Aplicativo não encontrado.".getBytes(UTF_8));
                else
                    responde(x, 200, "text/html; charset=utf-8", pagina.getBytes(UTF_8));
            } else if (caminho.equalsIgnoreCase("/pecas")) {
                String pagina = comandos.paginaPecas(parametro(x, "grupo"));
                if (pagina == null)
                    responde(x, 404, TEXTO, "Loja não encontrada.".getBytes(UTF_8));
                else
                    responde(x, 200, "text/html; charset=utf-8", pagina.getBytes(UTF_8));
            } else if (caminho.equalsIgnoreCase("/pagamento")) {
                String pagina = comandos.paginaPagamento(parametro(x, "id"));
                if (pagina == null)
                    responde(x, 404, TEXTO, "Pagamento não encontrado.".getBytes(UTF_8));
                else
                    responde(x, 200, "text/html; charset=utf-8", pagina.getBytes(UTF_8));
            } else if (caminho.equalsIgnoreCase("/players/personalizado/RecuperaMusica.aspx")) {
                responde(x, 200, TEXTO, comandos.tituloRadio(parametro(x, "p")).getBytes(UTF_8));
            } else if (!nome.endsWith(".ashx")) {
                responde(x, 404, TEXTO, "Não encontrado.".getBytes(UTF_8));
            } else if (x.getRequestMethod().equals("GET")) {
                responde(x, 200, TEXTO, "OK".getBytes(UTF_8));
            } else {
                Matcher m = VERIFICADOR.matcher(descomprime(new String(x.getRequestBody().readAllBytes(), UTF_8)));
                if (!m.matches() || !sha256(m.group(1) + "}").equals(m.group(2))) {
                    responde(x, 400, TEXTO, "Verificador inválido.".getBytes(UTF_8));
                    return;
                }
                String comando = nome.substring(0, nome.length() - ".ashx".length());
                Map<String, Object> resposta = comandos.executa(comando,
                        JsonParser.parseString(m.group(1) + "}").getAsJsonObject(), base);
                if (resposta == null)
                    responde(x, 404, TEXTO, ("Comando desconhecido: " + comando).getBytes(UTF_8));
                else
                    responde(x, 200, TEXTO, comprime(GSON.toJson(resposta)));
            }
        } catch (Exception e) {
            responde(x, 500, TEXTO, String.valueOf(e).getBytes(UTF_8));
        }
    }

    // A query string parameter of the request, or null.
    private static String parametro(HttpExchange x, String nome) {
        String query = x.getRequestURI().getRawQuery();
        for (String par : query == null ? new String[0] : query.split("&"))
            if (par.startsWith(nome + "="))
                return URLDecoder.decode(par.substring(nome.length() + 1), UTF_8);
        return null;
    }

    private static void responde(HttpExchange x, int status, String tipo, byte[] corpo) throws IOException {
        x.getResponseHeaders().set("Content-Type", tipo);
        x.sendResponseHeaders(status, corpo.length);
        x.getResponseBody().write(corpo);
        x.close();
    }

    static String descomprime(String texto) throws IOException {
        byte[] gzip = Base64.getMimeDecoder().decode(texto.trim());
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(gzip))) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    static byte[] comprime(String texto) throws IOException {
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(saida)) {
            gzip.write(texto.getBytes(UTF_8));
        }
        return Base64.getEncoder().encode(saida.toByteArray());
    }

    static String sha256(String texto) throws NoSuchAlgorithmException {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(texto.getBytes(UTF_8)));
    }
}
