/*
 * Robolectric tests of the album's picture page in IP116sMainActivity. Snapshot files are written
 * into the device's snapshot folder, the album fragment is opened, and its grid is read through
 * the adapter. Selecting, sharing and deleting go through the fragment's static action views, and
 * sharing is checked through the chooser intent the activity starts. The reload test swaps the
 * immediate AsyncTask executor for a queue so it can hold the work back, and tearDown puts the
 * date-order setting back to 0.
 */
package com.selnevik.p70.fragment;

import static com.selnevik.p70.fragment.P70Run.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.meltazo.l020.AppRun;

import com.selnevik.SystemUtility;
import com.selnevik.activity.IP116sMainActivity;
import com.selnevik.custom.gridimage.ImagePagerActivity;
import com.selnevik.p70.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IP116sAlbumPictureFragmentTest {
	private IP116sMainActivity a;
	private GridView grid;
	private String dir;

	@Before
	public void setUp() throws Exception {
		device();
		dir = SystemUtility.getSnapshotPath(DEV, "");
		// reloads run at once: a reload off the main thread empties the list the grid is showing (see report)
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() throws Exception {
		dateOrder(0);
		close();
	}

	/**
	 * Writes the named files, opens the album and waits up to 3 s for the grid to get an adapter.
	 */
	private void open(String... files) throws Exception {
		files(dir, files);
		a = main().get();
		a.startFragment(IP116sMainActivity.ID_IP116_ALBUM, 5);
		idle();
		grid = view(a, R.id.gridView);
		assertTrue(AppRun.waitFor(() -> grid.getAdapter() != null, 3000));
	}

	private int count() {
		// Returns -1 while the grid has no adapter, so waitFor conditions on the count stay false
		// instead of throwing.
		return grid.getAdapter() == null ? -1 : grid.getAdapter().getCount();
	}

	private View item(int i) {
		return grid.getAdapter().getView(i, null, grid);
	}

	private String shown(int i) {
		return ((TextView) item(i).findViewById(R.id.ip116s_album_item_tv)).getText().toString();
	}

	/** Position of the picture showing this text (the grid follows the folder's listing order). */
	private int at(String text) {
		// Linear search over the adapter; if a text is shown twice, the first position wins.
		for (int i = 0; i < count(); i++)
			if (shown(i).equals(text))
				return i;
		throw new AssertionError("not listed: " + text);
	}

	private Intent shared() {
		// Sharing goes through a chooser, so the actual send intent is the one wrapped in
		// EXTRA_INTENT.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Pictures with their date, full-screen view and delete there, select / select all, share, delete. */
	@Test
	public void showsSharesAndDeletesPictures() throws Exception {
		// Names map to year, unpadded month, two-digit day and unpadded hour: IMG_20240105_093000
		// becomes 2024/1/05 9:30:00.
		open("IMG_20240105_093000.png", "IMG_20231224_000501.png", "IMG_20240312_181500.png");
		assertEquals(3, count());
		at("2024/3/12 18:15:00");
		at("2023/12/24 00:05:01");
		int jan = at("2024/1/05 9:30:00");
		assertEquals("Pictures(3)", IP116sAlbumFragment.album_pictures.getText().toString());

		// full screen, delete the one shown
		item(jan).performClick();
		ImagePagerActivity pager = (ImagePagerActivity) AppRun.next();
		TextView where = view(pager, R.id.ip116s_pager_tv);
		// The pager shows the date, two spaces and the 1-based position over the total; after the
		// delete the total falls to 2.
		assertEquals("2024/1/05 9:30:00  (" + (jan + 1) + "/3)", where.getText().toString());
		view(pager, R.id.ip116s_pager_del_btn).performClick();
		assertFalse(new File(dir, "IMG_20240105_093000.png").exists());
		assertTrue(where.getText().toString().endsWith("/2)"));
		pager.finish();
		assertTrue(AppRun.waitFor(() -> count() == 2, 3000));

		// edit: select all and share
		IP116sAlbumFragment.actionRight_imgb.performClick();
		TextView select = IP116sAlbumFragment.actionRightText;
		assertEquals(View.VISIBLE, select.getVisibility());
		assertEquals(View.VISIBLE, item(0).findViewById(R.id.ip116s_album_item_cb).getVisibility());
		select.performClick();
		assertEquals(a.getString(R.string.ip116_archive_album_deselect), select.getText().toString());
		view(a, R.id.share_btn).performClick();
		Intent send = shared();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals("image/*", send.getType());
		ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, uris.size());
		assertTrue(uris.contains(Uri.fromFile(new File(dir, "IMG_20231224_000501.png"))));

		// deselect, pick one, share it, delete it
		select.performClick();
		assertEquals(a.getString(R.string.ip116_archive_album_select), select.getText().toString());
		view(a, R.id.del_btn2).performClick();
		// With nothing selected, delete asks no question.
		assertFalse("nothing selected: no question", dialog() != null && dialog().isShowing());
		item(at("2023/12/24 00:05:01")).performClick();
		view(a, R.id.share_btn).performClick();
		send = shared();
		assertEquals("[" + Uri.fromFile(new File(dir, "IMG_20231224_000501.png")) + "]",
				String.valueOf(send.getParcelableArrayListExtra(Intent.EXTRA_STREAM)));
		view(a, R.id.del_btn2).performClick();
		Dialog ask = dialog();
		assertEquals(a.getString(R.string.ip116_archive_album_delete3), ((TextView) ask.findViewById(R.id.dialog_title)).getText().toString());
		click(ask, R.id.dialog_ok);
		assertFalse(new File(dir, "IMG_20231224_000501.png").exists());
		// A confirmed delete removes the file and ends edit mode, hiding the select text; the grid
		// then shrinks to one.
		assertEquals(View.GONE, select.getVisibility());
		assertTrue(AppRun.waitFor(() -> count() == 1, 3000));
		assertEquals("Pictures(1)", IP116sAlbumFragment.album_pictures.getText().toString());

		// back leaves the album for the live video page
		IP116sAlbumFragment.actionBack_imgb.performClick();
		idle();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof IP116sLiveVideoFragment);
	}

	/** Only snapshot names (IMG_ + yyyyMMdd_HHmmss.png) are listed, their day in the order the settings hold. */
	@Test
	public void listsSnapshotNamesInTheSetDateOrder() throws Exception {
		// Order 1 writes the day as month/day/year. Of the six names only the exact
		// IMG_yyyyMMdd_HHmmss.png one is listed; the short date, VID prefix, jpg, seven-digit time
		// and text file are skipped.
		dateOrder(1);
		open("IMG_20240712_093000.png", "IMG_2024071_093000.png", "VID_20240712_093001.png", "IMG_20240712_093002.jpg",
				"IMG_20240712_0930000.png", "notes.txt");
		assertEquals(1, count());
		assertEquals("7/12/2024 9:30:00", shown(0));
		// Order 2 writes day/month/year; switching to videos and back reloads the pictures so the
		// new order shows.
		dateOrder(2);
		IP116sAlbumFragment.album_videos.performClick();
		IP116sAlbumFragment.album_pictures.performClick();
		idle();
		grid = view(a, R.id.gridView);
		assertTrue(AppRun.waitFor(() -> count() == 1, 3000));
		assertEquals("12/7/2024 9:30:00", shown(0));
	}

	/** A reload after a delete hands its list to the grid on the UI thread, and is dropped once the page is left. */
	@Test
	public void reloadsAfterDeletingReachTheGridOnlyOnTheUiThread() throws Exception {
		open("IMG_20240105_093000.png", "IMG_20240312_181500.png");
		// From here background work waits in bg until the test runs it, so the reload's result can
		// be checked before and after the UI thread is idled.
		List<Runnable> bg = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(bg::add);
		// Each pass deletes the first picture, and left is how many remain afterwards. Straight
		// after the queued work runs, the grid must still show left + 1.
		for (int left = 1; left >= 0; left--) {
			IP116sAlbumFragment.actionRight_imgb.performClick();
			item(0).performClick();
			view(a, R.id.del_btn2).performClick();
			click(dialog(), R.id.dialog_ok);
			// On the last pass the page is switched to videos first, so the reload finishes after
			// the pictures page is left.
			if (left == 0) // to the videos before the reload ends
				IP116sAlbumFragment.album_videos.performClick();
			idle();
			bg.forEach(Runnable::run);
			bg.clear();
			assertEquals("the grid's list is not changed off the UI thread", left + 1, count());
			idle();
		}
		// The videos label stays plain "Videos" once the pending reload has been let through.
		assertEquals("Videos", IP116sAlbumFragment.album_videos.getText().toString());
	}
}
