// Stand-in for the dealership's web service, for runs and tests: its in-memory H2 database and what every part of its
// commands answers with. Each part runs its own script of tables and first rows under standin/ and answers its own
// commands; Comandos hands it those it doesn't answer itself.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

abstract class Banco {
    static final DateTimeFormatter DATA_HORA = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    final Connection bd;

    Banco(Connection bd) {
        this.bd = bd;
    }

    /** Runs standin/&lt;nome&gt;: tables and their first rows. */
    void roda(String nome) throws SQLException {
        try (Statement st = bd.createStatement()) {
            st.execute("runscript from 'classpath:/standin/" + nome + "' charset 'UTF-8'");
        }
    }

    /** Answers a command of this part into r and returns true; false when the command is not this part's. */
    boolean responde(String comando, JsonObject q, Map<String, Object> r, Object usuario, String base) throws Exception {
        return false;
    }

    /** The commands of this part that answer {"SessaoValida":false,...} without an open session. */
    Set<String> comSessao() {
        return Set.of();
    }

    // Appends one TRetornoDados group: its columns (with .NET type names) and its rows as a JSON array of arrays.
    // Rows repeating an earlier row's values in the filtro columns are left out.
    @SuppressWarnings("unchecked")
    void grupo(Map<String, Object> r, String sql, List<String> filtro, Object... p) throws SQLException {
        try (PreparedStatement ps = prepara(sql, p); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            List<Map<String, Object>> colunas = new ArrayList<>();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                Map<String, Object> coluna = new LinkedHashMap<>();
                coluna.put("Nome", md.getColumnLabel(i));
                coluna.put("Tipo", tipo(md.getColumnType(i)));
                coluna.put("Tamanho", 0);
                coluna.put("AceitaNull", md.isNullable(i) != ResultSetMetaData.columnNoNulls);
                coluna.put("ValorPadrao", "");
                coluna.put("OrdenacaoAscendente", false);
                colunas.add(coluna);
            }
            List<List<Object>> linhas = new ArrayList<>();
            Set<List<Object>> vistos = new HashSet<>();
            while (rs.next()) {
                List<Object> linha = new ArrayList<>(), chave = new ArrayList<>();
                for (int i = 1; i <= colunas.size(); i++) {
                    Object valor = switch ((String) colunas.get(i - 1).get("Tipo")) {
                        case "System.DateTime" -> {
                            Timestamp t = rs.getTimestamp(i);
                            yield t == null ? null : t.toLocalDateTime().format(DATA_HORA);
                        }
                        case "System.Byte[]" -> {
                            byte[] b = rs.getBytes(i);
                            yield b == null ? null : Base64.getEncoder().encodeToString(b);
                        }
                        default -> rs.getObject(i);
                    };
                    linha.add(valor);
                    if (filtro.contains(md.getColumnLabel(i)))
                        chave.add(valor);
                }
                if (chave.isEmpty() || vistos.add(chave))
                    linhas.add(linha);
            }
            ((List<Object>) r.computeIfAbsent("GrupoCampos", k -> new ArrayList<>())).add(Map.of("Colunas", colunas));
            ((List<Object>) r.computeIfAbsent("ListaDados", k -> new ArrayList<>())).add(Servidor.GSON.toJson(linhas));
            r.merge("RecordCount", linhas.size(), (a, b) -> (Integer) a + (Integer) b);
        }
    }

    static String tipo(int tipoJdbc) {
        return switch (tipoJdbc) {
            case Types.TINYINT, Types.SMALLINT -> "System.Int16";
            case Types.INTEGER -> "System.Int32";
            case Types.BIGINT -> "System.Int64";
            case Types.DECIMAL, Types.NUMERIC -> "System.Decimal";
            case Types.REAL -> "System.Single";
            case Types.FLOAT, Types.DOUBLE -> "System.Double";
            case Types.DATE, Types.TIME, Types.TIMESTAMP, Types.TIMESTAMP_WITH_TIMEZONE -> "System.DateTime";
            case Types.BOOLEAN, Types.BIT -> "System.Boolean";
            case Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY, Types.BLOB -> "System.Byte[]";
            default -> "System.String";
        };
    }

    PreparedStatement prepara(String sql, Object... p) throws SQLException {
        PreparedStatement ps = bd.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        for (int i = 0; i < p.length; i++)
            ps.setObject(i + 1, p[i]);
        return ps;
    }

    List<Map<String, Object>> linhas(String sql, Object... p) throws SQLException {
        List<Map<String, Object>> linhas = new ArrayList<>();
        try (PreparedStatement ps = prepara(sql, p); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                Map<String, Object> linha = new LinkedHashMap<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    linha.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
                linhas.add(linha);
            }
        }
        return linhas;
    }

    Object valor(String sql, Object... p) throws SQLException {
        List<Map<String, Object>> linhas = linhas(sql, p);
        return linhas.isEmpty() ? null : linhas.get(0).values().iterator().next();
    }

    int altera(String sql, Object... p) throws SQLException {
        try (PreparedStatement ps = prepara(sql, p)) {
            return ps.executeUpdate();
        }
    }

    long insere(String sql, Object... p) throws SQLException {
        try (PreparedStatement ps = prepara(sql, p)) {
            ps.executeUpdate();
            ResultSet chave = ps.getGeneratedKeys();
            chave.next();
            return chave.getLong(1);
        }
    }

    static Map<String, Object> erro(Map<String, Object> r, String mensagem) {
        r.put("Erro", true);
        r.put("MensagemErro", mensagem);
        return r;
    }

    static String texto(JsonObject o, String campo) {
        JsonElement e = o.get(campo);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static double numero(JsonObject o, String campo) {
        JsonElement e = o.get(campo);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static JsonArray lista(JsonObject o, String campo) {
        JsonElement e = o.get(campo);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    // A date as the app sends it: yyyy-MM-dd'T'HH:mm:ss in a request object, dd/MM/yyyy in an Atualizacao value.
    static LocalDate data(String texto) {
        if (texto == null || texto.isEmpty())
            return null;
        if (texto.contains("/"))
            return LocalDate.parse(texto.substring(0, 10), DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        return LocalDate.parse(texto.substring(0, 10));
    }
}
