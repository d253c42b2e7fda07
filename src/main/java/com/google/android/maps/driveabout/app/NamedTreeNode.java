/*
 * Tree of nodes, each with a changeable name and a fixed label. The child list is created lazily
 * on the first addChild. Lookups by name, or by label ignoring case, search depth-first with a
 * node before its children and return the first match.
 */
package com.google.android.maps.driveabout.app;

import java.util.ArrayList;
import java.util.Iterator;

public class NamedTreeNode {
  private final String label;
  private String name;
  private ArrayList children;

  NamedTreeNode(String name, String label) {
    this.name = name;
    this.label = label;
  }

  void clearChildren() {
    if (children != null) {
      children.clear();
    }
  }

  void addChild(NamedTreeNode node) {
    if (children == null) {
      children = new ArrayList();
    }
    children.add(node);
  }

  /**
   * Throws when no child was ever added; otherwise ArrayList checks the index.
   */
  public NamedTreeNode getChild(int ndx) {
    if (children == null) {
      throw new IndexOutOfBoundsException();
    }
    return (NamedTreeNode) children.get(ndx);
  }

  /**
   * A null name is ignored, keeping the current one.
   */
  protected void setName(String name) {
    if (name != null) {
      this.name = name;
    }
  }

  /**
   * findName must not be null, but a node's own name may be.
   */
  public NamedTreeNode findByName(String findName) {
    NamedTreeNode result = null;
    if (findName.equals(name)) {
      result = this;
    } else if (children != null) {
      Iterator iterator = children.iterator();
      while (iterator.hasNext()) {
        result = ((NamedTreeNode) iterator.next()).findByName(findName);
        if (result != null) {
          return result;
        }
      }
    }
    return result;
  }

  public NamedTreeNode findByLabel(String label) {
    NamedTreeNode result = null;
    // A node with a null label never matches, yet its children are still searched. The length
    // check is a quick filter before lowercasing.
    if ((this.label != null)
        && (label.length() == this.label.length())
        && (label.toLowerCase().equals(this.label.toLowerCase()))) {
      result = this;
    } else if (children != null) {
      Iterator iterator = children.iterator();
      while (iterator.hasNext()) {
        result = ((NamedTreeNode) iterator.next()).findByLabel(label);
        if (result != null) {
          return result;
        }
      }
    }
    return result;
  }

  public int getChildCount() {
    return (children == null) ? 0 : children.size();
  }

  public String getName() {
    return name;
  }

  public String getLabel() {
    return label;
  }

  @Override
  public String toString() {
    return label;
  }
}
