/*
 * Shows a date-range picker in a popup and hands back the chosen range. The constructor builds
 * everything: it preselects the given dates, limits the calendar to 395 days either side of today,
 * and keeps dataIni and dataFim in step with the selection through AtualizaData. Wrapping the
 * content in an ExtendedPopupWindow is its last step. Confirm closes the popup and then passes the
 * current first and last dates to listener, which must be set beforehand; cancel and back only
 * close it.
 */
package movi.componentes.objetos;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.savvi.rangedatepicker.CalendarPickerView;

import componentes.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import movi.componentes.Aplicacao;
import movi.componentes.classes.PopupFadeSpeed;
import movi.componentes.classes.StatusBarColorStack;
import movi.componentes.inicializacao;

public class Calendario {
    public OnDataSelecionadaListener listener;
    private Aplicacao app;
    private Date dataIni;
    private Date dataFim;
    private View content;
    private ExtendedPopupWindow popupWindow;
    private CalendarPickerView calendar;
    private TextView lblDataIni;
    private TextView lblDataFim;

    /**
     * Receives the first and last selected dates, which are the same date when only one day is
     * selected.
     */
    public interface OnDataSelecionadaListener {
        void onTouched(Date dataIni, Date dataFim);
    }

    public Calendario(Aplicacao app, Date DataIni, Date DataFim) {
        this.app = app;
        this.dataIni = DataIni;
        this.dataFim = DataFim;
        content = ((Activity) app.ctx).getLayoutInflater().inflate(R.layout.lay_calendario, null);

        content.setFocusableInTouchMode(true);
        content.requestFocus();
        content.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    RemoverTela();
                    return true;
                }
                return false;
            }
        });

        // Pushes the header down by the status bar height. This step is skipped when that height
        // is 0.
        int TopoHeight = app.ut.getStatusBarHeight();
        if (TopoHeight > 0) {
            LinearLayout header = content.findViewById(R.id.slTopo);
            LinearLayout.LayoutParams paramsHeader = (LinearLayout.LayoutParams) header.getLayoutParams();
            paramsHeader.setMargins(0, TopoHeight, 0, 0);
        }

        lblDataIni = content.findViewById(R.id.lblDataIni);
        lblDataFim = content.findViewById(R.id.lblDataFim);

        content.findViewById(R.id.btnCancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("btnCancelar")) return;
                RemoverTela();
            }
        });

        content.findViewById(R.id.btnConfirmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm closes first and calls listener afterwards, with the dates last stored
                // by AtualizaData.
                if (!app.ValidClick("btnCancelar")) return;
                RemoverTela();
                listener.onTouched(dataIni, dataFim);
            }
        });


        calendar = content.findViewById(R.id.calendar);

        ArrayList<Date> fromDateSelected = new ArrayList<>();
        fromDateSelected.add(dataIni);

        // This compares Date references, so the end date is added as a second selection only when
        // a different object is passed.
        if(dataIni != dataFim)
            fromDateSelected.add(dataFim);

        // The selectable range runs from 395 days before to 395 days after the current date, in
        // range-selection mode.
        calendar.init(app.ut.AddDays(app.ut.DataAtual(),-395), app.ut.AddDays(app.ut.DataAtual(),+395))
                .inMode(CalendarPickerView.SelectionMode.RANGE)
                .withSelectedDates(fromDateSelected);

        calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                AtualizaData();
            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });

        // Fills the two labels from the preselected dates before the user selects anything.
        AtualizaData();

        inicializacao appInfo = (inicializacao) this.app.ctx.getApplicationContext();

        // The popup is created last, once content and its listeners are ready; this class makes no
        // separate call to show it.
        popupWindow = new ExtendedPopupWindow(this.app.ctx, this.app.ut, content, StatusBarColorStack.WhiteTitle, appInfo.getStatusColor(), false, PopupFadeSpeed.Fade100, "Calendario", null);
    }

    /**
     * Takes the first selected date as start and the last as end, shown as dd/MM/yyyy. A single
     * selection sets both to that date, and an empty list leaves the fields and labels unchanged.
     */
    private void AtualizaData() {
        List<Date> list = calendar.getSelectedDates();

        Integer idx = -1;
        for (Date data : list) {
            idx++;
            if (idx == 0) {
                dataIni = data;
                lblDataIni.setText(app.ut.dateToString(data, "dd/MM/yyyy"));
            }
            if (idx + 1 == list.size()) {
                dataFim = data;
                lblDataFim.setText(app.ut.dateToString(data, "dd/MM/yyyy"));
            }
        }
    }

    private void RemoverTela() {
        popupWindow.Dismiss();
    }
}
