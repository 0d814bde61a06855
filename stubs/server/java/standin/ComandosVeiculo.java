// Stand-in for the dealership's web service, for runs and tests: the commands of the clients' vehicles (the list, the
// record with its drivers, photos and periodic plan, the check-ins, the staff's changes of the record and its owner),
// their service orders, the home's counters and the request to link a company. Tables and first rows in
// standin/veiculo.sql.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ComandosVeiculo extends Banco {
    // The periodic plan of each record: the revisions of its model's plan with the status recorded for the record or,
    // without one, N (not done) for a mileage the vehicle has passed and P (pending) for the others. A revision is due
    // the plan's months after the first sale or, sooner, when the vehicle's average km a day reaches its mileage.
    private static final String PLANO = """
            select F.ID ID_FICHA, P.ID, P.KILOMETRAGEM, P.QTD_MESES, P.DES_REVISAO_SERVICO, P.KIT, P.KIT_02, P.KIT_03,
                   P.TEMPO_SERVICO, P.MAODEOBRA,
                   coalesce(FP.STATUS, case when P.KILOMETRAGEM < F.KM_ATUAL then 'N' else 'P' end) STATUS,
                   least(dateadd(month, P.QTD_MESES, F.DTA_VENDA), case when F.KM_ATUAL > 0 then dateadd(day,
                       (P.KILOMETRAGEM - F.KM_ATUAL) * datediff(day, F.DTA_VENDA, F.DTA_ATUALIZACAO_KM) / F.KM_ATUAL,
                       F.DTA_ATUALIZACAO_KM) end) DTA_PREVISTA
              from OFI_FICHA_SEGUIMENTO F
              join OFI_PLANO_PERIODICO P on P.EMPRESA = F.EMPRESA and P.MODELO = F.MODELO
              left join OFI_FICHA_PERIODICO FP on FP.ID_FICHA = F.ID and FP.KILOMETRAGEM = P.KILOMETRAGEM
            """;
    // The client's vehicles: the records of its open links. The list fills KM_ATUAL_STR and PROXIMA_REVISAO in.
    private static final String VEICULOS = """
            select F.CHASSI, F.PLACA, M.DES_MODELO, F.ANO_FABRICACAO || '/' || F.ANO_MODELO ANO_VEICULO, F.KM_ATUAL,
                   (select min(PL.DTA_PREVISTA) from (%s) PL where PL.ID_FICHA = F.ID and PL.STATUS = 'P') DTA_PREVISTA,
                   (select cast(min(FT.ID_ARQUIVO) as varchar) from OFI_FICHA_SEGUIMENTO_FOTO FT where FT.ID_FICHA = F.ID
                       and FT.ORDEM = (select min(ORDEM) from OFI_FICHA_SEGUIMENTO_FOTO where ID_FICHA = F.ID)) LINK_URL_CAPA,
                   F.ID ID_FICHA, '' KM_ATUAL_STR, '' PROXIMA_REVISAO
              from OFI_FICHA_SEGUIMENTO F
              left join VEI_MODELO M on M.EMPRESA = F.EMPRESA and M.MODELO = F.MODELO
             where F.ID in (select ID_FICHA from OFI_FICHA_SEGUIMENTO_CLIENTE where CLIENTE = ? and DTA_EXCLUSAO is null)
               and (? = '' or F.CHASSI = ?)
             order by M.DES_MODELO, F.PLACA
            """.formatted(PLANO);
    // Service orders of the situations asked, of a client (0: any) and a chassis ('': any), with the services requested
    // in their appointment (joined by "@#@#") when asked. The history fills the *_STR columns in.
    private static final String ORDENS = """
            select O.NRO_OS, O.DTA_EMISSAO, F.PLACA, O.KILOMETRAGEM, O.SITUACAO_OS,
                   case when cast(? as boolean) then (select listagg(S.DESCRICAO, '@#@#') within group (order by S.NRO_SOLICITACAO)
                       from OFI_AGENDAMENTO_SOLICITACAO S where S.EMPRESA = O.EMPRESA and S.REVENDA = O.REVENDA
                       and S.CONTATO = O.CONTATO) end SOLICITACOES,
                   E.NOME NOME_FANTASIA, D.NOME NOME_DEPARTAMENTO, V.NOME NOME_VENDEDOR, M.DES_MODELO, O.EMPRESA, O.REVENDA,
                   O.CONTATO, '' NRO_OS_STR, '' KM_STR, '' SITUACAO_OS_STR, '' DATA_STR
              from OFI_ORDEM_SERVICO O
              left join OFI_FICHA_SEGUIMENTO F on F.CHASSI = O.CHASSI
              left join VEI_MODELO M on M.EMPRESA = F.EMPRESA and M.MODELO = F.MODELO
              left join GER_EMPRESA E on E.EMPRESA_DMS = O.EMPRESA and E.REVENDA_DMS = O.REVENDA
              left join GER_DEPARTAMENTO D on D.EMPRESA = O.EMPRESA and D.REVENDA = O.REVENDA and D.DEPARTAMENTO = O.DEPARTAMENTO
              left join FAT_VENDEDOR V on V.EMPRESA = O.EMPRESA and V.REVENDA = O.REVENDA and V.VENDEDOR = O.VENDEDOR
             where O.SITUACAO_OS = any(?) and (? = 0 or O.CLIENTE = ?) and (? = '' or O.CHASSI = ?)
             order by O.DTA_EMISSAO desc
            """;
    // The record as TMobBuscaDadosChassiResultadoItem names it.
    private static final String FICHA = """
            select F.CHASSI "Chassi", F.PLACA "Placa", F.MODELO "Modelo", M.DES_MODELO "DesModelo", F.ANO_MODELO "AnoModelo",
                   F.ANO_FABRICACAO "AnoFabricacao", F.COR "Cor", F.COMBUSTIVEL "Combustivel", C.DES_COR "DesCor",
                   CB.DES_COMBUSTIVEL "DesCombustivel", formatdatetime(F.DTA_VENDA, 'dd/MM/yyyy') "DataVenda",
                   formatdatetime(F.DTA_ATUALIZACAO_KM, 'dd/MM/yyyy') "DataAtualizacaoKm", F.KM_ATUAL "KmAtual",
                   F.TIPO_VEICULO "TipoVeiculo", F.TIPO_PINTURA "TipoPintura", F.RENAVAM "Renavam",
                   F.DETALHAMENTO_ENGENHARIA "DetalhamentoEngenharia",
                   DE.DES_DETALHAMENTO_COMPLETA "DetalhamentoEngenhariaDescricao",
                   case F.TIPO_VEICULO when 'P' then 'PASSEIO' when 'C' then 'CARGA' when 'T' then 'TÁXI' end "TipoVeiculoDescricao",
                   case F.TIPO_PINTURA when 'S' then 'SÓLIDA' when 'M' then 'METÁLICA' when 'P' then 'PEROLIZADA'
                       when 'E' then 'ESPECIAL' end "TipoPinturaDescricao",
                   FA.MARCA "Marca", MA.NOME_MARCA "NomeMarca", F.CLIENTE "Cliente", P.CPF_CNPJ "CpfCnpjProprietario",
                   P.NOME "NomeProprietario", F.EMPRESA "Empresa", F.ID "IdFicha"
              from OFI_FICHA_SEGUIMENTO F
              left join VEI_MODELO M on M.EMPRESA = F.EMPRESA and M.MODELO = F.MODELO
              left join VEI_FAMILIA FA on FA.EMPRESA = M.EMPRESA and FA.FAMILIA = M.FAMILIA
              left join GER_MARCA MA on MA.MARCA = FA.MARCA
              left join VEI_COR C on C.EMPRESA = F.EMPRESA and C.COR = F.COR
              left join VEI_COMBUSTIVEL CB on CB.COMBUSTIVEL = F.COMBUSTIVEL
              left join OFI_DETALHAMENTO_ENGENHARIA DE on DE.EMPRESA = F.EMPRESA
                  and DE.DETALHAMENTO_ENGENHARIA = F.DETALHAMENTO_ENGENHARIA
              left join FAT_CLIENTE P on P.CLIENTE = F.CLIENTE
             where F.ID = ?
            """;
    // GER_APROVACAO.ID_TIPO is the position of the request's Tipo in the app's TTipoAprovacao.
    private static final List<String> TIPOS_APROVACAO = List.of("APROVA_VINCULAR_CNPJ");

    ComandosVeiculo(Connection bd) throws SQLException {
        super(bd);
        roda("veiculo.sql");
    }

    @Override
    Set<String> comSessao() {
        return Set.of("buscaveiculosdms", "buscadadoschassidms", "calculaperiodicosdms", "buscacheckin",
                "incluisociocondutor", "operacaofichafoto", "incluiaprovacao");
    }

    @Override
    boolean responde(String comando, JsonObject q, Map<String, Object> r, Object usuario, String base) throws Exception {
        switch (comando) {
            case "buscaveiculosdms" -> {
                Map<String, Object> dados = new LinkedHashMap<>();
                String chassi = coalesce(texto(q, "Chassi"));
                long cliente = (long) numero(q, "IdClienteDMS");
                if (q.has("BuscaHistorico") && q.get("BuscaHistorico").getAsBoolean())
                    grupo(dados, ORDENS, List.of(), q.has("MostrarSolicitacoes") && q.get("MostrarSolicitacoes").getAsBoolean(),
                            situacoes(texto(q, "ListaSituacoesOs")), cliente, cliente, chassi, chassi);
                else
                    grupo(dados, VEICULOS, List.of(), cliente, chassi, chassi);
                r.put("DataTable", dados);
            }
            case "incluichassi" -> incluiChassi(q, r);
            case "buscadadoschassi", "buscadadoschassidms" -> buscaDadosChassi(q, r, base);
            case "calculaperiodicosdms" -> calculaPeriodicos(q, r, usuario);
            case "buscacheckin" -> grupo(r, """
                    select C.ID, C.KM_ATUAL, U.NOME NOME_USUARIO, C.DTA_CONCLUSAO, C.ORCAMENTO, C.EMPRESA, C.REVENDA, C.CONTATO
                      from OFI_CHECKIN C
                      left join GER_USUARIO U on U.ID = C.ID_USUARIO
                     where C.ID_FICHA = ? and C.STATUS = any(?) and (cardinality(?) = 0 or C.TIPO = any(?))
                       and (? = 0 or C.ID_EMPRESA in (select ID from GER_EMPRESA where ID_EMPRESA_GRUPO = ?))
                     order by C.DTA_CONCLUSAO desc""", List.of(), (long) numero(q, "IdFicha"), lista(texto(q, "Status")),
                    lista(texto(q, "Tipos")), lista(texto(q, "Tipos")), numero(q, "IdEmpresaGrupo"), numero(q, "IdEmpresaGrupo"));
            case "buscacadastrocliente" -> {
                List<Integer> juridica = new ArrayList<>();
                for (JsonElement origem : lista(q, "Origem"))
                    juridica.add(origem.getAsString().equals("J") ? 1 : 0);
                grupo(r, "select CLIENTE, NOME, CPF_CNPJ, TEL_CELULAR from FAT_CLIENTE where regexp_replace(CPF_CNPJ, '\\D', '') = ? "
                                + "and PESSOA_JURIDICA = any(?) and (? = 0 or CLIENTE = ?) order by CLIENTE", List.of(),
                        coalesce(texto(q, "CpfCnpj")).replaceAll("\\D", ""), juridica.toArray(), numero(q, "Cliente"),
                        numero(q, "Cliente"));
            }
            case "incluisociocondutor" -> incluiCondutor(q, r, usuario);
            case "operacaofichafoto" -> operacaoFoto(q, r);
            case "excluiveiculo" -> excluiVeiculo(q, r);
            case "atualizafichaveiculo" -> atualizaFicha(q, r);
            case "operacaofichaproprietario" -> operacaoProprietario(q, r);
            case "incluiaprovacao" -> {
                int tipo = TIPOS_APROVACAO.indexOf(coalesce(texto(q, "Tipo")));
                if (tipo < 0)
                    erro(r, "Tipo de aprovação não informado.");
                else
                    altera("insert into GER_APROVACAO (ID_CLIENTE, ID_EMPRESA, ID_TIPO, SITUACAO, DESCRICAO, CAMPO_AUX_1, "
                                    + "CAMPO_AUX_2) values (?, ?, ?, 0, ?, ?, ?)", (long) numero(q, "IdCliente"),
                            numero(q, "IdEmpresa"), tipo, texto(q, "Descricao"), texto(q, "CampoAux1"),
                            coalesce(texto(q, "CampoAux2")).replaceAll("\\D", ""));
            }
            case "buscaultimoservico" -> {
                long cliente = (long) numero(q, "IdCliente");
                r.put("QuantidadeOs", valor("select count(*) from OFI_ORDEM_SERVICO where CLIENTE = ? and SITUACAO_OS = 9", cliente));
                r.put("QuantidadeOsAndamento", valor("select count(*) from OFI_ORDEM_SERVICO where CLIENTE = ? "
                        + "and SITUACAO_OS in (0, 1)", cliente));
                r.put("QuantidadeVeiculos", valor("select count(distinct ID_FICHA) from OFI_FICHA_SEGUIMENTO_CLIENTE "
                        + "where CLIENTE = ? and DTA_EXCLUSAO is null", cliente));
                r.put("QuantidadeAgendamentos", valor("select count(*) from OFI_AGENDAMENTO A where A.CLIENTE = ? and "
                        + ComandosAgenda.ATUAL, cliente));
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    // The vehicle joins the client's list with the client as its owner: the record of that plate when the DMS knows it
    // (its earlier owner's link ends), else a new record whose chassis is the plate until the workshop reads the real one.
    private void incluiChassi(JsonObject q, Map<String, Object> r) throws SQLException {
        long cliente = (long) numero(q, "Cliente");
        String placa = coalesce(texto(q, "Placa")).toUpperCase();
        if (valor("select F.ID from OFI_FICHA_SEGUIMENTO F join OFI_FICHA_SEGUIMENTO_CLIENTE L on L.ID_FICHA = F.ID "
                + "where F.PLACA = ? and L.CLIENTE = ? and L.DTA_EXCLUSAO is null", placa, cliente) != null) {
            erro(r, "Placa " + placa + " já cadastrada para o cliente.");
            return;
        }
        Object ficha = valor("select ID from OFI_FICHA_SEGUIMENTO where PLACA = ?", placa);
        java.time.LocalDate venda = data(texto(q, "DataPrimeiraVenda"));
        if (ficha == null)
            ficha = insere("insert into OFI_FICHA_SEGUIMENTO (CHASSI, PLACA, EMPRESA, MODELO, ANO_FABRICACAO, ANO_MODELO, "
                    + "DTA_VENDA) values (?, ?, ?, ?, ?, ?, ?)", placa, placa, numero(q, "Empresa"), texto(q, "Modelo"),
                    venda == null ? null : venda.getYear(), venda == null ? null : venda.getYear(), venda);
        altera("update OFI_FICHA_SEGUIMENTO_CLIENTE set DTA_EXCLUSAO = current_timestamp where ID_FICHA = ? and TIPO = 'P' "
                + "and DTA_EXCLUSAO is null", ficha);
        altera("update OFI_FICHA_SEGUIMENTO set CLIENTE = ?, KM_ATUAL = ?, DTA_ATUALIZACAO_KM = current_timestamp where ID = ?",
                cliente, numero(q, "KmAtual"), ficha);
        altera("insert into OFI_FICHA_SEGUIMENTO_CLIENTE (ID_FICHA, CLIENTE, TIPO) values (?, ?, 'P')", ficha, cliente);
    }

    // Dados: the record by chassis (or by plate without one), its clients (open links), owners and photos; Periodicos:
    // its plan when asked.
    private void buscaDadosChassi(JsonObject q, Map<String, Object> r, String base) throws SQLException {
        Object ficha = valor("select ID from OFI_FICHA_SEGUIMENTO where CHASSI = ? or (? = '' and PLACA = ?)",
                coalesce(texto(q, "Chassi")), coalesce(texto(q, "Chassi")), coalesce(texto(q, "Placa")));
        if (ficha == null) {
            r.put("NaoLocalizado", true);
            erro(r, "Veículo não localizado.");
            return;
        }
        Map<String, Object> dados = linhas(FICHA, ficha).get(0);
        dados.put("Clientes", linhas("""
                select C.CLIENTE "CodigoCliente", C.NOME "Nome", C.TEL_CELULAR "TelCelular", C.E_MAIL "EnderecoEmail",
                       coalesce((select min(ID) from GER_USUARIO where ID_CLIENTE = C.ID), 0) "IdUsuario", C.ID "IdCliente",
                       L.TIPO "Origem", L.PRINCIPAL "Principal", F.CHASSI "Chassi"
                  from OFI_FICHA_SEGUIMENTO_CLIENTE L
                  join FAT_CLIENTE C on C.CLIENTE = L.CLIENTE
                  join OFI_FICHA_SEGUIMENTO F on F.ID = L.ID_FICHA
                 where L.ID_FICHA = ? and L.DTA_EXCLUSAO is null
                 order by L.TIPO, L.DTA_INCLUSAO""", ficha));
        dados.put("Proprietarios", linhas("""
                select C.NOME "Nome", L.CLIENTE "Cliente", L.DTA_EXCLUSAO is null "ProprietarioAtual"
                  from OFI_FICHA_SEGUIMENTO_CLIENTE L
                  join FAT_CLIENTE C on C.CLIENTE = L.CLIENTE
                 where L.ID_FICHA = ? and L.TIPO = 'P'
                 order by L.DTA_INCLUSAO desc""", ficha));
        dados.put("Fotos", linhas("""
                select ID_ARQUIVO "IdArquivo", ? || 'arquivos/imagens_diversa_' || ID_ARQUIVO || '.jpg' "Url", LEGENDA "Caption",
                       formatdatetime(DTA_FOTO, 'dd/MM/yyyy') "DataFoto", TIPO "Tipo"
                  from OFI_FICHA_SEGUIMENTO_FOTO where ID_FICHA = ? order by ORDEM""", base, ficha));
        r.put("Dados", dados);
        if (q.has("PeriodicosListar") && q.get("PeriodicosListar").getAsBoolean()) {
            Map<String, Object> periodicos = new LinkedHashMap<>();
            grupo(periodicos, PLANO + "where F.ID = ? order by P.KILOMETRAGEM", List.of(), ficha);
            r.put("Periodicos", periodicos);
        }
    }

    // Stores a new KmAtual, or the Status of the revision at KmAtualizacao, unless ApenasConsulta; answers the plan.
    private void calculaPeriodicos(JsonObject q, Map<String, Object> r, Object usuario) throws SQLException {
        Object ficha = valor("select ID from OFI_FICHA_SEGUIMENTO where ID = ? or (? = 0 and CHASSI = ?)",
                (long) numero(q, "IdFicha"), numero(q, "IdFicha"), coalesce(texto(q, "Chassi")));
        if (ficha == null) {
            erro(r, "Veículo não localizado.");
            return;
        }
        if (!(q.has("ApenasConsulta") && q.get("ApenasConsulta").getAsBoolean())) {
            if (numero(q, "KmAtual") > 0)
                altera("update OFI_FICHA_SEGUIMENTO set KM_ATUAL = ?, DTA_ATUALIZACAO_KM = current_timestamp where ID = ?",
                        numero(q, "KmAtual"), ficha);
            if (numero(q, "KmAtualizacao") > 0 && !coalesce(texto(q, "Status")).isEmpty())
                altera("merge into OFI_FICHA_PERIODICO (ID_FICHA, KILOMETRAGEM, STATUS, DTA_ATUALIZACAO, ID_USUARIO) "
                        + "key (ID_FICHA, KILOMETRAGEM) values (?, ?, ?, current_timestamp, ?)", ficha,
                        numero(q, "KmAtualizacao"), texto(q, "Status"), usuario);
        }
        Map<String, Object> dados = new LinkedHashMap<>();
        grupo(dados, "select KILOMETRAGEM, STATUS, DTA_PREVISTA, QTD_MESES, DES_REVISAO_SERVICO from (" + PLANO
                + ") PL where ID_FICHA = ? order by KILOMETRAGEM", List.of(), ficha);
        r.put("DataTable", dados);
    }

    // Operacao I makes ClienteVinculado a driver of the vehicle (or changes whether it is the main one), E ends the link.
    // The screen closes when the session's own client leaves the vehicle.
    private void incluiCondutor(JsonObject q, Map<String, Object> r, Object usuario) throws SQLException {
        Object ficha = valor("select ID from OFI_FICHA_SEGUIMENTO where CHASSI = ?", coalesce(texto(q, "Chassi")));
        long vinculado = (long) numero(q, "ClienteVinculado");
        if (ficha == null || valor("select CLIENTE from FAT_CLIENTE where CLIENTE = ?", vinculado) == null) {
            erro(r, "Veículo ou cliente não localizado.");
            return;
        }
        boolean principal = q.has("Principal") && q.get("Principal").getAsBoolean();
        if ("E".equals(texto(q, "Operacao"))) {
            altera("update OFI_FICHA_SEGUIMENTO_CLIENTE set DTA_EXCLUSAO = current_timestamp where ID_FICHA = ? and CLIENTE = ? "
                    + "and TIPO = 'U' and DTA_EXCLUSAO is null", ficha, vinculado);
            r.put("FecharTela", Long.valueOf(vinculado).equals(valor("select ID_CLIENTE from GER_USUARIO where ID = ?", usuario)));
        } else if (altera("update OFI_FICHA_SEGUIMENTO_CLIENTE set PRINCIPAL = ? where ID_FICHA = ? and CLIENTE = ? and TIPO = 'U' "
                + "and DTA_EXCLUSAO is null", principal, ficha, vinculado) == 0)
            altera("insert into OFI_FICHA_SEGUIMENTO_CLIENTE (ID_FICHA, CLIENTE, TIPO, PRINCIPAL) values (?, ?, 'U', ?)",
                    ficha, vinculado, principal);
    }

    // Operacao I appends the files to the record's photos, E removes them, O puts them in the order of the list.
    private void operacaoFoto(JsonObject q, Map<String, Object> r) throws SQLException {
        long ficha = (long) numero(q, "IdFicha");
        if (valor("select ID from OFI_FICHA_SEGUIMENTO where ID = ?", ficha) == null) {
            erro(r, "Veículo não localizado.");
            return;
        }
        int ordem = 0;
        for (JsonElement arquivo : lista(q, "ListaIdArquivo")) {
            long id = arquivo.getAsLong();
            switch (coalesce(texto(q, "Operacao"))) {
                case "I" -> altera("insert into OFI_FICHA_SEGUIMENTO_FOTO (ID_FICHA, ID_ARQUIVO, ORDEM, TIPO) select ?, ?, "
                        + "coalesce(max(ORDEM), 0) + 1, 'D' from OFI_FICHA_SEGUIMENTO_FOTO where ID_FICHA = ?", ficha, id, ficha);
                case "E" -> altera("delete from OFI_FICHA_SEGUIMENTO_FOTO where ID_FICHA = ? and ID_ARQUIVO = ?", ficha, id);
                case "O" -> altera("update OFI_FICHA_SEGUIMENTO_FOTO set ORDEM = ? where ID_FICHA = ? and ID_ARQUIVO = ?",
                        ++ordem, ficha, id);
                default -> throw new SQLException("Operação inválida: " + texto(q, "Operacao"));
            }
        }
    }

    // The vehicle leaves the client's list. When the client owned it, the record keeps the buyer it named and its drivers
    // leave too.
    private void excluiVeiculo(JsonObject q, Map<String, Object> r) throws SQLException {
        long cliente = (long) numero(q, "IdClienteDMS");
        Object ficha = valor("select ID from OFI_FICHA_SEGUIMENTO where CHASSI = ?", coalesce(texto(q, "Chassi")));
        if (ficha == null || altera("update OFI_FICHA_SEGUIMENTO_CLIENTE set DTA_EXCLUSAO = current_timestamp "
                + "where ID_FICHA = ? and CLIENTE = ? and DTA_EXCLUSAO is null", ficha, cliente) == 0) {
            erro(r, "Veículo não localizado para o cliente.");
            return;
        }
        if (altera("update OFI_FICHA_SEGUIMENTO set CLIENTE = null, NOME_NOVO_PROPRIETARIO = ?, TEL_NOVO_PROPRIETARIO = ? "
                + "where ID = ? and CLIENTE = ?", texto(q, "NomeProprietario"), texto(q, "TelefoneProprietario"), ficha, cliente) > 0)
            altera("update OFI_FICHA_SEGUIMENTO_CLIENTE set DTA_EXCLUSAO = current_timestamp where ID_FICHA = ? "
                    + "and DTA_EXCLUSAO is null", ficha);
    }

    // Operacao A changes the record's data, P only its plate; I, T and V come only from the admin module's screens.
    private void atualizaFicha(JsonObject q, Map<String, Object> r) throws SQLException {
        Object ficha = valor("select ID from OFI_FICHA_SEGUIMENTO where CHASSI = ?", coalesce(texto(q, "Chassi")));
        String placa = coalesce(texto(q, "Placa")).toUpperCase();
        if (ficha == null)
            erro(r, "Veículo não localizado.");
        else if ("A".equals(texto(q, "Operacao")))
            altera("""
                    update OFI_FICHA_SEGUIMENTO set PLACA = ?, MODELO = ?, ANO_FABRICACAO = ?, ANO_MODELO = ?, COR = ?,
                           COMBUSTIVEL = ?, DETALHAMENTO_ENGENHARIA = nullif(?, ''), TIPO_PINTURA = ?, TIPO_VEICULO = ?,
                           DTA_VENDA = ?, RENAVAM = nullif(?, '')
                     where ID = ?""", placa, texto(q, "Modelo"), numero(q, "AnoFabricacao"), numero(q, "AnoModelo"),
                    texto(q, "Cor"), texto(q, "Combustivel"), coalesce(texto(q, "Engenharia")), texto(q, "TipoPintura"),
                    texto(q, "TipoVeiculo"), data(texto(q, "Data1Venda")), coalesce(texto(q, "Renavam")), ficha);
        else if ("P".equals(texto(q, "Operacao")))
            altera("update OFI_FICHA_SEGUIMENTO set PLACA = ? where ID = ?", placa, ficha);
        else
            erro(r, "Operação inválida: " + texto(q, "Operacao"));
    }

    // Operacao I makes Cliente the record's current owner (another client's open owner link ends); E takes the client
    // out of the record's owners, which is left without one when it was the current owner.
    private void operacaoProprietario(JsonObject q, Map<String, Object> r) throws SQLException {
        Object ficha = valor("select ID from OFI_FICHA_SEGUIMENTO where CHASSI = ?", coalesce(texto(q, "Chassi")));
        long cliente = (long) numero(q, "Cliente");
        if (ficha == null || valor("select CLIENTE from FAT_CLIENTE where CLIENTE = ?", cliente) == null)
            erro(r, "Veículo ou cliente não localizado.");
        else if ("I".equals(texto(q, "Operacao"))) {
            altera("update OFI_FICHA_SEGUIMENTO_CLIENTE set DTA_EXCLUSAO = current_timestamp where ID_FICHA = ? and TIPO = 'P' "
                    + "and CLIENTE <> ? and DTA_EXCLUSAO is null", ficha, cliente);
            if (valor("select ID from OFI_FICHA_SEGUIMENTO_CLIENTE where ID_FICHA = ? and TIPO = 'P' and CLIENTE = ? "
                    + "and DTA_EXCLUSAO is null", ficha, cliente) == null)
                altera("insert into OFI_FICHA_SEGUIMENTO_CLIENTE (ID_FICHA, CLIENTE, TIPO) values (?, ?, 'P')", ficha, cliente);
            altera("update OFI_FICHA_SEGUIMENTO set CLIENTE = ?, NOME_NOVO_PROPRIETARIO = null, TEL_NOVO_PROPRIETARIO = null "
                    + "where ID = ?", cliente, ficha);
        } else if ("E".equals(texto(q, "Operacao"))) {
            altera("delete from OFI_FICHA_SEGUIMENTO_CLIENTE where ID_FICHA = ? and CLIENTE = ? and TIPO = 'P'", ficha, cliente);
            altera("update OFI_FICHA_SEGUIMENTO set CLIENTE = null where ID = ? and CLIENTE = ?", ficha, cliente);
        } else
            erro(r, "Operação inválida: " + texto(q, "Operacao"));
    }

    // A list as the app sends it in SQL form ("'E','A'" or "0,1,9"), without its quotes.
    private static String[] lista(String texto) {
        return coalesce(texto).isBlank() ? new String[0] : coalesce(texto).replace("'", "").trim().split("\\s*,\\s*");
    }

    private static Integer[] situacoes(String texto) {
        List<Integer> situacoes = new ArrayList<>();
        for (String situacao : lista(texto))
            situacoes.add(Integer.valueOf(situacao));
        return situacoes.toArray(new Integer[0]);
    }

    private static String coalesce(String texto) {
        return texto == null ? "" : texto;
    }
}
