/*
 * Builds a popup that lists 210 days, starting with today, and optionally shows a store picker
 * above the list. The constructor inflates the layout and sends the back key and the panel's close
 * button to RemoverTela. It also fills an ERPDataTable with one row per day and binds that table
 * to a ListView. A tap goes through HandleDataSelecionada. That method checks the store choice,
 * looks up the store's DMS codes in the local database and calls listener. Show creates
 * popupWindow, so it must run before RemoverTela. listener must be set before the user can tap a
 * date.
 */
package movi.componentes.agenda;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import componentes.R;

import java.util.Date;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.DataRowAdapter;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.PopupFadeSpeed;
import movi.componentes.classes.StatusBarColorStack;
import movi.componentes.inicializacao;
import movi.componentes.objetos.ExtendedPopupWindow;
import movi.componentes.objetos.PanelTopo;

public class SelecaoData {

    /**
     * Called without a null check on every accepted tap.
     */
    public Constantes.DateSelectedListener listener;
    /**
     * Stays null until Show builds it.
     */
    public ExtendedPopupWindow popupWindow;
    /**
     * Optional; RemoverTela calls it with (null, null) after dismissing.
     */
    public Constantes.OnBtnOk closedListener;
    private boolean selecionaLoja;
    private View content;
    private ERPDataTable dtDatas;
    private Aplicacao app;
    private SelecaoLoja selLoja;

    public SelecaoData(Aplicacao apli, boolean selLoja, int lojaSelecinada, boolean waitForPick) {

        //Inicializando a tela
        app = apli;
        selecionaLoja = selLoja;
        // app.ctx must be an Activity; any other Context fails this cast.
        LayoutInflater inflater = ((Activity) app.ctx).getLayoutInflater();
        content = inflater.inflate(R.layout.lay_selecao_data, null, false);

        // The view has to be focusable and focused to get key events; without this the back key
        // would not close the popup.
        content.setFocusableInTouchMode(true);
        content.requestFocus();
        content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only on ACTION_UP so one press closes the popup once, and returns true to
                // consume it.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    RemoverTela();
                    return true;
                }
                return false;
            }
        });

        PanelTopo panel = new PanelTopo(content, "Seleção de Data", app);
        panel.closeListener = new Constantes.OnBtnCancel() {
            @Override
            public void onSelected(Object selectedItem, String texto) {
                RemoverTela();
            }
        };

        dtDatas = new ERPDataTable(app.ctx, app.Modulo);
        // DATA keeps the raw Date, which is used again on selection. The two string columns exist
        // only for display.
        dtDatas.AddColumn(false, "DATA", -1, "System.DateTime", "");
        dtDatas.AddColumn(false, "DIA_STR", 100, "System.String", "");
        dtDatas.AddColumn(false, "DATA_STR", 100, "System.String", "");

        //Lista de datas a partir de hoje
        Date dataAtual = app.ut.DataAtual();
        ERPDataTable.ERPDataRow rowDatas;
        // i runs from 0 to 209, so the first row is today and the last is 209 days later.
        for (int i=0 ; i < 210 ; i++)
        {
            rowDatas = dtDatas.NewRow();
            rowDatas.SetValue("DATA", dataAtual);
            // The strings are built from dataAtual before it is moved forward, so each row's three
            // columns describe the same day.
            rowDatas.SetValue("DATA_STR", app.ut.dateToString(dataAtual, "dd/MM/yyyy"));
            rowDatas.SetValue("DIA_STR", app.ut.DataParaDiaSemanaString(dataAtual).toUpperCase());

            dtDatas.AddRow(rowDatas);

            dataAtual = app.ut.AddDays(dataAtual, 1);
        }

        int[] bindLayoutIds = new int[] {R.id.laySelecaoDataItemData, R.id.laySelecaoDataItemDataStr};
        // The view ids and column names pair by array position: DATA_STR fills the first id and
        // DIA_STR the second.
        DataRowAdapter dtAdp = new DataRowAdapter(app.ctx, dtDatas.Rows, R.layout.lay_selecao_data_item, bindLayoutIds, new String[]{"DATA_STR", "DIA_STR"});

        ListView view = (ListView) content.findViewById(R.id.laySelecaoDatalistView);
        view.setAdapter(dtAdp);

        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> o, View view, int position, long id){
                // A tap is dropped when app.ValidClick rejects the key "lstdata".
                if (!app.ValidClick("lstdata"))
                    return;

                HandleDataSelecionada(position);
            }
        });

        //Selecao de loja (se houver)
        LinearLayout layPickLoja = (LinearLayout) content.findViewById(R.id.laySelecaoDataslPick);

        if (selecionaLoja)
            layPickLoja.setVisibility(View.VISIBLE);
        else
            layPickLoja.setVisibility(View.GONE);

        // The store picker is always built and attached; when selecionaLoja is false it is only
        // hidden with GONE.
        this.selLoja = new SelecaoLoja(app, lojaSelecinada, waitForPick);
        layPickLoja.addView(this.selLoja.content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void HandleDataSelecionada(int pos)
    {
        int idLoja = 0, empresaDms = 0, revendaDms = 0;

        // With a store picker, a missing choice (id 0 or less) shows a warning and returns.
        // listener is not called and the popup stays open.
        if (selecionaLoja)
        {
            idLoja = selLoja.getLojaSelecionada();
            if (idLoja <= 0) {
                app.ut.MensagemAviso("Selecione uma loja para continuar.");
                return;
            }
            SQLiteDatabase db = DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase();
            DBLocalOperacoes dbBase = new DBLocalOperacoes(db);

            // The id goes straight into the SQL text. Only the first returned row supplies the DMS
            // codes.
            String sql = "select * from GER_EMPRESA where ID_ARQUIVO = " + String.valueOf(idLoja);
            ERPDataTable dtLoja = dbBase.BuscaDados(app.ctx, sql);

            empresaDms = dtLoja.get(0).AsInteger("EMPRESA_DMS");
            revendaDms = dtLoja.get(0).AsInteger("REVENDA_DMS");
        }

        // pos can index dtDatas.Rows directly because the adapter was built over that same list.
        ERPDataTable.ERPDataRow rowData = dtDatas.Rows.get(pos);
        listener.onSelected(app.ut.dateToString(rowData.AsDate("DATA") , "dd/MM/yyyy"), idLoja, empresaDms, revendaDms);
    }

    /**
     * Dismisses first, then tells closedListener, so the callback runs after the popup is gone.
     */
    public void RemoverTela() {
        popupWindow.Dismiss();
        if (closedListener != null)
            closedListener.onSelected(null, null);
    }

    public void Show() {
        app.ut.HideSoftKeyBoard();

        // The application object must be an inicializacao; its current status color becomes the
        // popup's status-bar color.
        inicializacao appMovi = (inicializacao) app.ctx.getApplicationContext();
        //Exibindo a tela
        popupWindow = new ExtendedPopupWindow(
                app.ctx,
                app.ut,
                content,
                StatusBarColorStack.DefaultTheme,
                appMovi.getStatusColor(),
                false,
                PopupFadeSpeed.Fade200,
                "SelecaoData",
                null
        );
    }
}
