// Stand-in for Groupie (com.xwray.groupie), which no registry serves: a group made of groups, in order.
package com.xwray.groupie;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Section implements Group {
    private final List<Group> children = new ArrayList<>();

    public Section() {
    }

    public Section(Collection<? extends Group> children) {
        this.children.addAll(children);
    }

    public void add(Group group) {
        // Groupie's Section reports the insert to its adapter; this one notifies nothing.
        children.add(group);
    }

    public void clear() {
        children.clear();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Group group : children) count += group.getItemCount();
        return count;
    }

    @Override
    public Item getItem(int position) {
        return GroupAdapter.itemAt(children, position);
    }
}
