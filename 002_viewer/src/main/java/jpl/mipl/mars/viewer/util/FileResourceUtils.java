package jpl.mipl.mars.viewer.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A variety of access methods for looking up common characteristics of 
 * java.io.File resources and remote (URL) resources.
 *
 */
public class FileResourceUtils 
{
   // limit attempts when saving copies (_Copy#)
   public static final int SAVE_FILE_MAX_CHECK_ITERATIONS = 100;
   

   ///////////////////////////////////////////////////////
   //////// KNOWN REMOTE PATTERNS
   ///////////////////////////////////////////////////////
   protected static String AWS_SW_AMAZON_URL_PATH = "amazonaws.com";
   /**
    * isRemoteAwsS3 needs both substrings somewhere in a remote location string.
    */
   protected static String AWS_SW_S3_URL_PATH = "s3";


   /**
    * Think "file" on either the local (or AWS SW) filesystem
    * 
    * @param url The URL to test
    * @return True if the URL represents's a "local" file
    */
   public static boolean isLocal(URL url)
   {
      // A URL is local if it is a file URL without a host, or a jar URL whose outer URL is local.
      if (isLocalFile(url)) 
      {
         return true;
      }
      
      // check jar (but inner shouldn't point to jar -- just one level up)
      String protocol = url.getProtocol();
      if ("jar".equalsIgnoreCase(protocol)) 
      {
         String p = url.getPath();
         // look for outer jar's inner entry
         int idx = p.lastIndexOf('!');
         String sub;
         if (idx == -1) {
            sub = p;
         }
         else {
            sub = p.substring(0, idx);
         }
         try {
            URL subURL = new URL(sub);
            // now test
            return isLocal(subURL);
         }
         catch (MalformedURLException mre) {
            return false;
         }
      }
      return false;
   }
   
   /**
    * Think "file" on either the local (or AWS SW) filesystem
    * 
    * @param url The URL to test
    * @return True if the URL represents's a "local" file
    */
   public static boolean isLocalFile(URL url)
   {
      if ("file".equalsIgnoreCase( url.getProtocol()) && ! hasHost(url)) 
      {
         return true;
      }
      return false;
   }
   
   
   /**
    * Determine whether the incoming URL contains a host name
    * 
    * @param url The URL to test
    * @return True if a host component is definetly part of the URL
    */
   public static boolean hasHost(URL url)
   {
      String hostname = url.getHost();
      if (hostname != null && !"".equals(hostname)) {
         return true;
      }
      return false;
   }
   
   
   /**
    * Resolves a path against a parent URL.
    * 
    * @param parent Base URL
    * @param path Path relative to the parent
    * @return The resolved URL
    * @throws MalformedURLException
    */
   public static URL createURL(URL parent, String path) throws MalformedURLException
   {
      return new URL(parent, path);
   }
   
   
   /**
    * Think "not remote" -- that is, local on either the local (or AWS SW) filesystem.
    * 
    * @param location The filesystem file path or URL string
    * @return True if the path represents's a "local" file
    */
   public static boolean isLocal(String location)
   {
      // An existing filesystem path counts as local before any URL parsing. A string that is
      // neither an existing path nor a valid URL gives false.
      if (location == null || location.equals("")) {
         return false;      
      }
      
      try {
         File file = new File(location);
         if (file.exists()) {
            return true;
         }
      }
      catch (Exception e) {
      }

      URL url;
      try {
         url = new URL(location);

         return isLocal(url);
      }
      catch (MalformedURLException mue) {
      }

      return false;
      
   }   
   
   /**
    * Strings that are not valid URLs, plain paths included, give false. So for "/no/such/file"
    * both isLocal and isRemote are false.
    */
   public static boolean isRemote(String location)
   {
	   if (location == null || location.equals("")) {
		   return false;
	   }

	   try {
		   return !isLocal(new URL(location));
	   }
	   catch (MalformedURLException mue) {
	   }      
	   return false;
   }
   
   public static boolean isRemoteAwsS3(String location) {
	   if (isRemote(location)) {
		   // Plain substring matches anywhere in the full string, not a check of the host alone.
		   if (location.contains(AWS_SW_AMAZON_URL_PATH) && location.contains(AWS_SW_S3_URL_PATH)) {
			   return true;
		   }
	   }
	   return false;
   }

   public static boolean isRemoteAwsS3(URL locationURL) {
	   return isRemoteAwsS3(locationURL.toString());
   }

   /**
    * Test whether the filesystem or URL resource exists. Local resources are
    * checked as files; URL resources are currently always assumed to exist.
    * 
    * @param location File path or URL of resource
    * @return Boolean true if file/URL exists, else false
    */
   public static boolean resourceExists(String location)
   {
      boolean rv = false; 
      if (!isRemote(location)) {
         rv = fileExists(location);
      }
      else {
         rv = urlExists(location);
      }
      
      return rv;
   }
   
   protected static boolean fileExists(String location) {
      boolean exists;
      try {
         File file = new File(location);
         exists = file.exists();
      }
      catch (Exception e) {
         exists = false;
      }
      
      return exists;
   }
   
   protected static boolean urlExists(String location) {
      return true;
   }

   /*
    * Handles file paths and URLs
    */
   public static String getBasename(String location)
   {
      String name;
      
      int i = -1;
      if (isLocal(location)) {
         // Local paths split on the platform separator, others on '/'. For example, "/a/b.img"
         // gives "b.img". With no separator, the whole string is returned.
         i = location.lastIndexOf(File.separator);
      }
      else {
         i = location.lastIndexOf("/");
      }
      
      if (i != -1) {
         name = location.substring(i+1);
      }
      else { // name only?
         name = location;
      }
      return name;
   }

   /*
    * Handles file paths and URLs
    */
   public static String getParentname(String location)
   {
      String name;
      
      int i = -1;
      if (isLocal(location)) {
         i = location.lastIndexOf(File.separator);
      }
      else {
         i = location.lastIndexOf("/");
      }
      
      if (i != -1) {
         // Keeps the trailing separator: "/a/b.img" gives "/a/". With no separator, the whole
         // location is returned rather than an empty string.
         name = location.substring(0,i+1);
      }
      else { // name only?
         name = location;
      }
      return name;
   }
   
   public static String removeExtension(String url)
   {
      // Cuts at the last '.', so "x.tar.gz" gives "x.tar". Input with no '.' is returned
      // unchanged.
      int i = url.lastIndexOf(".");
      if (i != -1) {
         return url.substring(0,i);
      }
      else {
         return url;
      }
   }
   
   /**
    * Returns just the file extension or filetype (doesn't include '.' character).
    * 
    * Note: if string has no '.' char in the filename or if the file ends with a '.' (period),
    * then returns NULL
    * 
    * @param fileBasename
    * @return Filetype or null
    */
   public static String getExtension(String fileBasename)
   {
      int i = fileBasename.lastIndexOf(".");
      // "a.img" gives "img", while "a" and "a." both give null.
      if (i != -1 &&  i < fileBasename.length() - 1) {
         return fileBasename.substring(i+1);
      }
      else {
         return null;
      }
   }   
   
   /* Different for file or URL..*/
	public static String getFullpath(String location)
	{
		String fullpath = location;
		// Local paths become canonical and others go through URL.toExternalForm. Any failure
		// returns the input unchanged.
		if (FileResourceUtils.isLocal(location))
		{
			File f = new File(location); 

			try {
			      fullpath = f.getCanonicalPath();
			} catch (Exception ex) {
				fullpath = location; // unchanged
			}
		} 
		else // http
		{
			try {
				URL u = new URL(location);
				fullpath = u.toExternalForm();
			} catch (Exception ex) {
				fullpath = location; // unchanged
			}

		}
		return fullpath;
		
	}


	/**
	 * Returns the modification time for the underlying URL or File resource.
	 * If it fails, returns -1.
	 * @param location
	 * @return
	 */
	public static long getModificationTime(String location)
	{
	   long mtime = -1;
	   // -1 for a missing local file. Remote times come only from FileResourceMetadataCache, which
	   // gives -1 when the location is not cached.
	   if (isLocal(location))
	   {
	      File f = new File(location); 

	      try {
	         if (f.exists()) {
	            mtime = f.lastModified();
	         }
	      }
	      catch (Exception e) {
	         mtime = -1;
	      }
	   }
	   else // http
	   {
	      // get from cache ...
	      FileResourceMetadataCache frmc = FileResourceMetadataCache.getInstance();
	      mtime = frmc.getModificationTime(location);
	   }
	   return mtime;
		
	}
	
	
	public static File getSuggestedSaveFile(String path, File directory, 
	      String expectedExtension) 
	{
		String shortName = getBasename(path);
		if (shortName == null) {
		   return null;
		}
		
		shortName = removeExtension(shortName);
		if (shortName == null) {
			return null;
		}
		
		// expectedExtension is given without a leading '.'. For example, "img.IMG" with "png"
		// becomes "img.png".
		String fileName = shortName + "." + expectedExtension;
		
		String qualifiedName = directory.getAbsolutePath() + File.separator + fileName;
		
		File savedFile = new File(qualifiedName);
		
		// Tries name_Copy1.png up to name_Copy100.png. After that, the counter becomes the current
		// time in milliseconds, re-read on each pass until a free name turns up.
		long counter = 0;

		while (savedFile.exists()) 
		{
			counter++;
			
			if (counter > SAVE_FILE_MAX_CHECK_ITERATIONS) 
			{
				counter = System.currentTimeMillis();
			}
			
			String altName = shortName + "_Copy" +  counter + "." + expectedExtension;
			String altNamePath = directory.getAbsolutePath() + File.separator + altName;
			savedFile = new File(altNamePath);
		}
		
		return savedFile;
	}
   
	
   /**
    * Create a temporary directory by creating a temporary file and
    * then replacing it with a directory.
    */
   public static File createTempDirectory(String prefix) throws IOException {
      final File temp;

      // The prefix argument is passed as the temp file's suffix, and the name itself starts with
      // "mesh".
      temp = File.createTempFile("mesh", prefix);
      
      // Deleting and then calling mkdir reuses the unique name that createTempFile picked. Failure
      // of either step throws IOException.
      if(!(temp.delete()))
      {
          throw new IOException("Could not delete temp file: " + temp.getAbsolutePath());
      }

      if(!(temp.mkdir()))
      {
          throw new IOException("Could not create temp directory: " + temp.getAbsolutePath());
      }

      return temp;
   }	
}
