/*
 * Runs three data stores against the Robolectric application context. ChatDao is keyed by user
 * name and number, ExperimentalStepDao by experiment name and step number, and ReportController by
 * file name. Names containing apostrophes appear throughout, so every query, update and delete
 * must match them exactly. Each test closes the dao it opened.
 */
package com.lanreno.chat.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.lanreno.chat.ChatMessage;
import com.lanreno.experiment.ExperimentalStep;
import com.lanreno.experiment.db.ExperimentalStepDao;
import com.lanreno.generatepdf.report.ReportBean;
import com.lanreno.generatepdf.report2.ReportController;
import com.lanreno.generatepdf.report2.ReportDatabaseHelper;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat, experiment-step and report tables: insert, query and delete by parameters. */
@RunWith(RobolectricTestRunner.class)
public class DaoRulesTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void chatMessagesAreKeptAndDeletedPerUser() {
    ChatDao dao = new ChatDao(context);
    // Two messages for O'Neil with number 7, and one for Ann with number 8.
    dao.insertMessage(message("hello", "O'Neil", "7"));
    dao.insertMessage(message("bye", "O'Neil", "7"));
    dao.insertMessage(message("hi", "Ann", "8"));

    List<ChatMessage> oneil = dao.getMessagesByUser("O'Neil", "7");
    assertEquals(2, oneil.size());
    assertEquals("7", oneil.get(0).getUserNo());
    // Both name and number must match: O'Neil with 8 finds nothing.
    assertEquals(0, dao.getMessagesByUser("O'Neil", "8").size());

    // Only O'Neil/7 rows are removed, which leaves Ann's "hi" as the single message.
    dao.deleteMessagesByUser("O'Neil", "7");
    assertEquals(1, dao.getAllMessages().size());
    assertEquals("hi", dao.getAllMessages().get(0).getContent());
    dao.close();
  }

  @Test
  public void experimentStepsAreListedInOrderAndUpdatedOnlyWhenChanged() {
    ExperimentalStepDao dao = new ExperimentalStepDao(context);
    dao.insertStep(step("onion 'cells'", 2, "stain"));
    // Step 2 is inserted before step 1, yet the list puts "cut" first, so steps come back in
    // step-number order rather than insertion order.
    dao.insertStep(step("onion 'cells'", 1, "cut"));
    dao.insertStep(step("leaf", 1, "cut"));

    List<ExperimentalStep> steps = dao.listByExperimentalName("onion 'cells'");
    assertEquals(2, steps.size());
    assertEquals("cut", steps.get(0).getName());
    assertEquals("stain", dao.findStepByNumberAndName("onion 'cells'", 2, "stain").getName());
    // The first update returns 1. Repeating it with the same values returns -1, and the step's
    // star count reads 3.
    assertEquals(1, dao.updateStepState("onion 'cells'", 2, 2, 3));
    assertEquals(-1, dao.updateStepState("onion 'cells'", 2, 2, 3));
    assertEquals(3, dao.findStepByNumber("onion 'cells'", 2).getStarCount());

    // Deleting by experiment name removes both onion steps and leaves the leaf step.
    dao.delete("onion 'cells'");
    assertEquals(0, dao.listByExperimentalName("onion 'cells'").size());
    assertEquals(1, dao.listByExperimentalName("leaf").size());
    dao.close();
  }

  @Test
  public void reportsAreFoundByFileName() {
    // The static path is set before the controller is obtained, so the report table lives in this
    // file.
    ReportDatabaseHelper.dbPath = new File(context.getFilesDir(), "report.db").getPath();
    ReportController reports = ReportController.getInstance(context);
    // The anonymous subclass overrides getFileName, which supplies the name the report is stored
    // and found under.
    ReportBean bean = new ReportBean() {
      @Override
      public String getFileName() {
        return "it's.xls";
      }
    };
    bean.setStudent("Stu07");
    bean.setData(new byte[] {1, 2, 3});
    reports.insertReport(bean);

    ReportBean read = reports.queryReport("it's.xls");
    assertEquals("Stu07", read.getStudent());
    assertArrayEquals(new byte[] {1, 2, 3}, read.getData());
    bean.setStudent("Stu08");
    // The update is matched by file name and replaces the student.
    reports.updateReport(bean, "it's.xls");
    assertEquals("Stu08", reports.queryReport("it's.xls").getStudent());
    // A file name with no report gives null.
    assertNull(reports.queryReport("other.xls"));
  }

  private static ChatMessage message(String text, String user, String no) {
    ChatMessage m = new ChatMessage(text, ChatMessage.FROM_RECEIVED);
    m.setUserName(user);
    m.setUserNo(no);
    return m;
  }

  private static ExperimentalStep step(String experiment, int n, String name) {
    ExperimentalStep s = new ExperimentalStep();
    s.setExperimentalName(experiment);
    s.setNo(n);
    s.setName(name);
    return s;
  }
}
