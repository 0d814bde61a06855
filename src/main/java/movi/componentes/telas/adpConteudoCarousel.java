/*
 * Supplies the pages of the carousel in adpConteudo, one page per image. Each page loads its URL
 * through the shared Glide RequestManager, center-cropped behind a loading placeholder, and hides
 * its bottom strip. A tap on a page opens ImageSlider over every image URL of the item, starting
 * at the tapped page.
 */
package movi.componentes.telas;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import componentes.R;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.componentes.objetos.ImageSlider;

public class adpConteudoCarousel extends RecyclerView.Adapter<adpConteudoCarousel.ViewHolder> {
	private Aplicacao app;
	private Geral.TBuscaConteudoResultadoItemImagem[] itens;
	private RequestManager glide;

	adpConteudoCarousel(Aplicacao app, Geral.TBuscaConteudoResultadoItemImagem[] itens, RequestManager glide) {
		this.app = app;
		this.itens = itens;
		this.glide = glide;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(app.ctx);
		View v = inflater.inflate(R.layout.lay_fotos_carousel_item,parent,false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		// position is final so the click listener below can pass it as the slider's start index.
		final String foto  = itens[position].Url;
		RequestOptions mRequestOptions = new RequestOptions().centerCrop();
		glide.load(foto)
				.thumbnail(glide.load(R.drawable.loading).centerCrop())
				.apply(mRequestOptions)
				.into(holder.image);

		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!app.ValidClick("imageclick")) { return; }
				ArrayList<String> imagens = new ArrayList<>();
				// The URL list is rebuilt on each tap from itens in order, so its indices match
				// the page positions.
				for(Geral.TBuscaConteudoResultadoItemImagem item : itens) {
					imagens.add(item.Url);
				}

				new ImageSlider(app, imagens, position, true).Show();
			}
		});

		holder.slBottom.setVisibility(View.GONE);
	}

	@Override
	public int getItemCount() {
		return itens.length;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView image;
		private View slBottom;

		ViewHolder(View itemView) {
			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.image);
			slBottom = itemView.findViewById(R.id.slBottom);
		}
	}
}
