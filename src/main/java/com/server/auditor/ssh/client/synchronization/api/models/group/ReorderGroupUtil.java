package com.server.auditor.ssh.client.synchronization.api.models.group;

import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Orders groups so that each one comes after its parent, as the merge stores a group's parent
 * before the group itself.
 */
public class ReorderGroupUtil<T extends GroupFullData> {

    /**
     * Reorders the list in place. A group whose parent is in the list moves after that parent;
     * everything else keeps its relative order. A parent missing from the list (already stored, or
     * not sent) puts no constraint on the group. Groups caught in a parent cycle keep the order in
     * which the cycle is first reached.
     */
    public void reorderGroupList(List<T> groups) {
        if (groups == null || groups.size() < 2) {
            return;
        }
        Map<Long, T> groupsById = new HashMap<>();
        for (T group : groups) {
            groupsById.put(group.getId(), group);
        }

        List<T> ordered = new ArrayList<>(groups.size());
        Set<T> placed = new HashSet<>();
        for (T group : groups) {
            place(group, groupsById, placed, new HashSet<>(), ordered);
        }

        groups.clear();
        groups.addAll(ordered);
    }

    private void place(T group, Map<Long, T> groupsById, Set<T> placed, Set<T> visiting, List<T> ordered) {
        if (placed.contains(group) || !visiting.add(group)) {
            return;
        }
        WithRecourseId parentId = group.getParentGroupId();
        if (parentId != null) {
            T parent = groupsById.get(parentId.getId());
            if (parent != null && parent != group) {
                place(parent, groupsById, placed, visiting, ordered);
            }
        }
        placed.add(group);
        ordered.add(group);
    }
}
