/*
 * Plays one audio stream as a bound, sticky foreground service. Clients bind, get the instance
 * through LocalBinder and call play, stop and isplaying directly. The first play call builds a
 * MediaPlayer and a Wi-Fi lock and starts asynchronous preparation, and onPrepared then starts
 * playback. Later play calls toggle between pause and resume. The fields mediaPlayer, prepared and
 * wifiLock carry that state from play to onPrepared, stop and onDestroy.
 */
package movi.concessionaria;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import concessionaria.R;

public class StreamService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {
    private static final String TEST_URL = "http://us4.internet-radio.com:8266/listen.pls&t=.m3u";
    private MediaPlayer mediaPlayer = null;
    /**
     * Set to false when a new player is built and to true only in onPrepared, so play knows
     * whether it may toggle the player yet.
     */
    private boolean prepared = false;
    public static final String ACTION_PLAY = "com.example.action.PLAY";
    /**
     * Created and acquired together with the player in play, and released both on setup failure
     * and in onDestroy.
     */
    private WifiManager.WifiLock wifiLock;

    private LocalBinder localBinder;

    /**
     * Gives bound clients a direct reference to this service, so they call its methods in the same
     * process.
     */
    public class LocalBinder extends Binder {
        public StreamService getServiceInstance() {
            return StreamService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return localBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Built in onCreate, which runs before onBind, so onBind never returns a null binder.
        localBinder = new LocalBinder();
    }

    public StreamService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is ignored.
        return START_STICKY;
    }

    /**
     * Returns true when playback is running or about to start, and false when it was paused or
     * setup failed. For example, the first call returns true while preparing, a call while playing
     * pauses and returns false, and the next call resumes and returns true.
     */
    public boolean play(String urlStr) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            prepared = false;
            // A partial wake lock keeps the CPU running during playback while the screen is off.
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "mylock");
            wifiLock.acquire();
            // If setDataSource or prepareAsync throws, the player and lock are released and set to
            // null, so the next play call starts again from scratch.
            try {
                mediaPlayer.setDataSource(urlStr);
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
                wifiLock.release();
                wifiLock = null;
                return false;
            }
        }

        // Tapping the notification opens actMain; each call reuses id 1, so it replaces the same
        // notification.
        Intent notificationIntent = new Intent(this, actMain.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        startForeground(1, new NotificationCompat.Builder(this, "1")
                .setSmallIcon(componentes.R.drawable.ic_music)
                .setContentTitle("Rádio " + getApplicationContext().getResources().getString(concessionaria.R.string.NOME_APLICATIVO))
                .setContentText("Músicas e dicas para você.")
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setContentIntent(pendingIntent)
                .build());

        // Before onPrepared fires, playback is started by onPrepared rather than here.
        if (!prepared) {
            return true;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            return false;
        } else {
            mediaPlayer.start();
            return true;
        }
    }

    void switchButton() {

    }

    /**
     * Releases the player and removes the foreground notification. A later play call builds a new
     * player, which resets prepared.
     */
    public void stop() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // This callback, not play, starts the stream the first time.
        prepared = true;
        mp.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wifiLock != null)
            wifiLock.release();

        if (mediaPlayer != null)
            mediaPlayer.release();
    }

    /**
     * Reports false when no player exists, for example before the first play call or after stop.
     */
    public boolean isplaying() {
        if (mediaPlayer == null)
            return false;
        return mediaPlayer.isPlaying();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false tells MediaPlayer the error was not handled; no completion listener is
        // registered here.
        return false;
    }
}
