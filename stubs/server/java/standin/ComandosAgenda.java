// Stand-in for the dealership's web service, for runs and tests: the commands of the workshop's agenda (the client's
// appointments, the services and kits to book, the advisors' free times, booking, confirming and cancelling, an
// appointment's data and timeline) and of the check-ins' detail and PDF. Tables and first rows in standin/agenda.sql.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Answers the workshop agenda's commands from a JSON request by querying and updating the
 * connected database and filling the response map r, after the constructor has run agenda.sql;
 * responde gives false for a command its switch does not name, and comSessao returns the same ten
 * names the switch answers. buscaAgendamentos cuts the span from the earliest opening to the
 * latest closing among the listed advisors into 30-minute blocks, then checks each block, and each
 * run of TempoPrevisto hours starting there, against that advisor's periods and uncancelled
 * appointments of the day. incluiAgendamento repeats the overlap check before inserting, so a time
 * booked since the listing is refused. atendimento, used by buscadadosatendimento and after
 * atualizaatendimento, joins the appointment with its vehicle, order, payments, check-ins and
 * services, and builds the timeline from which of its dates are set; checkin nests its model the
 * same way, one query per level.
 */
class ComandosAgenda extends Banco {
    /** The appointments of a client (A) still current: not cancelled, without a closed order, and ahead or in the
     * workshop. The home counts them too. */
    static final String ATUAL = """
            A.DTA_CANCELAMENTO is null
            and not exists (select 1 from OFI_ORDEM_SERVICO O where O.EMPRESA = A.EMPRESA and O.REVENDA = A.REVENDA
                and O.CONTATO = A.CONTATO and O.SITUACAO_OS = 9)
            and (A.DTA_TERMINO >= current_date or exists (select 1 from OFI_ORDEM_SERVICO O where O.EMPRESA = A.EMPRESA
                and O.REVENDA = A.REVENDA and O.CONTATO = A.CONTATO))""";
    // The agenda is made of blocks of this many minutes from the store's opening.
    private static final int BLOCO = 30;
    private static final DateTimeFormatter HORA = DateTimeFormatter.ofPattern("HH:mm:ss");
    // An appointment as TDadosAtendimento names it, with its situation.
    private static final String ATENDIMENTO = """
            select A.EMPRESA "Empresa", A.REVENDA "Revenda", A.CONTATO "Contato", 0 "IdAtendimento", 'O' "Origem",
                   formatdatetime(A.DTA_CONTATO, 'dd/MM/yyyy HH:mm:ss') "DataContato",
                   formatdatetime(A.DTA_AGENDAMENTO, 'dd/MM/yyyy HH:mm:ss') "DataAgendamento",
                   formatdatetime(A.DTA_TERMINO, 'dd/MM/yyyy HH:mm:ss') "DataAgendamentoTermino",
                   C.NOME "NomeClienteAtendimento", V.NOME "NomeConsultor", D.NOME "NomeDepartamentoConsultor",
                   A.SOLICITACAO "Descricao", A.DTA_CANCELAMENTO is not null or O.SITUACAO_OS = 9 "Fechado",
                   case when A.DTA_CANCELAMENTO is not null then 'Agendamento cancelado' when O.SITUACAO_OS = 9 then 'Serviço concluído'
                        when O.NRO_OS is not null then 'Em atendimento' when A.DTA_CONFIRMACAO is not null then 'Horário confirmado'
                        else 'Agendado' end "SituacaoStr",
                   '#000000' "SituacaoCorTexto",
                   case when A.DTA_CANCELAMENTO is not null then '#FFCDD2' when O.SITUACAO_OS = 9 then '#C8E6C9'
                        when O.NRO_OS is not null then '#FFE082' when A.DTA_CONFIRMACAO is not null then '#BBDEFB'
                        else '#E0E0E0' end "SituacaoPanelColor",
                   A.CLIENTE, A.CHASSI, O.NRO_OS, cast(O.SITUACAO_OS as varchar) SITUACAO_OS,
                   formatdatetime(O.DTA_EMISSAO, 'dd/MM/yyyy HH:mm:ss') DTA_EMISSAO,
                   formatdatetime(O.DTA_ENCERRAMENTO, 'dd/MM/yyyy HH:mm:ss') DTA_ENCERRAMENTO, O.KILOMETRAGEM,
                   formatdatetime(A.DTA_CONFIRMACAO, 'dd/MM/yyyy HH:mm:ss') DTA_CONFIRMACAO,
                   formatdatetime(A.DTA_RECEBIMENTO, 'dd/MM/yyyy HH:mm:ss') DTA_RECEBIMENTO,
                   formatdatetime(A.DTA_CONCLUSAO, 'dd/MM/yyyy HH:mm:ss') DTA_CONCLUSAO,
                   formatdatetime(A.DTA_CANCELAMENTO, 'dd/MM/yyyy HH:mm:ss') DTA_CANCELAMENTO, E.ID ID_EMPRESA,
                   E.ID_EMPRESA_GRUPO, G.ID_GRUPO, G.NOME NOME_GRUPO
              from OFI_AGENDAMENTO A
              join GER_EMPRESA E on E.EMPRESA_DMS = A.EMPRESA and E.REVENDA_DMS = A.REVENDA
              join GER_EMPRESA_GRUPO G on G.ID = E.ID_EMPRESA_GRUPO
              left join FAT_CLIENTE C on C.CLIENTE = A.CLIENTE
              left join FAT_VENDEDOR V on V.EMPRESA = A.EMPRESA and V.REVENDA = A.REVENDA and V.VENDEDOR = A.VENDEDOR
              left join GER_DEPARTAMENTO D on D.EMPRESA = A.EMPRESA and D.REVENDA = A.REVENDA and D.DEPARTAMENTO = A.DEPARTAMENTO
              left join OFI_ORDEM_SERVICO O on O.EMPRESA = A.EMPRESA and O.REVENDA = A.REVENDA and O.CONTATO = A.CONTATO
             where A.EMPRESA = ? and A.REVENDA = ? and A.CONTATO = ?
            """;

    ComandosAgenda(Connection bd) throws SQLException {
        super(bd);
        roda("agenda.sql");
    }

    @Override
    Set<String> comSessao() {
        return Set.of("buscameusagendamentosdms", "buscapecaservico", "buscadadoskit", "buscaagendamentosdms",
                "incluiagendamentodms", "buscadadosatendimento", "atualizaatendimento", "cancelaagendamentodms",
                "buscapdfcheckin", "buscadadoscheckin");
    }

    @Override
    boolean responde(String comando, JsonObject q, Map<String, Object> r, Object usuario, String base) throws Exception {
        switch (comando) {
            case "buscameusagendamentosdms" -> {
                Map<String, Object> dados = new LinkedHashMap<>();
                grupo(dados, """
                        select F.PLACA, M.DES_MODELO, E.NOME NOME_FANTASIA, E.BAIRRO, E.NOME_CIDADE CIDADE, A.DTA_AGENDAMENTO,
                               A.DTA_TERMINO DTA_ENTREGA, V.FOTO_VENDEDOR, V.NOME NOME_VENDEDOR, A.EMPRESA, A.REVENDA, A.CONTATO
                          from OFI_AGENDAMENTO A
                          join GER_EMPRESA E on E.EMPRESA_DMS = A.EMPRESA and E.REVENDA_DMS = A.REVENDA
                          left join OFI_FICHA_SEGUIMENTO F on F.CHASSI = A.CHASSI
                          left join VEI_MODELO M on M.EMPRESA = F.EMPRESA and M.MODELO = F.MODELO
                          left join FAT_VENDEDOR V on V.EMPRESA = A.EMPRESA and V.REVENDA = A.REVENDA and V.VENDEDOR = A.VENDEDOR
                         where A.CLIENTE = ? and E.ID_EMPRESA_GRUPO = ? and\s""" + ATUAL + " order by A.DTA_AGENDAMENTO",
                        List.of(), (long) numero(q, "IdClienteDMS"), numero(q, "IdEmpresaGrupo"));
                r.put("DataTable", dados);
                // New appointments are taken while a store of the group takes them.
                r.put("InclusaoLiberada", valor("select count(*) from GER_EMPRESA where ID_EMPRESA_GRUPO = ? "
                        + "and DISPONIVEL_AGENDAMENTOS = 1", numero(q, "IdEmpresaGrupo")) instanceof Long n && n > 0);
            }
            case "buscapecaservico" -> buscaKits(q, r);
            case "buscadadoskit" -> {
                Object[] kit = {(int) numero(q, "Empresa"), (int) numero(q, "Codigo")};
                grupo(r, """
                        select K.CODIGO KIT, K.DES_KIT, K.TIPO, sum(I.QUANTIDADE * I.PRECO) PRECO
                          from OFI_KIT K join OFI_KIT_ITEM I on I.EMPRESA = K.EMPRESA and I.ITEM_ESTOQUE = K.ITEM_ESTOQUE
                         where K.EMPRESA = ? and K.ITEM_ESTOQUE = ? group by K.CODIGO, K.DES_KIT, K.TIPO""", List.of(), kit);
                if (r.get("RecordCount").equals(0))
                    erro(r, "Kit não encontrado.");
                grupo(r, "select CODIGO, DES_ITEM_ESTOQUE, PRECO, QUANTIDADE, TIPO from OFI_KIT_ITEM where EMPRESA = ? "
                        + "and ITEM_ESTOQUE = ? order by SEQUENCIA", List.of(), kit);
            }
            case "buscaagendamentosdms" -> buscaAgendamentos(q, r);
            case "incluiagendamentodms" -> incluiAgendamento(q, r, usuario);
            case "buscadadosatendimento" -> atendimento(r, (int) numero(q, "Empresa"), (int) numero(q, "Revenda"),
                    (long) numero(q, "Contato"), base);
            case "atualizaatendimento" -> {
                Object[] contato = {(int) numero(q, "Empresa"), (int) numero(q, "Revenda"), (long) numero(q, "Contato")};
                for (JsonElement item : lista(q, "Atualizacao")) {
                    String nome = texto(item.getAsJsonObject(), "Nome"), valor = texto(item.getAsJsonObject(), "Valor");
                    if (!"OFICINA_STATUS_HORARIO_CONFIRMADO".equals(nome)) {
                        erro(r, "Atualização não disponível: " + nome + ".");
                        return true;
                    }
                    if (altera("update OFI_AGENDAMENTO set DTA_CONFIRMACAO = case when ? = '1' then current_timestamp end "
                            + "where EMPRESA = ? and REVENDA = ? and CONTATO = ? and DTA_CANCELAMENTO is null", valor,
                            contato[0], contato[1], contato[2]) == 0) {
                        erro(r, "Agendamento não encontrado ou cancelado.");
                        return true;
                    }
                }
                Map<String, Object> dados = new LinkedHashMap<>();
                atendimento(dados, (int) contato[0], (int) contato[1], (long) contato[2], base);
                r.put("AtualizarDados", false);
                r.put("DadosAtendimento", dados);
            }
            case "cancelaagendamentodms" -> {
                Object[] contato = {(int) numero(q, "Empresa"), (int) numero(q, "Revenda"), (long) numero(q, "Contato")};
                Object os = valor("select NRO_OS from OFI_ORDEM_SERVICO where EMPRESA = ? and REVENDA = ? and CONTATO = ?", contato);
                if (os != null) {
                    r.put("OperacaoOkString", "N");
                    r.put("MensagemErro", "Agendamento com a O.S. " + os + " aberta não pode ser cancelado.");
                } else if (altera("update OFI_AGENDAMENTO set DTA_CANCELAMENTO = current_timestamp where EMPRESA = ? "
                        + "and REVENDA = ? and CONTATO = ? and DTA_CANCELAMENTO is null", contato) == 0)
                    erro(r, "Agendamento não encontrado ou já cancelado.");
                else
                    r.put("OperacaoOkString", "S");
            }
            case "buscapdfcheckin" -> {
                Object pdf = valor("select ID_ARQUIVO_PDF from OFI_CHECKIN where ID = ?", (long) numero(q, "IdCheckin"));
                if (pdf == null)
                    erro(r, "PDF do checklist não disponível.");
                else
                    r.put("Url", base + "arquivos/checkin_" + pdf + ".pdf");
            }
            case "buscadadoscheckin" -> checkin(q, r, base);
            default -> {
                return false;
            }
        }
        return true;
    }

    // Tipo K: the kits of the codes in ListaItens or, without a list, those whose description holds Descricao; the price
    // is the sum of its items, in as many instalments as the store's workshop gives at most.
    private void buscaKits(JsonObject q, Map<String, Object> r) throws SQLException {
        if (!"K".equals(texto(q, "Tipo"))) {
            erro(r, "Busca de peças e serviços não disponível.");
            return;
        }
        int parcelas = 1;
        Object lista = valor("select LISTA_PARCELAS_OFICINA from GER_EMPRESA where EMPRESA_DMS = ? and REVENDA_DMS = ?",
                numero(q, "Empresa"), numero(q, "Revenda"));
        for (String parcela : (lista == null ? "" : (String) lista).split(","))
            if (parcela.trim().matches("\\d+"))
                parcelas = Math.max(parcelas, Integer.parseInt(parcela.trim()));
        String codigos = texto(q, "ListaItens") == null ? "" : texto(q, "ListaItens");
        grupo(r, """
                select K.ITEM_ESTOQUE, K.EMPRESA, K.ESTRELAS KIT_ESTRELAS, sum(I.QUANTIDADE * I.PRECO) PRECO, ? QTD_PARCELAS,
                       K.DES_MOBILE, K.TITULO KIT_TITULO, K.SUBTITULO KIT_SUBTITULO,
                       cast(round(sum(I.QUANTIDADE * I.PRECO) / ?, 2) as decimal(12,2)) VALOR_PARCELAS
                  from OFI_KIT K join OFI_KIT_ITEM I on I.EMPRESA = K.EMPRESA and I.ITEM_ESTOQUE = K.ITEM_ESTOQUE
                 where K.EMPRESA = ? and (case when ? = '' then upper(K.DES_KIT) like ? else K.CODIGO = any(?) end)
                 group by K.ITEM_ESTOQUE, K.EMPRESA, K.ESTRELAS, K.DES_MOBILE, K.TITULO, K.SUBTITULO
                 order by PRECO""", List.of(), parcelas, parcelas, numero(q, "Empresa"), codigos,
                "%" + (texto(q, "Descricao") == null ? "" : texto(q, "Descricao").toUpperCase()) + "%",
                codigos.split("\\s*,\\s*"));
    }

    // The store's advisors (those of the app, or all when MostrarTodosConsultores) for the day DataStr: the store's hours
    // in blocks of BLOCO minutes, each advisor's taken blocks (Horarios: appointments, Intervalo for the pause between the
    // two periods) and the times free for TempoPrevisto hours of service (HorariosDisponivel), from now on.
    private void buscaAgendamentos(JsonObject q, Map<String, Object> r) throws SQLException {
        int empresa = (int) numero(q, "Empresa"), revenda = (int) numero(q, "Revenda");
        LocalDate dia = data(texto(q, "DataStr"));
        boolean todos = q.has("MostrarTodosConsultores") && q.get("MostrarTodosConsultores").getAsBoolean();
        int blocos = Math.max(1, (int) Math.ceil(numero(q, "TempoPrevisto") * 60 / BLOCO));
        List<Map<String, Object>> consultores = linhas("""
                select C.VENDEDOR, V.NOME, C.DEPARTAMENTO, H.ID CODIGO_HORARIO, cast(H.HORA1_INI as time) HORA1_INI,
                       cast(H.HORA1_FIM as time) HORA1_FIM, cast(H.HORA2_INI as time) HORA2_INI, cast(H.HORA2_FIM as time) HORA2_FIM
                  from OFI_CONSULTOR C
                  join FAT_VENDEDOR V on V.EMPRESA = C.EMPRESA and V.REVENDA = C.REVENDA and V.VENDEDOR = C.VENDEDOR
                  left join GER_DEPARTAMENTO D on D.EMPRESA = C.EMPRESA and D.REVENDA = C.REVENDA and D.DEPARTAMENTO = C.DEPARTAMENTO
                  left join GER_HORARIO H on H.ID = case ? when 6 then D.ID_HORARIO_SABADO when 7 then D.ID_HORARIO_DOMINGO
                      else D.ID_HORARIO_SEMANA end
                 where C.EMPRESA = ? and C.REVENDA = ? and (? or C.AGENDA_APP)
                 order by V.NOME""", dia.getDayOfWeek().getValue(), empresa, revenda, todos);
        LocalTime abre = null, fecha = null;
        for (Map<String, Object> c : consultores)
            for (String[] periodo : new String[][]{{"HORA1_INI", "HORA1_FIM"}, {"HORA2_INI", "HORA2_FIM"}})
                if (c.get(periodo[0]) != null) {
                    LocalTime ini = hora(c.get(periodo[0])), fim = hora(c.get(periodo[1]));
                    abre = abre == null || ini.isBefore(abre) ? ini : abre;
                    fecha = fecha == null || fim.isAfter(fecha) ? fim : fecha;
                }
        int quantidade = abre == null ? 0 : (int) (Duration.between(abre, fecha).toMinutes() / BLOCO);
        LocalDateTime agora = LocalDateTime.now();
        List<Map<String, Object>> itens = new ArrayList<>();
        for (Map<String, Object> c : consultores) {
            List<Map<String, Object>> tomados = linhas("""
                    select A.CONTATO, A.DTA_AGENDAMENTO, A.DTA_TERMINO, A.CLIENTE, C.NOME, C.E_MAIL, F.PLACA
                      from OFI_AGENDAMENTO A
                      left join FAT_CLIENTE C on C.CLIENTE = A.CLIENTE
                      left join OFI_FICHA_SEGUIMENTO F on F.CHASSI = A.CHASSI
                     where A.EMPRESA = ? and A.REVENDA = ? and A.VENDEDOR = ? and A.DTA_CANCELAMENTO is null
                       and A.DTA_AGENDAMENTO < ? and A.DTA_TERMINO > ?
                     order by A.DTA_AGENDAMENTO""", empresa, revenda, c.get("VENDEDOR"), dia.plusDays(1).atStartOfDay(),
                    dia.atStartOfDay());
            List<LocalTime[]> periodos = new ArrayList<>();
            for (String[] periodo : new String[][]{{"HORA1_INI", "HORA1_FIM"}, {"HORA2_INI", "HORA2_FIM"}})
                if (c.get(periodo[0]) != null)
                    periodos.add(new LocalTime[]{hora(c.get(periodo[0])), hora(c.get(periodo[1]))});
            List<Map<String, Object>> horarios = new ArrayList<>(), disponiveis = new ArrayList<>();
            for (int i = 0; i < quantidade; i++) {
                LocalDateTime ini = dia.atTime(abre.plusMinutes((long) i * BLOCO)), fim = ini.plusMinutes(BLOCO);
                Map<String, Object> tomado = sobreposto(tomados, ini, fim);
                Map<String, Object> bloco = new LinkedHashMap<>();
                bloco.put("HoraIni", ini.format(HORA));
                bloco.put("HoraFim", fim.format(HORA));
                bloco.put("Index", i);
                if (tomado != null) {
                    bloco.put("Contato", tomado.get("CONTATO"));
                    bloco.put("CodigoCliente", tomado.get("CLIENTE"));
                    bloco.put("NomeCliente", tomado.get("NOME"));
                    bloco.put("EnderecoEmail", tomado.get("E_MAIL"));
                    bloco.put("Placa", tomado.get("PLACA"));
                    horarios.add(bloco);
                } else if (periodo(periodos, ini, fim) == null) {
                    bloco.put("Intervalo", true);
                    horarios.add(bloco);
                }
                LocalDateTime termino = ini.plusMinutes((long) blocos * BLOCO);
                if (ini.isAfter(agora) && periodo(periodos, ini, termino) != null && sobreposto(tomados, ini, termino) == null) {
                    Map<String, Object> livre = new LinkedHashMap<>();
                    livre.put("HoraIni", ini.format(HORA));
                    livre.put("HoraFim", termino.format(HORA));
                    livre.put("Index", i);
                    disponiveis.add(livre);
                }
            }
            Map<String, Object> dadosHorario = new LinkedHashMap<>();
            dadosHorario.put("Empresa", empresa);
            dadosHorario.put("Revenda", revenda);
            dadosHorario.put("CodigoHorario", c.get("CODIGO_HORARIO") == null ? 0 : c.get("CODIGO_HORARIO"));
            dadosHorario.put("TempoAtendimento", BLOCO);
            if (!periodos.isEmpty()) {
                dadosHorario.put("HoraIni", periodos.get(0)[0].format(HORA));
                dadosHorario.put("HoraFim", periodos.get(periodos.size() - 1)[1].format(HORA));
            }
            if (periodos.size() > 1) {
                dadosHorario.put("IntervaloIni1", periodos.get(0)[1].format(HORA));
                dadosHorario.put("IntervaloFim1", periodos.get(1)[0].format(HORA));
            }
            Map<String, Object> consultor = new LinkedHashMap<>();
            consultor.put("Vendedor", c.get("VENDEDOR"));
            consultor.put("Nome", c.get("NOME"));
            consultor.put("Departamento", c.get("DEPARTAMENTO"));
            consultor.put("Empresa", empresa);
            consultor.put("Revenda", revenda);
            consultor.put("Horarios", horarios);
            consultor.put("HorariosDisponivel", disponiveis);
            consultor.put("DadosHorario", dadosHorario);
            itens.add(consultor);
        }
        r.put("Consultores", itens);
        r.put("TempoAtendimento", BLOCO);
        r.put("QuantidadeBlocos", quantidade);
        if (abre != null) {
            r.put("HoraInicio", abre.format(HORA));
            r.put("HoraFim", fecha.format(HORA));
        }
    }

    // The advisor's time is booked when still free (no appointment of the advisor overlaps it), with the services of
    // Solicitacoes; a kit chosen brings its parts and labour. IdResposta: the new contact.
    private void incluiAgendamento(JsonObject q, Map<String, Object> r, Object usuario) throws SQLException {
        JsonObject op = q.getAsJsonObject("Operacao");
        int empresa = (int) numero(op, "Empresa"), revenda = (int) numero(op, "Revenda"), vendedor = (int) numero(op, "Vendedor");
        LocalDateTime ini = LocalDateTime.parse(texto(op, "DataHoraIni")), fim = LocalDateTime.parse(texto(op, "DataHoraFim"));
        if (valor("select VENDEDOR from OFI_CONSULTOR where EMPRESA = ? and REVENDA = ? and VENDEDOR = ?", empresa, revenda,
                vendedor) == null || !fim.isAfter(ini)) {
            erro(r, "Consultor ou horário inválido.");
            return;
        }
        if (valor("select CONTATO from OFI_AGENDAMENTO where EMPRESA = ? and REVENDA = ? and VENDEDOR = ? "
                + "and DTA_CANCELAMENTO is null and DTA_AGENDAMENTO < ? and DTA_TERMINO > ?", empresa, revenda, vendedor, fim,
                ini) != null) {
            erro(r, "Horário não está mais disponível para o consultor. Selecione outro horário.");
            return;
        }
        long contato = ((Number) valor("select next value for OFI_CONTATO")).longValue();
        altera("""
                insert into OFI_AGENDAMENTO (EMPRESA, REVENDA, CONTATO, DEPARTAMENTO, VENDEDOR, CLIENTE, CHASSI, DTA_AGENDAMENTO,
                    DTA_TERMINO, SOLICITACAO, CODIGO_EXTERNO, ORIGEM_MOBILE, ID_USUARIO) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, true, ?)""",
                empresa, revenda, contato, (int) numero(op, "Departamento"), vendedor, (long) numero(op, "Cliente"),
                texto(op, "Chassi"), ini, fim, texto(op, "Solicitacao"), (int) numero(op, "CodigoExterno"), usuario);
        int nro = 0;
        for (JsonElement e : lista(op, "Solicitacoes")) {
            JsonObject s = e.getAsJsonObject();
            String kit = texto(s, "CodigoKit");
            altera("""
                    insert into OFI_AGENDAMENTO_SOLICITACAO (EMPRESA, REVENDA, CONTATO, NRO_SOLICITACAO, DESCRICAO, OBSERVACAO,
                        TIPO_SERVICO, MAODEOBRA, KM, KIT, TEMPO) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""",
                    empresa, revenda, contato, ++nro, texto(s, "Descricao"), texto(s, "Observacao"), texto(s, "TipoServico"),
                    texto(s, "MaoDeObra"), texto(s, "Km"), kit == null ? null : Integer.valueOf(kit), numero(s, "Tempo"));
            if (kit != null)
                altera("""
                        insert into OFI_AGENDAMENTO_SOLICITACAO_ITEM (EMPRESA, REVENDA, CONTATO, NRO_SOLICITACAO, NRO_LANCAMENTO, TIPO,
                            CODIGO, DESCRICAO, KIT, QUANTIDADE, VAL_UNITARIO)
                        select ?, ?, ?, ?, SEQUENCIA, TIPO, CODIGO, DES_ITEM_ESTOQUE, ITEM_ESTOQUE, QUANTIDADE, PRECO
                          from OFI_KIT_ITEM where EMPRESA = ? and ITEM_ESTOQUE = ?""",
                        empresa, revenda, contato, nro, empresa, Integer.valueOf(kit));
        }
        r.put("IdResposta", contato);
    }

    // An appointment as TBuscaDadosAtendimentoResultado: its data (situation, vehicle, order, payments, check-ins and
    // requested services), its clients (the appointment's first, then the vehicle's others), its timeline and the
    // group's parameters.
    private void atendimento(Map<String, Object> r, int empresa, int revenda, long contato, String base) throws SQLException {
        List<Map<String, Object>> linhas = linhas(ATENDIMENTO, empresa, revenda, contato);
        if (linhas.isEmpty()) {
            erro(r, "Agendamento não encontrado.");
            return;
        }
        Map<String, Object> a = linhas.get(0), dados = new LinkedHashMap<>(a);
        // The columns from CLIENTE on are not TDadosAtendimento's own: they fill its parts.
        List<String> colunas = new ArrayList<>(a.keySet());
        dados.keySet().retainAll(colunas.subList(0, colunas.indexOf("CLIENTE")));
        Object cliente = a.get("CLIENTE"), chassi = a.get("CHASSI");
        Map<String, Object> veiculo = linhas("""
                select F.PLACA "Placa", M.DES_MODELO "DescricaoModelo", F.CHASSI "Chassi", coalesce(F.KM_ATUAL, 0) "KmAtual",
                       formatdatetime(F.DTA_ATUALIZACAO_KM, 'dd/MM/yyyy HH:mm:ss') "DataUltimaAtualizacaoKm",
                       (select cast(min(FT.ID_ARQUIVO) as varchar) from OFI_FICHA_SEGUIMENTO_FOTO FT where FT.ID_FICHA = F.ID
                           and FT.ORDEM = (select min(ORDEM) from OFI_FICHA_SEGUIMENTO_FOTO where ID_FICHA = F.ID)) "UrlFotoVeiculo"
                  from OFI_FICHA_SEGUIMENTO F left join VEI_MODELO M on M.EMPRESA = F.EMPRESA and M.MODELO = F.MODELO
                 where F.CHASSI = ?""", chassi).stream().findFirst().orElse(new LinkedHashMap<>(Map.of("Chassi", "")));
        Map<String, Object> os = new LinkedHashMap<>();
        os.put("Nro", a.get("NRO_OS") == null ? 0 : a.get("NRO_OS"));
        os.put("SituacaoOs", a.get("SITUACAO_OS"));
        os.put("DataEmissao", a.get("DTA_EMISSAO"));
        os.put("DataEncerramento", a.get("DTA_ENCERRAMENTO"));
        os.put("Km", a.get("KILOMETRAGEM") == null ? 0 : a.get("KILOMETRAGEM"));
        Map<String, Object> oficina = new LinkedHashMap<>();
        oficina.put("DataConfirmacaoAgendamento", a.get("DTA_CONFIRMACAO"));
        oficina.put("DataRecebimentoVeiculo", a.get("DTA_RECEBIMENTO"));
        oficina.put("Solicitacoes", solicitacoes(empresa, revenda, contato));
        List<Map<String, Object>> pagamentos = linhas("""
                select SITUACAO "Situacao", formatdatetime(DTA_OCORRENCIA, 'dd/MM/yyyy HH:mm:ss') "DataOcorrencia",
                       VAL_PAGTO "ValPagto", ? || 'pagamento?id=' || ID "UrlPagto", SEQUENCIA "Sequencia"
                  from OFI_PAGAMENTO where EMPRESA = ? and REVENDA = ? and CONTATO = ? order by SITUACAO desc, SEQUENCIA""",
                base, empresa, revenda, contato);
        List<Map<String, Object>> checkins = linhas("""
                select C.ID "Id", C.STATUS "Status", formatdatetime(C.DTA_CONCLUSAO, 'dd/MM/yyyy HH:mm:ss') "DataConclusao",
                       formatdatetime(C.DTA_INICIO, 'dd/MM/yyyy HH:mm:ss') "DataAbertura", U.NOME "Responsavel",
                       C.TIPO "TipoDocumento", case C.TIPO when 'I' then 'Interno' else 'Cliente' end "TipoDocumentoDescricao",
                       case C.STATUS when 'E' then 'Concluído' else 'Em andamento' end "StatusStr", C.ORCAMENTO "TipoOrcamento",
                       case when C.ID_ARQUIVO_PDF is not null then ? || 'arquivos/checkin_' || C.ID_ARQUIVO_PDF || '.pdf' end "Url"
                  from OFI_CHECKIN C left join GER_USUARIO U on U.ID = C.ID_USUARIO
                 where C.EMPRESA = ? and C.REVENDA = ? and C.CONTATO = ? order by C.ID""", base, empresa, revenda, contato);
        dados.put("Veiculo", veiculo);
        dados.put("OsDMS", os);
        dados.put("OficinaDMS", oficina);
        dados.put("Pagamentos", pagamentos);
        dados.put("Checkins", checkins);
        r.put("DadosAtendimento", dados);
        r.put("IdClienteDMS", cliente);
        r.put("Clientes", linhas("""
                select C.CLIENTE "CodigoCliente", C.NOME "Nome", C.TEL_CELULAR "TelCelular", C.E_MAIL "EnderecoEmail",
                       coalesce((select min(ID) from GER_USUARIO where ID_CLIENTE = C.ID), 0) "IdUsuario", C.ID "IdCliente",
                       coalesce(L.TIPO, 'P') "Origem", coalesce(L.PRINCIPAL, false) "Principal", F.CHASSI "Chassi",
                       case when C.ID_ARQUIVO_FOTO is not null then ? || 'arquivos/imagens_perfil_' || C.ID_ARQUIVO_FOTO || '.jpg'
                           end "UrlImagem"
                  from FAT_CLIENTE C
                  left join OFI_FICHA_SEGUIMENTO F on F.CHASSI = ?
                  left join OFI_FICHA_SEGUIMENTO_CLIENTE L on L.ID_FICHA = F.ID and L.CLIENTE = C.CLIENTE and L.DTA_EXCLUSAO is null
                 where C.CLIENTE = ? or L.ID is not null
                 order by case when C.CLIENTE = ? then 0 else 1 end, L.TIPO, C.NOME""", base, chassi, cliente, cliente));
        r.put("Registros", registros(dados, a, pagamentos, checkins));
        Map<String, Object> parametros = new LinkedHashMap<>();
        parametros.put("IdGrupo", a.get("ID_GRUPO"));
        parametros.put("IdEmpresa", a.get("ID_EMPRESA"));
        parametros.put("IdEmpresaGrupo", a.get("ID_EMPRESA_GRUPO"));
        parametros.put("NomeApp", a.get("NOME_GRUPO"));
        parametros.put("AppLink", base + "store/apps/details?id="
                + valor("select min(PACOTE) from GER_VERSAO_PUBLICADA"));
        parametros.put("ClientePodeConfirmarAgendamento", true);
        parametros.put("IdCheckinCapaChecklist", valor("select coalesce(min(ID), 0) from OFI_CHECKIN_CAPA where not ORCAMENTO"));
        parametros.put("IdCheckinCapaOrcamento", valor("select coalesce(min(ID), 0) from OFI_CHECKIN_CAPA where ORCAMENTO"));
        parametros.put("MostrarValoresOSAndamento", true);
        parametros.put("PagamentoRemoto", true);
        r.put("ParametrosApp", parametros);
    }

    // The services requested for an appointment, each with its parts and labour, as TSolicitacao.
    List<Map<String, Object>> solicitacoes(Object empresa, Object revenda, Object contato) throws SQLException {
        List<Map<String, Object>> solicitacoes = linhas("""
                select NRO_SOLICITACAO "NroSolicitacao", DESCRICAO "Descricao", TIPO_SERVICO "TipoServico",
                       TIPO_SERVICO_OS "TipoServicoOs", SITUACAO "Situacao"
                  from OFI_AGENDAMENTO_SOLICITACAO where EMPRESA = ? and REVENDA = ? and CONTATO = ? order by NRO_SOLICITACAO""",
                empresa, revenda, contato);
        for (Map<String, Object> s : solicitacoes)
            s.put("Itens", linhas("""
                    select TIPO "Tipo", CODIGO "Codigo", CODIGO "CodigoPublico", DESCRICAO "Descricao", QUANTIDADE "Quantidade",
                           VAL_UNITARIO "ValorUnitario", PER_DESCONTO "PerDesconto", VAL_DESCONTO "ValorDesconto",
                           QUANTIDADE * VAL_UNITARIO - VAL_DESCONTO "ValorTotal", coalesce(KIT, 0) "Kit", NRO_LANCAMENTO "NroLancamento"
                      from OFI_AGENDAMENTO_SOLICITACAO_ITEM
                     where EMPRESA = ? and REVENDA = ? and CONTATO = ? and NRO_SOLICITACAO = ? order by NRO_LANCAMENTO""",
                    empresa, revenda, contato, s.get("NroSolicitacao")));
        return solicitacoes;
    }

    // The timeline: the appointment made (with the button to confirm its time while open), the time confirmed, the
    // vehicle received with its check-ins' PDF, the order opened and closed, the payment due and the cancellation.
    private static List<Map<String, Object>> registros(Map<String, Object> a, Map<String, Object> linha,
                                                       List<Map<String, Object>> pagamentos, List<Map<String, Object>> checkins) {
        List<Map<String, Object>> registros = new ArrayList<>();
        boolean aberto = linha.get("DTA_CANCELAMENTO") == null && linha.get("NRO_OS") == null;
        registros.add(registro("Agendamento realizado", minuto(a.get("DataAgendamento")) + " - Consultor: " + a.get("NomeConsultor"),
                aberto && linha.get("DTA_CONFIRMACAO") == null ? botao("Confirmar horário", "CONFIRMA_AGENDAMENTO") : null));
        if (linha.get("DTA_CONFIRMACAO") != null)
            registros.add(registro("Horário confirmado", minuto(linha.get("DTA_CONFIRMACAO"))));
        if (linha.get("DTA_RECEBIMENTO") != null)
            registros.add(registro("Veículo recebido", minuto(linha.get("DTA_RECEBIMENTO"))));
        for (Map<String, Object> c : checkins)
            if (c.get("Url") != null)
                registros.add(registro("Checklist de recepção", minuto(c.get("DataConclusao")) + " - " + c.get("Responsavel"),
                        botao("Abrir PDF", "PDF_CHECKLIST_ABRE"), botao("Compartilhar", "PDF_CHECKLIST_SHARE")));
        if (linha.get("NRO_OS") != null)
            registros.add(registro("O.S. " + linha.get("NRO_OS") + " aberta", minuto(linha.get("DTA_EMISSAO"))));
        if (linha.get("DTA_CONCLUSAO") != null)
            registros.add(registro("Serviços concluídos", minuto(linha.get("DTA_CONCLUSAO"))));
        if (linha.get("DTA_ENCERRAMENTO") != null)
            registros.add(registro("O.S. encerrada", minuto(linha.get("DTA_ENCERRAMENTO"))));
        for (Map<String, Object> p : pagamentos)
            if ("P".equals(p.get("Situacao")))
                registros.add(registro("Pagamento pendente", reais(p.get("ValPagto")), botao("Pagar agora", "PAGAR_AGORA")));
        if (linha.get("DTA_CANCELAMENTO") != null)
            registros.add(registro("Agendamento cancelado", minuto(linha.get("DTA_CANCELAMENTO"))));
        return registros;
    }

    // A date dd/MM/yyyy HH:mm:ss to the minute.
    private static String minuto(Object data) {
        return ((String) data).substring(0, 16);
    }

    private static String reais(Object valor) {
        return String.format(Locale.forLanguageTag("pt-BR"), "R$ %,.2f", valor);
    }

    @SafeVarargs
    static Map<String, Object> registro(String titulo, String observacao, Map<String, Object>... botoes) {
        Map<String, Object> registro = new LinkedHashMap<>();
        registro.put("Titulo", titulo);
        registro.put("ObservacaoPublica", observacao);
        List<Map<String, Object>> lista = new ArrayList<>();
        for (Map<String, Object> botao : botoes)
            if (botao != null)
                lista.add(botao);
        registro.put("Botoes", lista);
        return registro;
    }

    static Map<String, Object> botao(String texto, String acao) {
        return new LinkedHashMap<>(Map.of("Texto", texto, "Acao", acao, "CorTexto", "#FFFFFF", "CorFundo", "#1565C0",
                "TextSize", 14));
    }

    // The check-in with its model (views and their parts, the categories checked and recommended with their options),
    // what it recorded, its sketches and, in DadosAgenda, its appointment with the services requested.
    private void checkin(JsonObject q, Map<String, Object> r, String base) throws SQLException {
        long id = (long) numero(q, "IdCheckin");
        List<Map<String, Object>> linhas = linhas("""
                select C.ID "IdCheckin", C.STATUS "Status", C.TIPO "Tipo", C.ORCAMENTO "TipoOrcamento", C.KM_ATUAL "KmAtual",
                       C.CONTATO "Contato", C.ID_FICHA "IdFicha", C.ID_EMPRESA "IdEmpresa", E.ID_EMPRESA_GRUPO "IdEmpresaGrupo",
                       formatdatetime(C.DTA_CONCLUSAO, 'dd/MM/yyyy HH:mm:ss') "DataConclusao", 0 "IdCheckinPendenciasAnterior",
                       C.EMPRESA, C.REVENDA, C.ID_CHECKIN_CAPA, K.DESCRICAO, F.CHASSI, F.PLACA, F.CLIENTE
                  from OFI_CHECKIN C
                  left join GER_EMPRESA E on E.ID = C.ID_EMPRESA
                  left join OFI_CHECKIN_CAPA K on K.ID = C.ID_CHECKIN_CAPA
                  left join OFI_FICHA_SEGUIMENTO F on F.ID = C.ID_FICHA
                 where C.ID = ?""", id);
        if (linhas.isEmpty()) {
            erro(r, "Checkin não encontrado.");
            return;
        }
        Map<String, Object> c = linhas.get(0);
        Object empresa = c.remove("EMPRESA"), revenda = c.remove("REVENDA"), capa = c.remove("ID_CHECKIN_CAPA");
        Map<String, Object> dados = new LinkedHashMap<>();
        dados.put("Empresa", empresa);
        dados.put("Revenda", revenda);
        dados.put("Contato", c.get("Contato"));
        dados.put("Chassi", c.remove("CHASSI"));
        dados.put("Placa", c.remove("PLACA"));
        dados.put("Cliente", c.remove("CLIENTE"));
        Map<String, Object> modelo = new LinkedHashMap<>();
        modelo.put("IdModelo", capa);
        modelo.put("Descricao", c.remove("DESCRICAO"));
        List<Map<String, Object>> visoes = linhas("""
                select ID, ALTURA "Altura", LARGURA "Largura", DESCRICAO "Descricao", COR_FUNDO "BackgroundColor",
                       ? || 'arquivos/checkin_visao_' || ID_ARQUIVO || '.png' "UrlImagem"
                  from OFI_CHECKIN_VISAO where ID_CHECKIN_CAPA = ? order by ORDEM""", base, capa);
        for (Map<String, Object> visao : visoes)
            visao.put("Itens", linhas("select ID_PARTE \"IdParte\", X_INICIAL \"XInicial\", X_FINAL \"XFinal\", "
                    + "Y_INICIAL \"YInicial\", Y_FINAL \"YFinal\", COR \"Color\" from OFI_CHECKIN_VISAO_ITEM "
                    + "where ID_VISAO = ? order by ID_PARTE", visao.remove("ID")));
        modelo.put("Visoes", visoes);
        modelo.put("CategoriasCheck", categorias(capa, "C"));
        modelo.put("CategoriasReposicao", categorias(capa, "R"));
        r.putAll(c);
        r.put("Modelo", modelo);
        r.put("ItensCheck", linhas("""
                select V.VALOR "Valor", O.TIPO "Tipo", V.ID_OPCAO "IdCheckinOpcao", V.DESCRICAO "Descricao", V.ID_PACOTE "IdPacote"
                  from OFI_CHECKIN_VALOR V join OFI_CHECKIN_OPCAO O on O.ID = V.ID_OPCAO where V.ID_CHECKIN = ?""", id));
        r.put("Sketchs", linhas("select ID_PACOTE \"IdArquivoPacote\", ID_PARTE \"IdParte\" from OFI_CHECKIN_SKETCH "
                + "where ID_CHECKIN = ?", id));
        Map<String, Object> agenda = new LinkedHashMap<>();
        agenda.put("Dados", dados);
        agenda.put("Solicitacoes", solicitacoes(empresa, revenda, c.get("Contato")));
        r.put("DadosAgenda", agenda);
    }

    // The categories of a model of that TIPO (C checked, R recommended) with their options.
    private List<Map<String, Object>> categorias(Object capa, String tipo) throws SQLException {
        List<Map<String, Object>> categorias = linhas("select ID \"Id\", DESCRICAO \"Descricao\" from OFI_CHECKIN_CATEGORIA "
                + "where ID_CHECKIN_CAPA = ? and TIPO = ? order by ORDEM", capa, tipo);
        for (Map<String, Object> categoria : categorias)
            categoria.put("Itens", linhas("select TIPO \"Tipo\", ID_CATEGORIA \"IdCategoria\", ID \"IdOpcao\", "
                    + "DESCRICAO \"Descricao\", CAPTION \"Caption\" from OFI_CHECKIN_OPCAO where ID_CATEGORIA = ? order by ORDEM",
                    categoria.get("Id")));
        return categorias;
    }

    // The first appointment of the list that overlaps ini to fim, or null.
    private static Map<String, Object> sobreposto(List<Map<String, Object>> tomados, LocalDateTime ini, LocalDateTime fim) {
        for (Map<String, Object> t : tomados)
            if (((Timestamp) t.get("DTA_AGENDAMENTO")).toLocalDateTime().isBefore(fim)
                    && ((Timestamp) t.get("DTA_TERMINO")).toLocalDateTime().isAfter(ini))
                return t;
        return null;
    }

    // The period of the day's hours that holds ini to fim, or null.
    private static LocalTime[] periodo(List<LocalTime[]> periodos, LocalDateTime ini, LocalDateTime fim) {
        for (LocalTime[] p : periodos)
            if (!ini.toLocalTime().isBefore(p[0]) && !fim.toLocalTime().isAfter(p[1]) && fim.toLocalDate().equals(ini.toLocalDate()))
                return p;
        return null;
    }

    private static LocalTime hora(Object valor) {
        return ((Time) valor).toLocalTime();
    }

    /** The page of a payment due: the service it pays and its value; null when there is none of that id. */
    String paginaPagamento(String id) throws SQLException {
        List<Map<String, Object>> pagamentos = linhas("""
                select P.VAL_PAGTO, P.CONTATO, E.NOME from OFI_PAGAMENTO P
                  join GER_EMPRESA E on E.EMPRESA_DMS = P.EMPRESA and E.REVENDA_DMS = P.REVENDA
                 where P.ID = ? and P.SITUACAO = 'P'""", id == null || !id.matches("\\d{1,18}") ? 0 : Long.parseLong(id));
        if (pagamentos.isEmpty())
            return null;
        Map<String, Object> p = pagamentos.get(0);
        return "<html><body><h1>Pagamento</h1><p>" + p.get("NOME") + " - Agendamento " + p.get("CONTATO") + "</p><p>Valor: "
                + reais(p.get("VAL_PAGTO")) + "</p></body></html>";
    }
}
