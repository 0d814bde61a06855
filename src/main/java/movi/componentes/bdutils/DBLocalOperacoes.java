/*
 * Wraps an SQLiteDatabase handle supplied by the caller, and every method runs on that shared
 * connection. The class never opens or closes that connection, but each method closes the cursors
 * it opens. Rows are inserted either from an ERPDataRow, whose values are converted by column type
 * names such as "System.Int32", or from ready-made ContentValues. Single-value queries return the
 * first column of the first row. The BuscaDados overloads copy a query result into a new
 * ERPDataTable, declaring every column as "System.String" while storing each cell as a double,
 * long or string, according to its SQLite storage type.
 */
package movi.componentes.bdutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;

import movi.componentes.Geral;

public class DBLocalOperacoes {

    private SQLiteDatabase conexao;
    public DBLocalOperacoes(SQLiteDatabase Conexao) {
        this.conexao = Conexao;
    }
    /**
     * Builds insert values by matching each descriptor's Tipo against fixed type names. A type
     * name that matches none of them adds nothing for that column. A null cell is also left out,
     * so the insert gives that column the table's default or NULL.
     */
    private ContentValues PreencheValores(ERPDataTable.ERPDataRow Linha, Geral.TColuna[] Colunas) {
        ContentValues cv = new ContentValues();
        String cNomeColuna;
        for (int i = 0; i < Colunas.length; i++) {
            Geral.TColuna Col = Colunas[i];
            cNomeColuna = Col.Nome;

            if (Linha.GetValue(cNomeColuna) != null) {
                if (Col.Tipo.equals("System.String")) {
                    cv.put(cNomeColuna, Linha.AsString(cNomeColuna));
                }

                if (Col.Tipo.equals("System.Int16") || Col.Tipo.equals("System.Int32")) {
                    cv.put(cNomeColuna, Linha.AsInteger(cNomeColuna));
                }

                if (Col.Tipo.equals("System.Int64")) {
                    cv.put(cNomeColuna, Linha.AsLong(cNomeColuna));
                }

                if (Col.Tipo.equals("System.Decimal") ||
                        Col.Tipo.equals("System.Single") ||
                        Col.Tipo.equals("System.Double")) {
                    cv.put(cNomeColuna, Linha.AsFloat(cNomeColuna));
                }

                if (Col.Tipo.equals("System.Date")) {
                    // Dates are stored as ISO-style text, so they sort and compare correctly as
                    // strings in SQLite. DateTime values below add time to the second.
                    SimpleDateFormat FormData = new SimpleDateFormat("yyyy-MM-dd");
                    cv.put(cNomeColuna, FormData.format(Linha.AsDate(cNomeColuna)));
                }

                if (Col.Tipo.equals("System.DateTime")) {
                    SimpleDateFormat FormData = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    cv.put(cNomeColuna, FormData.format(Linha.AsDateTime(cNomeColuna)));
                }

                if (Col.Tipo.equals("System.Boolean")) {
                    cv.put(cNomeColuna, Linha.AsBoolean(cNomeColuna));
                }
            }
        }
        return cv;
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on error. This method maps -1 to false
     * and any other id to true.
     */
    public boolean Insert(ERPDataTable.ERPDataRow Linha, Geral.TColuna[] Colunas, String NomeTabela) {
        ContentValues cv = PreencheValores(Linha, Colunas);
        long cRet;
        boolean lRet = true;
        cRet = conexao.insert(NomeTabela, null, cv);
        if (cRet == -1) {
            lRet = false;
        }
        return lRet;
    }

    /**
     * Same result mapping as the other Insert overload, but the caller supplies the ContentValues
     * directly, with no type conversion.
     */
    public boolean Insert(String Tabela, ContentValues Colunas){
        long cRet =  conexao.insert(Tabela, null, Colunas);
        boolean lRet = true;
        if (cRet == -1) {
            lRet = false;
        }
        return lRet;
    }

    /**
     * Runs a statement that returns no rows. Any SQLException from execSQL reaches the caller.
     */
    public void ExecutaComando(String SQL) {
        conexao.execSQL(SQL);
    }

    /**
     * Returns "" when the query yields no rows. Otherwise it returns the text of the first column
     * of the first row, and any further rows are ignored.
     */
    public String ExecutaSQLString(String SQL) {
        String sRet = "";
        Cursor cursor = conexao.rawQuery(SQL, null);
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            sRet = cursor.getString(0);
        }
        cursor.close();
        return sRet;
    }

    /**
     * Returns 0 when the query yields no rows, so a count of zero and an empty result look the
     * same to the caller.
     */
    public int ExecutaSQLInteger(String SQL){
        int cRet = 0;
        Cursor cursor = conexao.rawQuery(SQL,null);
        if(cursor.getCount() > 0){
            cursor.moveToNext();
            cRet = cursor.getInt(0);
        }
        cursor.close();
        return cRet;
    }

    /**
     * Returns 0 when the query yields no rows. Otherwise it returns the first column of the first
     * row read as a double.
     */
    public double ExecutaSQLDouble(String SQL){
        double dRet = 0;
        Cursor cursor = conexao.rawQuery(SQL,null);
        if(cursor.getCount() > 0){
            cursor.moveToNext();
            dRet = cursor.getDouble(0);
        }
        cursor.close();
        return dRet;
    }

    public ERPDataTable BuscaDados(Context ctx,String SQL) {
        ERPDataTable Lista = new ERPDataTable(ctx, Geral.TModuloApp.Geral);
        Cursor cursor = conexao.rawQuery(SQL, null);

        String cNomeColuna, cValor;
        int cColuna;
        ERPDataTable.ERPDataRow Linha;
        // Criar Colunas para Tabela
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            cNomeColuna = cursor.getColumnName(i);
            // Every column is declared as String, whatever the SQLite type. The actual value type
            // comes from the per-cell checks below.
            Lista.AddColumn(true, cNomeColuna, 1000, "System.String", "");
        }

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Linha = Lista.NewRow();

                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    cNomeColuna = cursor.getColumnName(i);
                    cColuna = cursor.getColumnIndex(cNomeColuna);
                    // The text read here only serves as a NULL test. For a NULL cell, SetValue is
                    // never called, and the row keeps whatever NewRow gave it.
                    cValor = cursor.getString(cColuna);
                    if (cValor != null) {
                        if (cursor.getType(cColuna) == Cursor.FIELD_TYPE_FLOAT) {
                            // REAL values are read with getDouble, keeping full precision.
                            Linha.SetValue(cNomeColuna, cursor.getDouble(cColuna));
                        } else {
                            if (cursor.getType(cColuna) == Cursor.FIELD_TYPE_INTEGER) {
                                // INTEGER values are read with getLong, covering the full 64-bit
                                // range.
                                Linha.SetValue(cNomeColuna, cursor.getLong(cColuna));
                            } else {
                                Linha.SetValue(cNomeColuna, cursor.getString(cColuna));
                            }
                        }
                    }
                }

                Lista.AddRow(Linha);
            }
        }
        cursor.close();
        return Lista;
    }

    /**
     * Loads the whole row set of Tabela filtered by Selection, with no leading blank row and the
     * database's natural order.
     */
    public ERPDataTable BuscaDados(Context ctx,String Tabela, String Selection) {
        return BuscaDados(ctx,Tabela,false,Selection,null);
    }

    /**
     * Selection is the WHERE clause without "WHERE" and takes no bind arguments. SortOrder is the
     * ORDER BY text, and null leaves the order unspecified.
     */
    public ERPDataTable BuscaDados(Context ctx,String Tabela,  boolean Linha_Vazia, String Selection, String SortOrder) {
        ERPDataTable Lista = new ERPDataTable(ctx, Geral.TModuloApp.Geral);
        Cursor cursor = conexao.query(Tabela,null,Selection,null,null,null,SortOrder);
        String cNomeColuna, cValor;
        int cColuna;
        ERPDataTable.ERPDataRow Linha;

        // Criar Colunas para Tabela
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            cNomeColuna = cursor.getColumnName(i);
            Lista.AddColumn(true, cNomeColuna, 1000, "System.String", "");
        }

        // The blank row is added before any data row, so it is always at index 0. It is added even
        // when the query returns nothing.
        if(Linha_Vazia){
          Lista.AddRow(Lista.NewRow());
        }

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Linha = Lista.NewRow();

                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    cNomeColuna = cursor.getColumnName(i);
                    cColuna = cursor.getColumnIndex(cNomeColuna);
                    cValor = cursor.getString(cColuna);
                    if (cValor != null) {
                        if (cursor.getType(cColuna) == Cursor.FIELD_TYPE_FLOAT) {
                            Linha.SetValue(cNomeColuna, cursor.getDouble(cColuna));
                        } else {
                            if (cursor.getType(cColuna) == Cursor.FIELD_TYPE_INTEGER) {
                                Linha.SetValue(cNomeColuna, cursor.getLong(cColuna));
                            } else {
                                Linha.SetValue(cNomeColuna, cursor.getString(cColuna));
                            }
                        }
                    }
                }

                Lista.AddRow(Linha);
            }
        }
        cursor.close();
        return Lista;
    }
}
