// Stand-in for the Hyphenate chat SDK's group manager; groups are not kept by the stand-in.
package com.hyphenate.chat;

public class EMGroupManager {
    /** Nothing is stored on disk, so there are no local groups to load. */
    public void loadAllGroups() {
    }
}
