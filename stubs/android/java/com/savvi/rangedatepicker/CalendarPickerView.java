// Small replacement for the rangedatepicker library's CalendarPickerView, written from this app's
// calls: a scrolling list of months (7-column day grids) between two dates with range selection.
package com.savvi.rangedatepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarPickerView extends ListView {

    /** Only RANGE: the first tap starts the range, the second ends it, the third starts again. */
    public enum SelectionMode { RANGE }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
        void onDateUnselected(Date date);
    }

    public class FluentInitializer {
        /**
         * Here the mode is ignored and only RANGE exists, whereas the library's inMode sets the
         * selection mode, with SINGLE and MULTIPLE also available.
         */
        public FluentInitializer inMode(SelectionMode mode) {
            return this;
        }

        /**
         * Any number of dates is accepted, and the earliest and latest become the range. In RANGE
         * mode the library throws IllegalArgumentException for more than two dates.
         */
        public FluentInitializer withSelectedDates(Collection<Date> dates) {
            start = end = null;
            for (Date d : dates) {
                long t = dia(d);
                if (start == null || t < start) start = t;
                if (end == null || t > end) end = t;
            }
            if (end != null && end.equals(start)) end = null;
            if (start != null) setSelection(mes(start));
            invalidateViews();
            return this;
        }
    }

    private static final int COR = 0xFF2196F3;

    private long min, max;
    private Long start, end;
    private Calendar primeiroMes;
    private int meses;
    private OnDateSelectedListener listener;
    private final float dp = getResources().getDisplayMetrics().density;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
    }

    /**
     * Neither date is checked here, while the library's init throws IllegalArgumentException for a
     * null date or a minDate after maxDate. Here maxDate itself can be selected; the library
     * treats it as exclusive.
     */
    public FluentInitializer init(Date minDate, Date maxDate) {
        min = dia(minDate);
        max = dia(maxDate);
        start = end = null;
        primeiroMes = Calendar.getInstance();
        primeiroMes.setTimeInMillis(min);
        primeiroMes.set(Calendar.DAY_OF_MONTH, 1);
        meses = mes(max) + 1;
        setAdapter(new BaseAdapter() {
            public int getCount() { return meses; }
            public Object getItem(int i) { return i; }
            public long getItemId(int i) { return i; }

            public View getView(int i, View convertView, ViewGroup parent) {
                MonthView v = convertView != null ? (MonthView) convertView : new MonthView(getContext());
                v.mes = (Calendar) primeiroMes.clone();
                v.mes.add(Calendar.MONTH, i);
                v.requestLayout();
                v.invalidate();
                return v;
            }
        });
        setSelection(mes(Math.min(Math.max(dia(new Date()), min), max)));
        return new FluentInitializer();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public List<Date> getSelectedDates() {
        List<Date> lista = new ArrayList<>();
        if (start == null) return lista;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);
        long fim = end != null ? end : start;
        while (c.getTimeInMillis() <= fim) {
            lista.add(c.getTime());
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return lista;
    }

    private static long dia(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Index of the month of a day, counted from the first month shown. */
    private int mes(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        return (c.get(Calendar.YEAR) - primeiroMes.get(Calendar.YEAR)) * 12 + c.get(Calendar.MONTH) - primeiroMes.get(Calendar.MONTH);
    }

    private void toque(long t) {
        if (start == null || end != null || t < start) {
            List<Date> antigas = getSelectedDates();
            start = t;
            end = null;
            if (listener != null) for (Date d : antigas) listener.onDateUnselected(d);
        } else {
            end = t;
        }
        invalidateViews();
        if (listener != null) listener.onDateSelected(new Date(t));
    }

    /** One month: title, weekday names and a 7-column grid of days. */
    private class MonthView extends View {
        Calendar mes;
        private final Paint texto = new Paint(Paint.ANTI_ALIAS_FLAG), fundo = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        private float downX, downY;

        MonthView(Context ctx) {
            super(ctx);
            texto.setTextAlign(Paint.Align.CENTER);
        }

        private int deslocamento() {
            return (mes.get(Calendar.DAY_OF_WEEK) - mes.getFirstDayOfWeek() + 7) % 7;
        }

        private int semanas() {
            return (deslocamento() + mes.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
        }

        private float linha() { return 44 * dp; }

        private float topo() { return 2.2f * linha(); }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthSpec), (int) (topo() + semanas() * linha() + 8 * dp));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cel = getWidth() / 7f, h = linha();
            String titulo = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(mes.getTime());
            texto.setTypeface(Typeface.DEFAULT_BOLD);
            texto.setTextSize(17 * dp);
            texto.setColor(0xFF333333);
            canvas.drawText(titulo.substring(0, 1).toUpperCase() + titulo.substring(1), getWidth() / 2f, h * 0.7f, texto);
            String[] nomes = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
            texto.setTextSize(12 * dp);
            texto.setColor(0xFF888888);
            for (int i = 0; i < 7; i++) {
                String n = nomes[(mes.getFirstDayOfWeek() - 1 + i) % 7 + 1];
                canvas.drawText(n.substring(0, Math.min(3, n.length())).toUpperCase(), cel * (i + 0.5f), h * 1.8f, texto);
            }
            texto.setTypeface(Typeface.DEFAULT);
            texto.setTextSize(15 * dp);
            Calendar c = (Calendar) mes.clone();
            int desl = deslocamento(), dias = mes.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int d = 1; d <= dias; d++) {
                c.set(Calendar.DAY_OF_MONTH, d);
                long t = c.getTimeInMillis();
                float cx = cel * ((desl + d - 1) % 7 + 0.5f), cy = topo() + h * ((desl + d - 1) / 7 + 0.5f);
                boolean ponta = start != null && (t == start || (end != null && t == end));
                boolean meio = start != null && end != null && t >= start && t <= end;
                if (meio) {
                    fundo.setColor(0x332196F3);
                    float l = t == start ? cx : cx - cel / 2, r = t == end ? cx : cx + cel / 2;
                    canvas.drawRect(l, cy - h * 0.4f, r, cy + h * 0.4f, fundo);
                }
                if (ponta) {
                    fundo.setColor(COR);
                    canvas.drawCircle(cx, cy, h * 0.4f, fundo);
                }
                texto.setColor(ponta ? 0xFFFFFFFF : (t < min || t > max) ? 0xFFCCCCCC : 0xFF333333);
                canvas.drawText(String.valueOf(d), cx, cy - (texto.descent() + texto.ascent()) / 2, texto);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downY = ev.getY();
                return true;
            }
            if (ev.getActionMasked() != MotionEvent.ACTION_UP
                    || Math.abs(ev.getX() - downX) > slop || Math.abs(ev.getY() - downY) > slop) return true;
            int col = Math.min(6, (int) (ev.getX() / (getWidth() / 7f))), lin = (int) ((ev.getY() - topo()) / linha());
            int d = lin * 7 + col - deslocamento() + 1;
            if (ev.getY() < topo() || d < 1 || d > mes.getActualMaximum(Calendar.DAY_OF_MONTH)) return true;
            Calendar c = (Calendar) mes.clone();
            c.set(Calendar.DAY_OF_MONTH, d);
            long t = c.getTimeInMillis();
            if (t >= min && t <= max) {
                playSoundEffect(android.view.SoundEffectConstants.CLICK);
                toque(t);
            }
            return true;
        }
    }
}
