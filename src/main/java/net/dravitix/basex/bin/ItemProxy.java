/*
 * Presents an item to XQJ clients and forwards every call to an ItemBase delegate, adding an open
 * check and optional tracing first. An item counts as closed when close() was called on it or when
 * the sequence attached through setSequence is closed, so closing a sequence disables all its
 * items without touching them. Accessors check openness, then log through the tracer only when it
 * is enabled, then delegate. Cloning yields a proxy with a fresh id and its own copy of the
 * delegate.
 */
package net.dravitix.basex.bin;

import java.io.OutputStream;
import java.io.Writer;
import java.net.URI;
import java.util.Properties;

import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Result;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQSequence;

import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;

/**
 * An XQJ compliant implementation of the {@link XQItem XQItem} interface.
 * <p>
 * This class represents an item proxy which delegates to its appropriate implementation.
 * </p>
 */
public class ItemProxy implements Cloneable, XQItem {
	
	/**
	 * Shared counter across all proxies; each new or cloned proxy takes the next value as its id,
	 * which appears in toString and trace output.
	 */
	protected static int instanceCount = 0;
	protected int id = ++instanceCount;
	protected Tracer tracer = Defaults.tracer;
	protected ItemBase delegate = null;
	/**
	 * Owning sequence, if any; its closed state also closes this proxy through isClosed.
	 */
	protected XQSequence sequence = null;
	protected boolean closed = false;

	protected ItemProxy(ItemBase target) {
		delegate =target;
	}
	
	/* package */ static ItemProxy create(ItemBase target){
		return new ItemProxy(target);
	}
	
	public boolean getBoolean() throws XQException {
		// The open check comes before tracing, so calls on a closed item throw XQJITP001 without
		// logging anything.
		checkOpen();
		if (tracer.isEnabled())
			tracer.log(4, 
					Codec.format(63, new Object[]{this}));
		return delegate.getBoolean();
	}
	
	public byte getByte() throws XQException {
		checkOpen();
		if (tracer.isEnabled())
			tracer.log(4, 
					Codec.format(64, new Object[]{this}));
		return delegate.getByte();
	}
	
	public double getDouble() throws XQException {
		checkOpen();
		if (tracer.isEnabled())
			tracer.log(4, 
					Codec.format(65, new Object[]{this}));
		return delegate.getDouble();
	}
	
	public float getFloat() throws XQException {
		checkOpen();
		if (tracer.isEnabled())
			tracer.log(4, 
					Codec.format(66, new Object[]{this}));
		return delegate.getFloat();
	}
	
	public int getInt() throws XQException {
		checkOpen();
		if (tracer.isEnabled())
			tracer.log(4, 
					Codec.format(67, new Object[]{this}));
		return delegate.getInt();
	}
	
	public XQItemType getItemType() throws XQException {
		checkOpen();
		if (tracer.isEnabled())
			tracer.log(4, 
					Codec.format(68, new Object[]{this}));
		return delegate.getItemType();
	}
	
	public String getAtomicValue() throws XQException {
		checkOpen();
		if (tracer.isEnabled())
			tracer.log(4, 
					Codec.format(69, new Object[]{this}));
		return delegate.getAtomicValue();
	}
	
	public long getLong() throws XQException {
		checkOpen();
		if (tracer.isEnabled())
			tracer.log(4, 
					Codec.format(70, new Object[]{this}));
		return delegate.getLong();
	}
	
	public Node getNode() throws XQException {
		checkOpen();
		if (tracer.isEnabled())
			tracer.log(4, 
					Codec.format(71, new Object[]{this}));
		return delegate.getNode();
	}
	
	public URI getNodeUri() throws XQException {
		checkOpen();
		if (tracer.isEnabled())
			tracer.log(4, 
					Codec.format(72, new Object[]{this}));
		return delegate.getNodeUri();
	}
	
	public Object getObject() throws XQException {
		checkOpen();
		if (tracer.isEnabled())
			tracer.log(4, 
					Codec.format(73, new Object[]{this}));
		return delegate.getObject();
	}
		
	public XMLStreamReader getItemAsStream() throws XQException {
		checkOpen();
		if (tracer.isEnabled())
			tracer.log(4, 
					Codec.format(74, new Object[]{this}));
		return delegate.getItemAsStream();
	}
	
	public String getItemAsString(Properties props) throws XQException {
		checkOpen();
		if (tracer.isEnabled())
			tracer.log(4, 
					Codec.format(75, new Object[]{this, props}));
		return delegate.getItemAsString(props);
	}
	
	public short getShort() throws XQException {
		checkOpen();
		if (tracer.isEnabled())
			tracer.log(4, 
					Codec.format(76, new Object[]{this}));
		return delegate.getShort();
	}
	
	public boolean instanceOf(XQItemType type) throws XQException {
		checkOpen();
		if (tracer.isEnabled())
			tracer.log(4, 
					Codec.format(77, new Object[]{this, type}));
		return delegate.instanceOf(type);
	}

	public void writeItem(OutputStream out, Properties props)
			throws XQException {
		checkOpen();
		// Null targets are rejected here before tracing or delegating, each writer method with its
		// own error code.
		Codec.checkNotNull(out, "OutputStream", "XQJITP002");
		if (tracer.isEnabled())
			tracer.log(4, 
					Codec.format(78, this, out, props));
		delegate.writeItem(out, props);
	}

	public void writeItem(Writer out, Properties props) throws XQException {
		checkOpen();
		Codec.checkNotNull(out, "Writer", "XQJITP003");
		if (tracer.isEnabled())
			tracer.log(4, 
					Codec.format(79, this, out, props));
		delegate.writeItem(out, props);
	}
	
	public void writeItemToSAX(ContentHandler saxHandler) throws XQException {
		checkOpen();
		Codec.checkNotNull(saxHandler, "ContentHandler", "XQJITP004");
		if (tracer.isEnabled())
			tracer.log(4, 
					Codec.format(80, new Object[]{this, saxHandler}));
		delegate.writeItemToSAX(saxHandler);
	}
	
	 public void writeItemToResult(Result result) throws XQException {
		checkOpen();	
		Codec.checkNotNull(result, "Result", "XQJITP005");
		if (tracer.isEnabled())
			tracer.log(4, 
					Codec.format(81, new Object[]{this, result}));
		delegate.writeItemToResult(result);
	}
	
	/**
	 * Only marks this proxy closed; the delegate and the owning sequence are left untouched, and
	 * calling it again has no further effect.
	 */
	public void close() throws XQException {	
		if (tracer.isEnabled())
			tracer.log(4, 
					Codec.format(13, new Object[]{this}));
		closed = true;
	}
	
	public boolean isClosed() {
		return closed||(sequence!=null&&sequence.isClosed());
	}
	
	/**
	 * Unlike the XQItem accessors, this and the string setters and getter skip checkOpen and keep
	 * working after close.
	 */
	public void setItemType(XQItemType type) {
		delegate.setType(type);
	}
	
	public String getStringValue() {
		return delegate.getStringValue();
	}
	
	public void setStringValue(String s) {
		delegate.setStringValue(s);
	}
	
	/**
	 * Throws XqjException with code XQJITP001 once this proxy or its sequence is closed.
	 */
	public void checkOpen() {
		if (isClosed()) 
			throw new XqjException("Can not perform this operation when the sequence is closed.",
					"XQJITP001");
	}

	public ItemBase getDelegate(){
		return delegate;
	}
	
	public String toString(){
		return "XQItemProxy-"+id+"-("+delegate+")";
	}
	
	public Object clone(){
		try {
			// super.clone copies the fields shallowly, including tracer, closed flag and sequence,
			// so the copy stays tied to the same sequence.
			ItemProxy t = (ItemProxy)super.clone();
			t.id = ++instanceCount;
			// The delegate is cloned too, so changing the copy's type or string value does not
			// affect the original item.
			t.delegate = (ItemBase)delegate.clone();
			return t;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	public void setSequence(XQSequence xqSequence) {
		sequence = xqSequence;		
	}
}
