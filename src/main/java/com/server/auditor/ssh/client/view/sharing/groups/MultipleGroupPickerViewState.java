/*
 * Each method wraps its call in a command object and lets the command queue record it by its
 * strategy. It then forwards the call to every attached view and tells the queue the command was
 * applied. The command classes carry the arguments, so the queue can replay them through apply
 * when a view attaches later. Four commands keep only their latest state; navigateShare and
 * navigateBack run once.
 */
package com.server.auditor.ssh.client.view.sharing.groups;

import android.util.LongSparseArray;

import com.server.auditor.ssh.client.fragments.hostngroups.BaseGroupItem;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * The list, the picks and the Share button's state are replayed to a view attaching later; the
 * navigation calls are delivered once.
 */
public class MultipleGroupPickerViewState extends MvpViewState<MultipleGroupPickerView> implements MultipleGroupPickerView {

    @Override
    public void initViews(LongSparseArray<Boolean> selectedGroupIdArray) {
        InitViewsCommand command = new InitViewsCommand(selectedGroupIdArray);
        // Recording before the view check means a call made while no view is attached is still
        // queued and later replayed.
        viewCommands.beforeApply(command);
        // Returning here skips afterApply, which leaves a one-off command in the queue until a
        // view attaches and receives it.
        if (hasNotView()) {
            return;
        }
        // Every attached view gets the call, not only the first.
        for (MultipleGroupPickerView view : views) {
            view.initViews(selectedGroupIdArray);
        }
        // For one-execution commands, afterApply drops them from the queue; the add-to-end-single
        // ones stay for replay.
        viewCommands.afterApply(command);
    }

    @Override
    public void updateList(List<BaseGroupItem> items) {
        UpdateListCommand command = new UpdateListCommand(items);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MultipleGroupPickerView view : views) {
            view.updateList(items);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void enableShareButton() {
        // Enable and disable are separate command types, so both can sit in the queue; replay runs
        // them in order, and the later one decides the button's final state.
        EnableShareButtonCommand command = new EnableShareButtonCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MultipleGroupPickerView view : views) {
            view.enableShareButton();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void disableShareButton() {
        DisableShareButtonCommand command = new DisableShareButtonCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MultipleGroupPickerView view : views) {
            view.disableShareButton();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void navigateShare(long[] groupIdArray) {
        // The id array is held by reference in the command, so changes made to it before delivery
        // would show in the replay.
        NavigateShareCommand command = new NavigateShareCommand(groupIdArray);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MultipleGroupPickerView view : views) {
            view.navigateShare(groupIdArray);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void navigateBack() {
        NavigateBackCommand command = new NavigateBackCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MultipleGroupPickerView view : views) {
            view.navigateBack();
        }
        viewCommands.afterApply(command);
    }

    /**
     * The strategy class given to super decides how the queue keeps this command: a newer
     * InitViewsCommand replaces the older one, so only the latest selection is replayed.
     */
    public class InitViewsCommand extends ViewCommand<MultipleGroupPickerView> {
        final LongSparseArray<Boolean> selectedGroupIdArray;

        InitViewsCommand(LongSparseArray<Boolean> selectedGroupIdArray) {
            super("initViews", AddToEndSingleStrategy.class);
            this.selectedGroupIdArray = selectedGroupIdArray;
        }

        @Override
        public void apply(MultipleGroupPickerView mvpView) {
            mvpView.initViews(selectedGroupIdArray);
        }
    }

    public class UpdateListCommand extends ViewCommand<MultipleGroupPickerView> {
        final List<BaseGroupItem> items;

        UpdateListCommand(List<BaseGroupItem> items) {
            super("updateList", AddToEndSingleStrategy.class);
            this.items = items;
        }

        @Override
        public void apply(MultipleGroupPickerView mvpView) {
            mvpView.updateList(items);
        }
    }

    public class EnableShareButtonCommand extends ViewCommand<MultipleGroupPickerView> {
        EnableShareButtonCommand() {
            super("enableShareButton", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(MultipleGroupPickerView mvpView) {
            mvpView.enableShareButton();
        }
    }

    public class DisableShareButtonCommand extends ViewCommand<MultipleGroupPickerView> {
        DisableShareButtonCommand() {
            super("disableShareButton", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(MultipleGroupPickerView mvpView) {
            mvpView.disableShareButton();
        }
    }

    public class NavigateShareCommand extends ViewCommand<MultipleGroupPickerView> {
        final long[] groupIdArray;

        NavigateShareCommand(long[] groupIdArray) {
            // One-execution: delivered to the attached views once and then dropped, so returning
            // to the screen does not start sharing again.
            super("navigateShare", OneExecutionStateStrategy.class);
            this.groupIdArray = groupIdArray;
        }

        @Override
        public void apply(MultipleGroupPickerView mvpView) {
            mvpView.navigateShare(groupIdArray);
        }
    }

    public class NavigateBackCommand extends ViewCommand<MultipleGroupPickerView> {
        NavigateBackCommand() {
            super("navigateBack", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(MultipleGroupPickerView mvpView) {
            mvpView.navigateBack();
        }
    }
}
