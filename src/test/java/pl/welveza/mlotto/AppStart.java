/*
 * Starts the app through its splash, then prints the bottom bar's state, each shown win box's
 * date, amount and city, and any open dialog's message. It then renders the window to a PNG. The
 * standin.port property picks the local port for the app's hosts; it defaults to 9.
 */
package pl.welveza.mlotto;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import pl.welveza.mlotto.activities.MainActivity;

/**
 * The README's start command: launches the app from its splash in Robolectric, prints what the main
 * screen shows and saves a screenshot. -Dstandin.port=N points the app's hosts at the draws-service
 * stand-in on that local port.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * The boxes are printed in this order, not in their id number order.
     */
    private static final int[] WIN_BOXES = {R.id.win_summary_1, R.id.win_summary_4, R.id.win_summary_2,
            R.id.win_summary_5, R.id.win_summary_3, R.id.win_summary_6};

    @Test
    public void start() throws IOException {
        AppRunner.useProxyPort(Integer.parseInt(System.getProperty("standin.port", "9")));
        MainActivity main = AppRunner.launch();

        System.out.println("== Main screen");
        System.out.println("bottom bar shown: " + main.getBottomBar().isShown());
        for (int id : WIN_BOXES) {
            View box = main.findViewById(id);
            // Hidden boxes are skipped, so only wins the screen shows are printed.
            if (box.isShown()) {
                System.out.println("win: " + text(box, R.id.win_summary_date) + " | "
                        + text(box, R.id.win_summary_price) + " | " + text(box, R.id.win_summary_city));
            }
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("dialog: " + message.getText());
        }

        View root = main.getWindow().getDecorView();
        // The NATIVE graphics mode lets the decor view really draw into the bitmap. It must
        // already be laid out, or its size would be zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must exist, or opening the stream fails.
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static CharSequence text(View box, int id) {
        return ((TextView) box.findViewById(id)).getText();
    }
}
