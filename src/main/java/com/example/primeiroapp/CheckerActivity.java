/*
 * Checks whether the device clock agrees with a time fetched from the web, and downloads and
 * installs APK updates. onCreate records the device's current date and time into static fields and
 * asks getDataWeb to fetch the web time from a URL. CheckTime and CheckTimeWithout compare the
 * static device fields with the static web fields in whole minutes. When the gap exceeds ten
 * minutes, a non-cancelable dialog sends the user to system settings through ajustarData, which
 * then shuts the app down. FileDownloadTask streams a file into the cache directory with a
 * progress dialog, then offers to open it in the package installer.
 */
package com.example.primeiroapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CheckerActivity extends Activity {
    /**
     * Web time parts, read by both check methods; the month is treated as 1-based because one is
     * subtracted before it is given to GregorianCalendar.
     */
    static int ano_web, mes_web, dia_web, hora_web, segundos_web, minutos_web;
    /**
     * Device time parts, filled in onCreate; the month is stored 1-based (Calendar.MONTH plus one)
     * to match the web fields.
     */
    static int ano_dispositivo, mes_dispostivo, dia_dispositivo, hora_dispositivo, minuto_dispositivo;
    public static WebView webView;
    /**
     * Requires both sets of static time fields to be filled first. Within tolerance it hands the
     * status URL to Server.showServerDialog; otherwise it shows a warning that can only be left
     * through ajustarData.
     */
    public static void CheckTime(Context context){
        Log.d("Data", "Ano: "+ ano_dispositivo +", Mês: "+ mes_dispostivo +", Dia: "+ dia_dispositivo +" Hora: "+ hora_dispositivo +" Minuto: "+ minuto_dispositivo);
        Log.d("Data 2", "Ano: "+ ano_web +", Mês: "+ mes_web +", Dia: "+ dia_web +" Hora: "+ hora_web +" Minuto: "+ minutos_web);
        // Turns each date into minutes since the epoch in the device's default time zone, so
        // seconds are dropped and both sides are compared on the same scale.
        long minutosWeb = new GregorianCalendar(ano_web, mes_web - 1, dia_web, hora_web, minutos_web).getTimeInMillis() / DateUtils.MINUTE_IN_MILLIS;
        long minutosDispositivo = new GregorianCalendar(ano_dispositivo, mes_dispostivo - 1, dia_dispositivo, hora_dispositivo, minuto_dispositivo).getTimeInMillis() / DateUtils.MINUTE_IN_MILLIS;
        long difMin = 0;
        // Absolute difference, so a clock that runs ahead and one that runs behind are treated
        // alike.
        if(minutosWeb >= minutosDispositivo){
            difMin = minutosWeb - minutosDispositivo;
        } else {
            difMin = minutosDispositivo - minutosWeb;
        }
        // Ten minutes or less passes: for example, web 14:05 and device 14:12 gives 7, while
        // device 14:20 gives 15 and shows the warning.
        if(difMin<=10){
            String url = "http://app-server.example/api/getstatus.php";
            Server.showServerDialog(context, url);
        } else {
            // Criar uma instância do AlertDialog.Builder
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // Definir configurações do diálogo
            builder.setCancelable(false);
            builder.setTitle("Aviso de Data Incorreta!");
            builder.setMessage("Dectamos que a data do seu dispositivo está incorreta!\n\nÉ recomendado que você ajuste a data antes de continuar!\nFuso Horario Recomendado (GMT -3 | São Paulo)");

            // Definir ação para o botão OK
            builder.setPositiveButton("AJUSTAR", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The only way out of the dialog, because it cannot be cancelled.
                    ajustarData(context);
                }
            });

            // Criar o AlertDialog e exibi-lo
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }
    /**
     * Same comparison as CheckTime, but when the clocks agree it does nothing instead of opening
     * the status dialog.
     */
    public static void CheckTimeWithout(Context context){
        Log.d("Data", "Ano: "+ ano_dispositivo +", Mês: "+ mes_dispostivo +", Dia: "+ dia_dispositivo +" Hora: "+ hora_dispositivo +" Minuto: "+ minuto_dispositivo);
        Log.d("Data 2", "Ano: "+ ano_web +", Mês: "+ mes_web +", Dia: "+ dia_web +" Hora: "+ hora_web +" Minuto: "+ minutos_web);
        long minutosWeb = new GregorianCalendar(ano_web, mes_web - 1, dia_web, hora_web, minutos_web).getTimeInMillis() / DateUtils.MINUTE_IN_MILLIS;
        long minutosDispositivo = new GregorianCalendar(ano_dispositivo, mes_dispostivo - 1, dia_dispositivo, hora_dispositivo, minuto_dispositivo).getTimeInMillis() / DateUtils.MINUTE_IN_MILLIS;
        long difMin = 0;
        if(minutosWeb >= minutosDispositivo){
            difMin = minutosWeb - minutosDispositivo;
        } else {
            difMin = minutosDispositivo - minutosWeb;
        }
        // Strictly more than ten minutes, the same threshold as CheckTime.
        if(difMin>10){
            // Criar uma instância do AlertDialog.Builder
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // Definir configurações do diálogo
            builder.setCancelable(false);
            builder.setTitle("Aviso de Data Incorreta!");
            builder.setMessage("Dectamos que a data do seu dispositivo está incorreta!\n\nÉ recomendado que você ajuste a data antes de continuar!\nFuso Horario Recomendado (GMT -3 | São Paulo)");

            // Definir ação para o botão OK
            builder.setPositiveButton("AJUSTAR", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ajustarData(context);
                }
            });

            // Criar o AlertDialog e exibi-lo
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }
    /**
     * Shows a hint, opens settings, and then ends the app so that it has to be reopened after the
     * date is fixed; context must be an Activity because of the casts.
     */
    public static void ajustarData(Context context){
        Toast.makeText(context, "Ajuste sua data e reabra o aplicativo! Obrigado!", Toast.LENGTH_LONG).show();

        System.out.println("Device sem root.");

        // Settings is started first; it runs in a new task, so the launch is not lost when this
        // app's activities finish.
        changeDateTimeWithoutRoot(context);

        ((Activity) context).finishAffinity();
        // killBackgroundProcesses is skipped if the service lookup returns null.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            activityManager.killBackgroundProcesses(context.getPackageName());
        }

        // System.exit ends the process here, so the calls below it are not reached in a normal
        // run.
        System.exit(0);

        ((Activity) context).finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Tries the TV settings app first and falls back to the generic settings screen when that
     * launch throws.
     */
    private static void changeDateTimeWithoutRoot(Context context) {

        try {

            // An explicit component, so on devices without this package startActivity throws and
            // control moves to the catch block.
            ComponentName componentToLaunch = new ComponentName("com.android.tv.settings", "com.android.tv.settings.Settings");

            Intent intentToStartSettings = new Intent(Intent.ACTION_MAIN);

            intentToStartSettings.addCategory(Intent.CATEGORY_LAUNCHER);

            // NEW_TASK is needed because the context may not be an Activity, and it puts settings
            // in a task of its own.
            intentToStartSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            intentToStartSettings.setComponent(componentToLaunch);

            context.startActivity(intentToStartSettings);

        } catch (Exception e) {

            // Shows the exception text, then opens the standard settings screen through its
            // action.
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();

            Intent settingsIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);

            context.startActivity(settingsIntent);

        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Server.disable runs before the time checks begin.
        super.onCreate(savedInstanceState);
        Server.disable();
        // Captures the device time once, at creation; later checks compare against this snapshot,
        // not a fresh reading.
        Calendar calendar = Calendar.getInstance();
        ano_dispositivo = calendar.get(Calendar.YEAR);
        mes_dispostivo = calendar.get(Calendar.MONTH) + 1;
        dia_dispositivo = calendar.get(Calendar.DAY_OF_MONTH);
        hora_dispositivo = calendar.get(Calendar.HOUR_OF_DAY);
        minuto_dispositivo = calendar.get(Calendar.MINUTE);
        String url = "http://app-server.example/ap2/data/get_time.php";
        // The web fields must be set from this request before either check method is called;
        // otherwise the comparison uses stale or default values.
        getDataWeb.get(this, url);
    }
    static ProgressDialog progressDialog;
    /**
     * Runs with the download URL as its first argument and reports progress as integer
     * percentages; it returns the saved path, or null on any failure.
     */
    static class FileDownloadTask extends AsyncTask<String, Integer, String> {
        private Context mContext;
        private ProgressDialog mProgressDialog;
        public FileDownloadTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A determinate horizontal bar that cannot be cancelled, updated by onProgressUpdate.
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("Baixando Atualização!");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String uri = strings[0];
            // Deletes a leftover cached violet.apk before each download.
            File violet = new File(mContext.getCacheDir(), "violet.apk");
            if(violet.exists()){
                violet.delete();
            }
            File file;
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            int count;
            try {
                URL url = new URL(uri);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // getContentLength returns -1 when the server sends no length, and progress is
                // then not published.
                int fileLength = connection.getContentLength();
                // The cache file name is guessed from the URL, so it can differ from violet.apk.
                file = new File(mContext.getCacheDir(), URLUtil.guessFileName(uri, null, null));
                input = connection.getInputStream();
                output = new FileOutputStream(file);

                byte[] data = new byte[4096];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percentage of bytes received, for example 2048 of 8192 bytes gives 25.
                    if (fileLength > 0) {
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                // Returns only after the whole stream has been written and flushed.
                return file.getAbsolutePath();
            } catch (Exception e) {
                Log.e("Error", "Error downloading file: " + e.getMessage());
            } finally {
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException ignored) {
                }
                if (connection != null) connection.disconnect();
            }
            // Reached only when an exception was caught and logged; onPostExecute then shows an
            // error toast.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed in both outcomes, because the dialog cannot be cancelled by the user.
            mProgressDialog.dismiss();
            if (result != null) {
                showInstallDialog(result);
            } else {
                Toast.makeText(mContext, "Erro ao baixar atualização!", Toast.LENGTH_SHORT).show();
            }
        }

        private void showInstallDialog(String filePath) {
            // Mostrar diálogo para instalar
            new AlertDialog.Builder(mContext)
                    .setTitle("Download Completo!")
                    .setMessage("Clique em Instalar para atualizar o App:")
                    .setPositiveButton("Instalar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            installApk(filePath);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }

        private void installApk(String filePath) {
            // Abrir instalador de APK
            File file = new File(filePath);
            // The authority is the package name plus ".provider", which has to match a
            // FileProvider declared in the manifest, or this call throws.
            Uri contentUri = FileProvider.getUriForFile(
                    mContext,
                    mContext.getApplicationContext().getPackageName() + ".provider",
                    file
            );

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            // NEW_TASK allows launching from a non-Activity context, and the read grant lets the
            // installer open the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mContext, "Error opening file", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
