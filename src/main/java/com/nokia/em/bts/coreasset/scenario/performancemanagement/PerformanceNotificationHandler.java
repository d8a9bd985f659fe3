/*
 * Listens on a BTS connection for performance notifications and, on one background thread,
 * downloads each requested file into the local directory of the TransferHandler registered for
 * that file's type, then answers the BTS with the requested paths. The constructor subscribes to
 * the connection, setConnection moves that subscription, and dispose removes it. Handlers are
 * registered per type key in a map that the worker thread reads. An optional FileListener hears
 * when each notification starts and ends and when each file is ready. The name filter decides
 * which files are fetched and how downloaded files are normalized.
 */
package com.nokia.em.bts.coreasset.scenario.performancemanagement;

import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.connection.NotificationListener;
import com.nokia.em.bts.rp.master.filetransfer.FileRequest;
import com.nokia.em.bts.rp.master.filetransfer.FileTransfer;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferCallback;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferException;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.NotificationResponse;
import com.nokia.em.bts.rp.master.message.PerformanceNotification;
import com.nokia.em.poseidon.util.file.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class PerformanceNotificationHandler implements NotificationListener
{
    private static final String[] STRINGS = {
        decode( "", 45, 68, 40, 29, 4 ),
        decode( "", 45, 68, 40, 29, 4 ),
        decode( "", 45, 68, 40, 29, 4 ),
        decode( "", 45, 68, 40, 29, 4 ),
        decode( "", 45, 68, 40, 29, 4 )
    };
    private static final String RUNNABLE_STRING = decode( "", 119, 96, 54, 90, 64 );
    private final Executor executor;
    private BtsConnection connection;
    private Logger logger;
    private FileNameFilter nameFilter;
    /**
     * Raw map from a file-type key to its TransferHandler; it is written through putTransfer and
     * removeTransfer and read on the executor thread.
     */
    private Map transfers;
    private StatsCollector statsCollector;
    private Optional<FileListener> fileListener;

    public PerformanceNotificationHandler( BtsConnection connection )
    {
        // A single-thread executor keeps the blocking downloads off the thread that delivers
        // notifications and runs queued notifications one after another in submission order.
        this.executor = Executors.newSingleThreadExecutor();
        this.nameFilter = new DefaultFileNameFilter();
        this.fileListener = Optional.empty();
        this.logger = Logger.getLogger( getClass() );
        this.transfers = new HashMap();
        
        this.connection = connection;
        this.connection.subscribeNotification( this );
    }

    /**
     * Reverses the XOR encoding of a string constant.
     */
    private static String decode( String encoded, int... key )
    {
        char[] chars = encoded.toCharArray();
        for ( int i = 0; i < chars.length; i++ )
        {
            // Each char is XORed with the key entry at its index modulo the key length, so the key
            // repeats over longer input; applying the same key again restores the input.
            chars[ i ] = ( char ) ( chars[ i ] ^ key[ i % key.length ] );
        }
        return new String( chars ).intern();
    }

    public void dispose()
    {
        this.connection.unsubscribeNotification( this );
        // Unsubscribing first stops new notifications from being queued; tasks already queued
        // still run on the executor and then see an empty handler map.
        this.transfers.clear();
    }
    
    public void setConnection(BtsConnection connection)
    {
    	// The old connection is released before switching; later file transfers and responses use
    	// the new one, which must be non-null because it is subscribed at once.
    	this.connection.unsubscribeNotification( this );
    	this.connection = connection;
    	connection.subscribeNotification( this );
    }

    public void setNameFilter( FileNameFilter nameFilter )
    {
        this.nameFilter = nameFilter;
    }

    public void setFileListener( FileListener fileListener )
    {
        // Passing null clears the listener.
        this.fileListener = Optional.ofNullable( fileListener );
    }

    public FileNameFilter getNameFilter()
    {
        return this.nameFilter;
    }
    
    protected void putTransfer( String groupId, TransferHandler transfer )
    {
        // The first handler registered for a key wins; a second putTransfer with the same key is
        // ignored until removeTransfer drops the first.
        if ( !this.transfers.containsKey( groupId ) )
        {
            this.transfers.put( groupId, transfer );
        }
    }
    
    protected void removeTransfer( String groupId )
    {
        this.transfers.remove( groupId );
    }

    protected void setStatsCollector( StatsCollector collector )
    {
        this.statsCollector = collector;
    }
    
    @Override
    public void btsNotificationReceived( BtsMessage message )
    {
        // Other message types are ignored; the cast value is held in a final local so the
        // anonymous Runnable can capture it.
        if ( message instanceof PerformanceNotification )
        {
        	final PerformanceNotification performanceNotif = (PerformanceNotification)message;
            
            executor.execute(new Runnable() {
            	   
				@Override
				public void run() {
					try
		            {
					    // onBegin and onEnd bracket the whole notification; if processing throws,
					    // onEnd is skipped and the exception is only logged, so the worker thread
					    // goes on with later notifications.
					    fileListener.ifPresent(FileListener::onBegin);
		                processFileNotification( performanceNotif );
		                fileListener.ifPresent(FileListener::onEnd);
		            }
		            catch ( Exception e )
		            {
		                logger.error( RUNNABLE_STRING, e );
		            }
					
				}
			});
			
        }
    }
    
    private void processFileNotification( PerformanceNotification notification )
    {
        FileRequest[] requests = notification.getRequests();
        // Each requested path is echoed back in request order, whether or not its file was
        // fetched; the response is sent even when there are no requests.
        String[] resultPaths = new String[ requests.length ];
        
        if ( requests.length > 0 )
        {
            for ( int i = 0; i < requests.length; i++ )
            {
                String filePath = requests[ i ].getPath();
                String fileName = filePath.substring( filePath.lastIndexOf( "" ) + 1 );
                
                resultPaths[ i ] = filePath;
                
				StringTokenizer pathTokens = new StringTokenizer( filePath, "" );
                // A file is fetched only if the filter accepts its name and its path splits into 7
                // or 8 tokens; otherwise a warning is logged and the next request is taken.
                if ( nameFilter.accepts( fileName ) && ( pathTokens.countTokens() == 8 || pathTokens.countTokens() == 7 ) )
                {
				    logger.debug( STRINGS[ 2 ] + filePath );
				    
				    // The first two tokens are skipped; tokens three and four are joined into the
				    // quarter key and token five picks the handler, so tokens a, b, c, d, e give
				    // quarter "cd" and type "e".
				    pathTokens.nextToken();
				    pathTokens.nextToken();
				    
				    String formattedQuarter = pathTokens.nextToken() + pathTokens.nextToken();
				    String pmFileType = pathTokens.nextToken();
				    
				    TransferHandler transfer = ( TransferHandler ) this.transfers.get( pmFileType );
                    if ( transfer != null )
                    {
                        try
                        {
                            // Retry every minute until the handler takes the next file
                            while ( transfer.isFinished() )
                            {
                                try
                                {
                                    Thread.sleep( TimeUnit.MINUTES.toMillis( 1 ) );
                                }
                                catch ( InterruptedException interruptedException )
                                {
                                }
                            }
                            
                            // A ready handler is prepared and any other is reset before its next
                            // download.
                            if ( transfer.isReady() )
                            {
                            	transfer.prepare();
                            }
                            else
                            {
                            	transfer.reset();
                            }
                            
                            // Each request gets a fresh FileTransfer from the current connection's
                            // factory, targeting the handler's local path plus the file name.
                            FileTransfer fileTransfer = this.connection.getFileTransferFactory().createTransfer();
                            
                            fileTransfer.setRequest( requests[ i ] );
                            fileTransfer.setDestinationPath( new File( transfer.getLocalPath(), fileName ).getPath() );
                            File localFile = fileTransfer.start( new FileTransferCallback() );
                            
                            // normalize may return null; then relocation and onFileReady are
                            // skipped, but complete is still called with null.
                            File normalizedFile = this.nameFilter.normalize( localFile );
                            
                            if ( normalizedFile != null )
                            {
                                // The normalized file is relocated using the file name taken from
                                // the original remote path.
                                normalizedFile = FileUtil.relocate( normalizedFile, normalizePath( requests[ i ].getPath() ) );
                            }
                            
                            if ( normalizedFile != null )
                            {
                                File finalFile = normalizedFile;
                                fileListener.ifPresent(listener -> listener.onFileReady( formattedQuarter, finalFile ) );
                            }
                            
                            transfer.complete( formattedQuarter, normalizedFile );
                        }
                        catch ( FileTransferException fileTransferException )
                        {
                            logger.warn( STRINGS[ 1 ], fileTransferException );
                            // A transfer failure marks the handler failed with 10 and moves on to
                            // the next request; any other exception aborts the notification, so no
                            // response is sent.
                            transfer.markFailed( 10 );
                        }
                    }
                    else
                    {
                        logger.debug( STRINGS[ 3 ] + pmFileType + STRINGS[ 4 ] );
                        
                        // statsCollector must be set through setStatsCollector before a file with
                        // no registered handler arrives.
                        this.statsCollector.onUnhandledFile();
                    }
                }
                else
                {
                    logger.warn( STRINGS[ 0 ] + filePath );
                }
            }
        }
        
        // The response carries the notification's request id so it can be matched to that
        // notification.
        NotificationResponse response = new NotificationResponse( notification.getRequestId(), resultPaths );
        
        this.connection.sendToBTS( response );
    }
    
    private String normalizePath( String filePath )
    {
        return FileUtil.getFileName( new File( filePath ) );
    }
}
