/*
 * Robolectric tests of the album's video page. Each recording is written into the device's record
 * folder as a .png thumbnail plus an .mp4. The album is opened on its video list, whose rows are
 * read, tapped and swiped through the adapter and touch events. Playing a row opens
 * IP116AlbumVideoPlayActivity, where a delete finishes the player and the list rescans. Edit mode
 * swaps the swipe list for a second list with check boxes, and tearDown resets the date-order
 * setting to 0.
 */
package com.selnevik.p70.fragment;

import static com.selnevik.p70.fragment.P70Run.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.meltazo.l020.AppRun;

import com.selnevik.SystemUtility;
import com.selnevik.activity.IP116sMainActivity;
import com.selnevik.p70.R;
import com.selnevik.p70.activity.IP116AlbumVideoPlayActivity;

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
public class IP116sAlbumVideosFragmentTest {
	private IP116sMainActivity a;
	private ListView swipe;
	private String dir;

	@Before
	public void setUp() throws Exception {
		device();
		dir = SystemUtility.getRecordPath(DEV, "");
	}

	@After
	public void tearDown() throws Exception {
		dateOrder(0);
		close();
	}

	/**
	 * Writes the files, opens the album and waits up to 3 s for the swipe list's adapter.
	 */
	private void open(String... files) throws Exception {
		files(dir, files);
		a = main().get();
		a.startFragment(IP116sMainActivity.ID_IP116_ALBUM, 6);
		idle();
		swipe = view(a, R.id.swipeMenuListView);
		assertTrue(AppRun.waitFor(() -> swipe.getAdapter() != null, 3000));
	}

	private static String recording(String stamp) {
		// One recording is two files; the result is comma-joined so callers can concatenate
		// several and split them into one array.
		return "VID_" + stamp + ".png," + "VID_" + stamp + ".mp4";
	}

	private String shown(ListView list, int i) {
		// Reads the row's day and time text views and joins them with a space.
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.ip116s_video_item_day_tv)).getText() + " "
				+ ((TextView) row.findViewById(R.id.ip116s_video_item_time_tv)).getText();
	}

	private int count() {
		return swipe.getAdapter().getCount();
	}

	private void drag(View row, float from, float to) {
		// Sends four events 20 ms apart at the row's vertical centre: down at from, a 20-pixel
		// move left, a move to to, then up there.
		int y = row.getTop() + row.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		float[] xs = { from, from - 20, to, to };
		int[] acts = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++)
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, acts[i], xs[i], y, 0));
	}

	/** Videos newest first, play one and delete it there, swipe delete, select all / share, select one / delete. */
	@Test
	public void playsSharesAndDeletesVideos() throws Exception {
		open((recording("20240105_093000") + "," + recording("20231224_000501") + "," + recording("20240312_181500") + ","
				+ recording("20240220_070000")).split(","));
		assertEquals(4, count());
		// Rows are newest first, with two-digit month and day and an unpadded hour, as in
		// 2024/02/20 7:00:00.
		assertEquals("2024/03/12 18:15:00|2024/02/20 7:00:00|2024/01/05 9:30:00|2023/12/24 00:05:01",
				shown(swipe, 0) + "|" + shown(swipe, 1) + "|" + shown(swipe, 2) + "|" + shown(swipe, 3));
		assertEquals("Videos(4)", IP116sAlbumFragment.album_videos.getText().toString());

		// play the second, delete it in the player
		swipe.performItemClick(swipe.getAdapter().getView(1, null, swipe), 1, 1);
		IP116AlbumVideoPlayActivity play = (IP116AlbumVideoPlayActivity) AppRun.next();
		assertEquals("2024/02/20 7:00:00", ((TextView) view(play, R.id.ip116_video_title_tv)).getText().toString());
		VideoView video = view(play, R.id.ip116_video_view);
		// The player gets the .mp4 that shares the row's stamp, inside the record folder.
		assertEquals(dir + "VID_20240220_070000.mp4", shadowOf(video).getVideoPath());
		view(play, R.id.ip116_video_del_btn).performClick();
		assertTrue(play.isFinishing());
		assertFalse(new File(dir, "VID_20240220_070000.mp4").exists());
		// Deleting in the player finishes it, and the list drops to three once the rescan lands.
		assertTrue(AppRun.waitFor(() -> count() == 3, 3000));

		// swipe the first row open and delete it from its menu
		later(100);
		// Row 0 now holds 2024/03/12, the newest recording left.
		View row = swipe.getChildAt(0);
		// Dragging from x 300 to 60 scrolls the row open and reveals its menu.
		drag(row, 300, 60);
		assertTrue(row.getScrollX() > 0);
		((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(1).performClick();
		Dialog ask = dialog();
		assertEquals(a.getString(R.string.ip116_archive_album_delete2), ((TextView) ask.findViewById(R.id.dialog_title)).getText().toString());
		click(ask, R.id.dialog_ok);
		assertFalse(new File(dir, "VID_20240312_181500.png").exists());
		assertFalse(new File(dir, "VID_20240312_181500.mp4").exists());
		assertEquals(2, count());

		// edit: select all, share the videos
		IP116sAlbumFragment.actionRight_imgb.performClick();
		idle();
		// Edit mode hides the swipe list and shows this one; select all picks both remaining
		// recordings, and the share intent lists their .mp4 files with the newer one first.
		ListView edit = view(a, R.id.albumvideo_listView);
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertEquals(View.GONE, swipe.getVisibility());
		IP116sAlbumFragment.actionRightText.performClick();
		assertEquals(a.getString(R.string.ip116_archive_album_deselect), IP116sAlbumFragment.actionRightText.getText().toString());
		view(a, R.id.share_btn).performClick();
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("video/*", send.getType());
		ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(Uri.fromFile(new File(dir, "VID_20240105_093000.mp4")), uris.get(0));
		assertEquals(2, uris.size());

		// deselect, tick the older one, delete it
		IP116sAlbumFragment.actionRightText.performClick();
		// Deselects all, then ticks row 1, the older 2023/12/24 recording; deleting it ends edit
		// mode and keeps the newer one.
		edit.performItemClick(edit.getAdapter().getView(1, null, edit), 1, 1);
		view(a, R.id.del_btn2).performClick();
		click(dialog(), R.id.dialog_ok);
		assertFalse(new File(dir, "VID_20231224_000501.mp4").exists());
		assertTrue(new File(dir, "VID_20240105_093000.mp4").exists());
		assertEquals(View.VISIBLE, swipe.getVisibility());
		assertEquals(1, count());
		assertEquals("Videos(1)", IP116sAlbumFragment.album_videos.getText().toString());
	}

	/** Only recording thumbnails (VID_ + yyyyMMdd_HHmmss.png) are listed, their day in the order the settings hold. */
	@Test
	public void listsRecordingNamesInTheSetDateOrder() throws Exception {
		// Order 2 writes two-digit day/month/year. Only VID_ names with an exact yyyyMMdd_HHmmss
		// stamp and a .png are listed, so the .mp4 without a thumbnail and the malformed names are
		// skipped.
		dateOrder(2);
		open("VID_20240712_093000.png", "VID_20240712_093000.mp4", "VID_2024071_093000.png", "IMG_20240712_093001.png",
				"VID_20240712_0930000.png", "VID_20240713_120000.mp4", "notes.txt");
		assertEquals(1, count());
		assertEquals("12/07/2024 9:30:00", shown(swipe, 0));
	}

	/** A rescan after deleting in the player hands its list over on the UI thread: rows tapped meanwhile play their own video. */
	@Test
	public void rescansReachTheRowsOnlyOnTheUiThread() throws Exception {
		open((recording("20240312_181500") + "," + recording("20240105_093000") + "," + recording("20231224_000501")).split(","));
		List<Runnable> bg = new ArrayList<>();
		// Background rescans now wait in bg until the test runs them.
		ShadowPausedAsyncTask.overrideExecutor(bg::add);
		swipe.performItemClick(swipe.getAdapter().getView(0, null, swipe), 0, 0);
		view(AppRun.next(), R.id.ip116_video_del_btn).performClick();
		// The rescan that follows deleting row 0 runs here, but its list reaches the rows only on
		// the UI thread. Tapping row 1 therefore still plays 2024/01/05 from the old list.
		bg.forEach(Runnable::run);
		swipe.performItemClick(swipe.getAdapter().getView(1, null, swipe), 1, 1);
		assertEquals("2024/01/05 9:30:00", ((TextView) view(AppRun.next(), R.id.ip116_video_title_tv)).getText().toString());
		idle();
		// Once the UI thread runs, the list shows the two remaining recordings.
		assertEquals(2, count());
	}
}
