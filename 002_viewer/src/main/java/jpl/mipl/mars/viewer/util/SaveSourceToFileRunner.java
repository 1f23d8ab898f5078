package jpl.mipl.mars.viewer.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.security.SessionURL;
import jpl.mipl.mars.viewer.security.SessionUrlResult;

/**
 * Copies the source bytes unchanged from a local path or a remote location into a file. Meant to
 * run off the event thread. Outcomes reach the Swing thread as a status property and an error
 * dialog.
 */
public class SaveSourceToFileRunner implements Runnable {

   /** the destination file */
   protected File file;
   /** The directory of the destination file */
   protected String directory;
   /** The name of the destination file */
   protected String filename;
   
   /** The location of the file to copy from.  may be a url, file path, etc. */
   protected String location;
   
   /** the absolute path of the destination file */
   protected String writeFilename;
   /** the input file format */
   protected String format;

   /** The property model of the application instance from which
    * the save request originated.  can be null - messages wont be passed back to the application.
    */
   protected PropertyManager model;
   /** The JComponent that initiated this save.  all error messages will be displayed relative to this component */
   protected JComponent relativeComp;
   /** Creates a new SaveSourceToFileRunner with 'dest' as the destination.
    */
   public SaveSourceToFileRunner(String source, File dest) {
      this(source, dest, null, null);
   }
   
   /** Creates a new SaveSourceToFileRunner with 'dest' as the destination.
    */
   public SaveSourceToFileRunner(String source, File dest, PropertyManager appModel, JComponent relativeComp) {
      this.file = dest;
      this.location = source;
      this.model = appModel;
      this.relativeComp = relativeComp;
      directory = file.getParent();
      filename = file.getName();
      writeFilename = file.getAbsolutePath();
   }

   
   /** Runs asynchronously to the event thread to avoid blocking user input.
    */
   public void run() {
      try {
         saveFile();
      }
      catch (Exception e) {
         e.printStackTrace();
         String exmesg = e.getMessage();
         setStatusMessages("Save error occurred.", "Error occurred while attempting to write image to file.\n\nError message:\n" + exmesg + "\n\nSee stack trace for more information.\n");
      }
   }

   /** Copies the source at 'location' to 'file'.
    * @throws Exception */
   protected void saveFile() throws Exception {
      boolean sourceCopied=false;
      
      // Anything FileResourceUtils does not report as local is fetched through SessionURL.
      if (FileResourceUtils.isLocal(location)) { 
         sourceCopied = copyLocalFile(); 
      }
      else {      
         sourceCopied = downloadRemoteFile();   
      }
      
      if (sourceCopied) {
         setStatusMessages("Save completed.", null);
      }
      else {
         // The cause of the failure has been printed to stderr.
         setStatusMessages("Save error occurred.", "Error - Could not write to '" + file.getName() + "'");
      }
   
   }

   protected boolean copyLocalFile() {
      boolean sourceCopied=false;
      // location is local path
      File source = new File(location);
      try {
         // Only IOException is turned into false. Other exceptions reach run() and are reported
         // there.
         IOUtils.copyFile(source, file);
         sourceCopied=true;
      } catch (IOException e) {
         System.err.println("Unable to copy from " + source.getAbsolutePath() + " to " + file.getAbsolutePath() + ": " + e.getMessage());
      }      
      return sourceCopied;
   }
   
   
   protected boolean downloadRemoteFile() {
      boolean sourceCopied=false;
      FileOutputStream fos=null;
      ReadableByteChannel remoteSourceChannel=null;
      try { 
         SessionURL sessionUrl = new SessionURL(location);
         SessionUrlResult result = sessionUrl.open();
         // An unsuccessful open is only logged and the copy goes on. The method returns false only
         // if a later step throws.
         if (!result.isSuccessful()) {
            System.err.println("Cannot access location: " + location);
            System.err.println("Error: " + result.getResultCodeStr());
         }
         remoteSourceChannel = Channels.newChannel(result.getStream());
         // FileOutputStream truncates an existing destination before writing.
         fos = new FileOutputStream(file);
         // The stream-backed channel is blocking, so transferFrom keeps reading until end of
         // stream. Long.MAX_VALUE just removes the byte limit, and writing starts at offset 0.
         fos.getChannel().transferFrom(remoteSourceChannel, 0, Long.MAX_VALUE);
         sourceCopied=true;
         
      } catch (Exception e) {
         System.err.println("Unable to copy from " + location + " to " + file.getAbsolutePath() + ": " + e);
      }
      finally {
         // A failure to close is ignored and does not change the returned result.
         if (fos!=null) { try {fos.close(); fos=null;} catch (IOException e) { } }         
         if (remoteSourceChannel!=null) { try {remoteSourceChannel.close();} catch (IOException e) { } }
      }
      
      return sourceCopied;
   }

   protected void setStatusMessages(final String message, final String error_message) {
      // notifies the gui thread
      SwingUtilities.invokeLater(
         new Thread() {
            public void run() {
               // A null model only suppresses the status text. The error dialog is still shown.
               if (message!=null && model!=null) {
                  model.setProperty("status_message", message);
               }
               if (error_message!=null) {
                  JOptionPane.showMessageDialog(relativeComp, error_message, "Save Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      ); 
   }
   
}
