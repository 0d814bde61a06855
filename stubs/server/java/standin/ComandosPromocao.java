// Stand-in for the dealership's web service, for runs and tests: the home's promotions, a brand's new models and
// the content pages, answered from the tables of standin/promocao.sql.
package standin;

import com.google.gson.JsonObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ComandosPromocao extends Banco {

    ComandosPromocao(Connection bd) throws SQLException {
        super(bd);
        roda("promocao.sql");
    }

    @Override
    Set<String> comSessao() {
        return Set.of("buscapromocao", "buscaconteudo");
    }

    @Override
    boolean responde(String comando, JsonObject q, Map<String, Object> r, Object usuario, String base) throws Exception {
        switch (comando) {
            case "buscapromocao" -> {
                buscaPromocao(q, r);
                // The home's delivery badge: the session client's deliveries not yet delivered.
                r.put("QuantidadeEntregas", valor("select count(*) from VEI_AGENDA_ENTREGA where DTA_ENTREGA_REAL is null "
                        + "and ID_CLIENTE = (select ID_CLIENTE from GER_USUARIO where ID = ?)", usuario));
            }
            case "buscaestoquemodelo" -> {
                if (!q.has("OpcaoModelo") || !q.get("OpcaoModelo").getAsBoolean())
                    return false;
                // URL: "<picture's file>.<resource type>", as the app's list of models reads it.
                grupo(r, """
                        select MODELO, DES_MODELO, ID_CONTEUDO, ID_ARQUIVO || '.' || TIPO_RECURSO URL
                          from VEI_MODELO_APP
                         where MARCA = ? and ID_EMPRESA_GRUPO = (select ID_EMPRESA_GRUPO from GER_EMPRESA where ID = ?)
                         order by ORDEM, ID""", List.of(), texto(q, "Marca"), numero(q, "IdEmpresa"));
            }
            case "buscaconteudo" -> buscaConteudo(q, r, usuario, base);
            default -> {
                return false;
            }
        }
        return true;
    }

    // The promotions of the listed categories (IdCategoria: "2,7,8") for the group and the store, parents before
    // their children, in their order.
    private void buscaPromocao(JsonObject q, Map<String, Object> r) throws SQLException {
        r.put("Itens", linhas("""
                select ID || '-' || VERSAO "Id", DESCRICAO "Descricao", cast(ID_PROMOCAO_PAI as varchar) "IdPromocaoPai",
                       URL "Url", TIPO_RECURSO "TipoRecurso", LARGURA "Largura", ALTURA "Altura", ID_CATEGORIA "IdCategoria",
                       ID_DEPARTAMENTO "IdDepartamento", TIPO_INTERATIVIDADE "TipoInteratividade",
                       MOSTRAR_TELA_INICIAL "MostrarTelaInicial"
                  from GER_PROMOCAO_APP
                 where ID_EMPRESA_GRUPO = ? and (ID_EMPRESA is null or ID_EMPRESA = ?)
                   and locate(',' || ID_CATEGORIA || ',', ',' || ? || ',') > 0
                 order by ID_CATEGORIA, ID_PROMOCAO_PAI nulls first, ORDEM, ID""",
                numero(q, "IdEmpresaGrupo"), numero(q, "IdEmpresa"), texto(q, "IdCategoria")));
    }

    // A content page of the session user's group: its button's action, its items of text and their pictures as
    // files of the stand-in.
    private void buscaConteudo(JsonObject q, Map<String, Object> r, Object usuario, String base) throws SQLException {
        long id = (long) numero(q, "IdConteudo");
        List<Map<String, Object>> conteudos = linhas("""
                select CODIGO "Codigo", DESCRICAO "Descricao", MARCA "Marca", NOME_MARCA "NomeMarca",
                       TIPO_INTERATIVIDADE "TipoInteratividade", NOME_BOTAO "NomeBotao", LINK "Link",
                       CLIQUE_CONTEUDO_INTERATIVIDADE "CliqueConteudoInteratividade", TIPO_DEPARTAMENTO "TipoDepartamento"
                  from GER_CONTEUDO
                 where ID = ? and ID_EMPRESA_GRUPO = (select ID_EMPRESA_GRUPO from GER_USUARIO where ID = ?)""", id, usuario);
        if (conteudos.isEmpty()) {
            erro(r, "Conteúdo não encontrado.");
            return;
        }
        r.putAll(conteudos.get(0));
        List<Map<String, Object>> itens = linhas("select ID \"Id\", TEXTO \"Texto\", TIPO \"Tipo\" from GER_CONTEUDO_ITEM "
                + "where ID_CONTEUDO = ? order by ORDEM, ID", id);
        for (Map<String, Object> item : itens)
            item.put("Imagens", linhas("select ID_ARQUIVO \"IdArquivo\", ? || 'arquivos/' || ID_ARQUIVO \"Url\", "
                    + "LARGURA \"Largura\", ALTURA \"Altura\", ORDEM \"Ordem\" from GER_CONTEUDO_IMAGEM where ID_ITEM = ? "
                    + "order by ORDEM", base, item.get("Id")));
        r.put("Itens", itens);
    }
}
