/*
 * Session subclass for the client-server connection. On construction it hands the session logger
 * to the ClientConnection and registers itself under 125 when the data source has no databaseName
 * property. Each capability query checks the connection and then reports true.
 */
package net.dravitix.basex.bin;

public class BaseXFacilityMetaData extends Session {
	
	public BaseXFacilityMetaData(XQConnectionBase connection, DataSourceBase ds) {
		
		super(connection, ds);
		
		((ClientConnection) connection).setLogger( getLogger() );
		
		if ( ds.getProperty("databaseName") == null ) {
			ds.getRegistry().register( 125, this );
		}
	}
	
	@Override
	public boolean isXQueryUpdateFacilitySupported() {
		
		checkConnection();
		return true;
	}
	
	@Override
	public boolean isXQueryFullTextSupported() {
		
		checkConnection();
		return true;
	}
	
	@Override
	public boolean isXQuery30Supported() {
		
		checkConnection();
		return true;
	}
}
