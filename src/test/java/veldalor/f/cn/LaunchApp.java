/*
 * A single manual run that points Cache.mainPath at a server, renders MainActivity's window into a
 * 480 by 800 bitmap, saves it as PNG and walks the view tree printing each visible text.
 */
package veldalor.f.cn;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.meltatra.qimxsrcf.domain.Cache;
import stubserver.StubServer;

/**
 * Starts the app as its launcher does: MainActivity in Robolectric (the app's host here), against
 * the server stand-in (started here, or the one named by -Dserver=http://127.0.0.1:PORT/).
 * Writes target/screenshots/main.png and prints the screen's texts. Run: mvn test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		StubServer server = null;
		// The server system property wins; only when it is absent is a server started from
		// stubs/data and its base URL used, and only that server is stopped at the end.
		Cache.mainPath = System.getProperty("server");
		if (Cache.mainPath == null) {
			server = new StubServer(0, new File("stubs/data"));
			server.start();
			Cache.mainPath = server.baseUrl();
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		// Idling the main looper lets posted startup work finish before the frame is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View root = main.getWindow().getDecorView();
		// The decor view is measured and laid out by hand at exactly the bitmap's size so draw has
		// bounds to paint.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screenshots/main.png");
		out.getParentFile().mkdirs();
		FileOutputStream stream = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("server: " + Cache.mainPath + "\nscreenshot: " + out.getAbsolutePath());
		printTexts(root);
		if (server != null) {
			server.stop();
		}
	}

	private static void printTexts(View view) {
		// Buttons and edit fields extend TextView and print too; an empty field prints its hint in
		// brackets.
		if (view instanceof TextView && view.isShown()) {
			TextView tv = (TextView) view;
			System.out.println("text: " + tv.getText() + (tv.getHint() != null && tv.getText().length() == 0 ? " [" + tv.getHint() + "]" : ""));
		}
		// Depth-first recursion, so texts print in view-tree order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
