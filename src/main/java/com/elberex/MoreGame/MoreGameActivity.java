/*
 * Shows the game list screen by inflating a layout that MoreGameManager looks up by name. It fills
 * the title and close labels from the shared language strings and hands the list to a
 * MoreGameAdapter, which reads MoreGameManager's static game lists.
 */
package com.elberex.MoreGame;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class MoreGameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(MoreGameManager.GetResourceId(this, "layout", "activity_more_game"));

        TextView label = (TextView) this.findViewById(MoreGameManager.GetResourceId(this, "id", "MoreGame_TitleLabel"));
        // Each view is looked up by resource name and skipped when the layout lacks it.
        if (label != null) label.setText(MoreGameManager.sLanguageInfo.Title);

        Button button = (Button) this.findViewById(MoreGameManager.GetResourceId(this, "id", "MoreGame_CloseButton"));
        if (button != null) button.setText(MoreGameManager.sLanguageInfo.Close);

        ListView list = (ListView) this.findViewById(MoreGameManager.GetResourceId(this, "id", "MoreGame_List"));
        if (list != null) list.setAdapter(new MoreGameAdapter(this));
    }

    public void OnBackButtonClick(View v) {
        this.finish();
    }
}
