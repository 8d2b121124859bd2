package org.ellarex.pdg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Activity to show a particle and its decay modes.  Note, this is
 * designed such that it _is_ possible to get the anti-particle of an
 * anti particle, so one can toggle between a particle and its
 * anti-particle as much as one likes.
 */
public class ParticleView 
  extends Activity
{
  /** Tag for this */
  public static final String TAG = Provider.BASE_TAG+".Particle";
  /** Hbar in GeV.s */
  static final double HBAR  = 6.58211889e-25;

  /** URI of the particle shown */
  protected Uri  mUri = null;
  /** Current code */
  protected int mCode = 0;
  /** Absolute value of the current code */
  protected int mAbsCode = 0;
  /** Whether this particle has an anti-particle */
  protected boolean mHasAnti = false;
  /** Whether the product last named by getProductName has an anti-particle */
  protected boolean mProductHasAnti = false;
  /** Layout inflater */
  protected LayoutInflater mInflater = null;
  
  @Override
  public void onCreate (Bundle aState)
  {
    super.onCreate(aState);
    setContentView(R.layout.particle_view);

    mInflater = 
      (LayoutInflater)getApplicationContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    Intent i = getIntent();
    mUri             = i.getData();
    // The last path segment is the signed particle code, so a negative value asks for the
    // anti-particle. A non-numeric segment makes Integer.valueOf throw a NumberFormatException.
    int code = Integer.valueOf(mUri.getLastPathSegment());
    boolean isAnti = code < 0;
    if (isAnti) {
      // Query the particle itself, the sign is applied when showing
      Uri.Builder  builder = mUri.buildUpon();
      // The path is rebuilt with the absolute code because the provider's "#" pattern matches
      // digits only, so a minus sign would not match.
      builder.path(Provider.PARTICLE_PART + "/" +-code);
      mUri                = builder.build();
    }
    // mCode keeps the sign for display and toggling, while mAbsCode is used for every database
    // lookup.
    mCode = code;
    mAbsCode = Math.abs(code);
    fillFields(isAnti);
    fillDecays(isAnti);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu aMenu) 
  {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.particle_menu, aMenu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem aItem)
  {
    boolean ret = false;
    switch (aItem.getItemId()) {
    case R.id.show_anti:
      showAntiParticle();
      ret = true;
      break;
    case R.id.back:
      finish();
      ret = true;
    }
    return ret;
  }

  /**
   * Fill in details about the current particle or anti
   */
  protected void fillFields(boolean showAnti) 
  { 
    // This queries the positive code even for an anti-particle, and the sign is applied further
    // down.
    Cursor  cursor  = managedQuery(mUri, null, null, null, null);
    if ((cursor == null) || (cursor.getCount() < 1) || !cursor.moveToFirst()) 
      // Bad information,  return
      return;
    
    // Now get the fields and create views on them.
    TextView name   = (TextView)findViewById(R.id.name);
    TextView search = (TextView)findViewById(R.id.search_name);
    TextView code   = (TextView)findViewById(R.id.code_value);
    TextView anti   = (TextView)findViewById(R.id.anti_value);
    TextView mass   = (TextView)findViewById(R.id.mass_value);
    TextView width  = (TextView)findViewById(R.id.width_value);
    TextView charge = (TextView)findViewById(R.id.charge_value);
    TextView type   = (TextView)findViewById(R.id.type_value);
    TextView life   = (TextView)findViewById(R.id.lifetime_value);

    // Now fill in the views with data from the cursor,
    int            i  = 1;
    // Columns are read by position from 1 on, in this order: search name, name, anti flag, type,
    // charge, mass, width. Changing the provider's column order breaks this.
    String         sn = cursor.getString(i++); // 1
    String         pn = cursor.getString(i++); // 2
    mHasAnti          = cursor.getInt   (i++)!=0; // 3
    String         ty = cursor.getString(i++); // 4
    int         q     = cursor.getInt   (i++);  // 5
    double         m  = cursor.getDouble(i++);  // 6
    double         w  = cursor.getDouble(i++);  // 7
    // An anti-particle has the opposite charge, so only q is flipped. Mass and width stay the
    // same.
    if (showAnti) 
      q = -q;
    
    stopManagingCursor(cursor);
    cursor.close();

    Spanned pname = Html.fromHtml(pn);
    Spanned apname = (mHasAnti ? getAntiName() : null);
    
    
    String title = this.getString(R.string.view_title, showAnti ? apname : pname);
    setTitle(title);
    
    // Charge is stored in units of e/3
    String      qs     = Integer.toString(q/3);
    // Charges that are not whole are shown as thirds, so -1 becomes "-1/3". Whole values are
    // divided by three, so -3 becomes "-1".
    if (q % 3 != 0)
      qs = Integer.toString(q) + "/3";
      
    
    // And fill in the fields
    name.setText(showAnti ? apname : pname);
    code.setText(Integer.toString(mCode));
    search.setText(sn);
    type.setText(ty);
    charge.setText(qs);
    mass.setText(Html.fromHtml(formatDouble(m, 6)));
    width.setText(Html.fromHtml(formatDouble(w, 6)));
    // Lifetime is hbar divided by the width in seconds. For example, w=1e-6 GeV gives about
    // 6.58e-19 s. A width of 1e-10 or less is given the 1e20 sentinel and shown as "stable".
    Double lt = (w <= 1e-10 ? 1e20 : HBAR/w);
    life.setText(lt >= 1e20 ? "stable" : 
                 Html.fromHtml(formatDouble(lt, 4)));
    
    // The anti field is filled and made clickable only when the particle has an anti-particle.
    // Otherwise it keeps its layout default.
    if (mHasAnti) {
      anti.setText(showAnti ? pname : apname);
      anti.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View aView) { 
            showAntiParticle(); 
          }
        });
    }
  }

  /** 
   * Format a floating point number as HTML, using a power of ten
   * for numbers in scientific notation
   * 
   * @param d Number to format
   * @param p Precision to use 
   * 
   * @return The formatted number 
   */
  protected String formatDouble(double d, int p) 
  { 
    // Plain numbers are cut to p decimals. For example, "0.1056583" with p=6 becomes "0.105658".
    String       s = Double.toString(d);
    int          e = s.lastIndexOf('E');
    if (e == -1) e = s.lastIndexOf('e');
    if (e == -1) { 
      e = s.indexOf('.');
      if (e == -1) 
        return s;
      // The cut is bounded by the length so that short strings like "1.5" are returned whole.
      e = Math.min(e+p+1,s.length());
      return s.substring(0,e);
    }
    String       s2 = s.substring(e+1);
    // The mantissa keeps at most p+2 characters. For example, "1.23456789E-5" with p=6 becomes
    // "1.23456&times;10<sup>-5</sup>".
    e = Math.min(Math.min(e,p+2),s.length());
    String s1 = s.substring(0, e);
    String ret = s1 + "&times;10<sup>" + s2 + "</sup>";
    return ret;
  }  

  /**
   * Fill in the decay modes.
   */
  protected void fillDecays(boolean showAnti) 
  { 
    // Decays are stored under the absolute code, so the particle and its anti-particle share one
    // decay list.
    Cursor  cursor  = managedQuery(Uri.withAppendedPath(Provider.DECAY_URI, 
                                                        Integer.toString(mAbsCode)),
                                   null, null, null, null);
    if ((cursor == null) || (cursor.getCount() < 1) || !cursor.moveToFirst()) 
      // Bad information,  return
      return;

    Log.i(TAG, "Got " + cursor.getCount() + " decay modes");

    TableLayout tl = (TableLayout)findViewById(R.id.decays);
    // A do-while is used because moveToFirst already positioned the cursor on the first row.
    do {
      showDecay(tl, cursor, showAnti);
    }
    while (cursor.moveToNext());
    stopManagingCursor(cursor);
    cursor.close();
  }

  /**
   * Show one decay mode.
   */
  protected void showDecay(TableLayout aLayout, Cursor aCursor, boolean showAnti)
  { 
    TableRow  tr                 = (TableRow)mInflater.inflate(R.layout.decay_entry, aLayout, 
                                                             false);
    TextView br                  = (TextView)tr.getChildAt(0);
    TextView ty                  = (TextView)tr.getChildAt(1);

    // Column 2 holds the branching ratio as a fraction, and it is shown as a percent. For example,
    // 0.25 is shown as 25.
    br.setText(Html.fromHtml(formatDouble(aCursor.getDouble(2)*100,5)));
    ty.setText(Integer.toString(aCursor.getInt(1)));

    // Column 3 holds the number of products, and their codes follow from column 4 on.
    int nProd = aCursor.getInt(3);
    for (int i = 0; i < nProd; i++) {
      int pc = aCursor.getInt(4+i);
      String ps = getProductName(pc, showAnti);
      // Products sit at the even children 2, 4, 6 and so on, with the odd child between them
      // holding "+". So for i=1 the product goes in child 4 and the "+" in child 3.
      TextView p = (TextView)tr.getChildAt(2+2*i);
      p.setText(Html.fromHtml(ps));
      // In an anti-particle's view a product with a distinct anti-particle is shown as that
      // conjugate, so a click opens the particle or anti-particle shown.
      p.setOnClickListener(new ClickListener(showAnti && mProductHasAnti ? -pc : pc));
      if (i != 0) {
        ((TextView)tr.getChildAt(2+2*i-1)).setText("+");
      }
    }
    aLayout.addView(tr, new TableLayout.LayoutParams());
  }
  
  /**
   * Get product name for a particle or anti-particle. 
   */
  protected String getProductName(int aCode, boolean showAnti)
  {
    // Check if this code has an anti particle 
    Uri.Builder  builder = mUri.buildUpon();
    builder.path(Provider.PARTICLE_PART + "/" +
                 Integer.toString(Math.abs(aCode)));
    Uri query = builder.build();
    Cursor cursor = managedQuery(query, null, null, null, null);
    boolean hasAnti = mProductHasAnti = false;

    String pn = "<strong>Error</strong>";
    if (cursor != null && !(cursor.getCount() < 1) && cursor.moveToFirst()) {
      // Column 3 is the anti flag, read from the row of the absolute code.
      hasAnti = mProductHasAnti = cursor.getInt(3)!=0;
    
      // The stored name is used when there is no distinct anti-particle, or when the code's sign
      // agrees with the view. In all other cases the anti-particle's name is looked up.
      if (!hasAnti || 
          (!showAnti && aCode > 0) || 
          (showAnti && aCode < 0)) {
        pn = cursor.getString(2);
        stopManagingCursor(cursor);
        cursor.close();
      } 
      else {
        // This is always given a negative code, so the anti-particle path is queried.
        pn = getParticleName(-Math.abs(aCode));
      }
    }
    return pn;
  }

  /**
   * Get particle name 
   */
  protected String getParticleName(int aCode)
  {
    Uri.Builder builder = mUri.buildUpon();
    // A negative code selects the anti-particle path, and the path always carries the absolute
    // value.
    builder.path((aCode < 0 ? Provider.ANTIPARTICLE_PART : Provider.PARTICLE_PART) + "/" + 
                 Integer.toString(Math.abs(aCode)));
    Uri query = builder.build();
    Cursor cursor = managedQuery(query, null, null, null, null);
    String pn = "<strong>Error</strong>";
    if (cursor != null && !(cursor.getCount() < 1) && cursor.moveToFirst()) { 
      pn = cursor.getString(2);
      stopManagingCursor(cursor);
      cursor.close();
    }
    return pn;
  }

  /**
   * Show a particle in a new activity 
   */
  protected void showParticle(int newCode)
  {
    // Asking for the code already shown does nothing, so the activity is not restarted.
    if (newCode == mCode) return;

    String query = Integer.toString(newCode);
    Intent view = new Intent(this, ParticleView.class);
    view.setData(Uri.withAppendedPath(Provider.PARTICLE_URI, query));
    startActivity(view);
    // The current view is finished, so toggling between particle and anti-particle does not pile
    // up activities on the back stack.
    finish();
  }

  /**
   * Link listener
   */
  private class ClickListener implements View.OnClickListener 
  { 
    protected int mTarget;
    public ClickListener(int aTarget) 
    {
      mTarget = aTarget;
    }
    
    @Override
    public void onClick(View aView) 
    {
      showParticle(mTarget);
    }
  }

  /**
   * Show the anti particle 
   */
  protected void showAntiParticle() 
  {
    // Negating the signed code toggles both ways, so the anti-particle of an anti-particle is the
    // particle again. A particle that is its own anti-particle stays shown.
    showParticle(mHasAnti ? -mCode : mCode);
  }

  /**
   * Get the name of the anti particle.
   */
  protected Spanned getAntiName() 
  {
    // Column 2 of the anti-particle row holds its HTML name.
    return Html.fromHtml(getParticleName(-mAbsCode));
  }
  
}
