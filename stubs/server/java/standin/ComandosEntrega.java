// Stand-in for the dealership's web service, for runs and tests: the commands of the vehicle deliveries (the
// client's deliveries and their milestones, the rating of a delivered vehicle) and the read receipts of the
// notifications, from the tables standin/entrega.sql creates.
package standin;

import com.google.gson.JsonObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ComandosEntrega extends Banco {
    // The milestones' columns and the fields the app reads them under, sent as dd/MM/yyyy HH:mm:ss text.
    private static final String[][] DATAS = {{"DTA_EMISSAO_PROPOSTA", "DataEmissaoProposta"},
            {"DTA_VENDA_VEICULO", "DataVendaVeiculo"}, {"DTA_APROVACAO_FINANCEIRA", "DataAprovacaoFinanceira"},
            {"DTA_ACAO_AGENDAMENTO", "DataAcaoAgendamento"}, {"DTA_ACESSORIOS_AGENDADO", "DataAcessoriosAgendado"},
            {"DTA_DOCUMENTO", "DataDocumento"}, {"DTA_ATIVACAO_SOFTWARE", "DataAtivacaoSoftware"},
            {"DTA_NEGOCIACAO_SEGURO", "DataNegociacaoSeguro"}, {"DTA_ACESSORIOS_CONCLUIDO", "DataAcessoriosConcluido"},
            {"DTA_REVISAO_ENTREGA", "DataRevisaoEntrega"}, {"DTA_LAVAGEM", "DataLavagem"},
            {"DTA_ENTREGA_PREVISTA", "DataEntregaPrevista"}, {"DTA_ENTREGA_REAL", "DataEntregaReal"}};
    // A delivery as TBuscaAgendaEntregaResultadoItem: the vehicle, store, salesman, milestones and files (the admin
    // part reads it too).
    static final String ENTREGA;

    static {
        StringBuilder datas = new StringBuilder();
        for (String[] data : DATAS)
            datas.append("formatdatetime(A.").append(data[0]).append(", 'dd/MM/yyyy HH:mm:ss') \"").append(data[1]).append("\", ");
        ENTREGA = """
                select A.ID "Id", A.PROPOSTA "Proposta", E.EMPRESA_DMS "EmpresaDMS", E.REVENDA_DMS "RevendaDMS",
                       A.VEICULO "Veiculo", A.CHASSI "Chassi", A.PLACA "Placa", A.RENAVAM "Renavam", G.MARCA "Marca",
                       A.MODELO "CodigoModelo", trim(coalesce(MA.NOME_MARCA, '') || ' ' || coalesce(M.DES_MODELO, A.MODELO))
                       "DescricaoModelo", A.ANO_FABRICACAO "AnoFabricacao", A.ANO_MODELO "AnoModelo", A.NOVO_USADO "NovoUsado",
                       A.SITUACAO_VEICULO "SituacaoVeiculo", A.INFO_AD "InfoAd", C.DES_COR "DesCor",
                       CB.DES_COMBUSTIVEL "DesCombustivel", E.ID "IdEmpresa", E.NOME "NomeFantasia", A.ID_CLIENTE "IdCliente",
                       U.NOME "NomeVendedor", coalesce(U.ID_ARQUIVO_FOTO, 0) "IdArquivoVendedor",
                       coalesce(A.ID_ARQUIVO_DOCUMENTO, 0) "IdArquivoDocumento",
                       coalesce(A.ID_ARQUIVO_ACESSORIOS, 0) "IdArquivoAcessorios",
                       coalesce(A.ID_ARQUIVO_ENTREGA, 0) "IdArquivoEntrega", """ + datas + """
                       A.PRONTO_ENTREGA "ProntoEntrega", A.DTA_ENTREGA_REAL is not null "VeiculoEntregue",
                       cast(A.AVALIACAO_CLIENTE as varchar) "AvaliacaoCliente", A.OBSERVACAO_CLIENTE "ObservacaoCliente",
                       case when A.DTA_ENTREGA_REAL is not null then 'VEÍCULO ENTREGUE'
                            when A.PRONTO_ENTREGA then 'PRONTO PARA ENTREGA' else 'EM PREPARAÇÃO' end "SituacaoEntrega"
                  from VEI_AGENDA_ENTREGA A
                  join GER_EMPRESA E on E.ID = A.ID_EMPRESA
                  join GER_EMPRESA_GRUPO G on G.ID = E.ID_EMPRESA_GRUPO
                  left join GER_USUARIO U on U.ID = A.ID_USUARIO_VENDEDOR
                  left join VEI_MODELO M on M.EMPRESA = E.EMPRESA_DMS and M.MODELO = A.MODELO
                  left join VEI_FAMILIA F on F.EMPRESA = M.EMPRESA and F.FAMILIA = M.FAMILIA
                  left join GER_MARCA MA on MA.MARCA = F.MARCA
                  left join VEI_COR C on C.EMPRESA = E.EMPRESA_DMS and C.COR = A.COR
                  left join VEI_COMBUSTIVEL CB on CB.COMBUSTIVEL = A.COMBUSTIVEL
                """;
    }

    ComandosEntrega(Connection bd) throws SQLException {
        super(bd);
        roda("entrega.sql");
    }

    @Override
    Set<String> comSessao() {
        return Set.of("buscaagendaentrega", "avaliacaoatendimento");
    }

    @Override
    boolean responde(String comando, JsonObject q, Map<String, Object> r, Object usuario, String base) throws Exception {
        switch (comando) {
            case "buscaagendaentrega" -> buscaAgendaEntrega(q, r, usuario);
            case "avaliacaoatendimento" -> {
                // Only a delivery's rating (Tipo "E") is this part's.
                if (!"E".equals(texto(q, "Tipo")))
                    return false;
                String nota = texto(q, "Nota");
                if (nota == null || !nota.matches("[1-5]"))
                    erro(r, "Nota inválida.");
                else if (altera("update VEI_AGENDA_ENTREGA set AVALIACAO_CLIENTE = ?, OBSERVACAO_CLIENTE = ? where ID = ? "
                                + "and ID_CLIENTE = (select ID_CLIENTE from GER_USUARIO where ID = ?) "
                                + "and DTA_ENTREGA_REAL is not null and AVALIACAO_CLIENTE is null",
                        Integer.valueOf(nota), texto(q, "Observacao"), (long) numero(q, "Id"), usuario) == 0)
                    erro(r, "Entrega não encontrada, ainda não entregue ou já avaliada.");
            }
            case "confirmaleituranotificacao" -> {
                // Sent without a session check: the user is the session's, else the one the request names.
                Object quem = usuario != null ? usuario : (long) numero(q, "IdUsuario");
                String tipo = texto(q, "Tipo"), id = texto(q, "IdNotificacao");
                altera("insert into GER_NOTIFICACAO_LEITURA (TIPO, ID_NOTIFICACAO, ID_USUARIO) select ?, ?, ? "
                        + "where not exists (select 1 from GER_NOTIFICACAO_LEITURA where TIPO = ? and ID_NOTIFICACAO = ? "
                        + "and ID_USUARIO = ?)", tipo, id, quem, tipo, id, quem);
                altera("update GER_NOTIFICACAO_LEITURA set " + (q.has("Recebimento") && q.get("Recebimento").getAsBoolean()
                        ? "DTA_RECEBIMENTO" : "DTA_LEITURA") + " = current_timestamp where TIPO = ? and ID_NOTIFICACAO = ? "
                        + "and ID_USUARIO = ?", tipo, id, quem);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    // The session client's deliveries in the group IdEmpresaGrupo names (0: any), newest proposal first;
    // IdAgendamento, when given, asks for that one alone.
    private void buscaAgendaEntrega(JsonObject q, Map<String, Object> r, Object usuario) throws SQLException {
        long id = (long) numero(q, "IdAgendamento");
        double grupo = numero(q, "IdEmpresaGrupo");
        List<Map<String, Object>> itens = linhas(ENTREGA + "where A.ID_CLIENTE = (select ID_CLIENTE from GER_USUARIO where ID = ?) "
                + "and (? = 0 or A.ID = ?) and (? = 0 or G.ID = ?) order by A.DTA_EMISSAO_PROPOSTA desc", usuario, id, id, grupo, grupo);
        if (id > 0 && itens.isEmpty())
            erro(r, "Entrega não encontrada.");
        r.put("Itens", itens);
    }
}
