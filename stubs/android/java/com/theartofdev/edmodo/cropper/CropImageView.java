// Small replacement for the Android-Image-Cropper library's CropImageView, written from this app's
// calls: shows an image with a fixed, centred crop frame and returns the framed part.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.InputStream;

/**
 * Unlike the library's view, where the user drags and resizes the crop window, this stub handles
 * no touches. The frame is always the centred rectangle that cropRect computes, and
 * getCroppedImage returns exactly that part.
 */
public class CropImageView extends FrameLayout {

    private static final int MAX_SIZE = 2048;

    private Bitmap bitmap;
    private boolean showOverlay = true;
    private int aspectX, aspectY;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setShowCropOverlay(boolean show) {
        showOverlay = show;
        invalidate();
    }

    public void setAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
        invalidate();
    }

    public void clearAspectRatio() {
        aspectX = aspectY = 0;
        invalidate();
    }

    /** Loads the image on a background thread and shows it when ready. */
    public void setImageUriAsync(final Uri uri) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                final Bitmap b = load(uri);
                main.post(new Runnable() {
                    public void run() {
                        bitmap = b;
                        invalidate();
                    }
                });
            }
        }).start();
    }

    private Bitmap load(Uri uri) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, o);
            }
            o.inSampleSize = 1;
            while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > MAX_SIZE) o.inSampleSize *= 2;
            o.inJustDecodeBounds = false;
            Bitmap b;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                b = BitmapFactory.decodeStream(in, null, o);
            }
            int degrees;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                int o2 = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                degrees = o2 == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o2 == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : o2 == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            }
            if (b == null || degrees == 0) return b;
            Matrix m = new Matrix();
            m.postRotate(degrees);
            return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
        } catch (Exception e) {
            return null;
        }
    }

    /** The crop frame in bitmap pixels: the largest centred rectangle of the aspect ratio, or the whole image. */
    private Rect cropRect() {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (aspectX <= 0 || aspectY <= 0) return new Rect(0, 0, w, h);
        int cw = w, ch = (int) ((long) w * aspectY / aspectX);
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * aspectX / aspectY);
        }
        int l = (w - cw) / 2, t = (h - ch) / 2;
        return new Rect(l, t, l + cw, t + ch);
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        Rect r = cropRect();
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        RectF view = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), view, Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(bitmap, m, paint);
        if (!showOverlay) return;
        RectF frame = new RectF(cropRect());
        m.mapRect(frame);
        RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(shown);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(0x99000000);
        canvas.drawRect(shown.left, shown.top, shown.right, frame.top, p);
        canvas.drawRect(shown.left, frame.bottom, shown.right, shown.bottom, p);
        canvas.drawRect(shown.left, frame.top, frame.left, frame.bottom, p);
        canvas.drawRect(frame.right, frame.top, shown.right, frame.bottom, p);
        p.setColor(0xFFFFFFFF);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        canvas.drawRect(frame, p);
    }
}
