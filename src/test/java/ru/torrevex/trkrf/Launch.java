/*
 * Starts the app as a launcher would and dumps its first screen. It asks the package manager for
 * the launcher activity in this app's package and builds it through the full setup lifecycle. It
 * then prints the visible view tree to standard output and draws the window's decor view into a
 * PNG under target.
 */
package ru.torrevex.trkrf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does and shows its first screen: `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first activity that answers; if none does, the test fails with an index
        // error.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        Intent start = new Intent(main).setClassName(launcher.activityInfo.packageName,
                launcher.activityInfo.name);
        // The class is loaded by name from the resolved info, so the test starts whichever
        // activity the manifest marks as the launcher.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), start)
                .setup().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + launcher.activityInfo.name);
        print(root, "");

        // The bitmap is sized to the decor view as laid out by setup, with 8-bit channels and
        // alpha.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(screen));
        try (FileOutputStream png = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality argument has no effect on the saved image.
            screen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screen saved to target/start-screen.png");
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with all its children, so the dump lists
        // only what is on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // An id is shown by its resource entry name after "#"; a view without an id gets nothing.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of nesting adds two spaces to the indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
