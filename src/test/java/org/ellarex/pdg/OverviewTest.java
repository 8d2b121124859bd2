/*
 * Drives Overview through Robolectric on its three entry paths: a launcher start that fills the
 * database before the list appears, a search that narrows the list by name prefix, and a picked
 * suggestion that hands its URI straight to ParticleView. The launcher test relies on an empty
 * database, and the search test fills it first with ProviderTest.load, so Overview finds it
 * populated and shows the list at once. waitForList and name are also used by Start.
 */
package org.ellarex.pdg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverviewTest {
  /** Lets the main looper run until the list shows, as a waiting user would. */
  static GridView waitForList(Overview o) throws InterruptedException {
    // Overview only sets the layout holding the grid in showList, so null here means the loading
    // screen is still up.
    GridView grid = o.findViewById(R.id.gridview);
    // Up to 300 rounds, about 15 s of real sleep in all: the sleep gives the loading time to
    // finish, and idling the looper by one CHECK_DELAY runs the posted mCheck, which shows the
    // list or posts itself again.
    for (int i = 0; i < 300 && grid == null; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Overview.CHECK_DELAY));
      grid = o.findViewById(R.id.gridview);
    }
    assertNotNull("the list never showed", grid);
    return grid;
  }

  static String name(ListAdapter a, int pos) {
    // Each adapter item is the cursor moved to that row, carrying the columns of Overview.COLUMNS.
    Cursor c = (Cursor) a.getItem(pos);
    return c.getString(c.getColumnIndexOrThrow("name"));
  }

  @Test
  public void fillsTheDatabaseThenListsAndShows() throws Exception {
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    Overview o = Robolectric.buildActivity(Overview.class, launch).setup().get();
    // Right after setup the loading layout is up, which proves the start took the fill path.
    assertNull(o.findViewById(R.id.gridview));
    GridView grid = waitForList(o);
    assertEquals(1, ProviderTest.populated());
    assertEquals(27, grid.getAdapter().getCount());

    int pos = 0;
    while (!name(grid.getAdapter(), pos).equals("K+")) pos++;
    // The item id is the particle code because COLUMNS aliases code as _id; the listener appends
    // it to PARTICLE_URI, giving 321 for K+.
    grid.performItemClick(null, pos, grid.getAdapter().getItemId(pos));
    Intent view = shadowOf(o).getNextStartedActivity();
    assertEquals(ParticleView.class.getName(), view.getComponent().getClassName());
    assertEquals(Uri.withAppendedPath(Provider.PARTICLE_URI, "321"), view.getData());
  }

  @Test
  public void searchListsMatchingNames() throws Exception {
    ProviderTest.load();
    // The query pi becomes the LIKE argument pi%, so only names starting with pi are listed.
    Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "pi");
    GridView grid = waitForList(Robolectric.buildActivity(Overview.class, search).setup().get());
    assertEquals(2, grid.getAdapter().getCount());
    for (int i = 0; i < 2; i++) assertTrue(name(grid.getAdapter(), i).startsWith("pi"));
  }

  @Test
  public void pickedSuggestionShowsParticle() {
    Uri data = Uri.withAppendedPath(Provider.PARTICLE_URI, "321");
    // ACTION_VIEW with data takes onCreate's early branch: ParticleView starts and Overview
    // finishes without querying the database.
    Overview o = Robolectric.buildActivity(Overview.class, new Intent(Intent.ACTION_VIEW, data))
      .setup().get();
    assertEquals(data, shadowOf(o).getNextStartedActivity().getData());
    assertTrue(o.isFinishing());
  }
}
