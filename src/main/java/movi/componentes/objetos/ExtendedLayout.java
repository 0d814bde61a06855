/*
 * A LinearLayout whose background is a GradientDrawable built from a comma-separated colour list,
 * a gradient direction, a corner radius and a border, optionally wrapped in a RippleDrawable for a
 * touch highlight colour. Values come from XML attributes in the attribute constructor or from
 * setters. setColorsList rebuilds the background, and ForceLayout re-runs it with the stored list;
 * most setters only store their value until one of these is called. It can also paint a filled
 * circle in onDraw and clip to a rounded path that onSizeChanged computes from the size, border
 * and radius.
 */
package movi.componentes.objetos;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import componentes.R;

import movi.componentes.Constantes;
import movi.componentes.Utils;

public class ExtendedLayout extends LinearLayout  {
	public enum TMode {
		ToRight, ToLeft, ToTop, ToBottom, ToTopLeft, ToTopRight, ToBottomLeft, ToBottomRight
    }

    private int BorderColor;
    private int BorderWidth;

    private int HighlightColor;

    private String ColorsList;
    private float CornerRadius;
    /**
     * Stored as the TMode ordinal, so the XML integer value maps to the constant at that position
     * in TMode.
     */
    private int Mode;
    private boolean IsClippedToBounds;

	private boolean DrawCircle;
	private int CircleColor;
	private Paint paint;

    private Path mPath; // a clipping path
    /**
     * True while the attribute constructor applies its values, so AtualizaLayout skips invalidate
     * and requestLayout; both constructors set it to false at the end.
     */
    private boolean criando = true;
	public Constantes.OnLayoutChanged OnSizeChanged;

	public void setHighlightColor(int color){
		this.HighlightColor = color;
		AtualizaLayout();
	}

	public int getHighlightColor(){
		return this.HighlightColor;
	}


	/**
	 * Only stores the flag and requests no redraw, so set it before a call that does, such as
	 * setCircleColor.
	 */
	public void setDrawCircle(boolean draw){
		this.DrawCircle = draw;
	}
	public boolean getDrawCircle(){
		return this.DrawCircle;
	}

	public void setCircleColor(int color){
		this.CircleColor = color;
		AtualizaLayout();
	}

	public int getCircleColor(){
		return this.CircleColor;
	}

    public void setClippedToBounds(boolean isClip){
        this.IsClippedToBounds = isClip;
    }

    public boolean getClippedToBounds(){
        return this.IsClippedToBounds;
    }

    public void setMode(TMode mode) {
        this.Mode = mode.ordinal();
    }

    public TMode getMode() {
        return TMode.values()[this.Mode];
    }

    public void setCornerRadius(float cornerRadius) {
        this.CornerRadius = cornerRadius;
    }

    public float getCornerRadius() {
        return this.CornerRadius;
    }

	public void ForceLayout(){
    	setColorsList(this.ColorsList);
	}

	public int getBorderColor(){
		return this.BorderColor;
	}

	public void setBorderColor(int color){
		this.BorderColor = color;
	}

	public int getBorderWidth(){
		return this.BorderWidth;
	}

	public void setBorderWidth(int width){
		this.BorderWidth = width;
	}

	public String getColorsList(){
		return this.ColorsList;
	}

	public void setColorsList(String list){
		this.ColorsList = list;

		int[] cores = {};
		// With no colours and neither a border nor a radius, the background is left as it was;
		// with either one, a transparent two-stop gradient is used so the border and rounded
		// corners can still be drawn.
		if (Utils.StringEmpty(this.ColorsList)){
			if(this.BorderWidth<=0 && this.CornerRadius<=0){
				return;
			}
			cores = new int[]{Color.parseColor("#00000000"), Color.parseColor("#00000000")};
		}else{
			String lista[] = this.ColorsList.split(",");
			// A single colour is repeated into both stops, giving a solid fill; "#010101" is
			// treated as a marker for transparent, here and in the loop below. For example,
			// "#FF0000,#0000FF" gives a red-to-blue gradient.
			if(lista.length==1){
				cores = new int[]{0,0};
				if(lista[0].equals("#010101")){
					cores[0] = Color.parseColor("#00000000");
					cores[1] = Color.parseColor("#00000000");
				}else{
					cores[0] = Color.parseColor(lista[0]);
					cores[1] = Color.parseColor(lista[0]);
				}
			}else{
				cores = new int[lista.length];
				int index = -1;
				for (String item : lista) {
					index++;
					if(item.equals("#010101")){
						cores[index] = Color.parseColor("#00000000");
					}else{
						cores[index] = Color.parseColor(item);
					}
				}
			}
		}

		// TOP_BOTTOM is the default and is also what ToBottom gives, since no branch below matches
		// it.
		GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
		if(this.getMode() == TMode.ToLeft) {
			orientation = GradientDrawable.Orientation.RIGHT_LEFT;
		}
		if(this.getMode() == TMode.ToRight) {
			orientation = GradientDrawable.Orientation.LEFT_RIGHT;
		}
		if(this.getMode() == TMode.ToTop) {
			orientation = GradientDrawable.Orientation.BOTTOM_TOP;
		}
		if(this.getMode() == TMode.ToBottomLeft) {
			orientation = GradientDrawable.Orientation.TR_BL;
		}
		if(this.getMode() == TMode.ToBottomRight) {
			orientation = GradientDrawable.Orientation.TL_BR;
		}
		if(this.getMode() == TMode.ToTopLeft) {
			orientation = GradientDrawable.Orientation.BR_TL;
		}
		if(this.getMode() == TMode.ToTopRight) {
			orientation = GradientDrawable.Orientation.BL_TR;
		}

		GradientDrawable gd = new GradientDrawable(orientation, cores);

		if(this.BorderWidth>0){
			gd.setStroke(this.BorderWidth, this.BorderColor);
		}

		// The radius is given in dp and converted to pixels; for example, 8dp on a display with
		// density 2 gives 16px.
		int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.CornerRadius, this.getResources().getDisplayMetrics());
		gd.setCornerRadius(radius);


		// A fully transparent highlight, which is the attribute default, means no ripple is added.
		Boolean fixarCorHighlight = this.HighlightColor != Color.parseColor("#00000000");

		//Se for Android 5 para cima pode fixar a cor de highlight
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if(fixarCorHighlight){
				// A single empty state set matches every state, so the ripple always uses
				// HighlightColor; gd is the ripple's content and there is no mask.
				ColorStateList colorStateList = new ColorStateList(
						new int[][]{
								new int[]{}
						},
						new int[]{
								this.HighlightColor
						}
				);

				RippleDrawable rippleDrawable = new RippleDrawable(colorStateList, gd, null);

				setBackground(rippleDrawable);
			}else{
				setBackground(gd);
			}
		} else {
			setBackground(gd);
		}

		AtualizaLayout();
	}

	/**
	 * Redraws and remeasures only after construction has finished.
	 */
	private void AtualizaLayout(){
		if (criando){return;}
		invalidate();
		requestLayout();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The listener is told about every size change, before the clipping check and whether or
		// not clipping applies.
		if(OnSizeChanged != null){
			OnSizeChanged.onChanged(w, h);
		}

		if(!this.IsClippedToBounds) {
			return;
		}


		if(this.CornerRadius>0) {
			int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.CornerRadius, this.getResources().getDisplayMetrics());
			// The clip rectangle is inset by BorderWidth pixels on each side so the clipped area
			// sits inside the stroke; the path is built only when clipping is on and the radius is
			// positive.
			RectF rect = new RectF(this.BorderWidth, this.BorderWidth, w-this.BorderWidth, h-this.BorderWidth);
			mPath = new Path();
			mPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
			mPath.close();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(this.DrawCircle) {
			if (paint == null) {
				paint = new Paint();
				paint.setAntiAlias(true);
			}

			// The full width and height; they are halved for the centre and radius below.
			int viewWidth = this.getWidth();
			int viewHeight = this.getHeight();

			int radius = 0;
			// The circle fits the smaller side and is centred, using integer division: a 21x21px
			// view gives radius 10 at (10,10).
			if (viewWidth > viewHeight) {
				radius = viewHeight / 2;
			} else {
				radius = viewWidth / 2;
			}

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(CircleColor);
			canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, paint);
		}

		if(this.IsClippedToBounds) {
			// mPath stays null until a size change has built it while clipping was on.
			if(this.CornerRadius>0 && mPath != null) {
				canvas.clipPath(mPath);
			}
		}

		// In the layout editor preview the background is rebuilt on each draw, and any failure is
		// ignored so the preview still renders.
		if (isInEditMode()){
			try{
				ForceLayout();
			}catch (Exception ex){}
		}
	}

	/**
	 * Views created in code skip the attribute defaults, so every field starts at its Java default
	 * and no background is built until setColorsList or ForceLayout runs.
	 */
	public ExtendedLayout(Context context) {
		super(context);
		criando = false;
	}

	public ExtendedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExtendedLayout, 0, 0);
		this.ColorsList = typedArray.getString(R.styleable.ExtendedLayout_llColorsList);
		this.BorderColor = typedArray.getColor(R.styleable.ExtendedLayout_llBorderColor, Color.parseColor("#00000000"));
		this.HighlightColor = typedArray.getColor(R.styleable.ExtendedLayout_llHighlightColor, Color.parseColor("#00000000"));
		this.BorderWidth = typedArray.getInt(R.styleable.ExtendedLayout_llBorderWidth, 0);
		this.CornerRadius = typedArray.getFloat(R.styleable.ExtendedLayout_llCornerRadius, 0);
		this.Mode = typedArray.getInt(R.styleable.ExtendedLayout_llMode, 0);
		this.IsClippedToBounds = typedArray.getBoolean(R.styleable.ExtendedLayout_llIsClippedToBounds, false);

		this.DrawCircle = typedArray.getBoolean(R.styleable.ExtendedLayout_llDrawCircle, false);
		this.CircleColor = typedArray.getColor(R.styleable.ExtendedLayout_llCircleColor, Color.parseColor("#00000000"));
		typedArray.recycle();
		
		// Builds the background from the XML values while criando is still true, so construction
		// sends no extra invalidate.
		ForceLayout();
		criando = false;
	}

}
