/*
 * Shows one photo from a list in a fragment and reports taps on it to the host through broadcasts.
 * criarInstancia packs the URL array, index, broadcast suffix, module ordinal, caption and file id
 * into the arguments bundle. onCreate and onCreateView read them back, so each fragment has to
 * come from criarInstancia. Both tap targets send an intent whose action is the app signature
 * followed by the broadcast name. An OPERACAO extra tells the receiver which target fired, and
 * POSITION gives the photo index.
 */
package movi.componentes.oficina;

import android.content.Intent;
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

import movi.componentes.Aplicacao;
import movi.componentes.Geral;

// Deve receber em seus argumentos:
// 1. Array de URLs das imagens
// 2. Posição da imagem que deve ser exibida
//
public class frgFichaFoto extends Fragment {

    /**
     * Bundle keys, private so criarInstancia is the only place that fills them.
     */
    private static final String LISTA_URL = "listaUrl";
    private static final String POSITION = "position";
    private static final String CAPTION = "caption";
    private static final String ID_ARQUIVO = "idarquivo";
    private static final String TIPO_MODULO = "tipomodulo";
    private static final String BROADCAST_NAME = "broadcastName";

    private Aplicacao app;

    public static frgFichaFoto criarInstancia(final String[] listaUrl, int position, final String broadcastName, int tipomodulo, String caption, long idArquivo) {
        frgFichaFoto fragment = new frgFichaFoto();
        Bundle bundle = new Bundle();
        bundle.putStringArray(LISTA_URL, listaUrl);
        bundle.putInt(POSITION, position);
        bundle.putString(BROADCAST_NAME, broadcastName);
        bundle.putInt(TIPO_MODULO, tipomodulo);
        bundle.putString(CAPTION, caption);
        bundle.putLong(ID_ARQUIVO, idArquivo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Kept empty because the framework recreates fragments through this constructor and restores
     * them only from the arguments bundle.
     */
    public frgFichaFoto() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int tipomodulo = getArguments().getInt(TIPO_MODULO);
        // tipomodulo is an ordinal into TModuloApp.values(), so it must be a valid index or this
        // throws ArrayIndexOutOfBoundsException.
        app = new Aplicacao(getContext(), Geral.TModuloApp.values()[tipomodulo]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final String broadcastName = getArguments().getString(BROADCAST_NAME);

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.lay_ficha_seguimento_imagem, container, false);
        final ImageView imgFoto = rootView.findViewById(R.id.image);
        imgFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!app.ValidClick("imagem"))
                    return;

                // The position is read from the arguments at tap time, the same index the image
                // was loaded from.
                int position = getArguments().getInt(POSITION);
                Intent i = new Intent(Aplicacao.getAppSignature(app.ctx) + broadcastName);
                i.putExtra("OPERACAO", "VISUALIZAR_FOTO");
                i.putExtra("POSITION", position);
                app.ctx.sendBroadcast(i);

            }
        });

        String caption = getArguments().getString(CAPTION);
        TextView lblCaption = rootView.findViewById(R.id.lblCaption);
        lblCaption.setText(caption);

        final long idArquivo = getArguments().getLong(ID_ARQUIVO);
        View panelOptions = rootView.findViewById(R.id.panelOptions);
        panelOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int position = getArguments().getInt(POSITION);
                Intent i = new Intent(Aplicacao.getAppSignature(app.ctx) + broadcastName);
                i.putExtra("OPERACAO", "OPCOES_FOTO");
                i.putExtra("POSITION", position);
                app.ctx.sendBroadcast(i);

            }
        });

        // The options panel appears only for a stored file, an id above zero; 0 or a negative id
        // hides it and frees its space.
        if (idArquivo > 0)
            panelOptions.setVisibility(View.VISIBLE);
        else
            panelOptions.setVisibility(View.GONE);


        int position = getArguments().getInt(POSITION);
        String[] listaUrl = getArguments().getStringArray(LISTA_URL);
        // The index must lie inside the URL array. The chosen URL is center-cropped to 600 by 384,
        // with a loading drawable of the same size as thumbnail until it arrives.
        String url = listaUrl[position];

        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .override(600, 384);


        Glide.with(app.ctx)
                .load(url)
                .thumbnail(
                        Glide.with(app.ctx).load(R.drawable.loading)
                                .override(600, 384)
                                .centerCrop()
                )
                .apply(requestOptions)
                .into(imgFoto);

        return rootView;
    }

}
