package com.mirara.SubversionAccess;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.BasicAuthenticationManager;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

/**
 * Using the SVNKit to download a file from a repository
 * 
 */
public class DownloadDocument {

	
	/**
	 * This method connects to SVN repository in order to download a document
	 * @param
	 *     urlRepo URL of the SVN Server. Users access the Subversion repository using URLs. 
	 *            If you use the HTTP access, this is just a regular URL. 
	 *            If you are using the https access, this is the URL scheme: https://host[:port]/svnrepospath. 
	 *     userName user of the SVN Server
	 *     userPassword password of the user
	 *     dirTemp Local file path to write the file to
	 *     filePath Relative path of the file starting from the repository URL
	 *	
	 *@return An empty string if the file was saved, otherwise an error message
	 */	
	public String download( String urlRepo, String userName, String userPassword, String dirTemp, String filePath)
	{
		
		DAVRepositoryFactory.setup();
		
		SVNRepository repository = null;
	
		try {
			
			repository = SVNRepositoryFactory.create( SVNURL.parseURIEncoded( urlRepo ) );
			ISVNAuthenticationManager authManager = new BasicAuthenticationManager(userName, userPassword);
			repository.setAuthenticationManager(authManager);
			
			// filePath is resolved relative to urlRepo, and -1 means the latest revision.
			SVNNodeKind nodeKind = repository.checkPath( filePath , -1 );
			if ( nodeKind == SVNNodeKind.NONE )
			{
				System.err.println( "There is no entry at '" + urlRepo + "'." );
				return "There is no entry ";
				
			}
			else if ( nodeKind == SVNNodeKind.DIR )
			{
				System.err.println( "The entry at '" + urlRepo + "' is a directory while a file was expected." );
				return "The entry is a directory while a file was expected.";
			}
			
			SVNProperties fileProperties = new SVNProperties();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The whole file is buffered in memory before anything is written, so file size is
			// bounded by the heap.
			repository.getFile( filePath , -1 , fileProperties, baos );
			
			// Save the file to the local path
			// dirTemp names the target file, not a directory. An existing file is overwritten,
			// and a missing parent directory gives the Error8 result.
			try (FileOutputStream fos = new FileOutputStream(dirTemp)) {
				fos.write(baos.toByteArray());
				return "";
				
			} catch (FileNotFoundException fnf) {
				System.out.println(fnf);
				return "SVN Error8" + fnf;
				
			} catch (IOException ioe) {				
				System.out.println(ioe);
				return "SVN Error9" + ioe;
			}
			
		} catch( SVNException s){
			System.out.println(s);	
			// Error8 and Error9 cover local write failures, while Error10 covers failures on the
			// repository side.
			return "SVN Error10" + s;
		} finally {
			if ( repository != null ) {
				repository.closeSession();
			}
		}
	}
}
