// Stand-in for the dealership's web service, for runs and tests: the chats of the clients with the stores'
// departments (standin/chat.sql): the client's list of chats, a new chat, a message (which also returns what the
// SQL it carries selects) and the client's rating of a closed chat.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ComandosChat extends Banco {

    ComandosChat(Connection bd) throws SQLException {
        super(bd);
        roda("chat.sql");
    }

    @Override
    Set<String> comSessao() {
        return Set.of("buscaleadscliente", "chatnovo", "chatmensagem", "avaliacaoatendimento");
    }

    @Override
    boolean responde(String comando, JsonObject q, Map<String, Object> r, Object usuario, String base) throws Exception {
        switch (comando) {
            case "buscaleadscliente" -> buscaLeadsCliente(q, r, usuario);
            case "chatnovo" -> chatNovo(q, r);
            case "chatmensagem" -> chatMensagem(q, r, usuario);
            case "avaliacaoatendimento" -> {
                // Tipo "C" rates a chat; the other kinds of service are rated by other parts.
                if (!"C".equals(texto(q, "Tipo")))
                    return false;
                List<Map<String, Object>> chats = linhas("select AVALIACAO_CLIENTE from CHAT_CAPA where ID = ?",
                        (long) numero(q, "Id"));
                if (chats.isEmpty())
                    erro(r, "Atendimento não encontrado.");
                else if (chats.get(0).get("AVALIACAO_CLIENTE") != null)
                    erro(r, "Este atendimento já foi avaliado.");
                else
                    altera("update CHAT_CAPA set AVALIACAO_CLIENTE = ?, OBSERVACAO_AVALIACAO = ? where ID = ?",
                            Integer.valueOf(texto(q, "Nota")), texto(q, "Observacao"), (long) numero(q, "Id"));
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    // The client's chats not deleted by the client, newest first, in the columns of the app's local CHAT_CAPA:
    // QTD_PENDENTE counts the messages of the dealership the client has not read; NOME_USUARIO is the advisor who took
    // the chat, else "Aguardando Consultor". QtdAlertaPendente is the number of the session user's inbox messages not yet
    // opened.
    private void buscaLeadsCliente(JsonObject q, Map<String, Object> r, Object usuario) throws SQLException {
        Map<String, Object> dados = new LinkedHashMap<>();
        grupo(dados, """
                select A.ID, A.ANDAMENTO,
                       (select count(*) from CHAT_ITEM I where I.ID_CHAT = A.ID and I.DTA_LEITURA is null
                           and I.ID_USUARIO not in (select ID from GER_USUARIO where ID_CLIENTE = A.ID_CLIENTE)) QTD_PENDENTE,
                       A.ASSUNTO, coalesce(U.NOME, 'Aguardando Consultor') NOME_USUARIO,
                       (select MENSAGEM from CHAT_ITEM I where I.ID_CHAT = A.ID order by I.ID desc limit 1) ULTIMA_MENSAGEM,
                       A.ID_DEPARTAMENTO, U.ID_ARQUIVO_FOTO, coalesce(A.DTA_ULTIMA_MENSAGEM, A.DTA_INICIO) DTA_ULT_MENSAGEM,
                       0 ORDEM, A.ID_ATENDIMENTO
                  from CHAT_CAPA A
                  left join GER_USUARIO U on U.ID = A.ID_USUARIO_TOMADOR
                 where A.ID_CLIENTE = ? and A.EXCLUIDO_CLIENTE = 0
                 order by DTA_ULT_MENSAGEM desc, A.ID desc""", List.of(), (long) numero(q, "IdCliente"));
        r.put("RetornoDados", dados);
        r.put("QtdAlertaPendente", valor("select count(*) from GER_MENSAGEM_USUARIO where ID_USUARIO = ? and DTA_LEITURA is null",
                usuario));
    }

    // A chat of the client in the store's department (IdDepartamento, else the store's department of TipoDepartamento).
    // Unless IgnorarRepetido, the client's open chat in that department is the one answered.
    private void chatNovo(JsonObject q, Map<String, Object> r) throws SQLException {
        long cliente = (long) numero(q, "IdCliente");
        int empresa = (int) numero(q, "IdEmpresa");
        Object departamento = numero(q, "IdDepartamento") > 0
                ? valor("select ID_DEPARTAMENTO from GER_DEPARTAMENTO where ID_DEPARTAMENTO = ?", (int) numero(q, "IdDepartamento"))
                : valor("select ID_DEPARTAMENTO from GER_DEPARTAMENTO where ID_EMPRESA = ? and TIPO = ? order by ID_DEPARTAMENTO",
                        empresa, (int) numero(q, "TipoDepartamento"));
        if (valor("select ID from FAT_CLIENTE where ID = ?", cliente) == null) {
            erro(r, "Cliente não encontrado.");
            return;
        }
        if (departamento == null) {
            erro(r, "A loja não tem departamento para este atendimento.");
            return;
        }
        Object aberto = q.has("IgnorarRepetido") && q.get("IgnorarRepetido").getAsBoolean() ? null
                : valor("select ID from CHAT_CAPA where ID_CLIENTE = ? and ID_DEPARTAMENTO = ? and ANDAMENTO", cliente, departamento);
        JsonElement dms = q.get("AtendimentoDMS");
        r.put("IdChat", aberto != null ? aberto : insere("""
                insert into CHAT_CAPA (ID_CLIENTE, ID_EMPRESA, ID_DEPARTAMENTO, ASSUNTO, ANDAMENTO, DTA_INICIO,
                    ID_USUARIO_TOMADOR, ID_ATENDIMENTO, ATENDIMENTO_DMS)
                values (?, ?, ?, ?, true, current_timestamp, ?, ?, ?)""", cliente, empresa, departamento, texto(q, "Assunto"),
                numero(q, "IdUsuarioTomador") > 0 ? (long) numero(q, "IdUsuarioTomador") : null,
                numero(q, "IdAtendimento") > 0 ? (long) numero(q, "IdAtendimento") : null,
                dms == null || dms.isJsonNull() ? null : dms.toString()));
    }

    // Stores the message of the session user (IdChat 0: none, only reading), marks what it says as read, then returns
    // in RetornoDados what the SQL of its BuscaDados selects. Tipo 2, a request to close, ends the chat.
    private void chatMensagem(JsonObject q, Map<String, Object> r, Object usuario) throws SQLException {
        long chat = (long) numero(q, "IdChat");
        String mensagem = texto(q, "Mensagem");
        if (chat > 0 && mensagem != null && !mensagem.isEmpty()) {
            if (valor("select ID from CHAT_CAPA where ID = ?", chat) == null) {
                erro(r, "Atendimento não encontrado.");
                return;
            }
            int tipo = (int) numero(q, "Tipo");
            insere("insert into CHAT_ITEM (ID_CHAT, MENSAGEM, DTA_MENSAGEM, TIPO, ID_ARQUIVO, ID_USUARIO) "
                            + "values (?, ?, current_timestamp, ?, ?, ?)", chat, mensagem, tipo,
                    numero(q, "IdArquivo") > 0 ? (long) numero(q, "IdArquivo") : null, usuario);
            altera("update CHAT_CAPA set DTA_ULTIMA_MENSAGEM = current_timestamp, ANDAMENTO = ANDAMENTO and ? <> 2 where ID = ?",
                    tipo, chat);
        }
        if (numero(q, "IdMensagemLida") > 0)
            altera("update CHAT_ITEM set DTA_LEITURA = current_timestamp where ID = ? and DTA_LEITURA is null and ID_USUARIO <> ?",
                    (long) numero(q, "IdMensagemLida"), usuario);
        if (numero(q, "IdChatLeitura") > 0)
            altera("update CHAT_ITEM set DTA_LEITURA = current_timestamp where ID_CHAT = ? and DTA_LEITURA is null and ID_USUARIO <> ?",
                    (long) numero(q, "IdChatLeitura"), usuario);
        Map<String, Object> dados = new LinkedHashMap<>();
        JsonElement buscaDados = q.get("BuscaDados");
        if (buscaDados != null && buscaDados.isJsonObject())
            for (JsonElement comandoSql : lista(buscaDados.getAsJsonObject(), "ListaComandos"))
                grupo(dados, texto(comandoSql.getAsJsonObject(), "Comando"), List.of());
        r.put("RetornoDados", dados);
    }
}
