package com.soldavex.model;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

/**
 * The account screen's footer: one tab per icon and name. Each tab's view id is its icon's
 * resource id. In landscape a tab shows its name beside the icon, in portrait below it.
 */
public class MenuModel {
    private ArrayList<String> itemNames;
    private ArrayList<Integer> icons;
    private final ArrayList<View> buttons = new ArrayList<View>();

    public void setItemNames(ArrayList<String> itemNames) {
        this.itemNames = itemNames;
    }

    public void setIcons(ArrayList<Integer> icons) {
        this.icons = icons;
    }

    public ArrayList<View> getButtons() {
        return buttons;
    }

    public void setup(Activity activity, int footerId, boolean isLandscape) {
        LinearLayout footer = (LinearLayout) activity.findViewById(footerId);
        footer.removeAllViews();
        buttons.clear();
        for (int i = 0; i < icons.size(); i++) {
            LinearLayout tab = (LinearLayout) LayoutInflater.from(activity).inflate(
                    SdkUtils.getResourceId(activity, "layout_ingame_menu_item"), footer, false);
            tab.setOrientation(isLandscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            tab.setId(icons.get(i));
            ((ImageView) tab.findViewById(SdkUtils.getResourceId(activity, "id_menu_icon"))).setImageResource(icons.get(i));
            ((TextView) tab.findViewById(SdkUtils.getResourceId(activity, "id_menu_name"))).setText(itemNames.get(i));
            footer.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            buttons.add(tab);
        }
    }

    /** Shows tab index as selected and the others not. */
    public void select(int index) {
        for (int i = 0; i < buttons.size(); i++) buttons.get(i).setSelected(i == index);
    }
}
