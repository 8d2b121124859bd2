/*
 * Reuses OverviewTest's list waiter and name reader to launch Overview on an empty database, so
 * each run also goes through the loading path before anything is printed. Choices come from system
 * properties: without particle it stops after listing, and a name not in the grid prints a notice
 * instead of failing. The tap goes through the grid's click listener, and print turns each started
 * intent into a real ParticleView and dumps its fields and decay rows.
 */
package org.ellarex.pdg;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app with Robolectric as its host and acts as its user:
 *   mvn -q test -Dtest=Start -Dparticle=K+ [-Danti=true]
 * launches Overview, prints the particles listed, taps the one named and
 * prints its screen (and, with anti, taps the anti field and prints that).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  /**
   * FIELDS and LABELS are parallel: entry i of one labels entry i of the other, so both must
   * change together.
   */
  static final int[]    FIELDS = { R.id.name, R.id.search_name, R.id.code_value, R.id.anti_value,
                                   R.id.type_value, R.id.charge_value, R.id.mass_value,
                                   R.id.width_value, R.id.lifetime_value };
  static final String[] LABELS = { "name", "search name", "code", "anti-particle", "type",
                                   "charge (e)", "mass (GeV)", "width (GeV)", "lifetime (s)" };

  @Test
  public void start() throws Exception {
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    Overview overview = Robolectric.buildActivity(Overview.class, launch).setup().get();
    GridView grid = OverviewTest.waitForList(overview);
    ListAdapter list = grid.getAdapter();
    // Matched exactly against the listed names, so K+ is found but k+ is not.
    String wanted = System.getProperty("particle");
    int picked = -1;
    StringBuilder names = new StringBuilder("Particles:");
    for (int i = 0; i < list.getCount(); i++) {
      String name = OverviewTest.name(list, i);
      names.append(' ').append(name);
      if (name.equals(wanted)) picked = i;
    }
    System.out.println(names);
    if (wanted == null) return;
    if (picked < 0) {
      System.out.println(wanted + " is not listed");
      return;
    }
    // The row id passed is the particle code, which Overview's listener appends to the particle
    // URI.
    grid.performItemClick(null, picked, list.getItemId(picked));
    ParticleView view = print(shadowOf(overview).getNextStartedActivity());
    // Boolean.getBoolean is true only when the anti property holds true, ignoring case.
    if (Boolean.getBoolean("anti")) {
      view.findViewById(R.id.anti_value).performClick();
      // The anti tap finishes the first view and queues a new intent, which print starts as a
      // second ParticleView.
      print(shadowOf(view).getNextStartedActivity());
    }
  }

  /** Starts the ParticleView asked for and prints its screen. */
  static ParticleView print(Intent aIntent) {
    ParticleView view = Robolectric.buildActivity(ParticleView.class, aIntent).setup().get();
    System.out.println();
    System.out.println(view.getTitle());
    for (int i = 0; i < FIELDS.length; i++)
      System.out.println("  " + LABELS[i] + ": " + ((TextView) view.findViewById(FIELDS[i])).getText());
    TableLayout decays = view.findViewById(R.id.decays);
    System.out.println("  decays (ratio %, type, products):");
    for (int r = 0; r < decays.getChildCount(); r++) {
      TableRow row = (TableRow) decays.getChildAt(r);
      StringBuilder line = new StringBuilder("   ");
      for (int c = 0; c < row.getChildCount(); c++) {
        CharSequence text = ((TextView) row.getChildAt(c)).getText();
        // Empty cells, such as the one after the last product, are skipped so a line carries no
        // doubled spaces.
        if (text.length() > 0) line.append(' ').append(text);
      }
      System.out.println(line);
    }
    return view;
  }
}
