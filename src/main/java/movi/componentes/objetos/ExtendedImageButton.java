/*
 * Builds a centred button from an icon and a bold label placed side by side in a horizontal
 * LinearLayout, configured either by constructor arguments or by XML attributes. Both constructors
 * fill the same fields and then call OnCreated, which creates the child views once. After that,
 * the public setters change those child views directly and leave the fields as they were. Label
 * styling depends on context: the layout editor gets a preset text appearance, while a running app
 * loads the bold font named in resources.
 */
package movi.componentes.objetos;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.ImageViewCompat;

import componentes.R;

public class ExtendedImageButton extends ExtendedLayout {


    private int IconTintColor;
    private int TextColor;
    private int IconSize;
    private String Text;
    private int IconSource;
    private int TextSize;
    /**
     * True while OnCreated runs, so AtualizaLayout does nothing until the children exist.
     */
    private boolean criando = true;
    public ImageView image;
    public TextView label;
    public LinearLayout contentLayout;


    public ExtendedImageButton(Context context, int IconTintColor, int TextColor, int IconSize, String Text, int IconSource, int TextSize) {
        super(context);

        this.IconTintColor = IconTintColor;
        this.TextColor = TextColor;
        this.IconSize = IconSize;
        this.Text = Text;
        this.IconSource = IconSource;
        this.TextSize = TextSize;

        OnCreated(context);
    }

    public ExtendedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Defaults apply when an attribute is absent: no tint (transparent resolves to 0), black
        // text, icon size 0, no icon (-1) and text size 14.
        TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.ExtendedImageButton, 0, 0);

        IconTintColor = attributeArray.getColor(R.styleable.ExtendedImageButton_ibIconTintColor, Color.parseColor("#00000000"));
        TextColor = attributeArray.getColor(R.styleable.ExtendedImageButton_ibTextColor, Color.parseColor("#000000"));
        IconSize = attributeArray.getInt(R.styleable.ExtendedImageButton_ibIconSize, 0);
        Text = attributeArray.getString(R.styleable.ExtendedImageButton_ibText);
        IconSource = attributeArray.getResourceId(R.styleable.ExtendedImageButton_ibIconSource, -1);
        TextSize = attributeArray.getInt(R.styleable.ExtendedImageButton_ibTextSize, 14);

        attributeArray.recycle();

        OnCreated(context);
    }

    /**
     * Changes only the label; the Text field keeps its constructor value.
     */
    public void setText(String Text) {
        label.setText(Text);
    }

    public String getText() {
        return label.getText().toString();
    }

    public void setIconSource(int IconSource) {
        image.setImageResource(IconSource);
    }

    public void setIconTintColor(int IconTintColor) {
        ImageViewCompat.setImageTintList(image, ColorStateList.valueOf(IconTintColor));
    }

    public void setTextColor(int TextColor) {
        label.setTextColor(TextColor);
    }

    /**
     * Takes pixels, whereas the constructor and XML icon size is in dp and converted in OnCreated.
     */
    public void setIconSize(int IconSize) {
        image.getLayoutParams().height = IconSize;
        image.getLayoutParams().width = IconSize;
    }

    private void OnCreated(Context context) {
        setGravity(Gravity.CENTER);


        //set content layout
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER);

        //add image
        image = new ImageView(context);
        // Only positive resource ids are loaded, so the -1 default leaves the image empty. A tint
        // of 0 means no tint here, whereas setIconTintColor applies any value.
        if (IconSource > 0) image.setImageResource(IconSource);
        if (IconTintColor != 0)
            ImageViewCompat.setImageTintList(image, ColorStateList.valueOf(IconTintColor));

        // IconSize is in dp. On a screen with density 2, a size of 24 becomes a 48 px square, and
        // the 5 dp gap after the icon becomes 10 px.
        int imgSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) IconSize, context.getResources().getDisplayMetrics());
        int imgMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 5, context.getResources().getDisplayMetrics());


        LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams(imgSize, imgSize);
        paramsImg.setMargins(0, 0, imgMargin, 0);

        contentLayout.addView(image, paramsImg);

        //add label
        label = new TextView(context);
        label.setText(Text);
        label.setGravity(Gravity.CENTER_HORIZONTAL);

        // isInEditMode is true inside the layout editor, where the font lookup below is avoided in
        // favour of a preset style.
        if (isInEditMode()) {
            SetFontSizeEditMode();
        } else {
            FonteBold(context, TextSize);
        }

        label.setTextColor(TextColor);

        contentLayout.addView(label);

        addView(contentLayout);

        AtualizaLayout();

        // Cleared only after all children have been added.
        criando = false;
    }

    private void SetFontSizeEditMode() {
        // Applies only on API 23 and above, and only for sizes 12 to 34; any other size keeps the
        // TextView default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (TextSize == 12) label.setTextAppearance(R.style.FonteBold12);
            if (TextSize == 13) label.setTextAppearance(R.style.FonteBold13);
            if (TextSize == 14) label.setTextAppearance(R.style.FonteBold14);
            if (TextSize == 15) label.setTextAppearance(R.style.FonteBold15);
            if (TextSize == 16) label.setTextAppearance(R.style.FonteBold16);
            if (TextSize == 17) label.setTextAppearance(R.style.FonteBold17);
            if (TextSize == 18) label.setTextAppearance(R.style.FonteBold18);
            if (TextSize == 19) label.setTextAppearance(R.style.FonteBold19);
            if (TextSize == 20) label.setTextAppearance(R.style.FonteBold20);
            if (TextSize == 21) label.setTextAppearance(R.style.FonteBold21);
            if (TextSize == 22) label.setTextAppearance(R.style.FonteBold22);
            if (TextSize == 23) label.setTextAppearance(R.style.FonteBold23);
            if (TextSize == 24) label.setTextAppearance(R.style.FonteBold24);
            if (TextSize == 25) label.setTextAppearance(R.style.FonteBold25);
            if (TextSize == 26) label.setTextAppearance(R.style.FonteBold26);
            if (TextSize == 27) label.setTextAppearance(R.style.FonteBold27);
            if (TextSize == 28) label.setTextAppearance(R.style.FonteBold28);
            if (TextSize == 29) label.setTextAppearance(R.style.FonteBold29);
            if (TextSize == 30) label.setTextAppearance(R.style.FonteBold30);
            if (TextSize == 31) label.setTextAppearance(R.style.FonteBold31);
            if (TextSize == 32) label.setTextAppearance(R.style.FonteBold32);
            if (TextSize == 33) label.setTextAppearance(R.style.FonteBold33);
            if (TextSize == 34) label.setTextAppearance(R.style.FonteBold34);
        }
    }

    public void FonteBold(Context context, int ItemFontSize) {
        // The font is looked up by the name stored in NOME_FONTE_BOLD among the package's font
        // resources.
        int fontId = context.getResources().getIdentifier(context.getString(R.string.NOME_FONTE_BOLD), "font", context.getPackageName());
        Typeface tf = ResourcesCompat.getFont(context, fontId);
        label.setTypeface(tf);

        // AJUSTE_FONTE_BOLD must parse as an integer, or Integer.valueOf throws. It is added to
        // the requested size, so size 14 with an adjustment of 2 gives 16 sp.
        String ajuste = context.getString(R.string.AJUSTE_FONTE_BOLD);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, ItemFontSize + Integer.valueOf(ajuste));
    }

    /**
     * Requests a redraw and a new layout pass; calls made while criando is true are ignored.
     */
    public void AtualizaLayout() {
        if (criando) return;
        this.invalidate();
        this.requestLayout();
    }

}
