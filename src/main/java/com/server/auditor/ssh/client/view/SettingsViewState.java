/*
 * Moxy view state for SettingsView, implementing it so the presenter calls it like the view. Each
 * method wraps the call in a command and lets beforeApply queue it. It returns early when no view
 * is attached, so the command waits for replay; otherwise it calls every attached view before
 * afterApply. Three commands are one-shot, while initView uses AddToEndSingleStrategy and stays
 * queued.
 */
package com.server.auditor.ssh.client.view;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class SettingsViewState extends MvpViewState<SettingsView> implements SettingsView {

    @Override
    public void onClickLogout() {
        ClickLogoutCommand command = new ClickLogoutCommand();
        // Recorded before the attach check, so a logout issued with no view is still delivered
        // when a view attaches, then removed by afterApply.
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }
        for (SettingsView view : views) {
            view.onClickLogout();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void openGooglePlayForUpdating() {
        OpenGooglePlayCommand command = new OpenGooglePlayCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }
        for (SettingsView view : views) {
            view.openGooglePlayForUpdating();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void openAndroidWebsite() {
        OpenAndroidWebsiteCommand command = new OpenAndroidWebsiteCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }
        for (SettingsView view : views) {
            view.openAndroidWebsite();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void initView() {
        // Only the newest initView stays in the queue, so each attach runs it once however often
        // the presenter called it.
        InitViewCommand command = new InitViewCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }
        for (SettingsView view : views) {
            view.initView();
        }
        viewCommands.afterApply(command);
    }

    /**
     * These nested commands carry no arguments; their apply repeats the call during replay.
     */
    public class ClickLogoutCommand extends ViewCommand<SettingsView> {
        ClickLogoutCommand() {
            super("onClickLogout", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SettingsView mvpView) {
            mvpView.onClickLogout();
        }
    }

    public class OpenAndroidWebsiteCommand extends ViewCommand<SettingsView> {
        OpenAndroidWebsiteCommand() {
            super("openTermiusAndroidWebSite", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SettingsView mvpView) {
            mvpView.openAndroidWebsite();
        }
    }

    public class OpenGooglePlayCommand extends ViewCommand<SettingsView> {
        OpenGooglePlayCommand() {
            super("openGooglePlayForUpdating", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SettingsView mvpView) {
            mvpView.openGooglePlayForUpdating();
        }
    }

    public class InitViewCommand extends ViewCommand<SettingsView> {
        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SettingsView mvpView) {
            mvpView.initView();
        }
    }
}
