/*
 * Renders one attendance record into an inflated layout: status icon, title, optional icon, public
 * and internal notes, an optional Base64 image with caption, a large text line, a row of action
 * buttons and a horizontal file list. Each optional section is hidden when its value is empty or
 * its array is null or empty. Buttons report their action string through OnBtnok. File taps either
 * open a URL for types W, X and F or open an ImageSlider over the remaining files, starting at the
 * tapped one.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import componentes.R;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.objetos.ExtendedImageButton;
import movi.componentes.objetos.ImageSlider;

public class DadosAtendimentoItem
{
    /**
     * Called with the clicked button's action tag and an empty value; there is no null check, so
     * it must be set before any button is clicked.
     */
    public Constantes.OnBtnOk OnBtnok;
    public View content;
    private Aplicacao app;
    private Geral.TBuscaDadosAtendimentoResultadoRegistro registro;
    private LinearLayout slBotoes;
    /**
     * Loads the status icon, the optional icon and the button icons; the file adapter gets its own
     * Glide.with(ctx) instead.
     */
    private RequestManager glide;

    public DadosAtendimentoItem(Aplicacao app, Geral.TBuscaDadosAtendimentoResultadoRegistro registro, RequestManager glide)
    {
        this.app = app;
        this.registro = registro;
        this.glide = glide;
        content = ((Activity) app.ctx).getLayoutInflater().inflate(R.layout.lay_dados_atendimento_item, null);
        slBotoes = content.findViewById(R.id.slBotoes);

        LinearLayout slParent = content.findViewById(R.id.slParent);
        slParent.setBackgroundColor(Color.TRANSPARENT);
        // Clears any views the layout already has in the button row, so it holds only the buttons
        // AdicionaBotao appends.
        slBotoes.removeAllViews();

        ImageView imgStatus = (ImageView) content.findViewById(R.id.imgStatus);
        // The status icon is loaded without an empty check, unlike UrlIcone below.
        this.glide.load(this.registro.UrlIconeStatus).into(imgStatus);

        TextView lblTitulo = (TextView) content.findViewById(R.id.lblTitulo);
        lblTitulo.setText(this.registro.Titulo);

        ImageView imgIcon = (ImageView) content.findViewById(R.id.imgIcon);
        if (!Utils.StringEmpty(this.registro.UrlIcone))
        {
            imgIcon.setVisibility(View.VISIBLE);
            this.glide.load(this.registro.UrlIcone).into(imgIcon);
        }
        else
        {
            imgIcon.setVisibility(View.GONE);
        }

        TextView lblObservacaoPublica = (TextView) content.findViewById(R.id.lblObservacaoPublica);
        lblObservacaoPublica.setText(this.registro.ObservacaoPublica);
        if (Utils.StringEmpty(this.registro.ObservacaoPublica))
            lblObservacaoPublica.setVisibility(View.GONE);
        else
            lblObservacaoPublica.setVisibility(View.VISIBLE);

        TextView lblObservacaoPrivada = (TextView) content.findViewById(R.id.lblObservacaoPrivada);
        if (!Utils.StringEmpty(this.registro.DescricaoInterna))
        {
            lblObservacaoPrivada.setVisibility(View.VISIBLE);
            lblObservacaoPrivada.setText(this.registro.DescricaoInterna);
        }
        else
        {
            lblObservacaoPrivada.setVisibility(View.GONE);
        }

        View panelImagem = content.findViewById(R.id.panelImagem);
        if (!Utils.StringEmpty(this.registro.ImagemBase64))
        {
            panelImagem.setVisibility(View.VISIBLE);
            ImageView imgBase64 = (ImageView) content.findViewById(R.id.imgBase64);

            // Base64.decode throws IllegalArgumentException on malformed input, and
            // BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image.
            byte[] decodedString = Base64.decode(this.registro.ImagemBase64, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            Drawable drawable1= new BitmapDrawable(this.app.ctx.getResources(), decodedByte);
            imgBase64.setImageDrawable(drawable1);

            TextView lblLegendaImagem = (TextView) content.findViewById(R.id.lblLegendaImagem);
            lblLegendaImagem.setText(this.registro.LegendaImagem);
            if (Utils.StringEmpty(this.registro.LegendaImagem))
                lblLegendaImagem.setVisibility(View.GONE);
            else
                lblLegendaImagem.setVisibility(View.VISIBLE);
        }
        else
        {
            panelImagem.setVisibility(View.GONE);
        }

        TextView lblTextoGrande = (TextView) content.findViewById(R.id.lblTextoGrande);
        lblTextoGrande.setText(this.registro.LinhaTextoGrande);
        if (Utils.StringEmpty(this.registro.LinhaTextoGrande))
            lblTextoGrande.setVisibility(View.GONE);
        else
            lblTextoGrande.setVisibility(View.VISIBLE);

        View panelBotoes = content.findViewById(R.id.panelBotoes);
        // Each TBotao becomes one button, appended to slBotoes in array order.
        if (this.registro.Botoes != null && this.registro.Botoes.length > 0)
        {
            panelBotoes.setVisibility(View.VISIBLE);
            for (Geral.TBotao botao: this.registro.Botoes)
            {
                AdicionaBotao(botao.CorFundo,
                        botao.BorderWidth,
                        botao.CorTexto,
                        botao.TextSize,
                        botao.Texto,
                        botao.Acao,
                        botao.IconeSrc,
                        botao.IconSize,
                        botao.Largura,
                        botao.IconTintColor,
                        botao.OrientacaoVertical
                );
            }
        }
        else
        {
            panelBotoes.setVisibility(View.GONE);
        }

        RecyclerView listaArquivos = (RecyclerView) content.findViewById(R.id.listaArquivos);
        if (this.registro.Arquivos != null && this.registro.Arquivos.length > 0)
        {
            listaArquivos.setVisibility(View.VISIBLE);
            listaArquivos.setLayoutManager(new LinearLayoutManager(this.app.ctx, LinearLayoutManager.HORIZONTAL, false));

            adpDadosAtendimentoItemArquivos adpDadosAtendimentoItemArquivos = new adpDadosAtendimentoItemArquivos(app, Glide.with(this.app.ctx), this.registro.Arquivos);
            // The adapter passes the tapped TArquivo as data, so the cast relies on the adapter's
            // tap callback always supplying that type.
            adpDadosAtendimentoItemArquivos.OnTapTapped = new Constantes.DataSelectedObject()
            {
                @Override
                public void onSelected(Object data, String value)
                {
                    Geral.TArquivo arquivo = (Geral.TArquivo) data;
                    Item_OnTapTapped(arquivo);
                }
            };
            listaArquivos.setAdapter(adpDadosAtendimentoItemArquivos);
        }
        else
        {
            listaArquivos.setVisibility(View.GONE);
        }
    }

    /**
     * Tipo must be non-null for these equals calls; types W, X and F count as links and open in a
     * browser, and every other type is shown in the image slider.
     */
    private void Item_OnTapTapped(Geral.TArquivo arquivo)
    {
        if (arquivo.Tipo.equals("W") || arquivo.Tipo.equals("X") || arquivo.Tipo.equals("F"))
        {
            app.ut.OpenUrl(arquivo.Url);
            return;
        }
        ArrayList<String> lista = new ArrayList<>();
        // pos rises once for each non-link file up to and including the tapped one, matched by Id
        // with ==, so it ends as that file's 0-based index in lista. For files [image A, link W,
        // image B, image C] with C tapped: A gives pos 0, W is skipped, B gives 1, C gives 2 and
        // stops counting, so lista is [A, B, C] and pos is 2.
        int pos = -1;
        int i = 1;
        for(Geral.TArquivo item: this.registro.Arquivos)
        {
            if (item.Tipo.equals("W") || item.Tipo.equals("X") || item.Tipo.equals("F")) continue;
            if (i == 1)
            {
                pos++;
                if (item.Id == arquivo.Id)
                    i = 0;
            }
            // Every non-link file is added, including those after the match, so the slider can
            // page through all of them.
            lista.add(item.Url);
        }
        ImageSlider slider = new ImageSlider(app, lista, pos, true);
        slider.Show();
    }

    /**
     * larguraBorda is the border width, and the border colour is always white. A positive
     * largura is in dp and fixes the width; otherwise the button wraps its content. corTexto must
     * be a valid colour string, because Color.parseColor throws on bad input.
     */
    private void AdicionaBotao (String corFundo, int larguraBorda, String corTexto, int fonte, String texto, String acao, String icone, int tamanhoIcone, int largura, String corIcon, boolean orientacaoVertical)
    {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A positive largura is converted from dp to pixels, for example largura 120 gives a fixed
        // width of UnitDPtoInt(120).
        if (largura > 0) layoutParams = new LinearLayout.LayoutParams(app.ut.UnitDPtoInt(largura), ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 10 dp right margin separates consecutive buttons in the row.
        layoutParams.setMargins(0, 0, app.ut.UnitDPtoInt(10), 0);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        // tint stays 0 when corIcon is empty, and the same value is passed in two constructor
        // positions.
        int tint = 0; if (!Utils.StringEmpty(corIcon)) tint = Color.parseColor(corIcon);
        ExtendedImageButton button = new ExtendedImageButton(app.ctx, tint, Color.parseColor(corTexto), tamanhoIcone, texto, tint, fonte);

        // Vertical mode stacks the image centred above the label, gives the label 5 dp margins on
        // the left, top and right, and clears the image margins.
        if (orientacaoVertical)
        {
            LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) button.image.getLayoutParams();
            imgParams.gravity = Gravity.CENTER_HORIZONTAL;
            imgParams.setMargins(0, 0, 0, 0);

            LinearLayout.LayoutParams lblParams = (LinearLayout.LayoutParams) button.label.getLayoutParams();
            lblParams.setMargins(app.ut.UnitDPtoInt(5), app.ut.UnitDPtoInt(5), app.ut.UnitDPtoInt(5), 0);

            button.contentLayout.setOrientation(LinearLayout.VERTICAL);
        }

        // Without an icon the image is hidden and the button gets 20 dp padding on every side;
        // with an icon only 15 dp top and bottom padding is used.
        if (Utils.StringEmpty(icone))
        {
            button.image.setVisibility(View.GONE);
            button.setPadding(app.ut.UnitDPtoInt(20), app.ut.UnitDPtoInt(20), app.ut.UnitDPtoInt(20), app.ut.UnitDPtoInt(20));
        }
        else
        {
            button.image.setVisibility(View.VISIBLE);
            button.setPadding(0, app.ut.UnitDPtoInt(15), 0, app.ut.UnitDPtoInt(15));
            glide.load(icone).into(button.image);
        }

        // The action string is stored on the view so the shared click handler can read back which
        // button was pressed.
        button.setTag(acao);

        // The colour literal is never empty, so only a positive larguraBorda decides whether a
        // border is drawn.
        if (!Utils.StringEmpty("#FFFFFF") && larguraBorda > 0)
        {
            button.setBorderColor(Color.parseColor("#FFFFFF"));
            button.setBorderWidth(larguraBorda);
        }

        button.setCornerRadius(5);

        button.setColorsList(corFundo);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String tag = (String)v.getTag();
                // The action tag doubles as the ValidClick key, and the event is dropped when the
                // check fails.
                if(!app.ValidClick(tag)) return;
                OnBtnok.onSelected(tag, "");
            }
        });
        // Called after all styling and colours are set and before the button is added to the row.
        button.AtualizaLayout();
        slBotoes.addView(button, layoutParams);
    }
}
