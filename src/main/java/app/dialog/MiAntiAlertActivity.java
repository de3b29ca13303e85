/*
 * Builds its layout in code from the extras AntiManager.showDialog sets. It keeps clickType in a
 * field so the button listener and onBackPressed agree on whether the alert may close.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lifecycle.ActivityTracker;

/**
 * The play-time alert: an image, a title, the text and one button. Click type 1 closes it;
 * click type 2 cannot be closed with back, and its button exits the game.
 */
public class MiAntiAlertActivity extends Activity {
    private int clickType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing clickType defaults to 1, the closable kind.
        clickType = intent.getIntExtra("clickType", 1);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // Padding is given in pixels, not dp.
        root.setPadding(48, 48, 48, 48);
        ImageView image = new ImageView(this);
        image.setImageResource(intent.getIntExtra("titleRes", 0));
        TextView title = new TextView(this);
        title.setText(intent.getStringExtra("title"));
        title.setTextSize(18);
        TextView content = new TextView(this);
        content.setText(intent.getStringExtra("content"));
        Button button = new Button(this);
        button.setText(intent.getStringExtra("okText"));
        // Type 2 leaves through ActivityTracker.exitApp; any other type only finishes this
        // activity.
        button.setOnClickListener(v -> {
            if (clickType == 2) {
                ActivityTracker.getInstance().exitApp();
            } else {
                finish();
            }
        });
        root.addView(image);
        root.addView(title);
        root.addView(content);
        root.addView(button);
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        // For type 2 back is ignored, so the exit button is the only way out.
        if (clickType != 2) {
            super.onBackPressed();
        }
    }
}
