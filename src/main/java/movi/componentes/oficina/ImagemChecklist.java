/*
 * Displays one checklist view image and lets the user tap rectangular regions of it to open a file
 * package for that region. Regions that already have a package get a translucent coloured overlay.
 * When the parent layout first reports its size, the code computes a scale factor from the
 * original image width to the displayed width. After a 250 ms pause on a worker thread,
 * PreparaSketchs runs on the main thread: it builds the region list from visao.Itens, copies
 * package ids from loadedSketches by part code, draws the overlays and sets their visibility. Taps
 * are scaled back to original coordinates, matched against the regions, and the package id
 * returned when the package screen closes is stored on the region. GetSketches exposes the regions
 * with their current package ids.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import componentes.R;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.objetos.ExtendedLayout;
import movi.componentes.objetos.PacoteArquivo;

public class ImagemChecklist {

    public View content;
    private Aplicacao app;
    private ExtendedLayout parent;
    private RelativeLayout gridParent;
    private ImageView imagem;
    private RelativeLayout gridPoints;
    private Geral.TModeloCheckinSketch[] loadedSketches;
    private Geral.TModeloCheckinVisao visao;
    /**
     * Stays 0 until the first size change, which also makes it a once-only flag for preparing the
     * regions.
     */
    private double fatorProporcao;
    public PacoteArquivo pacote;
    /**
     * posicoes and listaPoints are filled in the same order, so the overlay at index i belongs to
     * region i; AtualizaVisibilidade relies on this.
     */
    private ArrayList<Geral.TSketch> posicoes = new ArrayList<>();
    /**
     * Holds the index of the region last hit by a tap; the close callback of the package screen
     * uses it to find the region to update.
     */
    private int ultimoIdxSk = -1;
    private ArrayList<LinearLayout> listaPoints = new ArrayList<>();
    private String tipoCheck;
    private boolean bloquearEdicao;

    public ImagemChecklist(Aplicacao app, final String tipoCheck, Geral.TModeloCheckinSketch[] loadedSketches, Geral.TModeloCheckinVisao visao,
                           boolean bloquearEdicao, RelativeLayout gridParent) {

        this.app = app;
        this.tipoCheck = tipoCheck;
        this.loadedSketches = loadedSketches;
        this.visao = visao;
        this.bloquearEdicao = bloquearEdicao;
        this.gridParent = gridParent;

        content = ((Activity)app.ctx).getLayoutInflater().inflate(R.layout.lay_imagem_checklist, null);
        parent = content.findViewById(R.id.parent);
        RelativeLayout gridImagens = content.findViewById(R.id.gridImagens);
        imagem = content.findViewById(R.id.imagem);
        gridPoints = content.findViewById(R.id.gridPoints);

        // The image is requested at the model's original width and height, the same dimensions the
        // region coordinates use.
        RequestOptions options = new RequestOptions()
                .override(this.visao.Largura, this.visao.Altura);

        Glide.with(this.app.ctx).load(this.visao.UrlImagem)
                .thumbnail(Glide.with(this.app.ctx).load(R.drawable.loading))
                .apply(options).into(imagem);

        TextView lblTitulo = content.findViewById(R.id.lblTitulo);
        lblTitulo.setText(this.visao.Descricao);
        gridImagens.setBackgroundColor(Color.parseColor(this.visao.BackgroundColor));

        parent.OnSizeChanged = new Constantes.OnLayoutChanged() {
            @Override
            public void onChanged(int novaLargura, int novaAltura) {

                // Example: Largura 1200 drawn 600 wide gives a factor of 2.0. Once the factor is
                // positive, later size changes are ignored.
                if (fatorProporcao > 0)
                    return;

                // Escala entre a largura original da imagem e a largura exibida
                fatorProporcao = (double)visao.Largura / (double)novaLargura;

                final Handler handler = new Handler(Looper.getMainLooper());
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // The worker only waits 250 ms and then hands control back to the main
                        // thread; it does no other work.
                        SystemClock.sleep(250);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (app.ut.IsFinishing())
                                    return;

                                PreparaSketchs();
                            }
                        });
                    }
                });
                thread.start();
            }
        };
    }

    private void PreparaSketchs() {

        imagem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP is handled. Every event returns true except an UP that ValidClick
                // rejects, which returns false.
                if(event.getAction() == MotionEvent.ACTION_UP) {

                    if (!app.ValidClick("a", 300))
                        return false;

                    double itemXInicial = 0;
                    double itemYInicial = 0;
                    double itemXFinal = 0;
                    double itemYFinal = 0;

                    // Example: a tap at (100, 50) with factor 2.0 becomes (200, 100), which is
                    // then compared with bounds stored in original-image pixels.
                    double clickX = event.getX() * fatorProporcao;
                    double clickY = event.getY() * fatorProporcao;

                    // The counter is incremented before the bounds test, so on a hit it equals
                    // that region's index in posicoes.
                    ultimoIdxSk = -1;

                    for (Geral.TSketch sk : posicoes) {
                        ultimoIdxSk++;

                        itemXInicial = sk.XInicial;
                        itemYInicial = sk.YInicial;
                        itemXFinal = sk.XFinal;
                        itemYFinal = sk.YFinal;

                        // Bounds are inclusive on both edges, and the first matching region in
                        // list order wins.
                        if (clickX >= itemXInicial && clickX <= itemXFinal) {
                            if (clickY >= itemYInicial && clickY <= itemYFinal) {
                                // With editing blocked, a region with no package does nothing,
                                // while a region that has a package still opens.
                                if (sk.IdPacote <= 0 && bloquearEdicao) {
                                    return true;
                                }

                                // Each accepted tap replaces the public pacote with a new screen
                                // for that region's package id.
                                pacote = new PacoteArquivo(app, gridParent, sk.IdPacote, true);
                                pacote.OnFecharTela = new Constantes.DataSelectedObject() {
                                    @Override
                                    public void onSelected(Object data, String operacao) {

                                        // The returned data is cast to Double and stored on the
                                        // region at ultimoIdxSk, then the overlays are refreshed.
                                        double idPacote = (Double)data;
                                        posicoes.get(ultimoIdxSk).IdPacote = idPacote;
                                        AtualizaVisibilidade();
                                    }
                                };

                                pacote.Show();
                                return true;
                            }
                        }
                    }
                }
                return true;
            }
        });

        // Without Itens no regions exist: the touch listener is still set, but taps match nothing.
        if (visao.Itens == null)
            return;

        for (Geral.TModeloCheckinVisaoItem item : visao.Itens) {

            Geral.TSketch sketch = new Geral.TSketch();
            // Codigo is the part id as a string, which lets the loop below match loadedSketches by
            // string equality.
            sketch.Codigo = "" + item.IdParte;
            sketch.XInicial = item.XInicial;
            sketch.XFinal = item.XFinal;
            sketch.YInicial = item.YInicial;
            sketch.YFinal = item.YFinal;
            sketch.Color = item.Color;
            posicoes.add(sketch);
        }

        // Each loaded sketch sets the package id on the first region with the same part code;
        // sketches with no matching region are ignored.
        for (Geral.TModeloCheckinSketch sk : loadedSketches) {

            for (Geral.TSketch itemPosicao : posicoes) {

                if (itemPosicao.Codigo.equals("" + sk.IdParte)) {
                    itemPosicao.IdPacote = sk.IdArquivoPacote;
                    break;
                }
            }
        }

        AlimentaImagens();
        AtualizaVisibilidade();
    }

    private void AlimentaImagens() {

        listaPoints.clear();

        for (Geral.TSketch sketch : posicoes) {

            LinearLayout ll =  new LinearLayout(app.ctx);
            double alturaPoint = sketch.YFinal - sketch.YInicial;
            double larguraPoint =  sketch.XFinal - sketch.XInicial;
            double xPoint = sketch.XInicial;
            double yPoint = sketch.YInicial;

            // Dividing by the factor converts original pixels to displayed pixels. Example: x from
            // 400 to 600 at factor 2.0 gives a left margin of 200 and a width of 100, truncated to
            // int.
            alturaPoint = alturaPoint / fatorProporcao;
            larguraPoint = larguraPoint / fatorProporcao;
            xPoint = xPoint / fatorProporcao;
            yPoint = yPoint / fatorProporcao;

            ll.setBackgroundColor(Color.parseColor(sketch.Color));
            // At an alpha of 0.3 the overlay tints the image without hiding it.
            ll.setAlpha(0.3F);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    (int)larguraPoint, (int)alturaPoint);
            lp.setMargins((int)xPoint, (int)yPoint, 0, 0);

            gridPoints.addView(ll, lp);
            listaPoints.add(ll);
        }
    }

    private void AtualizaVisibilidade() {

        int idx = -1;

        for (Geral.TSketch sk : posicoes) {
            idx++;
            // A package id above 0 shows the region's overlay; 0 or a negative value hides it with
            // GONE.
            if (sk.IdPacote > 0) {
                listaPoints.get(idx).setVisibility(View.VISIBLE);
            } else {
                listaPoints.get(idx).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The returned array is new, but its elements are the same TSketch objects held in posicoes.
     */
    public Geral.TSketch[] GetSketches() {
        return posicoes.toArray(new Geral.TSketch[posicoes.size()]);
    }

}
