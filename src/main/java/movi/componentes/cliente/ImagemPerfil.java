/*
 * Builds a circular profile picture with a 4 dp black border that is DpLado dp wide and tall. The
 * image comes from a URL loaded through Glide, or from a resource ID, or, when neither is given,
 * from a loading or default-user drawable chosen by Loading. SetImageUrl can later swap in another
 * URL image.
 */
package movi.componentes.cliente;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import componentes.R;

import de.hdodenhof.circleimageview.CircleImageView;

import movi.componentes.Aplicacao;
import movi.componentes.Utils;

public class ImagemPerfil {
    private Aplicacao app;

    public View content;
    public CircleImageView image;

    public ImagemPerfil(Aplicacao app, String icone, int IdRes, int DpLado, boolean Loading){
        this.app = app;

        // infla container usado para mostrar objeto
        content = ((Activity) app.ctx).getLayoutInflater().inflate(R.layout.lay_imagem_perfil, null);

        // configura borda da imagem
        image = (CircleImageView) content.findViewById(R.id.image);
        image.setBorderWidth(app.ut.UnitDPtoInt(4));
        image.setBorderColor(Color.parseColor("#000000"));

        // If both icone and IdRes are given, the resource is set at once while the Glide load is
        // still pending, so the URL image can replace it when it finishes.
        boolean imagemCarregada = false;

        if(!Utils.StringEmpty(icone)) {
            SetImageUrl(icone);
            imagemCarregada = true;
        }

        if(IdRes > 0) {
            imagemCarregada = true;
            image.setImageResource(IdRes);
        }

        if(!imagemCarregada) {
            if (Loading)
                image.setImageResource(R.drawable.ic_camera_loading);
            else
                image.setImageResource(R.drawable.ic_user_2);
        }

        // Width and height both equal DpLado converted to pixels, and they are LinearLayout
        // params, so content is meant for a LinearLayout parent.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                app.ut.UnitDPtoInt(DpLado), app.ut.UnitDPtoInt(DpLado));

        content.setLayoutParams(lp);
    }

    public void SetImageUrl(String url){
        // Centre-cropped URL load that shows the loading drawable as a thumbnail until the image
        // is ready.
        RequestOptions options = new RequestOptions().centerCrop();
        Glide.with(this.app.ctx).load(url).thumbnail(Glide.with(this.app.ctx).load(R.drawable.loading)).apply(options).into(image);
    }
}
