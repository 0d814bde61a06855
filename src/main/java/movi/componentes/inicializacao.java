/*
 * Android Application subclass that keeps state shared across screens for the whole process. It
 * holds the status-bar color and popup bookkeeping, plus values handed between screens such as the
 * active activity, a data table, grid columns, schedule items, the selected schedule id, the
 * active chat id and login/activity flags. Other code reaches it by casting
 * getApplicationContext(), as SelecaoData does. onCreate starts Fresco, creates the notification
 * channels and registers a process-lifecycle observer. The low-memory callbacks pass on to Glide's
 * memory cache.
 */
package movi.componentes;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.widget.PopupWindow;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;

import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.StatusBarColorStack;

public class inicializacao extends MultiDexApplication {

    //region controle de cores das barras de status

    private StatusBarColorStack StatusColor = StatusBarColorStack.DefaultTheme;
    /**
     * setQtdPopupActive keeps this count at zero or above.
     */
    private int qtdPopupActive = 0;

    //endregion

    //region dados genericos

    private String activeActivity;
    private Context activeContext;
    private boolean appAwake;
    private ERPDataTable dataTable;
    private ArrayList<Geral.TColunaGrid> colunasGrid;
    private ArrayList<Geral.TBuscaAgendaEntregaResultadoItem> itensAgendaEntrega;
    private double idAgendamentoSelecionado;
    private String idChatAtivo = "";
    private boolean appAtivo = false;
    private boolean logando = false;
    /**
     * Created lazily by addPopup. It is null until the first popup is added, and RemovePopup and
     * DismissAllPopups both allow for that.
     */
    private ArrayList<PopupWindow> popups;

    //endregion

    //region Getters & Setters

    public Context getActiveContext() {
        return activeContext;
    }
    public void setActiveContext(Context activeContext) {
        this.activeContext = activeContext;
    }

    /**
     * No duplicate check: adding the same popup twice stores it twice.
     */
    public void addPopup( PopupWindow popup )
    {
        if( popups == null )
            popups = new ArrayList<>();

        popups.add(popup);
    }

    public void RemovePopup( PopupWindow popup )
    {
        if( popups == null )
            return;

        // ArrayList.remove removes only the first matching entry.
        popups.remove( popup );
    }

    public void DismissAllPopups()
    {
        if( popups == null )
            return;

        if(popups.size() == 0 )
            return;

        // Dismisses each registered popup in order, then clears the list so dismissed popups are
        // not kept.
        for( int i=0 ; i < popups.size() ; i++ )
            popups.get(i).dismiss();

        popups.clear();
    }

    public StatusBarColorStack getStatusColor() {
        return StatusColor;
    }
    public void setStatusColor(StatusBarColorStack statusColor) {
        this.StatusColor = statusColor;
    }

    public int getQtdPopupActive() {
        return qtdPopupActive;
    }
    /**
     * Adds the delta first, then zeroes the count if asked, then clamps it at 0. For example, a
     * count of 1 with (-2, false) gives -1, clamped to 0. Any count with (3, true) ends at 0.
     */
    public void setQtdPopupActive(int qtdDeTelas, boolean zerarPopups) {
        qtdPopupActive += qtdDeTelas;

        if (zerarPopups)
            qtdPopupActive = 0;

        if (qtdPopupActive < 0)
            qtdPopupActive = 0;
    }

    public boolean getAppAwake() {
        return appAwake;
    }
    public void setAppAwake(boolean appAwake) {
        this.appAwake = appAwake;
    }

    public String getActiveActivity() {
        return activeActivity;
    }
    public void setActiveActivity(String activeActivity) {
        this.activeActivity = activeActivity;
    }


    public String getIdChatAtivo() { return idChatAtivo; }
    public void setIdChatAtivo(String idChatAtivo) { this.idChatAtivo = idChatAtivo; }

    public boolean getAppAtivo() { return appAtivo; }
    public void setAppAtivo(boolean appAtivo) { this.appAtivo = appAtivo; }

    public boolean getLogando() { return logando; }
    public void setLogando(boolean logando) { this.logando = logando; }

    public ArrayList<Geral.TBuscaAgendaEntregaResultadoItem> getItensAgendaEntrega() {
        return itensAgendaEntrega;
    }
    public void setItensAgendaEntrega(ArrayList<Geral.TBuscaAgendaEntregaResultadoItem> itensAgendaEntrega) { this.itensAgendaEntrega = itensAgendaEntrega; }

    public ArrayList<Geral.TColunaGrid> getColunasGrid() {
        return colunasGrid;
    }
    public void setColunasGrid(ArrayList<Geral.TColunaGrid> colunasGrid) { this.colunasGrid = colunasGrid; }

    public ERPDataTable getDataTable() {
        return dataTable;
    }
    public void setDataTable(ERPDataTable dataTable) { this.dataTable = dataTable; }

    public double getIdAgendamentoSelecionado() {
        return idAgendamentoSelecionado;
    }

    public void setIdAgendamentoSelecionado(double idAgendamentoSelecionado) { this.idAgendamentoSelecionado = idAgendamentoSelecionado; }

    //endregion

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        createNotificationChannel();

        // The observer gets the application context, not this instance's activity context, so it
        // can live as long as the process.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener(getApplicationContext()));
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            // Two channels are created: id "0" with high importance and id "1" with low
            // importance. Notifications must name one of these ids. Calling
            // createNotificationChannel again with an existing id on each start does not create a
            // duplicate.
            int importancia = NotificationManager.IMPORTANCE_HIGH;
            String channelId = "0";
            String channelName = "Notificações";
            String channelDescription = "Notificações do Aplicativo";

            NotificationChannel channel = new NotificationChannel(channelId, channelName, importancia);
            channel.setDescription(channelDescription);

            notificationManager.createNotificationChannel(channel);

            importancia = NotificationManager.IMPORTANCE_LOW;
            channelId = "1";
            channelName = "Alertas";
            channelDescription = "Alertas Gerais";

            channel = new NotificationChannel(channelId, channelName, importancia);
            channel.setDescription(channelDescription);

            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Releases Glide's in-memory image cache when the system reports low memory.
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Passes the system trim level to Glide so it can shrink its cache to match.
        Glide.get(this).trimMemory(level);
    }
}
