/*
 * Two callbacks without arguments, one per key, so implementers can act without inspecting the
 * broadcast.
 */
package unnamed;

/**
 * Receives the home and recent-apps keys, which reach the app only as close-system-dialogs
 * broadcasts.
 */
public interface SystemKeyListener {
    void onHomeKey();

    void onRecentApps();
}
