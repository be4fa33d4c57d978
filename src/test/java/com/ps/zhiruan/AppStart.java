/*
 * Starts the test backend, launches MainActivity under Robolectric with native graphics on a
 * 360x640dp xhdpi screen, and waits until the RecyclerView hb_rectcleview has items. It then draws
 * the window into a PNG and prints every text Screens.texts collects. If Screens.dialog returns a
 * dialog, that dialog is drawn dimmed and centred over the activity, and its texts follow a
 * "[dialog]" marker.
 */
package com.ps.zhiruan;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import zhiruan.backend.Backend;

/**
 * The app's start (README): the backend replacement on loopback, MainActivity launched, a
 * screenshot in target/zhiruan-start.png and the texts of the screen printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        System.out.println("backend replacement on " + backend.base());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.hb_rectcleview);
        // The adapter null check must come first because the grid can still lack an adapter right
        // after setup, and calling getItemCount on null would throw.
        Screens.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        Screens.settle();

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the window must already have been
        // measured by setup and settle before this point.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        decor.jumpDrawablesToCurrentState();
        decor.draw(canvas);
        List<String> texts = new ArrayList<>();
        Screens.texts(decor, texts);
        Dialog dialog = Screens.dialog();
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            // Black at alpha 120 of 255 darkens the activity behind the dialog before the dialog
            // is drawn on top.
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            canvas.save();
            // Centres the dialog in the shot; for example, a 720x1280 px shot with a 600x400 px
            // dialog gives an offset of (60, 440).
            canvas.translate((shot.getWidth() - top.getWidth()) / 2f, (shot.getHeight() - top.getHeight()) / 2f);
            top.jumpDrawablesToCurrentState();
            top.draw(canvas);
            canvas.restore();
            texts.add("[dialog]");
            Screens.texts(top, texts);
        }
        // The relative path resolves against the working directory, so the target directory must
        // exist or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/zhiruan-start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/zhiruan-start.png");
        for (String text : texts) {
            System.out.println("  " + text);
        }
    }
}
