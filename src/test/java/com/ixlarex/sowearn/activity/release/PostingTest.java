/*
 * Walks through posting with Robolectric's shadows and the stub server. images puts real PNG files
 * behind MediaStore rows. picker, editor and draftBox walk from MainActivity to each screen.
 * describe and choose play a child screen, hand its result back with receiveResult, then idle the
 * main looper so posted updates land before asserts. ScanningMediaStore stands in for the media
 * provider wherever the camera is used. Published posts are found in the store by a title made
 * unique with System.nanoTime.
 */
package com.ixlarex.sowearn.activity.release;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlarex.sowearn.AppRunner;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.Loop;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.home.MyHome;
import com.ixlarex.sowearn.activity.main.MainActivity;
import com.ixlarex.sowearn.domain.Draft;
import com.ixlarex.sowearn.domain.News;
import com.ixlarex.sowearn.extend.AsyncDrawable;

import com.android.volley.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Posting from the FloatBar's release button: pictures from the device's MediaStore, the camera,
 * descriptions, the place, publishing and drafts.
 */
@RunWith(AppRunner.class)
public class PostingTest {

	/**
	 * Runs before each test and sets the shared current user directly; publishing later checks
	 * that the post's userId is 3.
	 */
	@Before
	public void login() {
		BaseApplication.user.userId = "3";
		BaseApplication.user.username = "老王";
		BaseApplication.user.phone = "13800000003";
	}

	/** Puts n pictures into the device's MediaStore, one a minute apart; their paths newest first. */
	static List<String> images(int n) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		List<String> paths = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DISPLAY_NAME, "pic" + i + ".png");
			v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			// Times 60 seconds apart give each later picture a newer modified time; the picker
			// lists the newest first.
			v.put(MediaStore.Images.Media.DATE_MODIFIED, 1700000000 + 60 * i);
			Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
			// The provider names the file; the picture is written there.
			try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
				c.moveToFirst();
				// Inserting at index 0 keeps the list newest first: after three rounds it reads
				// pic2, pic1, pic0.
				paths.add(0, c.getString(0));
			}
			// The provider creates only the row, so a real PNG is written at its path for the app
			// to decode.
			png(paths.get(0));
		}
		return paths;
	}

	/**
	 * Writes a 40x30 ARGB_8888 bitmap as a PNG, first making any missing parent folders. The
	 * result of mkdirs is not checked, so a folder that cannot be made surfaces as
	 * FileOutputStream throwing.
	 */
	static void png(String path) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The app's start, its release button, and the picker it opens. */
	static SelectImageActivity picker() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnRelease).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SelectImageActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric records the start but does not run it, so the picker is built from the
		// recorded intent.
		return Robolectric.buildActivity(SelectImageActivity.class, intent).setup().get();
	}

	/**
	 * Waits for at least cells laid-out children. Cell 0 is the camera, and pictures follow it
	 * newest first.
	 */
	static GridView grid(SelectImageActivity picker, int cells) {
		// The <fragment> tag gives the fragment's GridView its own id.
		GridView grid = (GridView) picker.findViewById(R.id.image_grid_fragment);
		assertTrue("grid shows " + cells + " cells", Loop.until(() -> grid.getChildCount() >= cells));
		return grid;
	}

	@Test
	public void pickPicturesNewestFirst() throws Exception {
		List<String> paths = images(3);
		SelectImageActivity picker = picker();
		GridView grid = grid(picker, 4);
		// Three pictures plus the camera cell.
		assertEquals(4, grid.getCount());
		// Cells 1 and 3 are the newest and the oldest picture, paths 0 and 2.
		grid.getChildAt(1).performClick();
		grid.getChildAt(3).performClick();
		assertEquals("选择了 ( 2 ) 张图片", ((TextView) picker.findViewById(R.id.bar_title)).getText().toString());
		picker.findViewById(R.id.btn_finish).performClick();

		Intent release = shadowOf(picker).getNextStartedActivity();
		assertEquals(ReleaseNewsActivity.class.getName(), release.getComponent().getClassName());
		// Selected files keep the grid's order, not the order they were clicked.
		assertEquals(Arrays.asList(paths.get(0), paths.get(2)), release.getStringArrayListExtra("selectedFiles"));
	}

	/**
	 * Robolectric's MediaStore with the media scan answered: handing a file:// Uri to the camera,
	 * an app of targetSdk 22 has the framework scan that file (MediaStore.scanFile), a call that
	 * Robolectric's FakeMediaProvider doesn't take. The file keeps its file:// Uri.
	 */
	static class ScanningMediaStore extends ContentProvider {
		/**
		 * Taken when the test constructs this provider, before it is registered for the media
		 * authority. Every method but call passes straight through to Robolectric's own provider.
		 */
		final ContentProvider media = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return media.query(uri, projection, selection, args, order);
		}

		public String getType(Uri uri) {
			return media.getType(uri);
		}

		public Uri insert(Uri uri, ContentValues values) {
			return media.insert(uri, values);
		}

		public int delete(Uri uri, String selection, String[] args) {
			return media.delete(uri, selection, args);
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return media.update(uri, values, selection, args);
		}

		/**
		 * Answers any call with EXTRA_STREAM set to the file Uri of its second argument, taken as
		 * a path.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
	}

	@Test
	public void cameraPhotoComesBackWithTheChosenOnes() throws Exception {
		List<String> paths = images(2);
		Robolectric.setupContentProvider(ScanningMediaStore.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SelectImageActivity picker = picker();
		GridView grid = grid(picker, 3);
		// With two pictures, cell 2 is the older one, paths.get(1); cell 0 then opens the camera.
		grid.getChildAt(2).performClick();
		grid.getChildAt(0).performClick();

		ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera is told to write to a file Uri, and its path is where the photo must appear.
		String photo = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// Writes the photo as the camera would, before the result arrives.
		png(photo);
		// The data is null because the photo is already at EXTRA_OUTPUT.
		shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);

		Intent release = shadowOf(picker).getNextStartedActivity();
		// The new photo comes first, followed by the picture chosen before.
		assertEquals(Arrays.asList(photo, paths.get(1)), release.getStringArrayListExtra("selectedFiles"));
	}

	/** The app's start to the editor, with the n newest of n new pictures. */
	static ReleaseNewsActivity editor(int n) throws Exception {
		images(n);
		SelectImageActivity picker = picker();
		GridView grid = grid(picker, n + 1);
		// Cell 0 is the camera, so cells 1 to n are all n pictures.
		for (int i = 1; i <= n; i++) {
			grid.getChildAt(i).performClick();
		}
		picker.findViewById(R.id.btn_finish).performClick();
		return Robolectric.buildActivity(ReleaseNewsActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
	}

	/**
	 * Waits for exactly count tiles: one per picture plus a trailing add tile, so two pictures
	 * show 3.
	 */
	static GridView tiles(ReleaseNewsActivity editor, int count) {
		GridView grid = (GridView) editor.findViewById(R.id.gridView);
		assertTrue("editor shows " + count + " tiles", Loop.until(() -> grid.getChildCount() == count));
		return grid;
	}

	/** Taps picture i, writes its description in the browser and brings it back. */
	static void describe(ReleaseNewsActivity editor, int i, String text) {
		((GridView) editor.findViewById(R.id.gridView)).getChildAt(i).performClick();
		ShadowActivity.IntentForResult open = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(ImageBrowserActivity.class.getName(), open.intent.getComponent().getClassName());
		ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, open.intent).setup().get();
		((EditText) browser.findViewById(R.id.tvPicText)).setText(text);
		browser.findViewById(R.id.btn_finish).performClick();
		// Passes back the browser's own result code and intent, just as the platform would deliver
		// them.
		shadowOf(editor).receiveResult(open.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static TextView text(Activity activity, int id) {
		return (TextView) activity.findViewById(id);
	}

	@Test
	public void composeDescribesRemovesAndAddsPictures() throws Exception {
		ReleaseNewsActivity editor = editor(2);
		GridView grid = tiles(editor, 3);
		describe(editor, 1, "第二张");
		describe(editor, 0, "第一张");
		// The first picture's description fills the editor's text box.
		assertEquals("第一张", text(editor, R.id.editText_text).getText().toString());
		// Tapping a picture opens the browser with every description in pic_text, in picture
		// order.
		grid.getChildAt(1).performClick();
		assertEquals(Arrays.asList("第一张", "第二张"), shadowOf(editor).getNextStartedActivity().getStringArrayListExtra("pic_text"));

		// The check box on tile 1 removes the second picture, leaving two tiles.
		grid.getChildAt(1).findViewById(R.id.image_check_box).performClick();
		tiles(editor, 2).getChildAt(0).performClick();
		assertEquals(Arrays.asList("第一张"), shadowOf(editor).getNextStartedActivity().getStringArrayListExtra("pic_text"));

		// Tile 1 is now the add tile, which opens the picker for a result with canPut 5.
		grid.getChildAt(1).performClick();
		ShadowActivity.IntentForResult add = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(5, add.intent.getIntExtra("canPut", 0));
		SelectImageActivity picker = Robolectric.buildActivity(SelectImageActivity.class, add.intent).setup().get();
		// Camera cell plus two pictures; cell 2 is the older picture.
		grid(picker, 3).getChildAt(2).performClick();
		picker.findViewById(R.id.btn_finish).performClick();
		// Opened for a result, the picker finishes with RESULT_OK instead of starting a new
		// editor.
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		shadowOf(editor).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		tiles(editor, 3);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void picturesShowUnderNativeGraphics() throws Exception {
		ReleaseNewsActivity editor = editor(1);
		ImageView tile = (ImageView) tiles(editor, 2).getChildAt(0).findViewById(R.id.imageView);
		// The tile must end up holding a BitmapDrawable that is not an AsyncDrawable.
		assertTrue("tile shows the picture", Loop.until(() -> tile.getDrawable() instanceof BitmapDrawable
				&& !(tile.getDrawable() instanceof AsyncDrawable)));
		describe(editor, 0, "原生");
		assertEquals("原生", text(editor, R.id.editText_text).getText().toString());
	}

	/** Sets the device's position and opens the place screen from the editor. */
	static LocateActivity locate(ReleaseNewsActivity editor) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// Latitude 31.2304 comes back later as the post's locateY.
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		editor.findViewById(R.id.llLocate).performClick();
		ShadowActivity.IntentForResult open = shadowOf(editor).getNextStartedActivityForResult();
		// The place screen is opened for a result under ReleaseNewsActivity.RESULT_LOCATE.
		assertEquals(ReleaseNewsActivity.RESULT_LOCATE, open.requestCode);
		LocateActivity locate = Robolectric.buildActivity(LocateActivity.class, open.intent).setup().get();
		ListView places = (ListView) locate.findViewById(R.id.lvLocation);
		// The place list must show three rows for this position.
		assertTrue("places shown", Loop.until(() -> places.getChildCount() == 3));
		return locate;
	}

	static void choose(ReleaseNewsActivity editor, LocateActivity locate, int row) {
		ListView places = (ListView) locate.findViewById(R.id.lvLocation);
		// A click on a row must finish the place screen, and its result is then handed to the
		// editor.
		places.performItemClick(places.getChildAt(row), row, 0);
		assertTrue(locate.isFinishing());
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), shadowOf(locate).getResultCode(), shadowOf(locate).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void placeIsChosenOrHidden() throws Exception {
		ReleaseNewsActivity editor = editor(1);
		choose(editor, locate(editor), 0);
		// Per the test's name, row 0 hides the place, so the label reads 所在位置 and names no place.
		assertEquals("所在位置", text(editor, R.id.tvLocate).getText().toString());

		LocateActivity locate = locate(editor);
		// Place rows are TextViews themselves, so row 2's text is the place name to expect.
		String place = ((TextView) ((ListView) locate.findViewById(R.id.lvLocation)).getChildAt(2)).getText().toString();
		choose(editor, locate, 2);
		assertEquals(place, text(editor, R.id.tvLocate).getText().toString());
	}

	/**
	 * Depth-first search for a TextView whose text equals text exactly; it returns on the first
	 * match. The loop condition fails at once for a view that is not a ViewGroup.
	 */
	static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Scans every stored post and returns the first whose title matches, or null.
	 */
	static Store.Post post(String title) {
		for (Store.Post p : StubServer.store().posts.values()) {
			if (title.equals(p.title)) {
				return p;
			}
		}
		return null;
	}

	@Test
	public void publishStoresThePostAndRefusesAnEmptyDescription() throws Exception {
		ReleaseNewsActivity editor = editor(2);
		View release = editor.findViewById(R.id.btn_release);
		// Neither picture has a description yet, so publishing is refused with a toast before
		// anything is sent.
		release.performClick();
		assertEquals("请介绍一下第一张图片", ShadowToast.getTextOfLatestToast());
		assertTrue("nothing sent", release.isEnabled());

		tiles(editor, 3);
		// Only picture 1 is described here.
		describe(editor, 1, "第二张的描述");
		LocateActivity locate = locate(editor);
		String place = ((TextView) ((ListView) locate.findViewById(R.id.lvLocation)).getChildAt(2)).getText().toString();
		choose(editor, locate, 2);
		String title = "新帖 " + System.nanoTime();
		// editText_text holds the first picture's description, so this text fills the gap the
		// toast named and also serves as the post's title.
		text(editor, R.id.editText_text).setText(title);
		release.performClick();
		assertTrue("published", Loop.until(editor::isFinishing));

		Store.Post post = post(title);
		// 3 is the user set in login, and picture 1 keeps the description given in the browser.
		assertEquals(3, post.userId);
		assertEquals(2, post.images.size());
		assertEquals("第二张的描述", post.images.get(1).title);
		assertEquals(place, post.locate);
		assertEquals(1, post.display);
		// locateY carries the latitude set in locate.
		assertEquals(31.2304, post.locateY, 1e-6);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The new post must show both in the main feed and on the user's own page.
		assertTrue("in the feed", Loop.until(() -> shows(main.getWindow().getDecorView(), title)));
		MyHome home = Robolectric.buildActivity(MyHome.class).setup().get();
		assertTrue("on the user's page", Loop.until(() -> shows(home.getWindow().getDecorView(), title)));
	}

	@Test
	public void anUploadRetriedAfterATimeoutSendsItsPicturesAgain() throws Exception {
		News news = new News();
		news.images = new ArrayList<>(images(1));
		news.txts = new ArrayList<>(Arrays.asList("重发"));
		// Builds the upload request straight from ReleaseNewsTask.doInBackground.
		Request<?> upload = new ReleaseNewsTask(RuntimeEnvironment.getApplication(), "3", news, null, null).doInBackground();
		byte[] first = upload.getBody();
		// A retry calls getBody again, and the second body must match the first byte for byte,
		// pictures included.
		assertArrayEquals(first, upload.getBody());
	}

	/** The app's start to the editor with two pictures, a text, and its back button saving a draft. */
	static void saveDraft(String text) throws Exception {
		ReleaseNewsActivity editor = editor(2);
		text(editor, R.id.editText_text).setText(text);
		editor.findViewById(R.id.btn_back).performClick();
		keepDraft(editor);
	}

	/** Answers 确定 to the editor's 是否保存草稿？ */
	static void keepDraft(ReleaseNewsActivity editor) {
		// The quit dialog is a fragment, added once the looper runs; it is found by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		View dialog = editor.getSupportFragmentManager().findFragmentByTag("quit").getView();
		assertEquals("是否保存草稿？", ((TextView) dialog.findViewById(R.id.dialog_confirm_text)).getText().toString());
		dialog.findViewById(R.id.positive).performClick();
		assertTrue(editor.isFinishing());
	}

	/** The app's start to the draft box, once it lists n drafts. */
	static DraftBoxListActivity draftBox(int n) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnMine).performClick();
		// The draft entry exists only once the mine page has loaded.
		assertTrue(Loop.until(() -> main.findViewById(R.id.mine_ll_draft) != null));
		main.findViewById(R.id.mine_ll_draft).performClick();
		DraftBoxListActivity box = Robolectric.buildActivity(DraftBoxListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) box.findViewById(R.id.draft_box_list);
		assertTrue(n + " drafts", Loop.until(() -> list.getChildCount() == n));
		return box;
	}

	@Test
	public void backKeyAsksToSaveADraft() throws Exception {
		ReleaseNewsActivity editor = editor(1);
		text(editor, R.id.editText_text).setText("返回键的草稿");
		// A key-down event alone is enough to bring up the save prompt.
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		keepDraft(editor);
		DraftBoxListActivity box = draftBox(1);
		ListView list = (ListView) box.findViewById(R.id.draft_box_list);
		String name = ((TextView) list.getChildAt(0).findViewById(R.id.text_list)).getText().toString();
		// The listed name is the draft's key, and the stored text is the one typed.
		assertEquals(Arrays.asList("返回键的草稿"), Draft.takeout(box, name).getPicText());
	}

	@Test
	public void draftsAreListedReopenedDeletedAndPublished() throws Exception {
		saveDraft("草稿一");
		// Drafts are named by the second they are saved in.
		Thread.sleep(1000);
		saveDraft("草稿二");

		DraftBoxListActivity box = draftBox(2);
		ListView list = (ListView) box.findViewById(R.id.draft_box_list);
		String newer = ((TextView) list.getChildAt(0).findViewById(R.id.text_list)).getText().toString();
		String older = ((TextView) list.getChildAt(1).findViewById(R.id.text_list)).getText().toString();
		// Names compare so that a later second sorts higher, and the list puts that one on top.
		assertTrue("newest first", newer.compareTo(older) > 0);

		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowActivity.IntentForResult open = shadowOf(box).getNextStartedActivityForResult();
		// Kept as a controller so this editor can be recreated before publishing.
		ActivityController<ReleaseNewsActivity> c = Robolectric.buildActivity(ReleaseNewsActivity.class, open.intent).setup();
		assertEquals("草稿二", text(c.get(), R.id.editText_text).getText().toString());
		// The draft brings back both pictures plus the add tile.
		tiles(c.get(), 3);

		// The long-click listener is invoked directly on row 1, the older draft, and the dialog's
		// positive button confirms.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
		assertTrue("one draft left", Loop.until(() -> list.getChildCount() == 1));

		// published after a rotation, it still takes its draft out of the box
		ReleaseNewsActivity editor = c.recreate().get();
		editor.findViewById(R.id.btn_release).performClick();
		assertTrue("published", Loop.until(editor::isFinishing));
		// The box gets the editor's result code with no data, and must still drop the published
		// draft.
		shadowOf(box).receiveResult(open.intent, shadowOf(editor).getResultCode(), null);
		assertTrue("no drafts left", Loop.until(() -> list.getChildCount() == 0));
		// The published draft's stored data is gone too.
		assertNull(Draft.takeout(box, newer));
	}

	@Test
	public void rotatedEditorStillPublishes() throws Exception {
		images(1);
		SelectImageActivity picker = picker();
		grid(picker, 2).getChildAt(1).performClick();
		picker.findViewById(R.id.btn_finish).performClick();
		ActivityController<ReleaseNewsActivity> c = Robolectric.buildActivity(ReleaseNewsActivity.class, shadowOf(picker).getNextStartedActivity()).setup();
		String title = "转屏之后 " + System.nanoTime();
		text(c.get(), R.id.editText_text).setText(title);
		choose(c.get(), locate(c.get()), 2);
		String place = text(c.get(), R.id.tvLocate).getText().toString();
		// Recreation must keep both the typed title and the chosen place.
		ReleaseNewsActivity editor = c.recreate().get();
		assertEquals(title, text(editor, R.id.editText_text).getText().toString());
		assertEquals(place, text(editor, R.id.tvLocate).getText().toString());
		editor.findViewById(R.id.btn_release).performClick();
		assertTrue("published", Loop.until(editor::isFinishing));
		assertEquals(1, post(title).images.size());
		assertEquals(place, post(title).locate);
	}

	@Test
	public void typedTextStaysWhenPicturesAreAddedOrAllRemoved() throws Exception {
		ReleaseNewsActivity editor = editor(1);
		GridView grid = tiles(editor, 2);
		text(editor, R.id.editText_text).setText("刚写的");
		// Tile 1 is the add tile; its picker is canceled with no data.
		grid.getChildAt(1).performClick();
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("刚写的", text(editor, R.id.editText_text).getText().toString());

		// Removing the only picture leaves just the add tile.
		grid.getChildAt(0).findViewById(R.id.image_check_box).performClick();
		tiles(editor, 1);
		editor.findViewById(R.id.btn_release).performClick();
		// The release is still sent, and per the test's name it is refused because there is no
		// picture.
		assertTrue("sent, refused without a picture", Loop.until(() -> "发布失败".equals(ShadowToast.getTextOfLatestToast())));
		editor.findViewById(R.id.btn_back).performClick();
		keepDraft(editor);
		ListView list = (ListView) draftBox(1).findViewById(R.id.draft_box_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The list's context is the draft box activity, which opened the editor for a result.
		Intent open = shadowOf((Activity) list.getContext()).getNextStartedActivityForResult().intent;
		ReleaseNewsActivity again = Robolectric.buildActivity(ReleaseNewsActivity.class, open).setup().get();
		assertEquals("刚写的", text(again, R.id.editText_text).getText().toString());
	}

	@Test
	public void cameraWithoutItsFolderOrAfterRecreation() throws Exception {
		Robolectric.setupContentProvider(ScanningMediaStore.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a dangling link where the camera's folder goes: the folder can't be made
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SowEarn");
		// A symbolic link to a missing target sits where the folder should be, so making the
		// folder fails.
		Files.createSymbolicLink(folder.toPath(), new File(folder, "gone").toPath());
		ActivityController<SelectImageActivity> c = Robolectric.buildActivity(SelectImageActivity.class, new Intent()).setup();
		// No pictures exist, so only the camera cell shows.
		grid(c.get(), 1).getChildAt(0).performClick();
		assertNull("no camera", shadowOf(c.get()).getNextStartedActivityForResult());

		// Removing the link lets the folder be made on the next try.
		folder.delete();
		grid(c.get(), 1).getChildAt(0).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(c.get()).getNextStartedActivityForResult();
		String photo = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// destroyed while the camera is in front; its answer comes before the new grid is loaded
		Bundle state = new Bundle();
		// State is saved before teardown, as when the system destroys the picker behind the
		// camera.
		c.saveInstanceState(state).pause().stop().destroy();
		// Only create is run, so the camera's answer arrives before the grid loads; the saved
		// state must still carry the photo's path.
		SelectImageActivity picker = Robolectric.buildActivity(SelectImageActivity.class, new Intent()).create(state).get();
		png(photo);
		shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// Only the photo is selected, since nothing else was picked.
		assertEquals(Arrays.asList(photo), shadowOf(picker).getNextStartedActivity().getStringArrayListExtra("selectedFiles"));
	}

	@Test
	public void longPressOnADraftOnlyAsksToDelete() throws Exception {
		saveDraft("长按的草稿");
		DraftBoxListActivity box = draftBox(1);
		ListView list = (ListView) box.findViewById(R.id.draft_box_list);
		View row = list.getChildAt(0);
		// Clears earlier starts so that any editor opened by this gesture would be seen.
		shadowOf(box).clearNextStartedActivities();
		// Touches the centre of the first row.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding for a second outlasts the long-press timeout before the finger lifts at the same
		// point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("asked", ShadowDialog.getLatestDialog().isShowing());
		// The long press must show the delete prompt without also opening the draft in the editor.
		assertNull("no editor", shadowOf(box).getNextStartedActivityForResult());
	}
}
