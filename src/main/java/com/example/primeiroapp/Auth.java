/*
 * Logs a user in against a remote server and reports the outcome to the page shown in the
 * activity's WebView, as one-shot background work. A caller runs the task with a username and a
 * password. onPreExecute shows a progress dialog. doInBackground RSA-encrypts the credentials and
 * a device description with the embedded public key, then POSTs them. onPostExecute RSA-decrypts
 * the reply with the embedded private key and, on success, AES-decrypts the account data with a
 * key derived from getDeviceDetails. Every outcome is passed to a JavaScript function of the page,
 * or shown in an alert. The activity is held weakly and rechecked before any UI work.
 */
package com.example.primeiroapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;

import javax.crypto.Cipher;

import org.json.JSONObject;

/**
 * Takes the username and password as string parameters, reports no progress, and hands the raw
 * server response (or null, or a sentinel string) from the background step to onPostExecute.
 */
public class Auth extends AsyncTask<String,Void,String> {


    // Login endpoint of the server.
    String URL = "http://192.168.0.108/server_legend/login_app/login.php";

    // RSA public key (X.509 encoded) used to encrypt the login request sent to the server.
    private byte[] puk = new byte[]{
            48, -126, 1, 34, 48, 13, 6, 9, 42, -122, 72, -122, -9, 13, 1, 1, 1, 5, 0, 3,
            -126, 1, 15, 0, 48, -126, 1, 10, 2, -126, 1, 1, 0, -68, 86, 96, 98, -25, -33, 103,
            21, 93, 79, 82, -2, 82, -75, 24, -99, 6, -7, 74, -33, 121, -107, -37, -27, -99, 10, 107,
            -96, -93, -12, 78, -52, 38, -97, -70, 87, -106, 54, 94, 96, 30, -58, -126, -18, -71, 54, -104,
            103, 127, -5, -72, -96, -76, -14, -32, 4, -22, -113, -5, -92, -33, 28, 22, -94, 32, 4, 58,
            114, 39, -51, -122, -118, -8, 12, -76, -48, -121, -89, 119, 104, -15, 85, -117, -71, -24, 108, -5,
            -25, -17, 120, -90, -126, -85, 77, -115, 20, 48, 122, 15, 69, -118, -87, 110, -88, 67, 103, 124,
            -70, 42, 89, 56, 6, -98, -34, -101, 9, 69, -93, -76, -117, -91, 39, -77, 17, 37, 49, -53,
            37, -41, 5, 45, -88, 126, 71, 21, -9, 116, -2, 101, 69, 93, -111, 95, 99, -97, 55, 114,
            -80, 72, 82, -56, 100, -55, -16, -92, -92, -109, 70, 57, -63, 76, -84, 124, -47, -2, 41, 120,
            103, -25, -17, 48, -128, 38, -34, -25, -116, -122, 94, 123, 72, -19, -84, 50, -90, -94, 97, 63,
            51, 100, 126, -18, -33, 3, -116, 3, -80, 12, -39, 66, 60, -32, -119, -106, -102, -108, 22, -125,
            -123, -107, 4, -104, -113, -94, -11, -56, 45, -6, 91, -116, -29, -18, -67, 102, 86, -43, -108, 124,
            2, 101, -51, -101, 71, -86, 98, -97, 41, -57, -77, 96, 125, -88, -47, 31, 86, -49, -8, -123,
            -75, 57, 80, 87, -26, 120, 106, -31, 7, 2, 3, 1, 0, 1
    };


    // We need to hold the reference to our activity - to use AlertDialog.Builder and weakReference.get().webView
    private WeakReference<MainActivity> weakActivity;
    /**
     * Created once per task in the constructor, because it needs the activity as its context;
     * shown in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog pDialog;
    /**
     * The activity is kept only weakly, so the task does not keep a finished activity alive; every
     * later use goes through getActivity and may see null.
     */
    Auth(MainActivity activity) {
        this.weakActivity = new WeakReference<>(activity);
        pDialog = new ProgressDialog(activity);
        // A non-cancelable dialog cannot be dismissed with the back button, so it stays up until
        // onPostExecute dismisses it.
        pDialog.setCancelable(false);
    }




    // RSA private key (PKCS#8 encoded) used to decrypt the server responses.
    private byte[] prk = new byte[]{
            48, -126, 4, -68, 2, 1, 0, 48, 13, 6, 9, 42, -122, 72, -122, -9, 13, 1, 1, 1,
            5, 0, 4, -126, 4, -90, 48, -126, 4, -94, 2, 1, 0, 2, -126, 1, 1, 0, -38, 123,
            4, -16, -76, -45, 79, 65, 94, -73, 70, 30, 37, 106, -24, -117, 117, 78, -21, 116, -73, -54,
            12, 45, 58, 65, 83, -61, -112, 70, 31, -121, -57, 62, -82, 33, 75, -40, -3, -50, -57, -44,
            103, -24, -66, 117, -90, 52, -82, 115, 114, 86, 59, 108, -125, -105, -12, -60, 72, -72, 98, 64,
            -110, 4, 110, -32, 1, 55, -102, -110, -38, -81, -95, 63, 119, -71, -94, 102, 37, -10, -79, -61,
            89, -27, -41, -114, -46, -93, -46, -20, -43, 31, 51, 118, 89, -38, -58, -47, -15, -123, -125, -49,
            44, -45, -127, 101, 17, -89, 100, -108, -63, 37, -118, -98, 107, -63, -114, 96, -128, 75, -79, -43,
            18, 9, -2, -13, -25, -123, 112, 107, 2, -38, 125, 28, 115, -74, 71, -37, -119, -16, 30, 59,
            52, -48, 41, 3, -66, -104, 43, -63, -88, -100, -100, 107, 114, -126, 125, 51, -125, -48, 73, -11,
            -119, 43, -4, 90, 127, 110, 39, -107, 115, -59, 78, -77, -47, -92, 80, -128, -36, -35, -95, 71,
            126, -113, -124, -67, 35, 30, 52, 95, 117, 121, -5, -20, 91, 81, -100, 93, -32, -13, -90, -48,
            125, 38, 109, -30, 118, 4, -13, 52, -115, -90, 83, -1, -104, 127, 56, 54, -125, 17, -52, -36,
            106, 118, -108, 0, -30, 109, -77, -94, -113, -58, -36, 62, -108, 55, -11, 31, -82, -25, 102, 18,
            -61, 97, -51, 39, 72, -2, 118, 19, -124, 105, -52, 8, -126, 5, 2, 3, 1, 0, 1, 2,
            -126, 1, 0, 42, -117, 0, -21, -60, 50, 79, -127, 9, -86, 3, 119, -44, 78, 108, -120, -41,
            103, 110, 54, -12, -96, -35, -35, 34, -74, 92, -46, -68, 113, -61, 43, 3, -45, -61, 65, -115,
            -116, -21, -29, 75, -117, 35, 78, -79, 99, -92, 97, 38, -59, 41, 50, -4, 112, 69, 113, -98,
            2, 104, -84, -86, -55, 43, 5, -68, -9, 86, -107, 86, -66, -104, -31, -47, 50, -44, 35, -20,
            41, 26, -28, 94, 58, 13, 115, -47, -107, 40, -108, 40, -6, -32, 7, 42, -44, -75, 107, -126,
            2, -104, -106, -88, -109, 123, -123, -107, -15, 49, -50, 88, 42, 21, 48, 51, -67, 100, 123, 52,
            -73, -70, -45, -62, -123, -100, 117, 32, -43, -86, -77, -73, -110, -15, -114, -39, -107, -128, 58, -88,
            -121, -95, 93, 54, 3, -2, -24, 89, -87, 107, -60, -47, 126, 25, 1, -107, 114, -10, 60, -76,
            -21, 91, 49, -27, -34, 89, 52, 98, -126, 19, -101, 24, 9, -124, 98, 45, 120, -120, -4, -70,
            67, -66, -73, -109, -16, -60, -24, -108, -36, -44, 73, 101, -124, 0, 10, 116, 79, 15, -106, -41,
            64, -88, 104, -81, -95, 124, -114, -36, 35, -66, -39, -35, -7, 117, -75, 25, 58, -98, 74, 23,
            -75, 10, -94, 7, 45, -10, 40, 29, -106, -48, 71, 2, -86, 55, -62, -13, 86, 117, 53, -111,
            -33, 17, -31, 3, 82, 23, 103, -53, 89, -36, 96, 122, -100, -111, -68, 116, -125, -116, 67, 2,
            -127, -127, 0, -23, 68, -45, -86, -73, 31, 101, -95, -99, 7, -90, -45, -4, 0, -58, 86, -93,
            24, 66, 62, 67, 82, -44, -60, 102, 56, 29, 89, -86, 31, -96, -20, -99, -8, 20, 59, -126,
            -41, -42, -7, 92, 114, 71, 20, 3, 104, -128, 127, -8, -77, 26, -19, -80, -22, -115, 58, 91,
            -115, -97, -115, 11, 48, -67, -126, -16, -117, -64, 32, -61, 81, -124, 123, -85, -110, 100, 125, -95,
            74, 100, 98, -21, 122, 1, 76, 6, -20, -41, 11, 68, -66, -6, -110, 82, -27, -94, -36, 115,
            -86, -67, -65, 121, 14, -33, -64, -73, 40, 72, -122, 93, 40, -8, -21, 118, 101, 72, 26, -41,
            88, -100, -127, -77, -85, -48, -115, -19, 45, -119, -109, 2, -127, -127, 0, -17, -59, 71, -68, 13,
            111, -74, -81, 70, -13, -107, -88, -3, 98, 31, 89, -117, -87, 101, -6, -89, -3, -93, 24, 37,
            25, 33, 79, 101, -68, -49, -27, -86, -92, 29, -38, 77, -65, -31, 64, -17, 70, 28, 122, -38,
            112, -59, 60, 99, -23, 35, -22, 94, 119, -96, 64, 116, 3, 48, 8, 0, -107, 26, -2, 104,
            -37, -75, 97, -83, -119, -107, -87, -16, -34, 47, 30, -72, 77, 5, -7, -63, -18, -90, -67, -82,
            102, -44, 3, -71, 58, -92, -85, -38, -120, -33, 84, -10, -97, 88, -100, 60, 96, -76, -86, 34,
            -38, 41, -13, -95, 112, 125, -2, 122, -38, -84, 70, -33, -14, -50, -46, -26, 18, 71, 87, -116,
            42, -91, 7, 2, -127, -128, 92, -48, 65, -41, -1, 28, -62, -9, 86, -33, -96, -123, 96, 19,
            126, -41, 33, -11, -103, 5, -27, 11, -92, 20, -79, 7, 74, -58, 78, 102, 95, 69, 70, 101,
            90, -57, -126, -4, 22, 81, 9, 115, 126, -52, 123, -66, -84, -62, 62, 86, 37, 52, -59, -37,
            -51, 109, -106, -41, -10, -49, -53, -48, 12, -41, 120, -106, 98, 79, -90, -25, 92, 107, 72, -116,
            -22, -25, 1, -79, -13, -41, 88, 18, 39, 73, -12, -57, 111, -104, -48, 53, -100, -59, 115, -82,
            98, -22, -116, 43, 55, 108, 99, -30, -125, 44, -50, -77, 124, -121, -39, -79, 95, -71, 112, 86,
            68, 38, 73, -32, -68, 4, -17, 84, 65, -102, -10, -17, -45, 121, 2, -127, -128, 37, -46, 118,
            -24, 97, 46, 56, 33, 26, 14, 30, -109, -109, -76, -64, -63, 61, 88, -79, 111, -126, -60, 109,
            -49, -57, 58, 89, -104, -50, -79, -92, 17, -44, -125, 34, -6, 102, -67, 87, -23, 8, 85, -124,
            -12, -108, 52, -87, -56, 70, -14, 101, -23, -8, -112, -30, 68, -120, -120, 96, 49, 66, -10, 66,
            85, -45, 112, -91, 2, 13, 127, -32, -115, -8, 34, -12, 71, -30, 70, -76, 36, -101, -60, -21,
            -92, -116, 56, 72, 69, 118, 24, -100, 21, 71, -39, -61, 113, 1, -98, 77, 58, 8, 4, 49,
            59, -115, 87, -32, -70, 63, -61, 32, -4, -35, -96, 85, 0, -79, 30, -6, 37, 38, -119, -57,
            -101, 53, -49, 28, 77, 2, -127, -128, 81, 102, -33, -49, -27, 25, 45, -28, 123, 81, -84, -62,
            23, -9, -40, -111, 51, -29, -1, 124, 114, -84, 126, 124, -72, -52, -61, -85, 76, 17, -68, -119,
            -36, 58, 55, -32, 39, 35, 54, -73, -32, -51, 47, 10, -124, 70, 91, 32, 32, -127, 121, -96,
            117, 10, -53, 103, -121, -25, -26, -10, 20, -112, -20, -21, -124, -88, 8, 37, 53, 119, -18, -65,
            -70, 2, -65, -36, 22, -107, -58, 59, 46, -18, 13, -65, -35, -45, -13, 7, 30, 115, -69, -116,
            33, 73, 5, 109, 94, -5, -75, -85, -106, 12, -60, -56, 56, 62, -76, -38, -25, 0, 124, 83,
            -111, -67, 83, 127, 58, 16, -117, 26, -107, -56, -93, 59, 90, -104, 120, 100
    };

    // Shows the progress dialog while the request is running.
    @Override
    protected void onPreExecute() {
        // If the activity has already been reclaimed there is nothing to draw on, so no dialog is
        // shown.
        if (getActivity() == null) {
            return;
        }
        if (getDialog() != null) {
            getDialog().setMessage("Fazendo requisição ao servidor...");
            getDialog().show();
        }
    }




    // Runs off the UI thread.
    // Builds a JSON object with the username, the password and the device details, encrypts it with the public key
    // and sends it, wrapped in another JSON object and Base64 encoded, as the "token" parameter of a POST request.
    // The server response is passed to onPostExecute.
    @Override
    protected String doInBackground(String ... args) {
        // The sentinel text is compared by exact equality in onPostExecute, so both strings must
        // be changed together.
        if (!isInternetAvailable(getActivity())) {
            return "No internet connection";
        }

        try {
            // At least two arguments are required; with fewer, indexing throws, the catch below
            // swallows it and the task yields null, which onPostExecute reports as "no response".
            String username = args[0];
            String password = args[1];

            JSONObject message = new JSONObject();
            JSONObject mainMessage = new JSONObject();

            mainMessage.put("username", username);
            mainMessage.put("password", password);
            // The uid is the full device description, and onPostExecute derives the AES key from
            // the same string; the server must see exactly what this device will rebuild later.
            mainMessage.put("uid", getDeviceDetails(getActivity()));

            // RSA with PKCS#1 v1.5 padding can only encrypt a plaintext shorter than the key size
            // minus 11 bytes, so a long username, password or fingerprint makes doFinal throw, and
            // the task yields null.
            message.put("Data", encrypt(mainMessage.toString(), puk));

            HttpURLConnection c = (HttpURLConnection) new URL(URL).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);

            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // The ciphertext is encoded twice: once inside encrypt before it goes into the JSON
            // object under "Data", and once more here for the whole JSON text sent as the token
            // form field.
            String urlParameters = "token=" + Utils.toBase64(message.toString());

            // Fixed-length mode must be set before the output stream is opened, and the declared
            // length must equal the bytes actually written. Both this length and the PrintWriter
            // use the platform default charset, so the two agree.
            c.setFixedLengthStreamingMode(urlParameters.getBytes().length);
            PrintWriter out = new PrintWriter(c.getOutputStream());
            out.print(urlParameters);
            // Closing flushes the PrintWriter's buffer; without it fewer bytes than declared would
            // reach the connection.
            out.close();

            // For an HTTP error status, getInputStream throws, and the catch turns that into a
            // null result.
            return Utils.readStream(c.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is the failure signal for every exception above; onPostExecute treats it the same
        // as an empty body.
        return null;
    }

    // Runs on the UI thread: dismisses the progress dialog and displays the server response.
    // A response containing "---" is "<AES encrypted data>---<RSA encrypted status>".
    @Override
    protected void onPostExecute(String result) {
        // When the activity is gone, nothing is dismissed or reported, since sendResponse and the
        // dialogs need it.
        if (getActivity() == null) {
            return;
        }

        if (getDialog() != null) {
            getDialog().dismiss();
        }

        // UpdateInfo and LoginInfo are names of JavaScript functions on the page; which one is
        // called depends on the branch taken.
        if (result == null || result.isEmpty()){
            sendResponse("UpdateInfo", "Nenhuma resposta veio do servidor! Ele pode estar ausente ou inoperante!");
            return;
        }

        if (result.equals("No internet connection")) {
            sendResponse("UpdateInfo", "Verifique sua conexão com a internet!");
            Toast.makeText(this.getActivity(), "Verifique sua conexão com a internet!", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            Log.i("Server Response", result);

            // A reply without the separator is a single RSA ciphertext of a JSON object carrying
            // MessageString. If decryption fails, decrypt returns null, the JSON parse throws, and
            // the catch reports Code 101.
            if (!result.contains("---")) {
                String message = Auth.decrypt(result, this.prk);
                JSONObject response = new JSONObject(message);
                sendResponse("UpdateInfo", response.get("MessageString").toString());
                return;
            }

            // Splitting drops trailing empty strings. For example "abc---" gives only ["abc"], so
            // reading index 1 throws and lands in the catch with Code 101. "x---y---z" keeps "x"
            // and "y" and ignores "z".
            String[] resultArray = result.split("---");

            result = resultArray[0];
            String encryptedStatus = resultArray[1];

            String status = Auth.decrypt(encryptedStatus, this.prk);
            Log.i("TAG", status);

            JSONObject statusResponse = new JSONObject(status);

            // get throws when "Status" is missing, which also ends in the catch. Any value other
            // than "Success" falls through to the MessageString report below.
            if (statusResponse.get("Status").equals("Success")) {
                // The key is rebuilt from this device's details, so any change to
                // getDeviceDetails, or a reply meant for another device, makes this decryption
                // fail.
                String DecryptedData = AESUtil.decryptBase64(result, AESUtil.makeAESKey(getDeviceDetails(getActivity())));

                Log.i("TAG", DecryptedData);

                JSONObject DecryptedDataJson = new JSONObject(DecryptedData);

                // A missing key makes get throw (Code 101 via the catch). A present but empty
                // value reports Code 103 instead.
                if (DecryptedDataJson.get("Username").toString().isEmpty() ||
                        DecryptedDataJson.get("Seller").toString().isEmpty() ||
                        DecryptedDataJson.get("Expiration").toString().isEmpty()){
                    sendResponse("LoginInfo", "Algo deu errado! Erro interno do App [Code 103]");
                    return;
                }

                // onPostExecute runs on the UI thread, so the alert can be built and shown
                // directly.
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(getActivity());
                dlgAlert.setTitle("Info");
                dlgAlert.setMessage("Username => " + DecryptedDataJson.get("Username").toString() + "\n" +
                        "Seller => " + DecryptedDataJson.get("Seller").toString() + "\n" +
                        "Expiration => " + DecryptedDataJson.get("Expiration").toString());
                dlgAlert.setCancelable(false);
                dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getActivity(), "OK pressed", Toast.LENGTH_LONG).show();
                    }
                });
                dlgAlert.create();
                dlgAlert.show();

                return;
            }

            // Non-success statuses forward the server's own message text to the page unchanged.
            sendResponse("UpdateInfo", statusResponse.get("MessageString").toString());
        } catch (Exception e) {
            e.printStackTrace();
            sendResponse("LoginInfo", "Algo deu errado! Erro interno do App [Code 101]");
        }
    }



    // Builds a comma separated description of the device, ending with a hash of the Android ID and the hardware name.
    public static String getDeviceDetails(Context context) {
        // Field order and separators are fixed. Changing them changes both the uid sent to the
        // server and the AES key derived in onPostExecute.
        String deviceDetails = "";
        deviceDetails += Build.MANUFACTURER;
        deviceDetails += "," + Build.MODEL;
        deviceDetails += "," + Build.PRODUCT;
        deviceDetails += "," + Build.BRAND;
        deviceDetails += "," + Build.DEVICE;
        deviceDetails += "," + Build.BOARD;
        deviceDetails += "," + Build.HARDWARE;
        deviceDetails += "," + Build.FINGERPRINT;

        // Appending the hardware name and removing spaces changes the input to the hash. The same
        // device always gives the same ID, but the raw Android ID is not sent.
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        androidID += Build.HARDWARE;
        androidID = androidID.replace(" ", "");

        // nameUUIDFromBytes yields a name-based (version 3, MD5) UUID. Its 36-character text minus
        // the four dashes leaves 32 hex digits. The bytes come from the default charset.
        String UID = UUID.nameUUIDFromBytes(androidID.getBytes()).toString();
        UID = UID.replace("-", "");

        deviceDetails += "," + UID;

        return deviceDetails;
    }

    /**
     * Base64-decodes the input with DEFAULT flags, which tolerate line breaks, then parses the
     * PKCS#8 key on every call and RSA-decrypts with PKCS#1 padding. Any failure is logged and
     * turned into null, so callers must cope with a null result.
     */
    public static String decrypt(String input, byte[] privateKeyBytes) {
        try {
            byte[] data = Base64.decode(input, Base64.DEFAULT);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(privateKeyBytes));

            cipher.init(Cipher.DECRYPT_MODE, key);

            byte[] cleartext = cipher.doFinal(data);
            // The decrypted bytes are read as UTF-8, the same charset encrypt uses for its
            // plaintext.
            return new String(cleartext, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e("Crypto", "Error decrypting", e);
        }
        return null;
    }


    // Returns the activity or null if the weak reference was cleared
    private MainActivity getActivity() {
        // May return null at any time once the activity has been garbage-collected; callers check
        // before drawing.
        return weakActivity.get();
    }


    //We return the dialog
    private ProgressDialog getDialog() {
        return pDialog;
    }

    private PublicKey getPublicKey(byte[] publicKeyBytes) throws Exception {
        // Expects X.509 SubjectPublicKeyInfo bytes, the format of the embedded public key array;
        // other encodings make generatePublic throw.
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(publicKeySpec);
    }



    // Calls the given JavaScript function of the page in the WebView with the message as its argument.
    private void sendResponse(String func, String message) {
        // Precondition: the activity must still be referenced, otherwise this dereference throws.
        // onPostExecute checks this before any call.
        WebView webView = weakActivity.get().webView;
        // evaluateJavascript has to run on the WebView's thread, so the call is queued with post
        // instead of running inline.
        webView.post(() -> {
            // quote turns the message into a JSON string literal that is also valid JavaScript.
            // For example, He said "hi" becomes UpdateInfo("He said \"hi\"");, so quotes in server
            // text cannot end the argument early.
            String jsCode = func + "(" + JSONObject.quote(message) + ");";
            webView.evaluateJavascript(jsCode, null);
        });
    }
    private static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo gives null, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The parameter shadows the field of the same name; doInBackground passes that field in.
     */
    private String encrypt(String message, byte[] puk) throws Exception {
        // get an RSA cipher object
        final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        // encrypt the plain text using the public key
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(puk));
        // The plaintext is UTF-8 encoded, matching decrypt's decoding, and its byte length is what
        // the PKCS#1 size limit applies to.
        byte[] cipherBytes = cipher.doFinal(message.getBytes(StandardCharsets.UTF_8));

        // The raw ciphertext bytes go through Utils.toBase64 before being placed in the JSON
        // request.
        return Utils.toBase64(cipherBytes);
    }
}
