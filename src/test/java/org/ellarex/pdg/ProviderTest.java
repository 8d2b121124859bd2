package org.ellarex.pdg;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
  static ContentResolver resolver() {
    return RuntimeEnvironment.getApplication().getContentResolver();
  }

  static int populated() {
    Cursor c = resolver().query(Provider.DB_URI, null, "exists", null, null);
    int p = c.getInt(c.getColumnIndexOrThrow("populated"));
    c.close();
    return p;
  }

  @Test
  public void freshInstallIsNotPopulated() {
    Cursor c = resolver().query(Provider.DB_URI, null, "exists", null, null);
    assertEquals(1, c.getCount());
    c.close();
    assertEquals(0, populated());
    assertEquals(Provider.DB_MIME_TYPE, resolver().getType(Provider.DB_URI));
  }
}
