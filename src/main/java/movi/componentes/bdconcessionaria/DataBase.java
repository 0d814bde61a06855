package movi.componentes.bdconcessionaria;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

import movi.componentes.Geral;

/**
 * Local SQLite database, one per (dominio, modulo). Concessionaria and Beleza use the DBAutoScripts
 * schema, Geral uses the DBAdminScripts schema. Instances are shared and kept for the whole process.
 */
public class DataBase extends SQLiteOpenHelper {

    /**
     * Keyed by file name, so each (dominio, modulo) pair gets one helper. Entries are never
     * removed. Access only goes through the synchronized getInstance.
     */
    private static final HashMap<String, DataBase> Instancias = new HashMap<>();

    private final Geral.TModuloApp Modulo;

    private DataBase(Context ctx, String nome, Geral.TModuloApp modulo, int versao) {
        super(ctx, nome, null, versao);
        this.Modulo = modulo;
    }

    public static synchronized DataBase getInstance(Context ctx, String dominio, Geral.TModuloApp modulo) {
        // For example, dominio "abc" with module Geral gives "abc_Geral.db". Renaming an enum
        // constant changes the file name, and the existing database is then no longer opened.
        String nome = dominio + "_" + modulo.name() + ".db";
        DataBase instancia = Instancias.get(nome);

        if (instancia == null) {
            // The application context keeps the shared instance from holding on to an Activity.
            instancia = new DataBase(ctx.getApplicationContext(), nome, modulo, VersaoScripts(modulo));
            Instancias.put(nome, instancia);
        }

        return instancia;
    }

    /**
     * This is the version handed to SQLiteOpenHelper. Raising a script set's DBVersion makes
     * onUpgrade run with the old version on the next open.
     */
    private static int VersaoScripts(Geral.TModuloApp modulo) {
        if (modulo == Geral.TModuloApp.Geral)
            return DBAdminScripts.DBVersion;
        else
            return DBAutoScripts.DBVersion;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (Modulo == Geral.TModuloApp.Geral)
            DBAdminScripts.CreateDataBase(db);
        else
            DBAutoScripts.CreateDataBase(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This must pick the same script set as onCreate and VersaoScripts, or one schema would be
        // upgraded with the other's scripts.
        if (Modulo == Geral.TModuloApp.Geral)
            DBAdminScripts.UpgradeDataBase(db, oldVersion);
        else
            DBAutoScripts.UpgradeDataBase(db, oldVersion);
    }
}
