/*
 * Shows one game's help text, taking the title and body from the "Name" and "Help" extras of the
 * launching intent. The close label comes from MoreGameManager's language strings, and the close
 * button finishes the screen.
 */
package com.elberex.MoreGame;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MoreGameHelpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(MoreGameManager.GetResourceId(this, "layout", "activity_more_game_help"));

        TextView label = (TextView) this.findViewById(MoreGameManager.GetResourceId(this, "id", "MoreGame_TitleLabel"));
        // The launching intent must carry extras; getExtras() returns null otherwise and this line
        // throws.
        if (label != null) label.setText(this.getIntent().getExtras().getString("Name"));

        Button button = (Button) this.findViewById(MoreGameManager.GetResourceId(this, "id", "MoreGame_CloseButton"));
        if (button != null) button.setText(MoreGameManager.sLanguageInfo.Close);

        label = (TextView) this.findViewById(MoreGameManager.GetResourceId(this, "id", "MoreGame_HelpLabel"));
        if (label != null) label.setText(this.getIntent().getExtras().getString("Help"));

    }

    public void OnBackButtonClick(View v) {
        this.finish();
    }
}
