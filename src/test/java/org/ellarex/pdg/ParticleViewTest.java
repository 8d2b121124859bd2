/*
 * Opens ParticleView on particle URIs against a freshly loaded table and checks the shown text,
 * the decay table and where taps lead. The @Before step loads the table through ProviderTest.load,
 * which asserts the database starts empty, so each test works on its own fresh data. The helpers
 * read a text field, pick a decay row or cell, and read the code of the next started activity as
 * the last path segment of its intent data.
 */
package org.ellarex.pdg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParticleViewTest {
  @Before
  public void loadTable() throws Exception {
    ProviderTest.load();
  }

  static ParticleView open(int code) {
    // Negative codes, as in open(-211), reach the anti-particle through the same PARTICLE_URI.
    Intent i = new Intent(Intent.ACTION_VIEW,
                          Uri.withAppendedPath(Provider.PARTICLE_URI, Integer.toString(code)));
    return Robolectric.buildActivity(ParticleView.class, i).setup().get();
  }

  static String text(ParticleView v, int id) {
    return ((TextView) v.findViewById(id)).getText().toString();
  }

  static TableRow decay(ParticleView v, int row) {
    return (TableRow) ((TableLayout) v.findViewById(R.id.decays)).getChildAt(row);
  }

  static String child(TableRow row, int i) {
    return ((TextView) row.getChildAt(i)).getText().toString();
  }

  static String startedCode(ParticleView v) {
    // Throws a NullPointerException when nothing was started, so tests expecting no start call
    // getNextStartedActivity themselves.
    return shadowOf(v).getNextStartedActivity().getData().getLastPathSegment();
  }

  @Test
  public void showsParticle() {
    ParticleView v = open(211);
    // The title uses the display name, not the search name pi+.
    assertEquals("Particle \u03C0+", v.getTitle().toString());
    assertEquals("\u03C0+", text(v, R.id.name));
    assertEquals("211", text(v, R.id.code_value));
    assertEquals("pi+", text(v, R.id.search_name));
    assertEquals("Meson", text(v, R.id.type_value));
    assertEquals("1", text(v, R.id.charge_value));
    // The mass keeps six decimals, trailing zero included.
    assertEquals("0.139570", text(v, R.id.mass_value));
    assertEquals("stable", text(v, R.id.lifetime_value));
    assertEquals("\u03C0-", text(v, R.id.anti_value));

    assertEquals(2, ((TableLayout) v.findViewById(R.id.decays)).getChildCount());
    TableRow first = decay(v, 0);
    // The ratio shows as a percentage: the stored 0.999877 becomes text starting 99.98, so only
    // that prefix is checked, with the actual text as the failure message.
    assertTrue(child(first, 0), child(first, 0).startsWith("99.98"));
    // Cell 1 holds the decay type, here 0; cells 2 and 4 hold the products with + between them,
    // and cell 5 stays empty after the last product.
    assertEquals("0", child(first, 1));
    assertEquals("\u03BC+", child(first, 2));
    assertEquals("+", child(first, 3));
    assertEquals("\u03BD\u03BC", child(first, 4));
    assertEquals("", child(first, 5));
    assertEquals("0.0123", child(decay(v, 1), 0));
  }

  @Test
  public void showsAntiParticle() {
    // For -211 the code and charge change sign, the anti field points back to π+, and each product
    // becomes its anti-particle.
    ParticleView v = open(-211);
    assertEquals("\u03C0-", text(v, R.id.name));
    assertEquals("-211", text(v, R.id.code_value));
    assertEquals("-1", text(v, R.id.charge_value));
    assertEquals("\u03C0+", text(v, R.id.anti_value));
    TableRow first = decay(v, 0);
    assertEquals("\u03BC-", child(first, 2));
    // A barred neutrino is drawn as ν, U+0305 combining overline, then μ.
    assertEquals("\u03BD\u0305\u03BC", child(first, 4));
  }

  @Test
  public void showsLifetimeAndThirds() {
    ParticleView rho = open(113);
    // The derived lifetime is written as mantissa, ×10, then the exponent with its sign.
    assertEquals("4.4654\u00D710-24", text(rho, R.id.lifetime_value)); // hbar / 0.1474 GeV
    assertEquals("0", text(rho, R.id.charge_value));
    // 113 has no anti-particle, so the field is left empty.
    assertEquals("", text(rho, R.id.anti_value));
    // Charge is stored in thirds (ProviderTest reads 3 for 211), so whole values print as integers
    // and the rest as fractions: 2 shows 2/3 and -2 shows -2/3.
    assertEquals("2/3", text(open(2), R.id.charge_value));
    assertEquals("-2/3", text(open(-2), R.id.charge_value));
  }

  @Test
  public void actsAsUser() {
    ParticleView v = open(211);
    // Every navigation below both starts another ParticleView and finishes the current one.
    shadowOf(v).clickMenuItem(R.id.show_anti);
    assertEquals("-211", startedCode(v));
    assertTrue(v.isFinishing());

    v = open(-211);
    v.findViewById(R.id.anti_value).performClick();
    assertEquals("211", startedCode(v));
    assertTrue(v.isFinishing());

    v = open(211);
    // Cell 2 of the first decay shows μ+, stored as daughter -13, so the started code is -13.
    decay(v, 0).getChildAt(2).performClick();
    assertEquals("-13", startedCode(v));
    assertTrue(v.isFinishing());

    v = open(211);
    shadowOf(v).clickMenuItem(R.id.back);
    assertTrue(v.isFinishing());
  }

  @Test
  public void opensTheProductShown() {
    // A tap opens the product as shown for the anti-particle, so π- in K-'s decay opens -211.
    ParticleView v = open(-321);             // K- -> pi- pi0
    assertEquals("\u03C0-", child(decay(v, 1), 2));
    decay(v, 1).getChildAt(2).performClick();
    assertEquals("-211", startedCode(v));
    v = open(-321);
    decay(v, 1).getChildAt(4).performClick(); // pi0 is its own anti-particle
    // The self-conjugate π0 keeps 111 rather than becoming -111.
    assertEquals("111", startedCode(v));
  }

  @Test
  public void noAntiParticleToShow() {
    // 111 has no anti-particle, so the menu item starts nothing and the screen stays open.
    ParticleView v = open(111);
    shadowOf(v).clickMenuItem(R.id.show_anti);
    assertNull(shadowOf(v).getNextStartedActivity());
    assertFalse(v.isFinishing());
  }

  @Test
  public void closesNoManagedCursor() {
    // A restarted activity requeries its managed cursors, and a closed one throws there.
    for (Cursor c : shadowOf(open(-211)).getManagedCursors())
      assertFalse(c.isClosed());
  }

  @Test
  public void unknownCodeLeavesFieldsEmpty() {
    // A code with no row leaves every text field empty and the decay table without rows, rather
    // than failing.
    ParticleView v = open(999);
    assertEquals("", text(v, R.id.name));
    assertEquals("", text(v, R.id.code_value));
    assertEquals(0, ((TableLayout) v.findViewById(R.id.decays)).getChildCount());
  }
}
