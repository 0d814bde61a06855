// Stand-in for the dealership's web service, for runs and tests: the commands the shared library offers the
// dealership's admin app (TModuloApp.Geral): its general data, the leads (the clients' chats as the staff see
// them), the attendances and their DMS contacts, the DMS stock with its reservations, papers, costs and its publishing
// to the app's stock, the clients' vehicles and records, the workshop orders, the deliveries as the staff handle them,
// approvals, users, pushes (kept, not sent) and the raw SQL commands. Its tables are in admin.sql.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

class ComandosAdmin extends Banco {
    private static final Set<String> COM_SESSAO = Set.of("buscadadosgerais", "buscaleads", "buscadadoslead",
            "encaminhaatendimento", "buscacontatos", "sincronizausuario", "aprovarejeitasolicitacao", "enviapush",
            "executasqlstring", "executaeretornaid", "buscaestoquedms", "operacaoreserva", "atualizaestoqueveiculo",
            "buscacadastroveiculo", "buscafichadms", "buscalistaordemservico", "atualizaagendaentrega");
    // The columns of GER_USUARIO a user may change of himself, as the admin app's local GER_USUARIO holds them.
    private static final String USUARIO = "select ID, NOME, SILENCIAR_FORA_EXPEDIENTE, ID_ARQUIVO_FOTO from GER_USUARIO where ID = ?";
    private static final String GRUPO = "(select ID_EMPRESA_GRUPO from GER_USUARIO where ID = ?)";
    // The leads of the user's group as the admin app's LEAD_CAPA holds them. A lead is pending while its last
    // message is the client's.
    private static final String LEADS = """
            select C.ID, CL.NOME NOME_CLIENTE, C.DTA_INICIO, C.DTA_ULTIMA_MENSAGEM DTA_ULT_MENSAGEM,
                   case when (select I.ID_USUARIO from CHAT_ITEM I where I.ID_CHAT = C.ID order by I.DTA_MENSAGEM desc, I.ID desc limit 1)
                        in (select ID from GER_USUARIO where ID_CLIENTE = C.ID_CLIENTE) then 1 else 0 end MENSAGEM_PENDENTE,
                   C.ID_CLIENTE, C.ID_EMPRESA, 0 ORDEM, C.ID_USUARIO_TOMADOR, T.NOME NOME_TOMADOR, C.ASSUNTO,
                   (select I.MENSAGEM from CHAT_ITEM I where I.ID_CHAT = C.ID order by I.DTA_MENSAGEM desc, I.ID desc limit 1) ULTIMA_MENSAGEM,
                   E.EMPRESA_DMS, E.REVENDA_DMS, E.NOME NOME_EMPRESA, CL.ID_ARQUIVO_FOTO, CAT.DES_CATEGORIA, C.ANDAMENTO,
                   C.AVALIACAO_CLIENTE, D.DESCRICAO NOME_DEPTO
              from CHAT_CAPA C
              join GER_EMPRESA E on E.ID = C.ID_EMPRESA
              join FAT_CLIENTE CL on CL.ID = C.ID_CLIENTE
              left join GER_USUARIO T on T.ID = C.ID_USUARIO_TOMADOR
              left join FAT_CATEGORIA_CLIENTE CAT on CAT.ID = CL.ID_CATEGORIA
              left join GER_DEPARTAMENTO D on D.ID_DEPARTAMENTO = C.ID_DEPARTAMENTO
             where E.ID_EMPRESA_GRUPO = (select ID_EMPRESA_GRUPO from GER_USUARIO where ID = ?)
               and (cast(? as boolean) or C.ANDAMENTO) and (cast(? as boolean) or C.AVALIACAO_CLIENTE is not null)
               and (cast(? as date) is null or C.DTA_INICIO >= ?) and (cast(? as date) is null or C.DTA_INICIO < dateadd(day, 1, cast(? as date)))
               and (? = 0 or C.ID_CLIENTE = ?) and (? = '' or locate(',' || E.EMPRESA_DMS || '.' || E.REVENDA_DMS || ',', ',' || ? || ',') > 0)
               and (cast(? as boolean) or C.ID_USUARIO_TOMADOR is null or C.ID_USUARIO_TOMADOR = ?)
             order by C.DTA_ULTIMA_MENSAGEM desc""";
    // A stock vehicle of the DMS with its reservation.
    private static final String VEICULO = """
            select V.EMPRESA, V.REVENDA, V.VEICULO, V.DEPARTAMENTO, V.PLACA, V.CHASSI, V.MODELO, M.DES_MODELO, V.VERSAO,
                   V.ANO_FABRICACAO, V.ANO_MODELO, C.DES_COR, CB.DES_COMBUSTIVEL, V.QUILOMETRAGEM, V.PRECO_VENDA, V.NOVO_USADO,
                   V.OPCIONAIS, V.DTA_ENTRADA, V.ID_USUARIO_RESERVA is not null RESERVADO, U.NOME NOME_VENDEDOR_RESERVA,
                   U.CODIGO_DMS VENDEDOR_RESERVA, V.OBSERVACAO_RESERVA
              from VEI_VEICULO V
              left join VEI_MODELO M on M.EMPRESA = V.EMPRESA and M.MODELO = V.MODELO
              left join VEI_COR C on C.EMPRESA = V.EMPRESA and C.COR = V.COR
              left join VEI_COMBUSTIVEL CB on CB.COMBUSTIVEL = V.COMBUSTIVEL
              left join GER_USUARIO U on U.ID = V.ID_USUARIO_RESERVA
            """;
    // A DMS vehicle as TBuscaCadastroVeiculoResultado names it: the renavam is its record's, the accounting cost the sum
    // of its costs.
    private static final String CADASTRO = """
            select V.EMPRESA "Empresa", V.REVENDA "RevendaOrigem", V.VEICULO "Veiculo", V.PLACA "Placa", V.CHASSI "Chassi",
                   V.MODELO "CodigoModelo", M.DES_MODELO "DescricaoModelo", V.VERSAO "EdicaoModelo", V.ANO_FABRICACAO "AnoFabricacao",
                   V.ANO_MODELO "AnoModelo", V.QUILOMETRAGEM "Quilometragem", V.PRECO_VENDA "PrecoVenda", C.DES_COR "DesCor",
                   CB.DES_COMBUSTIVEL "DesCombustivel", V.NOVO_USADO "NovoUsado", V.OPCIONAIS "Opcionais", D.NOME "NomeDepartamento",
                   formatdatetime(V.DTA_ENTRADA, 'dd/MM/yyyy') "DataEntrada", datediff(day, V.DTA_ENTRADA, current_date) "DiasEstoque",
                   F.RENAVAM "Renavam", V.ID_USUARIO_RESERVA is not null "Reservado", U.NOME "NomeVendedorReserva",
                   U.CODIGO_DMS "UsuarioVendedorReserva", V.OBSERVACAO_RESERVA "ObservacaoReserva",
                   V.DESPACHANTE_RESTRICAO "DespachanteRestricao", V.DESPACHANTE_COMENTARIO "DespachanteComentario",
                   (select sum(CU.VALOR) from VEI_CUSTEIO CU where CU.EMPRESA = V.EMPRESA and CU.VEICULO = V.VEICULO) "CustoContabil"
              from VEI_VEICULO V
              left join VEI_MODELO M on M.EMPRESA = V.EMPRESA and M.MODELO = V.MODELO
              left join VEI_COR C on C.EMPRESA = V.EMPRESA and C.COR = V.COR
              left join VEI_COMBUSTIVEL CB on CB.COMBUSTIVEL = V.COMBUSTIVEL
              left join GER_DEPARTAMENTO D on D.EMPRESA = V.EMPRESA and D.REVENDA = V.REVENDA and D.DEPARTAMENTO = V.DEPARTAMENTO
              left join OFI_FICHA_SEGUIMENTO F on F.CHASSI = V.CHASSI
              left join GER_USUARIO U on U.ID = V.ID_USUARIO_RESERVA
            """;
    // A workshop order with its client, vehicle, consultant and department, and what the client pays for its parts and
    // services (the warranty's items are the maker's).
    private static final String ORDEM = """
            select O.EMPRESA, O.REVENDA, O.NRO_OS, O.DTA_EMISSAO, O.DTA_ENCERRAMENTO, O.SITUACAO_OS, O.CLIENTE,
                   C.NOME NOME_CLIENTE, F.PLACA, O.CHASSI, M.DES_MODELO, O.KILOMETRAGEM, V.NOME NOME_CONSULTOR,
                   D.NOME NOME_DEPARTAMENTO, %s VALOR_PECAS, %s VALOR_SERVICOS, %s VALOR_TOTAL
              from OFI_ORDEM_SERVICO O
              left join FAT_CLIENTE C on C.CLIENTE = O.CLIENTE
              left join OFI_FICHA_SEGUIMENTO F on F.CHASSI = O.CHASSI
              left join VEI_MODELO M on M.EMPRESA = F.EMPRESA and M.MODELO = F.MODELO
              left join FAT_VENDEDOR V on V.EMPRESA = O.EMPRESA and V.REVENDA = O.REVENDA and V.VENDEDOR = O.VENDEDOR
              left join GER_DEPARTAMENTO D on D.EMPRESA = O.EMPRESA and D.REVENDA = O.REVENDA and D.DEPARTAMENTO = O.DEPARTAMENTO
            """.formatted(soma("'P'"), soma("'S'"), soma("I.TIPO"));
    // The milestones of a delivery each Status* of AtualizaAgendaEntrega dates (OK) or clears (NOK); the third column is
    // dated by AGE.
    private static final String[][] MARCOS = {{"StatusEmplacamento", "DTA_DOCUMENTO"},
            {"StatusSoftware", "DTA_ATIVACAO_SOFTWARE"}, {"StatusSeguro", "DTA_NEGOCIACAO_SEGURO"},
            {"StatusAcessorios", "DTA_ACESSORIOS_CONCLUIDO", "DTA_ACESSORIOS_AGENDADO"},
            {"StatusRevisaoEntrega", "DTA_REVISAO_ENTREGA"}, {"StatusLavagem", "DTA_LAVAGEM"}};
    // The app's TTipoMovimentoEntrega, in its order: a movement's TIPO is the position of its name.
    private static final List<String> MOVIMENTOS = List.of("NENHUM", "FINANCEIRO_NOK", "FINANCEIRO_AGE", "FINANCEIRO_OK",
            "FINANCEIRO_REPROVADO", "AGENDA_NOK", "AGENDA_OK", "AGENDA_EXCLUIDO", "AGENDA_REAGENDADO", "DESPACHANTE_NOK",
            "DESPACHANTE_AGE", "DESPACHANTE_OK", "DESPACHANTE_NA", "SOFTWARE_NOK", "SOFTWARE_AGE", "SOFTWARE_OK", "SOFTWARE_NA",
            "SEGURO_NOK", "SEGURO_AGE", "SEGURO_OK", "SEGURO_NA", "ACESSORIO_NOK", "ACESSORIO_AGE", "ACESSORIO_OK",
            "ACESSORIO_NA", "ATENCAO_NOK", "ATENCAO_OK", "REVISAO_NOK", "REVISAO_OK", "REVISAO_NA", "LAVAGEM_NOK", "LAVAGEM_OK",
            "ENTREGA_NOK", "ENTREGA_OK", "LOCALIZACAO", "PRONTO_NOK", "PRONTO_OK", "DESPACHANTE_EMP", "REVISAO_AGE");
    // The columns VEI_ESTOQUE copies from the DMS stock.
    private static final String COPIADAS = "PLACA, CHASSI, MODELO, VERSAO, ANO_FABRICACAO, ANO_MODELO, COR, COMBUSTIVEL, "
            + "CAMBIO, QUILOMETRAGEM, PRECO_VENDA, NOVO_USADO, OPCIONAIS";

    ComandosAdmin(Connection bd) throws SQLException {
        super(bd);
        roda("admin.sql");
    }

    @Override
    Set<String> comSessao() {
        return COM_SESSAO;
    }

    @Override
    boolean responde(String comando, JsonObject q, Map<String, Object> r, Object usuario, String base) throws Exception {
        switch (comando) {
            case "buscadadosgerais" -> dadosGerais(r, usuario);
            case "buscaleads" -> leads(q, r, usuario);
            case "buscadadoslead" -> grupo(r, "select ID, ID_CHAT, MENSAGEM, DTA_MENSAGEM, ID_USUARIO, TIPO, ID_ARQUIVO "
                    + "from CHAT_ITEM where ID_CHAT = ? order by DTA_MENSAGEM, ID", List.of(), (long) numero(q, "IdLead"));
            case "encaminhaatendimento" -> {
                if (valor("select ID from GER_USUARIO where ID = ? and FUNCOES is not null", (long) numero(q, "IdUsuarioDestino")) == null)
                    erro(r, "Usuário de destino não encontrado.");
                else if (altera("update CHAT_CAPA set ID_USUARIO_TOMADOR = ? where ID = ?", (long) numero(q, "IdUsuarioDestino"),
                        (long) numero(q, "IdChat")) == 0)
                    erro(r, "Atendimento não encontrado.");
            }
            case "incluiatendimento" -> incluiAtendimento(q, r, usuario);
            case "buscacontatos" -> contatos(q, r, base);
            case "conectarclientepj" -> conectaPJ(q, r);
            case "sincronizausuario" -> sincronizaUsuario(q, r, usuario);
            case "aprovarejeitasolicitacao" -> aprovaRejeita(q, r, usuario);
            case "enviapush" -> {
                // One push for each app user of the client, to the device of his latest session.
                if (altera("""
                        insert into GER_PUSH (ID_USUARIO, ID_CLIENTE, ID_USUARIO_ORIGEM, ID_EMPRESA, TITULO, MENSAGEM, ORIGEM, TOKEN_ID)
                        select U.ID, U.ID_CLIENTE, ?, ?, ?, ?, ?,
                               (select S.TOKEN_ID from GER_SESSAO S where S.ID_USUARIO = U.ID order by S.DTA_INICIO desc limit 1)
                          from GER_USUARIO U where U.ID_CLIENTE = ?""", usuario, numero(q, "IdEmpresa"), texto(q, "Titulo"),
                        texto(q, "Mensagem"), texto(q, "Origem"), (long) numero(q, "IdCliente")) == 0)
                    erro(r, "O cliente não usa o aplicativo.");
            }
            case "executasqlstring" -> {
                try (Statement st = bd.createStatement()) {
                    if (st.execute(texto(q, "ComandoSQL"))) {
                        ResultSet rs = st.getResultSet();
                        r.put("ResultadoSelect", rs.next() ? Objects.toString(rs.getString(1), "") : "");
                    } else
                        r.put("ResultadoSelect", String.valueOf(st.getUpdateCount()));
                }
            }
            case "executaeretornaid" -> {
                try (Statement st = bd.createStatement()) {
                    st.executeUpdate(texto(q, "ComandoSQL"), Statement.RETURN_GENERATED_KEYS);
                    ResultSet chave = st.getGeneratedKeys();
                    r.put("NovoId", chave.next() ? chave.getLong(1) : 0);
                }
            }
            case "buscaestoquedms" -> {
                String novoUsado = Objects.toString(texto(q, "NovoUsado"), ""), deptos = Objects.toString(texto(q, "ListaDepartamentos"), "");
                grupo(r, VEICULO + """
                         where locate(',' || V.EMPRESA || '.' || V.REVENDA || ',', ',' || ? || ',') > 0
                           and (? not in ('N', 'U') or V.NOVO_USADO = ?)
                           and (? = '' or locate(',' || V.EMPRESA || '.' || V.REVENDA || '.' || V.DEPARTAMENTO || ',', ',' || ? || ',') > 0)
                         order by V.EMPRESA, V.REVENDA, V.VEICULO""", List.of(), texto(q, "ListaEmpresas"), novoUsado, novoUsado,
                        deptos, deptos);
            }
            case "operacaoreserva" -> reserva(q, r, usuario, base);
            case "atualizaestoqueveiculo" -> publicaEstoque(q, r);
            case "buscacadastroveiculo" -> {
                Map<String, Object> cadastro = cadastro(numero(q, "Empresa"), texto(q, "CampoPesquisa"), texto(q, "Veiculo"), base);
                if (cadastro == null)
                    erro(r, "Veículo não encontrado no estoque.");
                else
                    r.putAll(cadastro);
            }
            case "atualizacadastroveiculo" -> {
                // The dispatcher's word on a DMS vehicle's papers: R holds it with a restriction, L frees it.
                String operacao = Objects.toString(texto(q, "OperacaoDespachante"), "");
                if (!operacao.equals("R") && !operacao.equals("L"))
                    erro(r, "Operação inválida: " + operacao);
                else if (altera("update VEI_VEICULO set DESPACHANTE_RESTRICAO = ?, DESPACHANTE_COMENTARIO = ?, DESPACHANTE_USUARIO = ? "
                                + "where EMPRESA = ? and VEICULO = ?", operacao.equals("R"), texto(q, "ComentarioDespachante"),
                        numero(q, "UsuarioAcao"), numero(q, "Empresa"), texto(q, "Veiculo")) == 0)
                    erro(r, "Veículo não encontrado no estoque.");
            }
            case "buscacusteioveiculo" -> grupo(r, "select DTA_LANCAMENTO, DESCRICAO, VALOR from VEI_CUSTEIO where EMPRESA = ? "
                    + "and VEICULO = ? order by DTA_LANCAMENTO", List.of(), numero(q, "Empresa"), texto(q, "Veiculo"));
            case "buscafichadms" -> {
                // The records of that plate or chassis, with their owner.
                String placaChassi = Objects.toString(texto(q, "PlacaChassi"), "").toUpperCase();
                if (valor("select ID from OFI_FICHA_SEGUIMENTO where CHASSI = ? or PLACA = ?", placaChassi, placaChassi) == null)
                    erro(r, "Veículo não localizado.");
                else
                    grupo(r, """
                            select F.ID ID_FICHA, F.CHASSI, F.PLACA, F.MODELO, M.DES_MODELO, F.ANO_FABRICACAO, F.ANO_MODELO, C.DES_COR,
                                   CB.DES_COMBUSTIVEL, F.RENAVAM, F.KM_ATUAL, F.DTA_VENDA, F.CLIENTE, P.NOME NOME_CLIENTE
                              from OFI_FICHA_SEGUIMENTO F
                              left join VEI_MODELO M on M.EMPRESA = F.EMPRESA and M.MODELO = F.MODELO
                              left join VEI_COR C on C.EMPRESA = F.EMPRESA and C.COR = F.COR
                              left join VEI_COMBUSTIVEL CB on CB.COMBUSTIVEL = F.COMBUSTIVEL
                              left join FAT_CLIENTE P on P.CLIENTE = F.CLIENTE
                             where F.CHASSI = ? or F.PLACA = ?""", List.of(), placaChassi, placaChassi);
            }
            case "buscalistaveiculos" -> listaVeiculos(q, r);
            case "buscalistaordemservico" -> {
                // The orders of the stores ("empresa.revenda,...") and departments ("empresa.revenda.departamento,...";
                // all when empty) issued between the dates, of the situations in ListaTipoOs (all when empty).
                String deptos = Objects.toString(texto(q, "ListaDepartamentos"), "");
                Integer[] situacoes = numeros(texto(q, "ListaTipoOs"));
                grupo(r, ORDEM + """
                         where locate(',' || O.EMPRESA || '.' || O.REVENDA || ',', ',' || ? || ',') > 0
                           and (? = '' or locate(',' || O.EMPRESA || '.' || O.REVENDA || '.' || O.DEPARTAMENTO || ',', ',' || ? || ',') > 0)
                           and cast(O.DTA_EMISSAO as date) between ? and ? and (cardinality(?) = 0 or O.SITUACAO_OS = any(?))
                         order by O.DTA_EMISSAO""", List.of(), texto(q, "ListaEmpresas"), deptos, deptos,
                        data(texto(q, "DataInicio")), data(texto(q, "DataFim")), situacoes, situacoes);
            }
            case "buscaespelhoos" -> {
                // The order (its first group) and its items; the warranty's only when asked.
                Object[] chave = {numero(q, "Empresa"), numero(q, "Revenda"), numero(q, "NroOS")};
                String daOrdem = "EMPRESA = ? and REVENDA = ? and NRO_OS = ?";
                if (valor("select NRO_OS from OFI_ORDEM_SERVICO where " + daOrdem, chave) == null)
                    erro(r, "Ordem de serviço não encontrada.");
                else {
                    grupo(r, ORDEM + " where O." + daOrdem.replace(" and ", " and O."), List.of(), chave);
                    grupo(r, "select ITEM, TIPO, CODIGO, DESCRICAO, QUANTIDADE, VALOR_UNITARIO, QUANTIDADE * VALOR_UNITARIO VALOR_TOTAL, "
                                    + "GARANTIA from OFI_ORDEM_SERVICO_ITEM where " + daOrdem + " and (cast(? as boolean) or not GARANTIA) "
                                    + "order by ITEM", List.of(), chave[0], chave[1], chave[2],
                            q.has("MostrarGarantia") && q.get("MostrarGarantia").getAsBoolean());
                }
            }
            case "buscahorarioentrega" -> r.put("Horarios", horarios(numero(q, "Empresa"), numero(q, "Revenda"),
                    numero(q, "Usuario"), data(texto(q, "DataStr"))));
            case "atualizaagendaentrega" -> atualizaEntrega(q, r, usuario);
            default -> {
                return false;
            }
        }
        return true;
    }

    // Five groups, in the order of the admin app's local tables: GER_EMPRESA (with the user's rights on each store),
    // GER_USUARIO (the user), ITEM_ESTOQUE, GER_DEPARTAMENTO, ATE_PROVIDENCIA_TIPO.
    private void dadosGerais(Map<String, Object> r, Object usuario) throws SQLException {
        List<String> nenhum = List.of();
        grupo(r, "select E.EMPRESA_DMS, E.REVENDA_DMS, E.NOME, E.ENDERECO, E.NOME_CIDADE, E.CEP, E.TEL_RESIDENCIAL, "
                + "E.DISPONIVEL_AGENDAMENTOS, E.ID ID_ARQUIVO, E.LISTA_EMPRESAS_FILTRO, E.ID_EMPRESA_GRUPO, E.ORDEM, "
                + "coalesce(UE.CONSULTA_ESTOQUE, 0) CONSULTA_ESTOQUE, coalesce(UE.VISUALIZA_ATENDIMENTOS, 0) VISUALIZA_ATENDIMENTOS, "
                + "E.LISTA_PARCELAS_OFICINA, E.VISIVEL_CLIENTE, E.VERSAO_FOTO from GER_EMPRESA E "
                + "left join GER_USUARIO_EMPRESA UE on UE.ID_EMPRESA = E.ID and UE.ID_USUARIO = ? "
                + "where E.ID_EMPRESA_GRUPO = " + GRUPO + " order by E.ORDEM", nenhum, usuario, usuario);
        grupo(r, USUARIO, nenhum, usuario);
        grupo(r, "select ID, ITEM_COD_PUB, DESCRICAO, DESCRICAO_GRUPO, PRECO, PRECO_ORIGINAL, ID_EMPRESA_GRUPO, ID_GRUPO_ITEM, "
                + "CICLO_VIDA, KM, QTD_MESES, TIPO_SERVICO, LIMITE_DIARIO, QTD_MINIMA from ITEM_ESTOQUE "
                + "where ID_EMPRESA_GRUPO = " + GRUPO + " order by ID", nenhum, usuario);
        grupo(r, "select D.ID_DEPARTAMENTO ID, D.TIPO, E.ID_EMPRESA_GRUPO, D.DESCRICAO from GER_DEPARTAMENTO D "
                + "join GER_EMPRESA E on E.ID = D.ID_EMPRESA where E.ID_EMPRESA_GRUPO = " + GRUPO + " order by D.ID_DEPARTAMENTO",
                nenhum, usuario);
        grupo(r, "select ID, DESCRICAO, URL_IMAGEM, COR_FUNDO, COR_TEXTO, TIPOS_ORIGEM, ORDEM, VISIVEL_CLIENTE "
                + "from ATE_PROVIDENCIA_TIPO order by ORDEM", nenhum);
    }

    // The leads the filters ask for; without function 2 (FuncaoVisualizaTodosLeads) only those nobody took and
    // the user's own. QtdAlertaPendente counts those pending or not taken, MediaAvaliacao averages the ratings.
    private void leads(JsonObject q, Map<String, Object> r, Object usuario) throws SQLException {
        Object[] p = {usuario, !q.get("ApenasAtivos").getAsBoolean(), !q.get("ApenasAvaliados").getAsBoolean(),
                data(texto(q, "DataIni")), data(texto(q, "DataIni")), data(texto(q, "DataFim")), data(texto(q, "DataFim")),
                numero(q, "IdCliente"), numero(q, "IdCliente"), Objects.toString(texto(q, "ListaEmpresas"), ""),
                Objects.toString(texto(q, "ListaEmpresas"), ""), funcao(usuario, 2), usuario};
        Map<String, Object> dados = new LinkedHashMap<>();
        grupo(dados, LEADS, List.of(), p);
        r.put("RetornoDados", dados);
        List<Map<String, Object>> leads = linhas(LEADS, p);
        r.put("QtdAlertaPendente", leads.stream().filter(l -> l.get("MENSAGEM_PENDENTE").equals(1)
                || l.get("ID_USUARIO_TOMADOR") == null).count());
        r.put("MediaAvaliacao", leads.stream().filter(l -> l.get("AVALIACAO_CLIENTE") != null)
                .mapToInt(l -> (Integer) l.get("AVALIACAO_CLIENTE")).average().orElse(0));
    }

    // The app's attendance (it comes with a session) or the DMS's contact (it doesn't): both open a new contact of
    // the store in the DMS. IdResposta is the attendance, for the DMS the contact.
    private void incluiAtendimento(JsonObject q, Map<String, Object> r, Object usuario) throws SQLException {
        boolean dms = !q.has("SessionId");
        if (!dms && usuario == null) {
            r.put("SessaoValida", false);
            erro(r, "Sessão expirada. Faça o login novamente.");
            return;
        }
        List<Map<String, Object>> lojas = dms
                ? linhas("select ID, EMPRESA_DMS, REVENDA_DMS from GER_EMPRESA where EMPRESA_DMS = ? and REVENDA_DMS = ?",
                numero(q, "Empresa"), numero(q, "Revenda"))
                : linhas("select ID, EMPRESA_DMS, REVENDA_DMS from GER_EMPRESA where ID = ?", numero(q, "IdEmpresa"));
        long cliente = (long) numero(q, dms ? "Cliente" : "IdCliente");
        if (lojas.isEmpty() || valor("select ID from FAT_CLIENTE where ID = ?", cliente) == null) {
            erro(r, "Loja ou cliente não encontrados.");
            return;
        }
        Map<String, Object> loja = lojas.get(0);
        Object contato = valor("select coalesce(max(CONTATO), 0) + 1 from ATE_ATENDIMENTO where EMPRESA = ? and REVENDA = ?",
                loja.get("EMPRESA_DMS"), loja.get("REVENDA_DMS"));
        long encaminhado = (long) numero(q, dms ? "IdUsuario" : "IdUsuarioEncaminhado");
        long id = insere("""
                insert into ATE_ATENDIMENTO (ID_EMPRESA, EMPRESA, REVENDA, CONTATO, ID_CLIENTE, DESCRICAO, ORIGEM, ID_ORIGEM_TRAFEGO,
                    LEAD_PENDENTE, INICIATIVA_ATIVO, ORIGEM_APLICATIVO, ID_USUARIO_ACAO, ID_USUARIO_ENCAMINHADO, NOVO_USADO, MODELO,
                    DES_MODELO, VEICULO, PLACA, PRECO) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""",
                loja.get("ID"), loja.get("EMPRESA_DMS"), loja.get("REVENDA_DMS"), contato, cliente,
                texto(q, dms ? "DescricaoContato" : "DescricaoAtendimento"), texto(q, dms ? "OrigemContato" : "Origem"),
                dms ? null : numero(q, "IdOrigemTrafego"), !dms && q.get("LeadPendente").getAsBoolean(),
                dms ? "A".equals(texto(q, "AtivoPassivo")) : q.get("IniciativaAtivo").getAsBoolean(),
                !dms && q.get("OrigemAplicativo").getAsBoolean(), dms ? null : (long) numero(q, "IdUsuarioAcao"),
                encaminhado > 0 ? encaminhado : null, texto(q, "NovoUsado"), texto(q, "Modelo"), texto(q, "DesModelo"),
                texto(q, "Veiculo"), texto(q, "Placa"), numero(q, "Preco"));
        r.put("IdResposta", dms ? contato : id);
    }

    // The attendances of the stores in ListaEmpresas ("empresa.revenda,..."), of the sellers in ListaUsuarios (their
    // DMS codes; all when empty), in the columns the admin app's contact list reads.
    private void contatos(JsonObject q, Map<String, Object> r, String base) throws SQLException {
        String vendedores = Objects.toString(texto(q, "ListaUsuarios"), "");
        Map<String, Object> dados = new LinkedHashMap<>();
        grupo(dados, """
                select A.ID, A.EMPRESA EMPRESA_DMS, A.REVENDA REVENDA_DMS, A.EMPRESA || '.' || A.REVENDA EMP_REV, A.CONTATO CODIGO_DMS,
                       CL.NOME NOME_CLIENTE, U.NOME NOME_USUARIO_ENCAMINHADO, A.DESCRICAO, A.DTA_ABERTURA,
                       coalesce(O.DESCRICAO, A.ORIGEM) ORIGEM_STR,
                       case when O.ID_ARQUIVO_ICONE is not null then ? || 'arquivos/' || O.ID_ARQUIVO_ICONE end ORIGEM_ICON_URL,
                       P.DESCRICAO DES_PROVIDENCIA_TIPO, E.NOME NOME_EMPRESA
                  from ATE_ATENDIMENTO A
                  join GER_EMPRESA E on E.ID = A.ID_EMPRESA
                  left join FAT_CLIENTE CL on CL.ID = A.ID_CLIENTE
                  left join GER_USUARIO U on U.ID = A.ID_USUARIO_ENCAMINHADO
                  left join GER_ORIGEM_TRAFEGO O on O.ID = A.ID_ORIGEM_TRAFEGO
                  left join ATE_PROVIDENCIA_TIPO P on P.ID = A.ID_PROVIDENCIA_TIPO
                 where locate(',' || A.EMPRESA || '.' || A.REVENDA || ',', ',' || ? || ',') > 0
                   and (? = '' or locate(',' || U.CODIGO_DMS || ',', ',' || ? || ',') > 0)
                 order by A.DTA_ABERTURA desc""", List.of(), base, texto(q, "ListaEmpresas"), vendedores, vendedores);
        r.put("Contatos", dados);
    }

    // Links a client (IdCliente) to a company he is a partner of (IdClientePJ), or unlinks him (Excluir).
    private void conectaPJ(JsonObject q, Map<String, Object> r) throws SQLException {
        long pessoa = (long) numero(q, "IdCliente"), empresa = (long) numero(q, "IdClientePJ");
        boolean ligado = valor("select CLIENTE from FAT_CLIENTE_SOCIO where CLIENTE = ? and CLIENTE_SOCIO = ?", empresa, pessoa) != null;
        if (valor("select ID from FAT_CLIENTE where ID = ? and PESSOA_JURIDICA = 1", empresa) == null)
            erro(r, "A empresa informada não é um cliente pessoa jurídica.");
        else if (q.get("Excluir").getAsBoolean())
            altera("delete from FAT_CLIENTE_SOCIO where CLIENTE = ? and CLIENTE_SOCIO = ?", empresa, pessoa);
        else if (ligado)
            erro(r, "O cliente já está vinculado a esta empresa.");
        else
            altera("insert into FAT_CLIENTE_SOCIO (CLIENTE, CLIENTE_SOCIO) select ?, ID from FAT_CLIENTE where ID = ?", empresa, pessoa);
    }

    // Atualizacao names columns of the user's own record; Cadastro is that record after the change.
    private void sincronizaUsuario(JsonObject q, Map<String, Object> r, Object usuario) throws SQLException {
        for (JsonElement item : lista(q, "Atualizacao")) {
            String coluna = texto(item.getAsJsonObject(), "Nome"), valor = texto(item.getAsJsonObject(), "Valor");
            if (!Set.of("NOME", "SILENCIAR_FORA_EXPEDIENTE", "ID_ARQUIVO_FOTO").contains(coluna))
                throw new SQLException("Campo inválido: " + coluna);
            altera("update GER_USUARIO set " + coluna + " = ? where ID = ?", valor == null || valor.isEmpty() ? null : valor, usuario);
        }
        Map<String, Object> dados = new LinkedHashMap<>();
        grupo(dados, USUARIO, List.of(), usuario);
        r.put("Cadastro", dados);
    }

    // A pending request (SITUACAO 0) becomes approved (1) or rejected (2); the client's users get Assunto and
    // Mensagem in their inbox.
    private void aprovaRejeita(JsonObject q, Map<String, Object> r, Object usuario) throws SQLException {
        long id = (long) numero(q, "IdSolicitacao");
        if (altera("update GER_APROVACAO set SITUACAO = ? where ID = ? and SITUACAO = 0", q.get("Aprovar").getAsBoolean() ? 1 : 2, id) == 0) {
            erro(r, "Solicitação não encontrada ou já respondida.");
            return;
        }
        altera("insert into GER_MENSAGEM_USUARIO (ID_USUARIO, ID_USUARIO_ORIGEM, ASSUNTO, MENSAGEM, DTA_HORA) "
                + "select U.ID, ?, ?, ?, current_timestamp from GER_USUARIO U join GER_APROVACAO A on A.ID_CLIENTE = U.ID_CLIENTE "
                + "where A.ID = ?", usuario, texto(q, "Assunto"), texto(q, "Mensagem"), id);
    }

    // Operacao "I" reserves the DMS vehicle for the user (function 70, FuncaoReservaVeiculo) at the store
    // IdEmpresaReserva, "E" ends the reservation (his own, or anyone's with function 71, FuncaoCancelaReservaVeiculo).
    // CadastroVeiculo is the vehicle as it stands.
    private void reserva(JsonObject q, Map<String, Object> r, Object usuario, String base) throws SQLException {
        Object[] chave = {numero(q, "EmpresaVeiculo"), texto(q, "Veiculo")};
        List<Map<String, Object>> veiculos = linhas("select ID_USUARIO_RESERVA from VEI_VEICULO where EMPRESA = ? and VEICULO = ?", chave);
        String operacao = texto(q, "Operacao");
        Object reservadoPor = veiculos.isEmpty() ? null : veiculos.get(0).get("ID_USUARIO_RESERVA");
        if (veiculos.isEmpty())
            erro(r, "Veículo não encontrado no estoque.");
        else if ("I".equals(operacao) && reservadoPor != null)
            erro(r, "Veículo já reservado.");
        else if ("I".equals(operacao) && !funcao(usuario, 70))
            erro(r, "Usuário sem permissão para reservar veículos.");
        else if ("E".equals(operacao) && reservadoPor == null)
            erro(r, "Veículo não está reservado.");
        else if ("E".equals(operacao) && !reservadoPor.equals(usuario) && !funcao(usuario, 71))
            erro(r, "Usuário sem permissão para cancelar a reserva de outro vendedor.");
        else if (!"I".equals(operacao) && !"E".equals(operacao))
            erro(r, "Operação inválida: " + operacao);
        else {
            boolean reservar = "I".equals(operacao);
            altera("update VEI_VEICULO set ID_USUARIO_RESERVA = ?, ID_EMPRESA_RESERVA = ?, OBSERVACAO_RESERVA = ?, "
                            + "DTA_RESERVA = case when ? then current_timestamp end where EMPRESA = ? and VEICULO = ?",
                    reservar ? usuario : null, reservar ? numero(q, "IdEmpresaReserva") : null,
                    reservar ? texto(q, "Observacao") : null, reservar, chave[0], chave[1]);
            r.put("Reload", true);
        }
        r.put("CadastroVeiculo", cadastro(chave[0], "VEICULO", (String) chave[1], base));
    }

    // The app's stock (VEI_ESTOQUE) of each store in ListaEmpresas takes the DMS's: vehicles gone from the DMS
    // leave it, the others take the DMS's data, and the DMS's new vehicles join it.
    private void publicaEstoque(JsonObject q, Map<String, Object> r) throws SQLException {
        List<Map<String, Object>> lojas = linhas("select ID, EMPRESA_DMS, REVENDA_DMS from GER_EMPRESA "
                + "where locate(',' || EMPRESA_DMS || '.' || REVENDA_DMS || ',', ',' || ? || ',') > 0", texto(q, "ListaEmpresas"));
        if (lojas.isEmpty())
            erro(r, "Nenhuma loja informada.");
        String dms = "from VEI_VEICULO V where V.EMPRESA = ? and V.REVENDA = ?";
        for (Map<String, Object> loja : lojas) {
            Object id = loja.get("ID"), empresa = loja.get("EMPRESA_DMS"), revenda = loja.get("REVENDA_DMS");
            altera("delete from VEI_ESTOQUE where ID_EMPRESA = ? and VEICULO not in (select V.VEICULO " + dms + ")", id, empresa, revenda);
            altera("update VEI_ESTOQUE E set (" + COPIADAS + ") = (select " + COPIADAS + " " + dms + " and V.VEICULO = E.VEICULO) "
                    + "where E.ID_EMPRESA = ?", empresa, revenda, id);
            altera("insert into VEI_ESTOQUE (ID, ID_EMPRESA, VEICULO, " + COPIADAS + ") select (select coalesce(max(ID), 0) "
                            + "from VEI_ESTOQUE) + row_number() over (order by V.VEICULO), ?, V.VEICULO, " + prefixa(COPIADAS) + " " + dms
                            + " and V.VEICULO not in (select VEICULO from VEI_ESTOQUE where ID_EMPRESA = ?)",
                    id, empresa, revenda, id);
        }
    }

    // A DMS vehicle of the company by its VEICULO, PLACA or CHASSI (campo), with the photos of its record and its
    // deliveries; null when the stock hasn't it.
    private Map<String, Object> cadastro(Object empresa, String campo, String valor, String base) throws SQLException {
        String coluna = "PLACA".equals(campo) || "CHASSI".equals(campo) ? campo : "VEICULO";
        List<Map<String, Object>> veiculos = linhas(CADASTRO + "where V.EMPRESA = ? and V." + coluna + " = ?", empresa, valor);
        if (veiculos.isEmpty())
            return null;
        Map<String, Object> veiculo = veiculos.get(0);
        veiculo.put("Fotos", linhas("""
                select FT.ID_ARQUIVO "IdFoto", FT.LEGENDA "Caption", FT.TIPO "Tipo",
                       ? || 'arquivos/imagens_diversa_' || FT.ID_ARQUIVO || '.jpg' "Url"
                  from OFI_FICHA_SEGUIMENTO_FOTO FT join OFI_FICHA_SEGUIMENTO F on F.ID = FT.ID_FICHA
                 where F.CHASSI = ? order by FT.ORDEM""", base, veiculo.get("Chassi")));
        List<Map<String, Object>> entregas = linhas("""
                select A.ID "Id", A.ID_EMPRESA "IdEmpresa", C.NOME "NomeCliente",
                       formatdatetime(A.DTA_EMISSAO_PROPOSTA, 'dd/MM/yyyy HH:mm:ss') "DataEmissaoProposta"
                  from VEI_AGENDA_ENTREGA A
                  join GER_EMPRESA E on E.ID = A.ID_EMPRESA
                  join FAT_CLIENTE C on C.ID = A.ID_CLIENTE
                 where E.EMPRESA_DMS = ? and A.VEICULO = ? order by A.DTA_EMISSAO_PROPOSTA""", empresa, veiculo.get("Veiculo"));
        veiculo.put("Entregas", entregas);
        veiculo.put("TemProposta", !entregas.isEmpty());
        return veiculo;
    }

    // The vehicles (records) of the clients in ListaIdCliente and, unless IgnorarSocios, of the companies they are
    // partners of; IdUsuario is the owner's app user, NomeVendedor the salesman of its delivery.
    private void listaVeiculos(JsonObject q, Map<String, Object> r) throws SQLException {
        List<Long> lista = new ArrayList<>();
        for (JsonElement id : lista(q, "ListaIdCliente"))
            lista.add(id.getAsLong());
        Long[] clientes = lista.toArray(new Long[0]);
        r.put("Itens", linhas("""
                select M.DES_MODELO || ' - ' || F.PLACA "Descricao", F.ID "IdDouble",
                       coalesce((select min(U.ID) from GER_USUARIO U where U.ID_CLIENTE = L.CLIENTE), 0) "IdUsuario",
                       formatdatetime(F.DTA_VENDA, 'dd/MM/yyyy') "DataVenda",
                       (select max(U.NOME) from VEI_AGENDA_ENTREGA A join GER_USUARIO U on U.ID = A.ID_USUARIO_VENDEDOR
                         where A.CHASSI = F.CHASSI) "NomeVendedor"
                  from OFI_FICHA_SEGUIMENTO_CLIENTE L
                  join OFI_FICHA_SEGUIMENTO F on F.ID = L.ID_FICHA
                  left join VEI_MODELO M on M.EMPRESA = F.EMPRESA and M.MODELO = F.MODELO
                 where L.DTA_EXCLUSAO is null and (L.CLIENTE = any(?) or not cast(? as boolean)
                       and L.CLIENTE in (select S.CLIENTE from FAT_CLIENTE_SOCIO S where S.CLIENTE_SOCIO = any(?)))
                 order by F.ID""", clientes, q.has("IgnorarSocios") && q.get("IgnorarSocios").getAsBoolean(), clientes));
    }

    // The free delivery hours ("HH:mm") of a store (its DMS EMPRESA and REVENDA) on a day: each full hour its new vehicles
    // department works that weekday (GER_HORARIO), less those the store or the user (his DMS code) has a delivery booked at.
    private List<String> horarios(Object empresa, Object revenda, Object usuario, LocalDate dia) throws SQLException {
        String horario = switch (dia.getDayOfWeek()) {
            case SATURDAY -> "ID_HORARIO_SABADO";
            case SUNDAY -> "ID_HORARIO_DOMINGO";
            default -> "ID_HORARIO_SEMANA";
        };
        List<String> livres = new ArrayList<>();
        for (Map<String, Object> h : linhas("select hour(H.HORA1_INI) I1, hour(H.HORA1_FIM) F1, hour(H.HORA2_INI) I2, "
                + "hour(H.HORA2_FIM) F2 from GER_HORARIO H join GER_DEPARTAMENTO D on D." + horario + " = H.ID "
                + "join GER_EMPRESA E on E.ID = D.ID_EMPRESA where E.EMPRESA_DMS = ? and E.REVENDA_DMS = ? and D.TIPO = 2",
                empresa, revenda))
            for (String turno : List.of("1", "2"))
                if (h.get("I" + turno) != null)
                    for (int hora = (Integer) h.get("I" + turno); hora < (Integer) h.get("F" + turno); hora++)
                        livres.add("%02d:00".formatted(hora));
        livres.removeAll(linhas("""
                select formatdatetime(A.DTA_ENTREGA_PREVISTA, 'HH:mm') HORA
                  from VEI_AGENDA_ENTREGA A
                  join GER_EMPRESA E on E.ID = coalesce(A.ID_EMPRESA_ENTREGA, A.ID_EMPRESA)
                  left join GER_USUARIO U on U.ID = A.ID_USUARIO_ENTREGA
                 where cast(A.DTA_ENTREGA_PREVISTA as date) = ? and A.DTA_ENTREGA_REAL is null
                   and (E.EMPRESA_DMS = ? and E.REVENDA_DMS = ? or U.CODIGO_DMS = ?)""", dia, empresa, revenda, usuario)
                .stream().map(l -> l.get("HORA")).toList());
        return livres;
    }

    // The staff's changes to the delivery IdAgendamento. With AtualizaDMS, AtualizacaoRemota books it at DataHora, a free
    // hour of the store that delivers (OperacaoInclusao), unbooks it (OperacaoExcluir), registers it done (OperacaoEntrega),
    // keeps its note (OperacaoObservacao) or the client's confirmation (OperacaoConfirmacao S or N). Each Status* dates or
    // clears its milestone (MARCOS); StatusAtencao NOK marks the vehicle as needing attention. A DadosMovimentacao of a type
    // joins the delivery's log (PRONTO_OK and PRONTO_NOK mark it ready or not). ItemAtualizado is the delivery as it stands.
    private void atualizaEntrega(JsonObject q, Map<String, Object> r, Object usuario) throws SQLException {
        long id = (long) numero(q, "IdAgendamento");
        String entrega = " where ID = ?";
        if (valor("select ID from VEI_AGENDA_ENTREGA" + entrega, id) == null) {
            erro(r, "Entrega não encontrada.");
            return;
        }
        JsonObject remota = q.getAsJsonObject("AtualizacaoRemota");
        if (sim(q, "AtualizaDMS")) {
            LocalDateTime quando = texto(remota, "DataHora") == null ? LocalDateTime.now() : LocalDateTime.parse(texto(remota, "DataHora"));
            Object[] loja = {numero(remota, "EmpresaEntrega"), numero(remota, "RevendaEntrega")};
            if (sim(remota, "OperacaoInclusao")) {
                if (!horarios(loja[0], loja[1], numero(remota, "UsuarioAgenda"), quando.toLocalDate())
                        .contains(quando.toLocalTime().toString())) {
                    erro(r, "Horário indisponível para a entrega.");
                    return;
                }
                altera("update VEI_AGENDA_ENTREGA set DTA_ENTREGA_PREVISTA = ?, ID_EMPRESA_ENTREGA = (select ID from GER_EMPRESA "
                        + "where EMPRESA_DMS = ? and REVENDA_DMS = ?), ID_USUARIO_ENTREGA = (select ID from GER_USUARIO "
                        + "where CODIGO_DMS = ?)" + entrega, quando, loja[0], loja[1], numero(remota, "UsuarioAgenda"), id);
            }
            if (sim(remota, "OperacaoExcluir"))
                altera("update VEI_AGENDA_ENTREGA set DTA_ENTREGA_PREVISTA = null, ID_EMPRESA_ENTREGA = null, "
                        + "ID_USUARIO_ENTREGA = null, DTA_CONFIRMACAO_ENTREGA = null" + entrega, id);
            if (sim(remota, "OperacaoEntrega"))
                altera("update VEI_AGENDA_ENTREGA set DTA_ENTREGA_REAL = ?" + entrega, quando, id);
            if (sim(remota, "OperacaoObservacao"))
                altera("update VEI_AGENDA_ENTREGA set OBSERVACAO = ?" + entrega, texto(remota, "Observacao"), id);
            String confirmacao = Objects.toString(texto(remota, "OperacaoConfirmacao"), "");
            if (confirmacao.equals("S") || confirmacao.equals("N"))
                altera("update VEI_AGENDA_ENTREGA set DTA_CONFIRMACAO_ENTREGA = ?" + entrega,
                        confirmacao.equals("S") ? LocalDateTime.now() : null, id);
        }
        for (String[] marco : MARCOS) {
            String status = Objects.toString(texto(q, marco[0]), "");
            if (status.equals("OK") || status.equals("NOK"))
                altera("update VEI_AGENDA_ENTREGA set " + marco[1] + " = ?" + entrega, status.equals("OK") ? LocalDateTime.now() : null, id);
            else if (status.equals("AGE") && marco.length > 2)
                altera("update VEI_AGENDA_ENTREGA set " + marco[2] + " = ?" + entrega, LocalDateTime.now(), id);
        }
        String atencao = Objects.toString(texto(q, "StatusAtencao"), "");
        if (atencao.equals("OK") || atencao.equals("NOK"))
            altera("update VEI_AGENDA_ENTREGA set VEICULO_ATENCAO = ?" + entrega, atencao.equals("NOK"), id);
        if (sim(q, "OperacaoObservacaoAtencao"))
            altera("update VEI_AGENDA_ENTREGA set OBSERVACAO_ATENCAO = ?" + entrega, texto(q, "ObservacaoAtencao"), id);
        if (sim(q, "OperacaoObservacaoLavagem"))
            altera("update VEI_AGENDA_ENTREGA set OBSERVACAO_LAVAGEM = ?" + entrega, texto(q, "ObservacaoLavagem"), id);
        JsonObject movimento = q.has("DadosMovimentacao") ? q.getAsJsonObject("DadosMovimentacao") : new JsonObject();
        int tipo = MOVIMENTOS.indexOf(Objects.toString(texto(movimento, "Tipo"), "").replace("MOVENT_", ""));
        if (tipo > 0) {
            List<String> arquivos = new ArrayList<>();
            lista(movimento, "ListaArquivos").forEach(a -> arquivos.add(a.getAsString()));
            altera("insert into VEI_AGENDA_ENTREGA_MOV (ID_AGENDA_ENTREGA, TIPO, ID_USUARIO, OBSERVACAO_USUARIO, LISTA_ARQUIVOS, "
                            + "ALERTAR_EQUIPE, TITULO_ALTERNATIVO) values (?, ?, ?, ?, ?, ?, ?)", id, tipo, usuario,
                    texto(movimento, "ObservacaoUsuario"), String.join(",", arquivos), sim(movimento, "AlertarEquipe"),
                    texto(movimento, "TituloAlternativo"));
            if (MOVIMENTOS.get(tipo).startsWith("PRONTO_"))
                altera("update VEI_AGENDA_ENTREGA set PRONTO_ENTREGA = ?" + entrega, MOVIMENTOS.get(tipo).equals("PRONTO_OK"), id);
        }
        Map<String, Object> item = linhas(ComandosEntrega.ENTREGA + "where A.ID = ?", id).get(0);
        item.putAll(linhas("""
                select A.OBSERVACAO "Observacao", A.VEICULO_ATENCAO "VeiculoAtencao", A.OBSERVACAO_ATENCAO "ObservacaoAtencao",
                       A.OBSERVACAO_LAVAGEM "ObservacaoLavagem", E.ID "IdEmpresaEntrega", E.NOME "NomeEmpresaEntrega",
                       U.ID "IdUsuarioEntrega", U.NOME "NomeUsuarioEntrega",
                       formatdatetime(A.DTA_CONFIRMACAO_ENTREGA, 'dd/MM/yyyy HH:mm:ss') "DataConfirmacaoEntrega"
                  from VEI_AGENDA_ENTREGA A
                  join GER_EMPRESA E on E.ID = coalesce(A.ID_EMPRESA_ENTREGA, A.ID_EMPRESA)
                  left join GER_USUARIO U on U.ID = A.ID_USUARIO_ENTREGA
                 where A.ID = ?""", id).get(0));
        item.put("Movimentacoes", linhas("""
                select M.ID "Id", M.TIPO "Tipo", formatdatetime(M.DTA_ACAO, 'dd/MM/yyyy HH:mm:ss') "DataAcao",
                       M.OBSERVACAO_USUARIO "ObservacaoUsuario", U.NOME "NomeUsuario", M.LISTA_ARQUIVOS "ListaArquivos",
                       M.ALERTAR_EQUIPE "AlertarEquipe", M.TITULO_ALTERNATIVO "TituloAlternativo"
                  from VEI_AGENDA_ENTREGA_MOV M left join GER_USUARIO U on U.ID = M.ID_USUARIO
                 where M.ID_AGENDA_ENTREGA = ? order by M.ID""", id));
        r.put("ItemAtualizado", item);
    }

    private static boolean sim(JsonObject o, String campo) {
        return o != null && o.has(campo) && o.get(campo).getAsBoolean();
    }

    // A list of numbers as the app sends it ("0,1,9"), none when empty.
    private static Integer[] numeros(String texto) {
        return texto == null || texto.isBlank() ? new Integer[0]
                : Arrays.stream(texto.split(",")).map(n -> Integer.valueOf(n.trim())).toArray(Integer[]::new);
    }

    // What the client pays for an order's items of a type (parts 'P', services 'S', I.TIPO for both).
    private static String soma(String tipo) {
        return "(select coalesce(sum(I.QUANTIDADE * I.VALOR_UNITARIO), 0) from OFI_ORDEM_SERVICO_ITEM I where I.EMPRESA = O.EMPRESA "
                + "and I.REVENDA = O.REVENDA and I.NRO_OS = O.NRO_OS and I.TIPO = " + tipo + " and not I.GARANTIA)";
    }

    private static String prefixa(String colunas) {
        return "V." + colunas.replace(", ", ", V.");
    }

    // Whether the user holds that TDicFuncao ordinal.
    private boolean funcao(Object usuario, int funcao) throws SQLException {
        Object funcoes = valor("select FUNCOES from GER_USUARIO where ID = ?", usuario);
        return funcoes != null && Arrays.asList(funcoes.toString().split(",")).contains(String.valueOf(funcao));
    }
}
