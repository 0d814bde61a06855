package movi.componentes.classes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import movi.componentes.Aplicacao;

/**
 * Asks the user, once per install and login domain, to exempt the app from battery optimisation,
 * so that background refreshes and notifications are not held back.
 */
public class PowerManagement {

    public void startPowerSaverIntent(Context ctx, Aplicacao app) {
        // Battery optimisation (Doze) exists from API 23 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;

        // Same preferences file that Aplicacao keeps its configuration in.
        SharedPreferences sp = ctx.getSharedPreferences("BR2SISTEMAS" + app.configApp.DominioLogin, Context.MODE_PRIVATE);
        // The flag lives per login domain, so a new domain asks again.
        if (sp.getBoolean("POWER_SAVER_SOLICITADO", false))
            return;

        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        // When already exempt, the flag stays unset, so the check repeats on later calls.
        if (pm.isIgnoringBatteryOptimizations(ctx.getPackageName()))
            return;

        // The flag is saved before the prompt opens, so a user who declines is not asked again.
        sp.edit().putBoolean("POWER_SAVER_SOLICITADO", true).apply();

        // This settings action needs the REQUEST_IGNORE_BATTERY_OPTIMIZATIONS permission declared
        // in the manifest.
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + ctx.getPackageName()));
        ctx.startActivity(intent);
    }
}
