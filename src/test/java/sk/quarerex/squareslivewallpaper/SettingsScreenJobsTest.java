/*
 * Drives the settings activity as a user would, on a 1080x1920 screen chosen through Robolectric
 * qualifiers. It checks what each job leaves behind in the default shared preferences, in the
 * files under walls, and in started intents, dialogs and toasts. The helpers find a preference's
 * row in the screen's root adapter and click it, open a dialog preference's list or colour dialog,
 * press dialog buttons, and send down/up pairs to list rows. After each interaction they idle the
 * main looper through WallpaperHost.idle, so posted work has finished before the asserts run.
 * Pictures reach the screen as JPEG bytes behind a content URI registered with the shadow content
 * resolver, given as the answer to the chooser the screen started.
 */
package sk.quarerex.squareslivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen's jobs, on a 1080x1920 phone screen, through prefs.xml and the layouts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SettingsScreenJobsTest {
	/**
	 * The application's default preferences, the same store the activity reads and writes.
	 */
	private SharedPreferences prefs;
	/**
	 * Pictures are saved here in pairs, wallN for portrait and wallN_land for landscape.
	 */
	private File walls;

	@Before
	public void setUp() throws Exception {
		// Statics from an earlier test, such as the chosen palette, would otherwise change what
		// the screen enables.
		WallpaperHost.resetStatics();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		walls = new File(RuntimeEnvironment.getApplication().getFilesDir(), "walls");
	}

	/** Opens the screen after the cookies dialog has been answered once. */
	private MyPreferencesActivity open() {
		// commit writes synchronously, so the flag is already stored when the activity checks it
		// and no cookies dialog appears.
		prefs.edit().putBoolean("cookies", true).commit();
		// setup takes the activity through its lifecycle until it is visible, so its preferences
		// and dialogs exist.
		return Robolectric.buildActivity(MyPreferencesActivity.class).setup().get();
	}

	@Test
	public void screenOpensWithEveryPreferenceAndTheFreeLimits() {
		MyPreferencesActivity activity = open();
		// Every listed key must resolve to a preference somewhere in the screen, including inside
		// categories.
		for (String key : new String[] { "palette_number", "color_mode", "color_transition_strength", "bg_color",
				"switch_colors", "use_own_theme", "use_images", "pick_image", "selected_images", "squares_horizontal",
				"space", "square_rotation_speed", "transition_speed", "touch_feedback", "water", "water_step",
				"launcher_transitions", "random_square", "random_square_interval", "random_rotations",
				"random_x_y_rotations", "rotate_x_y_after", "random_z_rotations", "rotate_z_after", "bib_speed",
				"limit_fps", "fps", "upgrade" })
			assertTrue(key, activity.findPreference(key) != null);
		// Own colours 1 to 5 are enabled with no summary, while 6 to 10 are disabled and
		// summarised as PRO only.
		for (int i = 1; i <= 10; i++) {
			Preference colour = activity.findPreference("own_color_" + i);
			assertEquals(i <= 5, colour.isEnabled());
			assertEquals(i <= 5 ? null : "PRO only", colour.getSummary());
		}
	}

	@Test
	public void cookiesDialogShowsUntilOkAndDetailsOpensTheCookiesPage() {
		// Built without the cookies flag, so the dialog is shown on opening.
		MyPreferencesActivity activity = Robolectric.buildActivity(MyPreferencesActivity.class).setup().get();
		AlertDialog dialog = latestDialog();
		// The neutral button is the details button, which starts a VIEW intent for the cookies_url
		// string.
		press(dialog, DialogInterface.BUTTON_NEUTRAL);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, details.getAction());
		assertEquals(activity.getString(R.string.cookies_url), details.getDataString());
		// Details does not store the flag, so the next opening shows the dialog again.
		assertFalse(prefs.getBoolean("cookies", false));

		Robolectric.buildActivity(MyPreferencesActivity.class).setup();
		// The count covers every dialog shown during the test: the first one plus this new one.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		// The negative button is the one that stores cookies as true here.
		press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(prefs.getBoolean("cookies", false));

		Robolectric.buildActivity(MyPreferencesActivity.class).setup();
		// Still two: the third opening shows no dialog once the flag is stored.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickedPicturesAreCroppedScaledSavedAndListedUpToThree() throws Exception {
		MyPreferencesActivity activity = open();
		// Two 800x600 pictures first, then one 1920x1080 picture, for three picks in all.
		for (int n = 0; n < 2; n++)
			pick(activity, jpeg(800, 600));
		// the landscape screen's own ratio: the landscape crop is the whole picture
		pick(activity, jpeg(1920, 1080));

		// 1080x1920 gives 1024x2048 at best; the crops keep the screen's ratio, portrait and landscape
		for (int n = 0; n < 2; n++) {
			// The 800x600 pictures are stored at half the best size in each orientation, 512x1024
			// and 1024x512.
			assertSize(512, 1024, new File(walls, "wall" + n));
			assertSize(1024, 512, new File(walls, "wall" + n + "_land"));
		}
		// The 1920x1080 picture gets the full best size, 1024x2048 portrait and 2048x1024
		// landscape.
		assertSize(1024, 2048, new File(walls, "wall2"));
		assertSize(2048, 1024, new File(walls, "wall2_land"));
		// The category gets one row per saved picture, titled with its landscape file name.
		PreferenceCategory selected = (PreferenceCategory) activity.findPreference("selected_images");
		assertEquals(3, selected.getPreferenceCount());
		Preference listed = selected.getPreference(0);
		assertTrue(listed.getTitle().toString().matches("wall[0-2]_land"));
		// 480x270 is a quarter of 1920x1080, where the 800x600 pictures would give 200x150, so the
		// first row is the third pick.
		Bitmap thumbnail = ((BitmapDrawable) listed.getIcon()).getBitmap();
		assertEquals(1920 / 4, thumbnail.getWidth());
		assertEquals(1080 / 4, thumbnail.getHeight());
		// ntr holds the number of stored pictures.
		assertEquals(3, prefs.getInt("ntr", 0));

		// A fourth pick is refused with a toast, and no chooser is started.
		click(activity, "pick_image");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You can use 3 pictures only."));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void tappingAListedPictureRemovesItAndRenumbersTheLast() throws Exception {
		// The directory must exist before FileOutputStream can create files in it.
		walls.mkdir();
		for (int n = 0; n < 3; n++) {
			// The widths 10, 20 and 30 for portrait and 11, 21 and 31 for landscape make each
			// file's size show which pair it came from.
			save(new File(walls, "wall" + n), 10 * (n + 1), 10);
			save(new File(walls, "wall" + n + "_land"), 10 * (n + 1) + 1, 10);
		}
		MyPreferencesActivity activity = open();

		// Rows of listed pictures have no key, so the row is found by its title.
		click(activity, "wall0_land");
		// Removing one pair of the six files leaves four.
		assertEquals(4, walls.list().length);
		// The last pair, sized 30 and 31, is moved into slot 0, and wall1 is left as it was.
		assertSize(30, 10, new File(walls, "wall0"));
		assertSize(31, 10, new File(walls, "wall0_land"));
		assertSize(20, 10, new File(walls, "wall1"));
		assertEquals(2, ((PreferenceCategory) activity.findPreference("selected_images")).getPreferenceCount());
		assertEquals(1, prefs.getInt("ntr", 0));
	}

	@Test
	public void upgradeOpensTheStorePageOrTheWebPageWithoutAStore() {
		MyPreferencesActivity activity = open();
		// With checkActivities on, starting an intent that no activity resolves throws, so which
		// handlers are registered decides which page opens.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		String web = "http://play.google.com/store/apps/details?id=sk.quarerex.squareslivewallpaperpro";
		String market = "market://details?id=sk.quarerex.squareslivewallpaperpro";
		// Only the web URI resolves at first, so upgrade falls back to the web page.
		handle(web);
		click(activity, "upgrade");
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());

		// Once the market URI also resolves, upgrade opens the store page instead.
		handle(market);
		click(activity, "upgrade");
		assertEquals(market, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void listDialogStoresAnAllowedRowAndLocksTheOthers() {
		MyPreferencesActivity activity = open();
		ListPreferenceExt preference = (ListPreferenceExt) activity.findPreference("squares_horizontal");
		ListView rows = openList(activity, "squares_horizontal");
		// Eleven rows, where row 0 is locked and marked PRO only, and row 3 is allowed.
		assertEquals(11, rows.getAdapter().getCount());
		assertRow(rows, 0, "3(PRO only)", false);
		assertRow(rows, 3, "6", true);

		// Tapping a locked row leaves the value at 9 and keeps the dialog open.
		tap(rowView(rows, 0));
		assertEquals("9", preference.getValue());
		assertTrue(preference.getDialog().isShowing());
		// An allowed row stores its value and closes the dialog, after which getDialog returns
		// null.
		tap(rowView(rows, 3));
		assertEquals("6", prefs.getString("squares_horizontal", null));
		assertNull("closed", preference.getDialog());
	}

	@Test
	public void paletteDialogShowsSwatchesAndStoresThePickedIndex() {
		MyPreferencesActivity activity = open();
		ListView rows = openList(activity, "palette_number");
		// One row per palette.
		assertEquals(ColorPalettes.palettes.length, rows.getAdapter().getCount());
		// Locked rows read PRO, while allowed rows have empty text and show only their swatches.
		assertRow(rows, 3, "PRO", false);
		assertRow(rows, 1, "", true);
		ImageView swatches = (ImageView) rowView(rows, 1).findViewById(R.id.imageViewPalette);
		// The swatch bitmap is 75 px per colour plus 2, so a five-colour palette gives 377 px.
		assertEquals(ColorPalettes.palettes[1].length * 75 + 2,
				((BitmapDrawable) swatches.getDrawable()).getBitmap().getWidth());

		// The locked row 3 is ignored, and the stored value stays at 2.
		tap(rowView(rows, 3));
		assertEquals("2", prefs.getString("palette_number", null));
		tap(rowView(rows, 1));
		assertEquals("1", prefs.getString("palette_number", null));
	}

	@Test
	public void colourModeDialogPreviewsTheCurrentPaletteInEachMode() {
		MyPreferencesActivity activity = open();
		ListView rows = openList(activity, "color_mode");
		ListAdapter adapter = rows.getAdapter();
		// Ten modes, each previewed with the palette held in Settings.PALETTE, with modes 3 and 6
		// locked.
		assertEquals(10, adapter.getCount());
		for (int mode = 0; mode < 10; mode++) {
			// getView builds each row on demand, so rows beyond the visible ones are checked too.
			View row = adapter.getView(mode, null, rows);
			ImageView preview = (ImageView) row.findViewById(R.id.imageViewPalette);
			assertEquals(ColorPalettes.palettes[Settings.PALETTE].length * 75 + 2,
					((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
			assertEquals(mode != 3 && mode != 6, row.isEnabled());
		}

		tap(rowView(rows, 4));
		assertEquals("4", prefs.getString("color_mode", null));
	}

	@Test
	public void colourPickerSlidersSetTheColourAndOnlyOkStoresIt() {
		// The colour is stored as the decimal string of its ARGB int, so an opaque green starts
		// the sliders at 0, 255 and 0.
		prefs.edit().putString("bg_color", Integer.toString(0xFF00FF00)).commit();
		MyPreferencesActivity activity = open();
		AlertDialog dialog = openColour(activity);
		SeekBar red = (SeekBar) dialog.findViewById(R.id.seekBarRed);
		assertEquals(0, red.getProgress());
		assertEquals(255, ((SeekBar) dialog.findViewById(R.id.seekBarGreen)).getProgress());
		assertEquals(0, ((SeekBar) dialog.findViewById(R.id.seekBarBlue)).getProgress());

		// Moving a slider recolours the preview's parent at once: red 255 with green 255 gives
		// 0xFFFFFF00.
		red.setProgress(255);
		View preview = (View) dialog.findViewById(R.id.imageViewPreview).getParent();
		assertEquals(0xFFFFFF00, ((ColorDrawable) preview.getBackground()).getColor());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Integer.toString(0xFFFFFF00), prefs.getString("bg_color", null));

		dialog = openColour(activity);
		((SeekBar) dialog.findViewById(R.id.seekBarBlue)).setProgress(255);
		// Cancel after a change leaves the stored colour as it was.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Integer.toString(0xFFFFFF00), prefs.getString("bg_color", null));
	}

	/** Taps the preference's row in the screen's list. */
	private static void click(MyPreferencesActivity activity, String keyOrTitle) {
		// The root adapter lists the whole screen flattened, categories' children included, so any
		// row can be found by its position.
		ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Preference p = (Preference) adapter.getItem(i);
			if (keyOrTitle.equals(p.getKey()) || keyOrTitle.equals(String.valueOf(p.getTitle()))) {
				// Clicking the list item at the row's position and id is what the screen reacts to
				// on a tap.
				activity.getListView().performItemClick(null, i, adapter.getItemId(i));
				// Idling lets dialogs, intents and saves posted by the click finish before the
				// caller asserts.
				WallpaperHost.idle();
				return;
			}
		}
		throw new AssertionError("no row " + keyOrTitle);
	}

	private static ListView openList(MyPreferencesActivity activity, String key) {
		click(activity, key);
		// The click has created the preference's dialog, whose list view holds the rows.
		return ((AlertDialog) ((DialogPreference) activity.findPreference(key)).getDialog()).getListView();
	}

	private static AlertDialog openColour(MyPreferencesActivity activity) {
		click(activity, "bg_color");
		return (AlertDialog) ((DialogPreference) activity.findPreference("bg_color")).getDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs what the button's handler posted, such as writing the preference.
		WallpaperHost.idle();
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static View rowView(ListView rows, int position) {
		// getChildAt counts only the views on screen, so the position is shifted by the first
		// visible one; a row that is off screen gives null.
		return rows.getChildAt(position - rows.getFirstVisiblePosition());
	}

	private static void assertRow(ListView rows, int position, String text, boolean enabled) {
		View row = rowView(rows, position);
		// textView1 is the row layout's label, whose text shows PRO markings.
		assertEquals(text, ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		assertEquals(enabled, row.isEnabled());
	}

	/** A finger's tap, which a disabled row ignores. */
	private static void tap(View view) {
		// A down and an up 10 ms apart at (5, 5) inside the row make a tap, which a disabled view
		// does not turn into a click.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0));
		WallpaperHost.idle();
	}

	private static void handle(String uri) {
		// Registers an activity that resolves a VIEW intent for the URI, with a package name built
		// from the URI's scheme.
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "app.for." + Uri.parse(uri).getScheme();
		app.activityInfo.name = "Viewer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), app);
	}

	/** Picks a picture as the image chooser would hand it back. */
	private static void pick(MyPreferencesActivity activity, final byte[] picture) {
		// pick_image starts a chooser for a result, and the GET_CONTENT intent for images travels
		// inside it as EXTRA_INTENT.
		click(activity, "pick_image");
		IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		Intent getContent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
		assertEquals("image/*", getContent.getType());
		// The content URI under which the picture's bytes are served.
		Uri uri = Uri.parse("content://pictures/" + SystemClock.uptimeMillis());
		// The supplier hands out a new stream each time the URI is opened, so the screen can read
		// the picture more than once.
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri,
				() -> new ByteArrayInputStream(picture));
		// Delivers RESULT_OK with the URI as data, as the chooser would on a pick.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	private static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank bitmap compressed at quality 90, since only its size matters to these tests.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private static void save(File file, int width, int height) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(jpeg(width, height));
		out.close();
	}

	private static void assertSize(int width, int height, File file) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the dimensions, without decoding the pixels.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		// Comparing "WxH" strings shows both sizes on failure, with the file name as the message.
		assertEquals(file.getName(), width + "x" + height, bounds.outWidth + "x" + bounds.outHeight);
	}
}
