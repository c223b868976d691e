// Stand-in for Groupie (com.xwray.groupie), which no registry serves: a group of items in a list.
package com.xwray.groupie;

public interface Group {
    int getItemCount();

    Item getItem(int position);
}
