/*
 * Records each DirectoryPickerView call as a command and forwards it to every attached view, so a
 * view that attaches later can be brought up to date. Each method builds a command and hands it to
 * the command queue before delivery. It returns early when no view is attached; otherwise it calls
 * each view and then tells the queue the command was applied. The command's strategy decides what
 * stays queued: setup and list updates keep only their latest copy, while picker opening and
 * result delivery are dropped once delivered.
 */
package com.server.auditor.ssh.client.directorypicker;

import com.server.auditor.ssh.client.models.Host;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class DirectoryPickerViewState extends MvpViewState<DirectoryPickerView> implements DirectoryPickerView {

    @Override
    public void initViews() {
        InitViewsCommand initViewsCommand = new InitViewsCommand();
        // Queueing happens before the hasNotView check, so the command is recorded even with no
        // view attached; AddToEndSingle also removes an earlier InitViewsCommand from the queue.
        viewCommands.beforeApply(initViewsCommand);

        // With no view attached the method returns without afterApply, leaving the command queued
        // so it is applied when a view attaches.
        if (hasNotView()) {
            return;
        }

        for (DirectoryPickerView view : views) {
            view.initViews();
        }
        // afterApply lets the strategy prune the queue after delivery; AddToEndSingle leaves the
        // command in place, so a re-attached view is set up again.
        viewCommands.afterApply(initViewsCommand);
    }

    @Override
    public void openDocumentTreePicker() {
        OpenTreePickerCommand openTreePickerCommand = new OpenTreePickerCommand();
        // OneExecution appends the command; if no view is attached it waits in the queue, so the
        // picker opens on the next view to attach instead of being lost.
        viewCommands.beforeApply(openTreePickerCommand);

        if (hasNotView()) {
            return;
        }

        for (DirectoryPickerView view : views) {
            view.openDocumentTreePicker();
        }
        // After delivery the OneExecution strategy removes the command, so re-attaching a view
        // does not open the picker a second time.
        viewCommands.afterApply(openTreePickerCommand);
    }

    @Override
    public void sendResultViaListener(Host host) {
        // The Host is captured in the command so a delayed delivery passes the same object the
        // presenter supplied.
        SendResultCommand sendResultCommand = new SendResultCommand(host);
        viewCommands.beforeApply(sendResultCommand);

        if (hasNotView()) {
            return;
        }

        for (DirectoryPickerView view : views) {
            view.sendResultViaListener(host);
        }
        viewCommands.afterApply(sendResultCommand);
    }

    @Override
    public void updateLastDirectoryItems(List<String> items) {
        // The command keeps the list reference itself, since the constructor does not copy it, so
        // later changes to that list show up if the command is replayed.
        UpdateLastDirectoryItemsCommand updateLastDirectoryItemsCommand = new UpdateLastDirectoryItemsCommand(items);
        viewCommands.beforeApply(updateLastDirectoryItemsCommand);

        if (hasNotView()) {
            return;
        }

        for (DirectoryPickerView view : views) {
            view.updateLastDirectoryItems(items);
        }
        viewCommands.afterApply(updateLastDirectoryItemsCommand);
    }

    /**
     * Inner command classes can reach the enclosing view state; apply() repeats the original call
     * on a view being restored from the queue.
     */
    public class InitViewsCommand extends ViewCommand<DirectoryPickerView> {
        InitViewsCommand() {
            // The tag is the method name, and the strategy class mirrors the annotation on the
            // interface method.
            super("initViews", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(DirectoryPickerView mvpView) {
            mvpView.initViews();
        }
    }

    public class UpdateLastDirectoryItemsCommand extends ViewCommand<DirectoryPickerView> {
        public final List<String> items;

        UpdateLastDirectoryItemsCommand(List<String> items) {
            super("updateLastDirectoryItems", AddToEndSingleStrategy.class);
            this.items = items;
        }

        @Override
        public void apply(DirectoryPickerView mvpView) {
            mvpView.updateLastDirectoryItems(items);
        }
    }

    public class OpenTreePickerCommand extends ViewCommand<DirectoryPickerView> {
        OpenTreePickerCommand() {
            super("openDocumentTreePicker", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(DirectoryPickerView mvpView) {
            mvpView.openDocumentTreePicker();
        }
    }

    public class SendResultCommand extends ViewCommand<DirectoryPickerView> {
        public final Host host;

        SendResultCommand(Host host) {
            // OneExecution means the result reaches the views attached at call time, or the first
            // one to attach, and is not resent on a later re-attach.
            super("sendResultViaListener", OneExecutionStateStrategy.class);
            this.host = host;
        }

        @Override
        public void apply(DirectoryPickerView mvpView) {
            mvpView.sendResultViaListener(host);
        }
    }
}
