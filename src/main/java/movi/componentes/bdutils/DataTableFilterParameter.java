package movi.componentes.bdutils;

/**
 * One condition of ERPDataTable.ApplyFilter: Campo compared with Valor as Condicao says. For
 * STRING_LIKE, Campo may list several columns separated by commas.
 */
public class DataTableFilterParameter {
    /**
     * Reading the names: IGUAL is equal, DIFERENTE is not equal, MAIOR is greater and MENOR is
     * less. The STRING_ pair compares text.
     */
    public enum condicao {
        STRING_LIKE,
        STRING_IGUAL,
        IGUAL,
        DIFERENTE,
        MAIOR,
        MAIOR_IGUAL,
        MENOR,
        MENOR_IGUAL
    }

    public condicao Condicao;
    public String Campo;
    public Object Valor;

    public DataTableFilterParameter(condicao condicao, String campo, Object valor) {
        this.Condicao = condicao;
        this.Campo = campo;
        this.Valor = valor;
    }
}
