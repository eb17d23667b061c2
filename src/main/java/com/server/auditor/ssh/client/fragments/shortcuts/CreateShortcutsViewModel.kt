package com.server.auditor.ssh.client.fragments.shortcuts

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Shared by the screens of one activity: true once a shortcut was created.
 */
class CreateShortcutsViewModel : ViewModel() {
    val shortcutsCreate = MutableLiveData<Boolean>()
}
