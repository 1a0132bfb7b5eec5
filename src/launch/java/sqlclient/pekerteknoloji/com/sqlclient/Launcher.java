/*
 * Starts the app under Robolectric, its host on this machine: MainActivity opens with its real
 * classes, and a picture of the screen is written to target/screen.png. Two entries are saved
 * first so that the list shows. Run: mvn -q test -Dtest=Launcher
 */
package sqlclient.pekerteknoloji.com.sqlclient;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        SqliteData.execSQL(a, "INSERT INTO SERVER(AD,IP,PORT,USERNAME,PASS,DATABASE) VALUES('Merkez','127.0.0.1','1433','sa','','STOK')");
        SqliteData.execSQL(a, "INSERT INTO SERVER(AD,IP,PORT,USERNAME,PASS,DATABASE) VALUES('Depo','127.0.0.1','1434','sa','','DEPO')");
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View ekran = a.getWindow().getDecorView();
        Bitmap resim = Bitmap.createBitmap(ekran.getWidth(), ekran.getHeight(), Bitmap.Config.ARGB_8888);
        ekran.draw(new Canvas(resim));
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            resim.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png);
    }
}
