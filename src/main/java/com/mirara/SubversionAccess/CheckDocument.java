package com.mirara.SubversionAccess;

import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.BasicAuthenticationManager;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

/**
 * Test The URL using the SVNKit Library.
 * Basic usage
 */

public class CheckDocument {
	
	/**
	 * This method connects to SVN repository in order to check that the URL points to a document
	 *
	 * Remarks: Documents come from the repository, not from the file system
	 *
	 * @param
	 *     urlRepo URL of the SVN Server. The content of this value is  svn://serverUrl:port/repository
	 *            If you are using the https access, this is the URL scheme: https://host[:port]/svnrepospath. 
	 *     userName user of the SVN Server
	 *     userPassword password of the user
	 *
	 * @return An empty string if the URL is not missing and not a directory, otherwise an error message
	 *     	 
	 */
	public String check(String urlRepo, String userName, String userPassword){		
		//initializes access settings
		setupLibrary();
		SVNRepository repository = null;
		
		
		try
		{			
			// A malformed URL throws SVNException here and ends up as the "SVN Error6" result
			// below.
			SVNURL url = SVNURL.parseURIEncoded(urlRepo);
			repository = SVNRepositoryFactory.create(url);
			ISVNAuthenticationManager authManager = new BasicAuthenticationManager(userName, userPassword);
			repository.setAuthenticationManager(authManager);
			// The path is relative to the URL the repository was opened with, so this checks the
			// URL itself; revision -1 asks for the latest revision.
			SVNNodeKind nodeKind = repository.checkPath("" ,-1);
			
			if ( nodeKind == SVNNodeKind.NONE )
			{
				// Callers tell outcomes apart by the prefix: Error4 for missing, Error5 for
				// directory, Error6 for any SVN failure.
				SVNErrorMessage err = SVNErrorMessage.create( SVNErrorCode.UNKNOWN , "La URL indicada no existe''{0}''" , url);
				return "SVN Error4" + err;
			}
			else if ( nodeKind == SVNNodeKind.DIR )
			{
				SVNErrorMessage err = SVNErrorMessage.create( SVNErrorCode.UNKNOWN , "La URL indicada ''{0}'' es un directorio y se esperaba un fichero" , url );
				return "SVN Error5" + err;
			}
			else if ( nodeKind == SVNNodeKind.FILE )
			{
				// An empty string is the only success value.
				return "";
			}
			else
			{
				// Node kinds other than NONE, DIR and FILE are also reported as success.
				return "";
			}
		}
		catch ( SVNException e )			
		{			
			SVNErrorMessage err = e.getErrorMessage();
			// Walks the chain of child messages so every nested cause reaches stderr; the returned
			// text carries only the top message.
			while( err != null )			 
			{
				System.err.println( err.getErrorCode().getCode() + " : " + err.getMessage() );
				err = err.getChildErrorMessage();
			}
			
			return "SVN Error6" + e.getErrorMessage();
		}
		finally
		{
			if ( repository != null )
			{
				repository.closeSession();
			}
		}
	}
	
	
    /**
     * Initializes the library to work with a repository via 
     * different protocols.
     */
    private static void setupLibrary() 
    {
        /*
         * For using over http:// and https://
         */
        DAVRepositoryFactory.setup();
        /*
         * For using over svn:// and svn+xxx://
         */
        SVNRepositoryFactoryImpl.setup();
        
        /*
         * For using over file:///
         */
        FSRepositoryFactory.setup();
    }
	
}
