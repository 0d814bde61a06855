/*
 * Binds an array of content items to list rows. For each item it shows no image, a single image
 * loaded with Glide, or a ViewPager2 carousel backed by adpConteudoCarousel with arrow buttons and
 * a dot indicator. Each bind sizes the image area to the first image's ratio, or restores the
 * ratio that ViewHolder captured from the layout. ViewHolder also keeps the page callback, so a
 * recycled row can unregister it before a new one is attached. When listener is set, it takes over
 * taps on a single image; otherwise those taps open ImageSlider.
 */
package movi.componentes.telas;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import componentes.R;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.objetos.ExtendedIndicatorView;
import movi.componentes.objetos.ImageSlider;

public class adpConteudo extends RecyclerView.Adapter<adpConteudo.ViewHolder> {
	/**
	 * When set, a tap on a single image calls onSelected with two nulls instead of opening the
	 * slider; carousel pages do not use it.
	 */
	public Constantes.OnBtnOk listener;

	private Aplicacao app;
	private Geral.TBuscaConteudoResultadoItem[] itens;
	private RequestManager glide;

	/**
	 * getItemCount returns itens.length, so the array given here must not be null.
	 */
	adpConteudo(RequestManager glide, Aplicacao app, Geral.TBuscaConteudoResultadoItem[] itens) {
		this.glide = glide;
		this.app = app;
		this.itens = itens;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_conteudo_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final Geral.TBuscaConteudoResultadoItem item = itens[position];

		// Tem imagem?
		if(item.Imagens != null && item.Imagens.length > 0) {
			// Redimensiona a área da imagem para se adequar a imagem da tela
			ConstraintLayout.LayoutParams ccl = (ConstraintLayout.LayoutParams)holder.parent.getLayoutParams();
			// Sizes the area by the first image's aspect ratio, for example width 1080 and height
			// 720 give "H,1080:720". Items without images get back the layout's original
			// ratio.
			ccl.dimensionRatio = "H," + item.Imagens[0].Largura + ":" + item.Imagens[0].Altura;
			holder.parent.setLayoutParams(ccl);

			// Uma imagem somente
			if(item.Imagens.length == 1) {
				holder.imagem.setVisibility(View.VISIBLE);
				holder.rlCarousel.setVisibility(View.GONE);
				holder.slArrowLeft.setVisibility(View.GONE);
				holder.slArrowRight.setVisibility(View.GONE);

				holder.imagem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Taps rejected by ValidClick are ignored, before the listener is even
						// checked.
						if(!app.ValidClick("imagemClick")) { return; }
						if(listener != null) {
							listener.onSelected(null, null);
							return;
						}

						String foto  = item.Imagens[0].Url;
						ArrayList<String> imagens = new ArrayList<>();
						imagens.add(foto);
						new ImageSlider(app, imagens, 0, false).Show();
					}
				});

				String foto  = item.Imagens[0].Url;
				// The image and its loading-placeholder thumbnail are loaded at the pixel size
				// declared for the image, for example 1080 by 720, matching the ratio set on the
				// container above.
				RequestOptions mRequestOptions = new RequestOptions().override(item.Imagens[0].Largura, item.Imagens[0].Altura);
				glide.load(foto)
						.thumbnail(glide.load(R.drawable.loading).override(item.Imagens[0].Largura, item.Imagens[0].Altura).centerCrop())
						.apply(mRequestOptions)
						.into(holder.imagem);

			// Imagens em carrossel
			} else {
				holder.imagem.setVisibility(View.GONE);
				holder.rlCarousel.setVisibility(View.VISIBLE);
				// A new indicator, pager adapter and page callback are created on every bind.
				// The callback from an earlier bind is unregistered from a recycled pager.
				final ExtendedIndicatorView indicator = new ExtendedIndicatorView(app, 0, item.Imagens.length);
				adpConteudoCarousel adapter = new adpConteudoCarousel(app, item.Imagens, glide);

				// Keeps one page on each side of the visible one attached.
				holder.pager.setOffscreenPageLimit(1);
				holder.pager.setAdapter(adapter);

				if(holder.pageCallback != null) {
					holder.pager.unregisterOnPageChangeCallback(holder.pageCallback);
				}
				holder.pageCallback = new ViewPager2.OnPageChangeCallback() {
					@Override
					public void onPageSelected(int position) {
						super.onPageSelected(position);
						indicator.SetCurrentPosition(position);
						if(position == 0) {
							holder.slArrowLeft.setVisibility(View.GONE);
							if(item.Imagens.length > 1) {
								holder.slArrowRight.setVisibility(View.VISIBLE);
							} else {
								holder.slArrowRight.setVisibility(View.GONE);
							}
						} else {
							holder.slArrowLeft.setVisibility(View.VISIBLE);
							if(position < item.Imagens.length - 1) {
								holder.slArrowRight.setVisibility(View.VISIBLE);
							} else {
								holder.slArrowRight.setVisibility(View.GONE);
							}
						}
					}
				};
				holder.pager.registerOnPageChangeCallback(holder.pageCallback);

				// Clearing the dots container first keeps a recycled row from stacking the
				// indicator of an earlier item under the new one.
				holder.rlDots.removeAllViews();
				holder.rlDots.addView(indicator.content, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

				// The starting arrow state matches page 0, where no left arrow is needed.
				holder.slArrowLeft.setVisibility(View.GONE);
				if(item.Imagens.length > 1) {
					indicator.content.setVisibility(View.VISIBLE);
					holder.slArrowRight.setVisibility(View.VISIBLE);
				} else {
					indicator.content.setVisibility(View.GONE);
				}

				holder.slArrowLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Arrow taps move one page with a smooth scroll, and only within bounds;
						// for example, the right arrow on the last of 3 pages (index 2) does
						// nothing, because 3 is not below 3.
						if (holder.pager.getCurrentItem() > 0) {
							app.ut.ToqueFeedback();
							holder.pager.setCurrentItem(holder.pager.getCurrentItem() - 1, true);
						}
					}
				});

				holder.slArrowRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (holder.pager.getCurrentItem() + 1 < item.Imagens.length) {
							app.ut.ToqueFeedback();
							holder.pager.setCurrentItem(holder.pager.getCurrentItem() + 1, true);
						}
					}
				});

			}
		} else {
			// Items without images restore ratioOriginal and clear the Glide target, so a recycled
			// row does not keep an image from an earlier item.
			ConstraintLayout.LayoutParams ccl = (ConstraintLayout.LayoutParams)holder.parent.getLayoutParams();
			ccl.dimensionRatio = holder.ratioOriginal;
			holder.parent.setLayoutParams(ccl);
			glide.clear(holder.imagem);
			holder.imagem.setVisibility(View.GONE);
			holder.rlCarousel.setVisibility(View.GONE);
			holder.slArrowLeft.setVisibility(View.GONE);
			holder.slArrowRight.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		return itens.length;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView imagem;
		public RelativeLayout parent, rlCarousel, rlDots, slArrowLeft, slArrowRight;
		public ViewPager2 pager;
		/**
		 * Read once from the inflated layout, before any bind overwrites dimensionRatio.
		 */
		String ratioOriginal;
		/**
		 * The callback registered by the latest carousel bind, kept so the next bind of this
		 * holder can unregister it.
		 */
		ViewPager2.OnPageChangeCallback pageCallback;

		ViewHolder(View view) {
			super(view);
			imagem = (ImageView)view.findViewById(R.id.imagem);
			parent = (RelativeLayout)view.findViewById(R.id.parent);
			ratioOriginal = ((ConstraintLayout.LayoutParams)parent.getLayoutParams()).dimensionRatio;
			rlCarousel = (RelativeLayout)view.findViewById(R.id.rlCarousel);
			pager = (ViewPager2)view.findViewById(R.id.pager);

			rlDots = (RelativeLayout)view.findViewById(R.id.rlDots);
			slArrowLeft = (RelativeLayout)view.findViewById(R.id.slArrowLeft);
			slArrowRight = (RelativeLayout)view.findViewById(R.id.slArrowRight);
		}
	}
}
