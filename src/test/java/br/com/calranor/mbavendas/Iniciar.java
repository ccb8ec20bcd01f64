/*
 * Runs the app's entry flow without a display and dumps what the login screen shows. The splash
 * class is loaded from whatever the package manager returns as launcher. After a touch, the test
 * waits until the splash has started another activity, and that intent builds LoginActivity. The
 * decor view is drawn onto a bitmap of its own size, and any dialog that is showing is drawn
 * centred on top. imprimir walks both view trees depth-first and prints the non-empty texts of
 * visible TextViews.
 */
package br.com.calranor.mbavendas;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): Robolectric hosts the app, with the stand-in web service up and the
 * proxy set. It opens the manifest's launcher activity, lets the splash hand over, prints the login
 * screen's texts and writes a PNG of it to target/tela-login.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Iniciar {
    @Test
    public void iniciar() throws Exception {
        Apoio.servidor();
        Intent lancador = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(lancador.getComponent().getClassName()).asSubclass(Activity.class), lancador).setup().get();
        // A single ACTION_DOWN at pixel (1, 1) with no meta state; the wait below then polls for
        // the started activity.
        splash.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        Apoio.esperar(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The login screen is built from the intent the splash started, so any extras the splash
        // put there reach LoginActivity.
        Activity tela = Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();

        View raiz = tela.getWindow().getDecorView();
        // The size comes from the laid-out decor view; at 360x640dp and xhdpi (2x) the bitmap is
        // 720 by 1280 pixels.
        Bitmap imagem = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(imagem);
        raiz.draw(canvas);
        System.out.println("Tela: " + tela.getTitle());
        imprimir(raiz);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (dialogo != null && dialogo.isShowing()) {
            View janela = dialogo.getWindow().getDecorView();
            // Centres the dialog: with a 720-pixel-wide screen and a 600-pixel-wide dialog, the
            // horizontal offset is 60.
            canvas.translate((raiz.getWidth() - janela.getWidth()) / 2f, (raiz.getHeight() - janela.getHeight()) / 2f);
            janela.draw(canvas);
            imprimir(janela);
        }
        // The relative path resolves against the working directory; FileOutputStream throws if
        // target does not exist.
        try (FileOutputStream saida = new FileOutputStream("target/tela-login.png")) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        System.out.println("PNG: target/tela-login.png; servidor stand-in na porta " + Apoio.servidor().porta());
    }

    private static void imprimir(View v) {
        // An invisible view ends the walk for its whole subtree, because children are only reached
        // through the ViewGroup branch below.
        if (v.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts subclass TextView, so their labels and contents are printed too.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) imprimir(((ViewGroup) v).getChildAt(i));
    }
}
