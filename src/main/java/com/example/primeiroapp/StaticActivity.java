/*
 * Asks the user for a supplier ID until a non-empty one is entered. Init opens this activity only
 * while revenda still has its "undefined" value. onCreate then shows the input dialog, and a
 * non-empty code is URL-encoded into a lookup request passed to Checker.showUpdateDialog.
 * ShowDialogError and an empty entry both loop back to the same input dialog.
 */
package com.example.primeiroapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class StaticActivity extends Activity {
  public static String revenda = "undefined";
  public static Context myContext;
  /**
   * Does nothing once revenda has been changed from "undefined".
   */
  public static void Init(Context context) {
    if(revenda.equals("undefined")){
      Intent intNovo = new Intent(context, StaticActivity.class);
      context.startActivity(intNovo);
    }
  }
  public static void ShowDialog(Context context) {
    final EditText editText = new EditText(context);
    // The size is 150 by 50 raw pixels, not density-scaled units.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(150, 50);
    editText.setLayoutParams(params);
    editText.setGravity(Gravity.CENTER);
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle("╭━─━─━─≪✠≫─━─━─━╮ \n ⚠️ ATENÇÃO ⚠️ \n ╰━─━─━─≪✠≫─━─━─━╯ \n ⇱ Obrigado por utilizar nosso app! ⇲");
    builder.setMessage("Para habilitar o aplicativo adicione o 'ID' do seu fornecedor!👇🏾");
    builder.setView(editText);
    builder.setPositiveButton("Prosseguir ⊶•➜", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        String inputText = editText.getText().toString();
        Log.i("MEU LOG", inputText);
        // The clicked dialog closes, so it is shown again to keep asking for input.
        if(inputText.equals("")){
          Toast.makeText(context, "Insira um Codigo Referencial Valido", Toast.LENGTH_LONG).show();
          ShowDialog(context);
          return;
        } else {
          // Uri.encode escapes the ID so that characters such as spaces or '&' cannot break the
          // query string.
          String url = "https://reseller-portal.example/a/getrevenda.php?ref_id=" + Uri.encode(inputText);
          Checker.showUpdateDialog(context, url);
        }
      }
    });
    builder.create().show();
  }
  /**
   * After the OK press it shows the input dialog again, so the user can retry.
   */
  public static void ShowDialogError(Context context) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle("AVISO");
    builder.setMessage("Codigo Referencial Invalido!");
    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        ShowDialog(context);
      }
    });
    builder.create().show();
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    myContext = this;
    ShowDialog(this);
  }
  public static void restart(Context context) {
    Intent intent;
    try {
      // The class is looked up by name at runtime, and if it is missing the app crashes with a
      // RuntimeException.
      intent = new Intent(context, Class.forName("com.ativaplay.livestore.MainActivity"));
      context.startActivity(intent);
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
  }
}
