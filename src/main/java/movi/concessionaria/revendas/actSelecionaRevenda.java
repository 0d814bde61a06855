/*
 * Shows the stores from the local GER_EMPRESA table in a ListView through adpRevendas, either as a
 * selection list or as a plain "Rede de Atendimento" listing. Intent extras choose the mode,
 * whether only stores open to scheduling are listed, and whether the back arrow is hidden. In
 * selection mode, a tap returns the row's values to the caller with RESULT_OK and closes the
 * screen.
 */
package movi.concessionaria.revendas;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bumptech.glide.Glide;

import concessionaria.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.objetos.PanelTopo;

public class actSelecionaRevenda extends ExtendedActivity {

    private Aplicacao app;

    /**
     * Starts as false, while getBoolean yields true only when extras exist without the key; so
     * with no extras at all, the screen is a listing where taps select nothing.
     */
    private boolean selecaoRevenda = false;
    private boolean apenasAgendamentos = false;
    private ERPDataTable dtRevendas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lay_seleciona_revenda);

        app = new Aplicacao(this, Geral.TModuloApp.Concessionaria);

        PanelTopo pnlTopo = new PanelTopo(this, "Seleção de Revenda", app);
        pnlTopo.closeListener = new Constantes.OnBtnCancel() {
            @Override
            public void onSelected(Object sender, String key) {
                finish();
            }
        };

        Bundle bd = this.getIntent().getExtras();
        boolean ocultarVoltar = false;

        if (this.getIntent().getExtras() != null) {
            ocultarVoltar = bd.getBoolean("OCULTAR_VOLTAR", false);
            selecaoRevenda = bd.getBoolean("SELECAO_REVENDA", true);
            apenasAgendamentos = bd.getBoolean("APENAS_AGENDAMENTOS", false);
        }

        // Hides the arrow and gives pnlTopo.content a click listener whose only work is the
        // app.ValidClick call.
        if (ocultarVoltar) {
            pnlTopo.imgArrow.setVisibility(View.GONE);
            pnlTopo.content.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       if (!app.ValidClick("pnltopo"))
                                                           return;

                                                   }
                                               }
            );
        }

        if (!selecaoRevenda)
            pnlTopo.lblTitulo.setText("Rede de Atendimento");

        DataBase db = DataBase.getInstance(this, app.configApp.DominioLogin, app.Modulo);
        SQLiteDatabase Banco = db.getWritableDatabase();

        DBLocalOperacoes DBLocal = new DBLocalOperacoes(Banco);

        String sQuery = "";

        // Both variants keep only rows with VISIVEL_CLIENTE = 1, and APENAS_AGENDAMENTOS also
        // requires DISPONIVEL_AGENDAMENTOS = 1. In the plain case the full query is "select * from
        // GER_EMPRESA where VISIVEL_CLIENTE = 1 order by ORDEM".
        if (apenasAgendamentos) {
            sQuery = " where VISIVEL_CLIENTE = 1 " +
                    " and DISPONIVEL_AGENDAMENTOS = 1 ";
        } else {
            sQuery = " where VISIVEL_CLIENTE = 1 ";
        }

        dtRevendas = DBLocal.BuscaDados(app.ctx, "select * from GER_EMPRESA " + sQuery + " order by ORDEM");

        // The adapter receives !selecaoRevenda as its redeAtendimento flag, so phone and address
        // taps work only when the list is not used for selection. It shares dtRevendas.Rows, so
        // click positions map straight onto that list.
        adpRevendas adp = new adpRevendas(Glide.with(app.ctx), this, dtRevendas.Rows, app, !selecaoRevenda);
        ListView lvRevendas = findViewById(R.id.laySelecionaRevendalista);
        lvRevendas.setAdapter(adp);

        lvRevendas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

                if (!app.ValidClick("listaclick"))
                    return;

                ERPDataTable.ERPDataRow row = dtRevendas.Rows.get(position);
                SelecionaRevenda(row);

            }

        });

    }

    /**
     * Outside selection mode this returns without effect; otherwise the caller receives the row
     * under the "VALUES" extra.
     */
    private void SelecionaRevenda(ERPDataTable.ERPDataRow row) {

        if (!selecaoRevenda)
            return;

        Intent intent = new Intent();
        intent.putExtra("VALUES", row.toRowValues());
        setResult(RESULT_OK, intent);
        finish();

    }

}
