// Stand-in for Groupie (com.xwray.groupie), which no registry serves: the GroupAdapter of plain view holders.
package com.xwray.groupie;

public class GroupieAdapter extends GroupAdapter<GroupieViewHolder> {
}
