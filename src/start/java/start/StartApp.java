/*
 * Runs as a Robolectric test that opens one activity and saves what it shows. The activity class
 * comes from the screen system property, prefixed with the app package. After setup, the main
 * looper is idled, and the decor view is measured and laid out at a fixed pixel size, then drawn
 * into a bitmap. The bitmap is saved as target/<screen>.png. writeTexts then walks the same view
 * tree and writes the visible non-empty texts to target/<screen>.txt.
 */
package start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part of the start: Robolectric launches one screen of the app (HomeActivity unless
 * -Dscreen names another) and this writes what it shows to target/: a PNG screenshot and the visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The value must be a simple class name under dev.zalvivex.ricochet. asSubclass fails on a
        // class that is not an Activity.
        String screen = System.getProperty("screen", "HomeActivity");
        Class<? extends Activity> type =
                Class.forName("dev.zalvivex.ricochet." + screen).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // Runs the work the activity posted during setup for up to one second, so it appears in
        // the capture.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        View root = activity.getWindow().getDecorView();
        // 822×1782 px is the configured 411dp×891dp at xhdpi's scale of 2. The root is laid out
        // explicitly because nothing attaches it to a real display.
        root.measure(View.MeasureSpec.makeMeasureSpec(822, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1782, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 822, 1782);
        Bitmap bitmap = Bitmap.createBitmap(822, 1782, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The output folder is made relative to the working directory, so both files land under
        // target/ of wherever the test runs.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/" + screen + ".png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter texts = new PrintWriter("target/" + screen + ".txt", "UTF-8")) {
            writeTexts(root, texts);
        }
        System.out.println("Started " + screen + ": wrote target/" + screen + ".png and target/" + screen + ".txt");
    }

    /**
     * Depth-first, in child order, so the lines follow the view tree. A non-visible view hides its
     * whole subtree, including texts inside it.
     */
    private static void writeTexts(View view, PrintWriter texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts are TextViews, so their labels and contents are written as well.
        // Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) writeTexts(group.getChildAt(i), texts);
        }
    }
}
