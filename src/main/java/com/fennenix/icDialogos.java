/*
 * Shows short messages to the user through Android's standard UI: an alert dialog with one button,
 * toasts, and snackbars with enlarged text, some of them recolored or moved to the top. It also
 * plays the notification sound, optionally with vibration. Every method is static and
 * self-contained, so callers need only a Context or an anchor View.
 */
package com.fennenix;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrivik.fennenix.ichosteleriacomanderafs.R;

public class icDialogos {
    public static void showInformacion (Context ctx, String Texto ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(Texto);
        // A null listener means pressing the button just closes the dialog.
        builder.setPositiveButton("Aceptar", null);
        builder.show();
    }

    public static void showToast (Context ctx, String Texto) {
        Toast.makeText(ctx, Texto, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLargo (Context ctx, String Texto) {
        Toast.makeText(ctx, Texto, Toast.LENGTH_LONG).show();
    }

    public static void showSnackBar(View view, String Texto) {
        Snackbar snackbar = Snackbar.make(view, Texto, Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        // Finds the snackbar's own message view and sets its text to 20 scaled pixels, which also
        // follow the user's font-size setting; every snackbar method below repeats this step.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        snackbar.show();
    }

    public static void showSnackBarLargo(View view, String Texto) {
        Snackbar snackbar = Snackbar.make(view, Texto, Snackbar.LENGTH_LONG);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        snackbar.show();
    }

    public static void showSnackBarNotificar(View view, String Texto) {
        Snackbar snackbar = Snackbar.make(view, Texto, Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        // Works like the short snackbar but adds a fixed background color parsed from the hex
        // string; the error variant below differs only in its color and long duration.
        sbView.setBackgroundColor(Color.parseColor("#41acf4"));
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        snackbar.show();
    }

    public static void showSnackBarError(View view, String Texto) {
        Snackbar snackbar = Snackbar.make(view, Texto, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.parseColor("#f44141"));
        TextView textView = (TextView)  sbView.findViewById(R.id.snackbar_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        snackbar.show();
    }

    public static void showSnackBarLargoTOP(View view, String Texto) {
        Snackbar snackbar = Snackbar.make(view, Texto, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        // Assumes the snackbar view's layout parameters are FrameLayout ones; setting their
        // gravity to TOP moves the bar from its default bottom edge to the top.
        FrameLayout.LayoutParams params =(FrameLayout.LayoutParams)sbView.getLayoutParams();
        params.gravity = Gravity.TOP;
        sbView.setLayoutParams(params);
        TextView textView = (TextView)  sbView.findViewById(R.id.snackbar_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        snackbar.show();
    }

    public static void playRingTone(Context ctx) {
        // Any exception from looking up or playing the default notification sound is printed and
        // swallowed, so a failing sound never reaches the caller.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(ctx, notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void playRingToneVibrate(Context ctx) {
        playRingTone(ctx);
        // The first value is the delay before starting, then on and off times in milliseconds:
        // three 500 ms buzzes with 200 ms pauses, 1.9 s in total; the index -1 plays the pattern
        // once.
        long[] pattern = {0, 500, 200, 500,200,500};
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern,-1);
    }
}
