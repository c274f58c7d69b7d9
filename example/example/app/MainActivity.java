package example.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** The host app's one screen, shown while the app runs (the screenshot and permission jobs need one). */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("CyraRix example app");
        setContentView(text);
    }
}
