// Stand-in for the dealership's web service, for runs and tests: the workshop staff's work on an appointment, as the
// admin app's screens do it. It is the agenda's part (ComandosAgenda) with the staff's commands added: the providences
// and their photo packages, the payment request, the vehicle's receipt and the services' conclusion, the budget's parts,
// services and discounts, and the check-in started, edited and finished. An appointment shown to a staff user carries
// his actions in its timeline. Tables and first rows in standin/oficina.sql.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

class ComandosOficina extends ComandosAgenda {
    // The app's TDicFuncao ordinals the staff's actions need.
    private static final int RECEBIMENTO = 48, CHECKLIST = 56, PAGAMENTO = 62, PROVIDENCIA = 67;
    // The value of a line of a requested service.
    private static final String VALOR = "QUANTIDADE * VAL_UNITARIO - VAL_DESCONTO";

    ComandosOficina(Connection bd) throws SQLException {
        super(bd);
        roda("oficina.sql");
    }

    @Override
    Set<String> comSessao() {
        Set<String> comandos = new HashSet<>(super.comSessao());
        comandos.addAll(Set.of("buscalistaagendamentos", "operacaopecaservico", "atualizacheckin", "buscapacote",
                "operacaoimagem"));
        return comandos;
    }

    @Override
    boolean responde(String comando, JsonObject q, Map<String, Object> r, Object usuario, String base) throws Exception {
        switch (comando) {
            case "buscadadosatendimento" -> {
                JsonObject providencia = q.getAsJsonObject("OperacaoProvidencia");
                if (providencia != null && !providencia(q, providencia, r, usuario))
                    return true;
                super.responde(comando, q, r, usuario, base);
                equipe(r, usuario, base);
            }
            case "atualizaatendimento" -> atualizaAtendimento(q, r, usuario, base);
            case "buscalistaagendamentos" -> r.put("Agendamentos", linhas("""
                    select A.EMPRESA "Empresa", A.REVENDA "Revenda", A.CONTATO "Contato", A.CHASSI "Chassi", F.PLACA "Placa",
                           A.CLIENTE "Cliente", C.NOME "NomeCliente", coalesce(O.NRO_OS, 0) "NroOS",
                           cast(O.SITUACAO_OS as varchar) "SituacaoOs", V.NOME "NomeConsultor",
                           formatdatetime(A.DTA_AGENDAMENTO, 'dd/MM/yyyy HH:mm:ss') "DataAgendamento",
                           formatdatetime(A.DTA_TERMINO, 'dd/MM/yyyy HH:mm:ss') "DataTermino",
                           formatdatetime(A.DTA_CONFIRMACAO, 'dd/MM/yyyy HH:mm:ss') "DataConfirmacaoAgendamento",
                           formatdatetime(A.DTA_RECEBIMENTO, 'dd/MM/yyyy HH:mm:ss') "DataRecebimento",
                           formatdatetime(A.DTA_CONCLUSAO, 'dd/MM/yyyy HH:mm:ss') "DataConclusao"
                      from OFI_AGENDAMENTO A
                      left join OFI_FICHA_SEGUIMENTO F on F.CHASSI = A.CHASSI
                      left join FAT_CLIENTE C on C.CLIENTE = A.CLIENTE
                      left join FAT_VENDEDOR V on V.EMPRESA = A.EMPRESA and V.REVENDA = A.REVENDA and V.VENDEDOR = A.VENDEDOR
                      left join OFI_ORDEM_SERVICO O on O.EMPRESA = A.EMPRESA and O.REVENDA = A.REVENDA and O.CONTATO = A.CONTATO
                     where A.EMPRESA = ? and A.REVENDA = ? and A.CONTATO = ? and A.DTA_CANCELAMENTO is null""",
                    (int) numero(q, "Empresa"), (int) numero(q, "Revenda"), (long) numero(q, "Contato")));
            case "buscatiposervico" -> grupo(r, "select TIPO_SERVICO, DES_TIPO_SERVICO, TIPO_SERVICO_OS from OFI_TIPO_SERVICO "
                    + "where EMPRESA = ? order by DES_TIPO_SERVICO", List.of(), (int) numero(q, "Empresa"));
            case "buscapecaservico" -> {
                if ("K".equals(texto(q, "Tipo")))
                    return super.responde(comando, q, r, usuario, base);
                // The parts (P) or labour (S) whose code or description holds Descricao, or the one ItemEstoque names.
                String busca = "%" + (texto(q, "Descricao") == null ? "" : texto(q, "Descricao").toUpperCase()) + "%";
                grupo(r, """
                        select ITEM_ESTOQUE, TIPO, ITEM_ESTOQUE_PUB, DES_ITEM_ESTOQUE, PRECO, DISPONIVEL, 0 ITEM_ESTOQUE_SUBSTITUTO
                          from PEC_ITEM_ESTOQUE
                         where EMPRESA = ? and TIPO = ? and (case when ? > 0 then ITEM_ESTOQUE = ?
                               else DES_ITEM_ESTOQUE like ? or ITEM_ESTOQUE_PUB like ? end)
                         order by DES_ITEM_ESTOQUE""", List.of(), (int) numero(q, "Empresa"), texto(q, "Tipo"),
                        numero(q, "ItemEstoque"), numero(q, "ItemEstoque"), busca, busca);
            }
            case "operacaopecaservico" -> operacaoPecaServico(q, r, usuario);
            case "buscadadoscheckin" -> {
                if ("C".equals(texto(q, "Operacao")) && !iniciaCheckin(q, r, usuario))
                    return true;
                super.responde(comando, q, r, usuario, base);
            }
            case "atualizacheckin" -> atualizaCheckin(q, r, usuario);
            case "buscapacote" -> pacote(q, r);
            // The files deleted (Operacao E) are the user's own, of a package that may still change.
            case "operacaoimagem" -> {
                if (!"E".equals(texto(q, "Operacao")))
                    erro(r, "Operação inválida: " + texto(q, "Operacao"));
                else
                    for (JsonElement arquivo : lista(q, "ListaArquivos")) {
                        Object pacote = valor("select ID_PACOTE from GER_ARQUIVO where ID = ? and ID_USUARIO = ?",
                                arquivo.getAsLong(), usuario);
                        if (pacote == null || !editando(pacote)) {
                            erro(r, "Arquivo não encontrado ou não pode ser excluído.");
                            break;
                        }
                        altera("delete from GER_ARQUIVO where ID = ?", arquivo.getAsLong());
                    }
            }
            default -> {
                return super.responde(comando, q, r, usuario, base);
            }
        }
        return true;
    }

    // Whether the session's user holds the app's function of that ordinal.
    private boolean funcao(Object usuario, int funcao) throws SQLException {
        return valor("select ID from GER_USUARIO where ID = ? and ',' || FUNCOES || ',' like ?", usuario,
                "%," + funcao + ",%") != null;
    }

    // Records the providence (TipoOperacao I) on the appointment; false, with the reason in r, when refused.
    private boolean providencia(JsonObject q, JsonObject p, Map<String, Object> r, Object usuario) throws SQLException {
        if (!"I".equals(texto(p, "TipoOperacao")))
            erro(r, "Operação de providência inválida.");
        else if (!funcao(usuario, PROVIDENCIA))
            erro(r, "Usuário não possui permissão para incluir providências.");
        else if (valor("select DESCRICAO from ATE_PROVIDENCIA_TIPO where ID = ?", numero(p, "IdTipoProvidencia")) == null)
            erro(r, "Tipo de providência não encontrado.");
        else if (altera("""
                insert into ATE_PROVIDENCIA (EMPRESA, REVENDA, CONTATO, ID_PROVIDENCIA_TIPO, FORMA_CONTATO, DESCRICAO,
                    OBSERVACAO_PUBLICA, ID_ARQUIVO_PACOTE, ID_USUARIO)
                select EMPRESA, REVENDA, CONTATO, ?, ?, ?, ?, nullif(?, 0), ? from OFI_AGENDAMENTO
                 where EMPRESA = ? and REVENDA = ? and CONTATO = ?""", (int) numero(p, "IdTipoProvidencia"),
                (int) numero(p, "FormaContato"), texto(p, "Descricao"), texto(p, "ObservacaoPublica"),
                (long) numero(p, "IdArquivoPacote"), usuario, (int) numero(q, "Empresa"), (int) numero(q, "Revenda"),
                (long) numero(q, "Contato")) == 0)
            erro(r, "Agendamento não encontrado.");
        else
            return true;
        return false;
    }

    // Adds to an appointment's timeline (the DadosAtendimento of r) its providences, with their photos and, for the
    // staff, their internal note (a client sees only the types shown to clients), and the staff user's actions: the
    // vehicle's receipt while no order is open, the services' conclusion while it is, the check-in or budget.
    @SuppressWarnings("unchecked")
    private void equipe(Map<String, Object> r, Object usuario, String base) throws SQLException {
        Map<String, Object> dados = (Map<String, Object>) r.get("DadosAtendimento");
        if (dados == null)
            return;
        List<Map<String, Object>> registros = (List<Map<String, Object>>) r.get("Registros");
        boolean equipe = valor("select CODIGO_DMS from GER_USUARIO where ID = ?", usuario) != null;
        for (Map<String, Object> p : linhas("""
                select P.ID "Id", T.DESCRICAO "Titulo", P.OBSERVACAO_PUBLICA "ObservacaoPublica",
                       case when ? then P.DESCRICAO end "DescricaoInterna", U.NOME "NomeUsuario",
                       formatdatetime(P.DTA_HORA, 'dd/MM/yyyy HH:mm:ss') "DataHora", P.ID_PROVIDENCIA_TIPO "IdTipoProvidencia",
                       coalesce(P.ID_ARQUIVO_PACOTE, 0) "IdArquivoPacote"
                  from ATE_PROVIDENCIA P
                  join ATE_PROVIDENCIA_TIPO T on T.ID = P.ID_PROVIDENCIA_TIPO
                  left join GER_USUARIO U on U.ID = P.ID_USUARIO
                 where P.EMPRESA = ? and P.REVENDA = ? and P.CONTATO = ? and (? or T.VISIVEL_CLIENTE = 1)
                 order by P.DTA_HORA, P.ID""", equipe, dados.get("Empresa"), dados.get("Revenda"), dados.get("Contato"), equipe)) {
            p.put("Arquivos", linhas("select ID \"Id\", ? || 'arquivos/imagens_diversa_' || ID || '.jpg' \"Url\", 'I' \"Tipo\" "
                    + "from GER_ARQUIVO where ID_PACOTE = ? and ID_PACOTE > 0 order by ID", base, p.get("IdArquivoPacote")));
            p.put("Botoes", List.of());
            registros.add(p);
        }
        Map<String, Object> os = (Map<String, Object>) dados.get("OsDMS");
        boolean aberta = ((Number) os.get("Nro")).longValue() > 0, fechado = Boolean.TRUE.equals(dados.get("Fechado"));
        Map<String, Object> acoes = registro("Oficina", "Ações da equipe");
        List<Object> botoes = (List<Object>) acoes.get("Botoes");
        if (!fechado && funcao(usuario, RECEBIMENTO))
            if (!aberta)
                botoes.add(botao(((Map<String, Object>) dados.get("OficinaDMS")).get("DataRecebimentoVeiculo") == null
                        ? "Receber veículo" : "Desmarcar recebimento", "RECEBIMENTO"));
            else
                botoes.add(botao(valor("select DTA_CONCLUSAO from OFI_AGENDAMENTO where EMPRESA = ? and REVENDA = ? and CONTATO = ?",
                        dados.get("Empresa"), dados.get("Revenda"), dados.get("Contato")) == null ? "Concluir serviços"
                        : "Serviços em andamento", "ENCERRAMENTO"));
        if (!fechado && funcao(usuario, CHECKLIST))
            if (((List<?>) dados.get("Checkins")).isEmpty()) {
                botoes.add(botao("Checklist", "CHECKLIST"));
                botoes.add(botao("Orçamento", "ORCAMENTO"));
            } else
                botoes.add(botao("Abrir checklist", "CHECKLIST"));
        if (!botoes.isEmpty())
            registros.add(acoes);
    }

    // The time confirmation is the agenda's; the staff's updates need their function: the payment of what the client
    // owes for the order's external services (one due at a time), the vehicle received while no order is open and the
    // services concluded while it is open. Each value 1 marks, 0 clears.
    @SuppressWarnings("unchecked")
    private void atualizaAtendimento(JsonObject q, Map<String, Object> r, Object usuario, String base) throws Exception {
        Object[] contato = {(int) numero(q, "Empresa"), (int) numero(q, "Revenda"), (long) numero(q, "Contato")};
        Map<String, Object> os = linhas("select A.CONTATO, O.NRO_OS, O.SITUACAO_OS from OFI_AGENDAMENTO A left join OFI_ORDEM_SERVICO O "
                + "on O.EMPRESA = A.EMPRESA and O.REVENDA = A.REVENDA and O.CONTATO = A.CONTATO where A.EMPRESA = ? and A.REVENDA = ? "
                + "and A.CONTATO = ? and A.DTA_CANCELAMENTO is null", contato).stream().findFirst().orElse(null);
        for (JsonElement item : lista(q, "Atualizacao")) {
            String nome = texto(item.getAsJsonObject(), "Nome"), valor = texto(item.getAsJsonObject(), "Valor");
            boolean marca = "1".equals(valor), aberta = os != null && os.get("NRO_OS") != null;
            boolean encerrada = aberta && Integer.valueOf(9).equals(os.get("SITUACAO_OS"));
            switch (nome) {
                case "OFICINA_STATUS_HORARIO_CONFIRMADO" -> {
                    super.responde("atualizaatendimento", q, r, usuario, base);
                    equipe((Map<String, Object>) r.get("DadosAtendimento"), usuario, base);
                    return;
                }
                case "SOLICITA_PAGAMENTO" -> {
                    if (!funcao(usuario, PAGAMENTO)) {
                        erro(r, "Usuário não possui permissão para solicitar pagamento.");
                        return;
                    }
                    if (!aberta || encerrada) {
                        erro(r, "Pagamento só pode ser solicitado com a O.S. aberta.");
                        return;
                    }
                    if (valor("select ID from OFI_PAGAMENTO where EMPRESA = ? and REVENDA = ? and CONTATO = ? and SITUACAO = 'P'",
                            contato) != null) {
                        erro(r, "Já existe um pagamento pendente para este atendimento.");
                        return;
                    }
                    Object devido = valor("select (select coalesce(sum(" + VALOR + "), 0) from OFI_AGENDAMENTO_SOLICITACAO_ITEM I "
                            + "join OFI_AGENDAMENTO_SOLICITACAO S on S.EMPRESA = I.EMPRESA and S.REVENDA = I.REVENDA "
                            + "and S.CONTATO = I.CONTATO and S.NRO_SOLICITACAO = I.NRO_SOLICITACAO where S.TIPO_SERVICO_OS = 'E' "
                            + "and S.EMPRESA = ? and S.REVENDA = ? and S.CONTATO = ?) - (select coalesce(sum(VAL_PAGTO), 0) "
                            + "from OFI_PAGAMENTO where EMPRESA = ? and REVENDA = ? and CONTATO = ? and SITUACAO = 'A')",
                            contato[0], contato[1], contato[2], contato[0], contato[1], contato[2]);
                    if (((Number) devido).doubleValue() <= 0) {
                        erro(r, "Não existem valores a cobrar neste atendimento.");
                        return;
                    }
                    altera("insert into OFI_PAGAMENTO (EMPRESA, REVENDA, CONTATO, SEQUENCIA, SITUACAO, VAL_PAGTO, DTA_OCORRENCIA) "
                            + "select ?, ?, ?, coalesce(max(SEQUENCIA), 0) + 1, 'P', ?, current_timestamp from OFI_PAGAMENTO "
                            + "where EMPRESA = ? and REVENDA = ? and CONTATO = ?", contato[0], contato[1], contato[2], devido,
                            contato[0], contato[1], contato[2]);
                }
                case "OFICINA_STATUS_RECEBIMENTO_VEICULO", "OFICINA_STATUS_CONCLUSAO" -> {
                    boolean recebimento = nome.endsWith("VEICULO");
                    if (!funcao(usuario, RECEBIMENTO)) {
                        erro(r, "Usuário não possui permissão para receber o veículo.");
                        return;
                    }
                    if (os == null || recebimento == aberta || encerrada) {
                        erro(r, recebimento ? "O recebimento não pode ser alterado com a O.S. aberta."
                                : "A conclusão só pode ser alterada com a O.S. aberta.");
                        return;
                    }
                    altera("update OFI_AGENDAMENTO set " + (recebimento ? "DTA_RECEBIMENTO" : "DTA_CONCLUSAO")
                            + " = case when ? then current_timestamp end where EMPRESA = ? and REVENDA = ? and CONTATO = ?",
                            marca, contato[0], contato[1], contato[2]);
                }
                default -> {
                    erro(r, "Atualização não disponível: " + nome + ".");
                    return;
                }
            }
        }
        Map<String, Object> dados = new LinkedHashMap<>();
        responde("buscadadosatendimento", q, dados, usuario, base);
        r.put("AtualizarDados", false);
        r.put("DadosAtendimento", dados);
    }

    // The budget of an appointment, by a user with a DMS code: a requested service (Tipo SOL) opened with a service
    // type, renamed or removed with its lines; a part (P) or labour (S) of the stock added, its quantity or discount
    // (a percentage or a value; neither clears it) changed, or removed; a kit (K) added whole or removed; a discount (D)
    // over the parts and/or the labour of a service, or of all of them. A discount goes up to the user's limit for parts
    // or labour. The reply carries the appointment's services as they are now.
    private void operacaoPecaServico(JsonObject q, Map<String, Object> r, Object usuario) throws SQLException {
        int empresa = (int) numero(q, "Empresa"), revenda = (int) numero(q, "Revenda");
        long contato = (long) numero(q, "Contato");
        int nro = (int) numero(q, "NroSolicitacao"), lancamento = (int) numero(q, "NroLancamento");
        String tipo = texto(q, "Tipo"), operacao = texto(q, "Operacao");
        Map<String, Object> limite = linhas("select PCT_DESCONTO_PECA, PCT_DESCONTO_SERVICO from GER_USUARIO where ID = ? "
                + "and CODIGO_DMS is not null", usuario).stream().findFirst().orElse(null);
        if (limite == null) {
            erro(r, "Usuário sem código no DMS.");
            return;
        }
        if (valor("select CONTATO from OFI_AGENDAMENTO where EMPRESA = ? and REVENDA = ? and CONTATO = ? "
                + "and DTA_CANCELAMENTO is null", empresa, revenda, contato) == null) {
            erro(r, "Agendamento não encontrado.");
            return;
        }
        Object[] solicitacao = {empresa, revenda, contato, nro};
        String daSolicitacao = " where EMPRESA = ? and REVENDA = ? and CONTATO = ? and NRO_SOLICITACAO = ?";
        switch (tipo + operacao) {
            case "SOLI" -> {
                Object pagador = valor("select TIPO_SERVICO_OS from OFI_TIPO_SERVICO where EMPRESA = ? and TIPO_SERVICO = ?",
                        empresa, texto(q, "TipoServico"));
                if (pagador == null) {
                    erro(r, "Tipo de serviço não encontrado.");
                    return;
                }
                altera("insert into OFI_AGENDAMENTO_SOLICITACAO (EMPRESA, REVENDA, CONTATO, NRO_SOLICITACAO, DESCRICAO, TIPO_SERVICO, "
                        + "TIPO_SERVICO_OS) select ?, ?, ?, coalesce(max(NRO_SOLICITACAO), 0) + 1, ?, ?, ? from OFI_AGENDAMENTO_SOLICITACAO "
                        + "where EMPRESA = ? and REVENDA = ? and CONTATO = ?", empresa, revenda, contato,
                        texto(q, "DesSolicitacao").toUpperCase(), texto(q, "TipoServico"), pagador, empresa, revenda, contato);
            }
            case "SOLA" -> altera("update OFI_AGENDAMENTO_SOLICITACAO set DESCRICAO = ?" + daSolicitacao,
                    texto(q, "DesSolicitacao"), empresa, revenda, contato, nro);
            case "SOLE" -> {
                altera("delete from OFI_AGENDAMENTO_SOLICITACAO_ITEM" + daSolicitacao, solicitacao);
                altera("delete from OFI_AGENDAMENTO_SOLICITACAO" + daSolicitacao, solicitacao);
            }
            case "PI", "SI", "KI" -> {
                List<Map<String, Object>> itens = "K".equals(tipo)
                        ? linhas("select TIPO, CODIGO, DES_ITEM_ESTOQUE, QUANTIDADE, PRECO, ITEM_ESTOQUE KIT from OFI_KIT_ITEM "
                        + "where EMPRESA = ? and ITEM_ESTOQUE = ? order by SEQUENCIA", empresa, (int) numero(q, "Codigo"))
                        : linhas("select TIPO, ITEM_ESTOQUE_PUB CODIGO, DES_ITEM_ESTOQUE, ? QUANTIDADE, PRECO, null KIT "
                        + "from PEC_ITEM_ESTOQUE where EMPRESA = ? and ITEM_ESTOQUE = ? and TIPO = ?", numero(q, "Quantidade"),
                        empresa, (int) numero(q, "Codigo"), tipo);
                if (itens.isEmpty() || valor("select NRO_SOLICITACAO from OFI_AGENDAMENTO_SOLICITACAO" + daSolicitacao,
                        solicitacao) == null) {
                    erro(r, "Item ou solicitação não encontrados.");
                    return;
                }
                for (Map<String, Object> i : itens)
                    altera("insert into OFI_AGENDAMENTO_SOLICITACAO_ITEM (EMPRESA, REVENDA, CONTATO, NRO_SOLICITACAO, NRO_LANCAMENTO, "
                            + "TIPO, CODIGO, DESCRICAO, KIT, QUANTIDADE, VAL_UNITARIO) select ?, ?, ?, ?, coalesce(max(NRO_LANCAMENTO), 0) + 1, "
                            + "?, ?, ?, ?, ?, ? from OFI_AGENDAMENTO_SOLICITACAO_ITEM" + daSolicitacao, empresa, revenda, contato, nro,
                            i.get("TIPO"), i.get("CODIGO"), i.get("DES_ITEM_ESTOQUE"), i.get("KIT"), i.get("QUANTIDADE"),
                            i.get("PRECO"), empresa, revenda, contato, nro);
            }
            case "PA", "SA" -> {
                if (!q.get("Desconto").getAsBoolean())
                    altera("update OFI_AGENDAMENTO_SOLICITACAO_ITEM set QUANTIDADE = ?, VAL_DESCONTO = least(VAL_DESCONTO, ? * VAL_UNITARIO)"
                            + daSolicitacao + " and NRO_LANCAMENTO = ?", numero(q, "Quantidade"), numero(q, "Quantidade"),
                            empresa, revenda, contato, nro, lancamento);
                else if (!desconto(r, limite, tipo, numero(q, "PctDesconto"), numero(q, "ValDesconto"),
                        daSolicitacao + " and NRO_LANCAMENTO = ?", empresa, revenda, contato, nro, lancamento))
                    return;
            }
            case "PE", "SE" -> altera("delete from OFI_AGENDAMENTO_SOLICITACAO_ITEM" + daSolicitacao + " and NRO_LANCAMENTO = ?",
                    empresa, revenda, contato, nro, lancamento);
            case "KE" -> altera("delete from OFI_AGENDAMENTO_SOLICITACAO_ITEM" + daSolicitacao + " and KIT = ?",
                    empresa, revenda, contato, nro, (int) numero(q, "Codigo"));
            case "DA" -> {
                String todas = " where EMPRESA = ? and REVENDA = ? and CONTATO = ? and (? = 0 or NRO_SOLICITACAO = ?)";
                for (String[] t : new String[][]{{"P", "Pecas"}, {"S", "Servicos"}})
                    if ((numero(q, "PctDesconto" + t[1]) > 0 || numero(q, "ValDesconto" + t[1]) > 0) && !desconto(r, limite, t[0],
                            numero(q, "PctDesconto" + t[1]), numero(q, "ValDesconto" + t[1]), todas, empresa, revenda, contato, nro, nro))
                        return;
            }
            default -> {
                erro(r, "Operação inválida: " + tipo + " " + operacao + ".");
                return;
            }
        }
        Map<String, Object> dados = new LinkedHashMap<>();
        dados.put("Empresa", empresa);
        dados.put("Revenda", revenda);
        dados.put("Contato", contato);
        r.put("Dados", dados);
        r.put("Solicitacoes", solicitacoes(empresa, revenda, contato));
    }

    // Gives the lines of that type the filtro picks (its parameters p) a discount of pct % of their gross value or, without
    // a percentage, valor spread over them in proportion; refused past the user's limit for the type.
    private boolean desconto(Map<String, Object> r, Map<String, Object> limite, String tipo, double pct, double valor,
                             String filtro, Object... p) throws SQLException {
        Object bruto = valor("select sum(QUANTIDADE * VAL_UNITARIO) from OFI_AGENDAMENTO_SOLICITACAO_ITEM" + filtro
                + " and TIPO = '" + tipo + "'", p);
        double total = bruto == null ? 0 : ((Number) bruto).doubleValue();
        if (pct <= 0 && valor > 0 && total > 0)
            pct = valor * 100 / total;
        Object maximo = limite.get("P".equals(tipo) ? "PCT_DESCONTO_PECA" : "PCT_DESCONTO_SERVICO");
        if (pct > (maximo == null ? 0 : ((Number) maximo).doubleValue())) {
            erro(r, "Desconto acima do permitido (" + (maximo == null ? 0 : ((Number) maximo).intValue()) + "%).");
            return false;
        }
        altera("update OFI_AGENDAMENTO_SOLICITACAO_ITEM set PER_DESCONTO = ?, VAL_DESCONTO = round(QUANTIDADE * VAL_UNITARIO * ? / 100, 2)"
                + filtro + " and TIPO = '" + tipo + "'", Stream.concat(Stream.of(pct, pct), Arrays.stream(p)).toArray());
        return true;
    }

    // A check-in (Tipo A for the client, I internal) of the model IdCheckinCapa started on the appointment of the store
    // IdEmpresa, by a user with the function; the appointment holds one at a time. IdCheckin becomes the new one's.
    private boolean iniciaCheckin(JsonObject q, Map<String, Object> r, Object usuario) throws SQLException {
        Map<String, Object> a = linhas("""
                select E.ID, A.EMPRESA, A.REVENDA, A.CONTATO, F.ID ID_FICHA, F.KM_ATUAL from OFI_AGENDAMENTO A
                  join GER_EMPRESA E on E.EMPRESA_DMS = A.EMPRESA and E.REVENDA_DMS = A.REVENDA
                  join OFI_FICHA_SEGUIMENTO F on F.CHASSI = A.CHASSI
                 where E.ID = ? and A.CONTATO = ? and F.CHASSI = ? and A.DTA_CANCELAMENTO is null""",
                (int) numero(q, "IdEmpresa"), (long) numero(q, "Contato"), texto(q, "Chassi")).stream().findFirst().orElse(null);
        Object orcamento = valor("select ORCAMENTO from OFI_CHECKIN_CAPA where ID = ?", (int) numero(q, "IdCheckinCapa"));
        if (!funcao(usuario, CHECKLIST))
            erro(r, "Usuário não possui permissão para esta operação.");
        else if (a == null || orcamento == null)
            erro(r, "Agendamento, veículo ou modelo de checklist não encontrados.");
        else if (valor("select ID from OFI_CHECKIN where EMPRESA = ? and REVENDA = ? and CONTATO = ?", a.get("EMPRESA"),
                a.get("REVENDA"), a.get("CONTATO")) != null)
            erro(r, "O agendamento já possui um checklist.");
        else {
            q.addProperty("IdCheckin", insere("""
                    insert into OFI_CHECKIN (ID_FICHA, ID_EMPRESA, EMPRESA, REVENDA, CONTATO, TIPO, STATUS, ORCAMENTO, KM_ATUAL,
                        ID_USUARIO, DTA_INICIO, ID_CHECKIN_CAPA) values (?, ?, ?, ?, ?, ?, 'A', ?, ?, ?, current_timestamp, ?)""",
                    a.get("ID_FICHA"), a.get("ID"), a.get("EMPRESA"), a.get("REVENDA"), a.get("CONTATO"),
                    "I".equals(texto(q, "Tipo")) ? "I" : "A", orcamento, a.get("KM_ATUAL"), usuario, (int) numero(q, "IdCheckinCapa")));
            return true;
        }
        return false;
    }

    // Finishes a check-in in progress with what was checked (the options' values, notes and photos, the sketches'
    // photos), the km (the record's, when higher), the prism, the fuel and, for a client's check-in, his signature;
    // Excluir removes it instead.
    private void atualizaCheckin(JsonObject q, Map<String, Object> r, Object usuario) throws SQLException {
        long id = (long) numero(q, "IdCheckin");
        Map<String, Object> c = linhas("select TIPO, ID_FICHA from OFI_CHECKIN where ID = ? and STATUS = 'A'", id)
                .stream().findFirst().orElse(null);
        if (!funcao(usuario, CHECKLIST))
            erro(r, "Usuário não possui permissão para esta operação.");
        else if (c == null)
            erro(r, "Checklist não encontrado ou já concluído.");
        else if (q.has("Excluir") && q.get("Excluir").getAsBoolean())
            altera("delete from OFI_CHECKIN where ID = ?", id);
        else if ("A".equals(c.get("TIPO")) && numero(q, "IdArquivoAssinatura") <= 0)
            erro(r, "Colete a assinatura do cliente para concluir.");
        else {
            for (JsonElement e : lista(q, "ItensCheck")) {
                JsonObject v = e.getAsJsonObject();
                altera("merge into OFI_CHECKIN_VALOR (ID_CHECKIN, ID_OPCAO, VALOR, DESCRICAO, ID_PACOTE) key (ID_CHECKIN, ID_OPCAO) "
                        + "values (?, ?, nullif(?, ''), ?, ?)", id, (int) numero(v, "IdCheckinOpcao"), texto(v, "Valor"),
                        texto(v, "Descricao"), (long) numero(v, "IdPacote"));
            }
            for (JsonElement e : lista(q, "ItensSketch")) {
                JsonObject s = e.getAsJsonObject();
                if (numero(s, "IdPacote") > 0)
                    altera("merge into OFI_CHECKIN_SKETCH (ID_CHECKIN, ID_PARTE, ID_PACOTE) key (ID_CHECKIN, ID_PARTE) values (?, ?, ?)",
                            id, Integer.valueOf(texto(s, "Codigo")), (long) numero(s, "IdPacote"));
            }
            altera("""
                    update OFI_CHECKIN set STATUS = 'E', DTA_CONCLUSAO = current_timestamp, KM_ATUAL = ?, NRO_PRISMA = ?,
                           COR_PRISMA = ?, NIVEL_COMBUSTIVEL = ?, ID_ARQUIVO_ASSINATURA = nullif(?, 0), ID_USUARIO = ? where ID = ?""",
                    (int) numero(q, "KmAtual"), texto(q, "NroPrisma"), texto(q, "CorPrisma"), texto(q, "NivelCombustivel"),
                    (long) numero(q, "IdArquivoAssinatura"), usuario, id);
            altera("update OFI_FICHA_SEGUIMENTO set KM_ATUAL = ?, DTA_ATUALIZACAO_KM = current_timestamp where ID = ? and KM_ATUAL < ?",
                    (int) numero(q, "KmAtual"), c.get("ID_FICHA"), (int) numero(q, "KmAtual"));
        }
    }

    // A package of files (Operacao C) with its note, which O changes; it is edited while it is no finished check-in's.
    private void pacote(JsonObject q, Map<String, Object> r) throws SQLException {
        long pacote = (long) numero(q, "IdPacote");
        List<Map<String, Object>> arquivos = linhas("select ID \"Id\", TIPO \"Tipo\" from GER_ARQUIVO where ID_PACOTE = ? order by ID",
                pacote);
        if (pacote <= 0 || arquivos.isEmpty() && valor("select ID_PACOTE from GER_PACOTE where ID_PACOTE = ?", pacote) == null)
            erro(r, "Pacote não encontrado.");
        else if ("O".equals(texto(q, "Operacao")) && !editando(pacote))
            erro(r, "Não é possível editar as informações.");
        else {
            if ("O".equals(texto(q, "Operacao")))
                altera("merge into GER_PACOTE (ID_PACOTE, OBSERVACAO) key (ID_PACOTE) values (?, ?)", pacote, texto(q, "Observacao"));
            r.put("IdPacote", pacote);
            r.put("Arquivos", arquivos);
            r.put("Observacao", valor("select OBSERVACAO from GER_PACOTE where ID_PACOTE = ?", pacote));
            r.put("Editando", editando(pacote));
        }
    }

    // Whether a package of files may still change: not once a finished check-in holds it.
    private boolean editando(Object pacote) throws SQLException {
        return valor("""
                select C.ID from OFI_CHECKIN C where C.STATUS = 'E' and (exists (select 1 from OFI_CHECKIN_VALOR V
                    where V.ID_CHECKIN = C.ID and V.ID_PACOTE = ?) or exists (select 1 from OFI_CHECKIN_SKETCH S
                    where S.ID_CHECKIN = C.ID and S.ID_PACOTE = ?))""", pacote, pacote) == null;
    }
}
