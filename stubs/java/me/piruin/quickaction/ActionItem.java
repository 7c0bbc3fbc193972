/*
 * Stand-in for the QuickAction library (me.piruin.quickaction), which no registry reachable here
 * serves. Written from its callers, the row action popups of KlienciActivity, KlienciNowiActivity,
 * MckListaActivity, ZamowienieActivity, ZamowienieViewEditActivity, DokumentActivity,
 * DokumentViewEditActivity, ListaZamowienFragment, ListaDokumentowFragment and ListaExtOrderFragment.
 * One action of a QuickAction popup: id, title and icon.
 */
package me.piruin.quickaction;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ActionItem {

    private final int actionId;
    private String title;
    private int iconRes;
    private Drawable icon;

    public ActionItem(int actionId, String title, int iconRes) {
        this.actionId = actionId;
        this.title = title;
        this.iconRes = iconRes;
    }

    public int getActionId() {
        return actionId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(int iconRes) {
        this.iconRes = iconRes;
        this.icon = null;
    }

    // Used by QuickAction.changeTitleAndIcon, which gets a Drawable.
    void setIcon(Drawable icon) {
        this.icon = icon;
    }

    String getTitle() {
        return title;
    }

    Drawable getIcon(Context context) {
        return icon != null ? icon : context.getResources().getDrawable(iconRes, context.getTheme());
    }
}
