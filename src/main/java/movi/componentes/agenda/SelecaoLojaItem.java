/*
 * Inflates one store card with a title, an image and a check mark, and reports clicks as its
 * company id through OnSelected. The image is loaded with the shared Glide manager from a URL
 * built from the company id and photo version. When the version is not positive, the loading
 * drawable is shown instead. AtualizaMarcado switches between selected and unselected styling and
 * is also applied once at construction.
 */
package movi.componentes.agenda;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;

public class SelecaoLojaItem
{
    /**
     * Must be set before the card is clicked; it receives idEmpresa and an empty string.
     */
    public Constantes.OnBtnOk OnSelected;
    public int idEmpresa;
    public boolean Marcado;

    private Aplicacao app;
    private LinearLayout slBack, slBottom;
    private ImageView imgCheck;
    private TextView lblTitulo;

    public View content;

    public SelecaoLojaItem(Aplicacao app, String parTitulo, boolean parSelecionado, int parIdEmpresa, RequestManager gl, int versaoFoto)
    {
        this.app = app;
        this.idEmpresa = parIdEmpresa;

        LayoutInflater inflater = ((Activity) this.app.ctx).getLayoutInflater();

        content = inflater.inflate(R.layout.lay_selecao_loja_item, null);

        imgCheck = content.findViewById(R.id.imgCheck);
        slBack = content.findViewById(R.id.slBack);
        slBottom = content.findViewById(R.id.slBottom);

        // Clicks are checked with ValidClick using a key that includes idEmpresa, and clicks it
        // rejects are ignored.
        content.findViewById(R.id.slContent).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!SelecaoLojaItem.this.app.ValidClick("content" + idEmpresa))
                    return;

                OnSelected.onSelected(idEmpresa, "");
            }
        });

        lblTitulo = content.findViewById(R.id.lblTitulo);
        lblTitulo.setText(parTitulo);

        ImageView image = content.findViewById(R.id.imagem);

        if (versaoFoto > 0)
        {
            // The key is the id and version joined by a dash, so company 7 with version 3 gives
            // "7-3"; a new version therefore gives a new URL.
            String logoEmpresa = Utils.MontaUrl(this.idEmpresa + "-" + versaoFoto, this.app.Configuracoes.S3ExternalFolder, Geral.TMontaUrlTipo.LOJA, Geral.TTipoRecurso.IMAGEM);

            // Glide shows the loading drawable until the image arrives, crops it to fill the view
            // and requests it at 800 by 284 pixels.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.ic_loja_loading_2)
                    .centerCrop()
                    .override(800, 284);

            gl.load(logoEmpresa).apply(options).into(image);
        }
        else
        {
            image.setImageResource(R.drawable.ic_loja_loading_2);
        }

        AtualizaMarcado(parSelecionado);
    }

    public void AtualizaMarcado(boolean parValor)
    {
        // Marcado mirrors the last value applied.
        Marcado = parValor;

        if (parValor)
        {
            imgCheck.setImageResource(R.drawable.ic_check_4);
            // Selected cards fade slBack to alpha 0.2 over 200 ms, and unselected cards fade it to
            // 0.6.
            slBack.animate().alpha(0.2f).setDuration(200);

            lblTitulo.setTextColor(app.ctx.getResources().getColor(R.color.botao_acao_text_color));

            slBottom.setBackgroundColor(app.ctx.getResources().getColor(R.color.botao_acao_background_color));
        }
        else
        {
            imgCheck.setImageResource(R.drawable.ic_check_4_un);
            slBack.animate().alpha(0.6f).setDuration(200);

            lblTitulo.setTextColor(Color.WHITE);

            slBottom.setBackgroundColor(Color.BLACK);
        }
    }
}
