// Stand-in for the QuickBlox SDK's QBDialogRequestBuilder: the changes of a dialog update, here
// the users to add to its occupants.
package com.quickblox.chat.request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QBDialogRequestBuilder {
    private final List<Integer> usersToAdd = new ArrayList<>();

    public void addUsers(Integer... userIds) {
        usersToAdd.addAll(Arrays.asList(userIds));
    }

    /** Read by the stand-in's server when it applies the update. */
    public List<Integer> getUsersToAdd() {
        return usersToAdd;
    }
}
