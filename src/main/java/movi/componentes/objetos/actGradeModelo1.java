/*
 * Shows the result of one SQL command as a list. onCreate reads the command, the title and an
 * optional service-location index from the intent extras, and builds an Aplicacao and a top panel
 * from them. It then runs app.BuscaDados on a worker thread to fill an ERPDataTable. A main-looper
 * Handler posts the outcome back to the UI thread. There the screen either shows the error and
 * closes, or shows the row count in the title together with either the empty-state layout or a
 * ListView backed by adpDadosGrade.
 */
package movi.componentes.objetos;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.ExtendedActivity;

public class actGradeModelo1 extends ExtendedActivity {

    private String titulo;
    private String comandoSQL;

    private PanelTopo pnlTopo;
    private ERPDataTable dt;

    private Handler handler;

    private View progress;
    private RelativeLayout rlSemRegistros;
    private ListView lista;

    private Aplicacao app;

    /**
     * Written by the worker thread and read only in the runnable it posts afterwards, so the read
     * always sees the finished query result.
     */
    private boolean operacaook;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_grade_modelo_1);

        Geral.TTipoLocalServicos tipoLocal = Geral.TTipoLocalServicos.LOCAL_PRINCIPAL;

        Bundle extras = getIntent().getExtras();
        // The extras are used without a null check, so this screen must be started with COMANDO
        // and TITULO supplied.
        comandoSQL = extras.getString("COMANDO");
        titulo = extras.getString("TITULO");
        int local = extras.getInt("LOCAL_SERVICOS", -1);

        // A missing LOCAL_SERVICOS yields -1 and keeps LOCAL_PRINCIPAL; any other value is taken
        // as an ordinal, e.g. 1 selects the second TTipoLocalServicos constant.
        if (local >= 0) tipoLocal = Geral.TTipoLocalServicos.values()[local];

        app = new Aplicacao(this, Geral.TModuloApp.Geral, tipoLocal);

        pnlTopo = new PanelTopo(this, titulo, app);

        pnlTopo.closeListener = new Constantes.OnBtnCancel() {
            @Override
            public void onSelected(Object objectParam, String param) {
                finish();
            }
        };

        progress = findViewById(R.id.layProgressOverlay);
        rlSemRegistros = (RelativeLayout)findViewById(R.id.layGradeModelo1semregistros);
        lista = (ListView)findViewById(R.id.layGradeModelo1lista);

        progress.setVisibility(View.VISIBLE);
        operacaook = false;

        dt = new ERPDataTable(this, app.Modulo);

        handler = new Handler(Looper.getMainLooper());
        // Both result views stay hidden while loading, so that afterwards exactly one of them is
        // made visible.
        rlSemRegistros.setVisibility(View.GONE);
        lista.setVisibility(View.GONE);

        Thread thread = new Thread(new Runnable(){
            public void run(){
                operacaook = app.BuscaDados(new String[]{comandoSQL}, new ERPDataTable[]{dt}, null, null);

                handler.post(new Runnable() {
                    public void run() {
                        // The user may have closed the screen during the query, so the views are
                        // left alone in that case.
                        if (isFinishing()) return;

                        progress.setVisibility(View.GONE);

                        if (!operacaook){
                            app.ut.MensagemAviso(app.getMensagemErro());
                            finish();
                        }else {
                            // The title is extended with the row count, e.g. "Clientes" with 12
                            // rows becomes "Clientes (12)".
                            titulo += " (" + dt.Count() + ")";
                            pnlTopo.lblTitulo.setText(titulo);

                            if (dt.Count() == 0){
                                rlSemRegistros.setVisibility(View.VISIBLE);
                            }else{
                                lista.setVisibility(View.VISIBLE);

                                adpDadosGrade adp = new adpDadosGrade(app.ctx, dt.Rows, app);
                                lista.setAdapter(adp);
                            }
                        }
                    }
                });

            }
        });

        thread.start();

    }

}
