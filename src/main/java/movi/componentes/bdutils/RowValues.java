/*
 * Holds one row as parallel arrays of column names and values, looks up a field by name, and
 * converts it through the shared Utils helpers. Colunas and Valores must be index-aligned for any
 * lookup to be correct.
 */
package movi.componentes.bdutils;

import java.io.Serializable;
import java.util.Date;

import movi.componentes.Utils;

public class RowValues  implements Serializable {
    public String[] Colunas;
    public Object[] Valores;

    public int Count() {
        return Valores.length;
    }
    /**
     * Does a linear, case-sensitive search where the first matching column wins. An unknown name
     * returns an empty string rather than null, and that empty string is what the As* converters
     * receive.
     */
    public Object GetValue(String nomeCampo) {
        Object retorno = "";

        for (int i = 0; i < Colunas.length; i++) {
            if (Colunas[i].equals(nomeCampo)) {
                retorno = Valores[i];
                break;
            }
        }
        return retorno;
    }
    public String AsString(String nomeCampo) {
        return Utils.AsString(GetValue(nomeCampo));
    }
    public Integer AsInteger(String nomeCampo) {
        return Utils.AsInteger(GetValue(nomeCampo));
    }
    public Double AsFloat(String nomeCampo) { return Utils.AsFloat(GetValue(nomeCampo));  }
    public Date AsDate(String nomeCampo) {
        return Utils.AsDate(GetValue(nomeCampo));
    }
    public Date AsDateTime(String nomeCampo) {
        return Utils.AsDateTime(GetValue(nomeCampo));
    }
    public Boolean AsBoolean(String nomeCampo) { return Utils.AsBoolean(GetValue(nomeCampo)); }
}
