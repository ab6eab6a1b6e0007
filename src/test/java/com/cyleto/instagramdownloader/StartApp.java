/*
 * Runs one scripted walk. It launches MainActivity, waits for the first dialog and confirms it,
 * logs in, and then selects tabs 1 to 3, calling settle before each capture. Each show call gets
 * the next number from the shots counter, draws the view into a PNG, and prints the file path
 * together with MainScreen's text dump of the view.
 */
package com.cyleto.instagramdownloader;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.cyleto.instagramdownloader.activity.MainActivity;
import com.cyleto.instagramdownloader.activity.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * README's start command (mvn test -Dtest=StartApp), not a test: starts the app from the
 * manifest's launcher against the stand-in backend, answers the first question, logs in with the
 * stand-in's demo account and opens each tab, printing what each screen shows and drawing it to
 * target/screens/*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Numbers each capture so the file names sort in the order they were taken.
     */
    private int shots = 0;

    @Test
    public void start() throws IOException {
        MainActivity activity = MainScreen.start().get();
        // The dialog appears only after start returns, so the looper is pumped until one exists.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        show("start: the home tab asks", ask.getWindow().getDecorView());
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        show("home: my feed, logged out", activity);

        MainScreen.logIn(activity, "demo_user", "demo123");
        // Login counts as finished once the submit button is no longer shown.
        Wait.until(() -> !activity.findViewById(R.id.btnSumit).isShown());
        settle();
        show("home: my feed of demo_user", activity);

        String[] tabs = {"find", "download queue", "me and settings"};
        for (int i = 0; i < tabs.length; i++) {
            // Index 0 is the home tab, which was captured above, so the loop selects i + 1 for the
            // label in tabs[i].
            MainScreen.selectTab(activity, i + 1);
            settle();
            show(tabs[i], activity);
        }
    }

    /** Lets answers and images that are on their way arrive. */
    private static void settle() {
        // Waits a fixed two seconds of wall time while idling the looper, because there is no
        // single condition to wait for. The final idle runs whatever was posted during the last
        // pass.
        long end = System.currentTimeMillis() + 2000;
        Wait.until(() -> System.currentTimeMillis() > end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show(String screen, Activity activity) throws IOException {
        show(screen, activity.getWindow().getDecorView());
    }

    private void show(String screen, View view) throws IOException {
        // Each run of non-word characters becomes one dash. For example, the second capture,
        // "home: my feed, logged out", is saved as target/screens/2-home-my-feed-logged-out.png.
        File file = new File("target/screens/" + (++shots) + "-" + screen.replaceAll("\\W+", "-") + ".png");
        file.getParentFile().mkdirs();
        // The view must already be laid out, because createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + screen + " (" + file + ")\n" + MainScreen.shown(view));
    }
}
