package org.ellarex.pdg;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

/** Content provider */
public class Provider 
  extends ContentProvider 
{
  public static String BASE_TAG = "org.ellarex.pdg";
  public static String TAG      = BASE_TAG+".Provider";
  
  /** Unique URI for this content provider */
  public static String AUTHORITY = "org.ellarex.pdg.Provider";
  
  /** The URI fragment for particles */
  public static String PARTICLE_PART = "particles"; 
  /** The URI fragment for anti-particles */
  public static String ANTIPARTICLE_PART = "anti" + PARTICLE_PART; 
  /** The URI fragment for decays */
  public static String DECAY_PART = "decays";
  /** The URI fragment for the database */
  public static String DB_PART = "db";
  
  /** Full URI  to particles */
  public static final Uri PARTICLES_URI = 
    Uri.parse("content://"+AUTHORITY+"/"+PARTICLE_PART);
  /** Full URI  to particles */
  public static final Uri PARTICLE_URI = 
    Uri.parse("content://"+AUTHORITY+"/"+PARTICLE_PART);
  /** Full URI  to decays */
  public static final Uri DECAY_URI = 
    Uri.parse("content://"+AUTHORITY+"/"+DECAY_PART);
  /** full URI to the DB resource */
  public static final Uri DB_URI        = 
    Uri.parse("content://"+AUTHORITY+"/"+DB_PART);

  /** MIME type for particles */
  public static final String PARTICLES_MIME_TYPE = 
    "vnd.android.cursor.dir/vnd.ellarex.pdg.particles";
  /** MIME type for a particle */
  public static final String PARTICLE_MIME_TYPE = 
    "vnd.android.cursor.item/vnd.ellarex.pdg.particle";
  /** MIME type for decays */
  public static final String DECAYS_MIME_TYPE = 
    "vnd.android.cursor.dir/vnd.ellarex.pdg.decays";
  /** MIME type for the database */
    public static final String DB_MIME_TYPE = 
    "vnd.android.cursor.item/vnd.ellarex.pdg.db";
  // Constants for matching
  public static final int SEARCH_PARTICLES = 1;
  public static final int GET_PARTICLE = 2;
  public static final int GET_ANTIPARTICLE = 3;
  public static final int SEARCH_SUGGEST = 4;
  public static final int GET_DECAYS = 5;
  public static final int DB_EXISTS = 6;

  /**
   * The matcher is built once for the class and shared by all queries.
   */
  private static final UriMatcher mURIMatcher = buildUriMatcher();
  
  /** Build a URI matcher */
  private static UriMatcher buildUriMatcher()
  {
    UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    
    // The "#" pattern only matches digits, so particle, anti-particle and decay codes must be
    // given without a sign.
    matcher.addURI(AUTHORITY, PARTICLE_PART+"/#", GET_PARTICLE);
    // This path takes the positive code and returns the anti-particle's row.
    matcher.addURI(AUTHORITY, ANTIPARTICLE_PART+"/#", GET_ANTIPARTICLE);
    // The bare particles path, with no code after it, is the search over all particles.
    matcher.addURI(AUTHORITY, PARTICLE_PART, SEARCH_PARTICLES);
    matcher.addURI(AUTHORITY, DECAY_PART+"/#", GET_DECAYS);
    matcher.addURI(AUTHORITY, DB_PART, DB_EXISTS);
    // Suggestions are matched both with and without a trailing query segment.
    matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
    matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
    return matcher;
  }

  /** Database handle */
  private Database mDatabase;

  /**
   * Return the MIME type according to the URI we get
   * 
   * @param uri Request URI
   */
  @Override
  public String getType(Uri uri)
  {
    String type = null;
    
    // Unknown URIs throw an exception instead of returning null.
    switch (mURIMatcher.match(uri)) {
    case SEARCH_PARTICLES:
      type = PARTICLES_MIME_TYPE;
      break;
    case GET_PARTICLE:
    case GET_ANTIPARTICLE:
      type = PARTICLE_MIME_TYPE;
      break;
    case GET_DECAYS:
      type = DECAYS_MIME_TYPE;
      break;
    case SEARCH_SUGGEST:
      type = SearchManager.SUGGEST_MIME_TYPE;
      break;
    case DB_EXISTS:
      type = DB_MIME_TYPE;
      break;
    default:
      throw new IllegalArgumentException("Unknown URL " + uri);
    }
    
    return type;
  }

  /**
   * On create, create the database handle 
   */
  @Override
  public boolean onCreate()
  {
    mDatabase = new Database(getContext());
    return true;
  }
  
  /**
   * Do the query 
   * 
   * @param uri Request URI 
   * @param projection Table columns
   * @param selection Selection clause
   * @param selectionArgs Selection arguments
   * @param sortOrder Sort order
   */
  @Override
  public Cursor query(Uri uri,
                      String[] projection,
                      String selection,
                      String[] selectionArgs,
                      String sortOrder) 
  {
    Cursor cursor = null;
    int    match  = mURIMatcher.match(uri);

    // Logging selectionArgs prints the array reference, not its contents.
    Log.i(TAG, "Query with URI='"+uri+"' match="+match+
          " selection="+selection+" args=" + selectionArgs);
    
    switch (match)  {
    case SEARCH_PARTICLES:
      // If we did a search, dispatch to the database
      cursor = mDatabase.getParticleMatches(selection, selectionArgs,
                                            projection);
      break;
    case SEARCH_SUGGEST:
      // We got a query for a suggestion - dispatch to the database
      if (selectionArgs == null) {
        throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
      }
      // An empty array would throw ArrayIndexOutOfBoundsException here.
      cursor = getSuggestions(selectionArgs[0]);
      break;
    case GET_PARTICLE:
      // Get the particle of the given ID
      cursor = getParticle(uri);
      break;
    case GET_ANTIPARTICLE:
      // Get the anti particle of the given ID
      cursor = getAntiParticle(uri);
      break;
    case GET_DECAYS:
      cursor = getDecays(uri);
      break;
    case DB_EXISTS:
      // Only the exact selection "exists" runs the check. Any other selection, including null,
      // loads the data into the database.
      cursor = selection != null && selection.compareTo("exists") == 0 ? 
        dbExists() : populateDb();
      break;
    default:
      throw new IllegalArgumentException("Unknown Uri: " + uri);
    }
    return cursor;
  }
  
  /**
   * Get suggestions based on the query string
   *
   * @param query   search string 
   */
  private Cursor getSuggestions(String query) 
  { 
    final String[] columns = { BaseColumns._ID, 
                               SearchManager.SUGGEST_COLUMN_TEXT_1,
                               SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID };
    // The prefix search appends a wildcard, so "pi" matches every name starting with "pi".
    String[] args   = { query + "%" };
    String selection = "name LIKE ?";
    // The suggestion columns are passed so the database can return them under the names that
    // SearchManager expects.
    return mDatabase.queryWithAlias(Database.PARTICLES_TABLE, selection, args, columns);
  }

  /**
   * Get a particle
   */
  private Cursor getParticle(Uri uri)
  {
    String code   = uri.getLastPathSegment();
    Cursor cursor = null;
    Log.i(TAG, "Got request for particle "+code);
    // The matcher guarantees digits, but a digit string too large for an int still makes
    // Integer.valueOf throw.
    cursor = mDatabase.getParticle(Integer.valueOf(code), null /*columns*/);
    return cursor;
  }
  /**
   * Get a anti-particle
   */
  private Cursor getAntiParticle(Uri uri)
  {
    String code   = uri.getLastPathSegment();
    Cursor cursor = null;
    Log.i(TAG, "Got request for particle -"+code);
    // The path holds the positive code, and the database is asked for the anti-particle of that
    // code.
    cursor = mDatabase.getAntiParticle(Integer.valueOf(code), null /*columns*/);
    return cursor;
  }
  /**
   * Get the decays of a particle
   */
  private Cursor getDecays(Uri uri)
  {
    String code   = uri.getLastPathSegment();
    Cursor cursor = null;
    // Decays are looked up by the positive code only.
    cursor = mDatabase.getDecays(Integer.valueOf(code), null /*columns*/);
    return cursor;
  }
  /** 
   * Check if database is there
   */
  private Cursor dbExists()
  {
    return mDatabase.dbExists();
  }

  /** 
   * Populate the database
   */
  private Cursor populateDb()
  {
    Log.i(TAG, "Populating database");
    return mDatabase.loadData();
  }
  /**
   * Delete operation 
   */
  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs)
  {
    // The provider is read-only, so every write operation throws.
    throw new UnsupportedOperationException();
  }

  /**
   * Insert operation 
   */
  @Override
  public Uri insert(Uri uri, ContentValues values)
  {
    // Inserts are not supported.
    throw new UnsupportedOperationException();
  }

  
  /**
   * Update operation 
   */
  @Override
  public int update(Uri uri, 
                    ContentValues values, 
                    String selection,
                    String[] selectionArgs)
  {
    // Updates are not supported.
    throw new UnsupportedOperationException();
  }
}
