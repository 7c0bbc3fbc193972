/*
 * Declares one callback, refreshList, taking no arguments and returning nothing.
 */
package pl.veltanex.mobile.tools;

public interface IRefreshCallback {
    public void refreshList();
}
