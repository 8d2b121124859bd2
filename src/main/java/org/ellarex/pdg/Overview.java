package org.ellarex.pdg;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleCursorAdapter;

/**
 * Start of the application.  On a fresh install it has the provider
 * fill the database, then it lists the particles; a tap on one shows
 * it in a ParticleView.  It is also the searchable activity: a search
 * lists the particles whose name starts with the query, and a picked
 * suggestion is shown directly.
 */
public class Overview 
  extends Activity
{
  /** How long to wait between checks of the loading (ms) */
  static final long CHECK_DELAY = 250;
  /** Columns listed; a cursor adapter needs an _id column */
  static final String[] COLUMNS = { "code AS _id", "name" };

  /** Handler to check the loading */
  protected Handler mHandler = new Handler();
  /** Shows the list once the database is filled, else checks again later */
  protected Runnable mCheck = new Runnable() {
      @Override
      public void run() {
        // Re-posts itself every CHECK_DELAY ms until the flag is set, so the list shows at most
        // about 250 ms after the loading ends.
        if (isPopulated()) showList();
        else mHandler.postDelayed(mCheck, CHECK_DELAY);
      }
    };

  @Override
  public void onCreate(Bundle aState)
  {
    super.onCreate(aState);
    Intent i = getIntent();
    if (Intent.ACTION_VIEW.equals(i.getAction()) && i.getData() != null) {
      // A picked search suggestion: its data is the particle's URI
      showParticle(i.getData());
      // Finishing here means Back from the ParticleView leaves the app instead of returning to an
      // empty overview.
      finish();
      return;
    }
    // Typing on this screen starts a local search, which comes back here as ACTION_SEARCH.
    setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
    if (isPopulated()) {
      showList();
      return;
    }
    setContentView(R.layout.initial_load);
    // Any selection other than "exists" starts the loading
    getContentResolver().query(Provider.DB_URI, null, null, null, null).close();
    // The first check waits a full CHECK_DELAY, since the loading has only just been started.
    mHandler.postDelayed(mCheck, CHECK_DELAY);
  }

  /**
   * Whether the database has been filled
   */
  protected boolean isPopulated()
  {
    Cursor cursor = getContentResolver().query(Provider.DB_URI, null, "exists", null, null);
    // An empty cursor counts as not filled, and the first column is read as the flag.
    boolean ret = cursor.moveToFirst() && cursor.getInt(0) != 0;
    cursor.close();
    return ret;
  }

  /**
   * List the particles, or those whose name starts with the search query
   */
  protected void showList()
  {
    setContentView(R.layout.main);
    String   selection = null;
    String[] args      = null;
    Intent   i         = getIntent();
    if (Intent.ACTION_SEARCH.equals(i.getAction())) {
      selection = "name LIKE ?";
      // The query "pi" becomes the pattern "pi%", which matches "pi+" and "pi0". A % or _ typed by
      // the user acts as a wildcard too.
      args      = new String[] { i.getStringExtra(SearchManager.QUERY) + "%" };
    }
    // A managed cursor is left to the activity to deactivate and requery, so it is not closed
    // here.
    Cursor cursor = managedQuery(Provider.PARTICLES_URI, COLUMNS, selection, args, null);
    GridView grid = (GridView)findViewById(R.id.gridview);
    grid.setAdapter(new SimpleCursorAdapter(this, R.layout.overview_entry, cursor,
                                            new String[] { "name" }, 
                                            new int[] { R.id.name }, 0));
    // The item id is the particle code, because COLUMNS aliases code as _id.
    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> aParent, View aView, int aPos, long aId) 
        {
          // The _id of an entry is the particle's code
          showParticle(Uri.withAppendedPath(Provider.PARTICLE_URI, Long.toString(aId)));
        }
      });
  }

  /**
   * Show a particle in a new activity 
   */
  protected void showParticle(Uri aUri)
  {
    Intent view = new Intent(this, ParticleView.class);
    view.setData(aUri);
    startActivity(view);
  }
}
