/*
 * Links tree nodes as parent and indexed child, and resolves each node's start and end.
 */
package net.dravitix.basex.bin;

/**
 * A syntax-tree node.
 */
public interface Node2 {

	void resolveStart();

	void resolveEnd();

	void setParent(Node2 parent);

	void setChild(Node2 child, int index);
}
