/*
 * An in-memory table of typed rows whose schema is the Columns array, with per-row edit states,
 * filtering, sorting and grouping for list display. Each ERPDataRow is an inner instance that
 * stores its values in an array aligned by index with Columns, so columns should be added before
 * rows are created. Rows are made by NewRow (Inserting state, defaults applied), filled with
 * SetValue, and then posted into Rows by AddRow, which also feeds FilteredRows when
 * UtilizarProcessoFilter is set. ApplyFilter rebuilds FilteredRows from FilterParameters.
 * setGroupColumn builds groupedRows, which getGroupedCount and getItemAtPosition flatten into a
 * list of group headers and rows; SortColumnName reorders Rows and then rebuilds the groups.
 */
package movi.componentes.bdutils;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.componentes.Utils;

public class ERPDataTable {

    /**
     * Edit mode of a single row: SetValue refuses changes while a row is Browsing and accepts them
     * in Inserting or Editing.
     */
    public enum DataSetState {
        Browsing,
        Inserting,
        Editing
    }

    /**
     * One entry of the flattened grouped list: either a group header (HeaderName, Expanded and
     * Count filled) or a data row (row filled).
     */
    public class ItemAtPosition {
        public boolean IsHeader;
        public ERPDataRow row;
        public String HeaderName;
        public boolean Expanded;
        public int Count;

        public ItemAtPosition() {
            Expanded = false;
        }
    }

    /**
     * Rows sharing one value of the grouping column; Expanded decides whether those rows count as
     * visible in the flattened list.
     */
    public class GroupedColumnData {
        public boolean Expanded = true;
        public ArrayList<ERPDataRow> data = new ArrayList<>();
    }

    /**
     * Orders rows by several columns in turn, using each column's Formato to choose text, number
     * or date comparison; the first non-zero result decides.
     */
    private class DataRowComparator implements Comparator<ERPDataRow> {
        Geral.TColuna[] colunas;

        public DataRowComparator(Geral.TColuna[] colunas) {
            this.colunas = colunas;
        }

        @Override
        public int compare(ERPDataRow p1, ERPDataRow p2) {
            int result = 0;

            for (Geral.TColuna coluna : colunas) {
                if (coluna.Formato == Geral.TTipoFormatoDado.TEXTO) {
                    // Null text is coalesced to an empty string, so null values sort together with
                    // empty strings.
                    result = app.ut.Coalesce(p1.AsString(coluna.Nome), "").compareTo(app.ut.Coalesce(p2.AsString(coluna.Nome), ""));
                } else if (coluna.Formato == Geral.TTipoFormatoDado.NUMERO) {
                    result = p1.AsFloat(coluna.Nome).compareTo(p2.AsFloat(coluna.Nome));
                } else {
                    // Any Formato other than TEXTO or NUMERO is compared as a date, with null
                    // placed before any non-null date.
                    result = compareNullable(p1.AsDateTime(coluna.Nome), p2.AsDateTime(coluna.Nome));
                }

                if (result != 0)
                    break;
            }

            return result;
        }

        private <T extends Comparable<T>> int compareNullable(T a, T b) {
            if (a == null)
                return (b == null) ? 0 : -1;
            if (b == null)
                return 1;
            return a.compareTo(b);
        }
    }


    /**
     * Inner class, so each row reads the Columns and LimitedColumnSize of the table that created
     * it, not of a table it is later added to.
     */
    public class ERPDataRow {
        private String lcMensagemErro = "";
        private DataSetState State = DataSetState.Browsing;
        /**
         * Sized from Columns when the row is constructed; the array does not grow if AddColumn
         * runs afterwards.
         */
        private Object[] Values = new Object[Columns.length];
        /**
         * OldValues keeps the first value a column had since the last Post or Cancel, and
         * NewValues keeps its latest value; for example a→b→c leaves OldValues a and NewValues c.
         */
        private Map<String, Object> OldValues = new HashMap<>();
        private Map<String, Object> NewValues = new HashMap<>();

        public String toString() {
            return AsString(ColunaToString);
        }

        /**
         * Read-and-clear: a second call returns an empty string until another SetValue failure
         * stores a new message.
         */
        public String getMensagemErro() {
            String result = lcMensagemErro;
            lcMensagemErro = "";
            return result;
        }

        /**
         * Only drops the change bookkeeping and returns to Browsing; values already written into
         * Values are not restored from OldValues.
         */
        public void Cancel() {
            this.OldValues.clear();
            this.NewValues.clear();
            this.State = DataSetState.Browsing;
        }

        /**
         * Snapshot of column names and current values in Columns order, with one entry per column.
         */
        public RowValues toRowValues() {
            RowValues rowValue = new RowValues();
            rowValue.Colunas = new String[Columns.length];
            rowValue.Valores = new Object[Columns.length];

            for (int x = 0; x < Columns.length; x++) {
                rowValue.Colunas[x] = Columns[x].Nome;
                rowValue.Valores[x] = Values[x];
            }

            return rowValue;
        }

        public void Edit() {
            this.State = DataSetState.Editing;
        }

        /**
         * Same bookkeeping reset as Cancel, and it returns true unconditionally, which AddRow
         * relies on to decide whether to add the row.
         */
        public boolean Post() {
            this.OldValues.clear();
            this.NewValues.clear();
            this.State = DataSetState.Browsing;

            return true;
        }

        public boolean IsNull(String ColunaBusca) {
            return (GetValue(ColunaBusca) == null) ? true : false;
        }

        /**
         * Linear search by exact, case-sensitive column name; an unknown name yields null, the
         * same as a stored null.
         */
        public Object GetValue(String ColunaBusca) {
            Object result = null;

            for (int x = 0; x < Columns.length; x++) {
                if (Columns[x].Nome.equals(ColunaBusca)) {
                    result = Values[x];
                    break;
                }
            }

            return result;
        }

        /**
         * Converts Valor to the column's declared Tipo and stores it; returns false, usually with
         * a message for getMensagemErro, when the row is Browsing, the column is unknown, the Tipo
         * has no branch, or the conversion fails.
         */
        public boolean SetValue(String Coluna, Object Valor) {
            boolean aplicados = false;
            Object lcValorAntigo = null;
            Object lcValorNovo = null;
            String lcNomeColuna = "";

            // Rows must first be put in Editing via Edit, or come from NewRow, which starts them
            // in Inserting.
            if (this.State == DataSetState.Browsing) {
                lcMensagemErro = "Dataset não está em modo edição.";
                return aplicados;
            }

            for (int i = 0; i < Columns.length; i++) {
                Geral.TColuna lcColuna = Columns[i];

                if (lcColuna.Nome.equals(Coluna)) {
                    lcValorAntigo = Values[i];
                    lcNomeColuna = lcColuna.Nome;

                    if (lcColuna.Tipo.equals("System.String")) {
                        if (Valor == null) {
                            Values[i] = null;
                        } else {
                            // Tamanho 0 or less means no length limit; with Tamanho 5, the
                            // 6-character value "abcdef" is rejected while LimitedColumnSize is
                            // true, and no error message is set for that case.
                            if (lcColuna.Tamanho > 0) {
                                if (Valor.toString().length() <= lcColuna.Tamanho || !LimitedColumnSize) {
                                    Values[i] = Valor.toString();
                                    aplicados = true;
                                }
                            } else {
                                Values[i] = Valor.toString();
                                aplicados = true;
                            }
                        }
                    }

                    // Int16 and Int32 are both stored as Integer; a null Valor throws inside the
                    // try and ends as an error message.
                    if (lcColuna.Tipo.equals("System.Int16")) {
                        try {
                            String lcValorInteiro = Valor.toString();

                            // Decimal text is truncated, not rounded, at the first dot: "12.7"
                            // becomes 12 and "-3.9" becomes -3.
                            if (lcValorInteiro.contains(".")) {
                                lcValorInteiro = lcValorInteiro.substring(0, lcValorInteiro.indexOf("."));
                            }

                            Values[i] = Integer.parseInt(lcValorInteiro);
                            aplicados = true;
                        } catch (Exception e) {
                            lcMensagemErro = "Erro ao atualizar coluna " + lcColuna.Nome + ":\n" + "- " + e.getMessage();
                        }
                    }

                    if (lcColuna.Tipo.equals("System.Int32")) {
                        try {
                            String lcValorInteiro = Valor.toString();

                            if (lcValorInteiro.contains(".")) {
                                lcValorInteiro = lcValorInteiro.substring(0, lcValorInteiro.indexOf("."));
                            }

                            Values[i] = Integer.parseInt(lcValorInteiro);
                            aplicados = true;
                        } catch (Exception e) {
                            lcMensagemErro = "Erro ao atualizar coluna " + lcColuna.Nome + ":\n" + "- " + e.getMessage();
                        }
                    }

                    if (lcColuna.Tipo.equals("System.Int64")) {
                        try {
                            String lcValorInteiro = Valor.toString();

                            if (lcValorInteiro.contains(".")) {
                                lcValorInteiro = lcValorInteiro.substring(0, lcValorInteiro.indexOf("."));
                            }

                            Values[i] = Long.parseLong(lcValorInteiro);
                            aplicados = true;
                        } catch (Exception e) {
                            lcMensagemErro = "Erro ao atualizar coluna " + lcColuna.Nome + ":\n" + "- " + e.getMessage();
                        }
                    }

                    // The three decimal types are all stored as Double; text that
                    // Double.parseDouble rejects ends as an error message.
                    if (lcColuna.Tipo.equals("System.Decimal") || lcColuna.Tipo.equals("System.Single") || lcColuna.Tipo.equals("System.Double")) {
                        try
                        {
                            Values[i] = Double.parseDouble(Valor.toString());
                            aplicados = true;
                        }
                        catch (Exception e)
                        {
                            lcMensagemErro = "Erro ao atualizar coluna " + lcColuna.Nome + ":\n" + "- " + e.getMessage();
                        }
                    }

                    if (lcColuna.Tipo.equals("System.DateTime") || lcColuna.Tipo.equals("System.Date")) {
                        try
                        {
                            // A Date is stored as is, and a null Valor also passes the cast and
                            // stores null; any other object fails the cast and falls through to
                            // the text parse below.
                            Values[i] = (Date) Valor;
                            aplicados = true;
                        }
                        catch (Exception e)
                        {
                            lcMensagemErro = "Erro ao atualizar coluna " + lcColuna.Nome + ":\n" + "- " + e.getMessage();
                        }

                        // Second attempt parses the text with the pattern yyyy-MM-dd'T'HH:mm:ss
                        // and clears the message left by the failed cast.
                        if(!aplicados) {
                            try {
                                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                Values[i] = dateFormat.parse(Valor.toString());
                                aplicados = true;
                                lcMensagemErro = "";
                                aplicados = true;
                            } catch (Exception e) {
                                lcMensagemErro = "Erro ao atualizar coluna " + lcColuna.Nome + ":\n" + "- " + e.getMessage();
                            }
                        }
                    }

                    if (lcColuna.Tipo.equals("System.Boolean")) {
                        try
                        {
                            // Boolean.parseBoolean gives true only for "true" in any letter case;
                            // every other text becomes false rather than an error.
                            Values[i] = Boolean.parseBoolean(Valor.toString());
                            aplicados = true;
                        }
                        catch (Exception e)
                        {
                            lcMensagemErro = "Erro ao atualizar coluna " + lcColuna.Nome + ":\n" + "- " + e.getMessage();
                        }
                    }

                    // Binary columns are kept as Valor's text form, not as a byte array.
                    if (lcColuna.Tipo.equals("System.Byte[]")) {
                        Values[i] = (Valor == null) ? null : Valor.toString();
                        aplicados = true;
                    }

                    if (aplicados) {
                        lcValorNovo = Values[i];
                    }
                }
            }

            // The first successful write to a column records its previous value, and later writes
            // only replace the new value.
            if (aplicados) {
                if (!OldValues.containsKey(lcNomeColuna)) {
                    OldValues.put(lcNomeColuna, lcValorAntigo);
                }
                NewValues.put(lcNomeColuna, lcValorNovo);
            }

            return aplicados;
        }

        public String AsString(String Coluna) {
            return Utils.AsString(GetValue(Coluna));
        }

        public String AsLongString(String Coluna) {
            return Utils.AsLongString(GetValue(Coluna));
        }

        /**
         * Reads the value as text, strips single quotes, parses it with the pattern yyyy-MM-dd
         * HH:mm:ss, optionally shifts it with app.ConverteHoraLocal, and formats the result with
         * Formato.
         */
        public String AsStringFromLocalDate(String Coluna, String Formato, boolean UseLocalHour) {
            Date lcData;
            String lcTexto = Utils.AsString(GetValue(Coluna)).replace("'", "");

            lcData = app.ut.StringToDate(lcTexto, "yyyy-MM-dd HH:mm:ss");

            if (UseLocalHour)
                lcData = app.ConverteHoraLocal(lcData);

            return app.ut.dateToString(lcData, Formato);
        }

        public Integer AsInteger(String Coluna) {
            return Utils.AsInteger(GetValue(Coluna));
        }

        public long AsLong(String Coluna) {
            return Utils.AsLong(GetValue(Coluna));
        }

        public String AsIntegerThousandSeparator(String Coluna) {
            return app.ut.FormatThousandSeparator(Utils.AsInteger(GetValue(Coluna)));
        }

        public Double AsFloat(String Coluna) {
            return Utils.AsFloat(GetValue(Coluna));
        }

        public Date AsDate(String Coluna) {
            return Utils.AsDate(GetValue(Coluna));
        }

        public Date AsDateTime(String Coluna) {
            return Utils.AsDateTime(GetValue(Coluna));
        }

        public Boolean AsBoolean(String Coluna) {
            return Utils.AsBoolean(GetValue(Coluna));
        }

        /**
         * Copies values by column name through SetValue, so the usual conversions apply, and this
         * row must not be Browsing. A column missing in FromRow gives null, which clears a text
         * column but fails to convert for numeric columns and leaves their value unchanged.
         */
        public void CopyValues(ERPDataRow FromRow) {
            String lcNomeColuna;
            Object lcObjeto;

            for (int i = 0; i < Columns.length; i++) {
                lcNomeColuna = Columns[i].Nome;
                lcObjeto = FromRow.GetValue(lcNomeColuna);
                this.SetValue(lcNomeColuna, lcObjeto);
            }
        }
    }

    /**
     * Filled only by setGroupColumn; TreeMap keeps group keys in String natural order, so a null
     * grouping value, stored under "", comes first.
     */
    public TreeMap<String, GroupedColumnData> groupedRows = new TreeMap<>();
    private String GroupedColumnName = "";
    private Aplicacao app;
    public Geral.TColuna[] Columns = {};
    /**
     * All posted rows, in insertion order or in the order set by SortColumnName.
     */
    public ArrayList<ERPDataRow> Rows = new ArrayList<>();
    /**
     * Result of ApplyFilter, and also fed by AddRow when UtilizarProcessoFilter is true; it holds
     * the same row objects as Rows.
     */
    public ArrayList<ERPDataRow> FilteredRows = new ArrayList<>();
    public boolean ChaveEditavel = false;
    public List<String> ColunasBoolean = new ArrayList<>();
    public List<String> ColunasSomenteLeitura = new ArrayList<>();
    public List<DataTableFilterParameter> FilterParameters = new ArrayList<>();
    public String ColunaToString = "";
    /**
     * When false, SetValue stores text longer than a column's Tamanho instead of rejecting it.
     */
    public boolean LimitedColumnSize = true;
    public boolean FilterActive = false;
    public String UltimaMensagemErro = "";
    /**
     * Switches on feeding FilteredRows from AddRow and lets ClearFilter act at all.
     */
    public boolean UtilizarProcessoFilter = false;

    public ERPDataTable(Context Contexto, Geral.TModuloApp Modulo) {
        this.app = new Aplicacao(Contexto, Modulo);
    }

    public ERPDataRow get(int Index) {
        return this.Rows.get(Index);
    }

    /**
     * The Rows and FilteredRows lists are new, but they hold the same ERPDataRow objects, so
     * editing a row through the clone changes the source table as well.
     */
    public ERPDataTable Clone() {
        ERPDataTable CloneERPTable = new ERPDataTable(this.app.ctx, this.app.Modulo);
        CloneERPTable.Rows = new ArrayList<>(this.Rows);
        CloneERPTable.FilteredRows = new ArrayList<>(this.FilteredRows);
        CloneERPTable.ColunaToString = this.ColunaToString;

        // Columns are copied field by field, so renaming a column in the clone leaves the source
        // schema unchanged.
        CloneERPTable.Columns = new Geral.TColuna[this.Columns.length];

        for (int x = 0; x < this.Columns.length; x++) {
            CloneERPTable.Columns[x] = new Geral.TColuna();
            CloneERPTable.Columns[x].AceitaNull = this.Columns[x].AceitaNull;
            CloneERPTable.Columns[x].Nome = this.Columns[x].Nome;
            CloneERPTable.Columns[x].Tamanho = this.Columns[x].Tamanho;
            CloneERPTable.Columns[x].Tipo = this.Columns[x].Tipo;
            CloneERPTable.Columns[x].ValorPadrao = this.Columns[x].ValorPadrao;
        }

        CloneERPTable.ChaveEditavel = this.ChaveEditavel;
        CloneERPTable.ColunasBoolean = new ArrayList<>(this.ColunasBoolean);
        CloneERPTable.ColunasSomenteLeitura = new ArrayList<>(this.ColunasSomenteLeitura);
        CloneERPTable.FilterParameters = new ArrayList<>(this.FilterParameters);
        CloneERPTable.ColunaToString = this.ColunaToString;
        CloneERPTable.LimitedColumnSize = this.LimitedColumnSize;
        CloneERPTable.FilterActive = this.FilterActive;
        CloneERPTable.UltimaMensagemErro = this.UltimaMensagemErro;
        CloneERPTable.UtilizarProcessoFilter = this.UtilizarProcessoFilter;
        return CloneERPTable;
    }

    public void Clear() {
        this.Rows.clear();
        this.FilteredRows.clear();
    }

    /**
     * Builds a fresh row of this table's schema with defaults, copies matching columns from Row by
     * name, and posts it.
     */
    public void ImportRow(ERPDataRow Row) {
        ERPDataRow lcAddRow = this.NewRow();
        lcAddRow.CopyValues(Row);
        this.AddRow(lcAddRow);
    }

    /**
     * Rebuilds groupedRows from Rows using each row's text in ColumnName; an empty name clears the
     * grouping and makes the count and position methods work on Rows directly.
     */
    public void setGroupColumn(String ColumnName) {
        GroupedColumnName = ColumnName;
        groupedRows.clear();

        if (!Utils.StringEmpty(GroupedColumnName)) {
            for (ERPDataRow dr : this.Rows) {
                // Rows whose grouping value is null share the "" group with rows holding empty
                // text.
                String keyName = app.ut.Coalesce(dr.AsString(GroupedColumnName), "");
                GroupedColumnData gcd;

                if (groupedRows.containsKey(keyName)) {
                    gcd = groupedRows.get(keyName);
                } else {
                    // New groups start expanded, per GroupedColumnData's field default.
                    gcd = new GroupedColumnData();
                    groupedRows.put(keyName, gcd);
                }

                gcd.data.add(dr);
            }
        }
    }

    public String getGroupedColumn() {
        return GroupedColumnName;
    }

    /**
     * The loop does not stop at the first match, so with duplicate names the last one wins; an
     * unknown name returns null.
     */
    private Geral.TColuna getColumn(String ColumnName) {
        Geral.TColuna coluna = null;

        for(int x = 0; x < Columns.length; x++) {
            if (Columns[x].Nome.equals(ColumnName)) {
                coluna = Columns[x];
            }
        }

        return coluna;
    }

    /**
     * The argument, not the FilterActive field, chooses between FilteredRows and Rows as the
     * source.
     */
    public String[] ToStringArray(String ColumnName, boolean FilterActive) {
        if(FilterActive) {
            if (this.FilteredRowCount() == 0) {
                return new String[]{};
            }

            String[] lcArray = new String[this.FilteredRowCount()];

            for (int x = 0; x < this.FilteredRowCount(); x++) {
                lcArray[x] = this.FilteredRows.get(x).AsString(ColumnName);
            }

            return lcArray;
        } else {
            if (this.Count() == 0) {
                return new String[]{};
            }

            String[] lcArray = new String[this.Count()];

            for (int x = 0; x < this.Count(); x++) {
                lcArray[x] = this.Rows.get(x).AsString(ColumnName);
            }

            return lcArray;
        }
    }

    /**
     * Reads from Rows only, and each AsInteger result is unboxed into the int array.
     */
    public int[] ToIntegerArray(String ColumnName) {
        if (this.Count() == 0) {
            return new int[]{};
        }

        int[] lcArray = new int[this.Count()];

        for(int x = 0; x < this.Count(); x++) {
            lcArray[x]= this.Rows.get(x).AsInteger(ColumnName);
        }

        return lcArray;
    }

    public boolean ContainsColumn(String ColumnName) {
        boolean result = false;

        for(Geral.TColuna coluna : Columns) {
            if(coluna.Nome.equals(ColumnName)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Matches when every listed column of one row equals the searched value as text, with ".0"
     * removed from the row text, so a stored 15.0 matches a searched value of 15; a null in any
     * listed column disqualifies the row.
     */
    public boolean ContainsLong(String[] ColunasBusca, Object[] ValoresBusca) {
        boolean result = false;
        boolean lcLinhaValida;

        for(ERPDataRow row : this.Rows) {
            lcLinhaValida = true;

            for(int x = 0; x < ColunasBusca.length; x++) {
                if(lcLinhaValida) {
                    if (row.GetValue(ColunasBusca[x]) != null) {
                        if (!row.AsString(ColunasBusca[x]).replace(".0", "").equals(ValoresBusca[x].toString())) {
                            lcLinhaValida = false;
                        }
                    } else {
                        lcLinhaValida = false;
                    }
                }
            }

            if(lcLinhaValida) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Like ContainsLong, but integer-typed columns compare the stored object with equals, so the
     * searched value must be of the same boxed type (Integer against an Integer, Long for Int64).
     */
    public boolean Contains(String[] ColunasBusca, Object[] ValoresBusca) {
        boolean result = false;
        boolean lcLinhaValida;

        for(ERPDataRow row : this.Rows) {
            lcLinhaValida = true;

            for(int x = 0; x < ColunasBusca.length; x++) {
                if(lcLinhaValida) {
                    if (row.GetValue(ColunasBusca[x]) != null) {
                        // The column has to exist in Columns; getColumn returns null for an
                        // unknown name, and IsIntType reads Tipo from the result.
                        if (this.IsIntType(ColunasBusca[x])) {
                            if (!row.GetValue(ColunasBusca[x]).equals(ValoresBusca[x]))
                                lcLinhaValida = false;
                        } else {
                            if (!row.AsString(ColunasBusca[x]).equals(ValoresBusca[x]))
                                lcLinhaValida = false;
                        }
                    } else {
                        lcLinhaValida = false;
                    }
                }
            }

            if(lcLinhaValida) {
                result = true;
                break;
            }
        }

        return result;
    }

    public int Count() {
        return this.Rows.size();
    }

    /**
     * Number of items in the flattened grouped list: one per group header plus the rows of each
     * expanded group; for example, group A expanded with 2 rows and group B collapsed with 3 rows
     * give 1+2+1 = 4.
     */
    public int getGroupedCount() {
        if(Utils.StringEmpty(GroupedColumnName)) {
            return Rows.size();
        } else {
            int result = 0;

            for (String keyName : groupedRows.keySet()) {
                result++;
                GroupedColumnData gcd = groupedRows.get(keyName);

                if(gcd.Expanded) {
                    for (ERPDataRow dr : gcd.data) {
                        result++;
                    }
                }
            }

            return result;
        }
    }

    public int FilteredRowCount() {
        return FilteredRows.size();
    }

    /**
     * Sums AsFloat over all Rows, skipping null results; an empty table gives 0.
     */
    public double GetColumnSum(String ColumnName) {
        int RecordCount = this.Count();
        double Result = 0;

        if (RecordCount > 0) {
            for(ERPDataRow row : this.Rows) {
                Double valor = row.AsFloat(ColumnName);

                if (valor != null)
                    Result += valor;
            }
        }

        return Result;
    }

    /**
     * The row starts in Inserting so that SetValue accepts the defaults. Each non-empty
     * ValorPadrao text is converted to the column's type, for example "0" becomes Integer 0 in an
     * Int32 column.
     */
    public ERPDataRow NewRow() {
        ERPDataRow row = new ERPDataRow();
        row.State = DataSetState.Inserting;
        Geral.TColuna lcColuna;

        for(int i = 0; i < this.Columns.length; i++) {
            lcColuna = this.Columns[i];

            // ValorPadrao must not be null here, since equals is called on it.
            if (!lcColuna.ValorPadrao.equals("")) {
                row.SetValue(lcColuna.Nome, lcColuna.ValorPadrao);
            }
        }

        return row;
    }

    public void AddColumn(boolean AceitaNull, String Nome, int Tamanho, String Tipo, String ValorPadrao) {
        Geral.TColuna lcColuna = new Geral.TColuna();
        lcColuna.AceitaNull = AceitaNull;
        lcColuna.Nome = Nome;
        lcColuna.Tamanho = Tamanho;
        lcColuna.Tipo = Tipo;
        lcColuna.ValorPadrao = ValorPadrao;

        int i = Columns.length;
        // The array is reallocated one slot larger on each call; rows made earlier keep their
        // shorter Values arrays.
        Columns = Arrays.copyOf(Columns, i + 1);
        Columns[i] = lcColuna;
    }

    public boolean AddRow(ERPDataRow Row) {
        return AddRow(Row, false);
    }

    /**
     * CheckDuplicity is accepted but not read; the row is posted, which resets its state to
     * Browsing, and then appended.
     */
    public boolean AddRow(ERPDataRow Row, boolean CheckDuplicity) {
        if (Row.Post()) {
            this.Rows.add(Row);

            if(this.UtilizarProcessoFilter)
                this.FilteredRows.add(Row);

            return true;
        } else {
            return false;
        }
    }

    public void AddFilterParameter(DataTableFilterParameter FilterParam) {
        this.FilterParameters.add(FilterParam);
    }

    /**
     * True for Int16, Int32 and Int64 columns; the column must exist.
     */
    private boolean IsIntType(String ColumnName) {
        return this.getColumn(ColumnName).Tipo.equals("System.Int16")
                || this.getColumn(ColumnName).Tipo.equals("System.Int32")
                || this.getColumn(ColumnName).Tipo.equals("System.Int64");
    }

    /**
     * Rebuilds FilteredRows from Rows, keeping each row that passes every parameter in
     * FilterParameters.
     */
    public void ApplyFilter() {
        this.FilteredRows.clear();

        for(ERPDataRow lcRow : this.Rows) {
            int x = 0;
            // With no parameters every row passes; otherwise each parameter first resets Condition
            // and then sets it.
            boolean Condition = (this.FilterParameters.size() == 0);

            // Parameters are combined with AND: stop at the first one that fails
            for(DataTableFilterParameter param : this.FilterParameters) {
                x++;

                // The check runs before the next parameter is evaluated, so the outcome of the
                // last parameter is used directly without this test.
                if(x > 1 && !Condition)
                    break;

                Condition = false;

                if (param.Condicao == DataTableFilterParameter.condicao.STRING_LIKE) {
                    // Campo may list several columns separated by commas; the row passes if any of
                    // them contains the filter text, compared without accents and in lower case,
                    // and an empty filter text passes every row.
                    String[] lcColunas = param.Campo.split(",");
                    String lcValorFiltro = Utils.RemoveAcentos(param.Valor.toString()).toLowerCase();

                    for (String keyColumn : lcColunas) {
                        String lcValorRow = Utils.RemoveAcentos(lcRow.AsString(keyColumn)).toLowerCase();

                        if (lcValorFiltro.equals("") || lcValorRow.contains(lcValorFiltro)) {
                            Condition = true;
                            break;
                        }
                    }
                }

                if(param.Condicao == DataTableFilterParameter.condicao.STRING_IGUAL)
                    Condition = (((String)param.Valor).equals(lcRow.AsString(param.Campo)));

                // Valor must be an Integer or a Double, otherwise the cast throws; an Integer 3
                // matches a stored 3.0, because both sides are compared as doubles.
                if (param.Condicao == DataTableFilterParameter.condicao.IGUAL) {
                    if(param.Valor.getClass() == Integer.class)
                        Condition = ((Integer) param.Valor).intValue() == lcRow.AsFloat(param.Campo).doubleValue();
                    else
                        Condition = ((Double) param.Valor).doubleValue() == lcRow.AsFloat(param.Campo).doubleValue();
                }

                // The Integer case reads the column with AsInteger and the Double case with
                // AsFloat.
                if (param.Condicao == DataTableFilterParameter.condicao.DIFERENTE) {
                    if(param.Valor.getClass() == Integer.class)
                        Condition = ((Integer) param.Valor).intValue() != lcRow.AsInteger(param.Campo);
                    else
                        Condition = ((Double) param.Valor).doubleValue() != lcRow.AsFloat(param.Campo).doubleValue();
                }

                // For this and the other ordering conditions, Condition is only ever set to true
                // here, so a failed comparison keeps the false set above.
                if (param.Condicao == DataTableFilterParameter.condicao.MAIOR) {
                    if(param.Valor.getClass() == Integer.class) {
                        int lcValor = ((Integer)param.Valor).intValue();

                        if(lcRow.AsInteger(param.Campo) > lcValor)
                            Condition = true;
                    } else {
                        double lcValor = ((Double)param.Valor).doubleValue();

                        if (lcRow.AsFloat(param.Campo) > lcValor)
                            Condition = true;
                    }
                }

                if (param.Condicao == DataTableFilterParameter.condicao.MAIOR_IGUAL) {
                    if(param.Valor.getClass() == Integer.class) {
                        int lcValor = ((Integer)param.Valor).intValue();

                        if(lcRow.AsInteger(param.Campo) >= lcValor)
                            Condition = true;
                    } else {
                        double lcValor = ((Double)param.Valor).doubleValue();

                        if (lcRow.AsFloat(param.Campo) >= lcValor)
                            Condition = true;
                    }
                }

                if (param.Condicao == DataTableFilterParameter.condicao.MENOR) {
                    if(param.Valor.getClass() == Integer.class) {
                        int lcValor = ((Integer) param.Valor);
                        if (lcRow.AsInteger(param.Campo) < lcValor)
                            Condition = true;
                    } else {
                        double lcValor = ((Double)param.Valor).doubleValue();

                        if (lcRow.AsFloat(param.Campo) < lcValor)
                            Condition = true;
                    }
                }

                if (param.Condicao == DataTableFilterParameter.condicao.MENOR_IGUAL) {
                    if(param.Valor.getClass() == Integer.class) {
                        int lcValor = ((Integer)param.Valor).intValue();

                        if(lcRow.AsInteger(param.Campo) <= lcValor)
                            Condition = true;
                    } else {
                        double lcValor = ((Double)param.Valor).doubleValue();

                        if (lcRow.AsFloat(param.Campo) <= lcValor)
                            Condition = true;
                    }
                }
            }

            if(Condition)
                this.FilteredRows.add(lcRow);
        }
    }

    /**
     * Does nothing unless UtilizarProcessoFilter is set; with Refresh, ApplyFilter then runs with
     * no parameters and copies every row into FilteredRows.
     */
    public void ClearFilter(boolean Refresh) {
        if(!UtilizarProcessoFilter)
            return;

        this.FilterParameters.clear();

        if(Refresh)
            this.ApplyFilter();
    }

    /**
     * Drops the schema and all rows; filter parameters are cleared only when
     * UtilizarProcessoFilter is set.
     */
    public void ClearTable() {
        this.Columns = new Geral.TColuna[]{};
        this.Rows.clear();
        this.FilteredRows.clear();
        this.ClearFilter(false);
    }

    /**
     * Only Rows is emptied; FilteredRows and groupedRows keep their references to the old rows
     * until they are rebuilt.
     */
    public void EmptyDataSet() {
        this.Rows.clear();
    }

    /**
     * Sorts Rows by the given columns in order, first setting each key's Formato from the matching
     * table column's Tipo: integer and decimal types become NUMERO, Date and DateTime become DATA,
     * and any other type or unknown name stays TEXTO.
     */
    public void SortColumnName(Geral.TColuna[] Colunas) {
        if(Rows.size() == 0)
            return;

        for(Geral.TColuna columnSort : Colunas) {
            columnSort.Formato = Geral.TTipoFormatoDado.TEXTO;

            for (Geral.TColuna coluna : this.Columns) {
                if (coluna.Nome.equals(columnSort.Nome)) {
                    if (coluna.Tipo.equals("System.Int16") || coluna.Tipo.equals("System.Int32") || coluna.Tipo.equals("System.Int64") || coluna.Tipo.equals("System.Decimal") || coluna.Tipo.equals("System.Single") || coluna.Tipo.equals("System.Double")) {
                        columnSort.Formato = Geral.TTipoFormatoDado.NUMERO;
                    }

                    if (coluna.Tipo.equals("System.Date") || coluna.Tipo.equals("System.DateTime")) {
                        columnSort.Formato = Geral.TTipoFormatoDado.DATA;
                    }

                    break;
                }
            }
        }

        // The direction of the first key applies to the whole sort; descending is done by sorting
        // ascending and then reversing the list, which also reverses the order of equal rows.
        if(Colunas[0].OrdenacaoAscendente)
            Collections.sort(this.Rows, new DataRowComparator(Colunas));
        else {
            Collections.sort(this.Rows, new DataRowComparator(Colunas));
            Collections.reverse(this.Rows);
        }

        // Regroups with the current grouping column so that each group's rows follow the new
        // order.
        this.setGroupColumn(getGroupedColumn());
    }

    /**
     * Maps a flat list position to a header or row using the same walk as getGroupedCount; for
     * example, with A expanded (2 rows) and B collapsed, position 0 is header A, positions 1 and 2
     * are A's rows, and position 3 is header B.
     */
    public ItemAtPosition getItemAtPosition(int position) {
        ItemAtPosition result = new ItemAtPosition();

        if(Utils.StringEmpty(GroupedColumnName)) {
            result.row = Rows.get(position);
            result.IsHeader = false;
            result.HeaderName = "";
        } else {
            // Starts at -1 so that the first header lands on position 0.
            int count = -1;

            for (String key : groupedRows.keySet()) {
                GroupedColumnData gcd = groupedRows.get(key);
                // Header fields are written for each group visited and are not reset for data
                // rows, so a row item still carries its group's name, Expanded flag and Count.
                result.IsHeader = true;
                result.HeaderName = key;
                result.Expanded = gcd.Expanded;
                result.Count = gcd.data.size();
                count++;

                if(count == position)
                    break;

                // Collapsed groups are skipped entirely, so their rows take no positions.
                if(gcd.Expanded) {
                    for (ERPDataRow dr : gcd.data) {
                        count++;
                        result.IsHeader = false;
                        result.row = dr;

                        if(count == position)
                            break;
                    }
                }

                // Also stops the outer loop when the match was found inside a group's rows, since
                // the inner break only leaves the rows loop.
                if(count == position)
                    break;
            }
        }

        return result;
    }
}
