/*
 * Defines the SQLite schema for the app's local database as SQL strings and applies it.
 * CreateDataBase runs every create script on a fresh install. UpgradeDataBase brings an older
 * database up to DBVersion by running, in ascending order, each step whose threshold is at or
 * above the old version. Each create script already lists every column that later alter steps add,
 * so a fresh install and an upgraded database end with the same columns. When an upgrade step
 * itself creates a table, later alters on that table are guarded with "oldVersion > N" so they do
 * not add columns the script already made.
 */
package movi.componentes.bdconcessionaria;

import android.database.sqlite.SQLiteDatabase;

public class DBAdminScripts {

    /**
     * Current schema version; the last upgrade step tests oldVersion <= 28, so 29 is the first
     * version with ATE_PROVIDENCIA_TIPO. Raising it means adding a step tested against the
     * previous value and adding the same column or table to the matching create script.
     */
    public static int DBVersion = 29;

    /**
     * Runs all twelve create scripts; none references another table, so their order does not
     * affect success. Because each uses "if not exists", running this on an existing database
     * leaves existing tables as they are and adds no missing columns.
     */
    public static void CreateDataBase(SQLiteDatabase db) {
        db.execSQL(getCreateGER_EMPRESA());
        db.execSQL(getCreateGER_USUARIO());
        db.execSQL(getCreateLEAD_CAPA());
        db.execSQL(getCreateLEAD_ITEM());
        db.execSQL(getCreateITEM_ESTOQUE());
        db.execSQL(getCreateGER_DEPARTAMENTO());
        db.execSQL(getCreateGER_DEFAULT());
        db.execSQL(getCreateGER_MENSAGEM());
        db.execSQL(getCreateOFI_SOLICITACAO());
        db.execSQL(getCreateOFI_SOLICITACAO_ITEM());
        db.execSQL(getCreateGER_TEMP());
        db.execSQL(getCreateATE_PROVIDENCIA_TIPO());
    }

    /**
     * Steps test "oldVersion <= N" rather than equality, so every step from the old version upward
     * runs. For example, oldVersion 20 runs steps 20 through 28: it creates GER_TEMP, adds columns
     * to GER_EMPRESA and LEAD_CAPA, and creates ATE_PROVIDENCIA_TIPO. No transaction is opened
     * here, and an execSQL that throws SQLException stops all later steps.
     */
    public static void UpgradeDataBase(SQLiteDatabase db, int oldVersion) {

        if(oldVersion <= 1) {
            // LEAD_ITEM is made by CreateDataBase rather than by any upgrade step, so this alter
            // and the ones on GER_USUARIO, GER_EMPRESA and LEAD_CAPA need no lower guard.
            db.execSQL("alter table LEAD_ITEM add TIPO integer;");
            db.execSQL("alter table LEAD_ITEM add ID_ARQUIVO real;");
            // An added column starts out null in existing rows, so existing messages are set to
            // TIPO 0 explicitly.
            db.execSQL("update LEAD_ITEM set TIPO = 0");
        }

        if(oldVersion <= 2) {
            // The create script already includes every later ITEM_ESTOQUE column, which is why the
            // ITEM_ESTOQUE alters below require oldVersion > 2. For example, with oldVersion 2
            // this step creates the table with KM, and step 19 is skipped because 2 > 2 is false,
            // avoiding a duplicate-column error.
            db.execSQL(getCreateITEM_ESTOQUE());
        }

        if(oldVersion <= 3) {
            db.execSQL("alter table LEAD_CAPA add ANDAMENTO integer;");
        }

        if(oldVersion <= 4) {
            db.execSQL("alter table GER_USUARIO add SILENCIAR_FORA_EXPEDIENTE integer;");
        }

        if(oldVersion <= 5) {
            db.execSQL("alter table GER_EMPRESA add ID_EMPRESA_GRUPO integer;");
        }

        if(oldVersion <= 6) {
            // GER_DEPARTAMENTO, GER_DEFAULT and GER_MENSAGEM have no later alter steps, so
            // creating them from their current scripts needs no guard.
            db.execSQL(getCreateGER_DEPARTAMENTO());
        }

        if(oldVersion <= 7) {
            db.execSQL(getCreateGER_DEFAULT());
        }

        if(oldVersion <= 8) {
            db.execSQL("alter table LEAD_ITEM add DTA_LEITURA datetime;");
        }

        if(oldVersion <= 9) {
            db.execSQL("alter table LEAD_CAPA add DES_CATEGORIA varchar(100);");
        }

        if(oldVersion <= 10) {
            db.execSQL("alter table LEAD_CAPA add ID_EMPRESA integer;");
        }

        if(oldVersion <= 11) {
            db.execSQL(getCreateGER_MENSAGEM());
        }

        if(oldVersion <= 12) {
            db.execSQL("alter table LEAD_CAPA add ID_ATENDIMENTO real;");
        }

        if(oldVersion <= 13) {
            // Both workshop tables come from their full current scripts, which the PER_DESCONTO
            // step below relies on.
            db.execSQL(getCreateOFI_SOLICITACAO());
            db.execSQL(getCreateOFI_SOLICITACAO_ITEM());
        }

        if(oldVersion <= 14) {
            db.execSQL("alter table LEAD_CAPA add DTA_INICIO datetime;");
        }

        if(oldVersion <= 15) {
            db.execSQL("alter table LEAD_CAPA add ENCERRAMENTO_SOLICITADO integer;");
        }

        if(oldVersion <= 16 && oldVersion > 13) {
            // Depends on step 13 having created OFI_SOLICITACAO_ITEM. An install coming from
            // version 13 or lower gets PER_DESCONTO from the create script and skips this step.
            db.execSQL("alter table OFI_SOLICITACAO_ITEM add PER_DESCONTO real;");
        }

        if(oldVersion <= 17) {
            db.execSQL("alter table GER_EMPRESA add ORDEM integer;");
        }

        // For oldVersion 3 to 18, the table already exists without these columns. For 2 or lower,
        // step 2 just created it with them.
        if(oldVersion <= 18 && oldVersion > 2) {
            db.execSQL("alter table ITEM_ESTOQUE add ID_GRUPO_ITEM integer;");
            db.execSQL("alter table ITEM_ESTOQUE add CICLO_VIDA integer;");
        }

        if(oldVersion <= 19 && oldVersion > 2) {
            db.execSQL("alter table ITEM_ESTOQUE add KM integer;");
            db.execSQL("alter table ITEM_ESTOQUE add QTD_MESES integer;");
        }

        if(oldVersion <= 20) {
            // GER_TEMP is created with its full current column list; no later step alters it.
            db.execSQL(getCreateGER_TEMP());
        }

        if(oldVersion <= 21) {
            db.execSQL("alter table GER_EMPRESA add LISTA_PARCELAS_OFICINA varchar(50);");
        }

        if(oldVersion <= 22 && oldVersion > 2) {
            db.execSQL("alter table ITEM_ESTOQUE add TIPO_SERVICO varchar(10);");
            db.execSQL("alter table ITEM_ESTOQUE add LIMITE_DIARIO integer;");
        }

        if(oldVersion <= 23) {
            // Both flags are added in one step, so they share the same threshold; a database at 23
            // or lower gets both.
            db.execSQL("alter table GER_EMPRESA add CONSULTA_ESTOQUE integer;");
            db.execSQL("alter table GER_EMPRESA add VISUALIZA_ATENDIMENTOS integer;");
        }

        if(oldVersion <= 24) {
            db.execSQL("alter table LEAD_CAPA add AVALIACAO_CLIENTE char(1);");
        }

        if(oldVersion <= 25 && oldVersion > 2) {
            db.execSQL("alter table ITEM_ESTOQUE add PRECO_ORIGINAL real;");
        }

        if(oldVersion <= 26) {
            db.execSQL("alter table GER_EMPRESA add VISIVEL_CLIENTE integer;");
        }

        if(oldVersion <= 27) {
            db.execSQL("alter table LEAD_CAPA add ATIVO_RECEPTIVO char(1);");
        }

        if(oldVersion <= 28) {
            // Last step in the chain. A new version's step belongs after this one, in the same
            // ascending order.
            db.execSQL(getCreateATE_PROVIDENCIA_TIPO());
        }
    }

    public static String getCreateGER_EMPRESA()
    {
        // Includes the columns that steps 5, 17, 21, 23 and 26 add, so new installs need none of
        // those alters.
        return  "create table if not exists GER_EMPRESA (" +
                "EMPRESA_DMS integer, " +
                "REVENDA_DMS integer, " +
                "NOME varchar(100), " +
                "ENDERECO varchar(100), " +
                "NOME_CIDADE varchar(60), " +
                "CEP varchar(20), " +
                "TEL_RESIDENCIAL varchar(20)," +
                "DISPONIVEL_AGENDAMENTOS integer," +
                "ID_ARQUIVO real," +
                "LISTA_EMPRESAS_FILTRO varchar(200)," +
                "ID_EMPRESA_GRUPO integer," +
                "ORDEM integer," +
                "CONSULTA_ESTOQUE integer, " +
                "VISUALIZA_ATENDIMENTOS integer, " +
                "LISTA_PARCELAS_OFICINA varchar(50)," +
                "VISIVEL_CLIENTE integer, " +
                "VERSAO_FOTO integer); ";
    }

    public static String getCreateGER_USUARIO()
    {
        // SILENCIAR_FORA_EXPEDIENTE here matches the column that step 4 adds.
        return  "create table if not exists GER_USUARIO (" +
                "ID real, " +
                "NOME varchar(100), " +
                "SILENCIAR_FORA_EXPEDIENTE integer," +
                "ID_ARQUIVO_FOTO real); ";
    }

    public static String getCreateLEAD_CAPA()
    {
        // Already holds the LEAD_CAPA columns added by steps 3, 9, 10, 12, 14, 15, 24 and 27.
        return  "create table if not exists LEAD_CAPA (" +
                "ID real," +
                "NOME_CLIENTE varchar(100)," +
                "DTA_INICIO datetime," +
                "DTA_ULT_MENSAGEM datetime," +
                "MENSAGEM_PENDENTE integer, " +
                "ID_CLIENTE real," +
                "ID_EMPRESA integer, " +
                "ORDEM integer," +
                "ID_USUARIO_TOMADOR real," +
                "NOME_TOMADOR varchar(100)," +
                "ASSUNTO varchar(100)," +
                "ULTIMA_MENSAGEM varchar(1000)," +
                "EMPRESA_DMS integer, " +
                "REVENDA_DMS integer, " +
                "NOME_EMPRESA varchar(60)," +
                "ID_ARQUIVO_FOTO real," +
                "DES_CATEGORIA varchar(100)," +
                "ID_ATENDIMENTO real," +
                "ATIVO_RECEPTIVO char(1), " +
                "ANDAMENTO integer," +
                "AVALIACAO_CLIENTE char(1), " +
                "ENCERRAMENTO_SOLICITADO integer," +
                "NOME_DEPTO varchar(100)); ";
    }

    public static String getCreateLEAD_ITEM()
    {
        // TIPO and ID_ARQUIVO (step 1) and DTA_LEITURA (step 8) are part of the base definition.
        return  "create table if not exists LEAD_ITEM (" +
                "ID real," +
                "ID_CHAT real," +
                "MENSAGEM text," +
                "DTA_MENSAGEM datetime, " +
                "ID_USUARIO real," +
                "DTA_RECEBIMENTO datetime," +
                "DTA_LEITURA datetime," +
                "TIPO integer, " +
                "ID_ARQUIVO real, " +
                "PENDENTE integer); ";
    }

    public static String getCreateITEM_ESTOQUE()
    {
        // Lists the columns added by steps 18, 19, 22 and 25, so a table created by step 2 must
        // skip those steps.
        return  "create table if not exists ITEM_ESTOQUE (" +
                "ID real, " +
                "ITEM_COD_PUB varchar(100), " +
                "DESCRICAO varchar(100), " +
                "DESCRICAO_GRUPO varchar(100), " +
                "PRECO real, " +
                "PRECO_ORIGINAL real, " +
                "ID_EMPRESA_GRUPO integer, " +
                "ID_GRUPO_ITEM integer, " +
                "CICLO_VIDA integer, " +
                "KM integer, " +
                "QTD_MESES integer, " +
                "TIPO_SERVICO varchar(10), " +
                "LIMITE_DIARIO integer, " +
                "QTD_MINIMA real); ";
    }

    public static String getCreateGER_DEPARTAMENTO()
    {
        return  "create table if not exists GER_DEPARTAMENTO (" +
                "ID integer, " +
                "TIPO integer, " +
                "ID_EMPRESA_GRUPO integer," +
                "DESCRICAO text); ";
    }

    public static String getCreateGER_DEFAULT()
    {
        // DTA_CONFIGURACAO has no declared type; SQLite gives such a column no type affinity, so
        // values are stored exactly as inserted.
        return  "create table if not exists GER_DEFAULT (" +
                "NOME_TELA varchar(100), " +
                "DTA_CONFIGURACAO," +
                "CONFIGURACAO text); ";
    }

    public static String getCreateGER_MENSAGEM()
    {
        return  "create table if not exists GER_MENSAGEM (" +
                "ID real); ";
    }

    public static String getCreateGER_TEMP()
    {
        // In SQLite, "integer primary key" makes ID an alias of the rowid, so an insert without ID
        // receives the next row number automatically.
        return  "create table if not exists GER_TEMP (" +
                "ID integer primary key, " +
                "TIPO varchar(10), " +
                "CAMPO_1 text, " +
                "CAMPO_2 text, " +
                "CAMPO_3 text, " +
                "CAMPO_4 text, " +
                "CAMPO_5 text, " +
                "CAMPO_6 text, " +
                "CAMPO_7 text, " +
                "CAMPO_8 text, " +
                "CAMPO_9 text, " +
                "NUMERO_1 real, " +
                "NUMERO_2 real, " +
                "NUMERO_3 real, " +
                "NUMERO_4 real, " +
                "NUMERO_5 real, " +
                "NUMERO_6 real, " +
                "NUMERO_7 real, " +
                "NUMERO_8 real, " +
                "NUMERO_9 real); ";
    }

    public static String getCreateOFI_SOLICITACAO()
    {
        // ID is likewise the rowid alias, and upgrade step 13 creates this table with exactly
        // these columns.
        return  "create table if not exists OFI_SOLICITACAO (" +
                "ID integer primary key, " +
                "EMPRESA integer, " +
                "REVENDA integer, " +
                "CONTATO integer, " +
                "NRO_SOLICITACAO integer, " +
                "DES_SOLICITACAO text, " +
                "SITUACAO integer, " +
                "ID_OPCAO integer, " +
                "TIPO_SERVICO_OS varchar(1), " +
                "TIPO_SERVICO varchar(6)); ";
    }

    public static String getCreateOFI_SOLICITACAO_ITEM()
    {
        // Carries PER_DESCONTO, which is why step 16 only runs for databases above version 13.
        return  "create table if not exists OFI_SOLICITACAO_ITEM (" +
                "ID integer primary key, " +
                "ID_SOLICITACAO integer, " +
                "TIPO varchar(1), " +
                "CODIGO text, " +
                "CODIGO_PUBLICO text, " +
                "DESCRICAO text, " +
                "KIT integer, " +
                "NRO_LANCAMENTO integer, " +
                "SITUACAO integer, " +
                "QUANTIDADE real, " +
                "VAL_TOTAL real, " +
                "VAL_UNITARIO real, " +
                "PER_DESCONTO real, " +
                "VAL_DESCONTO real); ";
    }

    public static String getCreateATE_PROVIDENCIA_TIPO()
    {
        // Created by step 28; any column added later must go both here and in a new step guarded
        // against databases that step 28 created.
        return  "create table if not exists ATE_PROVIDENCIA_TIPO (" +
                "ID integer, " +
                "DESCRICAO text, " +
                "URL_IMAGEM varchar(500), " +
                "COR_FUNDO varchar(20), " +
                "COR_TEXTO varchar(20), " +
                "TIPOS_ORIGEM varchar(500), " +
                "ORDEM integer, " +
                "VISIVEL_CLIENTE integer); ";
    }

}
