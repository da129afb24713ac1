/*
 * The host's part of starting the app: Robolectric stands in for the phone. This starts the
 * stand-in server on 127.0.0.1 (port from -Dstub.port, default 18090), points the server
 * setting at it as the Setting screen would, and the 电信 address too, grants what a user grants on a phone
 * (READ_PHONE_STATE, a SIM from -Dstub.sim), launches the launcher activity, Login, and writes a
 * screenshot of the screen shown to target/screenshots/login.png.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.alsabex.nj.ntsjfw.activity.login.Login;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(Integer.getInteger("stub.port", 18090));
		try {
			Application app = RuntimeEnvironment.getApplication();
			String port = String.valueOf(server.port());
			app.getSharedPreferences(SjfwConstant.SAVE_TAG_SERVER, Context.MODE_PRIVATE).edit()
					.putString(SjfwConstant.SAVE_SERVER_IP, "127.0.0.1")
					.putString(SjfwConstant.SAVE_SERVER_PORT, port).commit();
			SjfwConstant.SJFW_URL_DXIP = "127.0.0.1";
			SjfwConstant.SJFW_URL_DXDK = port;
			shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
					.setSubscriberId(System.getProperty("stub.sim", "460001234567890"));
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity login = Robolectric.buildActivity(Login.class, launch).setup().get();
			for (int i = 0; i < 50; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			System.out.println("screenshot: " + screenshot(login, "login").getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/** Draws the activity's window into target/screenshots/NAME.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screenshots/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
