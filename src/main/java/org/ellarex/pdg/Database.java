/*
 * Keeps particle data in an on-device SQLite database with four tables: a one-row Meta table
 * holding a populated flag, Particles, AntiParticles, and Decays with fixed daughter columns. The
 * public query methods all go through query or queryWithAlias, which open the database for reading
 * and catch any exception. Data is loaded by the nested helper. loadData starts a background
 * thread, which parses a whitespace-separated raw resource inside one transaction and then sets
 * populated to 1. Parsing state lives in helper fields shared by the read methods: the reader, the
 * current line's tokenizer, reused row objects and a stored-particle count. Those methods must be
 * called in the record's field order.
 */
package org.ellarex.pdg;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.StringTokenizer;

public class Database {
	public static final String		PARTICLES_TABLE 	= "Particles";
	public static final String		DECAYS_TABLE 		= "Decays";
	public static final String		META_TABLE 		= "Meta";
	public static final String		ANTIPARTICLES_TABLE 	= "AntiParticles";
	private static final String	TAG 	    = Provider.BASE_TAG+".Database";
	private static final String 	DB_NAME 	= "Particles";
	private static final int    	MAX_PRODUCTS = 10;
	private static final int    	DB_VERSION 	= 1;

	/**
	 * Used by queryWithAlias for the Particles table only; it serves _id and the two
	 * search-suggestion columns as aliases of code and name, so callers that need those names can
	 * read particles.
	 */
	private static final HashMap<String,String> mColumnMap = buildColumnMap();
	protected final DatabaseOpenHelper 	mOpenHelper;

	public Database(Context cx) {
		mOpenHelper = new DatabaseOpenHelper(cx);
	}

	private static HashMap<String,String> buildColumnMap() {
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("name",             "name");
		map.put("code",             "code");
		map.put("pretty_name",      "pretty_name");
		map.put("has_anti",         "has_anti");
		map.put("type",             "type");
		map.put("charge",           "charge");
		// Add Some artificial columns to conform to Android specifics 
		map.put(BaseColumns._ID,               "code" 
		        +" AS "+BaseColumns._ID);
		map.put(SearchManager.SUGGEST_COLUMN_TEXT_1, 
			                               "name"
                               +" AS "+SearchManager.SUGGEST_COLUMN_TEXT_1);
		map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
				                       "code"
                               +" AS "+SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
		return map;
	}

	public Cursor getParticle(String name, String[] cols) {
		// The name is bound as an argument rather than joined into the SQL text.
		String selection  = "name" + " = ?";
		String[] selargs  = { name };		
		return query(PARTICLES_TABLE, selection, selargs, cols);
	}

	/**
	 * Negative codes select AntiParticles, because readParticle stores every negative code there
	 * and every other code in Particles.
	 */
	public Cursor getParticle(int code, String[] cols) {
		String selection  = "code"+"="+code;
		String[] selargs  = null;
		return query((code < 0 ? 
					  ANTIPARTICLES_TABLE:
					  PARTICLES_TABLE), selection, selargs, cols);		
	}
	/**
	 * Takes a particle code and negates it, so 211 looks up code -211 in AntiParticles.
	 */
	public Cursor getAntiParticle(int code, String[] cols) {
		String selection  = "code"+"="+(-code);
		String[] selargs  = null;
		return query(ANTIPARTICLES_TABLE, selection, selargs, cols);		
	}

	/**
	 * Rows are keyed by the mother code given to readDecay, which is always the non-negative code
	 * of the particle record the decay lines follow.
	 */
	public Cursor getDecays(int code, String[] cols) {
		String selection  = "mother"+"="+code;
		String[] selargs  = null;
		return query(DECAYS_TABLE, selection, selargs, cols);
	}

	public Cursor getParticleMatches(String selection, String[] selargs, 
							   String[] columns) {
		return query(PARTICLES_TABLE, selection, selargs, columns);		
	}

	/**
	 * Meta holds a single row, and the cursor is moved onto it so the caller can read populated at
	 * once; it is 0 until a load has finished.
	 */
	public Cursor dbExists() {
		String[] cols = { "populated" };
		Cursor ret = query(META_TABLE, null, null, cols);
		ret.moveToFirst();
		return ret; 
	}
	
	/**
	 * Returns right away: the row with ok = 1 only says loading was started on another thread, and
	 * completion shows later through dbExists.
	 */
	public Cursor loadData() {
		mOpenHelper.loadData();
		String[] cols = { "ok" };
		MatrixCursor ret = new MatrixCursor(cols);
		MatrixCursor.RowBuilder rb = ret.newRow();
		rb.add(1);
		return ret;
	}

	/**
	 * Any exception is printed and turned into a null return, so callers must check for null.
	 */
	public Cursor query(String table, String selection, String[] selargs, 
						String[] columns) {
		Cursor cursor = null;
		try {
			cursor = mOpenHelper.getReadableDatabase().query(table, 
			                                                 columns, 
			                                                 selection, 
			                                                 selargs,     // selArgs
			                                                 null, 	  // groupBy
			                                                 null,    // having
			                                                 null);   // orderBy
		}
		catch (Exception e) { 
			e.printStackTrace(); 
			cursor = null;
		}
		return cursor;
	}

	/**
	 * Unlike query, an empty result is closed and returned as null, and a non-empty cursor comes
	 * back already on its first row.
	 */
	public Cursor queryWithAlias(String table, String selection, String[] selargs, 
								 String[] columns) {
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables(table);

			if (table.compareTo(PARTICLES_TABLE) == 0) 
				builder.setProjectionMap(mColumnMap);

			cursor = builder.query(mOpenHelper.getReadableDatabase(),
								   columns, 
								   selection, 
								   selargs, 
								   null, // groupBy
								   null, // having
								   null); // orderBy
			if (cursor != null && !cursor.moveToFirst()) {
				cursor.close();
				cursor = null;
			}

		}
		catch (Exception e) { 
			e.printStackTrace(); 
		}
		return cursor;
	}


	static class DatabaseOpenHelper extends SQLiteOpenHelper {
	    /**
	     * At Integer.MAX_VALUE the count check in load never stops the loop before the input ends.
	     */
	    private final static int MAX_PARTICLES = Integer.MAX_VALUE; 
		public static final String TAG = Database.TAG+".Helper"; 
		private final Context mContext;
		private SQLiteDatabase mDatabase;
	    private ContentValues   mParticleRow = null;
	    private ContentValues   mAntiParticleRow = null;
	    private ContentValues   mDecayRow = null;
	    private int             mCount = 0;
	    private StringTokenizer mTokens = null;
	    private BufferedReader  mReader = null;

		public DatabaseOpenHelper(Context cx) {
			super(cx, DB_NAME, null, DB_VERSION);
			mContext = cx;
		}

		@Override
		public void onCreate(SQLiteDatabase db) { 
			// Keeps the handle so load can reuse it when creation and loading happen in the same
			// process.
			mDatabase = db;
			try { 
				// The Meta row is inserted with populated = 0 so dbExists finds a row before any
				// load.
				mDatabase.execSQL("CREATE TABLE "+META_TABLE+" ("
					+"populated"+")");
				ContentValues meta = new ContentValues();
				meta.put("populated", 0);
				mDatabase.insert(META_TABLE, null, meta);

				// No column types are declared, so SQLite keeps each value with the type it was
				// inserted as.
				mDatabase.execSQL("CREATE TABLE "+PARTICLES_TABLE+" ("
									+"code"           +","
									+"name"           +","
									+"pretty_name"    +","
									+"has_anti"       +","
									+"type"           +","
									+"charge"         +","
									+"mass"           +","
									+"width"          +","
									+"iso_spin"       +","
									+"iso_spin3"      +","
									+"spin"           
									+");");
				mDatabase.execSQL("CREATE TABLE "+ANTIPARTICLES_TABLE+" ("
									+"code"           +","
									+"name"           +","
									+"pretty_name"    
									+")");
				// With MAX_PRODUCTS at 10 this adds columns daughter0 through daughter9.
				String cmd = "CREATE TABLE "+DECAYS_TABLE+" ("
					+"mother"          +","
					+"type"            +","
					+"branching_ratio" +","
					+"n";
				
				for (int i = 0; i < MAX_PRODUCTS; i++)
					cmd += ","+"daughter"+i;
				cmd += ");";
				mDatabase.execSQL(cmd);
			}
			catch (SQLException e) { e.printStackTrace(); }
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every version change drops all four tables and rebuilds them empty, which also
			// resets populated to 0.
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
				  + newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS "+PARTICLES_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+ANTIPARTICLES_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+DECAYS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+META_TABLE);
			onCreate(db);
		}

	  public void loadData() {
		  Log.i(TAG, "Loading data");
		  // A failed load surfaces as an exception on the worker thread, not to the caller of
		  // loadData.
		  new Thread(new Runnable() {
				  public void run() {
					  if (!load()) throw new RuntimeException("Failed to load data");
				  }
			  }).start();
	  }

	  public boolean       load() {
		  try { 
			  // mDatabase is only assigned in onCreate, so a database created by an earlier process
			  // is opened here.
			  if (mDatabase == null) 
			      mDatabase = getWritableDatabase();

			  // All inserts share one transaction; endTransaction in the finally block commits
			  // only if setTransactionSuccessful was reached, so a parse error rolls back every
			  // row and leaves populated unset.
			  mDatabase.beginTransaction();

			  Resources res = mContext.getResources(); 
			  InputStream in = res.openRawResource(R.raw.pdg_table);
			  mReader  = new BufferedReader(new InputStreamReader(in), 8192);

	          // readLine sets mReader to null at end of input, which ends this loop.
	          while (mReader != null) {
		          readParticle();
		          if (mCount >= MAX_PARTICLES) break;
			  }
			  mDatabase.setTransactionSuccessful();
		  }
		  catch (Exception e) { 
			  e.printStackTrace(); 
			  return false; 
		  }
		  finally { 
			  mDatabase.endTransaction();
		  }
		  // The flag is written only after the transaction has committed.
		  ContentValues meta = new ContentValues();
		  meta.put("populated", 1);
		  mDatabase.update(META_TABLE, meta, null, null);
		  return true;
	  }
	  /**
	   * Reads one record: index, name, code and has-anti flag. A negative code ends the record
	   * there. Other codes go on through class, charge, mass, width, iso-spin, iso-spin-3, spin,
	   * flavour, tracking code and decay count, and that many decay lines follow.
	   */
	  protected void readParticle() throws Exception { 
          // The rows are reused between records; each branch puts every key it owns on each pass,
          // so no value from an earlier record carries over.
          if (mParticleRow == null)     mParticleRow = new ContentValues();
          if (mAntiParticleRow == null) mAntiParticleRow = new ContentValues();
          readInt("index");
          String name = readString("name");
          int    code = readInt("code");
          int    anti = readInt("has-anti");
          boolean store = true;

          if (!filterParticle(code, name)) store = false;

          String pretty = beautifyName(code, name);

          Log.i(TAG, "Read particle "+name+"("+code+")");
          if (code < 0) {
	          mAntiParticleRow.put("name", name);
	          mAntiParticleRow.put("pretty_name", pretty);
	          mAntiParticleRow.put("code", code);
	          mDatabase.insert(ANTIPARTICLES_TABLE, null, mAntiParticleRow);
          
	          readLine(); // Ignore rest of the line 
          } else {
	          mParticleRow.put("name", name);
	          mParticleRow.put("pretty_name", pretty);
	          mParticleRow.put("code", code);
	          mParticleRow.put("has_anti", anti != 0);
	          readInt("class number");
	          mParticleRow.put("type", readString("class name"));
	          mParticleRow.put("charge", readInt("electric charge"));
	          mParticleRow.put("mass", readDouble("mass"));
	          mParticleRow.put("width", readDouble("width"));
	          mParticleRow.put("iso_spin", readInt("iso-spin"));
	          mParticleRow.put("iso_spin3", readInt("iso-spin-3"));
	          mParticleRow.put("spin", readInt("spin"));
	          readInt("flavour");
	          readInt("tracking code");
	          int nDec = readInt("# of decays");

	          if (store) {
	              mDatabase.insert(PARTICLES_TABLE, null, mParticleRow);
	              mCount ++;
	          }

	          readLine(); // Ignore rest of the line 
	          // Decay lines are read even when the particle was filtered out, because otherwise
	          // they would be parsed as the next particle records; readDecay inserts them either
	          // way.
	          if (nDec > 0) {
		          for (int i = 0; i < nDec; i++) readDecay(code);
	          }
          }
	  }  
	  /**
	   * Returns false for the listed codes, which keeps them out of Particles; any other code,
	   * negative ones included, returns true.
	   */
	  protected boolean filterParticle(int code, String name) {
		  // Codes that are not stored in the particle table
		  switch (code) {
			  case   0:
			  case  81:
			  case  82:
			  case -82:
			  case  83:
			  case  91:
			  case  92:
			  case  93:
			  case  94:
			  case  95:
			  case  96:
			  case  97:
			  case  98:
			  case  99:
				  return false;
		  }
		  return true;
	  }

	  /**
	   * Builds an HTML-style display name by peeling decorations off the end. For "K_L0": '0'
	   * becomes the charge, 'L' becomes leftRight, '_' ends the subscript stage, and 'K' is the
	   * base, giving "K<sub>L</sub><sup>0</sup>". A "_bar" suffix and everything after it is
	   * deleted, and so is a leading "anti"; either marks the name as anti.
	   */
	  protected String beautifyName(int code, String name) {
		  String ret = "";
		  StringBuffer buf = new StringBuffer(name);

		  boolean anti = false;
		  String charge = "";
		  String leftRight = "";
		  String sub = "";
		  String prime = "";
		  String star = "";
		  String base = "";
		  String tilde = "";
		  int    state = 2;

		  int N = buf.length();
		  int i = 0;

		  int idx = buf.lastIndexOf("_bar");
		  if (idx >= 0) {
			  anti = true;
			  buf.delete(idx, N);
			  N = buf.length();
		  }
		  idx = buf.indexOf("anti");
		  if (idx == 0) {
			  anti = true;
			  buf.delete(idx, 4);
			  N = buf.length();
		  }

		  boolean hasSub = buf.indexOf("_") >= 0;
		  // Scan the name backwards, peeling off decorations from the end
		  for (i = N-1; i >= 0; i--) {
			  char c = buf.charAt(i);
			  // The cases fall through: when a character does not match the current decoration,
			  // state moves forward and the same character is tested by the next case, so
			  // decorations are only taken in charge, left-right, subscript, prime, star order.
			  switch (state) {
				case  2: // Possible charge
					if (c == '+' || c == '-' || c == '0') {
						charge = c + charge;
						continue;
					}
					state = 3;
				case  3: // Possible left-right  
					if (c == 'L' || c == 'R') {
						leftRight = c + leftRight;
						continue;
					}
					if (hasSub) state = 4;
					else        state = 5;
				case  4: // Possible sub script
					if (hasSub) {
						if (c != '_') {
							sub = c + sub;
							continue;
						}
						// After the underscore, the character before it is passed straight on to
						// the prime, star and base checks. For "Lambda_b0" the subscript is "b",
						// then 'a' starts the base, which ends as "Lambda".
						c = buf.charAt(--i);
					}
					state = 5;
				case  5: // Possible primes 
					if (c == '\'' || c == '"') {
						prime = c + prime;
						continue;
					}
					state = 6;
				case  6: // Possible stars
					if (c == '*') {
						star = c + star;
						continue;
					}
					state = 7;
				case  7: // Possible tilde and base name
				case  8:
					if (c == '~')
						tilde = c + tilde;
					else 
						base = c + base;
			  }
		  }

		  // A subscript that begins with R or L has that letter moved to leftRight, so sub "R1"
		  // becomes leftRight "R" and sub "1".
		  if (sub.length() != 0 && (sub.charAt(0) == 'R' || sub.charAt(0) == 'L')) {
			  leftRight = sub.charAt(0) + leftRight;
			  sub = sub.substring(1);
		  }

		  // The anti marker is only drawn for neutral names (no charge or a charge of 0); a
		  // charged antiparticle is already told apart by its charge sign.
		  boolean neutral = charge.replace("0", "").length() == 0;
		  if (anti && neutral) ret += mContext.getString(R.string.anti_start_tag);
		  if (tilde.length() != 0)      
			  ret += mContext.getString(R.string.sparticle_start_tag);
		  ret += beautifyBase(base);
		  if (tilde.length() != 0)      
			  ret += mContext.getString(R.string.sparticle_end_tag);
		  if (anti && neutral) ret += mContext.getString(R.string.anti_end_tag);

		  // Subscript and handedness share one sub element, joined by a space: sub "1" with "R"
		  // gives "<sub>1 R</sub>".
		  if (sub.length() != 0 || leftRight.length() != 0) {
			  ret += "<sub>";
			  if (sub.length() != 0) ret += beautifyBase(sub);
			  if (leftRight.length() != 0) 
				  ret += (sub.length() == 0 ? "" : " ")+leftRight;
			  ret += "</sub>";
		  }
		  ret += prime;
		  // Stars and charge share one sup element, stars first, so "**" with "+" gives
		  // "<sup>**+</sup>".
		  if (star.length() != 0 || charge.length() != 0) {
			  ret += "<sup>";
			  if (star.length() != 0) ret += star;
			  if (charge.length() != 0) ret += charge;
			  ret += "</sup>";
		  }

		  return ret;
	  }
  	  /**
  	   * Replaces a whole base name, matched exactly and case-sensitively, with a single symbol;
  	   * any other base comes back unchanged. This is why "Omega" and "omega" map to different
  	   * symbols.
  	   */
  	  protected String beautifyBase(String base) {
		  String ret = base;
		  if (base.compareTo("Lambda") == 0) ret = "\u039B";
		  else if (base.compareTo("Upsilon") == 0) ret = "\u03A5";
		  else if (base.compareTo("Omega") == 0) ret = "\u03A9";
		  else if (base.compareTo("Xi") == 0) ret = "\u039E";
		  else if (base.compareTo("Sigma") == 0) ret = "\u03A3";
		  else if (base.compareTo("Delta") == 0) ret = "\u0394";
		  else if (base.compareTo("mu") == 0) ret = "\u03BC";
		  else if (base.compareTo("pi") == 0) ret = "\u03C0";
		  else if (base.compareTo("tau") == 0) ret = "\u03C4";
		  else if (base.compareTo("nu") == 0) ret = "\u03BD";
		  else if (base.compareTo("chi") == 0) ret = "\u03C7";
		  else if (base.compareTo("psi") == 0) ret = "\u03C8";
		  else if (base.compareTo("phi") == 0) ret = "\u03C6";
		  else if (base.compareTo("eta") == 0) ret = "\u03B7";
		  else if (base.compareTo("rho") == 0) ret = "\u03C1";
		  else if (base.compareTo("omega") == 0) ret = "\u03C9";
		  else if (base.compareTo("gamma") == 0) ret = "\u03B3";
		  else if (base.compareTo("J/psi") == 0) ret = "J/\u03C8";
		  else if (base.compareTo("proton") == 0) ret = "p";
		  else if (base.compareTo("neutron") == 0) ret = "n";

		  return ret;
	  }

	  /**
	   * Reads one decay line: index, type, branching ratio, daughter count, then the daughter
	   * codes. A count above MAX_PRODUCTS is cut to 10, so a decay with 12 daughters stores n =
	   * 10, and readLine drops the extra codes.
	   */
	  protected void readDecay(int code) throws Exception {
          if (mDecayRow == null)   mDecayRow = new ContentValues();
          mDecayRow.put("mother", code);
          readInt("decay index");
          mDecayRow.put("type", readInt("decay type"));
          mDecayRow.put("branching_ratio", readDouble("branching ratio"));
          
          int    ndec = readInt("# of daughters");
          if (ndec > MAX_PRODUCTS) ndec = MAX_PRODUCTS;
          mDecayRow.put("n", ndec);
          int i = 0;
          for (i = 0; i < ndec; i++)
	          mDecayRow.put("daughter"+i, 
	                        readInt("decay product # "+(i+1)));
          readLine();
          // Unused slots are set to null so the reused row does not keep daughters from the
          // previous decay.
          for (; i < MAX_PRODUCTS; i++) 
	          mDecayRow.putNull("daughter"+i);
          mDatabase.insert(DECAYS_TABLE, null, mDecayRow);
	  }

	  /**
	   * A null token at end of input becomes a "Missing" exception, and a non-numeric token throws
	   * in Integer.valueOf; either one aborts the whole load.
	   */
	  protected int readInt(String what) throws Exception {
		  String next = readString(what);
		  if (next == null) throw new Exception("Missing "+what);
		  return Integer.valueOf(next);
	  }
  
	  protected double readDouble(String what) throws Exception {
		  String next = readString(what);
		  if (next == null) throw new Exception("Missing "+what);
		  return Double.valueOf(next);
	  }
  
	  /**
	   * Tokens can run across lines: checkReader moves to the next non-comment line when the
	   * current one has no tokens left.
	   */
	  protected String readString(String what) throws Exception {		   
		  if (!checkReader()) return null;
		  return mTokens.nextToken();
	  }

	  /**
	   * Returns false only when the input is used up.
	   */
	  protected boolean checkReader() throws Exception {		   
		  if (mReader == null) throw new Exception("No scanner or reader");

	      if (mTokens == null && !readLine()) return false;
	      if (mTokens.hasMoreTokens()) return true;
	      return readLine();
	  }

	  /**
	   * Clears mTokens first so leftover tokens on the current line are dropped. Blank lines and
	   * lines starting with '#' are skipped. At end of input it closes the reader and sets it to
	   * null, which is the stop signal load's loop watches for.
	   */
	  protected boolean readLine() throws Exception {		   
		  if (mReader == null) throw new Exception("No scanner or reader");
		  mTokens = null; 
		  while (true) {
			  String line = mReader.readLine();
			  if (line == null) { 
				  mReader.close();
				  mReader = null;
				  return false;
			  }
			  if (line.length() == 0 || line.charAt(0) == '#') continue;
			  mTokens = new StringTokenizer(line);
			  return true;
		  }
	  }
	}
}
