package movi.componentes.classes;

/**
 * List option: the text shown (Descricao) and the number reported when it is chosen (ValorInt).
 */
public class TFiltro {
    public String Descricao;
    /**
     * Nothing enforces unique values, so two options may report the same number.
     */
    public int ValorInt;

    public TFiltro(String descricao, int valorInt) {
        this.Descricao = descricao;
        this.ValorInt = valorInt;
    }
}
