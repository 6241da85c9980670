/*
 * Tree node holding an opcode, its line and column span, offsets into the context's table, a
 * growable child array and a parent link. resolveStart and resolveEnd copy positions from
 * context.position and, for some opcodes, look up offsets with findIndex. setToken derives offsets
 * from the token text and the table's current offset. These methods need a non-null context, which
 * only the two-argument constructor sets.
 */
package net.dravitix.basex.bin;

public class Instruction implements Node2 {
	
	protected Node2 parent;
	
	protected Node2[] children;
	
	protected int opcode;
	
	protected ExecContext context;

	public int startLine;
	
	public int startColumn;
	
	public int endLine;
	
	public int endColumn;
	
	public int startOffset;
	
	public int endOffset;
	
	public String text;
	
	public Instruction( int opcode ) {
		
		this.opcode = opcode;
	}

	public Instruction( ExecContext context, int opcode ) {
		
		this( opcode );
		this.context = context;
	}

	@Override
	public void resolveStart(){
		
		startLine   = context.position.startLine;
		startColumn = context.position.startColumn;
		switch( opcode ){
			case 8:
				startOffset = findIndex( startLine, startColumn );
				break;
			case 144:
				// For this opcode the start is looked up from the previous position, and the span
				// covers one slot.
				startOffset = findIndex( context.previous.startLine, context.previous.startColumn );
				endOffset = startOffset + 1;
				break;
		}
	}
	
	@Override
	public void resolveEnd() {
		
		endLine     = context.position.endLine;
		endColumn   = context.position.endColumn;
		switch( opcode ){
			
			case 3:
			case 31:
			case 9:
				endOffset = findIndex( context.position.endLine, context.position.endColumn );
		}
	}
		
	@Override
	public void setParent(Node2 parent) {
		
		this.parent = parent;
	}

	public Node2 getParent() {
		
		return parent;
	}

	@Override
	public void setChild(Node2 childNode, int i) {
		
		if( children == null ){
			// The array grows to exactly i+1 slots and keeps the old children. For example,
			// setting index 3 on a 2-slot array gives 4 slots with slot 2 left null, and
			// childCount still counts that slot.
			children = new Node2[i+1];
		}else {
			
			if( i >= children.length ){
				
				Node2[] temp = children;
				children = new Node2[i+1];
				System.arraycopy( temp, 0, children, 0, temp.length );
			}	
		}
		children[i] = childNode;
	}
	
	public Node2 getChild(int index) {
		
		return children[index];
	}
	
	public int childCount() {
		
		return children == null ? 0 : children.length;
	}

	@Override
	public String toString(){
		
		// The opcode indexes OpcodeNames.names directly.
		return OpcodeNames.names[opcode];
	}
	
	public void setToken( Token token ){
		
		text = token.value;
		// The offsets span the token that ends at the table's current offset: with offset 9 and
		// text "abc", start is 7 and end is 10.
		startOffset = context.table.offset - text.length() + 1;
		endOffset = context.table.offset + 1;
	}

	public void setText( String text ){
		
		this.text = text;
	}
	
	public String getText(){
		
		return text;
	}
	
	// Returns the table index holding the given key/value pair, or Integer.MIN_VALUE when absent.
	int findIndex( int key, int value ) {
		
		// A 0/0 position maps to index 0 without scanning the table.
		if( key == 0 && value == 0 ){
			return 0;
		}
		
		for( int i = 0, j = context.table.size; i < j; i++ ){
			
			if( context.table.keys[i] == key && context.table.values[i] == value ) {
				return i;
			}
		}
		
		return Integer.MIN_VALUE;
	}
}
