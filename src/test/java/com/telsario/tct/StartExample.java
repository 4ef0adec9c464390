package com.telsario.tct;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: the host's part only. Starts the stand-in server and MainActivity, runs the
 * main looper until the first screen is up, prints its texts and writes target/start.png.
 * Not a test (Surefire's default names leave it out); run it with -Dtest=StartExample.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends JobTestBase
{
    @Test
    public void start() throws Exception
    {
        startApp();
        waitFor("the first screen", () -> screen() != null && screen().getView() != null);
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + screen().getClass().getSimpleName());
        System.out.println(allText(root));
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png"))
        {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
