/*
 * Builds the rows of the game list from MoreGameManager's four static game lists, with a header
 * row before each non-empty list in the order Recommend, Self, NotHave, Have. GetIndex maps a flat
 * list position to a section and an offset, where offset -1 means the header. getView inflates a
 * header or game row, fills the icon, name and description, and assigns up to three buttons. Each
 * button's ButtonListener sends the click to a MoreGameManager action.
 */
package com.elberex.MoreGame;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreGameAdapter extends BaseAdapter {
    /**
     * Names what a row button does; ButtonListener.onClick maps each value to one MoreGameManager
     * call.
     */
    public enum EButtonAction
    {
        OpenApp,
        Download,
        Help,
        Community,
        Mail
    }

    @Override
    public int getCount() {
        // One header per section kept in mSections plus every game: with two Recommend games, one
        // Self game and the other lists empty, the count is 2 + 2 + 1 = 5.
        return mSections.size() + MoreGameManager.sRecommendInfos.size() + MoreGameManager.sSelfInfos.size() +
                MoreGameManager.sNotHaveInfos.size() + MoreGameManager.sHaveInfos.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows are built from the shared lists by position, so no item object or stable id is
        // exposed.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        Index index = GetIndex(i);
        View v = null;
        if (index.pos == -1) {
            v = mInflater.inflate(MoreGameManager.GetResourceId(this.mActivity, "layout", "more_game_list_item_tag"), null);
            TextView label = (TextView) v.findViewById(MoreGameManager.GetResourceId(this.mActivity, "id", "MoreGame_SectionLabel"));
            switch (index.Section) {
                case Recommend:
                    label.setText(MoreGameManager.sLanguageInfo.Recommend);
                    break;
                case Self:
                    label.setText(MoreGameManager.sLanguageInfo.Current);
                    break;
                case NotHave:
                    label.setText(MoreGameManager.sLanguageInfo.NotHave);
                    break;
                case Have:
                    label.setText(MoreGameManager.sLanguageInfo.Have);
                    break;
            }
        } else {
            MoreGameManager.GameInfo gameInfo = null;
            switch (index.Section) {
                case Recommend:
                    gameInfo = MoreGameManager.sRecommendInfos.get(index.pos);
                    break;
                case Self:
                    gameInfo = MoreGameManager.sSelfInfos.get(index.pos);
                    break;
                case NotHave:
                    gameInfo = MoreGameManager.sNotHaveInfos.get(index.pos);
                    break;
                case Have:
                    gameInfo = MoreGameManager.sHaveInfos.get(index.pos);
                    break;
            }
            v = mInflater.inflate(MoreGameManager.GetResourceId(this.mActivity, "layout", "more_game_list_item"), null);
            ImageView iconImage = (ImageView) v.findViewById(MoreGameManager.GetResourceId(this.mActivity, "id", "MoreGame_Icon"));
            // Universal Image Loader fetches the icon from gameInfo.Icon and sets it on the view
            // asynchronously.
            ImageLoader.getInstance().displayImage(gameInfo.Icon, iconImage);
            TextView nameLabel = (TextView) v.findViewById(MoreGameManager.GetResourceId(this.mActivity, "id", "MoreGame_NameLabel"));
            nameLabel.setText(gameInfo.Name);
            TextView descLabel = (TextView) v.findViewById(MoreGameManager.GetResourceId(this.mActivity, "id", "MoreGame_DescLabel"));
            descLabel.setText(gameInfo.Desc);
            int id1 = MoreGameManager.GetResourceId(this.mActivity, "id", "MoreGame_Button1");
            int id2 = MoreGameManager.GetResourceId(this.mActivity, "id", "MoreGame_Button2");
            int id3 = MoreGameManager.GetResourceId(this.mActivity, "id", "MoreGame_Button3");
            Button button1 = (Button) v.findViewById(id1);
            Button button2 = (Button) v.findViewById(id2);
            Button button3 = (Button) v.findViewById(id3);
            // The current game (Self) gets Mail on Button1, Help on Button2 and Community on
            // Button3, with Button3 hidden when CommunityPath is empty.
            if (index.Section == MoreGameManager.ESection.Self) {
                if (gameInfo.CommunityPath.length() == 0) {
                    button3.setVisibility(View.INVISIBLE);
                } else {
                    button3.setText(MoreGameManager.sLanguageInfo.Community);
                    button3.setOnClickListener(new ButtonListener(gameInfo, EButtonAction.Community));
                }
                button2.setText(MoreGameManager.sLanguageInfo.Help);
                button2.setOnClickListener(new ButtonListener(gameInfo, EButtonAction.Help));
                button1.setText(MoreGameManager.sLanguageInfo.Mail);
                button1.setOnClickListener(new ButtonListener(gameInfo, EButtonAction.Mail));
            } else {
                // Other games leave Button3 hidden. Button2 carries Community when a path exists.
                // Button1 opens an installed game (Have) or downloads one (Recommend, NotHave),
                // and is hidden when DownloadPath is empty.
                button3.setVisibility(View.INVISIBLE);
                if (gameInfo.CommunityPath.length() == 0) {
                    button2.setVisibility(View.INVISIBLE);
                } else {
                    button2.setText(MoreGameManager.sLanguageInfo.Community);
                    button2.setOnClickListener(new ButtonListener(gameInfo, EButtonAction.Community));
                }
                if (index.Section == MoreGameManager.ESection.Have) {
                    button1.setText(MoreGameManager.sLanguageInfo.Open);
                    button1.setOnClickListener(new ButtonListener(gameInfo, EButtonAction.OpenApp));
                } else {
                    button1.setText(MoreGameManager.sLanguageInfo.Download);
                    button1.setBackgroundResource(MoreGameManager.GetResourceId(this.mActivity, "drawable", "more_game_blue_button"));
                    button1.setOnClickListener(new ButtonListener(gameInfo, EButtonAction.Download));
                    if (gameInfo.DownloadPath.length() == 0) {
                        button1.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // The name and description end left of the highest-numbered button still visible,
            // falling back to Button1. For a NotHave game without a community link, Button3 and
            // Button2 are invisible, so both labels go LEFT_OF Button1. Invisible views keep their
            // space, so Button1 is used even when it was hidden as well.
            int lastId = id3;
            if (button3.getVisibility() == View.INVISIBLE) {
                lastId = id2;
                if (button2.getVisibility() == View.INVISIBLE) {
                    lastId = id1;
                }
            }
            RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams)nameLabel.getLayoutParams();
            nameParams.addRule(RelativeLayout.LEFT_OF, lastId);
            nameLabel.setLayoutParams(nameParams);
            RelativeLayout.LayoutParams descParams = (RelativeLayout.LayoutParams)descLabel.getLayoutParams();
            descParams.addRule(RelativeLayout.LEFT_OF, lastId);
            descLabel.setLayoutParams(descParams);
        }
        return v;
    }

    /**
     * Records which sections are non-empty at construction. mSections fixes the header order that
     * getCount and GetIndex use, and mData maps each kept section to the MoreGameManager list
     * object itself rather than a copy.
     */
    public MoreGameAdapter(Activity activity) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mSections = new ArrayList<MoreGameManager.ESection>();
        mData = new HashMap<MoreGameManager.ESection, List<MoreGameManager.GameInfo>>();

        // An empty list gets neither a header nor a map entry, so GetIndex never meets a section
        // without games.
        if (!MoreGameManager.sRecommendInfos.isEmpty()) {
            mSections.add(MoreGameManager.ESection.Recommend);
            mData.put(MoreGameManager.ESection.Recommend, MoreGameManager.sRecommendInfos);
        }

        if (!MoreGameManager.sSelfInfos.isEmpty()) {
            mSections.add(MoreGameManager.ESection.Self);
            mData.put(MoreGameManager.ESection.Self, MoreGameManager.sSelfInfos);
        }

        if (!MoreGameManager.sNotHaveInfos.isEmpty()) {
            mSections.add(MoreGameManager.ESection.NotHave);
            mData.put(MoreGameManager.ESection.NotHave, MoreGameManager.sNotHaveInfos);
        }

        if (!MoreGameManager.sHaveInfos.isEmpty()) {
            mSections.add(MoreGameManager.ESection.Have);
            mData.put(MoreGameManager.ESection.Have, MoreGameManager.sHaveInfos);
        }
    }

    /**
     * Result of GetIndex: the section a row belongs to and the offset within that section's list,
     * or -1 for its header.
     */
    private class Index {
        public MoreGameManager.ESection Section;
        public int pos;
    }

    /**
     * Walks the kept sections, each spanning its game count plus one header row, until it finds
     * the span that holds i. With Recommend holding 2 games and Self 1, i = 3 passes Recommend (j
     * becomes 3) and lands on Self with pos 3 - 3 - 1 = -1, its header; i = 4 gives Self game 0.
     * When i is at or past the total, the loop ends without a match and Section stays null.
     */
    private Index GetIndex(int i) {
        Index index = new Index();
        int j = 0;
        for (MoreGameManager.ESection section : mSections) {
            List<MoreGameManager.GameInfo> infos = mData.get(section);
            int number = infos.size() + 1;
            if (j + number > i) {
                index.Section = section;
                index.pos = i - j - 1;
                break;
            }
            j += number;
        }
        return index;
    }

    /**
     * Binds one game and one action to a button; getView creates a new listener for each button it
     * sets up.
     */
    private class ButtonListener implements View.OnClickListener  {
        MoreGameManager.GameInfo mInfo;
        EButtonAction mAction;
        public ButtonListener(MoreGameManager.GameInfo info, EButtonAction action) {
            mInfo = info;
            mAction = action;
        }

        @Override
        public void onClick(View v) {
            switch (mAction) {
                case OpenApp:
                    // The list screen is finished before MoreGameManager opens the installed
                    // game's package.
                    mActivity.finish();
                    MoreGameManager.OpenPackage(mInfo.Pack);
                    break;
                case Download:
                    MoreGameManager.OpenUrl(mInfo.DownloadPath);
                    break;
                case Help:
                    MoreGameManager.OpenHelp(mInfo);
                    break;
                case Community:
                    MoreGameManager.OpenUrl(mInfo.CommunityPath);
                    break;
                case Mail:
                    MoreGameManager.SendMail(mInfo.MailPath);
                    break;
            }
        }
    }

    /**
     * Lists of the non-empty sections, keyed by section; filled only in the constructor.
     */
    private Map<MoreGameManager.ESection, List<MoreGameManager.GameInfo>> mData;
    private LayoutInflater mInflater;
    private Activity mActivity;
    private List<MoreGameManager.ESection> mSections;
}
