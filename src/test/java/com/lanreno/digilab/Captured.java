/*
 * Collects broadcasts for tests: register builds a receiver and registers it through
 * BroadcastHelper, onReceive appends each intent to a shared list, and await idles the main looper
 * and polls that list until a predicate matches.
 */
package com.lanreno.digilab;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.lanreno.common.toast.BroadcastHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/** A receiver registered as the app's own receivers register, keeping what arrives. */
public class Captured extends BroadcastReceiver {
  /**
   * Copy-on-write, so await can remove a match while it iterates a snapshot of the list.
   */
  final List<Intent> got = new CopyOnWriteArrayList<>();

  public static Captured register(Context context, IntentFilter filter) {
    Captured r = new Captured();
    BroadcastHelper.registerReceiver(context, r, filter);
    return r;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    got.add(intent);
  }

  /** The first broadcast that matches, running the main looper while it waits (10 s at most). */
  public Intent await(Predicate<Intent> p) throws InterruptedException {
    // 500 rounds with a 20 ms sleep give the 10 s bound, and each round first idles the main
    // looper so queued broadcasts reach onReceive.
    for (int n = 0; n < 500; n++) {
      shadowOf(Looper.getMainLooper()).idle();
      for (Intent i : got) {
        if (p.test(i)) {
          // The match is consumed, so a second await with the same predicate needs a fresh
          // broadcast.
          got.remove(i);
          return i;
        }
      }
      Thread.sleep(20);
    }
    throw new AssertionError("no such broadcast; got " + got);
  }
}
