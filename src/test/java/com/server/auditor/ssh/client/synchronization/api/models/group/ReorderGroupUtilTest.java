package com.server.auditor.ssh.client.synchronization.api.models.group;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReorderGroupUtilTest {

    private static List<Long> reorder(String groupSetJson) {
        GroupFullData[] groups = new Gson().fromJson(groupSetJson, GroupFullData[].class);
        List<GroupFullData> list = new ArrayList<>(Arrays.asList(groups));
        new ReorderGroupUtil<GroupFullData>().reorderGroupList(list);
        List<Long> ids = new ArrayList<>();
        for (GroupFullData group : list) {
            ids.add(group.getId());
        }
        return ids;
    }

    @Test
    public void parentsComeBeforeTheirChildren() {
        // 3 is inside 2, which is inside 1; 4 has no parent and 5's parent is not in the list.
        String json = "[{\"id\":3,\"parent_group\":{\"id\":2}},{\"id\":4},"
                + "{\"id\":2,\"parent_group\":{\"id\":1}},{\"id\":5,\"parent_group\":{\"id\":99}},{\"id\":1}]";

        assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 5L), reorder(json));
    }

    @Test
    public void aParentCycleKeepsEveryGroupOnce() {
        String json = "[{\"id\":1,\"parent_group\":{\"id\":2}},{\"id\":2,\"parent_group\":{\"id\":1}},{\"id\":3}]";

        assertEquals(Arrays.asList(2L, 1L, 3L), reorder(json));
    }
}
