/*
 * Keeps a back stack of NewCryptoScreen singletons and shows its top on a MainView. Every method
 * that changes the stack ends by showing the new top, or by calling finish when nothing is left. A
 * screen is shown by creating a fresh fragment through createFragment and passing it to
 * mainView.showScreen. The view is passed in on each call rather than stored, so the stack can
 * outlive any one view.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto;

import java.util.Stack;

public final class ScreenStackNavigator {
    /**
     * The top of the stack is the visible screen; it is empty until the first push, replace or
     * reset.
     */
    private final Stack<NewCryptoScreen> screenStack = new Stack<>();

    /** Shows the screen on top of the stack; returns false when the stack is empty. */
    public final boolean showCurrentScreen(NewCryptoCheckingSetupPresenter.MainView mainView) {
        boolean hasScreen = !this.screenStack.isEmpty();
        if (hasScreen) {
            NewCryptoScreen screen = this.screenStack.peek();
            showScreen(mainView, screen);
        }
        return hasScreen;
    }

    /**
     * Each call builds a new fragment, so showing the same screen again never reuses the old
     * fragment instance.
     */
    private final void showScreen(NewCryptoCheckingSetupPresenter.MainView mainView, NewCryptoScreen screen) {
        mainView.showScreen(screen.createFragment());
    }

    public final void pushScreen(NewCryptoCheckingSetupPresenter.MainView mainView, NewCryptoScreen screen) {
        this.screenStack.push(screen);
        showScreen(mainView, screen);
    }

    /**
     * On an empty stack nothing is popped, so this acts like pushScreen.
     */
    public final void replaceTopWith(NewCryptoCheckingSetupPresenter.MainView mainView, NewCryptoScreen screen) {
        if (!this.screenStack.isEmpty()) {
            this.screenStack.pop();
        }
        this.screenStack.push(screen);
        showScreen(mainView, screen);
    }

    /**
     * Afterwards the stack holds only this screen, so a later goBack finishes instead of returning
     * to an earlier screen.
     */
    public final void replaceAllWith(NewCryptoCheckingSetupPresenter.MainView mainView, NewCryptoScreen screen) {
        this.screenStack.clear();
        this.screenStack.push(screen);
        NewCryptoScreen screen2 = this.screenStack.peek();
        showScreen(mainView, screen2);
    }

    /**
     * Leaves the stack untouched and creates no fragment; only the view is told to refresh.
     */
    public final void refreshScreen(NewCryptoCheckingSetupPresenter.MainView mainView) {
        mainView.refresh();
    }

    /** Pops the current screen and shows the previous one, or finishes when none is left. */
    public final void goBack(NewCryptoCheckingSetupPresenter.MainView mainView) {
        if (!this.screenStack.isEmpty()) {
            this.screenStack.pop();
        }
        // For example, with the stack holding RootScreen then EnterCodeScreen, one call shows
        // RootScreen and a second call empties the stack and finishes.
        if (this.screenStack.isEmpty()) {
            mainView.finish();
            return;
        }
        NewCryptoScreen screen = this.screenStack.peek();
        showScreen(mainView, screen);
    }

    /**
     * Same as replaceAllWith(mainView, RootScreen.INSTANCE): the stack ends with the root as its
     * only entry.
     */
    public final void resetToRoot(NewCryptoCheckingSetupPresenter.MainView mainView) {
        this.screenStack.clear();
        this.screenStack.push(NewCryptoScreen.RootScreen.INSTANCE);
        NewCryptoScreen screen = this.screenStack.peek();
        showScreen(mainView, screen);
    }

    /**
     * Finishes without clearing the stack, so the stack keeps its screens after this call.
     */
    public final void finishNavigation(NewCryptoCheckingSetupPresenter.MainView mainView) {
        mainView.finish();
    }
}
