/*
 * Screen that lists the service history, or the follow-up of open services, for one chassis. It
 * builds a FichaSeguimentoHistorico from one default Aplicacao and one DMS Aplicacao and places
 * its content view in the layout. The history reloads when the refresh button is pressed and on
 * every resume after the first. Each time data refreshes, the header title is rewritten with the
 * record count.
 */
package movi.componentes.veiculo;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.objetos.PanelTopo;
import movi.componentes.oficina.FichaSeguimentoHistorico;

public class actHistoricoServico extends ExtendedActivity {

    private Aplicacao app, appDMS;
    /**
     * onResume also runs right after onCreate, so this flag skips that first call. Only later
     * returns to the screen trigger a reload.
     */
    private boolean criandoTela = true;
    private FichaSeguimentoHistorico historico;
    private PanelTopo pnlTopo;
    private int tipoSituacaoOs;
    private String chassi;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_historico_servico);

        Bundle bundle = getIntent().getExtras();

        int tipoModulo = bundle.getInt("TIPO_MODULO");
        // Defaults to 1 (history) when the extra is absent; 0 selects the follow-up title.
        this.tipoSituacaoOs = bundle.getInt("TIPO_SITUACAO_OS", 1);

        app = new Aplicacao(this, Geral.TModuloApp.values()[tipoModulo]);
        appDMS = new Aplicacao(this, Geral.TModuloApp.values()[tipoModulo], Geral.TTipoLocalServicos.LOCAL_DMS);

        double idClienteDMS = bundle.getDouble("ID_CLIENTE_DMS");
        this.chassi = bundle.getString("CHASSI", "");

        //////////////////////////////////////////////////////////////////////////
        // Monta o topo
        //////////////////////////////////////////////////////////////////////////

        pnlTopo = new PanelTopo(this, "Busca Cliente", appDMS);
        // The title given to the panel is replaced at once by AtualizaTitulo below.
        pnlTopo.closeListener = new Constantes.OnBtnCancel() {
            @Override
            public void onSelected(Object sender, String value) {
                finish();
            }
        };

        pnlTopo.btnSettings.setVisibility(View.VISIBLE);
        pnlTopo.btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("btnsettings"))
                    return;
                // historico is assigned later in onCreate, but a click can only arrive after
                // onCreate returns, so it is set by then.
                historico.BuscaHistoricoServicos();
            }
        });

        pnlTopo.imgSettings.setImageResource(R.drawable.ic_update_2);

        // -1 shows the title without a count until the first refresh reports one.
        AtualizaTitulo(-1);

        //////////////////////////////////////////////////////////////////////////
        // Montar a tela com o conteúdo
        //////////////////////////////////////////////////////////////////////////

        LinearLayout layContent = (LinearLayout) findViewById(R.id.gridContent);
        // The client id arrives as a double and is narrowed to int here, which drops any fraction.
        this.historico = new FichaSeguimentoHistorico(app, appDMS, this.chassi, (int) idClienteDMS, this.tipoSituacaoOs, false);
        historico.listener = new Constantes.DataRefreshedListener() {
            @Override
            public void onDataRefreshed(int count, String lastRefresh) {
                AtualizaTitulo(count);
            }
        };
        layContent.addView(historico.content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void AtualizaTitulo(int count) {
        String text = (this.tipoSituacaoOs == 0 ? "Acompanhar Serviço" : "Histórico de Serviços");

        // A negative count means "not loaded yet". Otherwise the count is appended, so 3 records
        // give "Histórico de Serviços (3)", and 0 still shows "(0)".
        if (count >= 0)
            text = text + " (" + count + ")";

        pnlTopo.lblTitulo.setText(text);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (this.criandoTela) {
            this.criandoTela = false;
            return;
        }

        historico.BuscaHistoricoServicos();
    }
}
