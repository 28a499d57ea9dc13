// Host code, not a test: starts the backend stand-in (the app's servers can't be had) and launches the app under
// Robolectric the way Android does (the manifest's Application, then the launcher activity, or the activity named by
// -Dapp.activity), lets it settle, saves a PNG of the screen and prints the texts shown.
// Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dapp.activity=com.MainActivity]
package backend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
  @BeforeClass public static void backend() { Backend.start(); }

  @Test public void start() throws Exception {
    settle();
    String name = System.getProperty("app.activity", "");
    Intent intent = name.isEmpty()
        ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
        : new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
    Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    settle();
    View v = a.getWindow().getDecorView();
    Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
    v.draw(new Canvas(b));
    File png = new File(System.getProperty("buildDir", "target"), "screen.png");
    png.getParentFile().mkdirs();
    try (FileOutputStream o = new FileOutputStream(png)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    System.out.println("activity: " + a.getClass().getName() + "\nscreen: " + png.getAbsolutePath() + " (" + v.getWidth() + "x" + v.getHeight() + ")");
    texts(v);
  }

  /** Idles the main looper for about two seconds, so background http answers get handled. */
  private static void settle() throws InterruptedException {
    for (int i = 0; i < 20; i++) { Shadows.shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); }
    Shadows.shadowOf(Looper.getMainLooper()).idle();
  }

  private static void texts(View v) {
    if (!v.isShown()) return;
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("text: " + ((TextView) v).getText());
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
  }
}
