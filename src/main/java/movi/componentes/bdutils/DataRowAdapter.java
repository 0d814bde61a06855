/*
 * Fills each list row from one ERPDataRow by pairing parallel arrays: entry i of a column-name
 * array is shown in the view whose id is entry i of the matching view-id array. Text columns set
 * text. Image-name columns are looked up as resources of type OrigemResource. Background and
 * text-colour columns hold numeric resource ids as text. URL columns are loaded with Glide,
 * falling back to a per-view "not found" image. A ViewHolder stored in each inflated view's tag
 * keeps the found views, so findViewById runs only when a view is first inflated.
 */
package movi.componentes.bdutils;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import componentes.R;

import java.util.ArrayList;

import movi.componentes.Utils;

public class DataRowAdapter extends ArrayAdapter<ERPDataTable.ERPDataRow> {

    /**
     * Layout resource inflated once for each new, non-recycled row view.
     */
    private int Layout;
    private String[] Colunas;
    /**
     * Holds view ids parallel to Colunas and must be at least as long.
     */
    private int[] ViewList;
    private int[] ViewListImage;
    private String[] ColunasImageList;
    /**
     * Resource type name passed to getIdentifier together with the cell text. It must match the
     * kind of resource the image-name columns refer to.
     */
    private String OrigemResource = "";
    private int[] BackgroundViewList;
    private String[] ColunasBackground;
    private int[] TextColorViewList;
    private String[] ColunasTextColor;
    /**
     * The length of this array drives the URL loop. ColunasImageListUrl and ImagemNaoEncontrada
     * must have at least as many entries.
     */
    private int[] ViewListImageUrl;
    private String[] ColunasImageListUrl;
    private int[] ImagemLocalCarregando;
    private int[] ImagemNaoEncontrada;
    private Context ctx;

    /**
     * Each array is sized and indexed like the column array that created it. Because the adapter's
     * arrays never change, a recycled view's holder always matches them.
     */
    public static class ViewHolder {
        TextView[] txtList;
        ImageView[] imageList;
        ImageView[] imageListUrl;
        View[] backgroundViewList;
        TextView[] textColorViewList;
    }

    /**
     * Only the layout and text bindings are set. Every other array and ctx stay null, so getView
     * only sets text.
     */
    public DataRowAdapter(Context context, ArrayList<ERPDataTable.ERPDataRow> users, int Layout, int[] ViewList, String[] Colunas) {
        super(context, 0, users);
        this.Layout = Layout;
        this.ViewList = ViewList;
        this.Colunas = Colunas;
    }

    public DataRowAdapter(Context context, ArrayList<ERPDataTable.ERPDataRow> users, int Layout,
                          int[] ViewList, String[] Colunas,
                          int[] ViewListImage, String[] ColunasImageList, String OrigemResource,
                          int[] BackgroundViewList, String[] ColunasBackground,
                          int[] TextColorViewList, String[] ColunasTextColor,
                          int[] ViewListImageUrl, String[] ColunasImageListUrl,
                          int[] ImagemLocalCarregando,int[] ImagemNaoEncontrada) {
        super(context, 0, users);
        this.ctx = context;
        this.Layout = Layout;
        this.ViewList = ViewList;
        this.Colunas = Colunas;
        this.ViewListImage = ViewListImage;
        this.ColunasImageList = ColunasImageList;
        this.OrigemResource = OrigemResource;
        this.BackgroundViewList = BackgroundViewList;
        this.ColunasBackground = ColunasBackground;
        this.TextColorViewList = TextColorViewList;
        this.ColunasTextColor = ColunasTextColor;
        this.ViewListImageUrl = ViewListImageUrl;
        this.ColunasImageListUrl = ColunasImageListUrl;
        this.ImagemLocalCarregando = ImagemLocalCarregando;
        this.ImagemNaoEncontrada = ImagemNaoEncontrada;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ERPDataTable.ERPDataRow Linha = getItem(position);
        ViewHolder viewHolder;
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(Layout, parent, false);
            // A null column array skips both the view lookup here and the binding below for that
            // kind of data.
            if (Colunas != null) {
                viewHolder.txtList = new TextView[Colunas.length];
                for (int i = 0; i < Colunas.length; i++) {
                    viewHolder.txtList[i] = convertView.findViewById(ViewList[i]);
                }
            }
            if (ColunasImageList != null) {
                viewHolder.imageList = new ImageView[ColunasImageList.length];
                for (int i = 0; i < ColunasImageList.length; i++) {
                    viewHolder.imageList[i] = convertView.findViewById(ViewListImage[i]);
                }
            }
            if(ViewListImageUrl != null){
                viewHolder.imageListUrl = new ImageView[ViewListImageUrl.length];
                for (int i = 0; i < ViewListImageUrl.length; i++) {
                    viewHolder.imageListUrl[i] = convertView.findViewById(ViewListImageUrl[i]);
                }
            }
            if(ColunasBackground != null){
                viewHolder.backgroundViewList = new View[ColunasBackground.length];
                for (int i = 0; i < ColunasBackground.length; i++) {
                    viewHolder.backgroundViewList[i] = convertView.findViewById(BackgroundViewList[i]);
                }
            }
            if(ColunasTextColor != null){
                viewHolder.textColorViewList = new TextView[ColunasTextColor.length];
                for (int i = 0; i < ColunasTextColor.length; i++) {
                    viewHolder.textColorViewList[i] = convertView.findViewById(TextColorViewList[i]);
                }
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Populate the data into the template view using the data object
        if (Colunas != null) {
            for (int i = 0; i < Colunas.length; i++) {
                viewHolder.txtList[i].setText(Linha.AsString(Colunas[i]));
            }
        }

        if (ColunasImageList != null) {
            Resources resources = getContext().getResources();
            int resourceId = 0;
            for (int i = 0; i < ColunasImageList.length; i++) {
                // The cell text is a resource name, such as a drawable name without extension.
                // getIdentifier returns 0 when no resource of that name and type exists.
                resourceId = resources.getIdentifier(Linha.AsString(ColunasImageList[i]), OrigemResource, getContext().getPackageName());
                viewHolder.imageList[i].setImageResource(resourceId);
            }
        }

        if(ColunasBackground != null){
            String cIDBackgroundResource;
                for(int i=0; i<ColunasBackground.length; i++){
                    cIDBackgroundResource = Linha.AsString(ColunasBackground[i]);
                    // The cell must hold an integer resource id as text. Integer.parseInt throws
                    // NumberFormatException for empty or non-numeric text.
                    viewHolder.backgroundViewList[i].setBackgroundResource(Integer.parseInt(cIDBackgroundResource));
                }
        }

        if(ColunasTextColor != null){
            String cIDTextColor;
            for(int i=0; i<ColunasTextColor.length; i++){
                cIDTextColor = Linha.AsString(ColunasTextColor[i]);
                // Like the background case, the cell holds a colour resource id as text.
                // ContextCompat.getColor turns it into the colour value for the current theme,
                // using the ctx set only by the longer constructor.
                viewHolder.textColorViewList[i].setTextColor(ContextCompat.getColor(ctx,Integer.parseInt(cIDTextColor)));
            }
        }

        if(ViewListImageUrl != null) {
            for (int i = 0; i < ViewListImageUrl.length; i++) {
                if(!Utils.StringEmpty(Linha.AsString(ColunasImageListUrl[i]))){
                    RequestOptions requestOptions = new RequestOptions();
                    // The loading drawable is requested as a thumbnail, so it shows until the
                    // remote image arrives. The empty RequestOptions adds no settings.
                    Glide.with(ctx).load(Linha.AsString(ColunasImageListUrl[i])).thumbnail(Glide.with(ctx).load(R.drawable.loading))
                            .apply(requestOptions).into(viewHolder.imageListUrl[i]);
                }else{
                  // Clearing cancels any Glide load still pending on this recycled ImageView.
                  // Without it, an image started for an earlier row could arrive later and replace
                  // the fallback image set next.
                  Glide.with(ctx).clear(viewHolder.imageListUrl[i]);
                  viewHolder.imageListUrl[i].setImageResource(ImagemNaoEncontrada[i]);
                }
            }
        }

        return convertView;
    }

}
