/*
 * Checks the History tab against rows written straight into the call-log database before Main
 * starts. It covers ordering, row fields, the All, Dialed and Missed filters, the clear menu, the
 * 500-row trim with a 50-row display, and dialing by tapping a row. store opens and closes a
 * CallLogDatabase for each insert. Rows are rebuilt through the adapter's getView, and shown joins
 * each row's line1 text.
 */
package com.calrenor.social.calllogui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrenor.social.AppTestBase;
import com.calrenor.social.R;
import com.calrenor.social.calllog.CallLogDatabase;
import com.calrenor.social.calllog.CallLogEntry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

public class CallLogFragmentTest extends AppTestBase
{
	/**
	 * Every row date is an offset back from this single instant, so the rows' relative order is
	 * fixed.
	 */
	private static final long NOW = System.currentTimeMillis();

	private static void store(String name, String number, int type, long duration, long date)
	{
		CallLogDatabase db = new CallLogDatabase(RuntimeEnvironment.getApplication()).open();
		CallLogEntry entry = new CallLogEntry();
		entry.name = name;
		entry.number = number;
		entry.type = type;
		entry.duration = duration;
		entry.date = date;
		db.insert(entry);
		db.close();
	}

	private static void storeOneOfEach()
	{
		// The four rows are one minute apart, with the oldest first: an outgoing call lasting
		// 3,725,000 ms, an incoming call, a missed call and an outgoing call of zero length. Names
		// are blank, real or equal to the number to test what line1 shows.
		store("", "551", CallLog.Calls.OUTGOING_TYPE, 3725000, NOW - 240000);
		store("Bob", "552", CallLog.Calls.INCOMING_TYPE, 1000, NOW - 180000);
		store("553", "553", CallLog.Calls.MISSED_TYPE, 0, NOW - 120000);
		store("", "554", CallLog.Calls.OUTGOING_TYPE, 0, NOW - 60000);
	}

	private ListView list()
	{
		return main.findViewById(R.id.log_list);
	}

	private View row(int position)
	{
		return list().getAdapter().getView(position, null, list());
	}

	private static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The first line of each row shown, top to bottom. */
	private String shown()
	{
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < list().getAdapter().getCount(); i++)
			lines.append(text(row(i), R.id.line1)).append(' ');
		return lines.toString().trim();
	}

	@Test
	public void historyListsAllDialedAndMissedRows()
	{
		storeOneOfEach();
		startMain(true);
		selectTab("History");
		// Rows run newest first, and a blank name shows the number on line1.
		assertEquals("554 553 Bob 551", shown());
		View outgoing = row(3);
		assertEquals("551", text(outgoing, R.id.number));
		// 3,725,000 ms is 3725 s, or 1 h 2 min 5 s, shown as 01:02:05.
		assertEquals("01:02:05", text(outgoing, R.id.duration));
		assertEquals("4 min. ago", text(outgoing, R.id.date));
		assertEquals(android.R.drawable.sym_call_outgoing,
				shadowOf(((ImageView) outgoing.findViewById(R.id.call_type_icon)).getDrawable()).getCreatedFromResId());
		assertEquals("552", text(row(2), R.id.number));
		// Row 1 is the missed call whose name equals its number. The test expects its number line
		// to be empty.
		assertEquals("", text(row(1), R.id.number));
		int selected = main.getColor(R.color.callog_selected);
		assertEquals(selected, ((TextView) main.findViewById(R.id.callLogTitleAll)).getCurrentTextColor());

		// Of the two outgoing rows, only 551 appears under Dialed. The zero-length 554 is left
		// out.
		click(R.id.dialedLog);
		assertEquals("551", shown());
		assertEquals(selected, ((TextView) main.findViewById(R.id.callLogTitleDialed)).getCurrentTextColor());
		assertEquals(main.getColor(R.color.callog_unselected_text),
				((TextView) main.findViewById(R.id.callLogTitleAll)).getCurrentTextColor());
		click(R.id.missedLog);
		assertEquals("553", shown());
	}

	@Test
	public void loadTrimsTheTableTo500AndShows50()
	{
		// The numbers run 0 to 519, and each date is 1 ms later than the one before, so 519 is the
		// newest row.
		for (int i = 0; i < 520; i++)
			store("", Integer.toString(i), CallLog.Calls.OUTGOING_TYPE, 1000, NOW - 520 + i);
		startMain(true);
		selectTab("History");
		assertEquals(50, list().getAdapter().getCount());
		assertEquals("519", text(row(0), R.id.line1));
		// The call log lives in the app database named com.cks.tab, in the table calllog.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("com.cks.tab").getPath(), null, 0);
		// Loading deletes the 20 oldest rows (0 to 19), so 500 are left. The smallest number left
		// is 20, and "number + 0" makes SQLite compare the text numbers as numbers.
		assertEquals(500, DatabaseUtils.queryNumEntries(db, "calllog"));
		assertEquals(20, DatabaseUtils.longForQuery(db, "SELECT MIN(number + 0) FROM calllog", null));
		db.close();
	}

	@Test
	public void menuClearsJustItsRowsAndShowsAllAgain()
	{
		storeOneOfEach();
		startMain(true);
		selectTab("History");
		Menu menu = new RoboMenu(main);
		assertTrue(main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		assertEquals("Clear All", menu.findItem(2).getTitle());
		assertEquals("Clear Dialed", menu.findItem(3).getTitle());
		assertEquals("Clear Received", menu.findItem(4).getTitle());
		assertEquals("Clear Missed", menu.findItem(5).getTitle());

		// Each pass first switches to Missed, then picks a clear item. Clear Dialed (3) removes
		// only 551, Clear Received (4) removes Bob, Clear Missed (5) removes 553 and Clear All (2)
		// removes the rest. Each list is read as the full All view, even though Missed was
		// selected.
		String[] left = { "554 553 Bob", "554 553", "554", "" };
		int[] items = { 3, 4, 5, 2 };
		for (int i = 0; i < items.length; i++)
		{
			click(R.id.missedLog);
			main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(items[i]));
			idle();
			assertEquals(left[i], shown());
		}
	}

	@Test
	public void tappingARowDialsIt()
	{
		store("Bob", "552", CallLog.Calls.INCOMING_TYPE, 1000, NOW);
		connect();
		selectTab("History");
		// Tapping a row switches to the Dialer, dials the row's number, shows its name and stores
		// it under dialerContactNumber.
		list().performItemClick(row(0), 0, 0);
		idleFor(100);
		assertEquals("Dialer", currentTab());
		await(() -> "552".equals(engine().dialed));
		assertEquals("Bob", text(R.id.dialerContact));
		assertEquals("552", prefs().getString("dialerContactNumber", ""));
	}
}
