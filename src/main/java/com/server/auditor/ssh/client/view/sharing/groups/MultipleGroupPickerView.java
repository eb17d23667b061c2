/*
 * Declares the picker's view commands: the views, the list and the Share button state are kept as
 * the latest state, while moving on to sharing or back happens once.
 */
package com.server.auditor.ssh.client.view.sharing.groups;

import android.util.LongSparseArray;

import com.server.auditor.ssh.client.fragments.hostngroups.BaseGroupItem;

import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

/**
 * Picking several groups to share: the list (narrowed by the search), the picks and Share.
 */
public interface MultipleGroupPickerView extends MvpView {

    @AddToEndSingle
    void initViews(LongSparseArray<Boolean> selectedGroupIdArray);

    @AddToEndSingle
    void updateList(List<BaseGroupItem> items);

    @AddToEndSingle
    void enableShareButton();

    @AddToEndSingle
    void disableShareButton();

    /**
     * Carries the ids of the picked groups to the share step.
     */
    @OneExecution
    void navigateShare(long[] groupIdArray);

    @OneExecution
    void navigateBack();
}
