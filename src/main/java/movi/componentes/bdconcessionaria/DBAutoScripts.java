/*
 * Builds and upgrades the app's local SQLite schema. CreateDataBase runs each table's create
 * string on an empty database. UpgradeDataBase brings an older install forward with cumulative,
 * version-gated steps: it adds columns with alter table and creates tables that did not yet exist.
 * The getCreate methods hold each table's full current column list and are shared by both paths.
 * Every create string uses "if not exists", so running one for a table that is already there
 * changes nothing.
 */
package movi.componentes.bdconcessionaria;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * All members are static, so callers use the version and the create strings without an instance.
 */
public class DBAutoScripts
{
    /**
     * Schema version for this class. The last upgrade block handles oldVersion <= 36, so any new
     * schema change needs both a new block for <= 37 and a bump of this value. Otherwise existing
     * installs never run the change.
     */
    public static int DBVersion = 37;

    /**
     * Each create string already holds the columns that the upgrade blocks later add with alter
     * table, so this method runs no alter statements. No string declares a reference to another
     * table.
     */
    public static void CreateDataBase(SQLiteDatabase db)
    {
        db.execSQL(getCreateGER_EMPRESA());
        db.execSQL(getCreateFAT_CLIENTE());
        db.execSQL(getCreateVEI_MODELO());
        db.execSQL(getCreateITEM_ESTOQUE());
        db.execSQL(getCreateGER_NOTIFICACAO());
        db.execSQL(getCreateCHAT_CAPA());
        db.execSQL(getCreateCHAT_ITEM());
        db.execSQL(getCreateGER_DEPARTAMENTO());
        db.execSQL(getCreateGER_HORARIO());
        db.execSQL(getCreateVEI_CHASSI_FAVORITO());
        db.execSQL(getCreateFAT_CATEGORIA_CLIENTE());
        db.execSQL(getCreateGER_DEFAULT());
        db.execSQL(getCreateFAT_LISTA_CLIENTE());
        db.execSQL(getCreateGER_HISTORICO());
        db.execSQL(getCreateOFI_SOLICITACAO());
        db.execSQL(getCreateOFI_SOLICITACAO_ITEM());
        db.execSQL(getCreateGER_TEMP());
        db.execSQL(getCreateGER_PROMOCOES_APP());
        db.execSQL(getCreateGER_MENSAGEM());
        db.execSQL(getCreateATE_PROVIDENCIA_TIPO());
        db.execSQL(getCreateVEI_INTERESSE());
    }

    // Applies, in order, every schema change made after oldVersion.
    public static void UpgradeDataBase(SQLiteDatabase db, int oldVersion) {

        // These are separate ifs, not else-ifs, so an install runs every block from its own
        // version upward. For example, oldVersion 30 runs the blocks for 30 through 36: two
        // ITEM_ESTOQUE columns, PRECO_ORIGINAL, VISIVEL_CLIENTE, three new tables, then the
        // QTD_MINIMA check.
        if(oldVersion <= 1 )
        {
            // These use the current create strings, which already contain ID_DEPARTAMENTO, TIPO,
            // ID_ARQUIVO and ID_ARQUIVO_FOTO. That is why the later chat alter blocks skip
            // oldVersion 1.
            db.execSQL(getCreateCHAT_CAPA());
            db.execSQL(getCreateCHAT_ITEM());
        }

        if(oldVersion <= 2 )
        {
            // SQLite rejects adding a column that already exists, so each alter must run only for
            // installs older than the change. The version gate is the only thing ensuring that.
            db.execSQL("alter table GER_EMPRESA add ID_ARQUIVO real;");
            db.execSQL("alter table GER_EMPRESA add VERSAO_FOTO integer;");
        }

        if(oldVersion <= 3 )
        {
            // This uses a literal three-column create rather than getCreateGER_DEPARTAMENTO. The
            // later blocks for 4, 7 and 15 add the remaining columns, and they would hit duplicate
            // columns if the full current string had been used here.
            db.execSQL("create table if not exists GER_DEPARTAMENTO (ID_DEPARTAMENTO integer, ID_EMPRESA integer, DESCRICAO text); ");
        }

        if(oldVersion <= 4 )
        {
            db.execSQL("alter table GER_DEPARTAMENTO add DEPARTAMENTO_OFICINA integer;");
        }

        if(oldVersion <= 5 )
        {
            // Existing notifications are deleted before the new columns are added, so no old row
            // is left without KM, CHASSI or origin values.
            db.execSQL("delete from GER_NOTIFICACAO");
            db.execSQL("alter table GER_NOTIFICACAO add KM integer;");
            db.execSQL("alter table GER_NOTIFICACAO add CHASSI text;");
            db.execSQL("alter table GER_NOTIFICACAO add ORIGEM_NOTIFICACAO integer;");
        }

        if(oldVersion <= 6 )
        {
            db.execSQL("alter table GER_NOTIFICACAO add ID_EMPRESA integer;");
        }

        if(oldVersion <= 7 )
        {
            db.execSQL("alter table GER_DEPARTAMENTO add TIPO integer;");
        }

        if(oldVersion <= 8 )
        {
            // The current string can be used here because no later block alters
            // VEI_CHASSI_FAVORITO.
            db.execSQL(getCreateVEI_CHASSI_FAVORITO());
        }

        if(oldVersion <= 9 )
        {
            db.execSQL("alter table FAT_CLIENTE add ID_EMPRESA_PREFERENCIA integer");
            // Rows that already exist get null in a newly added column. This sets them to 0
            // instead.
            db.execSQL("update FAT_CLIENTE set ID_EMPRESA_PREFERENCIA = 0");
        }

        if(oldVersion <= 10 )
        {
            // The new category table and the FAT_CLIENTE column that points to it are added in the
            // same step.
            db.execSQL(getCreateFAT_CATEGORIA_CLIENTE());
            db.execSQL("alter table FAT_CLIENTE add ID_CATEGORIA integer");
        }

        if(oldVersion <= 11 )
        {
            db.execSQL("alter table FAT_CLIENTE add DTA_VENCIMENTO_HABILITACAO varchar(20)");
            db.execSQL("alter table FAT_CLIENTE add ID_ARQUIVO_FOTO real");
        }

        if(oldVersion <= 12 )
        {
            db.execSQL("alter table FAT_CLIENTE add DTA_ULTIMA_ATUALIZACAO varchar(20)");
        }

        // The guard excludes oldVersion 1 because block 1 has just created CHAT_CAPA from the
        // current string, which already has ID_DEPARTAMENTO. Adding the column again would fail.
        if(oldVersion <= 13 && oldVersion > 1)
        {
            db.execSQL("alter table CHAT_CAPA add ID_DEPARTAMENTO integer;");
        }

        if(oldVersion <= 14 )
        {
            db.execSQL("alter table GER_EMPRESA add LISTA_EMPRESAS_FILTRO varchar(200)");
        }

        if(oldVersion <= 15 )
        {
            // The three department columns hold GER_HORARIO IDs, so the table is created in the
            // same step.
            db.execSQL(getCreateGER_HORARIO());
            db.execSQL("alter table GER_DEPARTAMENTO add ID_HORARIO_SEMANA integer;");
            db.execSQL("alter table GER_DEPARTAMENTO add ID_HORARIO_SABADO integer;");
            db.execSQL("alter table GER_DEPARTAMENTO add ID_HORARIO_DOMINGO integer;");
        }

        // This has the same oldVersion > 1 guard as block 13. Existing chat items are then marked
        // with TIPO 0.
        if(oldVersion <= 16 && oldVersion > 1)
        {
            db.execSQL("alter table CHAT_ITEM add TIPO integer;");
            db.execSQL("alter table CHAT_ITEM add ID_ARQUIVO real;");
            db.execSQL("update CHAT_ITEM set TIPO = 0");
        }

        if(oldVersion <= 17 )
        {
            db.execSQL("alter table ITEM_ESTOQUE add ID_EMPRESA_GRUPO integer;");
        }

        if(oldVersion <= 18 )
        {
            db.execSQL("alter table GER_EMPRESA add ID_EMPRESA_GRUPO integer;");
        }

        if(oldVersion <= 19 )
        {
            db.execSQL(getCreateGER_DEFAULT());
        }

        if(oldVersion <= 20 && oldVersion > 1)
        {
            db.execSQL("alter table CHAT_CAPA add ID_ARQUIVO_FOTO real;");
        }

        if(oldVersion <= 21 )
        {
            db.execSQL(getCreateFAT_LISTA_CLIENTE());
        }

        if(oldVersion <= 22 )
        {
            db.execSQL(getCreateGER_HISTORICO());
        }

        // Dropping and recreating clears all chat rows. The recreated tables also pick up columns
        // that no alter ever adds, such as ORDEM, DTA_ULT_MENSAGEM, ID_ATENDIMENTO and ID_USUARIO.
        // For oldVersion 1 the tables exist at this point because block 1 created them.
        if(oldVersion <= 23 )
        {
            db.execSQL("drop table CHAT_CAPA");
            db.execSQL(getCreateCHAT_CAPA());

            db.execSQL("drop table CHAT_ITEM");
            db.execSQL(getCreateCHAT_ITEM());
        }

        if(oldVersion <= 24)
        {
            db.execSQL("alter table GER_EMPRESA add ORDEM integer;");
        }

        if(oldVersion <= 25)
        {
            // Both workshop request tables are new here, and ITEM_ESTOQUE gains its group and
            // life-cycle columns in the same step.
            db.execSQL(getCreateOFI_SOLICITACAO());
            db.execSQL(getCreateOFI_SOLICITACAO_ITEM());
            db.execSQL("alter table ITEM_ESTOQUE add ID_GRUPO_ITEM integer;");
            db.execSQL("alter table ITEM_ESTOQUE add CICLO_VIDA integer;");
        }

        if(oldVersion <= 26)
        {
            db.execSQL("alter table ITEM_ESTOQUE add KM integer;");
            db.execSQL("alter table ITEM_ESTOQUE add QTD_MESES integer;");
        }

        if(oldVersion <= 27)
        {
            db.execSQL(getCreateGER_TEMP());
        }

        if(oldVersion <= 28)
        {
            db.execSQL("alter table GER_EMPRESA add LISTA_PARCELAS_OFICINA varchar(50);");
        }

        if(oldVersion <= 29)
        {
            db.execSQL(getCreateGER_PROMOCOES_APP());
        }

        if(oldVersion <= 30)
        {
            db.execSQL("alter table ITEM_ESTOQUE add TIPO_SERVICO varchar(10);");
            db.execSQL("alter table ITEM_ESTOQUE add LIMITE_DIARIO integer;");
        }

        if(oldVersion <= 31)
        {
            db.execSQL("alter table ITEM_ESTOQUE add PRECO_ORIGINAL real;");
        }

        if(oldVersion <= 32)
        {
            db.execSQL("alter table GER_EMPRESA add VISIVEL_CLIENTE integer;");
        }

        if(oldVersion <= 33)
        {
            db.execSQL(getCreateGER_MENSAGEM());
        }

        if(oldVersion <= 34)
        {
            db.execSQL(getCreateATE_PROVIDENCIA_TIPO());
        }

        if(oldVersion <= 35)
        {
            db.execSQL(getCreateVEI_INTERESSE());
        }

        if(oldVersion <= 36)
        {
            // An install made at version 36 already has QTD_MINIMA from the create string; an
            // older ITEM_ESTOQUE gets it here.
            Cursor colunas = db.rawQuery("select * from ITEM_ESTOQUE limit 0", null);
            // A limit 0 query returns no rows, but the cursor still knows the table's columns.
            // getColumnIndex gives -1 when QTD_MINIMA is absent.
            boolean temQtdMinima = colunas.getColumnIndex("QTD_MINIMA") >= 0;
            // The cursor is closed before the alter runs on the same table.
            colunas.close();
            if (!temQtdMinima)
                db.execSQL("alter table ITEM_ESTOQUE add QTD_MINIMA real;");
        }
    }

    /**
     * This includes the columns that the upgrade blocks for 2, 14, 18, 24, 28 and 32 add to older
     * installs.
     */
    public static String getCreateGER_EMPRESA() {
        return "create table if not exists GER_EMPRESA " +
                "(EMPRESA_DMS integer, REVENDA_DMS integer, NOME varchar(100), ENDERECO varchar(100),"
                + " NOME_CIDADE varchar(60), CEP varchar(20), TEL_RESIDENCIAL varchar(20),"
                + "DISPONIVEL_AGENDAMENTOS integer,ID_ARQUIVO real,LISTA_EMPRESAS_FILTRO varchar(200),"
                +"ID_EMPRESA_GRUPO integer,ORDEM integer,LISTA_PARCELAS_OFICINA varchar(50),"
                +"VISIVEL_CLIENTE integer, VERSAO_FOTO integer); ";
    }

    public static String getCreateGER_HORARIO() {
        // Because of SQLite type affinity, the datetime columns store whatever value is inserted;
        // the declared type enforces no date format.
        return "create table if not exists GER_HORARIO (ID int, DESCRICAO text, HORA1_INI datetime,HORA1_FIM datetime,HORA2_INI datetime,HORA2_FIM datetime); ";
    }

    /**
     * This includes the columns added by the blocks for 9, 10, 11 and 12.
     */
    public static String getCreateFAT_CLIENTE() {
        return "create table if not exists FAT_CLIENTE (ID real, NOME varchar(100), TEL_CELULAR varchar(20), "
                + "CPF_CNPJ varchar(20), DTA_NASCIMENTO varchar(20), E_MAIL varchar(100), ID_EMPRESA_PREFERENCIA integer, "
                + "ID_CATEGORIA integer, DTA_VENCIMENTO_HABILITACAO varchar(20), DTA_ULTIMA_ATUALIZACAO varchar(20), "
                +"ID_ARQUIVO_FOTO real); ";
    }

    public static String getCreateFAT_CATEGORIA_CLIENTE() {
        return "create table if not exists FAT_CATEGORIA_CLIENTE (ID integer, DES_CATEGORIA varchar(100)); ";
    }

    public static String getCreateGER_NOTIFICACAO() {
        return "create table if not exists GER_NOTIFICACAO (ID real, TITULO text, MENSAGEM text, PENDENTE integer, " +
                "DTA_HORA_RECEBIMENTO datetime,KM integer, CHASSI text, ID_EMPRESA integer, ORIGEM_NOTIFICACAO integer); ";
    }

    /**
     * Created by the block for 34 on older installs; no block alters it afterwards.
     */
    public static String getCreateATE_PROVIDENCIA_TIPO() {
        return "create table if not exists ATE_PROVIDENCIA_TIPO (ID integer, DESCRICAO text, "
                + "URL_IMAGEM varchar(500), COR_FUNDO varchar(20), COR_TEXTO varchar(20), TIPOS_ORIGEM varchar(500), "
                + "ORDEM integer, VISIVEL_CLIENTE integer); ";
    }

    public static String getCreateVEI_MODELO() {
        return "create table if not exists VEI_MODELO (MODELO varchar(20), DESCRICAO varchar(40)); ";
    }

    public static String getCreateVEI_INTERESSE() {
        return "create table if not exists VEI_INTERESSE (ID real, ID_ESTOQUE real); ";
    }

    /**
     * This includes QTD_MINIMA. That is why the block for 36 checks for the column before adding
     * it, since an install created at version 36 already has it.
     */
    public static String getCreateITEM_ESTOQUE() {
        return "create table if not exists ITEM_ESTOQUE " +
                "(ID real, ITEM_COD_PUB varchar(100), DESCRICAO varchar(100), DESCRICAO_GRUPO varchar(100), "
                + "PRECO real, PRECO_ORIGINAL real, ID_EMPRESA_GRUPO integer, ID_GRUPO_ITEM integer, CICLO_VIDA integer, KM integer, "
                + "QTD_MESES integer, TIPO_SERVICO varchar(10), LIMITE_DIARIO integer, QTD_MINIMA real); ";
    }

    /**
     * This equals the three-column table from the block for 3 plus the columns that the blocks for
     * 4, 7 and 15 add.
     */
    public static String getCreateGER_DEPARTAMENTO() {
        return "create table if not exists GER_DEPARTAMENTO " +
                "(ID_DEPARTAMENTO integer, ID_EMPRESA integer, TIPO integer, ID_HORARIO_SEMANA integer, "
                +"ID_HORARIO_SABADO integer, ID_HORARIO_DOMINGO integer, DEPARTAMENTO_OFICINA integer, DESCRICAO text); ";
    }

    /**
     * Upgraded installs get this exact layout from the drop and recreate in the block for 23.
     */
    public static String getCreateCHAT_CAPA() {
        return "create table if not exists CHAT_CAPA " +
                "(ID real, ANDAMENTO integer, QTD_PENDENTE integer,ASSUNTO varchar(100), " +
                "NOME_USUARIO varchar(100), ULTIMA_MENSAGEM text, ID_DEPARTAMENTO integer, ID_ARQUIVO_FOTO real, "
                +"DTA_ULT_MENSAGEM datetime, ORDEM integer, ID_ATENDIMENTO real); ";
    }

    public static String getCreateCHAT_ITEM() {
        return "create table if not exists CHAT_ITEM " +
                "(ID real,ID_CHAT real, MENSAGEM varchar(1000),DTA_MENSAGEM datetime,PENDENTE integer, TIPO integer, ID_ARQUIVO real, ID_USUARIO real); ";
    }

    public static String getCreateVEI_CHASSI_FAVORITO() {
        return "create table if not exists VEI_CHASSI_FAVORITO (CHASSI varchar(100)); ";
    }

    public static String getCreateGER_DEFAULT() {
        // DTA_CONFIGURACAO is declared with no type, which SQLite accepts; the column takes values
        // of any type.
        return "create table if not exists GER_DEFAULT " +
                "(NOME_TELA varchar(100), DTA_CONFIGURACAO,CONFIGURACAO text); ";
    }

    public static String getCreateFAT_LISTA_CLIENTE() {
        return "create table if not exists FAT_LISTA_CLIENTE (CLIENTE integer); ";
    }

    public static String getCreateGER_HISTORICO() {
        return "create table if not exists GER_HISTORICO (NOME varchar(100)); ";
    }

    public static String getCreateOFI_SOLICITACAO() {
        // In SQLite an "integer primary key" is an alias for the rowid, so inserting a null ID
        // assigns the next integer.
        return "create table if not exists OFI_SOLICITACAO (ID integer primary key, EMPRESA integer, REVENDA integer, " +
                "CONTATO integer, NRO_SOLICITACAO integer, DES_SOLICITACAO text, SITUACAO integer, ID_OPCAO integer, "
                +"TIPO_SERVICO_OS varchar(1), TIPO_SERVICO varchar(6)); ";
    }

    public static String getCreateOFI_SOLICITACAO_ITEM() {
        return "create table if not exists OFI_SOLICITACAO_ITEM (ID integer primary key, ID_SOLICITACAO integer, " +
                "TIPO varchar(1), CODIGO text, CODIGO_PUBLICO text, DESCRICAO text, KIT integer, NRO_LANCAMENTO integer, " +
                "SITUACAO integer, QUANTIDADE real, VAL_TOTAL real, VAL_UNITARIO real, PER_DESCONTO real, VAL_DESCONTO real); ";
    }

    /**
     * Generic text and number slots, with TIPO telling one kind of row from another. ID is a rowid
     * alias, as in the workshop request tables.
     */
    public static String getCreateGER_TEMP() {
        return "create table if not exists GER_TEMP (ID integer primary key, TIPO varchar(10), " +
                "CAMPO_1 text, CAMPO_2 text, CAMPO_3 text, CAMPO_4 text, CAMPO_5 text, " +
                "CAMPO_6 text, CAMPO_7 text, CAMPO_8 text, CAMPO_9 text, " +
                "NUMERO_1 real, NUMERO_2 real, NUMERO_3 real, NUMERO_4 real, NUMERO_5 real, " +
                "NUMERO_6 real, NUMERO_7 real, NUMERO_8 real, NUMERO_9 real); ";
    }

    public static String getCreateGER_PROMOCOES_APP() {
        // This ID is text, unlike the numeric IDs in the other single-purpose tables.
        return "create table if not exists GER_PROMOCOES_APP (ID varchar(30)); ";
    }

    public static String getCreateGER_MENSAGEM() {
        // Single-column table created by the block for 33 on older installs.
        return "create table if not exists GER_MENSAGEM (ID real); ";
    }
}
