/*
 * Stand-in for the QuickAction library (me.piruin.quickaction), which no registry reachable here
 * serves. Written from its callers, the row action popups of KlienciActivity, KlienciNowiActivity,
 * MckListaActivity, ZamowienieActivity, ZamowienieViewEditActivity, DokumentActivity,
 * DokumentViewEditActivity, ListaZamowienFragment, ListaDokumentowFragment and ListaExtOrderFragment.
 * show(anchor) opens a PopupWindow at the anchor with one row (icon and title) per visible action;
 * tapping a row closes the popup and hands that ActionItem to the listener.
 */
package me.piruin.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QuickAction {

    public interface OnActionItemClickListener {
        void onItemClick(ActionItem item);
    }

    private final Context context;
    // In the order added; changeTitleAndIcon addresses them by this index.
    private final List<ActionItem> items = new ArrayList<ActionItem>();
    private final Set<Integer> hiddenIds = new HashSet<Integer>();
    private OnActionItemClickListener listener;

    public QuickAction(Context context) {
        this.context = context;
    }

    public void addActionItem(ActionItem item) {
        items.add(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows or hides every action with this id. */
    public void setVisible(int actionId, boolean visible) {
        if (visible) {
            hiddenIds.remove(actionId);
        } else {
            hiddenIds.add(actionId);
        }
    }

    public void changeTitleAndIcon(int index, String title, Drawable icon) {
        ActionItem item = items.get(index);
        item.setTitle(title);
        item.setIcon(icon);
    }

    public void show(View anchor) {
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        final PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (final ActionItem item : items) {
            if (hiddenIds.contains(item.getActionId())) {
                continue;
            }
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setTextColor(Color.BLACK);
            row.setTextSize(18);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(context), null, null, null);
            row.setCompoundDrawablePadding((int) (8 * dp));
            row.setPadding((int) (12 * dp), (int) (8 * dp), (int) (24 * dp), (int) (8 * dp));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        popup.setElevation(8 * dp);
        popup.showAsDropDown(anchor);
    }
}
