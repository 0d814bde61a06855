/*
 * Supplies the pages of a ViewPager from views that the page objects passed in already own;
 * nothing is inflated here. Page order follows CodigoMenu. getCount and instantiateItem both drop
 * the same pages: three when editing is locked, plus the checklist and recommendations pages when
 * those objects are null. The two methods must change together, or a position would map to the
 * wrong page or to one that is not there.
 */
package movi.componentes.oficina;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import movi.componentes.Aplicacao;

public class adpCheckin extends PagerAdapter {

    private Aplicacao appDMS;
    private Periodicos periodicos;
    private Checklist checklist;
    private Checklist recomendacoes;
    private Solicitacoes solicitacoes;
    private FichaSeguimentoHistorico historico;
    private ResumoCheckin resumo;
    private boolean bloquearEdicao;

    public adpCheckin(Aplicacao appDMS, Periodicos periodicos, Checklist checklist, Checklist recomendacoes, Solicitacoes solicitacoes, FichaSeguimentoHistorico historico, ResumoCheckin resumo, boolean bloquearEdicao){
        this.appDMS = appDMS;
        this.periodicos = periodicos;
        this.checklist = checklist;
        this.recomendacoes = recomendacoes;
        this.solicitacoes = solicitacoes;
        this.historico = historico;
        this.resumo = resumo;
        this.bloquearEdicao = bloquearEdicao;
    }


    /**
     * Declaration order is the page order. getCount starts from values().length and
     * instantiateItem indexes values() by the remapped position, so adding or reordering constants
     * changes both.
     */
    public enum CodigoMenu {
        SOLICITACOES,
        HISTORICO,
        CHECKLIST,
        RECOMENDACOES,
        REVISOES,
        RESUMO
    }

    @Override
    public int getCount() {
        // Example: unlocked with recomendacoes null gives 6 - 1 = 5 pages; locked with checklist
        // null gives 6 - 3 - 1 = 2.
        int menuToRemove = 0;
        if(bloquearEdicao) menuToRemove = 3;
        if(this.checklist == null) menuToRemove++; // Checklist
        if(this.recomendacoes == null) menuToRemove++; // Recomendações
        return CodigoMenu.values().length - menuToRemove;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // Maps the page position to the menu, skipping the menus that are not shown
        int codigoMenu = position;
        // Locked mode shows only positions 0, 2 and 3 of the enum: position 1 maps to 2 and
        // position 2 maps to 3.
        if(bloquearEdicao) {
            if(position >= 1) codigoMenu++;
            if(position >= 3) codigoMenu++;
        }
        // These skips run after the locked-mode shift, so they compare enum indexes. Example,
        // unlocked with both null: position 2 becomes 3 and then 4 (REVISOES); position 3 becomes
        // 4 and then 5 (RESUMO).
        if(this.checklist == null && codigoMenu >= 2) codigoMenu++;
        if(this.recomendacoes == null && codigoMenu > 2) codigoMenu++;

        CodigoMenu menu = CodigoMenu.values()[codigoMenu];

        // addView throws if the view still has a parent, so re-showing a page relies on
        // destroyItem having detached the same content view earlier.
        switch (menu){
            case CHECKLIST: {
                container.addView(this.checklist.content);
                return  this.checklist.content;
            }
            case RECOMENDACOES: {
                container.addView(this.recomendacoes.content);
                return  this.recomendacoes.content;
            }
            case REVISOES: {
                container.addView(this.periodicos.content);
                return  this.periodicos.content;
            }
            case SOLICITACOES: {
                container.addView(this.solicitacoes.content);
                return this.solicitacoes.content;
            }
            case RESUMO: {
                container.addView(this.resumo.content);
                return this.resumo.content;
            }
            // Only HISTORICO reaches this branch.
            default: {
                container.addView(this.historico.content);
                return this.historico.content;
            }
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object view) {
        // Detaching here lets the same content view be added again when its page is instantiated
        // later.
        container.removeView((View)view);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

}
