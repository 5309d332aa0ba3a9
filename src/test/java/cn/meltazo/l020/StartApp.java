package cn.meltazo.l020;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.meltazo.l020.stub.AlarmCloudStub;
import cn.meltazo.l020.stub.UpdateServerStub;

import com.selnevik.stub.CameraCloudStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The start command (README): starts the stand-in servers, then the app from its launcher activity
 * as Android would, runs it until it settles, prints the activity showing and writes
 * target/screenshot.png. The app's stored data is kept in target/app-data between starts.
 * -Dpress=<view id name>[,...] taps those views of the settled screens in turn, letting the app settle after each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private static final File DATA = new File("target/app-data");

	@Test
	public void start() throws Exception {
		AlarmCloudStub alarm = new AlarmCloudStub("L020000001", "PS00000001", "123456");
		UpdateServerStub update = new UpdateServerStub(12, new File("target/update-ftp"));
		CameraCloudStub cloud = new CameraCloudStub(new File("stubs/server/camera-cloud-users.txt"));
		alarm.start();
		update.start();
		cloud.start();
		try {
			File prefs = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs");
			copy(DATA, prefs);
			AppRun.wifiAt("127.0.0.1");
			Activity shown = settle(Robolectric.buildActivity(MainActivity.class).setup().get());
			for (String press : System.getProperty("press", "").split(",")) {
				if (!press.isEmpty()) {
					int id = shown.getResources().getIdentifier(press, "id", shown.getPackageName());
					shown.findViewById(id).performClick();
					shown = settle(shown);
				}
			}
			AppRun.waitFor(() -> false, 1000);
			System.out.println("SHOWING: " + shown.getClass().getName());
			View root = shown.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("SCREENSHOT: target/screenshot.png");
			AppRun.waitFor(() -> false, 500);
			copy(prefs, DATA);
		} finally {
			cloud.stop();
			update.stop();
			alarm.stop();
		}
	}

	/** Follows the screens the app opens until none opens for five seconds. */
	private static Activity settle(Activity shown) {
		Activity next;
		while ((next = AppRun.waitNext(5000)) != null) {
			shown = next;
		}
		return shown;
	}

	private static void copy(File from, File to) throws Exception {
		to.mkdirs();
		File[] files = from.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			Files.copy(files[i].toPath(), new File(to, files[i].getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
