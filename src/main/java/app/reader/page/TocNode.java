/*
 * Node of a table-of-contents tree. Branch nodes carry a title, an href and two lists, child
 * branches and leaves, while leaf nodes carry none of these. A null children list is what marks a
 * leaf. A node's position is numbered separately within its parent's branch list or leaf list.
 * path and pathIndices turn those positions into steps, where a branch at index i gives (i + 1) *
 * 2 and a leaf gives (i + 1) * 2 - 1.
 */
package app.reader.page;

import java.util.ArrayList;

@SuppressWarnings(value = {"unchecked", "checkstyle:FinalClass"})
public final class TocNode {
  public final TocNode parent;
  public final ArrayList children;
  public final String href;
  public final String title;
  public final ArrayList leaves;
  // Set only by the leaf constructor, and branches get 0.
  public final int depth;

  // Sums title and href lengths over this node and, recursively, its child branches, and leaves
  // are not counted. Example: title Ch and href a.xhtml with no branches give 9.
  public final int textLength() {
    int len = 0;
    String t = title;
    if (t != null) {
      len += t.length();
    }
    String r = href;
    if (r != null) {
      len += r.length();
    }
    ArrayList childList = children;
    if (childList != null) {
      int size = childList.size();
      int i = 0;
      while (i < size) {
        Object c = childList.get(i);
        i++;
        TocNode node = (TocNode) c;
        len += node.textLength();
      }
    }
    return len;
  }

  // Builds the step path from this node up to, but not including, the root, prepending each
  // level's slot and any non-null href in brackets. Example: a leaf at leaf index 2, under a
  // branch x.xhtml at branch index 0 of the root, gives /2[x.xhtml]/5. Calling it on the root
  // throws IllegalStateException.
  public final String path() {
    if (parent == null) {
      throw new IllegalStateException();
    }
    StringBuilder builder = new StringBuilder();
    TocNode current = this;
    while (true) {
      TocNode parentNode = current.parent;
      String href = current.href;
      if (parentNode == null) {
        break;
      }
      if (href != null) {
        builder.insert(0, "]");
        builder.insert(0, href);
        builder.insert(0, "[");
      }
      int slot = -1;
      if (current.parent != null) {
        slot = (current.indexInParent() + 1) * 2;
        if (current.children == null) {
          slot -= 1;
        }
      }
      builder.insert(0, slot);
      builder.insert(0, "/");
      current = parentNode;
    }
    return builder.toString();
  }

  // Gives the same slots as path, without hrefs and ordered from the root's child down, or null
  // when levelCount is 1. Example: the leaf above gives [2, 5], and the root's first branch gives
  // [2]. The root and leaves directly under it give null.
  public final int[] pathIndices() {
    int levels = levelCount();
    if (levels == 1) {
      return null;
    }
    if (children != null) {
      levels -= 1;
    }
    int[] segments = new int[levels];
    levels -= 1;
    TocNode node = this;
    while (levels >= 0) {
      int b64slice = -1;
      if (node.parent != null) {
        b64slice = (node.indexInParent() + 1) * 2;
        if (node.children == null) {
          b64slice -= 1;
        }
      }
      segments[levels--] = b64slice;
      node = node.parent;
    }
    return segments;
  }

  // Returns the leaf whose index among its parent's leaves equals idx. Returns null when this node
  // is a leaf or no leaf matches, as for an out-of-range idx.
  public final TocNode childAtIndex(int idx) {
    ArrayList leaves = this.leaves;
    if (leaves != null) {
      int size = leaves.size();
      int i = 0;
      while (i < size) {
        Object element = leaves.get(i);
        i++;
        TocNode child = (TocNode) element;
        if (child.indexInParent() == idx) {
          return child;
        }
      }
    }
    return null;
  }

  // Walks up from the parent and returns the first ancestor whose levelCount equals depth, the
  // root having 1. Throws IllegalArgumentException when none matches, as for depth 0 or a call on
  // the root.
  public final TocNode ancestorAtDepth(int depth) {
    TocNode cursor = parent;
    while (cursor != null) {
      int levels = cursor.levelCount();
      if (levels == depth) {
        return cursor;
      }
      cursor = cursor.parent;
    }
    throw new IllegalArgumentException();
  }

  // Counts the nodes from this one to the root inclusive, minus one for a leaf, so a leaf reports
  // the same count as its parent. Example: root 1, branch under the root 2, leaf under that branch
  // 2.
  public final int levelCount() {
    int levels = 0;
    TocNode current = this;
    while (current != null) {
      levels += 1;
      current = current.parent;
    }
    if (children == null) {
      levels -= 1;
    }
    return levels;
  }

  // Finds this node by identity in the parent's branch list or leaf list, according to its own
  // kind. The root gives 0. A parent without lists, or a node missing from them, throws
  // IllegalStateException.
  public final int indexInParent() {
    TocNode parentNode = parent;
    int i = 0;
    if (parentNode == null) {
      return i;
    }
    ArrayList childList = parentNode.children;
    ArrayList leafList = parentNode.leaves;
    if (childList == null || leafList == null) {
      throw new IllegalStateException();
    }
    if (children != null) {
      int size = childList.size();
      while (i < size) {
        Object obj = childList.get(i);
        if (this == obj) {
          return i;
        }
        i += 1;
      }
    } else {
      int size = leafList.size();
      while (i < size) {
        Object obj = leafList.get(i);
        if (this == obj) {
          return i;
        }
        i += 1;
      }
    }
    throw new IllegalStateException();
  }

  // Leaf constructor: both lists, the title and the href stay null, and the other methods use the
  // null children list to recognize a leaf.
  public TocNode(TocNode parent, int depth) {
    children = null;
    leaves = null;
    title = null;
    href = null;
    this.parent = parent;
    this.depth = depth;
  }

  // Branch constructor: starts with empty branch and leaf lists, and the node is not added to the
  // parent's lists here.
  public TocNode(TocNode parent, String title, String href) {
    ArrayList children = new ArrayList();
    leaves = new ArrayList();
    this.depth = 0;
    this.parent = parent;
    this.title = title;
    this.href = href;
    this.children = children;
  }
}
