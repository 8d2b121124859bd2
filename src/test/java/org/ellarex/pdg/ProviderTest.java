/*
 * Exercises Provider through the application's ContentResolver: loading, lookups by URI, search
 * suggestions and pretty names. Loading starts with a DB_URI query that lacks the exists
 * selection; it answers with an ok row, and load then polls the exists query until populated reads
 * 1. load, populated and pretty are shared with the Overview and ParticleView tests, and each
 * caller relies on a fresh database, which load asserts before starting.
 */
package org.ellarex.pdg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
  /**
   * Built from the authority and the platform's suggestion path, the URI the search framework
   * queries.
   */
  static final Uri SUGGEST_URI =
    Uri.parse("content://" + Provider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
  /**
   * Anti-particle rows are addressed by absolute code under this base, so .../211 yields the row
   * with code -211.
   */
  static final Uri ANTIPARTICLES_URI =
    Uri.parse("content://" + Provider.AUTHORITY + "/" + Provider.ANTIPARTICLE_PART);

  static ContentResolver resolver() {
    return RuntimeEnvironment.getApplication().getContentResolver();
  }

  static int populated() {
    Cursor c = resolver().query(Provider.DB_URI, null, "exists", null, null);
    // populated reads 0 before the table is loaded and 1 after.
    int p = c.getInt(c.getColumnIndexOrThrow("populated"));
    c.close();
    return p;
  }

  /** Loads the shipped table through the provider, as the app's start does. */
  static void load() throws InterruptedException {
    assertEquals(0, populated());
    Cursor ok = resolver().query(Provider.DB_URI, null, null, null, null);
    assertTrue(ok.moveToFirst());
    assertEquals(1, ok.getInt(ok.getColumnIndexOrThrow("ok")));
    ok.close();
    // Polls every 50 ms, at most 300 times or about 15 s, before the final assertion fails.
    for (int i = 0; i < 300 && populated() == 0; i++) Thread.sleep(50);
    assertEquals(1, populated());
  }

  static Cursor row(Uri uri) {
    Cursor c = resolver().query(uri, null, null, null, null);
    // The URI is the failure message, so a missing row is named.
    assertTrue(uri.toString(), c.moveToFirst());
    return c;
  }

  /** The pretty name of a particle, or of an anti-particle for a negative code. */
  static String pretty(int code) {
    // A negative code is looked up under the anti-particle base by its absolute value, so -12
    // queries ANTIPARTICLES_URI/12.
    Uri base = code < 0 ? ANTIPARTICLES_URI : Provider.PARTICLE_URI;
    Cursor c = row(Uri.withAppendedPath(base, Integer.toString(Math.abs(code))));
    String p = c.getString(c.getColumnIndexOrThrow("pretty_name"));
    c.close();
    return p;
  }

  static int count(Uri uri) {
    Cursor c = resolver().query(uri, null, null, null, null);
    int n = c.getCount();
    c.close();
    return n;
  }

  @Test
  public void loadsIntoDatabaseOfEarlierProcess() throws Exception {
    // Mimics a database left by an earlier process: dbExists creates it, the helper is closed
    // unloaded, and load must still fill it and reach populated 1.
    Database earlier = new Database(RuntimeEnvironment.getApplication());
    earlier.dbExists().close();           // created, but not loaded
    earlier.mOpenHelper.close();
    load();
  }

  @Test
  public void loadsTheTable() throws Exception {
    load();
    Cursor p = row(Uri.withAppendedPath(Provider.PARTICLE_URI, "211"));
    assertEquals("pi+", p.getString(p.getColumnIndexOrThrow("name")));
    assertEquals("\u03C0<sup>+</sup>", p.getString(p.getColumnIndexOrThrow("pretty_name")));
    // Charge is stored in thirds of e: 3 is the unit charge ParticleView shows as 1.
    assertEquals(3, p.getInt(p.getColumnIndexOrThrow("charge")));
    p.close();

    Cursor a = row(Uri.withAppendedPath(ANTIPARTICLES_URI, "211"));
    assertEquals("pi-", a.getString(a.getColumnIndexOrThrow("name")));
    // The anti-particle row reports the negated code.
    assertEquals(-211, a.getInt(a.getColumnIndexOrThrow("code")));
    a.close();

    Cursor d = row(Uri.withAppendedPath(Provider.DECAY_URI, "211"));
    assertEquals(2, d.getCount());
    // A decay row has slots daughter0 to daughter9, with n giving how many are used; unused slots
    // are null.
    assertEquals(0.999877, d.getDouble(d.getColumnIndexOrThrow("branching_ratio")), 1e-9);
    assertEquals(2, d.getInt(d.getColumnIndexOrThrow("n")));
    assertEquals(-13, d.getInt(d.getColumnIndexOrThrow("daughter0")));
    assertEquals(14, d.getInt(d.getColumnIndexOrThrow("daughter1")));
    assertTrue(d.isNull(d.getColumnIndexOrThrow("daughter2")));
    assertTrue(d.isNull(d.getColumnIndexOrThrow("daughter9")));
    d.close();

    // Every line of the table is loaded, but the code-0 entry gets no particle row.
    assertEquals(27, count(Provider.PARTICLES_URI));
    Cursor zero = resolver().query(Provider.PARTICLES_URI, null, "code = 0", null, null);
    assertEquals(0, zero.getCount());
    zero.close();
    // Summing lookups per listed code: the anti-particle URIs return 18 rows in all and the decay
    // URIs 51.
    int anti = 0, decays = 0;
    Cursor all = resolver().query(Provider.PARTICLES_URI, new String[] { "code" }, null, null, null);
    while (all.moveToNext()) {
      String code = all.getString(0);
      anti += count(Uri.withAppendedPath(ANTIPARTICLES_URI, code));
      decays += count(Uri.withAppendedPath(Provider.DECAY_URI, code));
    }
    all.close();
    assertEquals(18, anti);
    assertEquals(51, decays);
  }

  @Test
  public void looksUpByUri() throws Exception {
    load();
    // Projection, selection and arguments pass through to the table: the mesons with positive
    // charge are just 211 and 321.
    Cursor c = resolver().query(Provider.PARTICLES_URI, new String[] { "code", "name" },
                                "type = ? AND charge > 0", new String[] { "Meson" }, null);
    assertEquals(2, c.getCount());
    while (c.moveToNext()) assertTrue(c.getString(1), c.getInt(0) == 211 || c.getInt(0) == 321);
    c.close();

    assertEquals(Provider.PARTICLES_MIME_TYPE, resolver().getType(Provider.PARTICLES_URI));
    assertEquals(Provider.PARTICLE_MIME_TYPE,
                 resolver().getType(Uri.withAppendedPath(Provider.PARTICLE_URI, "211")));
    assertEquals(Provider.PARTICLE_MIME_TYPE,
                 resolver().getType(Uri.withAppendedPath(ANTIPARTICLES_URI, "211")));
    assertEquals(Provider.DECAYS_MIME_TYPE,
                 resolver().getType(Uri.withAppendedPath(Provider.DECAY_URI, "211")));
    assertEquals(SearchManager.SUGGEST_MIME_TYPE, resolver().getType(SUGGEST_URI));
    assertEquals(Provider.DB_MIME_TYPE, resolver().getType(Provider.DB_URI));

    Uri unknown = Uri.parse("content://" + Provider.AUTHORITY + "/nothing");
    // Unknown paths are rejected with IllegalArgumentException, and every kind of write is
    // unsupported.
    try { resolver().query(unknown, null, null, null, null); fail("query"); }
    catch (IllegalArgumentException e) { }
    try { resolver().getType(unknown); fail("getType"); }
    catch (IllegalArgumentException e) { }
    try { resolver().insert(Provider.PARTICLES_URI, new ContentValues()); fail("insert"); }
    catch (UnsupportedOperationException e) { }
    try { resolver().update(Provider.PARTICLES_URI, new ContentValues(), null, null); fail("update"); }
    catch (UnsupportedOperationException e) { }
    try { resolver().delete(Provider.PARTICLES_URI, null, null); fail("delete"); }
    catch (UnsupportedOperationException e) { }
  }

  @Test
  public void suggestsByPrefix() throws Exception {
    load();
    // The typed prefix comes from selectionArgs, not from the URI; mu matches only mu-, code 13.
    Cursor c = resolver().query(SUGGEST_URI, null, null, new String[] { "mu" }, null);
    assertEquals(1, c.getCount());
    assertEquals(13, c.getInt(c.getColumnIndexOrThrow("_id")));
    assertEquals("mu-", c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
    // The code doubles as the data id the platform appends to the suggestion intent's data.
    assertEquals("13", c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)));
    c.close();
    // No match yields null rather than an empty cursor.
    assertNull(resolver().query(SUGGEST_URI, null, null, new String[] { "xyz" }, null));
    // Leaving out selectionArgs is an IllegalArgumentException.
    try { resolver().query(SUGGEST_URI, null, null, null, null); fail("no selectionArgs"); }
    catch (IllegalArgumentException e) { }
  }

  @Test
  public void beautifiesNames() throws Exception {
    load();
    // Pretty names are HTML fragments: charges go in sup, suffixes such as τ or S in sub, and
    // Greek names become their letters.
    assertEquals("\u03BC<sup>-</sup>", pretty(13));                        // charge, Greek base
    assertEquals("\u03BD<sub>\u03C4</sub>", pretty(16));                   // subscript
    assertEquals("K<sub>S</sub><sup>0</sup>", pretty(310));
    assertEquals("K<sub>L</sub><sup>0</sup>", pretty(130));                 // left-right
    assertEquals("\u03B7'", pretty(331));                                   // prime
    // Anti-particles get U+0305 after the base letter unless the charge already tells them apart,
    // as e+ shows.
    assertEquals("\u03BD\u0305<sub>e</sub>", pretty(-12));                  // _bar
    assertEquals("p\u0305", pretty(-2212));                                 // anti
    assertEquals("e<sup>+</sup>", pretty(-11));                             // charged: no marker
    assertEquals("K\u0305<sup>0</sup>", pretty(-311));                      // neutral 0
    assertEquals("\u039B\u0305<sup>0</sup>", pretty(-3122));
    assertEquals("J/\u03C8", pretty(443));
  }
}
