/*
 * Extends the image view with a tint set from XML and an option to make its height equal its
 * measured width. setSquareSize stores the flag and requests a new layout, so onMeasure applies
 * it.
 */
package movi.componentes.objetos;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import componentes.R;

public class ExtendedImageView extends AppCompatImageView {
    private int TintColor;
    private boolean SquareSize;
    private boolean criando = true;

    public ExtendedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.ExtendedImageView, 0, 0);
        SquareSize = attributeArray.getBoolean(R.styleable.ExtendedImageView_ivSquareSize, false);
        TintColor = attributeArray.getColor(R.styleable.ExtendedImageView_ivTintColor, Color.parseColor("#00000000"));
        attributeArray.recycle();

        // A color of 0, the default, leaves the image untinted.
        if (TintColor != 0)
            ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(TintColor));

        AtualizaLayout();

        criando = false;
    }

    public void setTintColor(int TintColor) {
        ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(TintColor));
    }

    public void setSquareSize(boolean SquareSize) {
        this.SquareSize = SquareSize;
        AtualizaLayout();
    }

    public boolean getSquareSize() {
        return SquareSize;
    }

    private void AtualizaLayout() {
        // Ignored during construction, so only setSquareSize actually triggers the layout request.
        if (criando) return;
        this.invalidate();
        this.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Keeps the width from the normal measure and copies it to the height. A view measured 200
        // wide becomes 200x200, whatever height the parent allowed.
        if (SquareSize) {
            int measuredWidth = getMeasuredWidth();
            setMeasuredDimension(measuredWidth, measuredWidth);
        }
    }
}
