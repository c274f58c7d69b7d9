package reports;

import app.graph.GraphSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Writes one error report as a JSON file into the SDK's report directory. */
public final class ErrorReportSender {
  public static final String DIRECTORY = "error_reports";

  private final String message;
  private final long timestamp = System.currentTimeMillis();

  public ErrorReportSender(String message) {
    this.message = message;
  }

  /** The SDK's report directory under its cache dir, made when missing. */
  public static File getDirectory() throws IOException {
    File cacheDir = GraphSdk.getCacheDir();
    if (cacheDir == null) {
      throw new IOException("The SDK is not initialised");
    }
    File dir = new File(cacheDir, DIRECTORY);
    dir.mkdirs();
    return dir;
  }

  public void send() throws IOException, JSONException {
    JSONObject json = new JSONObject().put("error_message", message).put("timestamp", timestamp);
    File file = File.createTempFile("error_report_" + timestamp + "_", ".json", getDirectory());
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(json.toString().getBytes(StandardCharsets.UTF_8));
    }
  }
}
