/*
 * Robolectric tests for SDK start-up and error reports: setUp initialises the SDK with the test
 * application, and the report tests count files in the report directory before and after building
 * exceptions.
 */
package app.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import features.FeatureToggles;
import features.ToggleFeature;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import reports.ErrorReportSender;

@RunWith(RobolectricTestRunner.class)
public class GraphSdkTest {
   private Application app;

   @Before
   public void setUp() {
      app = RuntimeEnvironment.getApplication();
      GraphSdk.sdkInitialize(app);
   }

   @After
   public void tearDown() {
      // The toggle is global, so it is turned off again to keep later tests from reporting.
      FeatureToggles.setEnabled(ToggleFeature.ErrorReport, false);
   }

   private static int reportCount() throws Exception {
      File[] files = ErrorReportSender.getDirectory().listFiles();
      // listFiles gives null when the directory cannot be listed, which counts as no reports.
      return files == null ? 0 : files.length;
   }

   @Test
   public void initTasksRunTheInitStepAndLoadTheCacheDir() {
      assertTrue(GraphSdk.isInitialized());
      // ConfigLoadTask gives the same cache dir the SDK took from the application.
      assertEquals(app.getCacheDir(), new ConfigLoadTask().call());
      assertEquals(app.getCacheDir(), GraphSdk.getCacheDir());
   }

   @Test
   public void messageFilesAReportOnlyWhileTheToggleIsOn() throws Exception {
      int before = reportCount();
      // With the toggle off, none of these 40 messages may file a report.
      for (int i = 0; i < 40; i++) {
         new GraphException("off " + i);
      }
      assertEquals(before, reportCount());

      FeatureToggles.setEnabled(ToggleFeature.ErrorReport, true);
      // About half of the messages are reported; 40 tries miss all with a chance below 1e-11.
      for (int i = 0; i < 40; i++) {
         new GraphException("on " + i);
      }
      assertTrue(reportCount() > before);
   }

   @Test
   public void noMessageNeverReports() throws Exception {
      FeatureToggles.setEnabled(ToggleFeature.ErrorReport, true);
      int before = reportCount();
      for (int i = 0; i < 40; i++) {
         // Exceptions built without a message, and the one taking a cause, must file nothing even
         // with the toggle on.
         assertEquals("", new EmptyGraphException().toString());
         new UnknownGraphException();
         new GraphException("with cause " + i, new Exception());
      }
      assertEquals(before, reportCount());
   }
}
