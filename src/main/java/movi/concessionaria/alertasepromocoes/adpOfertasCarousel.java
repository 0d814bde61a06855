/*
 * Binds each row of an ERPDataTable to a carousel card. Glide loads the row's promotional image
 * twice: once sharp with fitCenter over a loading thumbnail, and once blurred as the card
 * background. Both loads are sized from the row's NUMERO_3 and NUMERO_2 columns. The row's
 * NUMERO_6 value picks the action button's icon and label, and decides whether the bottom panel
 * shows at all. Taps on the button or the image pass through app.ValidClick and then hand the
 * bound row to the public listener field.
 */
package movi.concessionaria.alertasepromocoes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import concessionaria.R;

import jp.wasabeef.glide.transformations.BlurTransformation;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.objetos.ExtendedImageButton;

public class adpOfertasCarousel extends RecyclerView.Adapter<adpOfertasCarousel.ViewHolder> {

    /**
     * Assigned nowhere in this class, so the owner must set it before the first tap; otherwise the
     * click handlers throw a NullPointerException. Each accepted tap passes the row and an empty
     * string.
     */
    public Constantes.RowSelectedListener listener;
    private ERPDataTable dt;
    private Aplicacao app;
    /**
     * Extra top margin added on top of the top margin of the foreground image.
     */
    private int marginTop;

    private RequestManager glide;

    public adpOfertasCarousel(Aplicacao app, ERPDataTable dt, RequestManager glide, int marginTop)
    {
        this.app = app;
        this.dt = dt;
        this.glide = glide;
        this.marginTop = marginTop;
    }

    /**
     * pnlBottom is looked up with the componentes library's R, while the other ids come from this
     * module's R.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


        private ExtendedImageButton btnAcao;
        private ImageView imagem;
        private ImageView imagemFundo;
        private View pnlBottom;

        ViewHolder(View view)
        {
            super(view);
            btnAcao = (ExtendedImageButton) view.findViewById(R.id.btnAcao);
            imagem = (ImageView) view.findViewById(R.id.imagem);
            imagemFundo = (ImageView) view.findViewById(R.id.imagemFundo);
            pnlBottom = (View) view.findViewById(componentes.R.id.pnlBottom);

        }
    }

    @Override
    public adpOfertasCarousel.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(this.app.ctx).inflate(R.layout.lay_oferta_model, parent, false);
        adpOfertasCarousel.ViewHolder viewHolder = new adpOfertasCarousel.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(adpOfertasCarousel.ViewHolder holder, final int position) {

        // position indexes dt.Rows directly, so Rows must hold at least as many entries as
        // dt.Count() reports.
        final ERPDataTable.ERPDataRow row = this.dt.Rows.get(position);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.imagem.getLayoutParams();
        // Each side gets app.ut.UnitDPtoInt(5), and the top also gets marginTop; if that call
        // returns 15 and marginTop is 40, the top margin is 55.
        lp.setMargins(app.ut.UnitDPtoInt(5),app.ut.UnitDPtoInt(5)+marginTop, app.ut.UnitDPtoInt(5),app.ut.UnitDPtoInt(5));

        // Glide's override takes width then height, so NUMERO_3 sets the target width and NUMERO_2
        // the height; fitCenter keeps the whole image visible inside that box.
        RequestOptions opcoesImagem = new RequestOptions()
                .override(row.AsInteger("NUMERO_3"), row.AsInteger("NUMERO_2"))
                .fitCenter();

        // NUMERO_1 is used as an ordinal into TTipoRecurso, so a value outside the enum's range
        // throws ArrayIndexOutOfBoundsException during bind. The loading drawable shows as a
        // center-cropped thumbnail until the URL resolves.
        this.glide.load(
                Utils.MontaUrl(row.AsString("CAMPO_1"),
                        this.app.Configuracoes.S3ExternalFolder,
                        Geral.TMontaUrlTipo.PROMOCAO,
                        Geral.TTipoRecurso.values()[row.AsInteger("NUMERO_1")]))
                .thumbnail(this.glide.load(R.drawable.loading).centerCrop())
                .apply(opcoesImagem)
                .into(holder.imagem);

        // The background shows colorPrimaryDark until the blurred image arrives, at the same
        // override size as the foreground.
        RequestOptions opcoesImagemFundo = new RequestOptions()
                .placeholder(R.color.colorPrimaryDark)
                .override(row.AsInteger("NUMERO_3"), row.AsInteger("NUMERO_2"));

        // Same URL as the foreground, blurred with BlurTransformation(20,3), so the background
        // echoes the image behind it.
        this.glide.load(
                Utils.MontaUrl(row.AsString("CAMPO_1"),
                        this.app.Configuracoes.S3ExternalFolder,
                        Geral.TMontaUrlTipo.PROMOCAO,
                        Geral.TTipoRecurso.values()[row.AsInteger("NUMERO_1")]))
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(20,3)))
                .apply(opcoesImagemFundo)
                .into(holder.imagemFundo);

        //Botao de acao

        int iconeAcao = R.drawable.ic_link;
        // Types matched by none of the checks below keep the link icon and an empty label.
        String textoAcao = "";
        // NUMERO_6 is an ordinal into TTipoInteratividade; an out-of-range value throws here.
        Geral.TTipoInteratividade tipointeratividade = Geral.TTipoInteratividade.values()[row.AsInteger("NUMERO_6")];
        if (tipointeratividade == Geral.TTipoInteratividade.ATENDIMENTO_CHAT) {
            iconeAcao = R.drawable.ic_chat_white;
            textoAcao = "Saiba mais";
        }


        if (tipointeratividade == Geral.TTipoInteratividade.AGENDAMENTO_OFICINA) {
            iconeAcao = R.drawable.ic_calendar_4;
            textoAcao = "Agendar Serviço";
        }
        if (tipointeratividade == Geral.TTipoInteratividade.LINK_URL) {
            iconeAcao = R.drawable.ic_link;
            // For links, the button label comes from the row's CAMPO_2 column.
            textoAcao = row.AsString("CAMPO_2");
        }
        holder.btnAcao.setText(textoAcao);
        holder.btnAcao.setIconSource(iconeAcao);
        // The button and the image share the ValidClick key "rowselected" and report the same row.
        holder.btnAcao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!app.ValidClick("rowselected")) return;
                listener.onRowSelected(row, "");
            }
        });

        holder.imagem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!app.ValidClick("rowselected")) return;
                listener.onRowSelected(row, "");
            }
        });

        // Visibility is set in both branches because recycled holders keep the previous row's
        // state.
        if (tipointeratividade == Geral.TTipoInteratividade.SEM_INTERATIVIDADE)
            holder.pnlBottom.setVisibility(View.GONE);
        else
            holder.pnlBottom.setVisibility(View.VISIBLE);
    }


    @Override
    public int getItemCount() {
        // The item count comes from the table, not from Rows.size().
        return this.dt.Count();
    }

}
