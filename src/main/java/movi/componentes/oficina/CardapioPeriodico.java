/*
 * Builds one selectable service card from an inflated layout, in one of two modes chosen by
 * whether both mileage and months are given. With either one empty, it shows the description and,
 * when positive, the price with a struck-through previous price; otherwise it shows only the
 * mileage and months. The select button opens a CardapioAgendamentoItem built from the stored
 * fields and hands it the OnSelecionado callback.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Utils;

public class CardapioPeriodico
{
    /**
     * Read at click time rather than in the constructor, so a caller can assign it after
     * construction and it still reaches the opened CardapioAgendamentoItem.
     */
    public Constantes.OnBtnOk OnSelecionado;
    private Aplicacao app;
    public View content;
    private int idServico;
    private boolean periodico;
    private double preco;
    private String descricao;
    private String km;
    private String listaKit;
    private String maodeobra;
    private double tempo;
    private String tipoServico;

    public CardapioPeriodico(Aplicacao app, String km, String meses, String descricao, boolean periodico, int idServicoOficina, String listaIdKit, double tempoEstimado, String tipoServico, double preco, double reducao, String maodeobra)
    {
        this.app = app;
        this.periodico = periodico;
        this.descricao = descricao;
        this.idServico = idServicoOficina;
        this.listaKit = listaIdKit;
        this.tempo = tempoEstimado;
        this.tipoServico = tipoServico;
        this.preco = preco;
        this.km = km;
        this.maodeobra = maodeobra;
        content = ((Activity) app.ctx).getLayoutInflater().inflate(R.layout.lay_cardapio_periodico, null);

        Button btnSelecionar = (Button) content.findViewById(R.id.btnSelecionar);
        // A white action background gets the black button drawable instead, and the text is forced
        // to white only when the configured text colour is black.
        if (app.ctx.getResources().getString(R.string.botao_acao_background_colorS).equals("#FFFFFF"))
        {
            btnSelecionar.setBackgroundResource(R.drawable.botao_acao_black);
            if (app.ctx.getResources().getString(R.string.botao_acao_text_colorS).equals("#000000"))
                btnSelecionar.setTextColor(Color.parseColor("#FFFFFF"));
        }

        View slPeriodico = content.findViewById(R.id.slPeriodico);
        TextView lblDescricao = (TextView) content.findViewById(R.id.lblDescricao);

        TextView lblKm = (TextView) content.findViewById(R.id.lblKm);
        TextView lblTempo = (TextView) content.findViewById(R.id.lblTempo);

        LinearLayout slPreco = (LinearLayout) content.findViewById(R.id.slPreco);
        TextView lblPreco = (TextView) content.findViewById(R.id.lblPreco);
        TextView lblPrecoAnterior = (TextView) content.findViewById(R.id.lblPrecoAnterior);
        // The strike-through is set here once, so any text later shown in this label always
        // appears crossed out.
        lblPrecoAnterior.setPaintFlags(lblPrecoAnterior.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Either value empty selects description mode; both must be non-empty for the
        // mileage/months mode.
        if (Utils.StringEmpty(km) || Utils.StringEmpty(meses))
        {
            slPeriodico.setVisibility(View.GONE);
            lblDescricao.setVisibility(View.VISIBLE);
            lblDescricao.setText(descricao);
            if (preco > 0){
                slPreco.setVisibility(View.VISIBLE);
                lblPreco.setText("R$ " + app.ut.FormatCurrency(preco));
                // reducao is shown as the crossed-out earlier price, for example preco 80 and
                // reducao 100 shows "R$ " plus the formatted 100 struck through next to the
                // formatted 80.
                if (reducao > 0){
                    lblPrecoAnterior.setVisibility(View.VISIBLE);
                    lblPrecoAnterior.setText("R$ " + app.ut.FormatCurrency(reducao));
                }else
                    lblPrecoAnterior.setVisibility(View.GONE);
            }else
                slPreco.setVisibility(View.GONE);

        }else{
            slPreco.setVisibility(View.GONE);
            slPeriodico.setVisibility(View.VISIBLE);
            lblDescricao.setVisibility(View.GONE);
            // km must parse as an integer here, or Integer.valueOf throws NumberFormatException;
            // "10000" becomes FormatThousandSeparator(10000) followed by " Km".
            lblKm.setText(app.ut.FormatThousandSeparator(Integer.valueOf(km)) +" Km");
            lblTempo.setText(meses +" Meses");
        }

        content.findViewById(R.id.btnSelecionar).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The click is ignored when ValidClick rejects the "btnselecionar" key.
                if(!app.ValidClick("btnselecionar")) return;

                // meses and reducao are not passed on; the item receives the constructor values
                // stored in the fields.
                CardapioAgendamentoItem c = new CardapioAgendamentoItem(app, descricao, periodico, idServico, listaKit, tempo, tipoServico, CardapioPeriodico.this.preco, CardapioPeriodico.this.km,maodeobra);
                c.OnSelecionado = OnSelecionado;
                c.Show();
            }
        });
    }

}
