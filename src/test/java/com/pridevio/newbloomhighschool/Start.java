/*
 * A command-line entry. main runs the run test through JUnit so that Robolectric sets up its
 * environment, passes the arguments through a system property, and exits with 0 only on success.
 * run opens the student and prints the screen, then taps each remaining argument in order and
 * prints the screen after each tap.
 */
package com.pridevio.newbloomhighschool;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import standin.SchoolServer;

// The start: runs the fee screen in Robolectric with the school's server stand-in.
// Arguments: [student id] then the views to tap, by id name ("btnPay:0" for a row's view).
@RunWith(RobolectricTestRunner.class)
public class Start {

  public static void main(String[] args) {
    // Pre-instrumented jars are turned off unless the caller has already chosen a setting.
    if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
      System.setProperty("robolectric.usePreinstrumentedJars", "false");
    }
    System.setProperty("start.args", String.join(" ", args));
    Result result = new JUnitCore().run(Start.class);
    for (Failure failure : result.getFailures()) {
      System.out.println(failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void run() throws Exception {
    List<String> args = new ArrayList<>(Arrays.asList(System.getProperty("start.args", "").trim().split("\\s+")));
    // An empty property splits into one empty string, and removing it leaves no arguments.
    args.remove("");
    // For example, "101 tvMonthly btnPay:0" picks student 101, then taps tvMonthly and then
    // btnPay:0. Without a leading number, the first student the ledger yields is used.
    String student = !args.isEmpty() && args.get(0).matches("\\d+") ? args.remove(0)
            : SchoolServer.ledger().getJSONObject("students").keys().next();
    SchoolServer server = AppDriver.startServer();
    try {
      Activity screen = AppDriver.open(student, true);
      System.out.println(AppDriver.screen(screen));
      for (String view : args) {
        System.out.println("-- tap " + view);
        screen = AppDriver.tap(screen, view);
        System.out.println(AppDriver.screen(screen));
      }
    } finally {
      server.stop();
    }
  }
}
