/*
 * Shows one carousel page. criarInstancia puts the image URL, the position, the comma-joined URL
 * list and the caption into the fragment's arguments Bundle. onCreate builds the Aplicacao that
 * onCreateView and the tap handler use, and the fragment lifecycle runs onCreate before
 * onCreateView. onCreateView loads the image with Glide, sets the caption, and on a tap opens an
 * ImageSlider over every URL, starting at this page's position.
 */
package movi.componentes.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import componentes.R;

import java.util.ArrayList;
import java.util.Arrays;

import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.componentes.objetos.ImageSlider;

public class frgFotoCarousel extends Fragment{
    private static final String IMAGE_URL = "image_url";
    private static final String POSITION = "position";
    private static final String LISTA_URL = "lista_url";
    private static final String CAPTION = "image_caption";
    private Aplicacao app;

    /**
     * Values go into the arguments Bundle rather than fields because fragment arguments are kept
     * when the system recreates the fragment.
     */
    public static frgFotoCarousel criarInstancia(String imageUrl, int position, String listaUrl, String imageCaption) {
        frgFotoCarousel fragment = new frgFotoCarousel();
        Bundle args = new Bundle();
        args.putString(IMAGE_URL, imageUrl);
        args.putInt(POSITION, position);
        args.putString(LISTA_URL, listaUrl);
        args.putString(CAPTION, imageCaption);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.lay_fotos_carousel_item, container, false);

        ImageView image = ((ImageView) rootView.findViewById(R.id.image));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The tap is ignored unless app.ValidClick accepts it for the "imagem" key.
                if(!app.ValidClick("imagem"))
                    return;

                int pos = getArguments().getInt(POSITION);
                ArrayList<String> alUrl = new ArrayList<>();
                // Splits the joined list back into separate URLs, for example "a,b,c" becomes [a,
                // b, c]. The stored position indexes this list in the same order the adapter used.
                alUrl.addAll(Arrays.asList(getArguments().getString(LISTA_URL).split(",")));
                new ImageSlider(app, alUrl, pos, true).Show();
            }
        });

        String photoUrl = getArguments().getString(IMAGE_URL);

        // The image and its loading-drawable thumbnail are both center-cropped to 600x384, so the
        // placeholder fills the same area as the final photo.
        RequestOptions myOptions = new RequestOptions().centerCrop().override(600, 384);

        Glide.with(app.ctx)
                .load(photoUrl)
                .thumbnail(Glide.with(app.ctx).load(R.drawable.loading).override(600, 384).centerCrop())
                .apply(myOptions)
                .into(image);

        // Set the caption
        TextView lblCaption = ((TextView) rootView.findViewById(R.id.lblCaption));
        lblCaption.setText(getArguments().getString(CAPTION));

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A separate Aplicacao is created for each fragment from its own context, because the view
        // and click code depend on `app`.
        app = new Aplicacao(this.getContext(), Geral.TModuloApp.Concessionaria);
    }
}
