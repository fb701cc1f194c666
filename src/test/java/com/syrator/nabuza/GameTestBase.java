/*
 * Sets up the same host for every test. Before each test, startHost routes AsyncTasks to one
 * daemon thread, starts the game server and publishes its URL. It also gives the device a package
 * named for the Google services and a ready SIM, and binds the billing service. launch follows
 * MainActivity's start intent into Main. From there, waitFor, tap and type drive the game: they
 * advance the main looper in 50 ms steps and dispatch touches to the render surface. stopHost
 * first lets queued tasks finish, then tears down the activity, the purchases and the server, in
 * that order.
 */
package com.syrator.nabuza;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.EditText;

import com.android.vending.billing.InAppBillingService;

import gameserver.GameServer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.Shape;
import org.andengine.entity.text.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part for every test: the game-server stand-in, a device with the Google services package and a ready
 * SIM, the billing service bound, and the game launched from MainActivity the way Android launches it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	/**
	 * The same line as the SIM's 010-1234-5678, with 82 in place of the leading 0.
	 */
	static final String PHONE = "821012345678";
	static final String PASSWORD = "pw1234";

	protected GameServer server;
	protected Application app;
	protected ActivityController<Main> controller;
	protected Main main;
	private ExecutorService tasks;

	@Before
	public final void startHost() {
		// AsyncTasks run one at a time, as on Android, on this test's own thread: a task that a finished test
		// left waiting on its stopped server holds up nothing here.
		tasks = Executors.newSingleThreadExecutor(task -> {
			Thread thread = new Thread(task);
			// A daemon thread does not keep the JVM running after the tests.
			thread.setDaemon(true);
			return thread;
		});
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		server = GameServer.start();
		// Published before launch, so the game is started after the URL is set.
		System.setProperty("nabuza.server", server.baseUrl());
		app = RuntimeEnvironment.getApplication();
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		// Installs a package under that name.
		shadowOf(app.getPackageManager()).installPackage(gsf);
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		// As Android reports them: the country in lower case, the line number in national format.
		shadowOf(tm).setSimCountryIso("kr");
		shadowOf(tm).setLine1Number("010-1234-5678");
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// A bind with this intent is answered with InAppBillingService's binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", InAppBillingService.class.getName()),
				Robolectric.setupService(InAppBillingService.class).onBind(bind));
	}

	@After
	public final void stopHost() throws InterruptedException {
		// The test's requests finish against its own server before the game is reset.
		tasks.shutdown();
		// Waits up to 30 s for queued tasks before the activity and server go away.
		tasks.awaitTermination(30, TimeUnit.SECONDS);
		if (controller != null) controller.pause().stop().destroy();
		InAppBillingService.clearOwnedPurchases();
		server.stop();
	}

	/** MainActivity starts; its intent to Main is followed, and the title is waited for. */
	final Main launch() {
		// setup runs create, start and resume. The intent MainActivity started is then replayed
		// into Main.
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(first).getNextStartedActivity();
		controller = Robolectric.buildActivity(Main.class, next).setup();
		main = controller.get();
		waitFor(() -> scene() instanceof TitleScene);
		return main;
	}

	/** A known player, stored in the server (unless a test seeded it), logs in with the password and reaches the lobby. */
	final GameServer.Player loginKnownPlayer() {
		// Reuses a player that a test seeded; otherwise adds one.
		GameServer.Player me = server.player(PHONE) != null ? server.player(PHONE) : server.addPlayer(PHONE, "Me", PASSWORD);
		launch();
		tapButton(100, 740);
		waitFor(() -> top() instanceof PhoneAuthScene);
		tapButton(450, 110);
		waitFor(() -> top() instanceof PasswordScene);
		type(field(top(), "passwordField"), PASSWORD);
		tapButton(450, 110);
		waitFor(() -> top() instanceof FriendRankScene && GameUtils.saveData.user.id != null);
		return me;
	}

	/** Runs the main looper for the given looper time. */
	final void run(long millis) {
		// Advances the looper clock and runs every task that falls due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the looper, giving background tasks real time, until the condition holds (or fails the test). */
	final void waitFor(BooleanSupplier condition) {
		// At most 2,000 rounds, which is 100 s of looper time, with a 5 ms real sleep in each
		// round so that background threads can progress.
		for (int i = 0; i < 2000; i++) {
			// Reports each newly shown top scene once.
			if (top() != lastShown) shown(lastShown = top());
			if (condition.getAsBoolean()) return;
			run(50);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// The failure shows the top scene's texts and every request the server saw.
		throw new AssertionError("timed out; showing " + describe(top()) + "; server saw " + server.requests);
	}

	private Scene lastShown;

	/** Called with each new scene on top while waiting; the start class prints it. */
	void shown(Scene scene) {
	}

	final Scene scene() {
		return main.engine.currentScene();
	}

	/** The scene on top: the current scene's innermost child scene. */
	final Scene top() {
		Scene s = scene();
		while (s != null && s.getChildScene() != null) s = s.getChildScene();
		return s;
	}

	final void tap(IEntity entity) {
		Shape shape = (Shape) entity;
		// Taps the entity's centre, converted from local to scene coordinates.
		float[] p = shape.convertLocalToSceneCoordinates(shape.mWidth / 2, shape.getHeight() / 2);
		tapAt(p[0], p[1]);
	}

	/**
	 * Taps the button that the player sees at (x, y) at its centre: the smallest shown touch area there (a button is
	 * smaller than the panel or text it sits on), the scene on top first.
	 */
	final void tapButton(float x, float y) {
		List<Scene> scenes = new ArrayList<>();
		// Each scene is put at the front, so the innermost child scene is searched first.
		for (Scene s = scene(); s != null; s = s.getChildScene()) scenes.add(0, s);
		for (Scene s : scenes) {
			Shape button = null;
			for (ITouchArea area : this.<List<ITouchArea>>field(s, "areas")) {
				Shape shape = (Shape) area;
				// The smallest visible area under the point wins. For example, a 100 × 40 button
				// beats the 400 × 300 panel it sits on.
				if (area.contains(x, y) && visible(shape) && (button == null || shape.mWidth * shape.getHeight() < button.mWidth * button.getHeight()))
					button = shape;
			}
			if (button != null) {
				tap(button);
				return;
			}
		}
		throw new AssertionError("no button at " + x + ", " + y + "; showing " + describe(top()));
	}

	private static boolean visible(IEntity entity) {
		// Walks up the parents to the scene. A detached entity (null parent) or any hidden
		// ancestor counts as not shown.
		for (; !(entity instanceof Scene); entity = entity.getParent())
			if (entity == null || !entity.isVisible()) return false;
		return true;
	}

	final void tapAt(float x, float y) {
		// A down and an up at one point, then 50 ms for the scene to react.
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		run(50);
	}

	private void touch(int action, float x, float y) {
		long t = android.os.SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
		main.mRenderSurfaceView.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Taps an input field, waits for its dialog, types the text and presses OK. */
	final void type(IEntity field, String text) {
		tap(field);
		// Waits for the input dialog that the tap opens.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(50);
		// Waits until the indicator shown after OK is gone.
		waitFor(() -> !(top() instanceof com.syrator.nabuza.custom.IndicatorScene));
	}

	/** Once the game waits for it, the SMS the server sent arrives as Android delivers it: an SMS_RECEIVED broadcast. */
	final void deliverSms() {
		// Waits until the server has sent a message and the game's handler has message 106
		// pending.
		waitFor(() -> !server.outbox.isEmpty() && main.handler.hasMessages(106));
		String[] sms = server.outbox.remove(0);
		byte[] text = sms[1].getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.writeBytes(new byte[] { 0x00, 0x04, 0x04, (byte) 0x81, 0x21, 0x43, 0x00, 0x08, 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00 });
		// After a fixed header come one byte holding the text's byte count and the text in
		// UTF-16BE.
		pdu.write(text.length);
		pdu.writeBytes(text);
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu.toByteArray() }).putExtra("format", "3gpp"));
		run(50);
	}

	/** A field of a scene or sprite, private ones too; an owner that is a Class gives its static field. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		// A Class owner reads the static field. The superclasses are searched upward, so inherited
		// private fields are found.
		Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		for (; type != null; type = type.getSuperclass()) {
			try {
				java.lang.reflect.Field f = type.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner instanceof Class ? null : owner);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	/** Every text a scene shows, its children and child scene included. */
	static List<String> texts(IEntity entity) {
		List<String> out = new ArrayList<>();
		collect(entity, out);
		return out;
	}

	private static void collect(IEntity entity, List<String> out) {
		// A hidden entity's whole subtree is skipped. Child scene texts come after the entity's
		// own children.
		if (!entity.isVisible()) return;
		if (entity instanceof Text) out.add(((Text) entity).getText().toString());
		for (int i = 0; i < entity.getChildCount(); i++) collect(entity.getChildByIndex(i), out);
		if (entity instanceof Scene && ((Scene) entity).getChildScene() != null) collect(((Scene) entity).getChildScene(), out);
	}

	static String describe(Scene scene) {
		return scene == null ? "nothing" : scene.getClass().getSimpleName() + " " + texts(scene);
	}
}
