package movi.componentes;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;

public class Aplicacao {

    private String novoToken = "";
    public Geral.TConfigMobile Configuracoes = new Geral.TConfigMobile();
    private Geral.TTipoLocalServicos localServicos;
    public Context ctx;
    public Geral.TModuloApp Modulo;
    private String lcMensagemErro = "";
    public Geral.TConfigApp configApp;

    public Utils ut;

    public int EmpresaDMSPreferencia, RevendaDMSPreferencia;

    // Persiste o resultado da consulta de promoção localmente, substituindo as ofertas anteriores da categoria consultada.
    private boolean GravaPromocaoLocal(Geral.TBuscaPromocaoResultado resultado, boolean marcarNovosApenasCategoriaInicial, String idCategoria){

        boolean result = false;

        if (resultado.Erro) return result;
        if (resultado.Itens == null) return result;

        SQLiteDatabase db = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo ).getWritableDatabase();
        DBLocalOperacoes bdlocal = new DBLocalOperacoes(db);

        // Grava no banco
        db.beginTransactionNonExclusive();

        String[] IdsCategoria = idCategoria.split(",");

        // Remove os itens antigos da categoria
        for ( String idCat: IdsCategoria )
        {
            bdlocal.ExecutaComando("delete from GER_TEMP where TIPO = 'OFERTAS'  and NUMERO_4 = " + idCat);
        }

        // Insere itens novos
        int nSeq = 0;
        for (Geral.TBuscaPromocaoResItem item: resultado.Itens){

            boolean ehNovo=false;

            // Novos
            if ( item.IdCategoria == 13 && marcarNovosApenasCategoriaInicial && item.MostrarTelaInicial ){
                ehNovo = true;
            }
            else if ( (item.MostrarTelaInicial || item.IdCategoria == 13) && item.TipoRecurso == 0) {
                ehNovo = Utils.StringEmpty(bdlocal.ExecutaSQLString("select ID from GER_PROMOCOES_APP  where ID = " + DatabaseUtils.sqlEscapeString("" + item.Id)));
            }

            nSeq++;

            // Insere no banco
            ContentValues cv = new ContentValues();
            cv.put("TIPO",  "OFERTAS");
            cv.put("CAMPO_1",   item.Id);
            cv.put("CAMPO_2",   item.Descricao);
            cv.put("CAMPO_3",   item.IdPromocaoPai);
            cv.put("CAMPO_4",   item.LocalUrl);
            cv.put("CAMPO_5",   item.Url);
            cv.put("NUMERO_1",  item.TipoRecurso);
            cv.put("NUMERO_2",  item.Altura);
            cv.put("NUMERO_3",  item.Largura);
            cv.put("NUMERO_4",  item.IdCategoria);
            cv.put("NUMERO_5",  item.IdDepartamento);
            cv.put("NUMERO_6",  item.TipoInteratividade);
            cv.put("NUMERO_7",  nSeq);

            if ( ehNovo ){
                cv.put("NUMERO_8",  1);
                result = true;
            }
            else{
                cv.put("NUMERO_8",  0);
            }

            bdlocal.Insert("GER_TEMP", cv);
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        return result;

    }

    // Consulta as promoções da categoria informada, grava-as localmente e retorna o resultado deserializado.
    public Geral.TBuscaPromocaoResultado BuscaPromocao(String idCategoria, boolean buscaEntregas, boolean marcarNovosApenasCategoriaInicial){

        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        Geral.TBuscaPromocao params = new Geral.TBuscaPromocao();
        Geral.TBuscaPromocaoResultado result = new Geral.TBuscaPromocaoResultado();

        params.GravarLog = Configuracoes.LogAtivo;
        params.IdUsuario = Configuracoes.IdUsuario;
        params.SessionId = Configuracoes.SessionId;
        params.BuscaEntregas = buscaEntregas;
        params.IdEmpresaGrupo = Configuracoes.IdEmpresaGrupo;
        params.IdCategoria = idCategoria;
        params.IdEmpresa = Configuracoes.IdEmpresaPreferencia;

        // Roda o comando HTTP
        String resp = HttpExecute("comandos/BuscaPromocao.ashx",  params, true);

        if ( Utils.StringEmpty(resp) ) {
            result.Erro = true;
            result.MensagemErro = getMensagemErro();
            return result;
        }

        result = (Geral.TBuscaPromocaoResultado) ut.FromJson(resp, result.getClass());

        lcMensagemErro = ut.getMensagemErro();
        if ( !Utils.StringEmpty(lcMensagemErro) ) {
            result.Erro = true;
            result.MensagemErro = lcMensagemErro;
        }

        result.PossuiNovos = GravaPromocaoLocal(result, marcarNovosApenasCategoriaInicial, idCategoria);

        return result;

    }

    // Confirma no retorno da promoção se existe ao menos um item da categoria informada.
    public boolean PossuiCategoriaPromo(Geral.TBuscaPromocaoResultado resultado, int categoria){

        boolean result = false;

        if ( resultado == null ) return result;
        if ( resultado.Itens == null ) return result;

        for ( Geral.TBuscaPromocaoResItem item : resultado.Itens){
            if ( item.IdCategoria == categoria ) return true;
        }

        return result;
    }

    // Remove todas as configurações padrão salvas localmente.
    public void LimpaDefault( ) {

        SQLiteDatabase dbLocal = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo ).getWritableDatabase();
        DBLocalOperacoes bdLocalOp = new DBLocalOperacoes(dbLocal);

        bdLocalOp.ExecutaComando("delete from GER_DEFAULT");
    }

    // Carrega no layout dos componentes informados, as configurações padrão salvas localmente.
    public boolean CarregaConfiguracoes(String nomeTela, ArrayList<Object> objt){

        SQLiteDatabase dbLocal = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo ).getWritableDatabase();
        DBLocalOperacoes bdLocalOp = new DBLocalOperacoes(dbLocal);

        String lcConfig = bdLocalOp.ExecutaSQLString("select CONFIGURACAO from GER_DEFAULT where NOME_TELA = " + DatabaseUtils.sqlEscapeString("" + nomeTela));

        if (Utils.StringEmpty(lcConfig)) return false;

        Geral.TItens2 config = new Geral.TItens2();
        config = (Geral.TItens2) ut.FromJson(lcConfig, config.getClass());

        for (Geral.TParametroSQL item : config.Objetos) {

            if ( Utils.StringEmpty(item.NomeParametro) ) continue;

            for (Object obj : objt) {

                if ( obj.getClass() == RadioGroup.class){
                    RadioGroup radioGroup = (RadioGroup) obj;
                    if (item.NomeParametro.equals(ctx.getResources().getResourceEntryName(radioGroup.getId()))) {
                        int id = Integer.valueOf(item.ValorStr);
                        if ( id >= 0 ) {
                            MaterialRadioButton radioButton = (MaterialRadioButton) radioGroup.getChildAt(id);
                            radioButton.setChecked(true);
                        }
                        break;
                    }
                }

                if ( obj.getClass() == SwitchMaterial.class){
                    SwitchMaterial switc = (SwitchMaterial) obj;
                    if (item.NomeParametro.equals(ctx.getResources().getResourceEntryName(switc.getId()))) {
                        switc.setChecked( item.ValorStr.equals("1") );
                        break;
                    }
                }

                if ( obj.getClass() == MaterialCheckBox.class){
                    MaterialCheckBox checkBox = (MaterialCheckBox) obj;
                    if (item.NomeParametro.equals( checkBox.getTag().toString())) {
                        checkBox.setChecked( item.ValorStr.equals("1"));
                        break;
                    }
                }

                if ( obj.getClass() == MaterialTextView.class){
                    TextView txt = (TextView) obj;
                    if (item.NomeParametro.equals(ctx.getResources().getResourceEntryName(txt.getId()))) {
                        txt.setText(item.ValorStr);
                        break;
                    }
                }

                if ( obj.getClass() == AppCompatTextView.class){
                    AppCompatTextView txt = (AppCompatTextView) obj;
                    if (item.NomeParametro.equals(ctx.getResources().getResourceEntryName(txt.getId()))) {
                        txt.setText(item.ValorStr);
                        break;
                    }
                }

            }

        }

        return true;

    }

    // Salva localmente os valores atuais dos componentes informados sob a chave nomeTela.
    public void GravaConfiguracoes(String nomeTela, ArrayList<Object> objt){

        // Gera o JSON
        Geral.TItens2 config = new Geral.TItens2();

        config.Objetos = new Geral.TParametroSQL[objt.size()];
        int iCont = -1;
        for (Object obj : objt) {
            iCont++;
            Geral.TParametroSQL item = new Geral.TParametroSQL();

            if ( obj.getClass() == RadioGroup.class){
                RadioGroup radioGroup = (RadioGroup) obj;
                item.NomeParametro = ctx.getResources().getResourceEntryName( radioGroup.getId());
                View radioButton = ((Activity)ctx).findViewById(radioGroup.getCheckedRadioButtonId());
                item.ValorStr = "" + radioGroup.indexOfChild(radioButton);
            }

            if ( obj.getClass() == SwitchMaterial.class){
                SwitchMaterial switc = ((SwitchMaterial) obj);
                item.NomeParametro = ctx.getResources().getResourceEntryName( switc.getId());
                if (switc.isChecked())
                    item.ValorStr = ("1");
                else
                    item.ValorStr = ("0");
            }

            if ( obj.getClass() == MaterialCheckBox.class){
                MaterialCheckBox checkBox = ((MaterialCheckBox) obj);
                item.NomeParametro = checkBox.getTag().toString() ;
                if (checkBox.isChecked())
                    item.ValorStr = ("1");
                else
                    item.ValorStr = ("0");
            }

            if ( obj.getClass() == MaterialTextView.class){
                TextView txt = (TextView) obj;
                item.NomeParametro = ctx.getResources().getResourceEntryName( txt.getId());
                item.ValorStr = txt.getText().toString();
            }

            if ( obj.getClass() == AppCompatTextView.class){
                AppCompatTextView txt = (AppCompatTextView) obj;
                item.NomeParametro = ctx.getResources().getResourceEntryName( txt.getId());
                item.ValorStr = txt.getText().toString();
            }

            config.Objetos[iCont] = item;
        }

        SQLiteDatabase dbLocal = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo ).getWritableDatabase();
        DBLocalOperacoes bdLocalOp = new DBLocalOperacoes(dbLocal);

        String json = ut.ToJson(config);

        // Exclui antiga, se tiver.
        bdLocalOp.ExecutaComando("delete from GER_DEFAULT where NOME_TELA = " + DatabaseUtils.sqlEscapeString("" + nomeTela));

        // Insere nova (aspas simples do JSON escapadas para o literal SQL)
        bdLocalOp.ExecutaComando("insert into GER_DEFAULT (NOME_TELA, CONFIGURACAO)  values (" + DatabaseUtils.sqlEscapeString("" + nomeTela) + ", '" + json.replace("'", "''") + "')");

    }

    // Obtém a empresa e revenda do DMS vinculadas à concessionária preferida do usuário.
    public boolean CarregaEmpresaRevendaPreferencia() {

        if ( Configuracoes.IdEmpresaPreferencia <= 0) {
            lcMensagemErro = "Loja de preferência não selecionada.";
            return false;
        }

        SQLiteDatabase dbLocal = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo ).getWritableDatabase();
        DBLocalOperacoes bdLocalOp = new DBLocalOperacoes(dbLocal);

        ERPDataTable dados = bdLocalOp.BuscaDados(ctx, "select * from GER_EMPRESA where ID_ARQUIVO = " + Configuracoes.IdEmpresaPreferencia);

        if ( dados.Count() == 0 ) {
            lcMensagemErro = "Loja de preferência não localizada.";
            return false;
        }

        EmpresaDMSPreferencia = dados.Rows.get(0).AsInteger("EMPRESA_DMS");
        RevendaDMSPreferencia = dados.Rows.get(0).AsInteger("REVENDA_DMS");

        return true;
    }

    // Solicita ao DMS a remoção do veículo vinculado ao cliente.
    public boolean ExcluiVeiculoDMS(double idCliente, String chassi, String placa, String proprietario, String telefoneProprietario){

        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        if (!CarregaEmpresaRevendaPreferencia()) return false;

        Geral.TMobExcluiVeiculo params = new Geral.TMobExcluiVeiculo();
        Geral.TResposta result = new Geral.TResposta();
        params.Chassi = chassi;
        params.IdClienteDMS = idCliente;
        params.Empresa = EmpresaDMSPreferencia;
        params.Revenda = RevendaDMSPreferencia;
        params.NomeProprietario = proprietario;
        params.TelefoneProprietario = telefoneProprietario;
        params.Placa = placa;
        params.IdUsuario = Configuracoes.IdUsuario;

        boolean restaura = (localServicos != Geral.TTipoLocalServicos.LOCAL_DMS);
        localServicos = Geral.TTipoLocalServicos.LOCAL_DMS;

        // Roda o comando HTTP
        String resp = HttpExecute("Comandos/ExcluiVeiculo.ashx", params, false);

        if ( restaura ) localServicos = Geral.TTipoLocalServicos.LOCAL_PRINCIPAL;

        if ( Utils.StringEmpty(resp) ) return false;
        result = (Geral.TResposta) ut.FromJson(resp, result.getClass());

        lcMensagemErro = ut.getMensagemErro();
        if ( Utils.StringEmpty(lcMensagemErro) )
            if ( !result.Erro )
                return true;
            else
                lcMensagemErro = result.MensagemErro;

        return false;
    }

    // Envia ao backend um comando para execução.
    public boolean ExecutaComandos(String linha){

        if ( localServicos == Geral.TTipoLocalServicos.LOCAL_PRINCIPAL)
            ut.AnalisaProcessoLogin();

        Geral.TExecutaComandos params = new Geral.TExecutaComandos();
        Geral.TResposta result = new Geral.TResposta();
        params.GravarLog = Configuracoes.LogAtivo;
        params.IdUsuario = Configuracoes.IdUsuario;
        params.SessionId = Configuracoes.SessionId;

        String[] cmds = {linha};
        params.Comandos = cmds;

        // Roda o comando HTTP
        String resp = HttpExecute("Comandos/ExecutaComandos.ashx", params, localServicos == Geral.TTipoLocalServicos.LOCAL_PRINCIPAL);

        if ( Utils.StringEmpty(resp) ) return false;

        result = (Geral.TResposta) ut.FromJson(resp, result.getClass());

        lcMensagemErro = ut.getMensagemErro();
        if ( Utils.StringEmpty(lcMensagemErro) ) {
            if ( !result.Erro ) {
                return true;
            }
            else
                lcMensagemErro = result.MensagemErro;
        }

        return false;
    }

    // Executa uma instrução SQL remota e devolve o resultado textual.
    public String ExecutaSQLString(String sql){

        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        Geral.TExecutaSQLString params = new Geral.TExecutaSQLString();
        Geral.TRespostaSQLString result = new Geral.TRespostaSQLString();
        params.GravarLog = Configuracoes.LogAtivo;
        params.IdUsuario = Configuracoes.IdUsuario;
        params.SessionId = Configuracoes.SessionId;
        params.ComandoSQL = sql;

        // Roda o comando HTTP
        String resp = HttpExecute("Comandos/ExecutaSQLString.ashx", params, true);

        if ( Utils.StringEmpty(resp) ) return "";

        result = (Geral.TRespostaSQLString) ut.FromJson(resp, result.getClass());

        lcMensagemErro = ut.getMensagemErro();
        if ( Utils.StringEmpty(lcMensagemErro) ) {
            if ( !result.Erro ) {
                return result.ResultadoSelect;
            }
            else
                lcMensagemErro = result.MensagemErro;
        }

        return "";
    }

    // Executa um comando SQL remoto e retorna o identificador gerado pela operação.
    public double ExecutaERetornaID(String sql){

        ut.AnalisaProcessoLogin();
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        Geral.TExecutaSQLString params = new Geral.TExecutaSQLString();
        Geral.TRespostaOperacao result = new Geral.TRespostaOperacao();
        params.GravarLog = Configuracoes.LogAtivo;
        params.IdUsuario = Configuracoes.IdUsuario;
        params.SessionId = Configuracoes.SessionId;
        params.ComandoSQL = sql;

        // Roda o comando HTTP
        String resp = HttpExecute("Comandos/ExecutaERetornaID.ashx", params, true);

        if ( Utils.StringEmpty(resp) ) return -1;

        result = (Geral.TRespostaOperacao) ut.FromJson(resp, result.getClass());

        lcMensagemErro = ut.getMensagemErro();
        if ( Utils.StringEmpty(lcMensagemErro) ) {
            if ( !result.Erro ) {
                return result.NovoId;
            }
            else
                lcMensagemErro = result.MensagemErro;
        }

        return -1;
    }

    // Aguarda o token do Firebase Messaging quando ainda não há TokenId configurado.
    private boolean getFirebaseTokenId(){

        if ( Utils.StringEmpty(Configuracoes.TokenId) ) {

            FirebaseMessaging fm = FirebaseMessaging.getInstance();
            fm.getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        return;
                    }
                    // Get new FCM registration token
                    novoToken = task.getResult();
                }
            });

            boolean tentar = true;
            int ctl = 0;

            while( tentar ){

                ctl++;
                SystemClock.sleep(50);

                if ( ctl >= 200 || !Utils.StringEmpty(novoToken)) {
                    tentar = false;
                }

            }

            return !Utils.StringEmpty(novoToken);

        }
        else
            return true;

    }

    // Verifica se a função informada está liberada para o usuário atual.
    public boolean PermissaoFuncao(Geral.TDicFuncao func, boolean ignorarPermissaoUsuario){

        if ( func.ordinal() == 0 ) return true;

        if (Configuracoes.FuncoesUsuario == null) return false;

        Geral.TFuncao[] funcoes = Configuracoes.FuncoesUsuario;

        if ( ignorarPermissaoUsuario ) funcoes = Configuracoes.FuncoesGrupo;

        boolean achou = false;
        for (Geral.TFuncao item: funcoes){
            if (item.Funcao == func.ordinal()){
                achou = true;
                break;
            }
        }

        return achou;
    }

    // Indica se já existe um CPF/CNPJ registrado no cadastro local do cliente.
    public boolean PossuiCPFCadastrado() {

        SQLiteDatabase dbLocal = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo ).getWritableDatabase();
        DBLocalOperacoes bdLocalOp = new DBLocalOperacoes(dbLocal);

        String idCliente = bdLocalOp.ExecutaSQLString("select CPF_CNPJ from FAT_CLIENTE");

        return !Utils.StringEmpty(idCliente);

    }

    // Registra uma mensagem de log associada ao usuário atual e envia ao Crashlytics.
    public void GravaLogCrash(String msg) {

        String IdUsuario="0";
        if ( Configuracoes != null) IdUsuario = "" + Configuracoes.IdUsuario;

        FirebaseCrashlytics.getInstance().log("ID Usuário: " + IdUsuario + " - " + msg);
    }

    // Abre a página do aplicativo na loja.
    public void AbreAppNaLoja(){

        String url = "market://details?id=" + ctx.getPackageName();

        ut.OpenUrl(url);

    }

}
