/*
 * Lets the user choose a preferred store from the local GER_EMPRESA table, limited to rows with
 * VISIVEL_CLIENTE = 1. The stores are shown in a RecyclerView grid through adpLojaPreferencia. The
 * select button starts shrunk with a waiting label and grows into Confirmar once a row is tapped.
 * Confirming sends the adapter's selected company id to the server on a worker thread. On success
 * the session is closed, login data is cleared and a new login is made, and the activity finishes
 * only if that login also succeeds.
 */
package movi.concessionaria.cadastro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import concessionaria.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.ExtendedActivity;

public class actLojaPreferencia extends ExtendedActivity {

    // region [Variaveis]
    private Aplicacao app;
    private ERPDataTable dtRevendas;
    private GridLayoutManager gridLayoutManager;
    private Button btnSelecionar;
    private adpLojaPreferencia adapter;
    private RecyclerView listaRevenda;
    /**
     * Written by the worker thread and read on the main thread after the post.
     */
    private boolean operacaoOK;
    private View progress;
    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_loja_preferencia);

        app = new Aplicacao(this, Geral.TModuloApp.Concessionaria);

        // Progress
        progress = findViewById(R.id.layProgressOverlay);
        progress.setVisibility(View.GONE);

        // Botão
        btnSelecionar = findViewById(componentes.R.id.layLojaPreferenciabtnSelecionar);
        btnSelecionar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!app.ValidClick("btnselecionar"))
                {
                    return;
                }
                Handle_Clicked();
            }
        });

        // The 0.9 scale marks the waiting state; Item_OnTapTapped animates it back to 1.
        btnSelecionar.setScaleX(0.9f);
        btnSelecionar.setScaleY(0.9f);
        btnSelecionar.setText("Aguardando Seleção");

        int statusBarHeight = app.ut.getStatusBarHeight();
        // When the status bar height is known, the top padding becomes that height plus 20 dp, so
        // the header sits below the bar.
        if (statusBarHeight > 0)
        {
            LinearLayout laySlTopo = findViewById(R.id.slTopo);
            laySlTopo.setPadding(app.ut.UnitDPtoInt(20), statusBarHeight + app.ut.UnitDPtoInt(20), app.ut.UnitDPtoInt(20), 0);
        }

        // Banco
        DBLocalOperacoes op = new DBLocalOperacoes(DataBase.getInstance(this, app.configApp.DominioLogin, app.Modulo).getWritableDatabase());
        dtRevendas = op.BuscaDados(app.ctx,"select * from GER_EMPRESA where VISIVEL_CLIENTE = 1 ");

        // More than four stores switch the grid to two columns. For example, five stores fill
        // three rows of two, while four or fewer take one row each.
        int vColunas = 1;
        if (dtRevendas.Count() > 4)
        {
            vColunas = 2;
        }

        // Lista
        listaRevenda = findViewById(R.id.listaRevenda);
        gridLayoutManager = new GridLayoutManager(this, vColunas);
        listaRevenda.setLayoutManager(gridLayoutManager);

        // Adapter
        adapter = new adpLojaPreferencia(Glide.with(app.ctx), app, dtRevendas);
        // Row taps only update the button. The chosen id is read later from
        // adapter.idEmpresaSelecionada.
        adapter.listener = new Constantes.RowSelectedListener()
        {
            @Override
            public void onRowSelected(ERPDataTable.ERPDataRow row, String keyCode)
            {
                Item_OnTapTapped(row);
            }
        };
        listaRevenda.setAdapter(adapter);

    }

    private void Handle_Clicked()
    {
        // An id of zero or less means no store has been chosen.
        if (adapter.idEmpresaSelecionada <= 0)
        {
            app.ut.MensagemAviso("Selecione uma loja para continuar.");
            return;
        }

        progress.setVisibility(View.VISIBLE);
        final Handler handler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {

                // The steps run in order: save the preference, close the session, clear the login
                // data, then log in again with empty strings. operacaoOK ends up holding the
                // result of that new login. If saving fails, the session is left as it was.
                operacaoOK = app.AtualizaLojaPreferencia(adapter.idEmpresaSelecionada);

                if (operacaoOK)
                {
                    app.FecharSessao(true);
                    app.LimpaLogin();
                    operacaoOK = app.EfetuaLogin("","", "");
                }

                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (isFinishing())
                        {
                            return;
                        }

                        if (operacaoOK)
                        {
                            finish();
                        }
                        else
                        {
                            // The overlay is hidden only on failure; on success the activity
                            // finishes with it still shown.
                            progress.setVisibility(View.GONE);
                            app.ut.MensagemAviso(app.getMensagemErro());
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The row argument is not used; any tap just enlarges the button and relabels it.
     */
    private void Item_OnTapTapped(ERPDataTable.ERPDataRow row)
    {
        btnSelecionar.animate().scaleX(1f).setDuration(250);
        btnSelecionar.animate().scaleY(1f).setDuration(250);
        btnSelecionar.setText("Confirmar");
    }
}
