/*
 * Settings screen for the wallpaper that loads the preference layout, shows a one-time notice,
 * enables or disables options from Settings2 flags, and manages up to three user-picked pictures
 * under the app's "walls" directory. Picking a picture goes through the system chooser, and
 * onActivityResult decodes it, center-crops it to the screen's portrait and landscape aspect
 * ratios, scales each crop to power-of-two sizes and saves them as "wallN" and "wallN_land" JPEGs.
 * Each picture is two files, so counts are file counts halved, and indices run from 0 upward
 * without gaps. reloadPictures rebuilds the "selected_images" list from the "_land" files, and
 * clicking an entry removes that picture. Every add or removal increments the "ntr" int
 * preference.
 */
package sk.quarerex.squareslivewallpaper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import sk.quarerex.squareslivewallpaper.free.Settings2;

@SuppressWarnings("deprecation")
public class MyPreferencesActivity extends PreferenceActivity {
	private final static String COOKIES_PREFERENCE = "cookies";
	private static final int REQ_CODE_PICK_IMAGE = 0;
	/**
	 * Index for the next picture's file names, set when the picker opens and read in
	 * onActivityResult; with two pictures stored (four files) it is 2, giving "wall2" and
	 * "wall2_land".
	 */
	private int pickImageNumber = 0;
	/**
	 * Only the OK button stores the flag, so choosing Details or closing the dialog some other way
	 * shows it again the next time the screen is created.
	 */
	private void showCookiesDialog() {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (prefs.getBoolean(COOKIES_PREFERENCE, false)) {
			return;
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.cookies_title)
				.setMessage(R.string.cookies_message)
				.setNeutralButton(R.string.details,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int i) {
								String urlString = getString(R.string.cookies_url);
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(urlString));
								startActivity(intent);
							}
						})
				.setNegativeButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int i) {
								// commit writes synchronously, so the flag is stored before the
								// dialog goes away.
								prefs.edit().putBoolean(COOKIES_PREFERENCE, true).commit();
							}
						}).show();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
		showCookiesDialog();
		Preference pickImage = findPreference("pick_image");
		pickImage.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference) 
			{
				// At three pictures (six files) picking is refused with a toast and no chooser is
				// opened.
				if(numOfPictures() >= 3 )
				{
				Toast.makeText(getApplicationContext(), "You can use 3 pictures only.\nRemove one of selected pictures\n\nor upgrade to PRO!", Toast.LENGTH_LONG).show();
				}
				else
				{ 	
					File walls = new File(getFilesDir() + "/walls");
					walls.mkdir();
					// The new picture takes the next free index, because existing indices run
					// 0..n-1 with no gaps.
					pickImageNumber = walls.list().length/2;
					Intent pickIntent = new Intent();
		            pickIntent.setType("image/*");
		            pickIntent.setAction(Intent.ACTION_GET_CONTENT);
		            startActivityForResult(Intent.createChooser(pickIntent, "Select Picture"), REQ_CODE_PICK_IMAGE);
				}
				return true;
			}
		});
		Preference upgrade = findPreference("upgrade");
		upgrade.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference) 
			{
				 // The target listing is this package name with "pro" appended; if no app handles
				 // the market scheme, the same listing is opened as a web URL in the catch block.
				 Uri uri = Uri.parse("market://details?id="+ getPackageName()+"pro");
				 Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				 try 
				 {
				     startActivity(goToMarket);
				 }
				 catch (ActivityNotFoundException e) 
				 {
				     startActivity(new Intent(Intent.ACTION_VIEW,
				     Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()+"pro")));
				 }
				 
				return true;
			}
		});
		setEnableds();
		reloadPictures();
	}
	/**
	 * Each list option's enabled state comes from a matching Settings2 flag, while custom colors 1
	 * to 5 are always enabled and 6 to 10 are disabled and labelled "PRO only".
	 */
	private void setEnableds() {
		ListPreferenceExt squaresNum = (ListPreferenceExt)findPreference("squares_horizontal");
		squaresNum.setEnabled(Settings2.ALLOWED_SQUARES_NUMS);
		ListPreferenceExt rotationSpeed = (ListPreferenceExt)findPreference("square_rotation_speed");
		rotationSpeed.setEnabled(Settings2.ALLOWED_ROTATION_SPEEDS);
		ListPreferenceExt transitionSpeed = (ListPreferenceExt)findPreference("transition_speed");
		transitionSpeed.setEnabled(Settings2.ALLOWED_TRANSITION_SPEEDS);
		ListPreferenceExt randomRotationInterval = (ListPreferenceExt)findPreference("random_square_interval");
		randomRotationInterval.setEnabled(Settings2.ALLOWED_INTERVAL_RANDOM_ROTATIONS);
		ListPreferenceExt coupleAnimationSpeed = (ListPreferenceExt)findPreference("bib_speed");
		coupleAnimationSpeed.setEnabled(Settings2.ALLOWED_COUPLE_ANIMATION_SPPEDS);
		ListPreferenceExt randomXYRotation = (ListPreferenceExt)findPreference("rotate_x_y_after");
		randomXYRotation.setEnabled(Settings2.ALLOWED_INTERVAL_RANDOM_X_Y_ROTATIONS);
		ListPreferenceExt randomZRotation = (ListPreferenceExt)findPreference("rotate_z_after");
		randomZRotation.setEnabled(Settings2.ALLOWED_INTERVAL_RANDOM_Z_ROTATIONS);
		ListPreferenceExt fps = (ListPreferenceExt)findPreference("fps");
		fps.setEnabled(Settings2.ALLOWED_FPSS);
		ListPreferenceExt space = (ListPreferenceExt)findPreference("space");
		space.setEnabled(Settings2.ALLOWED_SPACE_SIZES);
		ListPreferenceExt colorTransitionStrength = (ListPreferenceExt)findPreference("color_transition_strength");
		colorTransitionStrength.setEnabled(Settings2.ALLOWED_COLOR_TRANSITION_STRENGTHS);
		for ( int i=1; i<=10; ++i)
		{
			Preference color = findPreference("own_color_" + i);
			color.setEnabled( i<=5 );
			if ( i>5 )
				color.setSummary("PRO only");
		}
	}
	/**
	 * Creating the directory first means list() reads an existing directory; with "wall0",
	 * "wall0_land" and "wall1", "wall1_land" present it returns 2.
	 */
	private int numOfPictures() {
		File walls = new File(getFilesDir() + "/walls");
		walls.mkdir();	// make sure directory exists
		return walls.list().length/2;
	}
	/**
	 * Clears and rebuilds the category, adding one clickable entry per file whose name contains
	 * "land". Each thumbnail is a quarter of the screen's long by short side, so a 1080x1920
	 * screen gives 480x270.
	 */
	private void reloadPictures() {
		PreferenceCategory preferenceCategory = (PreferenceCategory)this.findPreference("selected_images");
		preferenceCategory.removeAll();
		File walls = new File(getFilesDir() + "/walls");
		walls.mkdir();	// make sure directory exists
		String[] imageList = walls.list();
		Point displaySize = getDisplayDimensions();
		int landDim1 = Math.max(displaySize.x,  displaySize.y)/4;
		int landDim2 = Math.min(displaySize.x,  displaySize.y)/4;
		for(int i=0; i < imageList.length; ++i)
		{
			if(imageList[i].contains("land"))
			{
				IconPreferenceScreen ips = new IconPreferenceScreen(getApplicationContext(), null);
				Bitmap original = BitmapFactory.decodeFile(new StringBuilder(walls.getPath())
				.append("/").append(imageList[i]).toString());
				// The full decode is recycled once the thumbnail exists, so only the small bitmap
				// stays in memory.
				Bitmap tmp = Bitmap.createScaledBitmap(original, landDim1, landDim2, false);
				original.recycle();
				Drawable ic = new BitmapDrawable(getApplicationContext().getResources(), tmp);
				ips.setIc(ic);
				// The title is the raw file name, which removeImage parses to find the picture's
				// index.
				ips.setTitle(imageList[i]);
				ips.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) 
					{
						removeImage(preference.getTitle().toString());
						// The list is rebuilt right after deletion so the removed entry disappears
						// and a renamed pair shows under its new name.
						reloadPictures();
						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor edit = prefs.edit();
						edit.putInt("ntr", prefs.getInt("ntr", 0) + 1);
						edit.commit();
						return true;
					}
				});
				preferenceCategory.addPreference(ips);
			}
		}
	}
	private void removeImage(String landFileName)
	{
		// Strips "wall" and "_land": "wall3_land" gives "3", and the portrait file name is
		// "wall3".
		String name = landFileName.substring(4, landFileName.length() - 5);
		int imageNumber = Integer.parseInt(name);
		
		File file = new File(getFilesDir() + "/walls/" + landFileName);
		file.delete();
		file = new File(getFilesDir() + "/walls/" + landFileName.substring(0, landFileName.length() - 5));
		file.delete();
		File walls = new File(getFilesDir() + "/walls");
		// After deleting one pair, the remaining file count halved equals the highest index. For
		// example, with pictures 0..2 and wall1 removed, four files remain, 2 > 1, and wall2 and
		// wall2_land are renamed to wall1 and wall1_land. Removing wall2 instead gives 2 > 2,
		// which is false, so nothing is renamed.
		int lenght = walls.list().length;
		if (lenght/2 > imageNumber)
		{
			file = new File(getFilesDir()+"/walls/wall" + lenght/2 + "_land");
			file.renameTo(new File(getFilesDir()+"/walls/"+landFileName));
			file = new File(getFilesDir()+"/walls/wall" + lenght/2);
			file.renameTo(new File(getFilesDir()+"/walls/"+landFileName.substring(0, landFileName.length() - 5)));
		}
	}
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		switch (requestCode) 
		{
		case REQ_CODE_PICK_IMAGE:
			if(resultCode == RESULT_OK)
			{
				// The image is read twice: the first pass decodes bounds only and consumes the
				// stream, so it is closed and reopened for the real decode.
				Uri selectedImage = imageReturnedIntent.getData();
				InputStream imageStream = null;
				try {
					imageStream = getContentResolver().openInputStream(selectedImage);
					Point size = getDisplayDimensions();
					//-----------read the image bounds-------------------
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(imageStream, null, options);
					try {
						imageStream.close();
					} catch (IOException ignored) {
					}
					imageStream = getContentResolver().openInputStream(selectedImage);
					Point bestDimensions = BitmapUtils.getBestPowerOfTwoDimensions(size.x, size.y);
					int minDimensionWanted = Math.max(bestDimensions.x, bestDimensions.y);
					int minDimensionActual = Math.min(options.outHeight,
							options.outWidth);
					// Integer division sets subsampling. If the wanted size is 1024 and the
					// picture's short side is 3000, inSampleSize is 2; with a wanted size of 2048
					// it stays 1 and no subsampling is set.
					if (minDimensionWanted < minDimensionActual) {
						options.inSampleSize = (minDimensionActual / minDimensionWanted);
					}

					options.inJustDecodeBounds = false;
					Bitmap yourSelectedImage = BitmapFactory.decodeStream(
							imageStream, null, options);
					// ------------------crop the portrait bitmap-------------------------------------------------
					Bitmap croppedPortraitImage = createPortraitBitmap(yourSelectedImage, size);
					Bitmap scaledPortraitImage = createScaledBitmap(croppedPortraitImage, size);
					
					// clean up
					if (croppedPortraitImage != yourSelectedImage) {
							croppedPortraitImage.recycle();
					}
					// ------------------save/recycle portrait bitmap----------------------------
					File walls = new File(getFilesDir() + "/walls");
					walls.mkdir();	// make sure directory exists
					File newFile = new File(new StringBuilder(walls.getPath())
					.append("/wall").append(pickImageNumber).toString());
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(newFile);
						// The portrait copy is saved at quality 75 and the landscape copy at 100.
						scaledPortraitImage.compress(Bitmap.CompressFormat.JPEG, 75, fos);
						fos.flush();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Same rule as the crop: the source must survive until the landscape crop is
					// taken.
					if (scaledPortraitImage != yourSelectedImage) {
						scaledPortraitImage.recycle();
					}
					// ------------------crop the landscape bitmap-------------------------------------------------
					Bitmap croppedLandBitmap = createLandscapeBitmap(yourSelectedImage, size);
					// Recycled only after both crops have been taken from it; a crop that covers it
					// whole is the source itself, recycled below once scaled.
					if (croppedLandBitmap != yourSelectedImage) {
						yourSelectedImage.recycle();
					}
					Bitmap scaledLandBitmap = createScaledBitmap(croppedLandBitmap, size);
					croppedLandBitmap.recycle();
					
					// ------------------save/recycle landscape bitmap----------------------------
					newFile = new File(new StringBuilder(newFile.getParent())
					.append("/wall").append(pickImageNumber).append("_land").toString());
					try {
						fos = new FileOutputStream(newFile);
						scaledLandBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					scaledLandBitmap.recycle();
					// The list is rebuilt only after both files exist, so the new "_land" entry
					// appears.
					reloadPictures();
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor edit = prefs.edit();
					edit.putInt("ntr", prefs.getInt("ntr", 0) + 1);
					edit.commit();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					try {
						if (imageStream != null) {
							imageStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	@SuppressLint("NewApi")
	private Point getDisplayDimensions() {
		int width=0, height=0;
		if (Build.VERSION.SDK_INT >= 17) {
			Point realSize = new Point();
			try {
				this.getWindowManager().getDefaultDisplay().getRealSize(realSize);
				width = realSize.x;
				height = realSize.y;
			} catch (NoSuchMethodError e) {
			}
		} else if (Build.VERSION.SDK_INT >= 13) {
			Point realSize = new Point();
			this.getWindowManager().getDefaultDisplay().getSize(realSize);
			width = realSize.x;
			height = realSize.y;
		} else {
			DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			width = metrics.widthPixels;
			height = metrics.heightPixels;
		}
		return new Point(width, height);
	}

	/**
	 * Chooses whichever of the upper power of two and its half is closer to k, with ties going to
	 * the upper one. With an upper value of 128, k=80 gives 64, since 48 > 16, and k=100 gives
	 * 128.
	 */
	private int getNearestPowerOfTwo(int k) {
		int closestHigher = BitmapUtils.getNearestUpperPowerOfTwo(k);
		if (closestHigher - k > k - closestHigher / 2)
			return closestHigher / 2;
		return closestHigher;
	}
	private int getNearestLowerPowerOfTwo(int maxx) {
		int closestHigher = BitmapUtils.getNearestUpperPowerOfTwo(maxx);
		return closestHigher / 2;
	}

	/**
	 * Starts from power-of-two screen dimensions and halves each side while half still covers the
	 * matching source side. For example, a 2048 long side and a 600-wide landscape source stop at
	 * 1024. The long side is mapped to width for wider images, and square or taller images get it
	 * as height.
	 */
	private Bitmap createScaledBitmap(Bitmap srcBitmap, Point dimensionsPoint) {
		Point bestDimensions = BitmapUtils.getBestPowerOfTwoDimensions(
				dimensionsPoint.x, dimensionsPoint.y);
		int longDimension = Math.max(bestDimensions.x, bestDimensions.y);
		int shortDimension = Math.min(bestDimensions.x, bestDimensions.y);
		if (srcBitmap.getWidth() > srcBitmap.getHeight()) {
			while (longDimension / 2 >= srcBitmap.getWidth())
				longDimension /= 2;
			while (shortDimension / 2 >= srcBitmap.getHeight())
				shortDimension /= 2;
		} else {
			while (longDimension / 2 >= srcBitmap.getHeight())
				longDimension /= 2;
			while (shortDimension / 2 >= srcBitmap.getWidth())
				shortDimension /= 2;
		}
		if (srcBitmap.getWidth() > srcBitmap.getHeight()) {
			return Bitmap.createScaledBitmap(srcBitmap, longDimension,
					shortDimension, false);
		} else {
			return Bitmap.createScaledBitmap(srcBitmap, shortDimension,
					longDimension, false);
		}
	}

	/**
	 * Center-crops to the screen's portrait ratio. A 1080x1920 screen gives 0.5625; for a
	 * 2000x1500 source the full-width height of 3555 exceeds 1500, so the crop is 843x1500 at
	 * x=579, y=0.
	 */
	private Bitmap createPortraitBitmap(Bitmap srcBitmap, Point dimensionsPoint) {
		int screenWidth = Math.min(dimensionsPoint.x, dimensionsPoint.y);
		int screenHeight = Math.max(dimensionsPoint.x, dimensionsPoint.y);
		double imageRatio = (double) screenWidth / screenHeight;
		int croppedWidth = srcBitmap.getWidth();
		int croppedHeight = (int) (srcBitmap.getWidth() / imageRatio);
		if (croppedHeight > srcBitmap.getHeight()) {
			croppedHeight = srcBitmap.getHeight();
			croppedWidth = (int) (srcBitmap.getHeight() * imageRatio);
		}
		return Bitmap.createBitmap(srcBitmap, srcBitmap.getWidth() / 2
				- croppedWidth / 2, srcBitmap.getHeight() / 2 - croppedHeight / 2,
				croppedWidth, croppedHeight);
	}
	
	/**
	 * Same center crop as createPortraitBitmap, but with the ratio inverted to long over short, so
	 * the crop is wider than tall.
	 */
	private Bitmap createLandscapeBitmap(Bitmap srcBitmap, Point dimensionsPoint) {
		int screenWidth = Math.max(dimensionsPoint.x, dimensionsPoint.y);
		int screenHeight = Math.min(dimensionsPoint.x, dimensionsPoint.y);
		double imageRatio = (double) screenWidth / screenHeight;
		int croppedWidth = srcBitmap.getWidth();
		int croppedHeight = (int) (srcBitmap.getWidth() / imageRatio);
		if (croppedHeight > srcBitmap.getHeight()) {
			croppedHeight = srcBitmap.getHeight();
			croppedWidth = (int) (srcBitmap.getHeight() * imageRatio);
		}
		return Bitmap.createBitmap(srcBitmap, srcBitmap.getWidth() / 2 - croppedWidth / 2, 
				srcBitmap.getHeight() / 2 - croppedHeight / 2, croppedWidth, croppedHeight);
	}
}
