// Stand-in for the dealership's web service, for runs and tests: the commands it answers, each built from the
// request and the in-memory H2 database that standin/schema.sql and standin/seed.sql create at start. The commands
// of the accounts, the general data, files, the inbox and the stock are here; the parts in partes answer the others.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.NoSuchAlgorithmException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

class Comandos extends Banco {
    // Commands that answer {"SessaoValida":false,...} when the SessionId is not an open session.
    private static final Set<String> COM_SESSAO = Set.of("validasessao", "alterasenha", "buscadadosgeraisconcessionaria",
            "atualizalojapreferencia", "sincronizaclientedms", "retornadados", "executacomandos", "enviaarquivo",
            "buscacorreio", "excluimensagem", "buscamensagem", "buscaestoquemodelo", "buscadadosestoque",
            "operacaointeresse");
    // The client as the app's local FAT_CLIENTE holds it.
    private static final String CLIENTE = "select ID, NOME, TEL_CELULAR, CPF_CNPJ, DTA_NASCIMENTO, E_MAIL, "
            + "ID_EMPRESA_PREFERENCIA, ID_CATEGORIA, DTA_VENCIMENTO_HABILITACAO, DTA_ULTIMA_ATUALIZACAO, ID_ARQUIVO_FOTO "
            + "from FAT_CLIENTE where ID = ?";
    // A stock vehicle as the app's lists and detail read it; LISTA_URL_V2 makes FOTOS (GER_ARQUIVO ids) file addresses.
    private static final String ESTOQUE = """
            select V.ID, V.VEICULO, V.PLACA, V.CHASSI, V.MODELO, M.DES_MODELO DES_MODELO_2, V.VERSAO, F.DES_FAMILIA, F.MARCA,
                   MA.NOME_MARCA, V.ANO_FABRICACAO, V.ANO_MODELO, C.DES_COR, CB.DES_COMBUSTIVEL, V.CAMBIO, V.QUILOMETRAGEM,
                   V.PRECO_VENDA, V.NOVO_USADO, V.OPCIONAIS, V.ORDENACAO, E.NOME NOME_EMPRESA,
                   coalesce(regexp_replace(V.FOTOS, '(\\d+)', ? || 'arquivos/imagens_estoque_$1.jpg'), '') LISTA_URL_V2
              from VEI_ESTOQUE V
              join GER_EMPRESA E on E.ID = V.ID_EMPRESA
              left join VEI_MODELO M on M.EMPRESA = E.EMPRESA_DMS and M.MODELO = V.MODELO
              left join VEI_FAMILIA F on F.EMPRESA = M.EMPRESA and F.FAMILIA = M.FAMILIA
              left join GER_MARCA MA on MA.MARCA = F.MARCA
              left join VEI_COR C on C.EMPRESA = E.EMPRESA_DMS and C.COR = V.COR
              left join VEI_COMBUSTIVEL CB on CB.COMBUSTIVEL = V.COMBUSTIVEL
            """;

    // The parts that answer the commands this class doesn't.
    private final List<Banco> partes;

    Comandos() throws SQLException {
        // The driver itself, not DriverManager: a test's class loader may not be the one that registered it.
        super(new org.h2.Driver().connect("jdbc:h2:mem:", new Properties()));
        roda("schema.sql");
        roda("seed.sql");
        // Each part runs its script in this order (the workshop's agenda extends the vehicles' tables, the admin
        // part's rows join the chats). The agenda's part is the workshop staff's, which adds their commands to it.
        partes = List.of(new ComandosChat(bd), new ComandosEntrega(bd), new ComandosPromocao(bd), new ComandosVeiculo(bd),
                new ComandosOficina(bd), new ComandosAdmin(bd));
    }

    synchronized void fechar() {
        try {
            bd.close();
        } catch (SQLException e) {
            // the database goes away with the connection either way
        }
    }

    /** The reply to a command, or null when the command is not one of the stand-in's. */
    synchronized Map<String, Object> executa(String comando, JsonObject q, String base) throws Exception {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("SessaoValida", true);
        r.put("Erro", false);
        Object usuario = valor("select ID_USUARIO from GER_SESSAO where ID = ?", texto(q, "SessionId"));
        if (usuario == null && (COM_SESSAO.contains(comando) || partes.stream().anyMatch(p -> p.comSessao().contains(comando)))) {
            r.put("SessaoValida", false);
            return erro(r, "Sessão expirada. Faça o login novamente.");
        }
        try {
            switch (comando) {
                case "incluiusuario" -> incluiUsuario(q, r);
                case "login" -> login(q, r, base);
                case "fecharsessao" -> altera("delete from GER_SESSAO where ID = ?", texto(q, "SessionId"));
                case "validasessao" -> { }
                case "alterasenha" -> alteraSenha(q, r);
                case "resetarsenha" -> resetarSenha(q, r);
                case "resetarsenhaconfirmacao" -> {
                    if (altera("update GER_USUARIO set SENHA = ?, TOKEN_SENHA = null where LOGIN = ? and TOKEN_SENHA = ?",
                            texto(q, "NovaSenha"), texto(q, "Login"), texto(q, "Temp1")) == 0)
                        erro(r, "Link de nova senha inválido ou já utilizado.");
                }
                case "buscacategoriacliente" -> r.put("Categorias", linhas("select ID \"Id\", DES_CATEGORIA \"Descricao\" "
                        + "from FAT_CATEGORIA_CLIENTE where ID_EMPRESA_GRUPO = ? order by ID", numero(q, "IdEmpresaGrupo")));
                case "buscadadosgeraisconcessionaria" -> dadosGerais(q, r);
                case "atualizalojapreferencia" -> {
                    if (altera("update FAT_CLIENTE set ID_EMPRESA_PREFERENCIA = ? where ID = ? "
                            + "and exists (select ID from GER_EMPRESA where ID = ?)", numero(q, "IdEmpresa"),
                            numero(q, "IdCliente"), numero(q, "IdEmpresa")) == 0)
                        erro(r, "Cliente ou loja não encontrados.");
                }
                case "sincronizaclientedms" -> sincronizaCliente(q, r);
                case "gravalog" -> altera("insert into GER_LOG (TEXTO) values (?)", texto(q, "Texto"));
                case "retornadados" -> {
                    List<String> filtro = new ArrayList<>();
                    for (JsonElement coluna : lista(q, "FiltroColunasRepetidas"))
                        filtro.add(coluna.getAsString().toUpperCase());
                    for (JsonElement comandoSql : lista(q, "ListaComandos"))
                        grupo(r, texto(comandoSql.getAsJsonObject(), "Comando"), filtro);
                }
                case "executacomandos" -> {
                    for (JsonElement comandoSql : lista(q, "Comandos"))
                        altera(comandoSql.getAsString());
                }
                case "enviaarquivo" -> enviaArquivo(q, r, usuario);
                case "buscacorreio" -> buscaCorreio(q, r, usuario);
                case "excluimensagem" -> {
                    if (altera("delete from GER_MENSAGEM_USUARIO where ID = ? and ID_USUARIO = ?",
                            (long) numero(q, "IdMensagem"), usuario) == 0)
                        erro(r, "Mensagem não encontrada.");
                }
                case "buscamensagem" -> buscaMensagem(q, r, usuario, base);
                case "buscaestoquemodelo" -> {
                    if (q.has("OpcaoEstoque") && q.get("OpcaoEstoque").getAsBoolean())
                        grupo(r, ESTOQUE + "where V.ID_EMPRESA = ? order by V.ORDENACAO", List.of(), base, numero(q, "IdEmpresa"));
                    else // a brand's new models (OpcaoModelo)
                        for (Banco parte : partes)
                            parte.responde(comando, q, r, usuario, base);
                    interesse(r, valor("select ID_CLIENTE from GER_USUARIO where ID = ?", usuario));
                }
                case "buscadadosestoque" -> {
                    grupo(r, ESTOQUE + "where V.ID = ? and E.ID_EMPRESA_GRUPO = ?", List.of(), base, (long) numero(q, "Id"),
                            numero(q, "IdEmpresaGrupo"));
                    interesse(r, (long) numero(q, "IdCliente"));
                }
                case "operacaointeresse" -> operacaoInteresse(q, r);
                default -> {
                    for (Banco parte : partes)
                        if (parte.responde(comando, q, r, usuario, base))
                            return r;
                    return null;
                }
            }
        } catch (SQLException e) {
            erro(r, e.getMessage());
        }
        return r;
    }

    private void incluiUsuario(JsonObject q, Map<String, Object> r) throws SQLException {
        if (valor("select ID from GER_USUARIO where LOGIN = ?", texto(q, "Login")) != null) {
            erro(r, "E-mail já cadastrado. Entre com sua senha.");
            return;
        }
        long cliente = insere("insert into FAT_CLIENTE (ID_EMPRESA_GRUPO, NOME, E_MAIL, TEL_CELULAR, CPF_CNPJ, "
                        + "DTA_NASCIMENTO, ID_CATEGORIA, DTA_ULTIMA_ATUALIZACAO) values (?, ?, ?, ?, ?, ?, ?, current_timestamp)",
                numero(q, "IdEmpresaGrupo"), texto(q, "Nome"), texto(q, "Email"), texto(q, "Telefone"), texto(q, "CPF"),
                data(texto(q, "DataNascimento")), numero(q, "IdCategoriaCliente"));
        r.put("IdResposta", insere("insert into GER_USUARIO (LOGIN, SENHA, NOME, ID_EMPRESA_GRUPO, ID_CLIENTE) "
                        + "values (?, ?, ?, ?, ?)", texto(q, "Login"), texto(q, "Senha"), texto(q, "Nome"),
                numero(q, "IdEmpresaGrupo"), cliente));
    }

    private void login(JsonObject q, Map<String, Object> r, String base) throws SQLException {
        List<Map<String, Object>> usuarios = linhas("""
                select U.SENHA, U.FUNCOES, U.ID "IdUsuario", U.NOME "NomeUsuario", U.CODIGO_DMS "CodigoDMS", C.ID "IdClienteUsuario",
                       U.PCT_DESCONTO_PECA "PctDescontoPeca", U.PCT_DESCONTO_SERVICO "PctDescontoServico",
                       C.CLIENTE "IdClienteDMS", C.ID_EMPRESA_PREFERENCIA "IdEmpresaPreferencia",
                       G.ID "IdEmpresaGrupo", G.ID_GRUPO "IdGrupo", G.FUSO_HORARIO "FusoHorario", G.MARCA "Marca",
                       G.TIPO_CONCESSIONARIA "TipoConcessionaria", G.EXIBE_SEMINOVOS "ExibeSeminovos",
                       G.EXIBE_ACOMPANHA_ENTREGA "ExibeAcompanhaEntrega", G.EXIBE_ACOMPANHA_SERVICO "ExibeAcompanhaServico",
                       G.URL_PECAS "URLPecas", G.URL_RADIO "URLRadio"
                  from GER_USUARIO U
                  join GER_EMPRESA_GRUPO G on G.ID = U.ID_EMPRESA_GRUPO
                  left join FAT_CLIENTE C on C.ID = U.ID_CLIENTE
                 where U.LOGIN = ?""", texto(q, "Login"));
        if (usuarios.isEmpty() || !usuarios.get(0).remove("SENHA").equals(texto(q, "Senha"))) {
            r.put("LoginAutorizado", false);
            r.put("MensagemErro", "E-mail ou senha inválidos.");
            return;
        }
        Map<String, Object> usuario = usuarios.get(0);
        List<Map<String, Object>> funcoes = new ArrayList<>();
        for (String funcao : String.valueOf(usuario.remove("FUNCOES")).split(","))
            if (funcao.matches("\\d+"))
                funcoes.add(Map.of("Funcao", Integer.valueOf(funcao), "Menu", false));
        String sessao = UUID.randomUUID().toString();
        altera("insert into GER_SESSAO (ID, ID_USUARIO, TOKEN_ID) values (?, ?, ?)", sessao, usuario.get("IdUsuario"),
                texto(q, "TokenID"));
        r.putAll(usuario);
        // The preferred store, else the group's first one, is the DMS default.
        linhas("select ID \"IdEmpresaPadrao\", EMPRESA_DMS \"EmpresaPadraoDMS\", REVENDA_DMS \"RevendaPadraoDMS\" "
                        + "from GER_EMPRESA where ID_EMPRESA_GRUPO = ? order by case when ID = ? then 0 else 1 end, ORDEM limit 1",
                usuario.get("IdEmpresaGrupo"), usuario.get("IdEmpresaPreferencia")).forEach(r::putAll);
        r.put("LoginAutorizado", true);
        // The group's client app (LoginApp) older than the oldest version its login takes is told to update.
        Object minima = valor("select VERSAO from GER_VERSAO_MINIMA where ID_EMPRESA_GRUPO = ?", usuario.get("IdEmpresaGrupo"));
        r.put("VersaoOk", !(q.has("LoginApp") && q.get("LoginApp").getAsBoolean()) || minima == null || !anterior(texto(q, "VersaoApp"), (String) minima));
        r.put("SessionId", sessao);
        r.put("BancoDados", "S");
        r.put("FuncoesUsuario", funcoes);
        r.put("UrlServicosDMS", base + "dms/");
        r.put("S3ExternalFolder", base + "arquivos/");
        // The group's parts store and radio stream are addresses under the stand-in's own.
        for (String url : List.of("URLPecas", "URLRadio"))
            if (r.get(url) != null)
                r.put(url, base + r.get(url));
    }

    // Whether the version a (such as "1.199") comes before b, number by number.
    private static boolean anterior(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diferenca = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diferenca != 0)
                return diferenca < 0;
        }
        return false;
    }

    private void alteraSenha(JsonObject q, Map<String, Object> r) throws SQLException, NoSuchAlgorithmException {
        long id = (long) numero(q, "IdUsuarioAlterar");
        List<Map<String, Object>> usuarios = linhas("select U.LOGIN, U.SENHA, C.E_MAIL from GER_USUARIO U "
                + "left join FAT_CLIENTE C on C.ID = U.ID_CLIENTE where U.ID = ?", id);
        if (usuarios.isEmpty() || !usuarios.get(0).get("SENHA").equals(texto(q, "SenhaAtual"))) {
            erro(r, "Senha atual não confere.");
            return;
        }
        String login = (String) usuarios.get(0).get("LOGIN"), email = (String) usuarios.get(0).get("E_MAIL");
        String novoLogin = texto(q, "NovoLogin"), novaSenha = texto(q, "NovaSenha");
        if (novoLogin != null && !novoLogin.isEmpty()) {
            if (valor("select ID from GER_USUARIO where LOGIN = ? and ID <> ?", novoLogin, id) != null) {
                erro(r, "E-mail já cadastrado.");
                return;
            }
            altera("update GER_USUARIO set LOGIN = ? where ID = ?", novoLogin, id);
            // The login is the e-mail followed by the app's domain: the client's e-mail follows it.
            if (email != null && login.startsWith(email))
                altera("update FAT_CLIENTE set E_MAIL = ? where ID = (select ID_CLIENTE from GER_USUARIO where ID = ?)",
                        novoLogin.substring(0, novoLogin.length() - login.length() + email.length()), id);
        }
        // Changing only the login sends the hash of an empty password.
        if (novaSenha != null && !novaSenha.isEmpty() && !novaSenha.equals(Servidor.sha256("")))
            altera("update GER_USUARIO set SENHA = ? where ID = ?", novaSenha, id);
    }

    private void resetarSenha(JsonObject q, Map<String, Object> r) throws SQLException {
        String login = texto(q, "Login"), token = UUID.randomUUID().toString().substring(0, 8);
        if (altera("update GER_USUARIO set TOKEN_SENHA = ? where LOGIN = ?", token, login + texto(q, "Dominio")) == 0)
            erro(r, "E-mail não cadastrado.");
        else // stands for the e-mail with the app's link
            altera("insert into GER_LOG (TEXTO) values (?)", "E-mail de nova senha: novasenha/" + login + "&" + token);
    }

    // Seven groups, in the order of the app's local tables: GER_EMPRESA, FAT_CLIENTE, ITEM_ESTOQUE,
    // GER_DEPARTAMENTO, FAT_CATEGORIA_CLIENTE, GER_HORARIO, ATE_PROVIDENCIA_TIPO.
    private void dadosGerais(JsonObject q, Map<String, Object> r) throws SQLException {
        List<String> nenhum = List.of();
        double grupo = numero(q, "IdEmpresaGrupo");
        grupo(r, "select EMPRESA_DMS, REVENDA_DMS, NOME, ENDERECO, NOME_CIDADE, CEP, TEL_RESIDENCIAL, "
                + "DISPONIVEL_AGENDAMENTOS, ID ID_ARQUIVO, ID_EMPRESA_GRUPO, ORDEM, LISTA_PARCELAS_OFICINA, VISIVEL_CLIENTE, "
                + "VERSAO_FOTO, LISTA_EMPRESAS_FILTRO from GER_EMPRESA where ID_EMPRESA_GRUPO = ? order by ORDEM", nenhum, grupo);
        grupo(r, CLIENTE, nenhum, numero(q, "IdClienteUsuario"));
        grupo(r, "select * from ITEM_ESTOQUE where ID_EMPRESA_GRUPO = ? order by ID", nenhum, grupo);
        grupo(r, "select ID_DEPARTAMENTO, ID_EMPRESA, TIPO, ID_HORARIO_SEMANA, ID_HORARIO_SABADO, ID_HORARIO_DOMINGO, "
                + "DESCRICAO from GER_DEPARTAMENTO where ID_EMPRESA in (select ID from GER_EMPRESA where ID_EMPRESA_GRUPO = ?)",
                nenhum, grupo);
        grupo(r, "select ID, DES_CATEGORIA from FAT_CATEGORIA_CLIENTE where ID_EMPRESA_GRUPO = ? order by ID", nenhum, grupo);
        grupo(r, "select * from GER_HORARIO order by ID", nenhum);
        grupo(r, "select * from ATE_PROVIDENCIA_TIPO order by ORDEM", nenhum);
    }

    // Atualizacao names FAT_CLIENTE columns; dates come as dd/MM/yyyy. The client comes back with ID_USUARIO, its login.
    private void sincronizaCliente(JsonObject q, Map<String, Object> r) throws SQLException {
        long cliente = (long) numero(q, "Cliente");
        for (JsonElement item : lista(q, "Atualizacao")) {
            String coluna = texto(item.getAsJsonObject(), "Nome"), valor = texto(item.getAsJsonObject(), "Valor");
            if (!coluna.matches("[A-Z_0-9]+"))
                throw new SQLException("Campo inválido: " + coluna);
            altera("update FAT_CLIENTE set " + coluna + " = ?, DTA_ULTIMA_ATUALIZACAO = current_timestamp where CLIENTE = ?",
                    coluna.startsWith("DTA_") ? data(valor) : valor == null || valor.isEmpty() ? null : valor, cliente);
        }
        Map<String, Object> dados = new LinkedHashMap<>();
        grupo(dados, "select C.*, (select min(ID) from GER_USUARIO where ID_CLIENTE = C.ID) ID_USUARIO from (" + CLIENTE + ") C",
                List.of(), cliente);
        if (dados.get("RecordCount").equals(0))
            erro(r, "Cliente não encontrado.");
        r.put("IdCliente", cliente);
        r.put("IdClienteDMS", cliente);
        r.put("RetornoDados", dados);
    }

    // Binary is the file in Base64; Operacao, when it names a table and column, points the record at the file.
    private void enviaArquivo(JsonObject q, Map<String, Object> r, Object usuario) throws SQLException {
        long id = insere("insert into GER_ARQUIVO (NOME_ARQUIVO, MIME_TYPE, TIPO, ID_USUARIO, CONTEUDO) values (?, ?, ?, ?, ?)",
                texto(q, "NomeArquivo"), texto(q, "MimeType"), texto(q, "Tipo"), usuario,
                Base64.getMimeDecoder().decode(texto(q, "Binary")));
        long pacote = (long) numero(q, "IdArquivoPacote");
        if (pacote == 0 && q.has("GerarPacote") && q.get("GerarPacote").getAsBoolean())
            pacote = id;
        altera("update GER_ARQUIVO set ID_PACOTE = ? where ID = ?", pacote, id);
        JsonObject operacao = q.getAsJsonObject("Operacao");
        String tabela = operacao == null ? null : texto(operacao, "Tabela");
        String coluna = operacao == null ? null : texto(operacao, "Coluna");
        if (tabela != null && coluna != null && !tabela.equals("NENHUMA") && !coluna.equals("NENHUM")) {
            if (!(tabela + coluna).matches("[A-Z_]+"))
                throw new SQLException("Operação inválida: " + tabela + "." + coluna);
            altera("update " + tabela + " set " + coluna + " = ? where ID = ?", id, (long) numero(operacao, "IdRegistro"));
        }
        r.put("OperacaoOk", true);
        r.put("NovoId", id);
        r.put("IdArquivoPacote", pacote);
    }

    // The session user's inbox, after deleting all of it (ApagarTodas) or the one IdMensagemExcluir names.
    private void buscaCorreio(JsonObject q, Map<String, Object> r, Object usuario) throws SQLException {
        if (q.has("ApagarTodas") && q.get("ApagarTodas").getAsBoolean())
            altera("delete from GER_MENSAGEM_USUARIO where ID_USUARIO = ?", usuario);
        else if (numero(q, "IdMensagemExcluir") > 0)
            altera("delete from GER_MENSAGEM_USUARIO where ID = ? and ID_USUARIO = ?", (long) numero(q, "IdMensagemExcluir"),
                    usuario);
        Map<String, Object> dados = new LinkedHashMap<>();
        grupo(dados, "select M.ID, M.ASSUNTO, M.MENSAGEM, M.DTA_HORA, U.NOME NOME_USUARIO_ORIGEM from GER_MENSAGEM_USUARIO M "
                + "left join GER_USUARIO U on U.ID = M.ID_USUARIO_ORIGEM where M.ID_USUARIO = ? order by M.DTA_HORA desc",
                List.of(), usuario);
        r.put("RetornoDados", dados);
    }

    // One message of the session user's inbox, now read; DtaHora as display text, the picture as a file of the stand-in.
    private void buscaMensagem(JsonObject q, Map<String, Object> r, Object usuario, String base) throws SQLException {
        List<Map<String, Object>> mensagens = linhas("""
                select M.ASSUNTO "Assunto", M.MENSAGEM "Mensagem", M.ID_USUARIO_ORIGEM "IdUsuarioOrigem",
                       U.NOME "NomeUsuarioOrigem", formatdatetime(M.DTA_HORA, 'dd/MM/yyyy HH:mm') "DtaHora",
                       case when M.ID_ARQUIVO_IMAGEM is null then '' else ? || 'arquivos/' || M.ID_ARQUIVO_IMAGEM end "UrlImagem",
                       coalesce(M.COR_FUNDO, '') "CorFundo", coalesce(M.COR_TEXTO, '') "CorTexto", M.ID_CONTEUDO "IdConteudo"
                  from GER_MENSAGEM_USUARIO M
                  left join GER_USUARIO U on U.ID = M.ID_USUARIO_ORIGEM
                 where M.ID = ? and M.ID_USUARIO = ?""", base, (long) numero(q, "IdMensagem"), usuario);
        if (mensagens.isEmpty())
            erro(r, "Mensagem não encontrada.");
        else {
            r.putAll(mensagens.get(0));
            altera("update GER_MENSAGEM_USUARIO set DTA_LEITURA = coalesce(DTA_LEITURA, current_timestamp) where ID = ?",
                    (long) numero(q, "IdMensagem"));
        }
    }

    // Operacao "I" makes the vehicle a favourite of the client, "E" takes it out; the reply carries the client's list.
    private void operacaoInteresse(JsonObject q, Map<String, Object> r) throws SQLException {
        long cliente = (long) numero(q, "IdCliente"), estoque = (long) numero(q, "Id");
        altera("delete from VEI_INTERESSE_CLIENTE where ID_CLIENTE = ? and ID_ESTOQUE = ?", cliente, estoque);
        if ("I".equals(texto(q, "Operacao")))
            altera("insert into VEI_INTERESSE_CLIENTE (ID_CLIENTE, ID_ESTOQUE) select ?, ID from VEI_ESTOQUE where ID = ?",
                    cliente, estoque);
        interesse(r, cliente);
    }

    // The client's favourite vehicles as the reply's Interesse, in the columns of the app's local VEI_INTERESSE.
    private void interesse(Map<String, Object> r, Object cliente) throws SQLException {
        Map<String, Object> dados = new LinkedHashMap<>();
        grupo(dados, "select ID, ID_ESTOQUE from VEI_INTERESSE_CLIENTE where ID_CLIENTE = ? order by ID", List.of(), cliente);
        r.put("Interesse", dados);
    }

    /** The store page of a package, with its latest published version; null when the package is unknown. */
    synchronized String paginaLoja(String pacote) throws SQLException {
        Object versao = valor("select VERSAO from GER_VERSAO_PUBLICADA where PACOTE = ?", pacote);
        return versao == null ? null : "<html><body><div>" + pacote + "</div><div>Current Version " + versao
                + "</div></body></html>";
    }

    /** The parts store page of a group: its parts and accessories for sale; null when the group has none. */
    synchronized String paginaPecas(String grupo) throws SQLException {
        List<Map<String, Object>> itens = linhas("select DESCRICAO, PRECO from PEC_ITEM_LOJA where ID_EMPRESA_GRUPO = ? "
                + "order by DESCRICAO", grupo == null || !grupo.matches("\\d{1,9}") ? 0 : Integer.valueOf(grupo));
        if (itens.isEmpty())
            return null;
        StringBuilder pagina = new StringBuilder("<html><body><h1>Peças e acessórios</h1><ul>");
        for (Map<String, Object> item : itens)
            pagina.append("<li>").append(item.get("DESCRICAO")).append(" - R$ ").append(item.get("PRECO")).append("</li>");
        return pagina.append("</ul></body></html>").toString();
    }

    /** The page of a workshop payment due, by its id; null when there is none. */
    synchronized String paginaPagamento(String id) throws SQLException {
        for (Banco parte : partes)
            if (parte instanceof ComandosAgenda agenda)
                return agenda.paginaPagamento(id);
        return null;
    }

    /** The title now playing on the radio stream of that port; "" when unknown. */
    synchronized String tituloRadio(String porta) throws SQLException {
        Object titulo = porta == null || !porta.matches("\\d{1,9}") ? null
                : valor("select TITULO_ATUAL from GER_RADIO where PORTA = ?", Integer.valueOf(porta));
        return titulo == null ? "" : (String) titulo;
    }

    /** {mime type, bytes} of a file sent by EnviaArquivo, by the name Utils.MontaUrl gives it (..._<id>.jpg). */
    synchronized Object[] arquivo(String nome) throws SQLException {
        String id = nome.replaceAll("\\.[^.]*$", "");
        id = id.substring(id.lastIndexOf('_') + 1).replaceAll("-.*", "");
        if (!id.matches("\\d+(\\.0)?"))
            return null;
        try (PreparedStatement ps = prepara("select MIME_TYPE, CONTEUDO from GER_ARQUIVO where ID = ?", (long) Double.parseDouble(id));
             ResultSet rs = ps.executeQuery()) {
            if (!rs.next())
                return null;
            String mime = rs.getString(1);
            return new Object[]{mime == null || mime.isEmpty() ? "image/jpeg" : mime, rs.getBytes(2)};
        }
    }

}
