/*
 * Holds the app's shared constants and small callback interfaces. URL and path strings are joined
 * to reach the web service. Integer codes name screens and media requests. Storage-name prefixes,
 * broadcast and action keys, and user-facing messages are kept here too. The nested interfaces let
 * popup screens such as SelecaoData hand a picked value, row or close event back to whoever opened
 * them.
 */
package movi.componentes;

import movi.componentes.bdutils.ERPDataTable;

public class Constantes {

    /**
     * Base address of the web service; relative paths such as URL_LOGIN are appended to it, so it
     * must keep its trailing slash. It points at the stand-in web service on this machine
     * (stubs/server), which also answers the store page and the radio's now-playing address.
     */
    public static final String URL_BASE = "http://127.0.0.1:8089/";
    public static final String URL_BASE2 = "http://172.28.6.122:8081/App/";
    /**
     * A path relative to URL_BASE, so the full login address is URL_BASE followed by this value.
     */
    public static final String URL_LOGIN = "Comandos/Login.ashx";
    /**
     * Fixed name prefixes, one per kind of stored image or file; each except S3_RAIZ_IMAGEM_HTML
     * ends with an underscore.
     */
    public static final String S3_RAIZ_IMAGEM_USUARIO = "imagens_usuario_";
    public static final String S3_RAIZ_IMAGEM_CATALOGO = "imagens_catalogo_";
    public static final String S3_RAIZ_IMAGEM_ESTOQUE = "imagens_estoque_";
    public static final String S3_RAIZ_IMAGEM_MODELO = "imagens_modelos_";
    public static final String S3_RAIZ_IMAGEM_ASSINATURA = "imagens_as_";
    public static final String S3_RAIZ_IMAGEM_LOJA = "imagens_empresa_";
    public static final String S3_RAIZ_IMAGEM_PROMO_APP = "imagens_app_";
    public static final String S3_RAIZ_IMAGEM_PERFIL = "imagens_perfil_";
    public static final String S3_RAIZ_IMAGEM_DIVERSA = "imagens_diversa_";
    public static final String S3_RAIZ_IMAGEM_HTML = "";
    public static final String S3_RAIZ_ARQUIVO_PDF = "arquivo_pdf_";
    public static final String S3_RAIZ_ARQUIVO_ANEXO = "arquivo_anexo_";

    public static final String ACAO_ABA_PROMOCOES = "PROMOCOES";
    public static final String BROADCAST_ATUALIZA_PERIODICOS = "broadcastatualizaperiodicos";
    /**
     * Kept as a double, so any comparison against it has to use a double user id.
     */
    public static final double ID_USUARIO_ADMINISTRADOR = 43d;
    /**
     * Each status-color key is a string equal to its own constant name.
     */
    public static final String STATUS_COLOR_BLACK = "STATUS_COLOR_BLACK";
    public static final String STATUS_COLOR_WHITE = "STATUS_COLOR_WHITE";
    public static final String STATUS_COLOR_DEFAULT = "STATUS_COLOR_DEFAULT";

    public static final int VERSAO_APP = 2;

    /**
     * Portuguese messages shown to the user as they are.
     */
    public static final String MENSAGEM_SESSAO_INVALIDA = "Erro 001: Sessão Inválida.";
    public static final String MENSAGEM_INTERNET_INDISPONIVEL = "Internet não disponível no momento.";

    /**
     * Request codes 1010 and 1011 sit inside the TELA_* range, which is why the TELA_* numbering
     * skips from 1009 to 1012.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1010;
    public static final int REQUEST_MEDIA_GALLERY = 1011;
    public static final int JPG_COMPRESSION_QUALITY = 70;

    //region Identificadores das telas que tem ActivityResult - HandleResult

    public static final int TELA_PERGUNTA_01 = 1001;
    /**
     * Every code from 1001 to 1029 is used exactly once across TELA_*, DEMAIS_TELAS and the two
     * REQUEST_* codes. A new screen must take an unused value such as 1030, or its result would be
     * routed to another screen's handler.
     */
    public static final int TELA_CADASTRO = 1002;
    public static final int TELA_WELCOME = 1003;
    public static final int DEMAIS_TELAS = 1004;
    public static final int TELA_SELECAO_LOJA = 1005;
    public static final int TELA_LOJA_PREFERENCIA = 1006;
    public static final int TELA_SELECAO_CATEGORIA = 1007;
    public static final int TELA_INCLUSAO_PJ = 1008;
    public static final int TELA_IMPORTA_IMAGEM = 1009;
    public static final int TELA_ALTERA_SENHA = 1012;
    public static final int TELA_MEUS_DADOS = 1013;
    public static final int TELA_NOTIFICACOES = 1014;
    public static final int TELA_PERGUNTA_02 = 1015;
    public static final int TELA_CHAT = 1016;
    public static final int TELA_EXCLUIR_VEICULO = 1017;
    public static final int TELA_LOGIN = 1018;
    public static final int TELA_AGENDAMENTO = 1019;
    public static final int TELA_INCLUSAO_VEICULO = 1020;
    public static final int TELA_MANUTENCAO_VEICULO = 1021;
    public static final int TELA_ESTOQUE_MODELO = 1022;
    public static final int TELA_SELECAO_DATA = 1023;
    public static final int TELA_SELECAO_USUARIO = 1024;
    public static final int TELA_PERGUNTA_03 = 1025;
    public static final int TELA_PERGUNTA_04 = 1026;
    public static final int TELA_PERGUNTA_05 = 1027;
    public static final int TELA_AVALIACAO = 1028;
    public static final int TELA_IMAGEM_MOVIMENTO = 1029;
    //endregion

    //region gridview
    public static final String GRID_SEM_AGRUPAMENTO = "GRID-coluna_sem_agrupamento";
    //endregion

    //region Agendamentos
    public final static String ACAO_CONSULTA_AGENDAMENTO = "CONSULTA_AGENDAMENTO";
    //endregion

    //region Provider

    public static final String TelaParametrosEmpresas = "TelaParametrosEmpresas";
    public static final String TelaParametrosDeptoDMS = "TelaParametrosDeptoDMS";
    public static final String TelaParametrosDeptoCloud = "TelaParametrosDeptoCloud";

    //endregion


    //region interfaces generics

    public interface OnBtnOk {
        /**
         * Paired with OnBtnCancel: same signature, but a separate type, so a confirm callback
         * can't be passed where a cancel one is expected.
         */
        void onSelected(Object selectedItem, String texto);
    }

    /**
     * PanelTopo's close button reports through this type; SelecaoData uses it to dismiss its
     * popup.
     */
    public interface OnBtnCancel {
        void onSelected(Object selectedItem, String texto);
    }

    public interface DateSelectedListener {
        /**
         * SelecaoData passes the date as "dd/MM/yyyy". idLoja, empresaDms and revendaDms are all 0
         * when no store picker was shown.
         */
        void onSelected(String dataString, int idLoja, int empresaDms, int revendaDms);
    }

    public interface DataSelectedListener {
        /**
         * The id is a long, unlike DataSelectedInteger, for sources whose keys don't fit in an
         * int.
         */
        void onSelected(long selectedId, String texto);
    }

    public interface DataSelectedInteger {
        void onSelected(int selectedValue, String selectedText);
    }

    public interface DataSelectedObject {
        void onSelected(Object selectedObject, String selectedText);
    }

    public interface DataRefreshedListener {
        void onDataRefreshed(int selectedId, String selectedValue);
    }

    public interface DataUpdatedListener {
        void onUpdated();
    }

    public interface OnLayoutChanged {
        void onChanged(int oldWidth, int oldHeight);
    }

    public interface RowSelectedListener {
        /**
         * Hands back the whole ERPDataTable row, so the receiver can read any column and not just
         * an id.
         */
        void onRowSelected(ERPDataTable.ERPDataRow selectedRow, String texto);
    }

    //endregion
}
