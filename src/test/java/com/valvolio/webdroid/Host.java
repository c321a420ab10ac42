/*
 * Plays the Android system for Robolectric tests. The constructor resets the app's static state,
 * mounts external storage with fixed space figures, sets the camera feature and the network,
 * installs in-memory MediaStore and contacts providers, and routes media-scan broadcasts to
 * addMedia. After that Host acts as a small activity and service manager: stack and requestCodes
 * are parallel lists with the top activity last, services maps each service class to its
 * controller, and pump is the loop that moves the app forward, running main-thread work on the
 * real clock and starting, finishing and stopping what the app asked for. The UI helpers look in
 * the showing dialog first, then in the top activity, and pump after they act; all output goes
 * through say.
 */
package com.valvolio.webdroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.webkit.MimeTypeMap;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import com.valvolio.webdroid.qrReader.CaptureActivity;

/**
 * The device's part of the Robolectric host, and no more: Wi-Fi connected with an address, storage
 * mounted, a camera when asked, and the activities and services that the app starts are run. The
 * start (Start) and the tests drive the app through it. System property webdroid.port, when set,
 * is stored as the HttpPort setting, as a user would set it.
 */
public class Host {
	/**
	 * The Robolectric application, through which every system service, resource and shadow here is
	 * reached.
	 */
	public final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The bottom entry is the launcher; requestCodes holds the matching request code at the same
	 * index, -1 when no result was asked for.
	 */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	public final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	/**
	 * When pump last advanced the main looper; it starts at construction, so the first pump runs
	 * everything due since then.
	 */
	private long clock = System.currentTimeMillis();
	/**
	 * toasts counts the toasts already reported; serviceStarts gives each onStartCommand a rising
	 * start id.
	 */
	private int toasts, serviceStarts;

	public Host(boolean camera) {
		// A new process: Robolectric keeps the app's static fields from the test before, Android would not.
		com.valvolio.webdroid.stats.StatsReporter.release();
		com.valvolio.webdroid.webserver.ServerSession.reset();
		MainActivity.sessionIds.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
		// 2^20 blocks, of which 2^19 are free and 2^19 available, so the storage reports half of
		// its space free.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		// Integer.getInteger yields null when the property is missing or not a number, and then
		// the stored port is kept.
		if (Integer.getInteger("webdroid.port") != null) {
			MydroidApp.getSettings().setHttpPort(Integer.getInteger("webdroid.port"));
		}
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
		network(true);
		// Each call builds its own Provider instance, so the media tables and the contacts table
		// live in separate in-memory databases.
		Robolectric.setupContentProvider(Provider.class, MediaStore.AUTHORITY);
		Robolectric.setupContentProvider(Provider.class, ContactsContract.AUTHORITY);
		// Only scan requests with a file: URI match, and each one adds or refreshes that file's
		// MediaStore row, as the system scanner would.
		IntentFilter scan = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scan.addDataScheme("file");
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				addMedia(new File(intent.getData().getPath()));
			}
		}, scan, Context.RECEIVER_EXPORTED);
	}

	/** The media scanner: enters an image, audio or video file in the MediaStore (once); other files are left out. */
	public Uri addMedia(File file) {
		// The extension is taken after the last dot and lowercased; for a name without a dot,
		// lastIndexOf gives -1 and the whole name is looked up.
		String name = file.getName(), mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
		// e.g. song.mp3 maps to audio/mpeg and so to the audio table; any type other than image,
		// audio or video gives null and no row.
		Uri table = mime == null ? null : mime.startsWith("image/") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
				: mime.startsWith("audio/") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
				: mime.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : null;
		if (table == null) {
			return null;
		}
		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DATA, file.getPath());
		row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		row.put(MediaStore.MediaColumns.SIZE, file.length());
		row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
		// Removing an earlier row for the same path first makes a second scan replace the row, not
		// add a duplicate; the returned URI then carries the new row id.
		app.getContentResolver().delete(table, MediaStore.MediaColumns.DATA + " = ?", new String[] {file.getPath()});
		return app.getContentResolver().insert(table, row);
	}

	/** Adds a contact with one phone number as the contacts app keeps it: a visible, primary data row. */
	public void addContact(String name, String number) {
		// The four data columns match the data table that Provider creates; Phone.NUMBER is its
		// data1 column.
		ContentValues row = new ContentValues();
		row.put(ContactsContract.Data.DISPLAY_NAME, name);
		row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
		row.put(ContactsContract.Data.IN_VISIBLE_GROUP, 1);
		row.put(ContactsContract.Data.IS_PRIMARY, 1);
		app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row);
	}

	/**
	 * The device's MediaStore and contacts, which Robolectric lacks (its FakeMediaProvider keeps images, audio and
	 * video in one list): a table per collection URI, e.g. external_images_media for content://media/external/images/media.
	 */
	public static class Provider extends ContentProvider {
		/**
		 * An in-memory database, created with each provider instance and lost when that instance
		 * is.
		 */
		private final SQLiteDatabase db = SQLiteDatabase.create(null);

		@Override
		public boolean onCreate() {
			// One table per media collection, named the way table() turns a collection URI into a
			// name.
			for (String kind : new String[] {"images", "audio", "video"}) {
				db.execSQL("CREATE TABLE external_" + kind + "_media (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER, mime_type TEXT)");
			}
			db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, display_name TEXT, mimetype TEXT, data1 TEXT, in_visible_group INTEGER, is_primary INTEGER)");
			return true;
		}

		private static String table(Uri uri) {
			return uri.getPath().substring(1).replace('/', '_');
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The caller's projection and selection are passed straight to SQLite, so every column
			// they name must exist in the table.
			return db.query(table(uri), projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// db.insert gives the new row id, or -1 when the insert fails, and that value is
			// appended to the URI either way.
			return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete(table(uri), selection, args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update(table(uri), values, selection, args);
		}

		@Override
		public String getType(Uri uri) {
			// No MIME type is given for any URI.
			return null;
		}
	}

	/** Wi-Fi on (with the address of system property webdroid.address, 127.0.0.1 by default) or no network at all. */
	public void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// On: a connected Wi-Fi network is active; off: there is no active network at all.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setWifiState(on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED);
		// A fresh WifiInfo each call, so when off, the connection info carries no address or SSID.
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (on) {
			try {
				// An address that cannot be resolved stops the set-up with an
				// IllegalStateException.
				shadowOf(info).setInetAddress(InetAddress.getByName(System.getProperty("webdroid.address", "127.0.0.1")));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(info).setSSID("HostWifi");
		}
		shadowOf(wm).setConnectionInfo(info);
		// Receivers registered for connectivity changes get the new state right away.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Launches the launcher activity as Android does. */
	public MainActivity launch() {
		// Request code -1: the launcher was not started for a result, so none is delivered when it
		// finishes.
		launch(new Intent(app, MainActivity.class), -1);
		// Lets the activity's posted work run, and lets any services it started run, before the
		// caller looks at it.
		pump();
		// The launcher is the bottom of the stack, even when it has already started other screens.
		return (MainActivity) stack.get(0).get();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches from the newest shown dialog down, skipping dismissed ones, so a closed dialog
		// reveals the one beneath it.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** Runs what is due on the main thread (on the real clock), then starts and stops what the app asked for. */
	public void pump() {
		Intent intent;
		// Five rounds, because each round can queue further work, e.g. a service that starts an
		// activity; anything queued in the last round waits for the next pump.
		for (int round = 0; round < 5; round++) {
			long now = System.currentTimeMillis();
			// Advances by the real milliseconds since the last pump, so delayed posts run once
			// their time has passed; Math.max keeps a clock that went backwards from idling for a
			// negative time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
			clock = now;
			while ((intent = shadowOf((android.app.Application) app).getNextStartedService()) != null) {
				startService(intent);
			}
			while ((intent = shadowOf((android.app.Application) app).getNextStoppedService()) != null) {
				stopService(intent.getComponent().getClassName());
			}
			// A copy of the values, since stopService removes entries from the map; services that
			// called stopSelf are stopped here.
			for (ServiceController<? extends Service> service : new ArrayList<>(services.values())) {
				if (shadowOf(service.get()).isStoppedBySelf()) {
					stopService(service.get().getClass().getName());
				}
			}
			ShadowActivity.IntentForResult started;
			// Each activity recorded as started since the last round is run with its request code.
			while ((started = shadowOf((android.app.Application) app).getNextStartedActivityForResult()) != null) {
				launch(started.intent, started.requestCode);
			}
			// Finishes finishing activities from the top down and stops at the first one still
			// alive.
			while (!stack.isEmpty() && top().isFinishing()) {
				finishTop();
			}
			// Runs what the lifecycle calls of this round posted.
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<android.widget.Toast> shown = shadowOf((android.app.Application) app).getShownToasts();
		// toasts keeps its count across pumps, so each toast is reported only once.
		for (; toasts < shown.size(); toasts++) {
			say("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private void launch(Intent intent, int requestCode) {
		Class<?> cls = null;
		try {
			// Only components in the app's own package that load as Activity classes are run;
			// anything else, such as an intent without a component, is only logged.
			if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
				cls = Class.forName(intent.getComponent().getClassName());
			}
		} catch (ClassNotFoundException e) {
			cls = null;
		}
		if (cls == null || !Activity.class.isAssignableFrom(cls)) {
			say("intent: " + describe(intent));
			return;
		}
		if (!stack.isEmpty()) {
			// Android's order: the old top pauses, the new one is created and resumed, and only
			// then does the old one stop.
			stack.get(stack.size() - 1).pause();
		}
		@SuppressWarnings("unchecked")
		ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) cls, intent);
		stack.add(controller);
		// Kept in step with stack, so finishTop can pop both together.
		requestCodes.add(requestCode);
		controller.setup();
		if (stack.size() > 1) {
			stack.get(stack.size() - 2).stop();
		}
		say("screen: " + cls.getSimpleName());
	}

	private void finishTop() {
		ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
		int requestCode = requestCodes.remove(requestCodes.size() - 1);
		// The finished activity pauses first; a result goes to the one below only if it was
		// started with a request code of 0 or more.
		done.pause();
		if (!stack.isEmpty()) {
			ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
			if (requestCode >= 0) {
				shadowOf(back.get()).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(),
						shadowOf(done.get()).getResultIntent());
			}
			// The activity below comes back with onRestart, onStart and onResume before the
			// finished one is stopped and destroyed.
			back.restart().resume();
			say("screen: " + back.get().getClass().getSimpleName());
		} else {
			say("screen: none");
		}
		done.stop().destroy();
	}

	private void startService(Intent intent) {
		try {
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			ServiceController<? extends Service> controller = services.get(cls);
			// Only the first start creates the service and calls onCreate; every start, the first
			// included, delivers onStartCommand with flags 0 and the next start id.
			if (controller == null) {
				@SuppressWarnings("unchecked")
				ServiceController<? extends Service> created = Robolectric.buildService((Class<? extends Service>) cls, intent);
				controller = created;
				services.put(cls, controller);
				controller.create();
				say("service: " + cls.getSimpleName() + " started");
			}
			controller.withIntent(intent).startCommand(0, ++serviceStarts);
		} catch (ClassNotFoundException e) {
			say("service not found: " + intent);
		}
	}

	private void stopService(String className) {
		for (Map.Entry<Class<?>, ServiceController<? extends Service>> entry : services.entrySet()) {
			// Stops only the first service with that class name; returning right after the removal
			// keeps the iteration from touching the changed map. An unknown name does nothing.
			if (entry.getKey().getName().equals(className)) {
				services.remove(entry.getKey());
				entry.getValue().destroy();
				say("service: " + entry.getKey().getSimpleName() + " stopped");
				return;
			}
		}
	}

	/** Finds a view by its id name in the dialog on top, else in the top activity; else by its class name. NAME#N: the N-th such view. */
	public View find(String name) {
		if (name.contains("#")) {
			// "NAME#N" picks the N-th match, counting from 1, e.g. "EditText#2" is the second
			// EditText.
			return nth(name.substring(0, name.indexOf('#')), Integer.parseInt(name.substring(name.indexOf('#') + 1)));
		}
		// Tries an id of the app first, then a framework id; 0 means neither exists.
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		if (id == 0) {
			id = app.getResources().getIdentifier(name, "id", "android");
		}
		Dialog dialog = dialog();
		View view = null;
		if (id != 0 && dialog != null) {
			view = dialog.findViewById(id);
		}
		if (id != 0 && view == null && top() != null) {
			view = top().findViewById(id);
		}
		// When no id matched, the name is taken as a class name, and the first view of that class
		// is returned.
		return view != null ? view : nth(name, 1);
	}

	/** The n-th view (from 1) with that id name or class name (e.g. EditText) in the dialog on top, else in the top activity. */
	private View nth(String name, int n) {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		id = id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
		// The search root is the showing dialog's window, else the top activity's; with neither,
		// nothing is found.
		View root = dialog() != null ? dialog().getWindow().getDecorView() : top() != null ? top().getWindow().getDecorView() : null;
		List<View> found = new ArrayList<>();
		collect(root, id, name, found);
		return found.size() >= n ? found.get(n - 1) : null;
	}

	private static void collect(View view, int id, String name, List<View> found) {
		// Depth-first, parent before children, so N counts views in that order; a view matches by
		// id or by simple class name.
		if (view != null && ((id != 0 && view.getId() == id) || view.getClass().getSimpleName().equals(name))) {
			found.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), id, name, found);
		}
	}

	/** Taps a view by its id name, or a preference by its key on a preference screen. */
	public boolean tap(String name) {
		View view = find(name);
		// An item inside a list is clicked through its AdapterView, so the list's item listener
		// runs and not only the view's own.
		if (view != null && view.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else if (view != null) {
			view.performClick();
		} else if (dialog() == null && top() instanceof PreferenceActivity) {
			PreferenceActivity screen = (PreferenceActivity) top();
			Preference preference = screen.findPreference(name);
			ListView list = screen.getListView();
			ListAdapter adapter = list.getAdapter();
			int position = -1;
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				if (adapter.getItem(i) == preference) {
					position = i;
				}
			}
			// No such preference, or one that is not shown in the list, counts as a failed tap.
			if (preference == null || position < 0) {
				return false;
			}
			list.performItemClick(null, position, adapter.getItemId(position));
		} else {
			return false;
		}
		// Every successful tap pumps, so the screens and services it caused are already running
		// when tap returns.
		pump();
		return true;
	}

	public boolean type(String name, String text) {
		View view = find(name);
		// Text goes in through setText only, with no key events; a missing view or one that is no
		// TextView gives false.
		if (!(view instanceof TextView)) {
			return false;
		}
		((TextView) view).setText(text);
		pump();
		return true;
	}

	/** The Back key: to the dialog on top, else to the top activity. */
	public void back() {
		Dialog dialog = dialog();
		if (dialog != null) {
			// A key down followed by a key up, as a real press of the key.
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (top() != null) {
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		pump();
	}

	/** Saves the top screen, with a dialog that shows over it, as a PNG. */
	public void shot(String file) throws IOException {
		View root = top().getWindow().getDecorView();
		// A view that has not been laid out has a size of 0, which createBitmap would reject, so
		// each side is at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		root.draw(canvas);
		Dialog dialog = dialog();
		if (dialog != null) {
			View decor = dialog.getWindow().getDecorView();
			// The dialog is drawn centred over the activity, as a dialog window shows.
			canvas.translate((bitmap.getWidth() - decor.getWidth()) / 2f, (bitmap.getHeight() - decor.getHeight()) / 2f);
			decor.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * The camera sees an image file (PNG, JPEG): it becomes the open camera's next preview frame (NV21 of the
	 * preview size; the image centred on white, scaled down when larger; chroma 128).
	 */
	public boolean frame(String file) throws IOException {
		// The camera is read from CaptureActivity's camera field; ImageIO.read gives null for a
		// file it cannot decode, and then nothing is sent.
		Camera cam = top() instanceof CaptureActivity ? ReflectionHelpers.getField(top(), "camera") : null;
		BufferedImage image = ImageIO.read(new File(file));
		if (cam == null || image == null) {
			return false;
		}
		Camera.Size size = cam.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		// Only ever shrinks: e.g. a 1280×720 image on a 640×480 preview gives min(0.5, 0.667) =
		// 0.5, so 640×360, drawn 60 pixels from the top.
		double scale = Math.min(1, Math.min((double) w / image.getWidth(), (double) h / image.getHeight()));
		int iw = (int) (image.getWidth() * scale), ih = (int) (image.getHeight() * scale);
		BufferedImage seen = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = seen.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.drawImage(image, (w - iw) / 2, (h - ih) / 2, iw, ih, null);
		g.dispose();
		// NV21 holds w·h luma bytes followed by w·h/2 interleaved chroma bytes, e.g. 640×480 gives
		// 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[w * h * 3 / 2];
		// A chroma of 128 carries no colour, so the frame is grey.
		java.util.Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
		for (int i = 0; i < w * h; i++) {
			int rgb = seen.getRGB(i % w, i / w);
			// Luma with the weights 0.299, 0.587 and 0.114, so white gives 255 and black gives 0.
			nv21[i] = (byte) ((299 * (rgb >> 16 & 255) + 587 * (rgb >> 8 & 255) + 114 * (rgb & 255)) / 1000);
		}
		((ShadowCamera) Shadow.extract(cam)).invokePreviewCallback(nv21);
		pump();
		return true;
	}

	/** The texts that the top window shows. */
	public String texts() {
		StringBuilder out = new StringBuilder();
		Dialog dialog = dialog();
		// Needs a showing dialog or an activity on top; with neither, top() is null.
		texts(dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		// An invisible or gone view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	public String notifications() {
		StringBuilder out = new StringBuilder();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// One line per posted notification: its ticker, title and text, with null fields printed
		// as "null".
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			out.append("notification: ").append(n.tickerText).append(" | ")
					.append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" | ")
					.append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
		}
		return out.toString();
	}

	/** Ends every activity and service, so that their ports are free again. */
	public void close() {
		// Each activity is finished and then torn down from the top, so every one of them is
		// destroyed.
		while (!stack.isEmpty()) {
			top().finish();
			finishTop();
		}
		// A copy of the keys, since stopService removes entries while this loop runs.
		for (Class<?> cls : new ArrayList<>(services.keySet())) {
			stopService(cls.getName());
		}
		// Runs the work that the destroy calls posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String describe(Intent intent) {
		StringBuilder out = new StringBuilder(intent.toString());
		if (intent.getExtras() != null) {
			for (String key : intent.getExtras().keySet()) {
				Object value = intent.getExtras().get(key);
				// Extras that are intents are described recursively; any other value is printed
				// with its toString.
				out.append(' ').append(key).append('=').append(value instanceof Intent ? describe((Intent) value) : value);
			}
		}
		return out.toString();
	}

	protected void say(String line) {
		// Subclasses override this to collect the lines, as ExplorerJobsTest does.
		System.out.println(line);
	}
}
