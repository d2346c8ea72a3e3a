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

public class Auth extends AsyncTask<String,Void,String> {


    // Login endpoint of the server.
    String URL = "http://192.168.0.108/server_legend/login_app/login.php";

    // RSA public key (X.509 encoded) used to encrypt the login request sent to the server.
    private byte[] puk = new byte[]{
            /* PUBLIC_KEY_DER_BYTES */
    };


    // We need to hold the reference to our activity - to use AlertDialog.Builder and weakReference.get().webView
    private WeakReference<MainActivity> weakActivity;
    private ProgressDialog pDialog;
    Auth(MainActivity activity) {
        this.weakActivity = new WeakReference<>(activity);
        pDialog = new ProgressDialog(activity);
        pDialog.setCancelable(false);
    }




    // RSA private key (PKCS#8 encoded) used to decrypt the server responses.
    private byte[] prk = new byte[]{
            /* PRIVATE_KEY_DER_BYTES */
    };

    // Shows the progress dialog while the request is running.
    @Override
    protected void onPreExecute() {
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
        if (!isInternetAvailable(getActivity())) {
            return "No internet connection";
        }

        try {
            String username = args[0];
            String password = args[1];

            JSONObject message = new JSONObject();
            JSONObject mainMessage = new JSONObject();

            mainMessage.put("username", username);
            mainMessage.put("password", password);
            mainMessage.put("uid", getDeviceDetails(getActivity()));

            message.put("Data", encrypt(mainMessage.toString(), puk));

            HttpURLConnection c = (HttpURLConnection) new URL(URL).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);

            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            String urlParameters = "token=" + Utils.toBase64(message.toString());

            c.setFixedLengthStreamingMode(urlParameters.getBytes().length);
            PrintWriter out = new PrintWriter(c.getOutputStream());
            out.print(urlParameters);
            out.close();

            return Utils.readStream(c.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Runs on the UI thread: dismisses the progress dialog and displays the server response.
    // A response containing "---" is "<AES encrypted data>---<RSA encrypted status>".
    @Override
    protected void onPostExecute(String result) {
        if (getActivity() == null) {
            return;
        }

        if (getDialog() != null) {
            getDialog().dismiss();
        }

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

            if (!result.contains("---")) {
                String message = Auth.decrypt(result, this.prk);
                JSONObject response = new JSONObject(message);
                sendResponse("UpdateInfo", response.get("MessageString").toString());
                return;
            }

            String[] resultArray = result.split("---");

            result = resultArray[0];
            String aesKey = resultArray[1];

            String decryptKey = Auth.decrypt(aesKey, this.prk);
            Log.i("TAG", decryptKey);

            JSONObject aesKeyResponse = new JSONObject(decryptKey);

            if (aesKeyResponse.get("Status").equals("Success")) {
                String DecryptedData = AESUtil.decryptBase64(result, AESUtil.makeAESKey(getDeviceDetails(getActivity())));

                Log.i("TAG", DecryptedData);

                JSONObject DecryptedDataJson = new JSONObject(DecryptedData);

                if (DecryptedDataJson.get("Username").toString().isEmpty() ||
                        DecryptedDataJson.get("Seller").toString().isEmpty() ||
                        DecryptedDataJson.get("Expiration").toString().isEmpty()){
                    sendResponse("LoginInfo", "Algo deu errado! Erro interno do App [Code 103]");
                    return;
                }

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

            sendResponse("UpdateInfo", aesKeyResponse.get("MessageString").toString());
        } catch (Exception e) {
            e.printStackTrace();
            sendResponse("LoginInfo", "Algo deu errado! Erro interno do App [Code 101]");
        }
    }



    // Builds a comma separated description of the device, ending with a hash of the Android ID and the hardware name.
    public static String getDeviceDetails(Context context) {
        String deviceDetails = "";
        deviceDetails += Build.MANUFACTURER;
        deviceDetails += "," + Build.MODEL;
        deviceDetails += "," + Build.PRODUCT;
        deviceDetails += "," + Build.BRAND;
        deviceDetails += "," + Build.DEVICE;
        deviceDetails += "," + Build.BOARD;
        deviceDetails += "," + Build.HARDWARE;
        deviceDetails += "," + Build.FINGERPRINT;

        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        androidID += Build.HARDWARE;
        androidID = androidID.replace(" ", "");

        String UID = UUID.nameUUIDFromBytes(androidID.getBytes()).toString();
        UID = UID.replace("-", "");

        deviceDetails += "," + UID;

        return deviceDetails;
    }

    public static String decrypt(String input, byte[] privateKeyBytes) {
        try {
            byte[] data = Base64.decode(input, 0);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(privateKeyBytes));

            cipher.init(Cipher.DECRYPT_MODE, key);

            byte[] cleartext = cipher.doFinal(data);
            return new String(cleartext, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e("Crypto", "Error decrypting", e);
        }
        return null;
    }


    // Returns the activity or null if the weak reference was cleared
    private MainActivity getActivity() {
        return weakActivity.get();
    }


    //We return the dialog
    private ProgressDialog getDialog() {
        return pDialog;
    }

    private PublicKey getPublicKey(byte[] privateKeyBytes) throws Exception {
        X509EncodedKeySpec privateKeySpec = new X509EncodedKeySpec(privateKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(privateKeySpec);
    }



    // Calls the given JavaScript function of the page in the WebView with the message as its argument.
    private void sendResponse(String func, String message) {
        WebView webView = weakActivity.get().webView;
        webView.post(() -> {
            String jsCode = func + "(" + JSONObject.quote(message) + ");";
            webView.evaluateJavascript(jsCode, null);
        });
    }
    private static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private String encrypt(String message, byte[] puk) throws Exception {
        // get an RSA cipher object
        final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        // encrypt the plain text using the public key
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(puk));
        byte[] cipherBytes = cipher.doFinal(message.getBytes(StandardCharsets.UTF_8));

        return Utils.toBase64(cipherBytes);
    }
}
