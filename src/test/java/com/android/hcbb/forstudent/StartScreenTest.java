/*
 * Starts SplashActivity on a 360x640 dp xhdpi screen with native graphics and draws its decor view
 * into a bitmap. It then saves the bitmap as target/start.png and prints the activity name with
 * every visible text. Nothing is asserted.
 */
package com.android.hcbb.forstudent;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.android.hcbb.forstudent.ui.activities.SplashActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The README's start: launches the launcher activity and writes what it shows to target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreenTest extends AppTestSupport {

    @Test
    public void start() throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The decor view has its laid-out size after setup; at xhdpi (2 px per dp) that is
        // 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN " + activity.getLocalClassName() + " " + texts(root));
    }
}
