/*
 * Adds one image tile to a given LinearLayout and uses Glide to load a picture into it from a URL
 * built from the file id. Tapping the picture opens an ImageSlider with that single image, and
 * tapping the delete button passes the id to the listener field, which the caller assigns after
 * construction. The constructor adds the view to the container itself, so creating the object is
 * enough to show it.
 */
package movi.componentes.objetos;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import componentes.R;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.componentes.Utils;

public class ImageEdit {
    private Aplicacao app;
    private String url;
    private double idArquivo;
    private LinearLayout layout;
    public View view;
    public ImageDeleteListner listener;
    private ImageView image;
    private View imgDelete;

    //Permite tratar um listener para deletar a imagem
    public interface ImageDeleteListner{
        void onDeletaImagem(double id);
    }

    public ImageEdit(Aplicacao appPai, String url, double idArquivo, LinearLayout container, boolean tamanhoFixo, boolean exibirBotaoApagar) {
        this.app = appPai;
        this.url = url;
        this.idArquivo = idArquivo;
        this.layout = container;

        LayoutInflater inflater = ((Activity)this.app.ctx).getLayoutInflater();
        // Inflated without a parent; the container's addView call below supplies the layout
        // params.
        view = inflater.inflate(R.layout.lay_image_edit, null);

        imgDelete = view.findViewById(R.id.imgDelete);
        if (exibirBotaoApagar){
            imgDelete.setVisibility(View.VISIBLE);
        }else{
            imgDelete.setVisibility(View.GONE);
        }

        image = view.findViewById(R.id.image);
        image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The tap is ignored when ValidClick rejects the given key; each action passes its
                // own key.
                if(!app.ValidClick("visualizar")){return;}

                // The id is a double; AsLongString gives its whole-number text, e.g. 1234.0
                // becomes "1234".
                String urlOriginal = Utils.MontaUrl(Utils.AsLongString(idArquivo), app.Configuracoes.S3ExternalFolder, Geral.TMontaUrlTipo.DIVERSA, Geral.TTipoRecurso.IMAGEM);

                ArrayList<String> listaGaleria = new ArrayList<>();
                listaGaleria.add(urlOriginal);

                // Opens the gallery at index 0 of a one-item list.
                ImageSlider galeria = new ImageSlider(app, listaGaleria, 0, true);
                galeria.Show();
            }
        });

        if (tamanhoFixo){
            // The fixed 210dp square size is set on the inflated params before the view is added.
            image.getLayoutParams().height = app.ut.UnitDPtoInt(210);
            image.getLayoutParams().width = app.ut.UnitDPtoInt(210);
        }


        View btnDeletar = view.findViewById(R.id.btnDelete);
        btnDeletar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!app.ValidClick("btndelete")){return;}

                // Passes back the id given to the constructor, through the listener the caller
                // assigned.
                listener.onDeletaImagem(idArquivo);
            }
        });

        this.layout.addView(view);

        // display the image
        String smallURL = Utils.MontaUrl(Utils.AsLongString(idArquivo), this.app.Configuracoes.S3ExternalFolder, Geral.TMontaUrlTipo.DIVERSA, Geral.TTipoRecurso.IMAGEM);
        RequestOptions requestOptions = new RequestOptions().centerCrop();

        // Shows the loading drawable until the image arrives, then centre-crops the image into the
        // ImageView.
        Glide.with(this.app.ctx)
                .load(smallURL)
                .thumbnail(Glide.with(this.app.ctx).load(R.drawable.loading))
                .apply(requestOptions)
                .into(image);
    }

}
