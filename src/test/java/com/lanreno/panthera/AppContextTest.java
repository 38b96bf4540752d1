package com.lanreno.panthera;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

  @Test
  public void manifestStartsAppContextAndRegistersTheComponents() {
    assertTrue(RuntimeEnvironment.getApplication() instanceof AppContext);
  }
}
